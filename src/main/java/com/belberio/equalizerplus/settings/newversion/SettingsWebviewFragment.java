/*
 * Shows a web page in a WebView, with a progress ring that stays visible while the page loads.
 * onCreateView restores the url from saved state, inflates the layout and wires the WebView and
 * ring through initUI. onStart then replaces the url with the argument string when arguments are
 * set, starts loading and shows the ring. The inner client hides the ring when a page finishes.
 * initUI has to run before onStart, because onStart dereferences webView and loadingRing.
 */
package com.belberio.equalizerplus.settings.newversion;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belberio.equalizerplus.R;

public class SettingsWebviewFragment extends Fragment {

    /**
     * Key used both for the fragment arguments and for the saved-state bundle.
     */
    public static final String URL_TO_OPEN = "UrlToOpen";

    /**
     * Default address, loaded only when neither saved state nor arguments replace it.
     */
    protected String url = "http://website.example/";

    protected View originalView = null;
    protected WebView webView = null;
    protected ProgressBar loadingRing = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state is read here, before inflation, but the arguments read later in onStart win
        // when they are present.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(URL_TO_OPEN)) {
                url = savedInstanceState.getString(URL_TO_OPEN);
            }
        }

        originalView = inflater.inflate(R.layout.fragment_settings_webview, null);
        initUI();
        return originalView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        webView = (WebView) originalView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new FragmentWebViewClient());

        loadingRing = (ProgressBar) originalView.findViewById(R.id.loadingRing);
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(URL_TO_OPEN);
        }
        // onStart runs each time the fragment starts again, so coming back to it reloads the page
        // and shows the ring again.
        webView.loadUrl(url);
        loadingRing.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever url was last loaded, so a recreated fragment restores it in onCreateView.
        outState.putString(URL_TO_OPEN, url);
    }

    public String getUrl() {
        return url;
    }

    /********************************************************************************************
     * INNER CLASSES
     ********************************************************************************************/

    private class FragmentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the ring when any page in this WebView finishes, including pages reached by
            // following links.
            loadingRing.setVisibility(View.GONE);
        }
    }
}
