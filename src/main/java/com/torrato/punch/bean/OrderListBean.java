/*
 * Gson target for a reply whose Data is a list of orders. Each order also implements Parcelable,
 * so it can be put into an Intent or Bundle and rebuilt on the other side. Gson fills the fields
 * by name from the JSON, while the Parcel constructor and writeToParcel copy the same eleven
 * fields.
 */
package com.torrato.punch.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderListBean {
    private List<DataBean> Data;
    private boolean IsSuccess;
    private String Tips;

    public List<DataBean> getData() {
        return Data;
    }

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public static class DataBean implements Parcelable {
        private int ID;
        private String OrderNum;
        private String Address;
        private String Phone;
        private String ServiceTime;
        private String Memo;
        private double Amount;
        private String CreateTime;
        private String ArriveTime;
        private String CompleteTime;
        private String OrderTypeDes;

        /**
         * Reads fields in exactly the order writeToParcel writes them: an int, five strings, a
         * double, then four strings. Reordering or adding a field on only one side shifts every
         * later read and yields wrong values.
         */
        protected DataBean(Parcel in) {
            ID = in.readInt();
            OrderNum = in.readString();
            Address = in.readString();
            Phone = in.readString();
            ServiceTime = in.readString();
            Memo = in.readString();
            Amount = in.readDouble();
            CreateTime = in.readString();
            ArriveTime = in.readString();
            CompleteTime = in.readString();
            OrderTypeDes = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ID);
            dest.writeString(OrderNum);
            dest.writeString(Address);
            dest.writeString(Phone);
            dest.writeString(ServiceTime);
            dest.writeString(Memo);
            dest.writeDouble(Amount);
            dest.writeString(CreateTime);
            dest.writeString(ArriveTime);
            dest.writeString(CompleteTime);
            dest.writeString(OrderTypeDes);
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android unparcels the class through a public static field with exactly this name; it
         * delegates to the Parcel constructor.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public int getID() {
            return ID;
        }

        public String getOrderNum() {
            return OrderNum;
        }

        public String getAddress() {
            return Address;
        }

        public String getPhone() {
            return Phone;
        }

        public String getServiceTime() {
            return ServiceTime;
        }

        public String getMemo() {
            return Memo;
        }

        public double getAmount() {
            return Amount;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public String getArriveTime() {
            return ArriveTime;
        }

        public String getCompleteTime() {
            return CompleteTime;
        }

        public String getOrderTypeDes() {
            return OrderTypeDes;
        }
    }
}
