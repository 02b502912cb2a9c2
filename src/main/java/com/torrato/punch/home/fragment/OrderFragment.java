/*
 * Hosts the order tabs by pairing a TabLayout with a ViewPager whose pages come from
 * TabFragmentPagerAdapter. initView must run before initData, since initData reads the page list
 * and the views that initView fills in. CHANNELS holds one title, matching the single
 * OrderChildFragment page.
 */
package com.torrato.punch.home.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrato.punch.R;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment {
    /**
     * Each entry adds one tab title, and the pager adapter maps page positions onto this list.
     */
    private static final String[] CHANNELS = new String[]{"全部订单"};
    private View contentView;
    private TabLayout real_time_tablayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragmentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_order, container, false);
        initView();
        initData();
        return contentView;
    }

    private void initView() {
        mFragmentList = new ArrayList<>();
        OrderChildFragment orderFragment = new OrderChildFragment();
        orderFragment.setTag(0);
        mFragmentList.add(orderFragment);

        real_time_tablayout = (TabLayout) contentView.findViewById(R.id.real_time_tablayout);
        mViewPager = (ViewPager) contentView.findViewById(R.id.view_pager);

    }

    private void initData() {
        ArrayList<String> list_title = new ArrayList<>();
        for (String channel : CHANNELS) {
            real_time_tablayout.addTab(real_time_tablayout.newTab().setText(channel));
            list_title.add(channel);
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        TabFragmentPagerAdapter tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), mFragmentList, list_title);
        mViewPager.setAdapter(tabFragmentPagerAdapter);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(real_time_tablayout));
        // setupWithViewPager rebuilds the tabs from the adapter, so the labels shown come from
        // getPageTitle rather than from the tabs added in the loop.
        real_time_tablayout.setupWithViewPager(mViewPager);
    }

    public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList;
        private List<String> list_Title;

        public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> list_title) {
            super(fm);
            // The lists are kept by reference, so pages or titles added to them later are seen by
            // the adapter.
            this.mFragmentList = list;
            this.list_Title = list_title;

        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo lets pages outnumber titles, so with one title page 2 gives 2 % 1 = 0 and
            // reuses the first title.
            return list_Title.get(position % list_Title.size());
        }
    }

}
