package org.ta.easy.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import es.dmoral.toasty.Toasty;

import org.ta.easy.R;
import org.ta.easy.activity.menu.PaymentCards;
import org.ta.easy.activity.menu.SwitchTripsLists;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.orderConfirm.FOrderConfirmView;
import org.ta.easy.orderConfirm.PresenterOrderConfirm;
import org.ta.easy.utils.base.BaseHelper;

/**
 * The order confirmation screen.
 */
public class OrderActivity extends BaseActivity implements FOrderConfirmView {
    public static final String BUNDLE_ORDER = "SET_CURRENT_STATE_OF_ORDER";

    /**
     * A price the client proposes instead of the computed one.
     */
    public static class ProposePrice {
        private final double mPrice;
        private final boolean mUse;

        public ProposePrice(double price, boolean use) {
            mPrice = price;
            mUse = use;
        }

        public double getPrice() {
            return mPrice;
        }

        public boolean isUse() {
            return mUse;
        }
    }

    private Order mOrder;
    private PresenterOrderConfirm mPresenter;
    private List<TaxiServiceTariffs.Tariff> mAdditional;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = new Gson().fromJson(getIntent().getStringExtra(BUNDLE_ORDER), Order.class);
        if (mOrder == null) mOrder = Order.getInstance();
        mAdditional = new BaseHelper(this).getTariffs(getCurrentIdTaxi()).getAdditional();
        mPresenter = new PresenterOrderConfirm(this, this);
        final CheckBox preOrder = findViewById(R.id.preorder), bonus = findViewById(R.id.bonus), propose = findViewById(R.id.propose);
        View.OnClickListener click = v -> {
            int id = v.getId();
            if (id == R.id.tariff) get_pr_tar(mOrder);
            else if (id == R.id.additional) chooseAdditional();
            else if (id == R.id.preorder) mPresenter.setPreOrder(preOrder.isChecked());
            else if (id == R.id.pay_cash) mPresenter.setPayment(Order.PaymentType.CASH);
            else if (id == R.id.pay_card) mPresenter.setPayment(Order.PaymentType.PAY_CARD);
            else if (id == R.id.bonus) mPresenter.setUseBonus(bonus.isChecked());
            else if (id == R.id.propose) mPresenter.useProposePrice(propose.isChecked());
            else if (id == R.id.propose_minus) mPresenter.changeProposePrice(-1);
            else if (id == R.id.propose_plus) mPresenter.changeProposePrice(1);
            else if (id == R.id.choose_car) chooseCar();
            else if (id == R.id.btnOrder) {
                v.setEnabled(false);
                mPresenter.placeOrder(((EditText) findViewById(R.id.comment)).getText().toString());
            }
        };
        for (int id : new int[]{R.id.tariff, R.id.additional, R.id.preorder, R.id.pay_cash, R.id.pay_card, R.id.bonus,
                R.id.propose, R.id.propose_minus, R.id.propose_plus, R.id.choose_car, R.id.btnOrder}) {
            findViewById(id).setOnClickListener(click);
        }
        mPresenter.start();
    }

    @Override
    public int setResourceLayout() {
        return R.layout.activity_order;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    private void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void chooseCar() {
        if (mOrder.getRoad().isEmpty()) return;
        startActivityForResult(new Intent(this, ChoiceCar.class).putExtra(ChoiceCar.BUNDLE_ORDER, mOrder)
                .putExtra(ChoiceCar.BUNDLE_POSITION, mOrder.getRoad(0).getLatitudeLongitude()), ChoiceCar.REQUEST_CODE_OK);
    }

    private void chooseAdditional() {
        String[] names = new String[mAdditional.size()];
        final boolean[] checked = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = mAdditional.get(i).getName();
            checked[i] = mOrder.getTariffAdditional().contains(mAdditional.get(i).getId());
        }
        new AlertDialog.Builder(this).setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) if (checked[i]) ids.add(mAdditional.get(i).getId());
                    mPresenter.setAdditional(ids);
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChoiceCar.REQUEST_CODE_OK && data != null && data.getParcelableExtra(ChoiceCar.BUNDLE_RESULT) != null) {
            setOrder((Order) data.getParcelableExtra(ChoiceCar.BUNDLE_RESULT));
        } else if (requestCode == Cr_WebActivity.REQUEST_CODE_OK) {
            mPresenter.onWebPayment(data == null ? 0 : data.getIntExtra(Cr_WebActivity.BUNDLE_RESULT, 0));
        }
    }

    @Override
    public Order getOrder() {
        return mOrder;
    }

    @Override
    public void setOrder(Order order) {
        mOrder = order;
    }

    @Override
    public void doHideUsesVisa(Boolean hide) {
        findViewById(R.id.card).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void doInsertBonusToField(double bonusEnabled, double startBonus, double costBonus, double minOrder) {
        CheckBox bonus = findViewById(R.id.bonus);
        bonus.setVisibility(bonusEnabled > 0 ? View.VISIBLE : View.GONE);
        bonus.setText(getString(R.string.order_bonus, startBonus, costBonus, minOrder));
    }

    @Override
    public void doSwitchVisibilityProgressBar(int visible) {
        findViewById(R.id.progress).setVisibility(visible);
    }

    @Override
    public void doInsertPreOrderToField(PreOrderTime preOrderTime) {
        setText(R.id.preorder_time, preOrderTime.isPreOrder()
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(preOrderTime.getTime())) : "");
    }

    @Override
    public void doPreOrderFieldVisible(int show) {
        findViewById(R.id.preorder_time).setVisibility(show);
        ((CheckBox) findViewById(R.id.preorder)).setChecked(show == View.VISIBLE);
    }

    @Override
    public void doInsertCommentToField(String comment) {
        setText(R.id.comment, comment);
    }

    @Override
    public void doFillTariffName(TaxiServiceTariffs.Tariff currentTariff) {
        setText(R.id.tariff, currentTariff == null ? "" : currentTariff.getName());
    }

    @Override
    public void doOrderAction(OrderAction action) {
        doSwitchVisibilityProgressBar(View.GONE);
        if (action == OrderAction.OPEN_ORDER) {
            startActivity(new Intent(this, SwitchTripsLists.class));
            finish();
        } else {
            findViewById(R.id.btnOrder).setEnabled(true);
            new AlertDialog.Builder(this).setMessage(R.string.order_fail).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    public void doInsertCalculateInformation(boolean isCalculated, boolean isError, double sum, String currencySign, double bonus, String bonusCurrencySign) {
        String text = isError ? getString(R.string.cost_error) : !isCalculated ? "" : bonus > 0
                ? getString(R.string.order_cost_bonus, sum, currencySign, bonus, bonusCurrencySign) : getString(R.string.order_cost, sum, currencySign);
        setText(R.id.cost, text);
    }

    @Override
    public void doDatePickerShow(final PresenterOrderConfirm presenterOrderConfirm, int cYear, int cMonth, int cDay) {
        DatePickerDialog dialog = new DatePickerDialog(this, (date, year, month, day) -> new TimePickerDialog(this,
                (time, hour, minute) -> presenterOrderConfirm.setPreOrderTime(year, month, day, hour, minute), 12, 0, true).show(),
                cYear, cMonth, cDay);
        dialog.setOnCancelListener(d -> ((CheckBox) findViewById(R.id.preorder)).setChecked(false));
        dialog.show();
    }

    @Override
    public void setProposePrice(final ProposePrice proposePrice) {
        ((CheckBox) findViewById(R.id.propose)).setChecked(proposePrice.isUse());
        setText(R.id.propose_price, proposePrice.isUse() ? String.format(Locale.getDefault(), "%.2f", proposePrice.getPrice()) : "");
    }

    @Override
    public void doProposePriceLimit(boolean currentTariffIsTaksometr, double startPrice, double minPrice, double maxPrice, double changePriceStep) {
        findViewById(R.id.propose_box).setVisibility(currentTariffIsTaksometr ? View.GONE : View.VISIBLE);
        setText(R.id.propose, getString(R.string.propose_limits, minPrice, maxPrice, changePriceStep));
    }

    @Override
    public void doCardDefaultSelected() {
        doHideUsesVisa(false);
        setText(R.id.card, TaxiService.getInstance().getCard_default());
    }

    @Override
    public void doCardPaymentNeed(boolean thereIsPayment) {
        findViewById(R.id.pay_card).setVisibility(thereIsPayment ? View.VISIBLE : View.GONE);
    }

    @Override
    public void doCallAddNewCard() {
        Toasty.info(this, R.string.order_add_card, Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, PaymentCards.class));
    }

    @Override
    public void update_additional_text() {
        List<String> names = new ArrayList<>();
        for (TaxiServiceTariffs.Tariff t : mAdditional) {
            if (mOrder.getTariffAdditional().contains(t.getId())) names.add(t.getName());
        }
        setText(R.id.additional, names.isEmpty() ? getString(R.string.order_no_additional) : TextUtils.join(", ", names));
    }

    @Override
    public void get_pr_tar(Order order) {
        final List<TaxiServiceTariffs.Tariff> tariffs = TaxiService.getInstance().getTariffsList();
        String[] names = new String[tariffs.size()];
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = tariffs.get(i).getName();
            if (tariffs.get(i).getCarType().equals(order.getTariffCar())) checked = i;
        }
        new AlertDialog.Builder(this).setSingleChoiceItems(names, checked, (dialog, which) -> {
            mPresenter.setTariff(tariffs.get(which));
            dialog.dismiss();
        }).show();
    }

    @Override
    public void doUpdateAddressList(List<AddressPush> list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            text.append(i == 0 ? "" : "\n").append(i + 1).append(". ").append(list.get(i).getOneStr());
        }
        setText(R.id.route, text);
    }

    @Override
    public void doCalculationDistanceError() {
        setText(R.id.cost, getString(R.string.distance_error));
    }

    @Override
    public void doPayCheckEnabled(String paymentType) {
        ((RadioGroup) findViewById(R.id.payment)).check(Order.PaymentType.PAY_CARD.name().equals(paymentType) ? R.id.pay_card : R.id.pay_cash);
    }
}
