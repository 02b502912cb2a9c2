/*
 * Shows the user's profile (photo, name, sex, phone and city) from values kept in
 * SharedPreferencesUtils and opens other screens to change them. onCreate binds the views and
 * click handlers once. onResume re-reads the name, sex and phone every time the screen comes back
 * to the front, so changes stored while another screen was open show up here. onNewIntent takes
 * values handed back as new intents, tagged by a "from" extra, for a cropped photo or a new name.
 * Sex is changed in place through a dialog that posts the choice to the server and stores it
 * locally only once the reply reports success.
 */
package com.torrato.punch.leftmenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrato.punch.Base.BaseActivity;
import com.torrato.punch.R;
import com.torrato.punch.tool.CircleImageView;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Xutils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 个人信息页面
 * 处理来自裁剪图片页面传过来的字段
 */

public class SelfInfoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView back;
    private TextView head_name;
    private TextView save;
    private CircleImageView masterPhoto;
    private RelativeLayout user_headPhoto_rl;
    private TextView user_headPhoto_rl_line;
    private TextView userName;
    private RelativeLayout userName_rl;
    private TextView username_line;
    private TextView user_sex;
    private RelativeLayout user_sex_rl;
    private TextView user_sex_line;
    private TextView userPhone;
    private RelativeLayout userPhone_rl;
    private TextView userPhone_rl_line;
    private TextView user_address;
    private RelativeLayout user_address_rl;
    private TextView user_address_rl_line;
    private RelativeLayout activity_self_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_info);
        initView();
        initData();
    }

    @Override
    public void initView() {
        back = findViewById(R.id.back);
        head_name = findViewById(R.id.head_name);
        save = findViewById(R.id.save);
        masterPhoto = findViewById(R.id.masterPhoto);
        user_headPhoto_rl = findViewById(R.id.user_headPhoto_rl);
        user_headPhoto_rl_line = findViewById(R.id.user_headPhoto_rl_line);
        userName = findViewById(R.id.userName);
        userName_rl = findViewById(R.id.userName_rl);
        username_line = findViewById(R.id.username_line);
        user_sex = findViewById(R.id.user_sex);
        user_sex_rl = findViewById(R.id.user_sex_rl);
        user_sex_line = findViewById(R.id.user_sex_line);
        userPhone = findViewById(R.id.userPhone);
        userPhone_rl = findViewById(R.id.userPhone_rl);
        userPhone_rl_line = findViewById(R.id.userPhone_rl_line);
        user_address = findViewById(R.id.user_address);
        user_address_rl = findViewById(R.id.user_address_rl);
        user_address_rl_line = findViewById(R.id.user_address_rl_line);
        activity_self_info = findViewById(R.id.activity_self_info);
        // The city is read only here, not in onResume, so a changed city shows only when the
        // activity is created again.
        user_address.setText(SharedPreferencesUtils.getcity(SelfInfoActivity.this));


    }

    @Override
    public void initData() {
        back.setOnClickListener(this);
        head_name.setText("个人信息");
        userName_rl.setOnClickListener(this);
        user_sex_rl.setOnClickListener(this);
        userPhone_rl.setOnClickListener(this);
        user_headPhoto_rl.setOnClickListener(this);


        String getphtotourl = SharedPreferencesUtils.getphtotourl(this);
        // The photo loads only when a stored URL exists; otherwise masterPhoto keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(getphtotourl)){
            Xutils.setRemoteSquareImg(masterPhoto,getphtotourl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //onResume 每次进入当前页面的时候ji就会调用， 拿到存储在本地的user数据并赋值
        String name = SharedPreferencesUtils.getname(SelfInfoActivity.this);
        // Android calls onResume after onCreate and after every return from the screens opened in
        // onClick, so these labels always reflect the stored values.
        userName.setText(name);
        int sex = SharedPreferencesUtils.getSex(SelfInfoActivity.this);
        // Codes follow the server's scheme: 0 is private, 1 male, 2 female; any other value leaves
        // the label as it was.
        switch (sex){
            case 0:
                user_sex.setText("保密");
                break;
            case 1:
                user_sex.setText("男");
                break;
            case 2:
                user_sex.setText("女");
                break;
        }
        String phone = SharedPreferencesUtils.getPhone(SelfInfoActivity.this);
        userPhone.setText(phone);




    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Android delivers this only when the running instance is reused for the intent instead of
        // a new one being created; calling equals on the literals lets a missing "from" extra
        // (null) fall through both branches.
        String from = intent.getStringExtra("from");
        if ("CutPicture".equals(from)){
            String picPath = intent.getStringExtra("picPath");
            LogDebug.err("原图 ："+picPath);
            if (picPath != null) {
                // The picked path is shown but not stored here, so initData on a later onCreate
                // still loads the previously stored photo URL.
                Xutils.setRemoteSquareImg(masterPhoto,picPath);
            }

        }
        else if ("ResetNameActivity".equals(from)){
            String userNameString = intent.getStringExtra("userName");
            // onResume runs right after onNewIntent and sets userName from the stored name again,
            // so this text stays only if the stored name matches it.
            userName.setText(userNameString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.user_headPhoto_rl:

                //选择照片
                Intent it = new Intent();
                it.setClass(this, PictureChoseActivity2.class);
                // Boolean extra handed to the picture chooser as is.
                it.putExtra("RegisterThree_Infm",true);
                startActivity(it);
                break;
            case R.id.userName_rl:
                //改职位名
                Intent intent1 = new Intent(SelfInfoActivity.this, ResetNameActivity.class);
                startActivity(intent1);
                break;
            case R.id.user_sex_rl:
                //选性别
                showSelectSexDialog();
                break;
            case R.id.userPhone_rl:
                //改电话
                Intent intent = new Intent(SelfInfoActivity.this,BindPhoneActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a dialog from the select_sex layout with three choices; each updates the label, sends
     * the matching code to the server and closes the dialog.
     */
    private void showSelectSexDialog(){
        View view = View.inflate(SelfInfoActivity.this,R.layout.select_sex,null);
        final Dialog dialog = new Dialog(SelfInfoActivity.this,R.style.AlertDialogStyle);
        dialog.setContentView(view);
        view.findViewById(R.id.sex_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label changes at once, before the server answers; if the update fails, the
                // stored sex stays old and the next onResume puts the old label back.
                user_sex.setText("男");
                // 网络资源性别修改 1 表示男性 2 表示女性  0 表示保密
                updateSex(1);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.sex_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_sex.setText("女");
                updateSex(2);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.sex_screat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_sex.setText("保密");
                updateSex(0);
                dialog.dismiss();
            }
        });



        dialog.show();
    }

    /**
     * 修改性别
     * @param sex
     */

    private void updateSex(final int sex){

        // The stored user id forms the request path, and the body names the field to change
        // ("gender") and its new code.
        String id = SharedPreferencesUtils.getId(SelfInfoActivity.this);
        HashMap<String, Object> map = new HashMap<>();
        String updateProfileUrl = "https://test-server.example/api/Worker/UpdateProfile/"+id;
        map.put("key","gender");
        map.put("value",sex);
        Xutils.post(updateProfileUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogDebug.err("resetsexUrl result=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws JSONException when the key is missing or not a boolean;
                    // that is caught below and leaves the stored sex unchanged.
                    boolean ok = jsonObject.getBoolean("IsSuccess");
                    if (ok){
                        // Saved only on success, so what onResume shows later matches what the
                        // server accepted.
                        SharedPreferencesUtils.setSex(SelfInfoActivity.this,sex);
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
