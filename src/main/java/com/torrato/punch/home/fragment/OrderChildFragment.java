/*
 * Loads the signed-in user's orders and shows each one as a row in a pull-to-refresh list, with a
 * no-data text shown when the list ends up empty. A POST goes to a URL ending in the id kept in
 * shared preferences, and the reply is parsed with Gson into the fragment's orderList field. The
 * inner adapter reads that same field directly, so the callback fills the list and then notifies
 * the adapter. onCreateView and onResume each run initView and then initData, and every pass
 * builds a fresh list and adapter before sending a new request. Tapping a row's view text opens
 * OrderDetailActivity with that row's order attached.
 */
package com.torrato.punch.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrato.punch.R;
import com.torrato.punch.bean.OrderListBean;
import com.torrato.punch.home.activity.OrderDetailActivity;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Xutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;

public class OrderChildFragment extends Fragment {

    private View contentView;
    private int tag = 0;
    private PullToRefreshListView mlistview;
    private OrderAdapter orderAdapter;
    private ArrayList<OrderListBean.DataBean> orderList;

    private TextView nodata;

    /**
     * OrderFragment calls this with 0 before the fragment is shown.
     */
    public void setTag(int i) {
        tag = i;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_order_child, container, false);
        initView(contentView);
        initData();


        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogDebug.err("-onResume==----------------------");
        // onResume also follows onCreateView on first display, so on that first display the views
        // are set up twice and two requests are sent.
        initView(contentView);
        initData();
    }

    private void initView(View contentView) {
        // orderList must exist before the adapter is attached, because the list view may call
        // getCount, which reads this field, as soon as the adapter is set.
        orderList = new ArrayList<>();
        mlistview = (PullToRefreshListView) contentView.findViewById(R.id.pulltorefresh);
        orderAdapter = new OrderAdapter();
        mlistview.setAdapter(orderAdapter);
        nodata = (TextView) contentView.findViewById(R.id.nodata);
    }

    private void initData() {
        String id = SharedPreferencesUtils.getId(getContext());
        // The posted map is empty, so the user is identified only by the id added to the path.
        String urlstring = "https://order-service.example/api/Order/My/" + id;
        HashMap<String, Object> map = new HashMap<>();
        Xutils.post(urlstring, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogDebug.err("我的订单列表 result=" + result);
                Gson gson = new Gson();
                // The list is cleared before parsing, so a reply whose success flag is false
                // leaves it empty and the check below shows the no-data text.
                orderList.clear();
                OrderListBean orderListBean = gson.fromJson(result, OrderListBean.class);
                if (orderListBean.isIsSuccess()) {
                    List<OrderListBean.DataBean> data = orderListBean.getData();
                    // A success without a data array is shown as no orders.
                    if (data != null) {
                        orderList.addAll(data);
                    }
                    orderAdapter.notifyDataSetChanged();
                }
                // Visibility is decided after both branches, from whatever the list now holds.
                if (orderList.size() > 0) {
                    nodata.setVisibility(View.GONE);
                } else {
                    nodata.setVisibility(View.VISIBLE);
                }
            }

            // Network errors leave the list and the no-data text unchanged, and tell the worker.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isAdded guards getContext, which can be null if the fragment has left its
                // activity before the request fails.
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
     * Inner, non-static class, so it can read the fragment's orderList and call getActivity and
     * startActivity.
     */
    public class OrderAdapter extends BaseAdapter {
        private Context context;

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int i) {
            return orderList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            context = viewGroup.getContext();
            Holder holder;
            // Recycled rows reuse the Holder stored in the view's tag, so findViewById runs only
            // when a row view is first inflated.
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_item, null);
                holder.order_num = (TextView) view.findViewById(R.id.order_num);
                holder.dianjichakan = (TextView) view.findViewById(R.id.dianjichakan);
                holder.address = (TextView) view.findViewById(R.id.address);
                holder.phoneNum = (TextView) view.findViewById(R.id.phoneNum);
                holder.riqi = (TextView) view.findViewById(R.id.riqi);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            final OrderListBean.DataBean dataBean = orderList.get(i);

            // The listener is set on every bind, so a recycled row opens its current order, not
            // the one it showed before.
            holder.dianjichakan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    // Passing the bean as an extra requires DataBean to be Serializable or
                    // Parcelable.
                    intent.putExtra("data", dataBean);
                    startActivity(intent);

                }
            });

            holder.order_num.setText(dataBean.getOrderNum());
            holder.address.setText(dataBean.getAddress());

            String receiverPhone = dataBean.getPhone();
            // A null phone is set to an empty string so a recycled row does not keep the previous
            // row's number.
            if (receiverPhone != null) {
                holder.phoneNum.setText(receiverPhone);
            } else {
                holder.phoneNum.setText("");
            }
            // Show only the date part of the timestamp
            String createTime = dataBean.getCreateTime();
            // ts[0] is the text before the first T, so for a value like dTt the row shows d, and a
            // value with no T is shown whole.
            String[] ts = createTime.split("T");
            holder.riqi.setText(ts[0]);


            return view;
        }

        class Holder {
            TextView order_num, dianjichakan, address, phoneNum, riqi;
        }
    }

}
