/*
 * Shows the app's about screen: a version label plus two links that open the user agreement or
 * privacy page in WebActivity. Each link picks a Chinese or English page from the language
 * settings held in Consts. onClick relies on the language field captured in initView.
 */
package com.calbenor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.network.Api;
import com.calbenor.utils.language.Consts;

public class AboutActivity extends FatherActivity implements View.OnClickListener {
    private String language;
    private ImageView image;
    private TextView tvVersion;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initValues() {
        setSystemStatusBarColor(R.color.color_FFFFFF,true);
        findViewById(R.id.iv_back).setOnClickListener(this);

        findViewById(R.id.tv_userAgreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Captured once, so a later change to Consts.SYSTEM_LANGUAGE does not change which pages
        // the links open.
        language = Consts.SYSTEM_LANGUAGE;
         image = findViewById(R.id.image);
         tvVersion = findViewById(R.id.version);

        // When requests go to the test base URL, the version gets a leading "c", so the label
        // differs from the production one; e.g. version name 2.1.0 shows as c2.1.0.
        if (Api.getBaseUrl().equals("http://test-api.scooter.example/")){
            tvVersion.setText(getString(R.string.edition, "c"+AppUtils.getAppVersionName()));
        }else   tvVersion.setText(getString(R.string.edition, AppUtils.getAppVersionName()));

        if (language.equals("zh") && !Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans")) {
            Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN");
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_userAgreement:
                // The Chinese page is chosen only when the captured language is zh and the tag is
                // Simplified (it contains zh-Hans or equals zh-CN). For example, zh with
                // zh-Hant-TW falls through to the English page.
                if (language.equals("zh") && (Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans") || Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN")))
                    WebActivity.start(AboutActivity.this, "http://app.scooter.example/userAgreement/zh/userAgreement.html", getResources().getString(R.string.user_agreement));
                else WebActivity.start(AboutActivity.this, "http://app.scooter.example/userAgreement/en/userAgreement.html", getResources().getString(R.string.user_agreement));
                break;
            case R.id.tv_privacy:
                // Same language test as the agreement link, applied to the privacy page.
                if (language.equals("zh") && (Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans") || Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN")))
                    WebActivity.start(AboutActivity.this, "http://app.scooter.example/privacy/zh/privacy.html", getResources().getString(R.string.privacy));
                else WebActivity.start(AboutActivity.this, "http://app.scooter.example/privacy/en/privacy.html", getResources().getString(R.string.privacy));
                break;
        }
    }

    @Override
    protected void doOperate() {

    }
}
