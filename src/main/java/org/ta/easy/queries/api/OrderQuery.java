/*
 * Sends a taxi order or an order cancellation to the service's server and reports the result
 * through one of two listener interfaces. The create constructor picks the request form by the
 * service's API level. At 52 or above it posts a JSON body with route details and parses the reply
 * in the post callback. Below 52 it sends query parameters built by onGetBuild, and onParse reads
 * that reply. The cancel constructor always uses query parameters. Both parsers tell create from
 * cancel by which response object is present, and onError sets mTimeOut so onParse stops parsing
 * afterwards.
 */
package org.ta.easy.queries.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.Cr_WebActivity;
import org.ta.easy.instances.BuildAddressQuery;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.Config;
import org.ta.easy.utils.net.OkAsyncPost;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * The create constructor sets only mOrderListener and the cancel constructor sets only
 * mCancelListener, so each result path checks which one is non-null to decide whom to notify.
 */
public class OrderQuery extends OkAsyncQuery {

    /**
     * onSuccess receives the order id parsed from the reply's id_order string, which becomes 0
     * when the id is empty; onError receives a ServerFails value chosen by the parse path.
     */
    public interface OnCreateOrderListener {
        void onSuccess(int orderId);
        void onError(ServerFails fails);
    }
    /**
     * onError gets ServerFails.NONE when the server answered without success, and SERVER_ERROR
     * when the body could not be parsed or the request failed.
     */
    public interface OnCancelOrderListener {
        void onSuccess();

        void onError(ServerFails fails);
    }
    /**
     * Set only by the create constructor from its last argument; the request callbacks use the
     * separate context parameter instead.
     */
    Context ctx;
    /**
     * Server API level copied from TaxiService in the create constructor, where 52 or above
     * selects the JSON POST path; the cancel constructor leaves it at 0.
     */
    int api = 0;
    private OnCreateOrderListener mOrderListener;
    private OnCancelOrderListener mCancelListener;

    /**
     * Set by onError; once true, onParse skips parsing and reports HTTP_TIMEOUT to an order
     * listener.
     */
    private boolean mTimeOut = false;


