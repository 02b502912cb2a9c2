/*
 * Home screen built on a drawer layout: its left menu opens three detail screens, and a tab strip
 * is bound to a ViewPager of three fragments. onCreate looks up the views and routes the menu
 * button and the three menu rows to the single onClick. It then builds the fragment and title
 * lists and hands them to the pager adapter nested in OrderFragment. setupWithViewPager runs after
 * the adapter is set, so the tabs take their labels from it.
 */
package com.torrato.punch;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrato.punch.home.fragment.OrderFragment;
import com.torrato.punch.home.fragment.RealtimeFragment;
import com.torrato.punch.home.fragment.WatingFragment;
import com.torrato.punch.leftmenu.BalanceDetailActivity;
import com.torrato.punch.leftmenu.MasterIinfoActivity;
import com.torrato.punch.leftmenu.SystemMessageActivity;

import java.util.ArrayList;

/**
 * 首页：实时、待完成、订单三页，左侧菜单
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private DrawerLayout drawer_layout;
    private ImageView main_menu;
    private TabLayout main_tablayout;
    private ViewPager main_viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        main_menu = (ImageView) findViewById(R.id.main_menu);
        main_tablayout = (TabLayout) findViewById(R.id.main_tablayout);
        main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);

        main_menu.setOnClickListener(this);
        findViewById(R.id.menu_me).setOnClickListener(this);
        findViewById(R.id.menu_message).setOnClickListener(this);
        findViewById(R.id.menu_balance).setOnClickListener(this);

        // The fragment and title lists are filled in the same order, so the first label goes with
        // RealtimeFragment, the second with WatingFragment and the third with OrderFragment. A new
        // page has to be added to both lists.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new RealtimeFragment());
        fragments.add(new WatingFragment());
        fragments.add(new OrderFragment());
        ArrayList<String> titles = new ArrayList<>();
        titles.add("实时");
        titles.add("待完成");
        titles.add("订单");
        main_viewpager.setAdapter(new OrderFragment.TabFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        main_tablayout.setupWithViewPager(main_viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The menu button opens the drawer from the start edge. Each menu row closes that
            // drawer before starting its screen, so the drawer is shut when the user comes back.
            case R.id.main_menu:
                drawer_layout.openDrawer(GravityCompat.START);
                break;
            case R.id.menu_me:
                drawer_layout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, MasterIinfoActivity.class));
                break;
            case R.id.menu_message:
                drawer_layout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, SystemMessageActivity.class));
                break;
            case R.id.menu_balance:
                drawer_layout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, BalanceDetailActivity.class));
                break;
        }
    }
}
