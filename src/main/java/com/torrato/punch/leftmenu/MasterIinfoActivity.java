/*
 * Shows the worker's profile summary: avatar, name, account id, rating, today's orders and income,
 * total orders, service response rate and service index. initView binds the views and wires the
 * back button and the edit icon. initData then posts to the worker Sum endpoint for the stored id.
 * Gson parses the reply into TodayTotalBean, and the data is copied into the views only when
 * IsSuccess is true; otherwise, and on a network error, the views are left untouched.
 */
package com.torrato.punch.leftmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.torrato.punch.Base.BaseActivity;
import com.torrato.punch.R;
import com.torrato.punch.bean.TodayTotalBean;
import com.torrato.punch.tool.CircleImageView;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Xutils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 师傅信息
 */

public class MasterIinfoActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout relativeLayout;
	private TextView head_name, save, today_order, today_shouyi, name, accountNumber, pingfen, chengjiu_tv,
			sum_orderNum, chengzhang, user_pingFen, fuwuxiaolv, fuwuzhishu, fuwuxiaolv1, fuwuzhishu1;
	private RelativeLayout today_obtain, top_massage;
	private ImageView img_xiugai;
	private ImageView back;
	private LinearLayout activity_master_iinfo, top_ll;
	private SimpleRatingBar masterInfo_RatingBar;
	private CircleImageView leftmenuicondk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_iinfo);
		initView();
		initData();
	}

	@Override
	public void initView() {
		back = (ImageView) findViewById(R.id.back);
		head_name = (TextView) findViewById(R.id.head_name);
		head_name.setText("我");
		save = (TextView) findViewById(R.id.save);
		leftmenuicondk = (CircleImageView) findViewById(R.id.leftmenuicondk);
		img_xiugai = (ImageView) findViewById(R.id.img_xiugai);
		name = (TextView) findViewById(R.id.name);
		accountNumber = (TextView) findViewById(R.id.accountNumber);
		masterInfo_RatingBar = (SimpleRatingBar) findViewById(R.id.masterInfo_RatingBar);
		user_pingFen = (TextView) findViewById(R.id.user_pingFen);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		top_massage = (RelativeLayout) findViewById(R.id.top_massage);
		chengzhang = (TextView) findViewById(R.id.chengzhang);
		today_order = (TextView) findViewById(R.id.today_order);
		today_shouyi = (TextView) findViewById(R.id.today_shouyi);
		today_obtain = (RelativeLayout) findViewById(R.id.today_obtain);
		chengjiu_tv = (TextView) findViewById(R.id.chengjiu_tv);
		// 订单总量
		sum_orderNum = (TextView) findViewById(R.id.sum_orderNum);
		// 评分
		pingfen = (TextView) findViewById(R.id.pingfen);
		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		// 服务指数
		fuwuzhishu = (TextView) findViewById(R.id.fuwuzhishu);
		// 服务响应率
		fuwuxiaolv = (TextView) findViewById(R.id.fuwuxiaolv);
		fuwuzhishu1 = (TextView) findViewById(R.id.fuwuzhishu_1);
		fuwuxiaolv1 = (TextView) findViewById(R.id.fuwuxiaolv_1);
		activity_master_iinfo = (LinearLayout) findViewById(R.id.activity_master_iinfo);

		back.setOnClickListener(this);
		// Opens SelfInfoActivity without finishing this screen, so back returns here. The summary
		// is not fetched again on return, because the request runs only from onCreate.
		img_xiugai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MasterIinfoActivity.this, SelfInfoActivity.class));
			}
		});
	}

	@Override
	public void initData() {
		requestTodaySum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends an empty body; the worker id from SharedPreferences is the only input, carried in the
	 * URL path.
	 */
	private void requestTodaySum() {
		String id = SharedPreferencesUtils.getId(this);
		String urlString = "https://api.service.example/api/Worker/Sum/" + id;
		LogDebug.err(urlString);
		HashMap<String, Object> map = new HashMap<>();
		Xutils.post(urlString, map, new CommonCallback<String>() {
			@Override
			public void onSuccess(final String result) {
				LogDebug.err("今日汇总：result = " + result);
				Gson gson = new Gson();
				// Gson maps the whole reply onto TodayTotalBean; only IsSuccess decides whether
				// any view is touched.
				TodayTotalBean todayTotalBean = gson.fromJson(result, TodayTotalBean.class);
				boolean isSuccess = todayTotalBean.isIsSuccess();
				if (isSuccess) {
					TodayTotalBean.DataBean data = todayTotalBean.getData();
					// Picasso shows the logo drawable until the avatar URL has loaded.
					Picasso.with(getBaseContext()).load(data.getAvatar()).placeholder(R.drawable.logo).into(leftmenuicondk);
					// Order counts get the 单 suffix, e.g. 3 becomes "3单", and income is prefixed
					// with ¥.
					today_order.setText(data.getTodayOrderCount() + "单");
					today_shouyi.setText("¥" + data.getTodayIncome());
					name.setText(data.getName());
					sum_orderNum.setText(data.getTotalOrderCount() + "单");
					// One score feeds both the star bar, after a cast to float, and two labels,
					// e.g. 4.5 gives 4.5 stars, "4.5" and "4.5分".
					double score = data.getScore();
					float rating = (float) score;
					masterInfo_RatingBar.setRating(rating);
					user_pingFen.setText("" + score);
					pingfen.setText(score + "分");
					accountNumber.setText("账号：" + data.getID());
					// The rate is multiplied by 100.0 and concatenated, e.g. 0.5 shows "50.0%".
					// The rate and the service index are each written to two views.
					fuwuxiaolv.setText(data.getServiceResponseRate() * 100.0 + "%");
					fuwuxiaolv1.setText(data.getServiceResponseRate() * 100.0 + "%");
					fuwuzhishu.setText("" + data.getServiceIndex());
					fuwuzhishu1.setText("" + data.getServiceIndex());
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
