/*
 * Shows the terms of use in a WebView, with a back arrow in the toolbar. onCreateView configures
 * the WebView and starts loading the page, while the WebViewClient and WebChromeClient only show
 * and hide the progress bar. handleBackPress walks the WebView's own history before letting the
 * back press go on to the navigation.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.widget.ContentLoadingProgressBar;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.ui.navigation.CustomFragmentsNavigation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermsOfUseFragment extends BaseFragment implements CustomFragmentsNavigation.BackStackFragment {

  private static final Logger LOG = LoggerFactory.getLogger(TermsOfUseFragment.class);
  private static final String HTML_URL = "https://www.terms.example/user/termsofUse";
  private static final String HTML_URL_JD_CLOUD = "https://cloud.terms.example/user/termsofUse";
  private ContentLoadingProgressBar progressBar;
  private WebView webView;

  /**
   * Webview background color.
   */
  public static final int BACKGROUND_COLOR = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    LOG.debug("onCreate()");
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    LOG.debug("onCreateView()");
    View view;
    view = inflater.inflate(R.layout.fragment_terms, container, false);
    progressBar = view.findViewById(R.id.progress_bar);
    webView = view.findViewById(R.id.wv_terms);
    webView.setVerticalScrollBarEnabled(true);
    webView.getSettings().setJavaScriptEnabled(true);  //Enable javascript in webview
    //WebView client to displays the progress bar when the website is loading.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) {
          progressBar.show();
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) {
          progressBar.hide();
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        //Let the WebView itself load the requested url
        return false;
      }
    });
    //WebChromeClient reflects events that occur in the main chrome. like javascript.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Hides the bar at 50 percent, before onPageFinished, so the page shows while still
        // loading; onPageStarted shows it again on each new navigation.
        if (newProgress >= 50) {
          if (progressBar != null) {
            progressBar.hide();
          }
        }
      }
    });
    // Loading starts on every view creation, so a recreated view reloads the page from the start.
    webView.loadUrl(HTML_URL);
    //Make webview background transparent
    webView.setBackgroundColor(BACKGROUND_COLOR);
    return view;
  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.terms_and_conditions_text);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set in onResume rather than onCreateView, so the back arrow is applied again each time the
    // fragment returns to the foreground; toolbar comes from BaseFragment.
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray);
  }

  @Override
  public void onVisibilityChanged(boolean isVisible) {
  }

  @Override
  public boolean shouldDetachOnHide() {
    return false;
  }

  @Override
  public boolean handleBackPress() {
    // Returning true reports the press as consumed by going back one page; false passes it on once
    // the WebView has no history left.
    if (webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return false;
  }
}
