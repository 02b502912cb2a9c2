/*
 * Shows the account's in-progress order and moves it through starting work, updating the figures
 * and completing it. On each resume, requestIngOrder fetches the order and fills the views. It
 * also stores orderId, the coordinates and orderStatus, which the click handlers and posts read
 * later. The status decides which button is visible and what the dialog's confirm button sends.
 * After a successful start or update post, a Timer ticks once a second into the handler, which
 * calls requestOrderStatus every 30th tick; when the server answers 3, the timer is cancelled and
 * the order is reloaded.
 */
package com.torrato.punch.home.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrato.punch.Login.LoginActivity;
import com.torrato.punch.R;
import com.torrato.punch.bean.WatingfororderBean;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Xutils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待接单着
 */

public class WatingFragment extends Fragment {

    private TextView orderGeneratedtime;    //订单下发时间
    private TextView orderNumber;       //订单编号
    private TextView nodata;
    private LinearLayout order_detail_ll;   //订单详情
    private TextView order_remark;      //备注
    private TextView remark;
    private RelativeLayout order_remark_rl;
    private TextView order_servicetime; //服务时间
    private TextView order_servicetime_tv;
    private TextView type_tv;
    private TextView order_type;
    private TextView order_servicetime_rl_line;
    private RelativeLayout order_servicetime_rl;
    private TextView order_phone;       //用户电话
    private TextView phoneTv;
    private ImageView callPhone;
    private RelativeLayout order_phone_rl;
    private TextView order_phone_rl_line;
    private TextView order_address;     //订单地址
    private TextView order_address_rl_line;
    private RelativeLayout order_address_rl;
    private TextView address_tv;
    private RelativeLayout order_info_rl;   //订单信息
    private TextView order_type_rl_line;
    private RelativeLayout order_type_rl;
    private ImageView yq_img;           //邀请图标
    private TextView yq_tv;             //邀请文字
    private ImageView jx_img;           //接单图标
    private TextView jx_tv;             //接单文字
    private ImageView wc_img;           //完成图标
    private TextView wc_tv;
    private RelativeLayout work_progress_ll;
    private EditText hole_diiameter;        //孔径大小
    private EditText hole_number;           //孔的个数
    private EditText wall_thickness;        //墙体厚度
    private RelativeLayout order_price_rl;      //金额的Layout
    private EditText order_price;           //订单金额
    private ImageView daohang;              //到达目的地的导航
    private LinearLayout yq_ll;
    private LinearLayout jx_ll;
    private LinearLayout wc_ll;
    private Dialog startworkdialog;         //开始接单的dialog
    private LinearLayout master_drop_in_ll;         //师傅下单的Layout
    private TextView startWork;             //开始作业
    private TextView completeOrder;         //完成订单
    private TextView order_remark_rl_line;

    /**
     * Copied from the last order response; both stay 0.0 until one arrives, and gaoDe treats a
     * zero latitude as having no destination.
     */
    private double latitude, longitude;     //维度和经度
    private int userId;     //用户id
    /**
     * ID of the order from the last response, sent as "orderId" or "ID" by every post below; it is
     * 0 before any order has loaded.
     */
    private int orderId;    //原单id
    /**
     * Timer ticks since the last status check; handleMessage resets it to 0 when it reaches 30.
     */
    private int count;  // 轮询计数
    /**
     * Last status from the server. Values 1, 2 and 3 drive the layout, and 6 is answered with the
     * cancelled-order toast.
     */
    private int orderStatus;

    /**
     * True while an order is on screen, so a later response with no order can be treated as a
     * cancellation instead of an ordinary empty state.
     */
    private boolean isBegin = false;
    /**
     * Set once a start or update post has scheduled the task. Timer.schedule throws
     * IllegalStateException for a task that is already scheduled, so this flag stops a second
     * schedule on the same timer.
     */
    private boolean isPolling = false;    //轮询是否已开始

