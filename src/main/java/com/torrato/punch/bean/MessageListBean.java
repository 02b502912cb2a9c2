/*
 * Gson target for a reply whose Data is a list of messages, each holding a title, a description
 * and a creation time as strings. Fields are named like the JSON keys because Gson matches by
 * field name.
 */
package com.torrato.punch.bean;

import java.util.List;

public class MessageListBean {
    private List<DataBean> Data;
    private boolean IsSuccess;
    private String Tips;

    public List<DataBean> getData() {
        return Data;
    }

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public static class DataBean {
        private String Title;
        private String Des;
        private String CreateTime;

        public String getTitle() {
            return Title;
        }

        public String getDes() {
            return Des;
        }

        public String getCreateTime() {
            return CreateTime;
        }
    }
}
