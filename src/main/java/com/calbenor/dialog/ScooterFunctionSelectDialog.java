/*
 * Bottom dialog that lets the user pick one scooter setting, with `type` choosing what it shows.
 * Types 5 and 7 to 11 show a list of up to four tappable items, and type 6 shows a seek bar.
 * show() rebuilds the visible views from `type` on every call, so one instance can be reused after
 * setType. Every click, including the OK button, goes through onClick. onClick maps the clicked
 * item to that type's value, hands the value to SelectInfo, sets isSelect and dismisses.
 */
package com.calbenor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbenor.R;
import com.xw.repo.BubbleSeekBar;

/**
 * Describe:调速模式、促动、灯光、速度提醒、关机、自动锁定、自动巡航 弹窗
 */
public class ScooterFunctionSelectDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView tvTitle, itemOne, itemTwo, itemThree, itemFour;
    /**
     * Set to true by every click before dismiss(). The shown code never resets it, so a reused
     * instance keeps true after its first selection.
     */
    public boolean isSelect;
    /**
     * 5，调速模式
     * 6，促动
     * 7，灯光
     * 8，速度提醒
     * 9，关机
     * 10，自动锁定
     * 11，自动巡航
     */
    private int type;
    /**
     * Last seek-bar value reported on finger lift; 0 until the bar is first released.
     */
    private int progressValue;

    public interface SelectInfo {
        void getSelectInfo(int selectInfo);
    }

    public SelectInfo selectInfo;

    /**
     * selectInfo is called without a null check, so a null callback makes every click throw.
     */
    private void setSelectInfo(int selectInfo) {
        this.selectInfo.getSelectInfo(selectInfo);
    }

    /**
     * The title is always set to the speed-limit-mode string here and is not changed per type in
     * the code shown.
     */
    public ScooterFunctionSelectDialog(Context context, int type, SelectInfo selectInfo) {
        super(context, R.style.DialogBottomStyle);
        this.context = context;
        this.selectInfo = selectInfo;
        this.type = type;
        setContentView(R.layout.dialog_scooter_function_select);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.select_speed_limit_mode);
        itemOne = findViewById(R.id.item_one);
        itemTwo = findViewById(R.id.item_two);
        itemThree = findViewById(R.id.item_three);
        itemFour = findViewById(R.id.item_four);
        itemOne.setOnClickListener(this);
        itemTwo.setOnClickListener(this);
        itemThree.setOnClickListener(this);
        itemFour.setOnClickListener(this);
        // The OK button shares onClick. Its id falls to the default branch, so every item value
        // stays 0 and only type 6 reports a real value (progressValue).
        findViewById(R.id.tv_ok).setOnClickListener(this);

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnimationStyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    @Override
    public void show() {
        // A type outside 5 to 11 matches no case, so the views keep the layout defaults or
        // whatever an earlier show() left.
        switch (type) {
            case 5:
                //调速模式
                findViewById(R.id.ll_click).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_slide).setVisibility(View.GONE);
                findViewById(R.id.item_four).setVisibility(View.VISIBLE);
                itemOne.setText(R.string.economics_mode);
                itemTwo.setText(R.string.balance_mode);
                itemThree.setText(R.string.exercise_mode);
                itemFour.setText(R.string.walk_mode);
                break;
            case 6:
                //促动
                findViewById(R.id.ll_slide).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_click).setVisibility(View.GONE);
                // Runs on every type-6 show, so the seek bar's section labels and listeners are
                // set again each time.
                slideSelect();
                break;
            case 7:
                //灯光
                findViewById(R.id.ll_click).setVisibility(View.VISIBLE);
                // item_four visibility is set explicitly for types 5 and 7 to 11 because the same
                // dialog can be shown again with another type. Type 6 keeps whatever state was left
                // before.
                findViewById(R.id.item_four).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_slide).setVisibility(View.GONE);
                itemOne.setText(R.string.luminance_20);
                itemTwo.setText(R.string.luminance_50);
                itemThree.setText(R.string.luminance_70);
                itemFour.setText(R.string.luminance_100);
                break;
            case 8:
                //速度提醒
                findViewById(R.id.ll_click).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_slide).setVisibility(View.GONE);
                // Speed reminder offers three choices, so the fourth item is hidden. A tap on it
                // could otherwise report 0.
                findViewById(R.id.item_four).setVisibility(View.GONE);
                itemOne.setText(R.string.speed_slow);
                itemTwo.setText(R.string.speed_moderation);
                itemThree.setText(R.string.speed_speediness);
                break;
            case 9:
                //关机
                findViewById(R.id.ll_click).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_slide).setVisibility(View.GONE);
                findViewById(R.id.item_four).setVisibility(View.VISIBLE);
                itemOne.setText(R.string.shutdown_time2);
                itemTwo.setText(R.string.shutdown_time5);
                itemThree.setText(R.string.shutdown_time10);
                itemFour.setText(R.string.shutdown_time15);
                break;
            case 10:
                //自动锁定
                findViewById(R.id.ll_click).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_slide).setVisibility(View.GONE);
                findViewById(R.id.item_four).setVisibility(View.VISIBLE);
                itemOne.setText(R.string.close_auto_lock);
                itemTwo.setText(R.string.auto_lock_1_minute);
                itemThree.setText(R.string.auto_lock_2_minute);
                itemFour.setText(R.string.auto_lock_3_minute);
                break;
            case 11:
                //自动巡航
                findViewById(R.id.ll_click).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_slide).setVisibility(View.GONE);
                // Auto cruise also has three choices, so the fourth item is hidden as in type 8.
                findViewById(R.id.item_four).setVisibility(View.GONE);
                itemOne.setText(R.string.close_auto_cruise);
                itemTwo.setText(R.string.auto_cruise_3s);
                itemThree.setText(R.string.auto_cruise_5s);
                break;
        }
        // The base show() runs after the views are configured, so the first frame already has the
        // right items.
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Each item carries one value per setting type, and the second switch picks the one for
        // `type`. For example, item_two reports 60 for type 10, 5 for type 9 and 50 for type 7.
        int modeNum = 0;
        int selectNum = 0;
        int lightNum = 0;
        int autoLockNum = 0;
        int shutdownNum = 0;
        int cruiseNum = 0;
        switch (v.getId()) {
            case R.id.item_one:
                modeNum = 0;//调速模式
                lightNum = 20;
                autoLockNum = 0;//自动锁定
                shutdownNum = 2;//关机时间
                cruiseNum = 0;//自动巡航
                selectNum = 0;//速度提醒
                break;
            case R.id.item_two:
                modeNum = 1;//调速模式
                lightNum = 50;
                autoLockNum = 60;//自动锁定
                shutdownNum = 5;//关机时间
                cruiseNum = 6;//自动巡航
                selectNum = 50;//速度提醒
                break;
            case R.id.item_three:
                modeNum = 2;//调速模式
                lightNum = 70;
                autoLockNum = 120;//自动锁定
                shutdownNum = 10;//关机时间
                selectNum = 100;//速度提醒
                cruiseNum = 10;//自动巡航
                break;
            // selectNum and cruiseNum stay 0 here. Types 8 and 11 hide this item, so those zeros
            // are not reached through a tap on it.
            case R.id.item_four:
                modeNum = 3;//调速模式
                lightNum = 100;
                autoLockNum = 180;//自动锁定
                shutdownNum = 15;//关机时间
                break;
            default:
                break;
        }
        switch (type) {
            case 5:
                //调速模式
                setSelectInfo(modeNum);
                break;
            // The slider type ignores which view was clicked and reports the last released
            // seek-bar value.
            case 6:
                //促动
                setSelectInfo(progressValue);
                break;
            case 7:
                //灯光
                setSelectInfo(lightNum);

                break;
            case 8:
                //速度提醒
                setSelectInfo(selectNum);
                break;
            case 9:
                //关机
                setSelectInfo(shutdownNum);
                break;
            case 10:
                //自动锁定
                setSelectInfo(autoLockNum);
                break;
            case 11:
                //自动巡航
                setSelectInfo(cruiseNum);
                break;
            default:
                break;
        }
        // The flag is set before dismiss(), so a dismiss listener can tell a made selection from a
        // back press or outside tap. Those still close the dialog because it stays cancelable.
        isSelect = true;
        dismiss();
    }

    /**
     * Takes effect on the next show(). onClick also reads it, so changing the type while the
     * dialog is showing changes which value a click reports.
     */
    public void setType(int type) {
        this.type = type;

    }

    private void slideSelect() {
        BubbleSeekBar seekBar = findViewById(R.id.seekBar);
        TextView tvNum = findViewById(R.id.tv_num);
        // A transparent bubble hides the library's floating value bubble; tv_num shows the value
        // after the finger lifts instead.
        seekBar.setBubbleColor(context.getResources().getColor(R.color.transparent));
        seekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {

                // The array is cleared first so only these labels remain. Type 6 labels sections 0
                // to 9 as "1" to "10". Any other type leaves the array empty, so no section text
                // is drawn.
                array.clear();
                if (type == 6) {
                    array.put(0, "1");
                    array.put(1, "2");
                    array.put(2, "3");
                    array.put(3, "4");
                    array.put(4, "5");
                    array.put(5, "6");
                    array.put(6, "7");
                    array.put(7, "8");
                    array.put(8, "9");
                    array.put(9, "10");
                }
                return array;
            }
        });

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // The value is stored before the text update, so a later OK click reports it even
                // for types without a text case. For example, progress 3 on type 6 shows "3"
                // followed by the gears string.
                progressValue = progress;
                switch (type) {
                    case 6:
                        //促动
                        tvNum.setText(progress + context.getResources().getString(R.string.gears));
                        break;
                    case 9:
                        //关机
                        tvNum.setText(progress + context.getResources().getString(R.string.shutdown_hint));
                        break;
                }
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {


            }
        });
    }
}