    /**
     * Created unscheduled by initData, cancelled and set to null by onDestroy or by status 3, then
     * rebuilt on demand by beginWork and updateOrder.
     */
    private Timer timer;
    private TimerTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wating,container,false);

        initView(view);

        // Only prepares the timer; polling does not start until work is started or the order is
        // updated.
        initData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogDebug.err("WatingFragment=onResume");

        // Reloads the order every time the fragment resumes, for example after returning from the
        // login screen. It runs after onCreateView has bound the views it writes to.
        requestIngOrder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer.cancel also discards the scheduled task, so no further messages reach the handler
        // after the fragment is gone.
        if (timer != null) {    // 离开页面时停止轮询
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogDebug.err("WatingFragment=onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();

        LogDebug.err("WatingFragment=onStart");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LogDebug.err("WatingFragment=onActivityCreated");
    }

    /**
     * The null check keeps a view that is recreated while the fragment instance survives from
     * replacing a timer that may already be ticking.
     */
    private void initData() {
        if (timer == null) {// 准备每秒发消息的计时器
            timer = new Timer();
            task = new TimerTask() {
                public void run() {
                    // run executes on the Timer's background thread, so it only posts message 1
                    // and leaves the network and view work to the handler.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }
    }

    /**
     * Created without a Looper argument, so the handler binds to the thread that constructs the
     * fragment, and handleMessage runs there.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) { // handle message
            switch (msg.what) {
                case 1:// 每30次查询一次订单状态
                    count++;
                    LogDebug.err("-----" + count);
                    // The task is scheduled with delay 0 and period 1000, so tick 1 is immediate
                    // and tick 30 lands about 29 seconds later. After the reset, the next check
                    // comes 30 ticks after that.
                    if (count == 30) {
                        requestOrderStatus();
                        count = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 查询订单状态，用户确认后（状态3）停止轮询
     */
    private void requestOrderStatus() {

        // The account ID is part of the path, and the order to check goes in the body as orderId.
        String getOrderStatus = "https://order-server.example/api/Order/CheckStatus/" + SharedPreferencesUtils.getId(getContext());

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);

        Xutils.post(getOrderStatus, map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The response can arrive after the fragment has been detached, when getContext
                // would return null; this guard drops it.
                if (!isAdded()) return;
                LogDebug.err("result==" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // If Data is missing or not an int, getInt throws JSONException; it is caught
                    // below and polling keeps running.
                    int data = object.getInt("Data");
                    if (data == 3) {    //订单状态为3时停止轮询并刷新
                        // Setting timer to null makes the next start or update build a new Timer,
                        // because a cancelled Timer can no longer schedule tasks.
                        timer.cancel();
                        timer = null;
                        // Reloads the order so that status 3 switches the screen to the
                        // complete-order button.
                        requestIngOrder();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取正在执行的订单
     */
    private void requestIngOrder() {

        // The account ID is read from shared preferences; null means nobody is logged in, so no
        // request is sent.
        final String ID = SharedPreferencesUtils.getId(getContext());

        if (ID == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_LONG).show();

        } else {
            String urloderIng = "https://order-server.example/api/Order/Ing/" + ID;

            HashMap<String, Object> map = new HashMap<>();
            // The body is empty because the server identifies the account from the ID in the path.
            Xutils.post(urloderIng, map, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (!isAdded()) return;
                    LogDebug.err("待完成订单 result=" + s);

                    Gson gson = new Gson();
                    WatingfororderBean watingfororderBean = gson.fromJson(s, WatingfororderBean.class);
                    boolean isSuccess = watingfororderBean.isIsSuccess();
                    // An unsuccessful response leaves every view and stored field as it was.
                    if (isSuccess) {
                        WatingfororderBean.DataBean data = watingfororderBean.getData();
                        if (data == null){  //无订单
                            // With no order and isBegin false, such as on the very first load,
                            // nothing changes, and nodata keeps whatever visibility the layout
                            // gave it.
                            if (isBegin) {
                                nodata.setVisibility(View.VISIBLE);
                                if (startworkdialog != null)
                                    startworkdialog.dismiss();
                                Toast.makeText(getContext(), "用户已取消订单,再去接个单子吧", Toast.LENGTH_LONG).show();
                                isBegin = false;
                            }
                        }else {

                            nodata.setVisibility(View.GONE);
                            isBegin = true;

                            //订单详情
                            order_address.setText(data.getAddress());    //地址
                            LogDebug.err(data.getAddress() + "--");
                            String receiverPhone = data.getPhone();
                            if (receiverPhone != null) {
                                order_phone.setText(receiverPhone);  //电话
                            }else {
                                order_phone.setText("");
                            }
                            // The bean returns the service time as an Object and it is cast to
                            // String here; null shows as empty text.
                            String serviceTime = (String) data.getServiceTime();
                            if (serviceTime == null) {
                                order_servicetime.setText("");
                            }else {
                                order_servicetime.setText(serviceTime);  //服务时间
                            }
                            order_remark.setText(data.getMemo());    //备注
                            orderNumber.setText(data.getOrderNum());    //订单编号
                            String createTime = data.getCreateTime();   //生成时间，日期和时间以 T 分隔
                            // The value must contain a T, because ts[1] is read; for example
                            // "dayTtime" is shown as "day time". Anything after a second T is
                            // dropped.
                            String[] ts = createTime.split("T");
                            orderGeneratedtime.setText(ts[0] + " " + ts[1]);

                            latitude = data.getLatitude();  // 维度
                            longitude = data.getLongitude();    //经度

                            userId = data.getUserId();      //用户ID

                            // Every later start, update, status or complete post sends this ID.
                            orderId = data.getID();         //原单ID

                            //订单类型显示
                            order_type.setText(data.getOrderTypeDes());

                            //判断订单状态
                            orderStatus = data.getOrderStatus();
                            LogDebug.err("orderStatus--------------------" + orderStatus);
                            switch (orderStatus) {
                                case 1:
                                    //点击下单或者开始作业
                                    startWork.setVisibility(View.VISIBLE);
                                    startWork.setText("开始作业");
                                    completeOrder.setVisibility(View.GONE);
                                    // Resets the second and third progress steps to their plain
                                    // icon and black text, the state that inTheWork later
                                    // overrides.
                                    jx_img.setImageResource(R.drawable.icon_yuan);
                                    wc_img.setImageResource(R.drawable.icon_yuan);
                                    jx_tv.setTextColor(getResources().getColor(R.color.black));
                                    wc_tv.setTextColor(getResources().getColor(R.color.black));

                                    // The navigation icon is shown only before work has started;
                                    // inTheWork hides it again.
                                    daohang.setVisibility(View.VISIBLE);
                                    master_drop_in_ll.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    //点击修改订单或者完成订单
                                    inTheWork();
                                    break;
                                case 3:
                                    //完成订单
                                    inTheWork();
                                    break;
                                // Any other status, including 6, leaves the views exactly as the
                                // previous response set them.
                                default:
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initView(View view) {

        yq_img = (ImageView) view.findViewById(R.id.yq_img);
        yq_tv = (TextView) view.findViewById(R.id.yq_tv);
        yq_ll = (LinearLayout) view.findViewById(R.id.yq_ll);
        jx_img = (ImageView) view.findViewById(R.id.jx_img);
        jx_tv = (TextView) view.findViewById(R.id.jx_tv);
        jx_ll = (LinearLayout) view.findViewById(R.id.jx_ll);
        wc_img = (ImageView) view.findViewById(R.id.wc_img);
        wc_tv = (TextView) view.findViewById(R.id.wc_tv);
        wc_ll = (LinearLayout) view.findViewById(R.id.wc_ll);
        work_progress_ll = (RelativeLayout) view.findViewById(R.id.work_progress_ll);
        type_tv = (TextView) view.findViewById(R.id.type_tv);
        order_type = (TextView) view.findViewById(R.id.order_type);
        order_type_rl = (RelativeLayout) view.findViewById(R.id.order_type_rl);
        order_type_rl_line = (TextView) view.findViewById(R.id.order_type_rl_line);
        address_tv = (TextView) view.findViewById(R.id.address_tv);
        order_address = (TextView) view.findViewById(R.id.order_address);
        daohang = (ImageView) view.findViewById(R.id.daohang);
        order_address_rl = (RelativeLayout) view.findViewById(R.id.order_address_rl);
        order_address_rl_line = (TextView) view.findViewById(R.id.order_address_rl_line);
        phoneTv = (TextView) view.findViewById(R.id.phoneTv);
        order_phone = (TextView) view.findViewById(R.id.order_phone);
        callPhone = (ImageView) view.findViewById(R.id.callPhone);
        order_phone_rl = (RelativeLayout) view.findViewById(R.id.order_phone_rl);
        order_phone_rl_line = (TextView) view.findViewById(R.id.order_phone_rl_line);
        order_servicetime_tv = (TextView) view.findViewById(R.id.order_servicetime_tv);
        order_servicetime = (TextView) view.findViewById(R.id.order_servicetime);
        order_servicetime_rl = (RelativeLayout) view.findViewById(R.id.order_servicetime_rl);
        order_servicetime_rl_line = (TextView) view.findViewById(R.id.order_servicetime_rl_line);
        remark = (TextView) view.findViewById(R.id.remark);
        order_remark = (TextView) view.findViewById(R.id.order_remark);
        order_remark_rl = (RelativeLayout) view.findViewById(R.id.order_remark_rl);
        order_info_rl = (RelativeLayout) view.findViewById(R.id.order_info_rl);
        orderNumber = (TextView) view.findViewById(R.id.orderNumber);
        orderGeneratedtime = (TextView) view.findViewById(R.id.orderGeneratedtime);
        order_detail_ll = (LinearLayout) view.findViewById(R.id.order_detail_ll);
        startWork = (TextView) view.findViewById(R.id.startWork);
        order_remark_rl_line = (TextView) view.findViewById(R.id.order_remark_rl_line);
        order_price_rl = (RelativeLayout) view.findViewById(R.id.order_price_rl);
        master_drop_in_ll = (LinearLayout) view.findViewById(R.id.master_drop_in_ll);

        // gaoDe launches navigation to the stored coordinates, or opens the store page when the
        // app is not installed.
        daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gaoDe();
            }
        });

        nodata = (TextView) view.findViewById(R.id.nodata);

        completeOrder = (TextView) view.findViewById(R.id.complete_order);

        //开始作业窗口
        startWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openSartWorkWindow();
            }
        });


        callPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number dialled is whatever text the last order response put into
                // order_phone.
                String phone = order_phone.getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                // ACTION_CALL requires CALL_PHONE. Without that permission the click returns
                // silently and no permission request is made.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 修改工单
     */
    private void updateOrder() {
        // Reads the EditTexts that openSartWorkWindow binds from the dialog, so this only works
        // once that dialog has been built, which the confirm button guarantees.
        String diiameter = hole_diiameter.getText().toString().trim();
        String hole = hole_number.getText().toString().trim();
        String thickness = wall_thickness.getText().toString().trim();
        String totalMoney = order_price.getText().toString().trim();

        if (TextUtils.isEmpty(diiameter)) {
            Toast.makeText(getContext(), "请输入孔径大小", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(hole)) {
            Toast.makeText(getContext(), "请输入个数", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(thickness)) {
            Toast.makeText(getContext(), "请输入墙体厚度", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(totalMoney)) {
            Toast.makeText(getContext(), "请输入总金额", Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(totalMoney) < 50) {
            Toast.makeText(getContext(), "金额必须大于50", Toast.LENGTH_SHORT).show();
        } else {
            String id = SharedPreferencesUtils.getId(getContext());

            String updateURL = "https://order-server.example/api/Order/Update";
            HashMap<String, Object> map = new HashMap<>();
            // Sends the same keys as beginWork, but to the Update endpoint.
            map.put("Aperture", diiameter);
            map.put("Num", hole);
            map.put("Thickness", thickness);
            map.put("Receiver", id);
            map.put("ID", orderId);
            map.put("Amount", totalMoney);
            Xutils.post(updateURL, map, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (!isAdded()) return;
                    //开始请求数据
                    startworkdialog.dismiss();

                    requestIngOrder();
                    //开始轮询订单状态
                    if (timer != null) {
                        if (!isPolling) timer.schedule(task, 0, 1000);
                    } else {
                        timer = new Timer();
                        task = new TimerTask() {
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        };
                        timer.schedule(task, 0, 1000);
                    }
                    isPolling = true;
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 开始作业的窗口
     */
    private void openSartWorkWindow() {
        // The reload is asynchronous, so the status check below reads orderStatus as left by the
        // last completed response, not by this request.
        requestIngOrder();


        if (orderStatus == 6) {
            Toast.makeText(getContext(), "用户已取消订单,再去接个单子吧", Toast.LENGTH_LONG).show();
        } else {
            // A fresh dialog view is inflated on each open, and the four input fields are rebound
            // to its EditTexts; beginWork and updateOrder read from these.
            View view = View.inflate(getContext(), R.layout.dilog_start_work, null);
            hole_diiameter = (EditText) view.findViewById(R.id.hole_diameter);
            hole_number = (EditText) view.findViewById(R.id.hole_number);
            wall_thickness = (EditText) view.findViewById(R.id.wall_thickness);
            order_price = (EditText) view.findViewById(R.id.order_price);
            TextView confirm = (TextView) view.findViewById(R.id.confirm);

            startworkdialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
            startworkdialog.setContentView(view);
            startworkdialog.show();

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // orderStatus is read at click time: status 1 posts StartWorking, status 2
                    // posts Update, and any other status does nothing.
                    if (orderStatus == 1) {
                        //开始作业
                        beginWork();
                    } else if (orderStatus == 2) {
                        //修改订单
                        updateOrder();
                    }
                }
            });
        }

    }

    /**
     * 开始作业
     */
    private void beginWork() {

        // The validation steps match updateOrder: each empty field shows its own toast, the first
        // failing check wins, and no request is sent until all of them pass.
        String diiameter = hole_diiameter.getText().toString().trim();
        String hole = hole_number.getText().toString().trim();
        String thickness = wall_thickness.getText().toString().trim();
        String totalMoney = order_price.getText().toString().trim();

        if (TextUtils.isEmpty(diiameter)) {
            Toast.makeText(getContext(), "请输入孔径大小", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(hole)) {
            Toast.makeText(getContext(), "请输入个数", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(thickness)) {
            Toast.makeText(getContext(), "请输入墙体厚度", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(totalMoney)) {
            Toast.makeText(getContext(), "请输入总金额", Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(totalMoney) < 50) {
            Toast.makeText(getContext(), "金额必须大于50", Toast.LENGTH_SHORT).show();
        } else {
            String id = SharedPreferencesUtils.getId(getContext());

            // On success the server's reply is ignored; the dialog closes and the order is
            // reloaded to show the new status.
            String startWorkURL = "https://order-server.example/api/Order/StartWorking";
            HashMap<String, Object> map = new HashMap<>();
            map.put("Aperture", diiameter);
            map.put("Num", hole);
            map.put("Thickness", thickness);
            map.put("Receiver", id);
            map.put("ID", orderId);
            map.put("Amount", totalMoney);
            Xutils.post(startWorkURL, map, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (!isAdded()) return;
                    // Dismissed before the reload, so a response with no order finds the dialog
                    // already closed.
                    startworkdialog.dismiss();
                    //开始请求数据
                    requestIngOrder();
                    //开始轮询订单状态
                    if (timer != null) {
                        if (!isPolling) timer.schedule(task, 0, 1000);
                    } else {
                        timer = new Timer();
                        task = new TimerTask() {
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        };
                        timer.schedule(task, 0, 1000);
                    }
                    isPolling = true;
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // This is the only network-error callback in the fragment that tells the user
                    // anything; it is guarded because the fragment may already be detached.
                    if (isAdded()) Toast.makeText(getContext(), "请检查网络后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    /**
     * 修改订单点击后的订单状态
     */
    private void inTheWork() {

        // Also called from the response switch, where only statuses 2 and 3 reach it, so this
        // branch for 6 is not hit from there.
        if (orderStatus == 6) {
            Toast.makeText(getContext(), "用户已取消订单,再去接个单子吧", Toast.LENGTH_LONG).show();
        } else {

            // Status 2 keeps the start button but relabels it for updating the order; status 3
            // swaps it for the complete-order button.
            if (orderStatus == 2) {
                startWork.setText("修改订单");
            } else if (orderStatus == 3) {
                startWork.setVisibility(View.GONE);
                completeOrder.setVisibility(View.VISIBLE);
            }
            // Marks the second progress step as reached using the highlighted icon and the theme
            // color.
            jx_img.setImageResource(R.drawable.icon_yuan_pre);
            jx_tv.setTextColor(getResources().getColor(R.color.theme));

            daohang.setVisibility(View.GONE);

            // A new listener replaces the old one on every call; it checks orderStatus at click
            // time, so a click only completes the order while the status is 3.
            completeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (orderStatus == 3) {
                        //完成订单
                        finishOrder();
                    }
                }
            });

            order_remark_rl_line.setVisibility(View.VISIBLE);
            master_drop_in_ll.setVisibility(View.GONE);
        }
    }

    /**
     * 完成订单
     */
    private void finishOrder() {
        // Posts only the account ID and orderId. The timer is not touched here, since polling
        // normally stopped when status 3 was seen.
        String url = "https://order-server.example/api/Order/Complete";
        HashMap<String, Object> map = new HashMap<>();
        map.put("Receiver", SharedPreferencesUtils.getId(getContext()));
        map.put("ID", orderId);
        Xutils.post(url, map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (!isAdded()) return;
                LogDebug.err("complete result=" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // If IsSuccess is missing, getBoolean throws JSONException; it is caught below
                    // and nothing is shown.
                    boolean isSuccess = object.getBoolean("IsSuccess");
                    if (isSuccess) {
                        Toast.makeText(getContext(), "订单已结束", Toast.LENGTH_SHORT).show();
                        // Clearing isBegin stops the next empty order response from also showing
                        // the cancelled-order toast.
                        nodata.setVisibility(View.VISIBLE);
                        isBegin = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 打开高德地图导航，未安装时跳转到应用市场
     */
    private void gaoDe() {
        // The package name is checked by isAvilible and is also used for the store page link
        // below.
        String name = "com.autonavi.minimap";
        boolean isAvilible = isAvilible(getContext(), name);
        if (isAvilible) {
            try {
                // A zero latitude means no order has loaded yet, so the tap does nothing.
                if (latitude != 0) {

                    // Intent.getIntent parses the URI string and can throw URISyntaxException. The
                    // coordinates are appended in Java's double text form, for example 30.5
                    // becomes "30.5".
                    Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=" + "牛牛网赚兼职钻孔" + "&poiname=" + "我的目的地" + "&lat=" + latitude + "&lon=" + longitude + "&dev=0");
                    getActivity().startActivity(intent);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            // The market URI asks the device's app store to open the listing for the same package.
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);
        }
    }


    /**
     * 判断是否安装目标应用
     *
     * @param context     上下文
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    private boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        // 从packageInfos中将包名逐一取出，放入packageNames中
        if (packageInfos != null) {
            // With a null package list the loop is skipped, and the method returns false.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // The match is on the exact package name string, so a near match counts as not installed.
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }
}
