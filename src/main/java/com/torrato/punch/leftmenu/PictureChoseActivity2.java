/*
 * Reuses the chooser but sends the picked path to CutPicture with type 1003, then finishes without
 * setting a result for its own caller.
 */
package com.torrato.punch.leftmenu;

import android.content.Intent;

/**
 * 选头像：选好后进入裁剪
 */
public class PictureChoseActivity2 extends PictureChose {

    @Override
    protected void onPicked(String path) {
        Intent intent = new Intent(this, CutPicture.class);
        intent.putExtra("pic", path);
        intent.putExtra("type", 1003);
        startActivity(intent);
        finish();
    }
}
