/*
 * Startup router: reads the saved token and loginType and opens either the guidance screen or the
 * main screen, then closes itself so back does not return here.
 */
package com.calbenor.activity;

import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.calbenor.MainActivity;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;

public class InitializeActivity extends FatherActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_initialize;
    }

    @Override
    protected void initValues() {
        String token = SPUtils.getInstance().getString("token");
        int loginType = SPUtils.getInstance().getInt("loginType");
        // Guidance opens only when the token is empty and loginType is not 1. For example, an
        // empty token with loginType 1 still goes to MainActivity.
        if (token.isEmpty() && loginType != 1) {
            startActivity(new Intent(InitializeActivity.this, GuidanceActivity.class));
        } else {
            startActivity(new Intent(InitializeActivity.this, MainActivity.class));
        }
        // Finishing removes this screen from the back stack.
        finish();


    }

    @Override
    protected void initView() {

    }

    @Override
    protected void doOperate() {

    }


}
