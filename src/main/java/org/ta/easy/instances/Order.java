/*
 * Holds the order being built in one shared instance: route points with their coordinates, an
 * extra point, comment, car and order ids, bonus flag, tariffs, payment type and pre-order time.
 * Screens change it through setters, and BuildAddressQuery reads its road. setRoad keeps road and
 * route in step. createFromParcel makes a new object, so reading a parcel leaves getInstance()
 * unchanged. The list getters, getComment, getPaymentType and getPreOrderTime replace null with a
 * default.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The order being built; one shared instance. route holds the coordinates of road, index for
 * index.
 */
public class Order implements Parcelable {

    public enum PaymentType { CASH, CASHLESS, PAY_CARD }

    private static final Order INSTANCE = new Order();

    private ArrayList<LatLng> route = new ArrayList<>();
    private ArrayList<AddressPush> road = new ArrayList<>();
    /**
     * A point kept apart from road; null until set and again after cleanAll.
     */
    private AddressPush temp;
    private String comment = "";
    private int idCar;
    private int idOrder;
    private boolean useBonus;
    /**
     * Null until a tariff is set and again after cleanAll.
     */
    private String tariffCar;
    private List<Integer> tariffAdditional = new ArrayList<>();
    private PaymentType paymentType = PaymentType.CASH;
    private PreOrderTime preOrderTime = new PreOrderTime();

    public static Order getInstance() {
        return INSTANCE;
    }

    private Order() {
    }

    /**
     * Reads in the order writeToParcel writes. tariffAdditional is already an empty list from its
     * initializer here, so readList fills it rather than a null.
     */
    protected Order(Parcel in) {
        route = in.createTypedArrayList(LatLng.CREATOR);
        road = in.createTypedArrayList(AddressPush.CREATOR);
        temp = in.readParcelable(AddressPush.class.getClassLoader());
        comment = in.readString();
        idCar = in.readInt();
        idOrder = in.readInt();
        useBonus = in.readByte() != 0;
        tariffCar = in.readString();
        in.readList(tariffAdditional, Integer.class.getClassLoader());
        // The payment type travels as its constant name and is read back with valueOf.
        paymentType = PaymentType.valueOf(in.readString());
        preOrderTime = in.readParcelable(PreOrderTime.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written through the getters, so null lists, comment, payment type and pre-order time go
        // out as their defaults.
        dest.writeTypedList(get_route());
        dest.writeTypedList(getRoad());
        dest.writeParcelable(temp, flags);
        dest.writeString(getComment());
        dest.writeInt(idCar);
        dest.writeInt(idOrder);
        dest.writeByte((byte) (useBonus ? 1 : 0));
        dest.writeString(tariffCar);
        dest.writeList(getTariffAdditional());
        dest.writeString(getPaymentType().name());
        dest.writeParcelable(getPreOrderTime(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /** Back to a fresh order, in place (screens keep a reference to the instance). */
    public void cleanAll() {
        // New lists are made rather than cleared, so a list taken from getRoad or get_route
        // earlier keeps its old points and no longer belongs to the order.
        route = new ArrayList<>();
        road = new ArrayList<>();
        temp = null;
        comment = "";
        idCar = 0;
        idOrder = 0;
        useBonus = false;
        tariffCar = null;
        tariffAdditional = new ArrayList<>();
        paymentType = PaymentType.CASH;
        preOrderTime = new PreOrderTime();
    }

    public ArrayList<LatLng> get_route() {
        if (route == null) {
            route = new ArrayList<>();
        }
        return route;
    }

    public void setRoute(List<LatLng> route) {
        this.route = route == null ? new ArrayList<LatLng>() : new ArrayList<>(route);
    }

    /**
     * Returns the live list. Adding to it changes the order but not route, so use setRoad when the
     * coordinates must follow.
     */
    public List<AddressPush> getRoad() {
        if (road == null) {
            road = new ArrayList<>();
        }
        return road;
    }

    public AddressPush getRoad(int index) {
        // Throws IndexOutOfBoundsException for an index outside the road.
        return getRoad().get(index);
    }

    /** Sets the addresses and rebuilds the route from their coordinates. */
    public void setRoad(List<AddressPush> road) {
        // Three points give three route entries in the same order. The caller's list is copied, so
        // later changes to it do not reach the order.
        this.road = road == null ? new ArrayList<AddressPush>() : new ArrayList<>(road);
        route = new ArrayList<>();
        for (AddressPush a : this.road) {
            route.add(a.getLatitudeLongitude());
        }
    }

    public AddressPush getTemp() {
        return temp;
    }

    public void setTemp(AddressPush temp) {
        this.temp = temp;
    }

    public String getComment() {
        // A null set through setComment reads back as an empty string.
        return comment == null ? "" : comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getIdCar() {
        return idCar;
    }

    /** 0 lets the server choose the car. */
    public void setIdCar(int idCar) {
        this.idCar = idCar;
    }

    public int getIdOrder() {
        return idOrder;
    }

    public void setIdOrder(int idOrder) {
        this.idOrder = idOrder;
    }

    public boolean isUseBonus() {
        return useBonus;
    }

    public void setUseBonus(boolean useBonus) {
        this.useBonus = useBonus;
    }

    public String getTariffCar() {
        return tariffCar;
    }

    public void setTariffCar(String tariffCar) {
        this.tariffCar = tariffCar;
    }

    public List<Integer> getTariffAdditional() {
        if (tariffAdditional == null) {
            tariffAdditional = new ArrayList<>();
        }
        return tariffAdditional;
    }

    public void setTariffAdditional(List<Integer> tariffAdditional) {
        this.tariffAdditional = tariffAdditional == null ? new ArrayList<Integer>() : new ArrayList<>(tariffAdditional);
    }

    public PaymentType getPaymentType() {
        // A null set through setPaymentType reads back as CASH.
        return paymentType == null ? PaymentType.CASH : paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public PreOrderTime getPreOrderTime() {
        // Created lazily, so a null from setPreOrderTime reads back as a fresh, not-pre-order
        // instance.
        if (preOrderTime == null) {
            preOrderTime = new PreOrderTime();
        }
        return preOrderTime;
    }

    public void setPreOrderTime(PreOrderTime preOrderTime) {
        this.preOrderTime = preOrderTime;
    }
}
