package org.ta.easy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web payment page's view: links open inside it, not in a browser.
 */
public class CustomWebView extends WebView {
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, so it applies before any page is loaded.
        setWebViewClient(new WebViewClient());
    }
}
