/*
 * Declares what an order-confirmation screen offers its presenter. It holds the current Order and
 * fills fields such as bonus, pre-order time, comment, tariff, address list and calculated cost.
 * It also toggles progress and pre-order visibility and handles card payment and price proposals.
 */
package org.ta.easy.orderConfirm;

import java.util.List;

import org.ta.easy.activity.OrderActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiServiceTariffs;

public interface FOrderConfirmView {


    /**
     * Outcome passed to doOrderAction, either opening the order or reporting a failure.
     */
    enum OrderAction {
        OPEN_ORDER,
        FAIL_ORDER
    }

    Order getOrder();

    void doHideUsesVisa(Boolean hide);



    void setOrder(Order order);

    void doInsertBonusToField(double bonusEnabled, double startBonus, double costBonus, double minOrder);

    void doSwitchVisibilityProgressBar(int visible);

    void doInsertPreOrderToField(PreOrderTime preOrderTime);


    void doPreOrderFieldVisible(int show);


    void doInsertCommentToField(String comment);

    void doFillTariffName(TaxiServiceTariffs.Tariff currentTariff);

    void doOrderAction(OrderAction action);

    /**
     * Cost and bonus each carry their own currency sign, and separate flags tell a finished
     * calculation apart from an error.
     */
    void doInsertCalculateInformation(boolean isCalculated, boolean isError, double sum, String currencySign, double bonus, String bonusCurrencySign);

    void doDatePickerShow(PresenterOrderConfirm presenterOrderConfirm, int cYear, int cMonth, int cDay);

    void setProposePrice(final OrderActivity.ProposePrice proposePrice);

    /**
     * Passes the start price, minimum, maximum and step for price proposals, along with the
     * taksometr tariff flag.
     */
    void doProposePriceLimit(boolean currentTariffIsTaksometr, double startPrice, double minPrice, double maxPrice, double changePriceStep);

    void doCardDefaultSelected();

    void doCardPaymentNeed(boolean thereIsPayment);

    void doCallAddNewCard();

    void update_additional_text();

    void get_pr_tar(Order order);


    void doUpdateAddressList(List<AddressPush> list);


    void doCalculationDistanceError();

    void doPayCheckEnabled(String paymentType);
}
