/*
 * Displays one order passed in the starting intent under the key "data" and lets the worker delete
 * it. initData copies the order's fields into the text views and keeps its ID in orderId. The
 * delete button opens a confirm dialog, and its confirm handler posts that ID with the stored user
 * id, then finishes the activity when the server reports success. initView must run before
 * initData, because initData writes into the views initView looks up. The progress images and
 * layout wrappers are looked up but not changed in this class.
 */
package com.torrato.punch.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrato.punch.Base.BaseActivity;
import com.torrato.punch.R;
import com.torrato.punch.bean.OrderListBean;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Xutils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 描述：订单详情
 */

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;

    private LinearLayout activity_order_detail;
    private RelativeLayout work_progress_ll;
    private TextView head_name, deleteOrder;
    private ImageView yq_img, jx_img, wc_img;
    private TextView yq_tv, jx_tv, wc_tv;
    private LinearLayout yq_ll, jx_ll, wc_ll;
    private TextView order_type, order_phone, order_address, order_remark, order_servicetime, order_money;
    private TextView orderNumber, orderGeneratedtime, door_time, workOver_time;


    private RelativeLayout order_type_rl, order_phone_rl, order_address_rl, order_remark_rl, order_servicetime_rl, order_money_rl, order_info_rl;
    private TextView order_type_rl_line, order_phone_rl_line, order_address_rl_line, order_remark_rl_line, order_servicetime_rl_line;
    private TextView remark;
    private LinearLayout order_info_ll;
    /**
     * ID of the displayed order. initData sets it and the delete request reads it, and it holds
     * Java's default 0 until initData runs.
     */
    private int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
        initData();
    }

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        head_name = (TextView) findViewById(R.id.head_name);
        deleteOrder = (TextView) findViewById(R.id.deleteOrder);
        //进度图片...
        yq_img = (ImageView) findViewById(R.id.yq_img);
        //图片字.
        yq_tv = (TextView) findViewById(R.id.yq_tv);
        //总布局
        yq_ll = (LinearLayout) findViewById(R.id.yq_ll);
        //进度条...
        jx_img = (ImageView) findViewById(R.id.jx_img);
        jx_tv = (TextView) findViewById(R.id.jx_tv);
        jx_ll = (LinearLayout) findViewById(R.id.jx_ll);
        wc_img = (ImageView) findViewById(R.id.wc_img);
        wc_tv = (TextView) findViewById(R.id.wc_tv);
        wc_ll = (LinearLayout) findViewById(R.id.wc_ll);
        //工作进度布局
        work_progress_ll = (RelativeLayout) findViewById(R.id.work_progress_ll);
        //订单类型
        order_type = (TextView) findViewById(R.id.order_type);
        //订单类型总布局
        order_type_rl = (RelativeLayout) findViewById(R.id.order_type_rl);
        //订单类型底部的线
        order_type_rl_line = (TextView) findViewById(R.id.order_type_rl_line);
        //服务地址,,,
        order_address = (TextView) findViewById(R.id.order_address);
        //服务地址布局
        order_address_rl = (RelativeLayout) findViewById(R.id.order_address_rl);
        //地址底部分割线
        order_address_rl_line = (TextView) findViewById(R.id.order_address_rl_line);
        //电话
        order_phone = (TextView) findViewById(R.id.order_phone);
        //电话布局
        order_phone_rl = (RelativeLayout) findViewById(R.id.order_phone_rl);
        //电话底部的线
        order_phone_rl_line = (TextView) findViewById(R.id.order_phone_rl_line);
        //服务时间
        order_servicetime = (TextView) findViewById(R.id.order_servicetime);
        //服务时间总布局
        order_servicetime_rl = (RelativeLayout) findViewById(R.id.order_servicetime_rl);
        //服务时间下方分割线
        order_servicetime_rl_line = (TextView) findViewById(R.id.order_servicetime_rl_line);
        //订单备注
        remark = (TextView) findViewById(R.id.remark);
        order_remark = (TextView) findViewById(R.id.order_remark);
        //订单备注总布局
        order_remark_rl = (RelativeLayout) findViewById(R.id.order_remark_rl);
        order_remark_rl_line = (TextView) findViewById(R.id.order_remark_rl_line);

        //订单总金额
        order_money = (TextView) findViewById(R.id.order_money);
        //订单总金额布局
        order_money_rl = (RelativeLayout) findViewById(R.id.order_money_rl);
        //订单信息
        order_info_rl = (RelativeLayout) findViewById(R.id.order_info_rl);
        //订单编号(数字)
        orderNumber = (TextView) findViewById(R.id.orderNumber);
        //订单产生时间
        orderGeneratedtime = (TextView) findViewById(R.id.orderGeneratedtime);
        //上门时间
        door_time = (TextView) findViewById(R.id.door_time);
        //完工时间
        workOver_time = (TextView) findViewById(R.id.workOver_time);
        //订单信息总布局
        order_info_ll = (LinearLayout) findViewById(R.id.order_info_ll);


        activity_order_detail = (LinearLayout) findViewById(R.id.activity_order_detail);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Deleting takes two steps: this button only opens a dialog, and the request is sent from
        // the dialog's confirm button.
        deleteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = View.inflate(getBaseContext(), R.layout.dialog_delete_order, null);
                final Dialog dialog = new Dialog(OrderDetailActivity.this, R.style.AlertDialogStyle);
                dialog.setContentView(view);
                view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                    /**
                     * 确认删除订单
                     * @param v
                     */
                    @Override
                    public void onClick(View v) {
                        // Receiver is the logged-in user's id and ID is the order shown. Both are
                        // read when confirm is pressed.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("Receiver", SharedPreferencesUtils.getId(getBaseContext()));
                        map.put("ID", orderId);
                        Xutils.post("https://api.service.example/api/Order/Delete", map, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogDebug.err("deleteorder" + result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                                    // Only a reply with IsSuccess true shows the toast and closes
                                    // the screen. A false IsSuccess, an unparseable reply or a
                                    // network error leaves the screen open with no message.
                                    if (isSuccess) {
                                        toast.showText("删除成功");
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });

                        // The dialog closes as soon as the request is started, before any reply
                        // arrives.
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The caller must put an OrderListBean.DataBean under "data". Without it dataBean is null,
        // and the next line throws a NullPointerException.
        OrderListBean.DataBean dataBean = intent.getParcelableExtra("data");
        order_address.setText(dataBean.getAddress());
        // Phone and service time fall back to an empty string when null. The other fields are
        // passed to setText as returned.
        String receiverPhone = dataBean.getPhone();
        if (receiverPhone != null) {
            order_phone.setText(receiverPhone);
        } else {
            order_phone.setText("");
        }
        String serviceTime = dataBean.getServiceTime();
        if (serviceTime != null) {
            order_servicetime.setText(serviceTime);
        } else {
            order_servicetime.setText("");
        }


        order_remark.setText(dataBean.getMemo());
        // Concatenating with "" turns the amount into a string before it is given to setText.
        order_money.setText("" + dataBean.getAmount());
        orderNumber.setText(dataBean.getOrderNum());
        orderGeneratedtime.setText(dataBean.getCreateTime());
        door_time.setText(dataBean.getArriveTime());
        workOver_time.setText(dataBean.getCompleteTime());
        orderId = dataBean.getID();
        order_type.setText(dataBean.getOrderTypeDes());

    }

    /**
     * Clicks on this screen are handled by the anonymous listeners set in initView, so this method
     * does nothing.
     */
    @Override
    public void onClick(View v) {

    }


}
