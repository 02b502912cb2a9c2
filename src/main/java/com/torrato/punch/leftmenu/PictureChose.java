/*
 * Screen with no layout of its own: it opens the system content chooser for images and turns the
 * chosen Uri into a readable local file path. It hands that path to onPicked, which by default
 * returns it to the caller wrapped in a Picture under result code 4000. A cancel, an error or an
 * unreadable source just finishes with no result set. Subclasses override onPicked to send the
 * path elsewhere.
 */
package com.torrato.punch.leftmenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torrato.punch.bean.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从系统相册选一张图片，返回它的本地文件路径
 */
public class PictureChose extends AppCompatActivity {
    private static final int PICK_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a recreated activity waits for the pending result
        // instead of opening a second chooser.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = getLocalPath(data.getData());
        }
        if (path == null) {
            finish();
        } else {
            onPicked(path);
        }
    }

    /**
     * 非 file 的 Uri 复制到缓存目录；复制失败返回 null
     */
    private String getLocalPath(Uri uri) {
        // A file Uri already names a path. Any other scheme, such as content, is streamed into a
        // new temp file in the cache directory, named with a .jpg suffix whatever the source type.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("pic", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onPicked(String path) {
        Intent intent = new Intent();
        intent.putExtra("chosePic", new Picture(path));
        // The caller must check result code 4000 and read the Picture from the chosePic extra.
        setResult(4000, intent);
        finish();
    }
}
