/*
 * Lets the user rebind the worker account to a new phone number through two server calls. Tapping
 * the get-code button checks the typed number, starts the countdown on that button and posts the
 * number to the SMS endpoint. Tapping textView2 checks the number again, plus the typed code, and
 * posts both to the rebind endpoint for the stored worker id. Both replies are read for IsSuccess
 * and Tips, and Tips is shown on failure; a successful rebind closes the screen. The countdown
 * object is created in initView and shared by the code request, its error path and onDestroy.
 */
package com.torrato.punch.leftmenu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrato.punch.Base.BaseActivity;
import com.torrato.punch.R;
import com.torrato.punch.tool.CountDownTimerUtils;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Utils;
import com.torrato.punch.tool.Xutils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 重绑手机号
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView head_name, save, bindPhone_tishi, textView2, getCheckCode;
	private EditText phoneNum, checkCode;
	private LinearLayout phone_ll, checkCode_ll;
	private TextView phone_line;
	private RelativeLayout rl, activity_bind_phone;
	/**
	 * Created in initView with the get-code button, 60000 and 1000; started when a code is
	 * requested, and cancelled on a network error or when the screen is destroyed.
	 */
	private CountDownTimerUtils countDownTimerUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running countdown once the screen is gone; the field is non-null here because
		// onCreate always runs initView first.
		countDownTimerUtils.cancel();
	}

	@Override
	public void initView() {
		back = (ImageView) findViewById(R.id.back);
		head_name = (TextView) findViewById(R.id.head_name);
		head_name.setText("重绑手机号");
		save = (TextView) findViewById(R.id.save);
		phoneNum = (EditText) findViewById(R.id.phoneNum);
		phone_ll = (LinearLayout) findViewById(R.id.phone_ll);
		phone_line = (TextView) findViewById(R.id.phone_line);
		checkCode = (EditText) findViewById(R.id.checkCode);
		checkCode_ll = (LinearLayout) findViewById(R.id.checkCode_ll);
		rl = (RelativeLayout) findViewById(R.id.rl);
		bindPhone_tishi = (TextView) findViewById(R.id.bindPhone_tishi);
		textView2 = (TextView) findViewById(R.id.textView2);
		activity_bind_phone = (RelativeLayout) findViewById(R.id.activity_bind_phone);
		getCheckCode = (TextView) findViewById(R.id.getcheckCode);

		back.setOnClickListener(this);
		getCheckCode.setOnClickListener(this);
		countDownTimerUtils = new CountDownTimerUtils(getCheckCode, 60000, 1000);
		textView2.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	private void submit() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.getcheckCode:
			requestCheckCode();
			break;
		case R.id.textView2:
			resetPhone();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in this order: phone empty, phone format, code empty. The first check that fails
	 * shows its toast and returns without sending a request.
	 */
	private void resetPhone() {
		String phoneNumString = phoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumString)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Utils.isPhone(phoneNumString)) {
			Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		String checkCodeString = checkCode.getText().toString().trim();
		if (TextUtils.isEmpty(checkCodeString)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The worker id saved in SharedPreferences becomes the last path segment, e.g. an id of 42
		// ends the URL with RebindPhone/42.
		String id = SharedPreferencesUtils.getId(this);
		String resetPhoneUrl = "https://api.service.example/api/Worker/RebindPhone/" + id;
		HashMap<String, Object> map = new HashMap<>();
		map.put("newphone", phoneNumString);
		map.put("validatecode", checkCodeString);
		Xutils.post(resetPhoneUrl, map, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Tips is read before the branch, so a reply without it throws JSONException,
					// which is only printed, and the screen stays open even when IsSuccess is
					// true.
					boolean isSuccess = jsonObject.getBoolean("IsSuccess");
					String tips = jsonObject.getString("Tips");
					if (isSuccess) {
						finish();
					} else {
						toast.showText(tips);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogDebug.err("phone result = " + phoneNumString + "-" + result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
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

	private void requestCheckCode() {
		String phoneNumString = phoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumString)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Utils.isPhone(phoneNumString)) {
			Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> checkCodemap = new HashMap<>();
		checkCodemap.put("phone", phoneNumString);
		// The countdown starts before the reply arrives, so the button changes state at once; the
		// error callback below undoes it.
		countDownTimerUtils.start();
		Xutils.post("https://api.service.example/api/Worker/SendSMS/Phone", checkCodemap, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean isSuccess = jsonObject.getBoolean("IsSuccess");
					String tips = jsonObject.getString("Tips");
					// A successful send is silent; only a failing reply shows the server's Tips.
					if (!isSuccess) {
						toast.showText(tips);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogDebug.err("phone result = " + phoneNumString + "-" + result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				toast.showText("请检查网络后重试");
				// cancel stops the countdown, and onFinish is then called directly so its
				// finishing step runs now instead of after the full 60000 period.
				countDownTimerUtils.cancel();
				countDownTimerUtils.onFinish();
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
