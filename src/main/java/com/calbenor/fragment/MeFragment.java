/*
 * Drives the personal-center screen. initView wires each row to onClick and fills the name label
 * and the password row from SPUtils preferences, and onResume reloads the avatar and nickname each
 * time the screen returns. Most taps open another activity. The clear row clears the
 * CacheMemoryUtils cache only on its first tap per fragment instance, and logout finishes every
 * activity, opens login and blanks the stored token.
 */
package com.calbenor.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CacheMemoryUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.R;
import com.calbenor.activity.AboutActivity;
import com.calbenor.activity.BleScanActivity;
import com.calbenor.activity.InputCarInfoActivity;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.MeSetActivity;
import com.calbenor.activity.ModificationLanguageActivity;
import com.calbenor.activity.ModificationPasswordActivity;
import com.calbenor.base.FatherFragment;
import com.calbenor.utils.GlideUtils;

/**
 * 个人中心
 */
public class MeFragment extends FatherFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void setUpView() {

    }

    @Override
    protected void initView() {
        mGroup.findViewById(R.id.iv_set).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_bangding).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_modification_psw).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_clear).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_input_car_info).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_about).setOnClickListener(this);
        mGroup.findViewById(R.id.bt_logout).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_language).setOnClickListener(this);
        mGroup.findViewById(R.id.iv_header).setOnClickListener(this);
        // An empty or missing nickname falls back to the app name.
        String nickName = SPUtils.getInstance().getString("nickName");
        if (nickName != null && !TextUtils.isEmpty(nickName)) {
            ((TextView) mGroup.findViewById(R.id.tv_name)).setText(nickName);
        } else {
            ((TextView) mGroup.findViewById(R.id.tv_name)).setText(mContext.getResources().getString(R.string.app_name));
        }
        // A loginType of 1 hides the change-password card; any other value, including a missing
        // one, leaves it shown.
        if (SPUtils.getInstance().getInt("loginType")==1){
            mGroup.findViewById(R.id.cv_modification_psw).setVisibility(View.GONE);
        }
    }

    /**
     * Kept only in memory, so it resets when the fragment is recreated.
     */
    private boolean isClear;

    /**
     * Runs after initView and on every return to the screen, so the stored nickname overrides the
     * label each time. As in initView, an empty stored name shows the app name.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageView ivHeader = mGroup.findViewById(R.id.iv_header);
        String headImg = SPUtils.getInstance().getString("headImg");
        String nickName = SPUtils.getInstance().getString("nickName");
        GlideUtils.loadCircleImage(mContext, headImg, ivHeader);
        ((TextView) mGroup.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(nickName) ? mContext.getResources().getString(R.string.app_name) : nickName);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_clear:
                // The first tap clears the cache and shows the success toast; every later tap on
                // the same instance only shows the other toast.
                if (!isClear) {
                    CacheMemoryUtils.getInstance().clear();
                    ToastUtils.showShort(R.string.clear_succeed);
                } else {
                    ToastUtils.showShort(R.string.clear_dispense_with);
                }
                isClear = true;
                break;
            case R.id.rl_bangding:
                intent = new Intent(mContext, BleScanActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about:
                intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_header:
                startActivity(new Intent(mContext, MeSetActivity.class));
                break;
            case R.id.rl_modification_psw:
                startActivity(new Intent(mContext, ModificationPasswordActivity.class));
                break;
            case R.id.rl_input_car_info:
                startActivity(new Intent(mContext, InputCarInfoActivity.class));
                break;
            case R.id.rl_language:
                startActivity(new Intent(mContext, ModificationLanguageActivity.class));
                break;
            case R.id.bt_logout:
                // Every activity is finished first, then login is started, and only after that is
                // the token set to an empty string.
                ActivityUtils.finishAllActivities();
                ActivityUtils.startActivity(LoginActivity.class);
                SPUtils.getInstance().put("token", "");
                break;
        }

    }

}
