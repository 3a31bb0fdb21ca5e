/*
 * Builds a popup from dialog_gears_select holding a RecyclerView, capped at five visible rows, and
 * a PickerScrollView filled from the same item list. The constructor sizes the popup to the parent
 * view's width plus 35 px on each side. showAtLocation shifts it by that same amount. Row taps are
 * forwarded to SelectItemInterface. dismiss() notifies DismissInterface, drops the confirm
 * listener and sets the activity window alpha back to 1. setPopupList should run before showing,
 * because it fills both lists and measures popupWidth and popupHeight.
 */
package com.calbenor.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calbenor.R;
import com.calbenor.view.MaxCountLayoutManager;
import com.calbenor.view.PickerScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerPopupWindow extends PopupWindow {
    Activity context;
    View mMenuView;
    private RecyclerView mRecyclerview;
    private PickerScrollView pickScrollView;
    private TextView updapte_tv;
    private Button immediately_pay;

    private RadioButton palPayBtn;
    private RadioButton applePayBtn;

    // 显示时的水平/垂直偏移量
    private int CardViewPaddingValue = 35;

    /**
     * Both stay 0 until setPopupList measures the content view.
     */
    public int popupWidth;//菜单栏宽度
    public int popupHeight;//菜单栏高度

    private String selectStr = "";
    private final int PAL_PAY_CLASS = 10;
    private final int APPLE_PAY_CLASS = 20;
    private int payClass = PAL_PAY_CLASS;
    PopupAdapter popupAdapter;
    List<PopupItemBean> popupItemBeanList = new ArrayList();
    private int parentViewWeight = 0;
    /**
     * Passed to MaxCountLayoutManager as the row count it is set to cap the list at.
     */
    private final int maxCount = 5;

    /**
     * parentView.getWidth() is read once, here. If the parent has not been laid out yet it returns
     * 0, and the popup width becomes 70. A parent 300 px wide gives 300 + 35 * 2 = 370.
     */
    public RecyclerPopupWindow(final Activity context, View parentView) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_gears_select, null);
        //初始化控件
        mRecyclerview = mMenuView.findViewById(R.id.recyclerview);
        pickScrollView =  mMenuView.findViewById(R.id.pickScrollView);

        MaxCountLayoutManager linearLayoutManager = new MaxCountLayoutManager(context);

        linearLayoutManager.setMaxCount(maxCount);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        popupAdapter = new PopupAdapter();
        mRecyclerview.setAdapter(popupAdapter);
        //Item点击事件
        popupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Taps that arrive before setSelectItemInterface is called are dropped. The value
                // passed on is the tapped position as the adapter reports it.
                if (selectItemInterface != null) {
                    selectItemInterface.select(position);
                }
            }
        });

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //点击空白处时、隐藏掉pop窗口
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        //宽度为父View宽度加两侧偏移量
        this.setWidth(parentView.getWidth() + CardViewPaddingValue * 2);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setParentViewWeight(int parentViewWeight) {
        this.parentViewWeight = parentViewWeight;
    }

    /**
     * 给RecyclerView赋值
     *
     * @param data
     */
    public void setPopupList(List<PopupItemBean> data) {
        //添加数据
        popupAdapter.addData(data);
        // addData appends to any rows already in the adapter, while the picker receives only this
        // call's list, each item's content in the same order.
        List<String> infoList = new ArrayList<>();
        for (PopupItemBean bean : data) {
            infoList.add(bean.content);
            Log.e("TAG", "setPopupList: " + bean.content);
        }
        pickScrollView.setData(infoList);
        // The picker starts on the first entry.
        pickScrollView.setSelected(0);

        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the measured size is the
        // content's natural size, not one limited by a parent.
        mMenuView.measure(0, 0);
        popupWidth = mMenuView.getMeasuredWidth();
        popupHeight = mMenuView.getMeasuredHeight();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // x is moved left and y down by the 35 px padding so the popup, which is 70 px wider than
        // the parent, sits over it. For example, x = 100 becomes 65.
        super.showAtLocation(parent, gravity, x - CardViewPaddingValue, y + CardViewPaddingValue);
        // The window of a finishing activity is left alone; otherwise its alpha is reset to fully
        // opaque.
        if (!context.isFinishing()) {
            //代表当前Window
            Window window = context.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.alpha = 1.0f;
            window.setAttributes(wl);
        }
    }

    private DismissInterface dismissInterface;
    private ConfirmInterface confirmInterface;
    private SelectItemInterface selectItemInterface;


    public interface DismissInterface {
        void dismissCom();
    }

    public void setDismissInterface(DismissInterface dismissInterface) {
        this.dismissInterface = dismissInterface;
    }

    public interface ConfirmInterface {
        void confirm(int infoPoint);
    }

    public void setConfirmInterface(ConfirmInterface confirmInterface) {
        this.confirmInterface = confirmInterface;
    }

    /**
     * 点击item的接口
     */
    public interface SelectItemInterface {
        void select(int position);
    }

    public void setSelectItemInterface(SelectItemInterface selectItemInterface) {
        this.selectItemInterface = selectItemInterface;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissInterface != null) {
            dismissInterface.dismissCom();
        }
        confirmInterface = null;
        if (!context.isFinishing()) {
            //代表当前Window
            Window window = context.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.alpha = 1.0f;
            window.setAttributes(wl);
        }
    }
}
