/*
 * Fragment that loads one address into a WebView with JavaScript enabled. The address travels in
 * the arguments Bundle set by newInstance, so it is still there when the fragment is recreated.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;

/**
 * Shows one page in a WebView; links followed on it open in the same WebView.
 */
public class WebFragment extends Fragment {
    private static final String KEY_LINK = "link";

    WebView webView;

    /**
     * Use this factory rather than the constructor: the framework recreates fragments through the
     * no-argument constructor, and only the arguments carry over.
     */
    public static WebFragment newInstance(String link) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LINK, link);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, tapped links would be handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());

        // WebViewActivity passes a missing "link" extra on as null; then nothing is loaded.
        String link = requireArguments().getString(KEY_LINK);
        if (link != null) {
            webView.loadUrl(link);
        }
        return view;
    }
}
