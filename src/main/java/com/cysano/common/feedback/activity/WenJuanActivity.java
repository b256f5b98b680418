/*
 * Shows a survey in a WebView and remembers when it was answered. start passes the address under
 * the extra key url, which onCreate reads back. The page client sets a done flag in the wenjuan
 * preferences whenever a finished page's address differs from that one. shouldHideSurvey reads the
 * flag, which is false until then.
 */
package com.cysano.common.feedback.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lixiangdonewg.viewcutter.R;

/**
 * Shows the survey page. Once the survey was submitted (the page moved on from the survey's own
 * address) it counts as done and shouldHideSurvey answers true.
 */
public class WenJuanActivity extends AppCompatActivity {

    private static final String PREFS = "wenjuan";
    private static final String KEY_DONE = "done";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WenJuanActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static boolean shouldHideSurvey(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DONE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        findViewById(R.id.iv_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String surveyUrl = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.wv_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links followed by the page load inside this WebView, so
        // onPageFinished sees the pages that come after the survey.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!surveyUrl.equals(url)) {
                    // apply saves asynchronously; later finished pages just write true again.
                    getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_DONE, true).apply();
                }
            }
        });
        webView.loadUrl(surveyUrl);
    }
}
