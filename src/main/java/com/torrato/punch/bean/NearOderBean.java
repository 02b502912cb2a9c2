/*
 * Gson target for a reply carrying one order object in Data together with the IsSuccess flag;
 * field names match the JSON keys.
 */
package com.torrato.punch.bean;

public class NearOderBean {
    private DataBean Data;
    private boolean IsSuccess;
    private String Tips;

    public DataBean getData() {
        return Data;
    }

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public static class DataBean {
        private int ID;
        private String Address;
        private String Phone;
        /**
         * Typed Object so the JSON value may be a string, a number or null without failing the
         * parse. Callers must check its runtime type before use.
         */
        private Object ServiceTime;
        private String Memo;
        private String OrderTypeDes;

        public int getID() {
            return ID;
        }

        public String getAddress() {
            return Address;
        }

        public String getPhone() {
            return Phone;
        }

        public Object getServiceTime() {
            return ServiceTime;
        }

        public String getMemo() {
            return Memo;
        }

        public String getOrderTypeDes() {
            return OrderTypeDes;
        }
    }
}
