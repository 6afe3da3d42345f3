package com.solrarel.clm.clm_android_ninja_hydra.cookies;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The WebView cookies of the collector, sent with each Hydra batch.
 */
public class WebViewCookies {

    private final String url;

    public WebViewCookies(Context context, String url) {
        this.url = url;
    }

    /**
     * Null when the collector has no cookies.
     */
    public String getCookies() {
        return CookieManager.getInstance().getCookie(url);
    }
}
