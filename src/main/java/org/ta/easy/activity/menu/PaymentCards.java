/*
 * Lists the client's saved cards from QueryCards and keeps the current service's default card in
 * step with the card the list marks as default. The list is loaded again on a pull down, after a
 * successful return from the add-card flow, and after each successful default or delete change. So
 * after a change it shows the server's state. A row's menu sets the card as default right away, or
 * deletes it after OK in a confirmation dialog; the add button hands the current service and
 * customer to WfpSdkWrapper.
 */
package org.ta.easy.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.Cards;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.payment.wayforpay.QueryCardMenage;
import org.ta.easy.queries.payment.wayforpay.QueryCards;
import org.ta.easy.queries.payment.wayforpay.WfpSdkWrapper;
import org.ta.easy.view.recycler.DividerItemDecoration;
import org.ta.easy.view.recycler.OnRecyclerViewMenuListener;
import org.ta.easy.view.recycler.RecyclerCardsListAdapter;
import org.ta.easy.view.widget.StatefulRecyclerView;

/**
 * The client's saved cards: pull to refresh, a row's menu makes it the default or deletes it
 * (after confirming), the button adds one through the provider's page.
 */
public class PaymentCards extends BaseActivity implements OnRecyclerViewMenuListener {
    /**
     * Holds the cards in list order; onMenuItemClick maps a row position back to its card through
     * it.
     */
    private RecyclerCardsListAdapter mAdapter;
    /**
     * Its spinner is turned off at the end of every load, whether the load succeeded or failed.
     */
    private SwipeRefreshLayout mRefresh;

    @Override
    public int setResourceLayout() {
        return R.layout.activity_payment_cards;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new RecyclerCardsListAdapter(this, false);
        mAdapter.setOnRecyclerViewMenuListener(this);
        StatefulRecyclerView recycler = findViewById(R.id.list);
        recycler.setEmptyView(findViewById(R.id.empty_view));
        recycler.addItemDecoration(new DividerItemDecoration(this, android.R.drawable.divider_horizontal_bright));
        recycler.setLayoutManager(mAdapter.getLayoutManager());
        recycler.setAdapter(mAdapter);
        mRefresh = findViewById(R.id.swipeRefreshLayout);
        mRefresh.setOnRefreshListener(this::load);
        // The add-card flow reports back through onActivityResult with WfpSdkWrapper.REQUEST_CODE.
        findViewById(R.id.btn_Cardadd).setOnClickListener(v -> new WfpSdkWrapper(this, options()));
        load();
    }

    /**
     * Built fresh on every call from the current service and customer, so each query uses whoever
     * is current at that moment.
     */
    private Options options() {
        return new Options(TaxiService.getInstance(), Customer.getInstance());
    }

    /** The default card also becomes the service's card for orders; with none there is none. */
    private void load() {
        new QueryCards(options(), new QueryCards.OnWfpCardsListener() {
            @Override
            public void onSuccess(List<Cards> cards) {
                // Cleared before the loop so a list without a default card leaves none; if several
                // are marked, the last one wins. For example, cards A (not default) and B
                // (default) leave B's number.
                TaxiService.getInstance().setCard_default(null);
                for (Cards card : cards) {
                    if (card.isDefault()) TaxiService.getInstance().setCard_default(card.getCardNumber());
                }
                mAdapter.setDataChanged(cards);
                mRefresh.setRefreshing(false);
            }

            @Override
            public void onError(Exception t) {
                // On failure the old rows and the old default card stay as they were.
                Toasty.error(PaymentCards.this, t.getMessage()).show();
                mRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onMenuItemClick(View v, int position, MenuItem menuItem) {
        final Cards card = mAdapter.getItem(position);
        if (menuItem.getItemId() == R.id.menu_default) {
            // Making a card the default needs no confirmation; only deletion asks first.
            manage(card, QueryCardMenage.Action.DEFAULT);
        } else if (menuItem.getItemId() == R.id.menu_delete) {
            new AlertDialog.Builder(this).setTitle(R.string.remove_card).setMessage(R.string.payment_card_will_be_deleted)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (d, w) -> manage(card, QueryCardMenage.Action.DELETE)).show();
        }
    }

    private void manage(Cards card, QueryCardMenage.Action action) {
        new QueryCardMenage(options(), card.getId(), action, new QueryCardMenage.OnWfpSetDefaultListener() {
            @Override
            public void onSuccess() {
                // The list is reloaded from the server rather than patched locally, which also
                // refreshes the default card.
                load();
            }

            @Override
            public void onError(Exception t) {
                // A failed change shows the error and leaves the list as it is, with no reload.
                Toasty.error(PaymentCards.this, t.getMessage()).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed add-card flow causes no reload.
        if (requestCode == WfpSdkWrapper.REQUEST_CODE && resultCode == RESULT_OK) {
            load();
        }
    }
}
