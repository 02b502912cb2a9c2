/*
 * Login screen that checks the typed phone and password, posts them to the login endpoint, and on
 * a successful reply copies the returned user fields into shared preferences and closes. onCreate
 * sets the layout before initView looks up views, and initData wires the click only after those
 * views exist. A rejected login shows the reply's Tips text and keeps the screen open.
 */
package com.torrato.punch.Login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrato.punch.Base.BaseActivity;
import com.torrato.punch.R;
import com.torrato.punch.bean.UserInfoBean;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Url;
import com.torrato.punch.tool.Utils;
import com.torrato.punch.tool.Xutils;

import java.util.HashMap;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText login_phone, login_password;
    private TextView login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    @Override
    public void initView() {
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_password = (EditText) findViewById(R.id.login_password);
        login = (TextView) findViewById(R.id.login);
    }

    @Override
    public void initData() {
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
        }
    }

    /**
     * Each check returns early with a short toast. The request is sent only when the trimmed phone
     * is non-empty and passes Utils.isPhone, and the trimmed password is non-empty; a password of
     * "   " fails the empty check.
     */
    private void login() {
        String phone = login_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        } else if (!Utils.isPhone(phone)) {
            Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = login_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        // Only onSuccess acts on the reply; the error, cancel and finish callbacks are empty.
        Xutils.post(Url.Login, map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogDebug.err("登录 result = " + result);
                // The whole reply is parsed with Gson, and IsSuccess decides between storing the
                // profile and showing Tips.
                UserInfoBean userInfoBean = new Gson().fromJson(result, UserInfoBean.class);
                if (userInfoBean.isIsSuccess()) {
                    UserInfoBean.DataBean data = userInfoBean.getData();
                    Object cityName = data.getCityName();
                    SharedPreferencesUtils.setId(LoginActivity.this, String.valueOf(data.getID()));
                    SharedPreferencesUtils.setname(LoginActivity.this, data.getName());
                    SharedPreferencesUtils.setphtotourl(LoginActivity.this, data.getAvatar());
                    SharedPreferencesUtils.setSex(LoginActivity.this, data.getGender());
                    SharedPreferencesUtils.setPhone(LoginActivity.this, data.getPhone());
                    // A null city is stored as null rather than passed through String.valueOf,
                    // which would turn it into the four-letter text "null".
                    SharedPreferencesUtils.setcity(LoginActivity.this, cityName == null ? null : String.valueOf(cityName));
                    SharedPreferencesUtils.setLat(LoginActivity.this, String.valueOf(data.getLatitude()));
                    SharedPreferencesUtils.setLng(LoginActivity.this, String.valueOf(data.getLongitude()));
                    SharedPreferencesUtils.setStatus(LoginActivity.this, data.getStatus());
                    SharedPreferencesUtils.setAuthStatus(LoginActivity.this, data.getAuthStatus());
                    // finish() comes after every value is written, so all the writes are already
                    // queued when the screen closes.
                    finish();
                } else {
                    toast.showText(String.valueOf(userInfoBean.getTips()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
