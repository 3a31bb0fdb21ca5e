/*
 * Bottom dialog offering four fixed sensitivity values as strings. The constructor colors the item
 * matching the current value passed in. A tap on an item hands that item's string to SelectInfo
 * and closes the dialog.
 */
package com.calbenor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.mylibrary.API_BLE;
import com.calbenor.R;

/**
 * Describe:ABS灵敏弹窗
 */
public class SelectEabsDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private API_BLE _apiBLE;

    /**
     * Each item maps to one fixed string. An id not listed here closes the dialog without
     * reporting anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_one:
                setSelectInfo("256");
                break;
            case R.id.item_two:
                setSelectInfo("3000");
                break;
            case R.id.item_three:
                setSelectInfo("6000");
                break;
            case R.id.item_four:
                setSelectInfo("30000");
                break;
        }
        dismiss();
    }

    public interface SelectInfo {
        void getSelectInfo(String speedValue);
    }

    public SelectInfo selectInfo;

    /**
     * No null check: the callback given to the constructor must not be null, or a tap throws.
     */
    private void setSelectInfo(String speedValue) {
        this.selectInfo.getSelectInfo(speedValue);
    }

    /**
     * The BLE object is only stored. speedValue decides which item is highlighted and must not be
     * null, because a switch on a null String throws a NullPointerException.
     */
    public SelectEabsDialog(Context context, API_BLE apiBLE, String speedValue, SelectInfo selectInfo) {
        super(context, R.style.DialogBottomStyle);
        this.context = context;
        this.selectInfo = selectInfo;
        this._apiBLE = apiBLE;
        setContentView(R.layout.dialog_select_eabs);
        TextView itemOne = findViewById(R.id.item_one);
        TextView itemTwo = findViewById(R.id.item_two);
        TextView itemThree = findViewById(R.id.item_three);
        TextView itemFour = findViewById(R.id.item_four);
        itemOne.setOnClickListener(this);
        itemTwo.setOnClickListener(this);
        itemThree.setOnClickListener(this);
        itemFour.setOnClickListener(this);

        //标记选中
        switch (speedValue) {
            // Strings are compared with equals(). A value that matches none of the four, such as
            // "500", leaves every item in its default color.
            case "256":
                itemOne.setTextColor(context.getResources().getColor(R.color.color_FD5240));
                break;
            case "3000":
                itemTwo.setTextColor(context.getResources().getColor(R.color.color_FD5240));
                break;
            case "6000":
                itemThree.setTextColor(context.getResources().getColor(R.color.color_FD5240));
                break;
            case "30000":
                itemFour.setTextColor(context.getResources().getColor(R.color.color_FD5240));
                break;
        }
        // Pinned to the bottom at full width, with the height wrapping the four items.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnimationStyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
