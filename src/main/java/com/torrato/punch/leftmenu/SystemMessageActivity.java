/*
 * Shows the signed-in worker's system notices in a pull-to-refresh list. initData creates dataList
 * and the adapter, attaches the adapter, then requests one page of messages. On success the parsed
 * items are appended to dataList, which the adapter reads directly, and the empty-state view is
 * hidden once the list holds any entry.
 */
package com.torrato.punch.leftmenu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrato.punch.Base.BaseActivity;
import com.torrato.punch.R;
import com.torrato.punch.bean.MessageListBean;
import com.torrato.punch.tool.LogDebug;
import com.torrato.punch.tool.SharedPreferencesUtils;
import com.torrato.punch.tool.Xutils;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemMessageActivity extends BaseActivity{

    private ImageView back;
    private TextView head_name;
    private TextView save;
    private PullToRefreshListView pulltorefresh;
    private MessageAdapter messageAdapter;
    private TextView nodata;
    /**
     * Backing list shared with MessageAdapter; initData creates it before the adapter is attached,
     * so getCount never sees null.
     */
    private List<MessageListBean.DataBean> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initView();
        initData();
    }

    @Override
    public void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        head_name = findViewById(R.id.head_name);
        save = findViewById(R.id.save);
        pulltorefresh = findViewById(R.id.pulltorefresh);
        nodata = findViewById(R.id.nodata);

    }

    @Override
    public void initData() {
        head_name.setText("系统通知");

        dataList = new ArrayList<>();
        messageAdapter = new MessageAdapter();
        // The adapter is attached while the list is still empty; when data arrives,
        // notifyDataSetChanged redraws the rows from dataList.
        pulltorefresh.setAdapter(messageAdapter);

        requestMessageList();
    }

    private void requestMessageList(){
        String myMsg = "https://test-server.example/api/Worker/MyMsg/"+ SharedPreferencesUtils.getId(this);
        HashMap<String, Object> map = new HashMap<>();
        // Requests a single page: up to 10 items from page index 0.
        map.put("psize",10);
        map.put("pager",0);

        Xutils.post(myMsg, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogDebug.err("myMsg result= " + result);
                Gson gson = new Gson();
                // Gson maps the reply onto MessageListBean; isIsSuccess is the bean's getter for
                // the success flag.
                MessageListBean messageListBean = gson.fromJson(result, MessageListBean.class);
                if (messageListBean.isIsSuccess()){
                    List<MessageListBean.DataBean> data = messageListBean.getData();
                    // New items are appended to whatever dataList already holds.
                    dataList.addAll(data);
                    messageAdapter.notifyDataSetChanged();

                    // nodata is hidden only when entries exist; on an empty or failed reply it
                    // keeps its layout visibility.
                    if (dataList.size()>0){
                        nodata.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // toast is inherited from BaseActivity.
                toast.showText("请检查网络后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public class MessageAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            // Row count comes straight from dataList, so it must change only together with
            // notifyDataSetChanged.
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycled row views keep their ViewHolder in the tag, so inflating and the
            // findViewById calls happen only once per row view.
            if (view==null){
                viewHolder = new ViewHolder();
                view = View.inflate(viewGroup.getContext(),R.layout.adapter_message_item,null);
                viewHolder.title= view.findViewById(R.id.message_title);
                viewHolder.content= view.findViewById(R.id.message_content);
                viewHolder.time= view.findViewById(R.id.massage_time);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Every field is set on each call, because a recycled view still shows the text of the
            // row it held before.
            MessageListBean.DataBean dataBean = dataList.get(i);
            viewHolder.title.setText(dataBean.getTitle());
            viewHolder.content.setText(dataBean.getDes());
            viewHolder.time.setText(dataBean.getCreateTime());



            return view;
        }

        /**
         * Caches the three text views of one row.
         */
        class ViewHolder{
            TextView title,content,time;
        }
    }


}
