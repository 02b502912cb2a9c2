/*
 * Collects a worker's name, phone, ID number and two ID-card pictures, uploads the pictures to
 * object storage on a background thread, then posts the form with the uploaded addresses. Pictures
 * come back from PictureChose through either onActivityResult or onNewIntent, and both paths fill
 * urlPic slot 0 with the front and slot 1 with the back. Pressing submit checks the fields in
 * order, shows dialogProgress and starts UpLoadThread over urlPic. The thread reports progress and
 * failure to handler, and once the back image succeeds it sends message 3 so submit() runs on the
 * main thread. The server's reply appears in a centred popup, and on success the activity closes
 * after eight seconds.
 */
package com.torrato.punch.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.torrato.punch.Base.BaseActivity;
import com.torrato.punch.R;
import com.torrato.punch.bean.Picture;
import com.torrato.punch.leftmenu.PictureChose;
import com.torrato.punch.tool.DialogProgress;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.OSSManager;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Utils;
import com.torrato.punch.tool.Xutils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 描述：实名认证
 */

public class AuthActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout userName_ll, ID_card_num_ll, userPhone_ll, holdingWorkPermit_ll;
    private LinearLayout activity_auth;
    private ImageView back;
    private TextView head_name, save, textView;

    private Dialog dialog1;

    /**
     * Request codes passed to startActivityForResult when PictureChose is opened. onActivityResult
     * switches on the first two to decide which slot the returned picture fills, and the third is
     * not matched there.
     */
    public static final int upload_front_request = 1000;
    public static final int upload_behind_request = 2000;
    public static final int upload_hand_front_request = 3000;

    private LinearLayout id_card_ll;

    private EditText userName, IDCard_num, userPhone;
    private ImageView id_card_zm;
    private ImageView id_card_fm;
    private ImageView holdingWorkPermit_img;
    /**
     * Picture paths as PictureChose returns them. Submit is refused while frontPic or behindPic is
     * empty, but hand_frontPic is not checked and is never uploaded.
     */
    private String frontPic;
    private String behindPic;
    private String hand_frontPic;
    /**
     * Two-slot array that is handed to UpLoadThread as the same object, not a copy. Index 0 is the
     * front picture and index 1 the back, and each index is also the handler message code for that
     * picture's progress.
     */
    private String[] urlPic;
    /**
     * Form values are captured when submit is pressed and read again by submit() only after both
     * uploads finish, so they must stay unchanged while the thread runs.
     */
    private String userNameString;
    private String userPhoneString;
    private String num;
    private OSSManager ossManager;
    /**
     * Addresses of the uploaded front and back objects. UpLoadThread writes them and submit()
     * sends them.
     */
    private String idPositive;
    private String idBack;
    private String idHand;
    private DialogProgress dialogProgress;
    /**
     * A second inflation of activity_auth, separate from the view given to setContentView. It is
     * passed to DialogProgress and used as the anchor for the result popups.
     */
    private View rootview;
    /**
     * Latest percentage text. The upload thread's progress callback writes it and handler cases 0
     * and 1 read it on the main thread.
     */
    private String currentProgress;

    /**
     * Runs on the main thread. Message codes 0 and 1 are the index of the picture that
     * UpLoadThread is uploading, and they only refresh the progress text. Code 2 is sent when an
     * upload fails and closes the progress dialog. Code 3 is sent after the back image has
     * uploaded and starts submit() here, so the network post and the popups are created on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    dialogProgress.setJiazai_text("上传身份证正面:"+currentProgress);
                    break;
                case 1:
                    dialogProgress.setJiazai_text("上传身份证反面:"+currentProgress);
                    break;
                case 2:
                    dialogProgress.dismiss();
                    toast.showText("图片上传失败请重试");
                    break;

                case 3:
                    submit();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        rootview = View.inflate(this,R.layout.activity_auth,null);
        initView();
        initData();
    }

    /**
     * Looks up the form widgets and routes clicks from the three picture views, the submit button
     * and the back arrow to onClick.
     */
    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        head_name = (TextView) findViewById(R.id.head_name);
        head_name.setText("认证");
        save = (TextView) findViewById(R.id.save);

        //姓名
        userName = (EditText) findViewById(R.id.userName);
        userName_ll = (LinearLayout) findViewById(R.id.userName_ll);
        //手机号码
        userPhone = (EditText) findViewById(R.id.userPhone);
        userPhone_ll = (LinearLayout) findViewById(R.id.userPhone_ll);
        //文本框
        textView = (TextView) findViewById(R.id.textView);
        //身份证
        IDCard_num = (EditText) findViewById(R.id.IDCard_num);
        ID_card_num_ll = (LinearLayout) findViewById(R.id.ID_card_num_ll);
        //身份证正面
        id_card_zm = (ImageView) findViewById(R.id.id_card_zm);
        //身份证反面
        id_card_fm = (ImageView) findViewById(R.id.id_card_fm);
        //身份证布局
        id_card_ll = (LinearLayout) findViewById(R.id.id_card_ll);
        //持证照片
        holdingWorkPermit_img = (ImageView) findViewById(R.id.holdingWorkPermit_img);
        //手持工作证布局
        holdingWorkPermit_ll = (LinearLayout) findViewById(R.id.holdingWorkPermit_ll);
        //最底层的跟布局
        activity_auth = (LinearLayout) findViewById(R.id.activity_auth);
        //提交认证
        TextView submit_auth = (TextView) findViewById(R.id.submit_auth);
        submit_auth.setOnClickListener(this);
        id_card_zm.setOnClickListener(this);
        id_card_fm.setOnClickListener(this);
        holdingWorkPermit_img.setOnClickListener(this);
    }

    /**
     * Creates the two upload slots, the storage client and the progress dialog. urlPic must exist
     * before any picture result arrives, because both result paths write straight into it.
     */
    @Override
    public void initData() {


        urlPic = new String[2];
        //上传图片的云盘服务
        ossManager =  OSSManager.getInstance();

        dialogProgress = new DialogProgress(rootview,this);

    }

    /**
     * Second way a chosen picture arrives: PictureChose can re-deliver this activity with "from" =
     * "PictureChose". Like onActivityResult, it fills urlPic, which UpLoadThread reads, for the
     * front and back pictures.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String from = intent.getStringExtra("from");
        if("PictureChose".equals(from)){
            Picture chosePic = intent.getParcelableExtra("pic");
            String auth_type = intent.getStringExtra("auth_type");
            // auth_type selects the target: "front" and "bind" fill urlPic slots 0 and 1, matching
            // the extras onClick sends.
            switch (auth_type){
                case "front":
                    Xutils.setRemoteSquareImg(id_card_zm,chosePic.getData());
                    frontPic = chosePic.getData();
                    urlPic[0] = frontPic;
                    break;
                case "bind":
                    Xutils.setRemoteSquareImg(id_card_fm,chosePic.getData());
                    behindPic = chosePic.getData();
                    urlPic[1] = behindPic;
                    break;
                // The hand-held picture only updates its preview and hand_frontPic. It has no slot
                // in urlPic, so UpLoadThread never sees it.
                case "handfront":
                    Xutils.setRemoteSquareImg(holdingWorkPermit_img,chosePic.getData());
                    hand_frontPic = chosePic.getData();
                    break;
            }

        }
    }

    /**
     * Every click builds a PictureChose intent, but only the three picture views start it. Each
     * sends auth_other=true and an auth_type that PictureChose can hand back to onNewIntent.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent(this, PictureChose.class);

        switch (v.getId()) {

            case R.id.id_card_zm:
                intent.putExtra("auth_other", true);
                intent.putExtra("auth_type", "front");
                startActivityForResult(intent, upload_front_request);
                break;
            case R.id.id_card_fm:
                intent.putExtra("auth_other", true);
                intent.putExtra("auth_type", "bind");
                startActivityForResult(intent, upload_behind_request);
                break;
            case R.id.holdingWorkPermit_img:
                intent.putExtra("auth_other", true);
                intent.putExtra("auth_type", "handfront");
                startActivityForResult(intent, upload_hand_front_request);
                break;
            // Checks run in this order, and the first failure shows a toast and stops: name, phone
            // present, phone format through Utils.isPhone, ID number, front picture, back picture.
            // For example, a filled name with an empty phone stops at the second check and never
            // reads the ID number.
            case R.id.submit_auth:

                userNameString = userName.getText().toString().trim();
                if (TextUtils.isEmpty(userNameString)) {
                    Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                userPhoneString = userPhone.getText().toString().trim();
                if (TextUtils.isEmpty(userPhoneString)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(!Utils.isPhone(userPhoneString)){
                    Toast.makeText(this, "请检查手机号是否正确", Toast.LENGTH_SHORT).show();
                    break;
                }
                num = IDCard_num.getText().toString().trim();
                if (TextUtils.isEmpty(num)) {
                    Toast.makeText(this, "身份证号不能为空不能为空", Toast.LENGTH_SHORT).show();
                    if(dialogProgress!=null){
                        dialogProgress.dismiss();
                    }

                    break;
                }
                if (TextUtils.isEmpty(frontPic)) {
                    Toast.makeText(this, "请上传身份证正面", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(behindPic)) {
                    Toast.makeText(this, "请上传身份证反面", Toast.LENGTH_SHORT).show();
                    break;
                }




                // Uploads run on a new thread that receives urlPic itself. Both slots are filled
                // by now, because frontPic and behindPic are only ever set together with urlPic[0]
                // and urlPic[1].
                dialogProgress.show();
                dialogProgress.setJiazai_text("正在上传...");
                new Thread(new UpLoadThread(urlPic)).start();

                break;
            case R.id.back:

                finish();

                break;

        }

    }
    /**
     * Sends the form after both images are uploaded. IDPositive and IDBack hold the addresses of the
     * uploaded objects, not local paths. IDHand is always sent empty.
     */
    private void submit(){

        // UserId is the stored login id read at send time. The other values come from the fields
        // captured when submit was pressed.
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone",userPhoneString);
        map.put("name", userNameString);
        map.put("IDNumber", num);
        map.put("IDPositive", idPositive);
        map.put("IDBack", idBack);
        map.put("IDHand", "");
        map.put("UserId", SharedPreferencesUtils.getId(this));
        Xutils.post("https://api.service.example/api/Worker/AddRealAuth/", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogDebug.err("AddRealAuth"+ result);
                // The progress dialog closes when a response arrives, and in onError when the
                // request fails.
                dialogProgress.dismiss();
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                    String tips = jsonObject.getString("Tips");
                    if(isSuccess){
                        // A successful reply shows a centred popup on rootview and posts a task on
                        // handler that closes it and finishes the activity after 8000 ms. Tips is
                        // read but not shown.
                        View view = LayoutInflater.from(AuthActivity.this).inflate(R.layout.activity_change_pwd_dialog, null);
                        TextView show = (TextView) view.findViewById(R.id.show);
                        show.setText("信息已提交完成，请耐心等待，我们会在24小时内将审核结果发送给您，8秒后会自动跳转至首页");
                        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        popupWindow.setOutsideTouchable(false);
                        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.dismiss();
                                finish();
                            }
                        }, 8000);


                    }else {

                        // A failed reply keeps the activity open, and the popup closes itself
                        // after 5000 ms so the worker can submit again.
                        View view = LayoutInflater.from(AuthActivity.this).inflate(R.layout.activity_change_pwd_dialog, null);
                        TextView show = (TextView) view.findViewById(R.id.show);
                        show.setText("信息提交失败，请重试");
                        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        popupWindow.setOutsideTouchable(false);
                        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.dismiss();
                            }
                        }, 5000);
                    }

                }catch (JSONException e){
                    // A reply that is not JSON, or that lacks IsSuccess or Tips, lands here. The
                    // progress dialog was already dismissed before parsing.
                    e.printStackTrace();
                    toast.showText("信息提交失败，请重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogProgress.dismiss();
                toast.showText("请检查网络后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Only resultCode 4000 counts as a chosen picture. Any other code, including a cancelled
     * chooser, leaves the current pictures unchanged. Only the front and back request codes are
     * matched, so a hand-held picture result does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (4000 == resultCode) {
            Picture picture = data.getParcelableExtra("chosePic");
            switch (requestCode){
                case upload_front_request:
                    Xutils.setRemoteSquareImg(id_card_zm,picture.getData());
                    frontPic = picture.getData();
                    urlPic[0] = frontPic;
                    break;
                case upload_behind_request:
                    Xutils.setRemoteSquareImg(id_card_fm,picture.getData());
                    behindPic = picture.getData();
                    urlPic[1] = behindPic;
                    break;


            }
        }
    }

    /**
     * Uploads one file synchronously through the shared OSSManager and only logs progress. For
     * example, 512 of 2048 bytes prints "path : 25.0 %".
     */
    private PutObjectResult upLoadImgOss(String path) throws ClientException, ServiceException {
        return OSSManager.getInstance().synchUpLoad(path, 1, new OSSProgressCallback() {
            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                LogDebug.print(path + " : " + (float) currentSize / totalSize * 100 + " %");
            }
        });
    }



    /**
     * Uploads pics in index order, front first, so message 3 can only be sent after index 1
     * succeeds. Any client or service exception ends the loop and sends message 2 instead.
     */
    class UpLoadThread implements Runnable{

        private String[] pics;

        public UpLoadThread(String[] pics) {
            this.pics = pics;
        }

        @Override
        public void run() {

            String url;
            PutObjectResult putResult;
            try {
                for (int i = 0; i < pics.length; i++) {
                    final int finalI = i;
                    putResult = ossManager.synchUpLoad(pics[i], 1, new OSSProgressCallback() {
                        @Override
                        public void onProgress(Object request, long currentSize, long totalSize) {
                            // Progress is stored as text; for example, 512 of 2048 bytes gives
                            // 512/2048*100 = "25.0 %". The message code is the picture index, so
                            // handler shows the front label for 0 and the back label for 1.
                            currentProgress = (float) currentSize / totalSize * 100 + " %";
                            handler.sendEmptyMessage(finalI);
                        }
                    });
                    // The uploaded object's address is what the server receives as the picture
                    // reference. A value ending in "null" is treated as a failed upload.
                    url = ossManager.getUrl(putResult);
                    switch (i)
                    {
                        case 0:
                            idPositive = url;
                            // When the front address ends in "null", the thread shows the toast,
                            // closes the dialog and returns before the back image is tried, so
                            // submit() is not reached.
                            if(idPositive.endsWith("null")){
                                toast.showText("图片上传失败请重试");
                                if(dialogProgress!=null){
                                    dialogProgress.dismiss();
                                    return;
                                }
                            }
                            LogDebug.err("picture="+idPositive);
                            break;
                        case 1:
                            idBack = url;
                            // The same check on the back address returns before message 3 is sent.
                            if(idBack.endsWith("null"))
                            {
                                toast.showText("图片上传失败请重试");
                                if(dialogProgress!=null){
                                    dialogProgress.dismiss();
                                    return;
                                }
                            }
                            // 两张图片都已上传，通知主线程提交认证信息
                            handler.sendEmptyMessage(3);
                            LogDebug.err("picture="+idBack);
                            break;


                    }

                }

            } catch (ClientException | ServiceException e) {
                // An upload exception stops the thread before submit(). Message 2 closes the
                // progress dialog and tells the worker.
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        }
    }

}
