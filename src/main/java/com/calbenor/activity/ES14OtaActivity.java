/*
 * Shows two version strings from the "versionBle" and "version" extras on a read-only screen, and
 * the back icon closes it. All setup happens in initValues, while initView and doOperate stay
 * empty.
 */
package com.calbenor.activity;

import android.view.View;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.FatherActivity;

public class ES14OtaActivity extends FatherActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_es14_ota;
    }


    @Override
    protected void initValues() {
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
        String versionBle = getIntent().getStringExtra("versionBle");
        String version = getIntent().getStringExtra("version");
        ((TextView) findViewById(R.id.tv_versions)).setText(versionBle);
        ((TextView) findViewById(R.id.tv_version)).setText(version);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    protected void initView() {


    }

    @Override
    protected void doOperate() {

    }


}
