/*
 * One instance holds the current activity, the panel, its WebView and an optional close listener.
 * initWebview must have run before show. show attaches the panel and loads a URL, and hide or the
 * close button detaches it. The same views are reused on each show until initWebview is called
 * with a different activity.
 */
package com.beldafen.superlib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The web panel shown over the game: a WebView and a close button in an overlay of the activity's
 * content. One panel is shared by every facade.
 */
public class FunWebviewKit {
    private static final FunWebviewKit instance = new FunWebviewKit();
    private Activity activity;
    private FrameLayout panel;
    private WebView webView;
    private NativePanelClickEvent panelClickEvent;

    public static FunWebviewKit getInstance() {
        return instance;
    }

    /**
     * Builds the panel for this activity; a panel already built for it is kept.
     */
    public void initWebview(Activity activity) {
        // Same activity with a panel already built: the panel is kept, and so is the page loaded
        // in it.
        if (panel != null && this.activity == activity) {
            return;
        }
        // Detaches a panel built for an earlier activity while the fields still point to it, since
        // afterwards hide could no longer reach it.
        hide();
        this.activity = activity;
        panel = new FrameLayout(activity);
        panel.setBackgroundColor(Color.WHITE);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        panel.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides first, then notifies the listener if one is set, so the panel is already
                // gone when onClick runs.
                hide();
                if (panelClickEvent != null) {
                    panelClickEvent.onClick();
                }
            }
        });
        panel.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setPanelClickEvent(NativePanelClickEvent panelClickEvent) {
        this.panelClickEvent = panelClickEvent;
    }

    /**
     * Adds the panel over the game when it is not shown yet, and loads the URL.
     */
    public void show(String url) {
        // A panel already attached is not added twice; a repeated show only loads the new URL into
        // it.
        if (panel.getParent() == null) {
            activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(url);
    }

    public void hide() {
        if (panel != null && panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }
}
