/*
 * Base for screens that creates the shared toast helper in onCreate, so subclasses must call
 * super.onCreate before using toast; initView and initData are abstract hooks that each subclass
 * calls itself.
 */
package com.torrato.punch.Base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torrato.punch.tool.ToastUtils;

public abstract class BaseActivity extends AppCompatActivity {
    protected ToastUtils toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = ToastUtils.getInstance(this);
    }

    public abstract void initView();

    public abstract void initData();
}