    /**
     * Builds and sends the create request at once. On the JSON path context is cast to Activity to
     * run toasts, listener calls and the web activity on the UI thread, so it must be an Activity
     * there.
     */
    public OrderQuery(Context context, Options options, double price, Order order, boolean isRequestInvoice, OnCreateOrderListener listener,
                      Context ctx) {
        this.ctx = ctx;
        api = TaxiService.getInstance().getApi();
        if (api >= 52) {
            mOrderListener = listener;
            // The tariff defaults to the car type of the service's first tariff, or empty when the
            // service has none, and a non-empty tariff set on the order replaces it.
            List<TaxiServiceTariffs.Tariff> tariffList = options.getService().getTariffsList();
            String tariff = "";
            if (tariffList.size() > 0) {
                TaxiServiceTariffs.Tariff t = tariffList.get(0);
                tariff = t.getCarType();
            }

            boolean bUseBonuses = options.getOrder().isUseBonus();
            tariff = options.getOrder().getTariffCar() == null || options.getOrder().getTariffCar().isEmpty() ? tariff : options.getOrder().getTariffCar();


            List<LatLng> addresses = new ArrayList<>();
            String url = String.format("https://%s/taxi/client_app/get_taxi_light.php",TaxiService.getInstance().getIp());
            JSONArray addr = new JSONArray();
            JSONObject address = new JSONObject();

            JSONObject order1 = new JSONObject();

            // Each road point becomes one route_details entry. A JSONException on a point is
            // logged and that entry is never added, so the array can hold fewer points than the
            // road.
            for (int i = 0; i < options.getOrder().getRoad().size(); i++) {
                JSONObject addressNew = new JSONObject();
                JSONObject coords = new JSONObject();
                addresses.add(new LatLng(options.getOrder().getRoad().get(i).getLatitude(), options.getOrder().getRoad().get(i).getLongitude()));
                try {

                    coords.put("lat", options.getOrder().getRoad().get(i).getLatitude());
                    coords.put("lng", options.getOrder().getRoad().get(i).getLongitude());
                    addressNew.put("coords", coords);
                    addressNew.put("city", options.getOrder().getRoad().get(i).getCity());


                    // An empty street falls back to the point name. A point whose six text fields
                    // are all blank after trimming gets the localized map-point label as its
                    // street instead.
                    if(options.getOrder().getRoad().get(i).getStreet().length() == 0) {
                        addressNew.put("street", options.getOrder().getRoad().get(i).getPoint());
                    }else{
                        addressNew.put("street", options.getOrder().getRoad().get(i).getStreet());
                    }
                    addressNew.put("point", options.getOrder().getRoad().get(i).getPoint());
                    if (options.getOrder().getRoad().get(i).getCity().trim().length() == 0 &&
                            options.getOrder().getRoad().get(i).getCountry().trim().length() == 0 &&
                            options.getOrder().getRoad().get(i).getStreet().trim().length() == 0 &&
                            options.getOrder().getRoad().get(i).getHouse().trim().length() == 0 &&
                            options.getOrder().getRoad().get(i).getEntrance().trim().length() == 0 &&
                            options.getOrder().getRoad().get(i).getPoint().trim().length() == 0){
                        addressNew.put("street", context.getString(R.string.map_point));
                    }

                    // Below API 53, house and housing merge into one home value and room is
                    // appended to entrance. For example, house 12 and housing 3 give "12/3", and
                    // entrance 2 with room 45 gives "2/45". An empty house sends housing alone,
                    // and an empty housing sends house alone.
                    if (TaxiService.getInstance().getApi() < 53) {
                        addressNew.put("home", options.getOrder().getRoad().get(i).getHouse());
                        if (options.getOrder().getRoad().get(i).getHouse().length() == 0) {
                            addressNew.put("home", options.getOrder().getRoad().get(i).getHousing());
                        } else if (options.getOrder().getRoad().get(i).getHousing().length() == 0) {
                            addressNew.put("home", options.getOrder().getRoad().get(i).getHouse());
                        } else {
                            addressNew.put("home", options.getOrder().getRoad().get(i).getHouse() + "/" + options.getOrder().getRoad().get(i).getHousing());

                        }
                        if (options.getOrder().getRoad().get(i).getRoom().equals("")) {
                            addressNew.put("entrance", options.getOrder().getRoad().get(i).getEntrance());

                        } else {
                            addressNew.put("entrance", (options.getOrder().getRoad().get(i).getEntrance() + "/" + options.getOrder().getRoad().get(i).getRoom()));

                        }
                    } else {
                        // From API 53 each part has its own key, and building, entrance and
                        // apartment are left out when empty.
                        addressNew.put("home", options.getOrder().getRoad().get(i).getHouse());
                        if (!options.getOrder().getRoad().get(i).getHousing().equals("")) {
                            addressNew.put("building", options.getOrder().getRoad().get(i).getHousing());
                        }
                        if (!options.getOrder().getRoad().get(i).getEntrance().equals("")) {
                            addressNew.put("entrance", options.getOrder().getRoad().get(i).getEntrance());
                        }
                        if (!options.getOrder().getRoad().get(i).getRoom().equals("")) {
                            addressNew.put("apartment", options.getOrder().getRoad().get(i).getRoom());
                        }
                    }
                    addr.put(addressNew);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            // Additional tariff ids are sent as a plain JSON array under tariff_add, in the
            // order's list order.
            JSONArray tariffs = new JSONArray();
            for (Integer item: options.getOrder().getTariffAdditional()) {
                tariffs.put(item);
            }
            JSONArray coordinates = new JSONArray();
            try {


                for (int i = 0; i < addresses.size(); i++) {
                    JSONObject add = new JSONObject();
                    add.put("lat", addresses.get(i).latitude);
                    add.put("lng", addresses.get(i).longitude);
                    coordinates.put(add);
                }
                // Taxi id, phone, code and route id come from the TaxiService and Customer
                // singletons, not from options.
                order1.put("command", "create_order");
                order1.put("id_taxi", TaxiService.getInstance().getId());
                order1.put("phone", Customer.getInstance().getPhone());
                order1.put("code", Customer.getInstance().getCode());
                order1.put("id_route", TaxiService.getInstance().getId_route());
                // id_car is added only for a positive id, so 0 or a negative id leaves the key
                // out.
                int idCar = options.getOrder().getIdCar();
                if (idCar > 0) {
                    order1.put("id_car", idCar);
                }
                order1.put("tariff", tariff);
                if (price > 0) {
                    // The price always goes with a decimal point, for example "12.50".
                    order1.put("propose_price", String.format(Locale.US, "%.2f", price));
                }
                order1.put("use_bonuses", bUseBonuses);
                order1.put("tariff_add", tariffs);

                Log.e("dsdsfdosfk","create "+order.getPaymentType().name());

                // pay_type maps CASH to 0, CASHLESS to 1 and PAY_CARD to 2, and any other payment
                // type to 0; onGetBuild uses the same mapping.
                switch (options.getOrder().getPaymentType()) {
                    case CASH:
                        order1.put("pay_type", 0);
                        break;
                    case CASHLESS:
                        order1.put("pay_type", 1);
                        break;
                    case PAY_CARD:
                        order1.put("pay_type", 2);
                        break;
                    default:
                        order1.put("pay_type", 0);
                        break;
                }
                // advanced carries the pre-order time's string form, and only for pre-orders.
                if (options.getOrder().getPreOrderTime().isPreOrder()) {
                    order1.put("advanced", options.getOrder().getPreOrderTime().toString());
                }
                order1.put("route_details", addr);
                order1.put("message", order.getComment());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("dfef325yhyfgh", order1.toString());

            url = String.format(url);


            // The body is order1's JSON text; if a JSONException stopped the build early, the keys
            // put before it are still sent.
            OkAsyncPost query = new OkAsyncPost(url);
            query.addHeader("Content-Type", "application/json");
            query.addBodyString(order1.toString());
            // Replies to this post are parsed in this callback, not in onParse, and create results
            // are posted to the UI thread.
            query.doRequest(new OkAsyncPost.CustomCallback() {
                @Override
                public void onSucess(final String value) {
                    Log.e("dpodfdskvm", value);
                    if (!mTimeOut && value != null) {
                        try {
                            JSONObject data = new JSONObject(value);

                            JSONObject jo = data.optJSONObject("create_order");
                            // If the body has no create_order object, it is read as a cancel_order
                            // response. If neither is present, getJSONObject throws and the
                            // failure is reported below.
                            boolean iscancel = jo == null;
                            if (iscancel) {
                                jo = data.getJSONObject("cancel_order");
                            }
                            // status 2: continue the order in the web activity
                            if (jo.optInt("status", -1) != -1 && jo.optInt("status", -1) == 2) {
                                final JSONObject finalJo = jo;
                                // The data object supplies the web activity's request details; it
                                // is started for a result with REQUEST_CODE_OK, so its outcome
                                // returns to the activity's onActivityResult.
                                JSONObject jsonObject = jo.optJSONObject("data");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {

                                        // url, method and body default to a single space when
                                        // missing. The order id is also stored in TaxiService,
                                        // where the cancel constructor falls back to it when given
                                        // 0.
                                        Intent myIntent = new Intent(context, Cr_WebActivity.class);
                                        String orderId=" ";
                                        try {
                                            orderId = finalJo.getString("id_order");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        myIntent.putExtra("url", jsonObject.optString("url", " "));
                                        myIntent.putExtra("method", jsonObject.optString("method", " "));
                                        myIntent.putExtra("body", jsonObject.optString("body", " "));
                                        myIntent.putExtra("idOrder", orderId);
                                        TaxiService.getInstance().setorderId(orderId);
                                        ((Activity) context).startActivityForResult(myIntent, Cr_WebActivity.REQUEST_CODE_OK);
                                    }
                                });

                            }
                            // A missing status shows the server's error_data as a toast, and
                            // isSuccess below reads it as a failure.
                            if (jo.optInt("status", -1) == -1) {
                                final JSONObject finalJo1 = jo;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toasty.error(context, finalJo1.optString("error_data", "ERROR"), Toast.LENGTH_LONG).show();

                                    }
                                });
                            }


                            // Success needs status 1 and no error. Status 2 is not a success, so
                            // the web flow and the listener never both run.
                            final boolean isSuccess = jo.optInt("status", -1) == 1 && jo.optInt("error", 0) == 0;
                            // Cancel results go to the listener on the callback's own thread,
                            // while create results below are posted to the UI thread.
                            if (iscancel) {
                                if (isSuccess && mCancelListener != null) {
                                    mCancelListener.onSuccess();
                                } else if (mCancelListener != null) {
                                    mCancelListener.onError(ServerFails.NONE);
                                }
                            } else {
                                final JSONObject finalJo2 = jo;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (isSuccess) {
                                            // id_order is read as a string and parsed, so "1057"
                                            // gives 1057; a missing or empty id leaves 0.
                                            int id_order = 0;
                                            String idorder = null;
                                            try {
                                                idorder = finalJo2.getString("id_order");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (idorder != null && !idorder.isEmpty())
                                                id_order = Integer.parseInt(idorder);
                                            if (mOrderListener != null)
                                                mOrderListener.onSuccess(id_order);
                                        } else if (mOrderListener != null && finalJo2.optInt("status", -1) != 2) {
                                            // ServerFails.getWhichOne maps the server's error
                                            // code, 0 when the field is absent.
                                            mOrderListener.onError(ServerFails.getWhichOne(finalJo2.optInt("error", 0)));
                                        }
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            // Non-JSON bodies, or bodies with neither response object, end here.
                            // An order listener gets SERVER_ERROR on the UI thread, and a cancel
                            // listener gets it directly.
                            Log.e(TAG, e.toString());
                            if (mOrderListener != null) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mOrderListener.onError(ServerFails.SERVER_ERROR);
                                    }
                                });
                            } else if (mCancelListener != null) {
                                mCancelListener.onError(ServerFails.SERVER_ERROR);
                            }
                        }

                    } else if (mOrderListener != null)
                        mOrderListener.onError(ServerFails.HTTP_TIMEOUT);
                }

                @Override
                public void onFailure(String value) {
                    // A transport failure of the post reports HTTP_OTHER on the UI thread.
                    if (mOrderListener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                mOrderListener.onError(ServerFails.HTTP_OTHER);
                            }
                        });
                    }
                }
            });


        } else {
            // Below API 52 the same tariff defaulting applies. use_bonuses and request_invoice go
            // as 1 or 0 in query parameters, and the request uses the long timeout config.
            mOrderListener = listener;
            List<TaxiServiceTariffs.Tariff> tariffList = options.getService().getTariffsList();
            String tariff = "";
            if (tariffList.size() > 0) {
                TaxiServiceTariffs.Tariff t = tariffList.get(0);
                tariff = t.getCarType();
            }

            int bUseBonuses = options.getOrder().isUseBonus() ? 1 : 0;
            tariff = options.getOrder().getTariffCar() == null || options.getOrder().getTariffCar().isEmpty() ? tariff : options.getOrder().getTariffCar();

            Uri.Builder builder = options.getService().getServiceUri()
                    .appendQueryParameter("command", "new_order");
            String query = onGetBuild(context, options, builder, tariff, order.getComment(), price, bUseBonuses, isRequestInvoice ? 1 : 0);
            getQuery(query, new Config(Config.Timeout.LONG));
        }
    }


    /**
     * Builds a cancel_order query from the service URI and the client credentials in options, then
     * sends it; the reply arrives in onParse. An idOrder of 0 is replaced by the id stored in
     * TaxiService by the web-activity flow, which must then hold a numeric string for
     * Integer.parseInt.
     */
    public OrderQuery(Options options, int idOrder, OnCancelOrderListener listener) {
        mCancelListener = listener;
        if (idOrder == 0) {
            idOrder = Integer.parseInt(TaxiService.getInstance().getorderId());
        }

        Uri.Builder builder = options.getService().getServiceUri()
                .appendQueryParameter("command", "cancel_order")
                .appendQueryParameter("id_taxi", String.valueOf(TaxiService.getInstance().getId()))
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode())
                .appendQueryParameter("id_order", String.valueOf(idOrder));



        getQuery(builder.build());
    }


    /**
     * Adds every order parameter except the route to builder and returns the full query string.
     * Additional tariffs are appended as raw text after build, so the brackets stay unencoded,
     * which appendQueryParameter would percent-encode: ids 3 and 7 add
     * "&add_tariff[]=3&add_tariff[]=7". The route query from BuildAddressQuery is concatenated
     * last.
     */
    private String onGetBuild(Context context, Options options, Uri.Builder builder, String tariff, String comment, double price, int bUseBonuses, int isRequestInvoice) {
        builder.appendQueryParameter("id_taxi", String.valueOf(options.getService().getId())).
                appendQueryParameter("phone", Customer.getInstance().getPhone()).
                appendQueryParameter("code", Customer.getInstance().getCode());
        if (price > 0) {
            builder.appendQueryParameter("propose_price", String.format(Locale.US,"%.2f", price));
        }
        // device_type is always -1, and request_invoice is the 1 or 0 passed in by the
        // constructor.
        builder.appendQueryParameter("car_type", tariff)
                .appendQueryParameter("request_invoice", String.valueOf(isRequestInvoice))
                .appendQueryParameter("message", comment)
                .appendQueryParameter("use_bonuses", String.valueOf(bUseBonuses))
                .appendQueryParameter("device_type", "-1");

        switch (options.getOrder().getPaymentType()) {
            case CASH:
                builder.appendQueryParameter("pay_type", "0");
                break;
            case CASHLESS:
                builder.appendQueryParameter("pay_type", "1");
                break;
            case PAY_CARD:
                builder.appendQueryParameter("pay_type", "2");
                break;
            default:
                builder.appendQueryParameter("pay_type", "0");
                break;
        }

        // As on the JSON path, id_car is added only for a positive id.
        int idCar = options.getOrder().getIdCar();
        if (idCar > 0) {
            builder.appendQueryParameter("id_car", String.valueOf(idCar));
        }
        if (options.getOrder().getPreOrderTime().isPreOrder()) {
            builder.appendQueryParameter("advanced", options.getOrder().getPreOrderTime().toString());
        }
        StringBuilder query = new StringBuilder(builder.build().toString());
        for (Integer item: options.getOrder().getTariffAdditional()) {
            query.append("&add_tariff[]=");
            query.append(item);
        }

        return query.toString().concat(new BuildAddressQuery()
                .buildAddress(context, options.getOrder(), options.getService().getSettings().isUseHandAddressPriority()));
    }

    @Override
    protected void onParse(ResponseBody body, String value, String url, int httpStatus) {
        Log.e("cke9e0cjk3245", "caNCEL "+value);
        if (!mTimeOut && value != null) {
            try {
                JSONObject data = new JSONObject(value);
                // A response without new_order is treated as a cancel response. If cancel_order is
                // also missing, getJSONObject throws and the failure is reported below.
                JSONObject jo = data.optJSONObject("new_order");
                boolean isCancel = jo == null;
                if (isCancel) {
                    jo = data.getJSONObject("cancel_order");
                }
                int error = jo.optInt("error", 0);
                boolean isSuccess = jo.optInt("status", 1) == 1 && jo.optInt("error", 0) == 0;

                if (isCancel) {
                    if (isSuccess && mCancelListener != null) {
                        mCancelListener.onSuccess();
                    } else if (mCancelListener != null) {
                        mCancelListener.onError(ServerFails.NONE);
                    }
                    // Returning here keeps a cancel reply from reaching the order branch below.
                    return;
                }
                if (isSuccess) {
                    int id_order = 0;
                    // getString throws when id_order is missing, which lands in the catch as
                    // SERVER_ERROR; an empty id gives 0.
                    String idorder = jo.getString("id_order");
                    if (idorder != null && !idorder.isEmpty())
                        id_order = Integer.parseInt(idorder);
                    if (mOrderListener != null)
                        mOrderListener.onSuccess(id_order);
                } else {
                    if (mOrderListener != null) {
                        mOrderListener.onError(ServerFails.getWhichOne(error));
                    }
                }

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                if (mOrderListener != null) {
                    mOrderListener.onError(ServerFails.SERVER_ERROR);
                } else if (mCancelListener != null) {
                    mCancelListener.onError(ServerFails.SERVER_ERROR);
                }
            }
        } else if (mOrderListener != null)
            mOrderListener.onError(ServerFails.HTTP_TIMEOUT);

    }

    @Override
    public void onError(final IOException e, final int httpStatus) {
        mTimeOut = true;
        if (mOrderListener != null) {
            mOrderListener.onError(ServerFails.SERVER_ERROR);
        } else if (mCancelListener != null) {
            mCancelListener.onError(ServerFails.SERVER_ERROR);
        }
    }
}
