/*
 * Crops a picked picture to a square and, when started with type 1003, uploads it as the worker's
 * avatar. onCreate reads the picture path and type from the intent, and initView decodes the
 * picture into the fixed 1:1 crop view. ok hands the cropped bitmap to a background thread, which
 * writes it as a JPEG in the cache directory, uploads it through OSSManager and stores the
 * resulting URL in photoUrl and in the return intent. The thread then signals the main-thread
 * handler, which posts the URL to the profile endpoint. A successful reply saves the URL in
 * preferences and opens SelfInfoActivity.
 */
package com.torrato.punch.leftmenu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.edmodo.cropper.CropImageView;
import com.torrato.punch.Base.BaseActivity;
import com.torrato.punch.R;
import com.torrato.punch.tool.BitMapUtils;
import com.torrato.punch.tool.DialogProgress;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.OSSManager;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Utils;
import com.torrato.punch.tool.Xutils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

public class CutPicture extends BaseActivity {

    private CropImageView cropImageView;
    private Bitmap bitmap;
    private DialogProgress dialogProgress;
    private View rootView;
    private Intent intentCutpic;
    private String picPath;
    private String from;
    /**
     * Static, so each onCreate overwrites it for every instance. It is -1 when the intent carries
     * no int "type" extra, and in that case ok does nothing.
     */
    public static int current_type;
    /**
     * Written by the upload thread before it sends the handler message, and read in handleMessage
     * on the main thread.
     */
    private String photoUrl;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Any message, whatever its what value, starts the profile update.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            uploadPhoto(photoUrl);
        }
    };
    /**
     * Posted through runOnUiThread from the upload thread, because the dialog and the toast must
     * be touched on the main thread.
     */
    private final Runnable uploadFailed = new Runnable() {
        @Override
        public void run() {
            dialogProgress.dismiss();
            toast.showText("图片上传失败请重试");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_pic);
        // A separately inflated copy of the layout, used only as the view handed to
        // DialogProgress.
        rootView = View.inflate(this, R.layout.cut_pic, null);
        picPath = getIntent().getStringExtra("pic");
        from = getIntent().getStringExtra("type");
        current_type = getIntent().getIntExtra("type", -1);
        initView();
        initData();
    }

    @Override
    public void initView() {
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setGuidelines(2);

        // The decoder is given the screen width and height. If the file is missing, the exception
        // is printed, bitmap stays null and the crop view is left empty.
        try {
            bitmap = BitMapUtils.decodeScaleBitmapFromFilePathWhen_over_screen_size(this, picPath,
                    Utils.getScreenWidth(this), Utils.getScreenHeight(this));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            cropImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void initData() {
    }

    public void back(View view) {
        finish();
    }

    public void ok(View view) {
        intentCutpic = new Intent();
        // Only type 1003 does anything; any other value leaves the screen open with no feedback.
        switch (current_type) {
            case 1003:
                dialogProgress = new DialogProgress(rootView, this);
                intentCutpic.setClass(this, SelfInfoActivity.class);
                intentCutpic.putExtra("from", "CutPicture");
                // CLEAR_TOP returns to an existing SelfInfoActivity in the task and closes the
                // activities above it, this one included.
                intentCutpic.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dialogProgress.show();
                dialogProgress.setJiazai_text("正在上传");
                // Taken on the main thread before the worker starts, so the thread works only on
                // this finished bitmap.
                final Bitmap cropped = cropImageView.getCroppedImage();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The file name is fixed, so each upload overwrites the previous
                            // cut_pic.jpg; quality 100 asks for the highest JPEG quality.
                            File croppedFile = new File(getCacheDir(), "cut_pic.jpg");
                            try (FileOutputStream out = new FileOutputStream(croppedFile)) {
                                cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            }
                            // upLoadImgOss returns the finished result directly, so this call
                            // waits for the upload, which is why it runs off the main thread.
                            PutObjectResult putObjectResult = upLoadImgOss(croppedFile.getPath());
                            photoUrl = OSSManager.getInstance().getUrl(putObjectResult);
                            intentCutpic.putExtra("picPath", photoUrl);
                            handler.sendEmptyMessage(0);
                        } catch (ClientException | ServiceException | IOException e) {
                            e.printStackTrace();
                            runOnUiThread(uploadFailed);
                        }
                    }
                }).start();

                break;
            default:
                break;
        }
    }

    /**
     * Posts key "avatar" with the uploaded URL to the profile endpoint for the stored worker id.
     */
    private void uploadPhoto(final String photoUrl) {
        String id = SharedPreferencesUtils.getId(this);
        HashMap<String, Object> map = new HashMap<>();
        String updateProfileUrl = "https://api.service.example/api/Worker/UpdateProfile/" + id;
        LogDebug.err("==" + photoUrl);
        map.put("key", "avatar");
        map.put("value", photoUrl);
        Xutils.post(updateProfileUrl, map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogDebug.err("resetNamePhoto result=" + result);
                // The dialog is dismissed before parsing, so a false IsSuccess or bad JSON leaves
                // the user on this screen with nothing shown.
                dialogProgress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                    if (isSuccess) {
                        // The URL is saved locally only after the server accepts it; the intent
                        // prepared in ok then returns to SelfInfoActivity.
                        SharedPreferencesUtils.setphtotourl(CutPicture.this, photoUrl);
                        startActivity(intentCutpic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogProgress.dismiss();
                toast.showText("请检查网络后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //上传图片到oss
    private PutObjectResult upLoadImgOss(String path) throws ClientException, ServiceException {
        return OSSManager.getInstance().synchUpLoad(path, 1, new OSSProgressCallback() {
            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                // 打印上传进度
                LogDebug.print(path + " : " + (float) currentSize / totalSize * 100 + " %");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixels of the decoded source bitmap once the screen is gone.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
