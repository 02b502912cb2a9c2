/*
 * Wraps the two xUtils calls the app relies on: a form POST built from a map, and a square image
 * bound to a view. Request answers and errors reach the caller only through the CommonCallback it
 * passes in.
 */
package com.torrato.punch.tool;

import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

public class Xutils {

    public static void post(String url, HashMap<String, Object> map, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Every value is sent as text through String.valueOf, so an Integer 202 goes as "202"
            // and a null value as "null". The map itself must not be null.
            params.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        x.http().post(params, callback);
    }

    // xUtils loads a path starting with "/" as a local file, anything else by its scheme
    public static void setRemoteSquareImg(ImageView imageView, String urlOrPath) {
        ImageOptions options = new ImageOptions.Builder()
                .setSquare(true)
                .build();
        // Square is the only option set, so a 60×40 source shows cropped or fitted to equal sides
        // rather than in its own shape.
        x.image().bind(imageView, urlOrPath, options);
    }
}
