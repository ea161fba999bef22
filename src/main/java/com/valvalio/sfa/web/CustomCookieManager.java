package com.valvalio.sfa.web;

import com.valvalio.sfa.property.Const;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A java.net cookie store that also copies every received cookie into the WebView.
 */
public class CustomCookieManager extends java.net.CookieManager {
    private android.webkit.CookieManager cookieManager;
    public CustomCookieManager() {
        cookieManager = android.webkit.CookieManager.getInstance();
    }

    // Copies cookies received by Retrofit into the WebView cookie store
    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // The super call keeps OkHttp's own store filled. Each Set-Cookie value is then written
        // under the server's origin, whatever the request URI.
        super.put(uri, responseHeaders);
        if(responseHeaders != null && responseHeaders.get("Set-Cookie") != null) {
            for (String cookieValue : responseHeaders.get("Set-Cookie")) {
                this.cookieManager.setCookie(Const.SERVER_URL, cookieValue);
            }
        }
    }

}
