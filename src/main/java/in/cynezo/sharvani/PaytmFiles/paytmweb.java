/*
 * Fragment whose whole view is a WebView that loads its "link" argument. It must be created with
 * an arguments bundle, because getArguments is used without a null check.
 */
package in.cynezo.sharvani.PaytmFiles;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of its "link" argument; Pay now's terms, returns and privacy share it.
 */
public class paytmweb extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // With a WebViewClient set, links tapped in the page load inside this view instead of
        // opening another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("link"));
        return webView;
    }
}
