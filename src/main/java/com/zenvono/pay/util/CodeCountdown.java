/*
 * Drives a verification-code button with a CountDownTimer that ticks once a second for 60 seconds.
 */
package com.zenvono.pay.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The 60-second wait after a verification code was sent: the button is disabled and shows the
 * seconds left, then gets its own text back. Calling onFinish ends the wait at once.
 */
public class CodeCountdown extends CountDownTimer {

    private final TextView button;
    private final CharSequence idleText;

    public CodeCountdown(Context context, TextView button) {
        super(60 * 1000, 1000);
        this.button = button;
        // The button's text at construction is kept so onFinish can restore it.
        this.idleText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up: 59001 ms left shows 60s, and 58999 ms shows 59s.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // Stops any pending ticks when onFinish is called directly before the time has run out.
        cancel();
        button.setEnabled(true);
        button.setText(idleText);
    }
}
