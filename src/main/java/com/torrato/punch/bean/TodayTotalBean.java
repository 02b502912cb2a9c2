/*
 * Gson target for a reply whose Data is a single object of profile fields and numeric counters,
 * with getters only; Gson fills the private fields by name from the JSON keys.
 */
package com.torrato.punch.bean;

public class TodayTotalBean {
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
        private String Name;
        private String Avatar;
        /**
         * ID, the two order counts and both status fields are int, and the other numbers are
         * double. A fractional JSON value such as 2.5 for an int field makes Gson throw instead of
         * rounding, and a missing key leaves the field at 0.
         */
        private int TodayOrderCount;
        private double TodayIncome;
        private int TotalOrderCount;
        private double Score;
        private int AuthStatus;
        private int Status;
        private double ServiceResponseRate;
        private double ServiceIndex;

        public int getID() {
            return ID;
        }

        public String getName() {
            return Name;
        }

        public String getAvatar() {
            return Avatar;
        }

        public int getTodayOrderCount() {
            return TodayOrderCount;
        }

        public double getTodayIncome() {
            return TodayIncome;
        }

        public int getTotalOrderCount() {
            return TotalOrderCount;
        }

        public double getScore() {
            return Score;
        }

        public int getAuthStatus() {
            return AuthStatus;
        }

        public int getStatus() {
            return Status;
        }

        public double getServiceResponseRate() {
            return ServiceResponseRate;
        }

        public double getServiceIndex() {
            return ServiceIndex;
        }
    }
}
