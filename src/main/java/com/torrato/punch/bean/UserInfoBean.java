/*
 * Holds one response-shaped record: an outer wrapper with a success flag, two loosely typed extras
 * and a nested DataBean of identity, contact, location and numeric fields. Every member is a
 * private field with a public getter and setter that read or assign it directly, with no
 * validation, conversion or side effects. No state is shared between instances and no call order
 * is needed. A fresh object reads as 0, 0.0, false or null until its setters run, and the nested
 * DataBean is reachable only after setData has been given one.
 */
package com.torrato.punch.bean;

public class UserInfoBean {
    /**
     * Data starts null, so getData returns null until setData is called; a caller chaining
     * getData().getName() must check it first.
     */
    private DataBean Data;
    /**
     * IsSuccess is a primitive, so an unset wrapper reports false rather than null; the getter
     * keeps the field's capital letter, which gives the doubled name isIsSuccess.
     */
    private boolean IsSuccess;
    /**
     * Reserve and Tips are typed Object, so they accept any value including null, and callers must
     * test and cast what they read back.
     */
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

    /**
     * Stores the reference itself, not a copy, so later changes to a mutable object passed in show
     * through getReserve.
     */
    public void setReserve(Object Reserve) {
        this.Reserve = Reserve;
    }

    /**
     * DataBean is a static nested class, so it can be built without a UserInfoBean and attached
     * through setData; WatingfororderBean declares its own unrelated DataBean, so code using both
     * must write UserInfoBean.DataBean.
     */
    public static class DataBean {
        /**
         * ID, SuperiorId, AgentId, ProvinceId, CityId and DistrictId are primitive ints defaulting
         * to 0, so an id that was never set cannot be told apart from an explicit 0.
         */
        private int ID;
        private String Name;
        private String Password;
        private String WithdrawPwd;
        private int Gender;
        private String Avatar;
        private String Phone;
        private int SuperiorId;
        private int AgentId;
        /**
         * Balance, Score, TotalIncome, Longitude and Latitude are doubles that read 0.0 when never
         * set.
         */
        private double Balance;
        private int Credit;
        private int ProvinceId;
        private int CityId;
        private int DistrictId;
        private double Score;
        private int AuthStatus;
        /**
         * CreateTime is kept as a String and never parsed, so any date handling or sorting by time
         * is left to the caller.
         */
        private String CreateTime;
        private double Longitude;
        private double Latitude;
        private int Status;
        private double TotalIncome;
        /**
         * The name fields are typed Object while their matching ids are ints, so ProvinceId can be
         * 3 while ProvinceName is still null; nothing here keeps an id and its name in step.
         */
        private Object SuperiorName;
        private Object AgentName;
        private Object ProvinceName;
        private Object CityName;
        private Object DistrictName;
        private int OrderQty;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String Password) {
            this.Password = Password;
        }

        public String getWithdrawPwd() {
            return WithdrawPwd;
        }

        public void setWithdrawPwd(String WithdrawPwd) {
            this.WithdrawPwd = WithdrawPwd;
        }

        public int getGender() {
            return Gender;
        }

        public void setGender(int Gender) {
            this.Gender = Gender;
        }

        public String getAvatar() {
            return Avatar;
        }

        public void setAvatar(String Avatar) {
            this.Avatar = Avatar;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }

        public int getSuperiorId() {
            return SuperiorId;
        }

        public void setSuperiorId(int SuperiorId) {
            this.SuperiorId = SuperiorId;
        }

        public int getAgentId() {
            return AgentId;
        }

        public void setAgentId(int AgentId) {
            this.AgentId = AgentId;
        }

        public double getBalance() {
            return Balance;
        }

        public void setBalance(double Balance) {
            this.Balance = Balance;
        }

        public int getCredit() {
            return Credit;
        }

        public void setCredit(int Credit) {
            this.Credit = Credit;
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

        public double getScore() {
            return Score;
        }

        public void setScore(double Score) {
            this.Score = Score;
        }

        public int getAuthStatus() {
            return AuthStatus;
        }

        public void setAuthStatus(int AuthStatus) {
            this.AuthStatus = AuthStatus;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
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

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public Object getSuperiorName() {
            return SuperiorName;
        }

        public void setSuperiorName(Object SuperiorName) {
            this.SuperiorName = SuperiorName;
        }

        public Object getAgentName() {
            return AgentName;
        }

        public void setAgentName(Object AgentName) {
            this.AgentName = AgentName;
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

        public Object getDistrictName() {
            return DistrictName;
        }

        public void setDistrictName(Object DistrictName) {
            this.DistrictName = DistrictName;
        }

        public int getOrderQty() {
            return OrderQty;
        }

        public void setOrderQty(int OrderQty) {
            this.OrderQty = OrderQty;
        }

        /**
         * This getter and setter sit after getOrderQty although the field is declared before
         * SuperiorName; method order has no effect on behaviour.
         */
        public double getTotalIncome() {
            return TotalIncome;
        }

        public void setTotalIncome(double TotalIncome) {
            this.TotalIncome = TotalIncome;
        }
    }
}
