/*
 * Holds the web API endpoint addresses as string constants, each built by joining HOST with a
 * relative path. Callers read these fields directly, and nothing here sends a request.
 */
package com.torrato.punch.tool;

public class Url {
    /**
     * Ends with a slash, so each path below is written without a leading one.
     */
    public static final String HOST = "https://worker-api.example/";

    /**
     * Each field joins constant strings, so it is a compile-time constant whose full value is
     * copied into the classes that read it. Changing HOST means recompiling those callers.
     */
    public static final String Register = HOST + "api/Worker/Reg";

    public static final String Phone = HOST + "api/Worker/SendSMS/Phone";
    /**
     * Lives under api/Common rather than api/Worker, as AddFeedBack does.
     */
    public static final String CheckAndVer = HOST + "api/Common/CheckAndVer";

    /**
     * Differs from Phone, SMSLogin and forgetpwdSms only in its last path segment.
     */
    public static final String SendSMS = HOST + "api/Worker/SendSMS/Reg";

    public static final String Login = HOST + "api/Worker/Login";

    public static final String SMSLogin = HOST + "api/Worker/SendSMS/Login";

    public static final String forgetpwdSms = HOST + "api/Worker/SendSMS/forgetpwd";

    /**
     * Has no trailing slash, while most entries from getinfo onward end in one.
     */
    public static final String ResetPwd = HOST + "api/Worker/ResetPwd";

    //    获取个人信息
    public static final String getinfo = HOST + "api/Worker/GetInfo/";
    //更新个人信息
    public static final String UpdateProfile = HOST + "api/Worker/UpdateProfile/";
    //实名认证
    public static final String AddRealAuth = HOST + "api/Worker/AddRealAuth/";
    //保存提现信息
    public static final String SaveWithdraw = HOST + "api/Worker/SaveWithdraw";
    //修改手机号码判断是否可以修改
    public static final String RebindPhone5 = HOST + "api/Worker/RebindPhone/";
    //开始工作
    public static final String StartWorking = HOST + "api/Order/StartWorking";
    //更改工作状态
    public static final String ChangeStatus = HOST + "api/Worker/ChangeStatus/";
    //查看当天工时
    public static final String todaySum = HOST + "api/Worker/Sum/";
    //发送地址
    public static final String sendWorkLocation = HOST + "api/Worker/Location/";
    //查看可接订单
    public static final String OrderNearby = HOST + "api/Order/OrderNearby/";
    //抢工接口
    public static final String GrabOrder = HOST + "api/Order/Grab/";
    //获取订单状态
    public static final String getOrderStatus = HOST + "api/Order/CheckStatus/";
    //更改订单信息
    public static final String UpdateOrder = HOST + "api/Order/Update";
    /**
     * Ends in a slash, so any value joined to it lands in a new path segment.
     */
    public static final String MyMsg = HOST + "api/Worker/MyMsg/";
    //获取我的收入
    public static final String MyTrans = HOST + "api/Worker/MyTrans/";
    //完成订单
    public static final String Complete =HOST+ "api/Order/Complete";
    //反馈信息
    public static final String AddFeedBack = HOST+"api/Common/AddFeedBack";
    //获取我的订单列表
    public static final String myOrderList = HOST+"api/Order/My/";
    //获取进行中的订单
    public static final String oderIng=HOST+"api/Order/Ing/";
    //删除订单
    public static final String Delete=HOST+"api/Order/Delete";
}
