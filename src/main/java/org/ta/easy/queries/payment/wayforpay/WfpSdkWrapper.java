/*
 * Starts adding a card: the constructor sends add_card for the service and client in the options,
 * reads the url from the object it gets back, and opens ViewPayCard with it for REQUEST_CODE. The
 * calling activity receives the page's outcome in its own onActivityResult. Server errors and
 * unreadable answers are only shown as an error toast.
 */
package org.ta.easy.queries.payment.wayforpay;

import android.app.Activity;
import android.content.Intent;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.activity.menu.ViewPayCard;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.payment.rivhit.RivhitCustomParameter;

/**
 * Adds a card through the provider's page: the server names the page (add_card), which opens at
 * once for request 7771 and answers WFPayCardActivityResult.
 */
public class WfpSdkWrapper {
    public static final int REQUEST_CODE = 7771;

    public WfpSdkWrapper(final Activity activity, Options options) {
        new ApiQuery("add_card", options.getService().getId(), options.getClient().getPhone(), options.getClient().getCode())
                .ask(new ApiQuery.Answer() {
                    @Override
                    public void onAnswer(Object payload) throws JSONException {
                        // The url is wrapped in a RivhitCustomParameter so that it can travel in
                        // the intent as a Serializable extra.
                        RivhitCustomParameter page = new RivhitCustomParameter(((JSONObject) payload).getString("url"));
                        activity.startActivityForResult(new Intent(activity, ViewPayCard.class)
                                .putExtra(ViewPayCard.BUNDLE_PAGE, page), REQUEST_CODE);
                    }

                    @Override
                    public void onError(String message) {
                        Toasty.error(activity, message).show();
                    }
                });
    }
}
