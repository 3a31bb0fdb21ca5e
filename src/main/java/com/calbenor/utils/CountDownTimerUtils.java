/*
 * Drives a text-view button through a countdown. Each tick disables it and shows
 * R.string.again_get with the seconds left, and finishing restores R.string.sand_code and enables
 * it again.
 */
package com.calbenor.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.calbenor.R;

/**
 * 验证码倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final Context mContext;
    private final TextView mTextView;

    public CountDownTimerUtils(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mContext = context;
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Adding 999 before dividing rounds up, so 4001 ms shows 5s and 1 ms shows 1s rather than
        // 0s.
        mTextView.setText(mContext.getString(R.string.again_get) + " (" + (millisUntilFinished + 999) / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mContext.getString(R.string.sand_code));
        mTextView.setEnabled(true);
    }
}
