/*
 * Hosts a single WebView that loads the URL given in its arguments, with JavaScript enabled and
 * followed links kept inside the view. A progress bar is shown from each page start until that
 * page finishes, and a pull on the swipe layout reloads the current page. The URL travels in the
 * arguments under URL_KEY, so newInstance must be used for a page to load on creation. loadUrl can
 * also be called later, once the view exists.
 */
package com.prilaro.telcellpassatiempo.Sections;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.prilaro.telcellpassatiempo.R;

public class WebViewFragment extends BaseFragment {

    private WebView webView;
    /**
     * Holds the last URL passed to loadUrl, including null.
     */
    private String url;
    private SwipeRefreshLayout swipeLayout;
    private ProgressBar progressBar;

    // the second argument is not used
    public static WebViewFragment newInstance(String URL, int type){
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL_KEY", URL);
        webViewFragment.setArguments(bundle);

        return webViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        this.swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; the progress bar, driven by the page
                // callbacks, shows the reload's progress instead.
                webView.reload();
                swipeLayout.setRefreshing(false);
            }
        });

        webView = (WebView) rootView.findViewById(R.id.terms_web_view);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every link the page follows.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Without arguments nothing is loaded until loadUrl is called.
        if(getArguments() != null){
            String url = getArguments().getString("URL_KEY");
            loadUrl(url);
        }
        return rootView;
    }

    /**
     * Must only be called after onCreateView has set webView; a null url is stored but nothing is
     * loaded.
     */
    public void loadUrl(String url){
        this.url = url;
        if(url != null)
            this.webView.loadUrl(url);
    }
}
