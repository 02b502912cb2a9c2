/*
 * Drives the worker's real-time order screen: a summary header loaded from the server, a listen
 * button, a stop button and a popup for a nearby order. Listening is kept alive by a loop:
 * LongRunningService schedules a wakeup alarm 1 second ahead, the alarm broadcast reaches
 * AlarmReceiver, and AlarmReceiver ticks the handler and restarts the service so it schedules the
 * next alarm. On every fifth tick the handler closes the popup and asks the server for a nearby
 * order, whose reply refills and reopens the popup. The static flags isTingdanzhong and isCancel
 * are how the fragment steers the service: the first makes it post the ongoing notification once,
 * the second makes its next start end the loop. Grabbing an order, pressing stop and destroying
 * the fragment each tear the loop down, and after a grab requestTodaySum starts it again if the
 * server still reports status 1.
 */
package com.torrato.punch.home.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.torrato.punch.MainActivity;
import com.torrato.punch.R;
import com.torrato.punch.bean.NearOderBean;
import com.torrato.punch.bean.TodayTotalBean;
import com.torrato.punch.home.activity.AuthActivity;
import com.torrato.punch.home.activity.JiedanIBkanActivity;
import com.torrato.punch.service.MusicService;
import com.torrato.punch.service.StopService;
import com.torrato.punch.tool.CircleImageView;
import com.torrato.punch.tool.CountDownTimerUtils2;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Xutils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Handles clicks for the auth, listen and stop views; the history view gets its own listener in
 * initView.
 */
public class RealtimeFragment extends Fragment implements View.OnClickListener {


    private View contentView;

    private CircleImageView userPhoto;
    private TextView today_orderNum;
    private TextView today_money;
    private TextView userName;
    private SimpleRatingBar masterInfo_RatingBar;
    private TextView user_pingFen;
    private TextView total_orderNum;
    private RelativeLayout realtime_top;
    private LinearLayout ll_renZheng;
    private TextView to_auth;
    private TextView watingForOrder;
    private TextView jiedanbikan;
    private TextView gameOver;

    /**
     * Null until listening is first started; later code treats non-null as the sign that the
     * service and wake lock may be running, and reuses it to stop the service.
     */
    private Intent countTimeintent;


    private boolean isStart = true;
    private RotateAnimation rotanimation;
    private ImageView huanImg;
    /**
     * Alarm ticks since the last poll, counted on the handler; it climbs from 1 to 5 and is reset
     * to 0 at 5.
     */
    private int count = 0;


    /**
     * Built once in initQiangdanDialog and reused; requsetNearByOrder only rewrites its text
     * fields before showing it again.
     */
    private Dialog qiangdanDialog;

    private TextView qd_address;
    private TextView qd_phone;
    private TextView qd_remark;
    private TextView qd_servicetime;
    private TextView qd_type;
    /**
     * Started at the beginning of every nearby-order request.
     */
    private CountDownTimerUtils2 countDownTimerUtils;
    /**
     * Created only when a listen request succeeds while isFirst is true; requsetNearByOrder
     * restarts the music service through it only once it is set.
     */
    private Intent musicServiceIntent;
    /**
     * Runs one step of the alarm loop per start command and keeps no loop state of its own; it
     * reads and clears the fragment's static flags.
     */
    public static class LongRunningService extends Service {

        private NotificationManager notificationManager;

