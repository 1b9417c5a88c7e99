/*
 * Shows a bundled HTML document from the raw resource eula in a WebView, as a settings-style
 * fragment that takes part in the custom back-stack navigation. onCreateView gives the WebView a
 * client that answers the fixed file URL with a stream read straight from the raw resource, then
 * loads that URL. Back presses first step through the WebView's own page history and report the
 * press as unhandled only when there is nothing to go back to, leaving the navigation layer to pop
 * the fragment. The fragment asks to stay attached while hidden and does nothing on visibility
 * changes.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.ui.navigation.CustomFragmentsNavigation;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EULAFragment extends BaseSettingsFragment implements CustomFragmentsNavigation.BackStackFragment {

    /**
     * Compared by exact string with each request URL in shouldInterceptRequest and also passed to
     * loadUrl, so both uses rely on this one value.
     */
    private static final String EULA_HTML_URL = "file:///android_res/raw/eula.html";
    public static final int BACKGROUND_COLOR = 0;
    private WebView webView;
    private static final Logger LOG = LoggerFactory.getLogger(EULAFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LOG.debug("onCreateView()");

        View rootView = inflater.inflate(R.layout.fragment_eula, container, false);

        webView = rootView.findViewById(R.id.wv_eula);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().equals(EULA_HTML_URL)) {
                    InputStream inputStream = getResources().openRawResource(R.raw.eula);
                    return new WebResourceResponse("text/html", "UTF-8", inputStream);
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            }
        });

        webView.loadUrl(EULA_HTML_URL);

        // 0 as an ARGB colour is fully transparent, so whatever is behind the WebView shows
        // through.
        webView.setBackgroundColor(BACKGROUND_COLOR);

        return rootView;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.eula_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray);
    }

    @Override
    public boolean handleBackPress() {
        boolean handled = false;

        if (webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public boolean shouldDetachOnHide() { return false; }
}
