/*
 * Displays the activity_balance_detail layout and does nothing else; no data is loaded or handled
 * here.
 */
package com.torrato.punch.leftmenu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torrato.punch.R;

public class BalanceDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_detail);
    }
}