        @Override
        public IBinder onBind(Intent intent) {
            // The service is only started with startService here, never bound, so binding throws.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // isTingdanzhong is true only for the first start after listening begins, and it is
            // cleared right after posting, so the ongoing notification goes up once and not every
            // second; it uses id 0, the same id onDestroy cancels.
            if (isTingdanzhong){
                Intent notificationIntent = new Intent(this,MainActivity.class);
                // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT lets a later
                // post reuse the same PendingIntent with the new intent's extras.
                PendingIntent contentIntent = PendingIntent.getActivity(this,
                        0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                //  通知栏构造器
                NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
                //  通知栏构造器的参数
                builder.setAutoCancel(false)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())    // 通知产生的时间
                        .setSmallIcon(R.drawable.logo) // 设置图标
                        .setTicker("牛牛网赚兼职温馨提示") //通知时在状态栏显示的内容
                        .setContentTitle("牛牛网赚兼职温馨提示：")  // 下拉通知啦内容标题
                        .setContentText("您正在听单中") // 下拉通知啦内容
                        .setContentIntent(contentIntent)// 设置通知被点击后显示的activity
                        .setContentInfo("")
                ;  //  右下角内容
                //  获取通知管理器对象
                notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                //  设置唯一标识，显示一个通知
                notificationManager.notify(0,builder.build());
                isTingdanzhong = false;

            }
            LogDebug.err("zou==LongRunningService");

            // Only logs the run time on a separate thread; nothing depends on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("LongRunningService","executed at " + new Date().
                            toString());
                }
            }).start();
            // Kept in the static field so every start works with the latest AlarmManager
            // reference.
            manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            int interval = 1000; // 间隔1秒
            // elapsedRealtime counts time since boot including deep sleep, which
            // ELAPSED_REALTIME_WAKEUP expects; e.g. at 120000 ms since boot the next alarm is due
            // at 121000 ms.
            long triggerAtTime = SystemClock.elapsedRealtime() + interval;
            Intent i = new Intent("com.huya.AlarmReceiver");
            // Request code 0 with the same action yields an equal PendingIntent on every start, so
            // set replaces any pending alarm instead of adding one, and cancel removes exactly
            // that alarm.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);

            // Stopping the service does not cancel the alarm; the loop ends only when the next
            // alarm broadcast restarts the service and it finds isCancel set, so that last
            // broadcast still sends one tick to the handler.
            if (isCancel){ // 这里标记是否停止当前的广播。
                LogDebug.err("zou2222222222222222");
                try {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    // Clears every notification of this app, including the ongoing one with id 0.
                    notificationManager.cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                manager.cancel(pi);
                isCancel = false; // 取消后标记重新赋值为false
            } else {
                LogDebug.err("zou1111111111111");
                // Only one alarm is scheduled per start; the following one comes from
                // AlarmReceiver restarting this service.
                manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
            }

            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Static so the static nested service and this fragment share them; they live as long as the
     * process, across fragment instances.
     */
    private static AlarmManager manager;
    /**
     * Set by the fragment when listening starts; the service clears it after posting the
     * notification.
     */
    private static boolean isTingdanzhong = false;
    /**
     * Set by the fragment to end the loop; the service clears it after cancelling the alarm.
     */
    private static boolean isCancel = false;
    /**
     * Registers on the hosting activity, which onDestroy also uses to unregister; onCreateView
     * calls this before it may start the service, so the first alarm already has a receiver.
     */
    private void startAlarmService() {
        //  实例化广播接收者
        alarmReceiver = new AlarmReceiver();
        //  过滤器
        IntentFilter filter = new IntentFilter();
        //  过滤器的Action
        filter.addAction("com.huya.AlarmReceiver"); // Action内容自定义
        //  注册广播接收者
        getActivity().registerReceiver(alarmReceiver, filter);
    }

    private AlarmReceiver alarmReceiver;
    /**
     * An inner class, not a static one, so it can reach this fragment's handler; it only receives
     * while registered.
     */
    public class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 每次闹钟触发：通知计数，并重新启动服务以设置下一次闹钟
            LogDebug.err("zou==AlarmReceiver");
            handler.sendEmptyMessage(1);
            Intent i = new Intent(context, LongRunningService.class);
            context.startService(i);
        }
    }
    private Intent stopServiceintent;
    private int orderId;
    private RelativeLayout auth_rl;
    /**
     * Worker status from the last summary response, 0 until one arrives; 2 blocks the listen
     * button.
     */
    private int status;
    /**
     * Set by the stop button so that the next fifth tick skips its nearby-order request once.
     */
    private Boolean yiQuxiao = false;
    /**
     * Auth status from the summary; 1, 2 and 3 each map to a label on to_auth.
     */
    private int authStatus;
    /**
     * Set after a successful grab so that the next summary response restarts listening when the
     * server reports status 1.
     */
    private Boolean isNeedStart = false;
    /**
     * Order matters: the views and the dialog must exist before changeWorkeState(1) or a tick
     * touches them, and the receiver is registered before the service schedules its first alarm.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LogDebug.err("zou---onCreateView");
        contentView = inflater.inflate(R.layout.fragment_realtime, container, false);
        initView(contentView);
        LogDebug.err("status======");

        startAlarmService();
        initData();
        // Read from preferences rather than the field, since no summary has arrived yet and the
        // field is still 0 here.
        int status = SharedPreferencesUtils.getStatus(getContext());
        LogDebug.err("status==buzoume"+status);
        // Status 1 means listening was on when last saved, so the loop resumes without a tap; the
        // tag extra is ignored by the service.
        if (status==1){
            acquireWakeLock();
            countTimeintent = new Intent(getActivity(), LongRunningService.class);
            isTingdanzhong = true;
            isCancel = false;
            countTimeintent.putExtra("tag",1);
            getActivity().startService(countTimeintent);
            changeWorkeState(1);


        }


        return contentView;
    }
    /**
     * Held while listening so the CPU keeps running the alarm loop; null whenever nothing is held.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * 禁止Android休眠
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        LogDebug.err("正在申请电源锁");
        // A call while a lock is already held does nothing, so acquire and release stay paired one
        // to one.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; it is
            // acquired with no timeout, so it lasts until releaseWakeLock.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE , "");
            if (null != mWakeLock) {
                mWakeLock.acquire();
                LogDebug.err("电源锁申请成功");
            }
        }
    }

    /**
     * 允许Android休眠
     */
    private void releaseWakeLock() {
        LogDebug.err("正在释放电源锁");
        // Does nothing when no lock is held; clearing the field lets the next acquireWakeLock
        // create a fresh lock.
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
            LogDebug.err("电源锁释放成功");
        }
    }
    /**
     * Only looks up views and attaches listeners; the history link opens JiedanIBkanActivity
     * directly.
     */
    private void initView(View contentView) {
        userPhoto = (CircleImageView) contentView.findViewById(R.id.userPhoto);
        today_orderNum = (TextView) contentView.findViewById(R.id.today_orderNum);

        today_money = (TextView) contentView.findViewById(R.id.today_money);
        userName = (TextView) contentView.findViewById(R.id.userName);
        masterInfo_RatingBar = (SimpleRatingBar) contentView.findViewById(R.id.masterInfo_RatingBar);
        user_pingFen = (TextView) contentView.findViewById(R.id.user_pingFen);
        total_orderNum = (TextView) contentView.findViewById(R.id.total_orderNum);
        realtime_top = (RelativeLayout) contentView.findViewById(R.id.realtime_top);
        ll_renZheng = (LinearLayout) contentView.findViewById(R.id.ll_renZheng);
        to_auth = (TextView) contentView.findViewById(R.id.to_auth);
        watingForOrder = (TextView) contentView.findViewById(R.id.watingForOrder);
        gameOver = (TextView) contentView.findViewById(R.id.gameOver);
        huanImg = (ImageView) contentView.findViewById(R.id.huan_img);

        auth_rl = (RelativeLayout) contentView.findViewById(R.id.auth_rl);
        jiedanbikan = (TextView) contentView.findViewById(R.id.jiedanbikan);
        jiedanbikan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), JiedanIBkanActivity.class));
            }
        });

        to_auth.setOnClickListener(this);
        watingForOrder.setOnClickListener(this);
        gameOver.setOnClickListener(this);

    }

    /**
     * Shows the cached photo and name at once, then refreshes from the server on every resume; a
     * successful response overwrites both.
     */
    @Override
    public void onResume() {
        super.onResume();
        String getphtotourl = SharedPreferencesUtils.getphtotourl(getContext());
        if (!TextUtils.isEmpty(getphtotourl)){
            Picasso.with(getContext()).load(getphtotourl).into(userPhoto);
        }

        String getname = SharedPreferencesUtils.getname(getContext());
        if (!TextUtils.isEmpty(getname)){
            userName.setText(getname);
        }
        requestTodaySum();
        LogDebug.err("zou---onResume");

    }

    private void initData() {

        // One full turn every 2000 ms around the view's center, repeated without end at constant
        // speed; changeWorkeState attaches it and clearAnimation removes it.
        rotanimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);
        rotanimation.setDuration(2000);
        rotanimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lir = new LinearInterpolator();
        rotanimation.setInterpolator(lir);

        // Built here so the dialog and its text fields exist before the handler or a nearby-order
        // response uses them.
        initQiangdanDialog();


    }

    /**
     * Posts an empty body to the summary endpoint for the stored worker id, fills the header,
     * stores auth and work status, and may restart listening after a grab.
     */
    private void requestTodaySum() {
        String id = SharedPreferencesUtils.getId(getContext());
        String urlString = "https://api.example/api/Worker/Sum/"+id;
        LogDebug.err(urlString);
        HashMap<String, Object> map = new HashMap<>();
        Xutils.post(urlString, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the fragment is detached, when getContext would
                // return null.
                if (!isAdded()) return;
                LogDebug.err("今日汇总： jkdj = " + result);
                Gson gson = new Gson();
                TodayTotalBean todayTotalBean = gson.fromJson(result, TodayTotalBean.class);
                boolean isSuccess = todayTotalBean.isIsSuccess();
                // When IsSuccess is false the header is left as it was and only a toast shows.
                if (isSuccess){
                    realtime_top.setVisibility(View.VISIBLE);
                    TodayTotalBean.DataBean data = todayTotalBean.getData();

                    String getphtotourl = SharedPreferencesUtils.getphtotourl(getContext());
                    if (!TextUtils.isEmpty(getphtotourl)){
                        Picasso.with(getContext()).load(getphtotourl).into(userPhoto);
                    }

                    today_orderNum.setText(data.getTodayOrderCount() + "单");
                    today_money.setText("¥" + data.getTodayIncome());
                    userName.setText(data.getName());
                    total_orderNum.setText(data.getTotalOrderCount() + "单");
                   // The score goes to the bar as a float and to the label as text, e.g. 4.5 shows
                   // four and a half stars and "4.5".
                   double score = data.getScore();
                    float num = (float) score;
                    masterInfo_RatingBar.setRating(num);
                    user_pingFen.setText(score+"");

                    authStatus = data.getAuthStatus();
                    // Any value other than 1, 2 or 3 leaves the label's existing text.
                    if (authStatus==1){
                        to_auth.setText("认证中");
                    }else if (authStatus==2){
                        to_auth.setText("已认证");
                    }else if (authStatus==3){
                        to_auth.setText("被拒绝");
                    }

                    // Stored so requsetNearByOrder can put it in its URL path.
                    SharedPreferencesUtils.setAuthStatus(getContext(),authStatus);
                    status = data.getStatus();
                    // Kept both in the field, for the listen button, and in preferences, for the
                    // next onCreateView.
                    SharedPreferencesUtils.setStatus(getContext(),status);
                    LogDebug.err("status="+status+"="+isNeedStart);
                    // Reached after a successful grab: isNeedStart is consumed so this runs once,
                    // and isFirst set to true makes changeWorkeState start music and the animation
                    // again.
                    if (status==1&&isNeedStart){
                        isFirst = true;
                        isNeedStart = false;
                        isTingdanzhong = true;
                        isCancel = false;
                        acquireWakeLock();
                        countTimeintent = new Intent(getActivity(),LongRunningService.class);
                        getActivity().startService(countTimeintent);
                        changeWorkeState(1);
                    }

                }else {
                    Toast.makeText(getContext(), "请检查网络后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isAdded()) Toast.makeText(getContext(), "请检查网络后重试", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the popup once and wires its countdown view as the grab button.
     */
    private void initQiangdanDialog(){
        View view = View.inflate(getContext(), R.layout.dialog_qiangdan, null);
        qd_address = (TextView) view.findViewById(R.id.order_address);
        TextView qd_Countdown = (TextView) view.findViewById(R.id.qd_Countdown);
        qd_phone = (TextView) view.findViewById(R.id.qd_phone);
        qd_remark = (TextView) view.findViewById(R.id.qd_remark);
        qd_servicetime = (TextView) view.findViewById(R.id.qd_servicetime);
        qd_type = (TextView) view.findViewById(R.id.qd_type);

        qiangdanDialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
        qiangdanDialog.setContentView(view);
        // Outside taps do not close it; the handler closes it on the fifth tick and a successful
        // grab closes it too.
        qiangdanDialog.setCanceledOnTouchOutside(false);

        // 连续请求5次后关闭弹框后再开启

        countDownTimerUtils = new CountDownTimerUtils2(qd_Countdown, 5000, 1000);

        // orderId is read when tapped, so the grab always targets the order from the latest
        // nearby-order response.
        qd_Countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = SharedPreferencesUtils.getId(getContext());
                String qiangdanUrl = "https://api.example/api/Order/Grab/"+id;
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("orderid", orderId);
                LogDebug.err("qiangdanUrl="+qiangdanUrl+"orderid="+orderId);
                Xutils.post(qiangdanUrl, hashMap, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogDebug.err("qiandan= result ="+result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                             // getBoolean and getString throw JSONException when a key is missing,
                             // and the catch only prints the trace, so such a reply changes
                             // nothing on screen.
                             boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                            String tips = jsonObject.getString("Tips");

                             if (isSuccess){
                                 // Tears the loop down only if listening was ever started;
                                 // isNeedStart lets the summary request below start it again.
                                 if (countTimeintent!=null){
                                     isTingdanzhong = false;
                                     isCancel = true;
                                     // 抢单后取消闹钟服务然后再开启
                                     isNeedStart = true;
                                     releaseWakeLock();
                                     getActivity().stopService(countTimeintent);

                                 }
                                 Toast.makeText(getContext(),"抢单成功,请到待完成里查看",Toast.LENGTH_SHORT).show();
                                 qiangdanDialog.dismiss();
                                 isFirst = true;
                                 huanImg.clearAnimation();
                                 gameOver.setVisibility(View.GONE);
                                 // Runs after isNeedStart is set, so this response restarts
                                 // listening if the server still reports status 1.
                                 requestTodaySum();
                                 watingForOrder.setText("听单");
                                 watingForOrder.setClickable(true);
                                 stopServiceintent = new Intent(getActivity(),StopService.class);
                                 getActivity().startService(stopServiceintent);
                                 getActivity().stopService(musicServiceIntent);
                                 getActivity().stopService(stopServiceintent);
                             }else {
                                 Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
                             }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (isAdded()) Toast.makeText(getContext(), "请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Listen and stop both go through the service flags and changeWorkeState; auth only opens
        // AuthActivity.
        switch (v.getId()){
            case R.id.to_auth:
                startActivity(new Intent(getActivity(), AuthActivity.class));
                break;
            case R.id.watingForOrder:
                // status comes from the last summary; 2 blocks listening until the pending order
                // is completed.
                if (status==2){
                    Toast.makeText(getContext(),"您需要先完成待完成订单才能再接单",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // Restart path: any earlier loop is stopped first, but isCancel is set back to
                    // false before the new start command runs, so that start reschedules the
                    // alarm, replacing the pending one, instead of cancelling it.
                    if (countTimeintent!=null){

                        isCancel = true;
                        isTingdanzhong = false;
                        releaseWakeLock();
                        getActivity().stopService(countTimeintent);
                    }
                    isTingdanzhong = true;
                    isCancel = false;
                    acquireWakeLock();
                    countTimeintent = new Intent(getActivity(), LongRunningService.class);
                    countTimeintent.putExtra("tag",1);
                    getActivity().startService(countTimeintent);
                    // The server reply then updates the buttons and makes the first nearby-order
                    // request.
                    changeWorkeState(1);
                }



                break;
            case R.id.gameOver:
                // The loop can still deliver a tick after the service stops, so this flag makes
                // the next fifth tick skip its poll.
                yiQuxiao = true;

                // Lets the next successful listen start music and the animation again.
                isFirst = true;
                stopServiceintent = new Intent(getActivity(),StopService.class);
                getActivity().startService(stopServiceintent);
                getActivity().stopService(musicServiceIntent);
                if (countTimeintent!=null){
                    releaseWakeLock();
                    // 停止后台闹钟请求
                    isCancel = true;
                    isTingdanzhong = false;
                    getActivity().stopService(countTimeintent);
                }

                huanImg.clearAnimation();
                changeWorkeState(0);
                break;
        }
    }
    /**
     * Runs each alarm tick sent by AlarmReceiver.
     */
    final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    count++;
                    LogDebug.err("-----"+count);
                    // With ticks 1 second apart, counts 1 to 4 do nothing and the fifth dismisses
                    // the popup and polls, so one order stays on screen for about 5 seconds.
                    if (count==5){
                        LogDebug.err("zou-----"+count);
                        if (qiangdanDialog.isShowing()){
                            qiangdanDialog.dismiss();
                        }
                        count = 0;
                        // yiQuxiao skips exactly one poll and is then cleared.
                        if (yiQuxiao){
                            yiQuxiao = false;
                        }else{
                            requsetNearByOrder();
                        }

                    }

                    break;
            }
        }
    };
   /**
    * True until a successful listen starts music and the animation; grab, stop and the post-grab
    * restart set it back to true.
    */
   private  boolean isFirst = true;
    /**
     * Posts the new work status, 1 to listen and 0 to stop; buttons and stored status change only
     * when the reply has IsSuccess true, so a failed call leaves them as they were while the alarm
     * loop keeps its own state.
     */
    private void changeWorkeState(final int state){
        String id = SharedPreferencesUtils.getId(getContext());
        String requestUrl = "https://api.example/api/Worker/ChangeStatus/"+id;
        HashMap<String, Object> map = new HashMap<>();
        map.put("status",state);
        Xutils.post(requestUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogDebug.err("changeState="+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                    if (isSuccess){
                        if (state==1){
                            if (isFirst){
                                 musicServiceIntent = new Intent(getActivity(), MusicService.class);
                                getActivity().startService(musicServiceIntent);
                                 isFirst = false;
                                // 开启动画效果

                                huanImg.setAnimation(rotanimation);
                            }

                            watingForOrder.setText("听单中");
                            // While listening the listen button is disabled and the stop button is
                            // visible.
                            watingForOrder.setClickable(false);
                            gameOver.setVisibility(View.VISIBLE);

                            LogDebug.err("changeWorkeState result"+result);

                            SharedPreferencesUtils.setStatus(getContext(),1);
                            // Polls once right away instead of waiting for the fifth tick.
                            requsetNearByOrder();

                        }else if (state==0){
                            watingForOrder.setText("听单");
                            watingForOrder.setClickable(true);
                            gameOver.setVisibility(View.GONE);
                            SharedPreferencesUtils.setStatus(getContext(),0);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isAdded()) Toast.makeText(getContext(), "请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Ends what this fragment started: loop, wake lock, notification, receiver and services;
     * isCancel is set even when no loop ran, so any later service start cancels instead of
     * scheduling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogDebug.err("onDestroy-----------------");
        isCancel = true;
        releaseWakeLock();
        if (countTimeintent!=null){
            // 停止听单服务并移除听单通知
            getActivity().stopService(countTimeintent);
            ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        }
            // Unregisters from the same activity it was registered on.
            if (alarmReceiver!=null){
                getActivity().unregisterReceiver(alarmReceiver);
            }
            if (stopServiceintent!=null){
                getActivity().stopService(stopServiceintent);
            }
            if (musicServiceIntent!=null){
                getActivity().stopService(musicServiceIntent);
            }
    }

    /**
     * Starts the popup countdown, posts the stored coordinates to the nearby-order endpoint keyed
     * by the stored auth status, and shows the popup when an order comes back.
     */
    private void requsetNearByOrder() {
        countDownTimerUtils.start();

        String lat = SharedPreferencesUtils.getLat(getContext());
        String lng = SharedPreferencesUtils.getLng(getContext());
        HashMap<String, Object> map = new HashMap<>();
        String url = "https://api.example/api/Order/OrderNearby/" + SharedPreferencesUtils.getAuthStatus(getContext());
        map.put("lat", lat);
        map.put("lon", lng);
        LogDebug.err("lat=" + lat + "lon=" + lng+"status"+SharedPreferencesUtils.getAuthStatus(getContext()));
        Xutils.post(url, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogDebug.err("OrderNearby result=" + result);
                Gson gson = new Gson();
                LogDebug.err("====zouu");

                NearOderBean nearOderBean = gson.fromJson(result, NearOderBean.class);

                NearOderBean.DataBean data = nearOderBean.getData();
                // Null data means no order nearby; nothing changes until the poll on the next
                // fifth tick.
                if (data != null){

                    if (musicServiceIntent != null) {
                        getActivity().startService(musicServiceIntent);
                    }
                    qd_address.setText(data.getAddress());

                    String receiverPhone = data.getPhone();
                    // Phone and service time are set only when present, so a missing value leaves
                    // the previous order's text in place.
                    if (receiverPhone!=null){
                        qd_phone.setText(receiverPhone);
                    }


                    qd_type.setText(data.getOrderTypeDes());

                    qd_remark.setText(data.getMemo());
                    String serviceTime = (String) data.getServiceTime();
                    if (serviceTime!=null){
                        qd_servicetime.setText(serviceTime);
                    }

                    // Kept for the grab tap on the countdown view.
                    orderId = data.getID();

                    openGrabSingleWindow();
                }

            }

            // A failed poll shows nothing; the next fifth tick tries again.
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

    /**
     * Starts MusicService with a fresh intent every time before showing the popup, whether or not
     * musicServiceIntent is set.
     */
    private void openGrabSingleWindow() {
        Intent intent = new Intent(getActivity(), MusicService.class);
        getActivity().startService(intent);
        qiangdanDialog.show();
    }
}
