/*
 * Countdown that appends the remaining seconds in brackets to the text captured at construction,
 * without changing whether the view is clickable.
 */
package com.torrato.punch.tool;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownTimerUtils2 extends CountDownTimer {
    private final TextView textView;
    private final CharSequence originalText;

    public CountDownTimerUtils2(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.originalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up like the other timer: with the text "Send" and 4500 ms left it shows
        // "Send(5s)".
        textView.setText(originalText + "(" + (millisUntilFinished + 999) / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        textView.setText(originalText);
    }
}
