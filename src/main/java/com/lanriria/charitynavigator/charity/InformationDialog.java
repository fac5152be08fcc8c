/*
 * Shows a web page, or supplied HTML, inside a dialog fragment with loading, retry and close
 * controls. Content comes from one of two factories, chosen by which argument key is present.
 * After the first page finishes loading, injected JavaScript hands the page's HTML to the
 * LoadListener bridge. The bridge inserts a style block forcing a sans-serif 11pt font and reloads
 * the result on the UI thread. The mStyled flag stops that second load from being restyled again,
 * so the cycle ends after one pass. The close button dismisses the dialog and pops the back-stack
 * entry the opening cards added.
 */
package com.lanriria.charitynavigator.charity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.utils.Log;

public class InformationDialog extends DialogFragment {

    private static final String KEY_URL = "url";

    private static final String KEY_CONTENT = "content";

    /**
     * Only the URL key is set, so onCreateView takes its loadUrl branch and the retry button
     * reloads the same address.
     */
    public static InformationDialog newInstance(String url) {
        InformationDialog fragment = new InformationDialog();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the content key is set, so onCreateView loads the HTML string directly.
     */
    public static InformationDialog newInstanceWithContent(String content) {
        InformationDialog fragment = new InformationDialog();
        Bundle args = new Bundle();
        args.putString(KEY_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    private View mRetryLayout;

    private View mLoading;

    private View mProgress;

    private WebView mWebView;

    private Button mRetry;

    /**
     * True once the page has been restyled; the restyled copy is not sent back for restyling.
     */
    private boolean mStyled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated against the container without attaching it; the dialog machinery
        // attaches it.
        View v = inflater.inflate(R.layout.dialog_webview, container, false);
        mLoading = v.findViewById(R.id.loading);
        mWebView = (WebView) v.findViewById(R.id.web_view);
        mRetry = (Button) v.findViewById(R.id.btn_retry);
        mRetryLayout = v.findViewById(R.id.retry_layout);
        mProgress = v.findViewById(R.id.progress);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the URL argument from scratch, which runs the page-started and
                // page-finished callbacks again.
                mWebView.loadUrl(getArguments().getString(KEY_URL));
            }
        });
        mWebView.setWebViewClient(new LoadingWebViewClient());
        // JavaScript must be on for the injected script in onPageFinished to run. "HTMLOUT" is the
        // name that script calls to reach LoadListener.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
        mWebView.getSettings().setBuiltInZoomControls(true);

        // The URL key takes precedence when both keys exist. With neither key, nothing is loaded.
        if (getArguments().containsKey(KEY_URL)) {
            mWebView.loadUrl(getArguments().getString(KEY_URL));
        } else if (getArguments().containsKey(KEY_CONTENT)) {
            mWebView.loadData(getArguments().getString(KEY_CONTENT), "text/html", "UTF-8");
        }
        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getFragmentManager().popBackStack();
            }
        });
        return v;
    }

    private class LoadingWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new load, including the restyled reload, hides the page behind the loading view
            // until it finishes.
            mLoading.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mRetryLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mWebView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            // The first finished load pushes the whole document through the bridge. Once mStyled
            // is set, the restyled load finishes without sending it again.
            if (!mStyled) {
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error swaps the page for the retry layout.
            mRetryLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    private class LoadListener {
        @JavascriptInterface
        public void processHTML(String html) {
            // Only a literal "<head>" tag with no attributes matches. If the page has none, the
            // HTML is reloaded unchanged, but mStyled still stops another pass.
            final String result = html.replace("<head>", "<head><style type=\\\"text/css\\\">@font-face {font-family: sans-serif; } body {font-family: sans-serif; font-size: 11pt;}</style>");

            Log.e("result", result);
            // The bridge calls in on its own thread; the WebView is used on the UI thread only.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mStyled = true;
                    mWebView.loadData(result, "text/html", "UTF-8");
                }
            });
        }
    }


}
