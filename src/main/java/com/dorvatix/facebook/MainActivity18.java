/*
 * Loads the page at the URL extra plus /aidek.html in a WebView with JavaScript on, and shows a
 * progress bar until the first load finishes.
 */
package com.dorvatix.facebook;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity18 extends AppCompatActivity {
private ProgressBar progressBar;
private WebView webView;
private String URL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main18);
        getSupportActionBar().hide();
        webView=findViewById(R.id.webv);
        progressBar=findViewById(R.id.progressBar4);
        URL=getIntent().getStringExtra("URL");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // La page est chargée, cacher le ProgressBar
                progressBar.setVisibility(ProgressBar.GONE);
            }
        });
        webView.loadUrl(URL+"/aidek.html");
    }
}
