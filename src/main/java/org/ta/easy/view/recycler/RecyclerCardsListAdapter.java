/*
 * Lists the saved cards as TextView rows built in code. setDataChanged copies the given cards into
 * the adapter's own list and redraws the rows. Unless the adapter was created read-only, a tap on
 * a row opens the menu_card popup, and the chosen item goes to OnRecyclerViewMenuListener together
 * with the row's current position.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.ta.easy.R;
import org.ta.easy.instances.Cards;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's saved cards, one row each (the default one ticked); unless read-only, a tap on a row
 * opens its menu (make default, delete).
 */
public class RecyclerCardsListAdapter extends RecyclerView.Adapter<RecyclerCardsListAdapter.Holder> {
    private final Context mContext;
    private final boolean mReadOnly;
    /**
     * The adapter's own list; setDataChanged replaces its contents.
     */
    private final List<Cards> mCards = new ArrayList<>();
    private OnRecyclerViewMenuListener mListener;

    public RecyclerCardsListAdapter(Context context, boolean readOnly) {
        mContext = context;
        mReadOnly = readOnly;
    }

    public void setOnRecyclerViewMenuListener(OnRecyclerViewMenuListener listener) {
        mListener = listener;
    }

    /**
     * Each call makes a new manager.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    /**
     * The cards are copied, so later changes to the caller's list do not appear; an empty list
     * clears the rows.
     */
    public void setDataChanged(List<Cards> cards) {
        mCards.clear();
        mCards.addAll(cards);
        notifyDataSetChanged();
    }

    public Cards getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 16 dp in pixels, from the parent's display density.
        int padding = Math.round(16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Cards card = mCards.get(position);
        ((TextView) holder.itemView).setText(card.isDefault() ? card.getCardNumber() + "  \u2713" : card.getCardNumber());
        // mReadOnly is fixed when the adapter is built, so in read-only mode no row gets a click
        // listener.
        if (mReadOnly) {
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(mContext, v);
            menu.inflate(R.menu.menu_card);
            menu.setOnMenuItemClickListener(item -> {
                if (mListener != null) {
                    // The position is read when the menu item is chosen, so it follows rows that
                    // have moved; it is RecyclerView.NO_POSITION (-1) if the row has been removed
                    // in the meantime.
                    mListener.onMenuItemClick(v, holder.getAdapterPosition(), item);
                }
                // Returning true marks the menu click as handled.
                return true;
            });
            menu.show();
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView row) {
            super(row);
        }
    }
}
