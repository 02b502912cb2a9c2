/*
 * Holds one response-shaped record for a single order: the same outer wrapper as UserInfoBean,
 * with a success flag, Reserve, Tips and Data, around a nested DataBean of order number, type,
 * location, address, amount, receiver and user ids, times and status. Each member is a private
 * field with a public getter and setter that read or assign it directly, with no checks, parsing
 * or derived values. No state is shared and no call order is needed; unset fields read as 0, 0.0,
 * false or null.
 */
package com.torrato.punch.bean;

public class WatingfororderBean {
    /**
     * Data is null until setData runs, and only one DataBean is held, so the wrapper carries a
     * single order rather than a list.
     */
    private DataBean Data;
    /**
     * IsSuccess defaults to false on a fresh object; isIsSuccess only reads it back.
     */
    private boolean IsSuccess;
    private Object Reserve;
    private Object Tips;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean IsSuccess) {
        this.IsSuccess = IsSuccess;
    }

    public Object getTips() {
        return Tips;
    }

    public void setTips(Object Tips) {
        this.Tips = Tips;
    }

    public Object getReserve() {
        return Reserve;
    }

    public void setReserve(Object Reserve) {
        this.Reserve = Reserve;
    }

    /**
     * This DataBean is a separate type from UserInfoBean.DataBean despite the shared simple name,
     * and must be written as WatingfororderBean.DataBean where both are in use.
     */
    public static class DataBean {
        private int ID;
        private String OrderNum;
        /**
         * OrderType and OrderStatus are bare int codes with no mapping held here; OrderTypeDes is
         * a separate String not derived from OrderType, so the two can disagree if set
         * independently.
         */
        private int OrderType;
        private int ProvinceId;
        private int CityId;
        private int DistrictId;
        /**
         * Aperture, Num and Thickness are ints, so a long or double passed to their setters needs
         * an explicit cast at the call site and loses any fraction.
         */
        private int Aperture;
        private int Num;
        private int Thickness;
        private double Longitude;
        private double Latitude;
        /**
         * Address and Address2 are independent Strings; neither is built from the other or from
         * the province, city and district ids.
         */
        private String Address;
        private String Address2;
        private String Phone;
        /**
         * ServiceTime is typed Object while CreateTime, ArriveTime and CompleteTime are Strings,
         * so only ServiceTime can hold a non-String value and its readers must check its type.
         */
        private Object ServiceTime;
        private String Memo;
        private double Amount;
        /**
         * Receiver and UserId are int ids defaulting to 0; ReceiverName and ReceiverPhone are
         * separate Object fields and are not filled from Receiver.
         */
        private int Receiver;
        private int UserId;
        private String CreateTime;
        private int OrderStatus;
        private String ArriveTime;
        private String CompleteTime;
        private Object PayWay;
        /**
         * IsAsynSuccess belongs to the order itself and is distinct from the outer IsSuccess; both
         * default to false.
         */
        private boolean IsAsynSuccess;
        /**
         * This inner Reserve is a different field from the wrapper's Reserve, and setting one
         * leaves the other untouched.
         */
        private Object Reserve;
        /**
         * OrderDetails is typed Object, so whatever structure is assigned is stored as the same
         * reference and returned unchanged by getOrderDetails.
         */
        private Object OrderDetails;
        private Object ProvinceName;
        private Object CityName;
        /**
         * RegionName stands where UserInfoBean uses DistrictName, so code copying location names
         * between the two beans must map that pair by hand.
         */
        private Object RegionName;
        private Object UserName;
        private String OrderTypeDes;
        private Object ReceiverName;
        private Object ReceiverPhone;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getOrderNum() {
            return OrderNum;
        }

        public void setOrderNum(String OrderNum) {
            this.OrderNum = OrderNum;
        }

        /**
         * These receiver accessors sit ahead of the other accessors, out of field order; their
         * placement does not affect behaviour.
         */
        public Object getReceiverName() {
            return ReceiverName;
        }

        public void setReceiverName(Object ReceiverName) {
            this.ReceiverName = ReceiverName;
        }

        public Object getReceiverPhone() {
            return ReceiverPhone;
        }

        public void setReceiverPhone(Object ReceiverPhone) {
            this.ReceiverPhone = ReceiverPhone;
        }

        public int getOrderType() {
            return OrderType;
        }

        public void setOrderType(int OrderType) {
            this.OrderType = OrderType;
        }

        public int getProvinceId() {
            return ProvinceId;
        }

        public void setProvinceId(int ProvinceId) {
            this.ProvinceId = ProvinceId;
        }

        public int getCityId() {
            return CityId;
        }

        public void setCityId(int CityId) {
            this.CityId = CityId;
        }

        public int getDistrictId() {
            return DistrictId;
        }

        public void setDistrictId(int DistrictId) {
            this.DistrictId = DistrictId;
        }

        public int getAperture() {
            return Aperture;
        }

        public void setAperture(int Aperture) {
            this.Aperture = Aperture;
        }

        public int getNum() {
            return Num;
        }

        public void setNum(int Num) {
            this.Num = Num;
        }

        public int getThickness() {
            return Thickness;
        }

        public void setThickness(int Thickness) {
            this.Thickness = Thickness;
        }

        public double getLongitude() {
            return Longitude;
        }

        public void setLongitude(double Longitude) {
            this.Longitude = Longitude;
        }

        public double getLatitude() {
            return Latitude;
        }

        public void setLatitude(double Latitude) {
            this.Latitude = Latitude;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }

        public String getAddress2() {
            return Address2;
        }

        public void setAddress2(String Address2) {
            this.Address2 = Address2;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }

        public Object getServiceTime() {
            return ServiceTime;
        }

        public void setServiceTime(Object ServiceTime) {
            this.ServiceTime = ServiceTime;
        }

        public String getMemo() {
            return Memo;
        }

        public void setMemo(String Memo) {
            this.Memo = Memo;
        }

        public double getAmount() {
            return Amount;
        }

        public void setAmount(double Amount) {
            this.Amount = Amount;
        }

        public int getReceiver() {
            return Receiver;
        }

        public void setReceiver(int Receiver) {
            this.Receiver = Receiver;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int UserId) {
            this.UserId = UserId;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public int getOrderStatus() {
            return OrderStatus;
        }

        public void setOrderStatus(int OrderStatus) {
            this.OrderStatus = OrderStatus;
        }

        public String getArriveTime() {
            return ArriveTime;
        }

        public void setArriveTime(String ArriveTime) {
            this.ArriveTime = ArriveTime;
        }

        public String getCompleteTime() {
            return CompleteTime;
        }

        public void setCompleteTime(String CompleteTime) {
            this.CompleteTime = CompleteTime;
        }

        public Object getPayWay() {
            return PayWay;
        }

        public void setPayWay(Object PayWay) {
            this.PayWay = PayWay;
        }

        public boolean isIsAsynSuccess() {
            return IsAsynSuccess;
        }

        public void setIsAsynSuccess(boolean IsAsynSuccess) {
            this.IsAsynSuccess = IsAsynSuccess;
        }

        public Object getReserve() {
            return Reserve;
        }

        public void setReserve(Object Reserve) {
            this.Reserve = Reserve;
        }

        public Object getOrderDetails() {
            return OrderDetails;
        }

        public void setOrderDetails(Object OrderDetails) {
            this.OrderDetails = OrderDetails;
        }

        public Object getProvinceName() {
            return ProvinceName;
        }

        public void setProvinceName(Object ProvinceName) {
            this.ProvinceName = ProvinceName;
        }

        public Object getCityName() {
            return CityName;
        }

        public void setCityName(Object CityName) {
            this.CityName = CityName;
        }

        public Object getRegionName() {
            return RegionName;
        }

        public void setRegionName(Object RegionName) {
            this.RegionName = RegionName;
        }

        public Object getUserName() {
            return UserName;
        }

        public void setUserName(Object UserName) {
            this.UserName = UserName;
        }

        public String getOrderTypeDes() {
            return OrderTypeDes;
        }

        public void setOrderTypeDes(String OrderTypeDes) {
            this.OrderTypeDes = OrderTypeDes;
        }
    }
}
