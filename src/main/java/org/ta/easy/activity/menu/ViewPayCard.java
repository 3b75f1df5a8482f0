package org.ta.easy.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.queries.payment.rivhit.RivhitCustomParameter;

/**
 * The provider's card page (THIS_IS_OUR_RIVHIT_REQ). When the page's script reports that it is
 * done, the screen answers RESULT_OK with WFPayCardActivityResult = WebPaySuccess; whether a card
 * was stored is the server's to say.
 */
public class ViewPayCard extends BaseActivity {
    public static final String BUNDLE_PAGE = "THIS_IS_OUR_RIVHIT_REQ";
    public static final String BUNDLE_RESULT = "WFPayCardActivityResult";

    @Override
    public int setResourceLayout() {
        return R.layout.activity_create__webview_create;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RivhitCustomParameter page = (RivhitCustomParameter) getIntent().getSerializableExtra(BUNDLE_PAGE);
        WebView web = findViewById(R.id.wfp);
        // Script must be enabled because the page itself calls closeActivity through the
        // TaxiAdminWFP bridge.
        web.getSettings().setJavaScriptEnabled(true);
        web.addJavascriptInterface(new Object() {
            // Without this annotation the page's script cannot call the method.
            @JavascriptInterface
            public void closeActivity() {
                // Bridge calls arrive on a WebView thread, so setting the result and finishing are
                // posted to the UI thread.
                runOnUiThread(() -> {
                    // The result only reports that the page said it was done.
                    setResult(RESULT_OK, new Intent().putExtra(BUNDLE_RESULT, "WebPaySuccess"));
                    finish();
                });
            }
        }, "TaxiAdminWFP");
        web.loadUrl(page.getUrl());
    }
}
