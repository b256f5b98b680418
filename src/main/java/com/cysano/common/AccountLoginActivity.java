/*
 * login trims the entered mobile, rejects an empty one with a toast, and otherwise posts it to
 * LoginManager as both credential arguments with platform "ZH". The result arrives as a String
 * EventBus event, and the screen is registered for it from onCreate to onDestroy. onLogin saves
 * the mobile kept from login() and closes the screen.
 */
package com.cysano.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.cysano.paycommon.LoginManager;
import com.lixiangdonewg.viewcutter.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Account login: a mobile, logged in with the app server as platform "ZH". The mobile
 * is kept in user_info, where the home screen shows it for this platform.
 */
public class AccountLoginActivity extends AppCompatActivity {

    private EditText mobileText;
    /**
     * Set by login() and read by onLogin, so the saved value is the one submitted, even if the
     * field is edited while the request runs.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        mobileText = (EditText) findViewById(R.id.et_account_mobile);
        findViewById(R.id.iv_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void login() {
        mobile = mobileText.getText().toString().trim();
        if (mobile.isEmpty()) {
            Toast.makeText(this, R.string.account_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        LoginManager.getInstance().postLogin(this, mobile, mobile, "ZH");
    }

    /**
     * The server login succeeded. Runs before the other screens' handlers, so they already see the
     * mobile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onLogin(String loginPlatform) {
        // Login events for other platforms also arrive here and are ignored.
        if ("ZH".equals(loginPlatform)) {
            SPUtils.getInstance("user_info").put("mobile", mobile);
            finish();
        }
    }
}
