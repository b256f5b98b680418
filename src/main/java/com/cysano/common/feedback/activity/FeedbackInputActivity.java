/*
 * Collects feedback text and posts it to the app server. onCreate wires a back button that
 * finishes and a send button that calls send. send trims the text, refuses empty input with a
 * toast, builds a JSON body with the text and the package name, and posts it through
 * FeedbackService on the io scheduler. The answer arrives on the main thread: success toasts and
 * closes the screen, while failure toasts and leaves the text in place for another try.
 */
package com.cysano.common.feedback.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cysano.common.feedback.FeedbackService;
import com.cysano.http.ApiClient;
import com.cysano.http.ApiUtils;
import com.cysano.http.RxSchedulers;
import com.lixiangdonewg.viewcutter.R;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * A text field and a send button: sends the text to the app server. Empty text is refused.
 */
public class FeedbackInputActivity extends AppCompatActivity {

    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_input);
        feedbackText = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.iv_feedback_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // The text is trimmed first, so text of only spaces or newlines counts as empty and is
        // refused below.
        String content = feedbackText.getText().toString().trim();
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("packageName", getPackageName());
        // Gson turns the map into {"content":...,"packageName":...}, and the body is sent as UTF-8
        // JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ApiUtils.toJson(map));
        // Any answer body counts as success; its content is never read.
        ApiClient.getInstance().create(FeedbackService.class, ApiUtils.baseUrl).send(body)
                .compose(RxSchedulers.<ResponseBody>ioToMain())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) {
                        Toast.makeText(FeedbackInputActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // The screen stays open on failure, so the typed text survives for a
                        // retry.
                        Toast.makeText(FeedbackInputActivity.this, R.string.toast9, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
