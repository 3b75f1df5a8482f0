/*
 * Opens a payment page in a WebView by POSTing the id_payment taken from the JSON "body" extra to
 * the "url" extra. The page ends the flow through the TaxiAdminWFP JavaScript bridge, whose
 * closeActivity sends a confirm_order request for this order and payment to the taxi service host.
 * The status from the reply is returned to the caller, and the activity finishes.
 */
package org.ta.easy.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncPost;
import org.ta.easy.view.CustomWebView;

public class Cr_WebActivity extends BaseActivity {
    public static final String BUNDLE_ORDER = "THIS_IS_OUR_ORDER";
    public static final int REQUEST_CODE_OK = 314;
    public static final String BUNDLE_RESULT = "Create_Webview_createActivity";
    /**
     * Read from the body extra in onCreate and sent both to the page and in the confirm_order
     * request.
     */
    String id_payment = "";
    String id_order = " ";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permits all operations on the main thread, so StrictMode reports no violations there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        String body = intent.getStringExtra("body");
        id_order = intent.getStringExtra("idOrder");
        JSONObject jsonObject = null;

        try {
            // If body is missing or not JSON, the exception is only printed and id_payment keeps
            // its initial value.
            jsonObject = new JSONObject(body);
            id_payment =jsonObject.getString("id_payment");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomWebView customWebView = findViewById(R.id.wfp);

        // Form-encoded POST body, sent by postUrl below.
        String postData = "id_payment=" + id_payment;
        // Page scripts call TaxiAdminWFP.closeActivity() to finish the payment flow.
        customWebView.addJavascriptInterface(new WebInterface(this), "TaxiAdminWFP");
        customWebView.getSettings().setDomStorageEnabled(true);
        customWebView.getSettings().setAppCacheEnabled(true);
        customWebView.getSettings().setLoadsImagesAutomatically(true);
        customWebView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
        customWebView.getSettings().setJavaScriptEnabled(true);
        customWebView.getSettings().setDomStorageEnabled(true);
        customWebView.getSettings().setLoadWithOverviewMode(true);
        customWebView.getSettings().setUseWideViewPort(true);
        customWebView.getSettings().setBuiltInZoomControls(true);
        customWebView.getSettings().setDisplayZoomControls(false);
        customWebView.getSettings().setSupportZoom(true);
        customWebView.getSettings().setDefaultTextEncodingName("utf-8");
        customWebView.postUrl(url, postData.getBytes());
    }
    class WebInterface extends ContextWrapper {
        WebInterface(Context base) {
            super(base);
        }
        @JavascriptInterface
        public void closeActivity() {Cr_WebActivity.this.closeActivity();}
    }
    /**
     * Sends confirm_order with the service id, the customer's phone and code, and the order and
     * payment ids as JSON to the service host over HTTPS.
     */
    private void closeActivity() {
        String path = "taxi/client_app/get_taxi_light.php";
        String url = String.format("https://%s/%s", TaxiService.getInstance().getIp(), path);
        JSONObject rootJson = new JSONObject();

        try {
            rootJson.put("command", "confirm_order");
            rootJson.put("id_taxi", String.valueOf(TaxiService.getInstance().getId()));
            rootJson.put("phone", Customer.getInstance().getPhone());
            rootJson.put("code", Customer.getInstance().getCode());
            rootJson.put("id_order",id_order);
            rootJson.put("id_payment",id_payment);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String query = String.format(url);

        OkAsyncPost mOkAsyncPost = new OkAsyncPost(query);
        mOkAsyncPost.addHeader("Content-Type", "application/json");

        mOkAsyncPost.addBodyString(rootJson.toString());
        mOkAsyncPost.doRequest(new OkAsyncPost.CustomCallback() {

            @Override
            public void onSucess(final String value) {

                JSONObject jsonObject = new JSONObject();
                int status = 0;
                try {
                    // If the reply is not JSON, the empty object from above is kept, optJSONObject
                    // gives null, and status becomes -1.
                    jsonObject = new JSONObject(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonObject = jsonObject.optJSONObject("confirm_order");
                // -1 when there is no confirm_order object or no status in it.
                status = jsonObject == null ? -1 : jsonObject.optInt("status",-1);
                final int finalStatus = status;
                // The result is set and the activity finished on the UI thread, since this
                // callback may run elsewhere.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent().putExtra(BUNDLE_RESULT, finalStatus));
                        setResult(RESULT_OK, new Intent().putExtra(BUNDLE_RESULT, finalStatus));
                        finish();
                    }
                });
            }
            @Override
            public void onFailure(String ErrorValue) {
                // On failure no result is set, so the caller gets RESULT_CANCELED with no data.
                finish();
            }
        });
    }
    @Override
    public int setResourceLayout() {
        return R.layout.activity_create__webview_create;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
