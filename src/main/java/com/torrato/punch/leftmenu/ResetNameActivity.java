/*
 * Name editing screen that shows the stored name in an editable field. On save it posts the new
 * name to the profile update endpoint for the stored user id. A successful reply updates the
 * stored name and opens SelfInfoActivity with the new name; a rejected one shows the reply's Tips
 * text. Back just finishes without saving.
 */
package com.torrato.punch.leftmenu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrato.punch.Base.BaseActivity;
import com.torrato.punch.R;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Url;
import com.torrato.punch.tool.Xutils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 修改姓名
 */
public class ResetNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView head_name, save;
    private EditText userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_name);
        initView();
        initData();
    }

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        head_name = (TextView) findViewById(R.id.head_name);
        save = (TextView) findViewById(R.id.save);
        userName = (EditText) findViewById(R.id.userName);
    }

    @Override
    public void initData() {
        head_name.setText("修改姓名");
        save.setText("保存");
        // Filled from shared preferences; when no name is stored this passes null, which the text
        // field shows as empty.
        userName.setText(SharedPreferencesUtils.getname(this));
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                saveName();
                break;
        }
    }

    /**
     * name is final because the anonymous callback reads it. The trimmed value is both sent and
     * stored, so "  abc " is saved as "abc".
     */
    private void saveName() {
        final String name = userName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast.showText("请输入姓名");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // The body names the field in key and gives its new value in value; the user id is
        // appended to the URL path.
        map.put("key", "name");
        map.put("value", name);
        Xutils.post(Url.UpdateProfile + SharedPreferencesUtils.getId(this), map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogDebug.err("resetNameUrl result=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean and getString throw JSONException when the key is missing or has
                    // the wrong type. That exception is only logged, so a malformed reply leaves
                    // the screen unchanged.
                    if (jsonObject.getBoolean("IsSuccess")) {
                        SharedPreferencesUtils.setname(ResetNameActivity.this, name);
                        // The stored name changes only after the server reports success.
                        // SelfInfoActivity is then started with extras naming this screen as the
                        // source and carrying the new name.
                        startActivity(new Intent(ResetNameActivity.this, SelfInfoActivity.class)
                                .putExtra("from", "ResetNameActivity")
                                .putExtra("userName", name));
                    } else {
                        toast.showText(jsonObject.getString("Tips"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
