/*
 * Wraps a dialog built from the progress layout. Back presses and outside taps cannot cancel it,
 * so every show needs a matching dismiss from code; setJiazai_text changes its label, even while
 * it is showing.
 */
package com.torrato.punch.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torrato.punch.R;

public class DialogProgress {
    private final Dialog dialog;
    private final TextView jiazaiText;

    public DialogProgress(View parent, Context context) {
        View view = View.inflate(context, R.layout.dialog_progress, null);
        jiazaiText = (TextView) view.findViewById(R.id.jiazai_text);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setJiazai_text(String text) {
        jiazaiText.setText(text);
    }
}
