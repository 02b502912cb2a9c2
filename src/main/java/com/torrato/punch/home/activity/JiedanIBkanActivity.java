/*
 * Shows a fixed screen titled 接单必看 that loads no data, and its back arrow finishes the activity.
 */
package com.torrato.punch.home.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrato.punch.R;

public class JiedanIBkanActivity extends AppCompatActivity {
    private ImageView back;
    private TextView head_name, save;
    private RelativeLayout activity_jiedan_ibkan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiedan_ibkan);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        head_name = (TextView) findViewById(R.id.head_name);
        save = (TextView) findViewById(R.id.save);
        activity_jiedan_ibkan = (RelativeLayout) findViewById(R.id.activity_jiedan_ibkan);
        // The back arrow closes this screen and returns to the activity that started it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_name.setText("接单必看");
    }
}
