/*
 * Fills each pageview2_item row with up to three labelled readings (left, centre and right) from a
 * PageView2ItemBean, through BaseQuickAdapter's convert callback. A side column and its paired
 * view are hidden when that side's name is empty; otherwise they are shown and filled with value,
 * unit and name. The centre column is filled for every item. In every shown column the unit label
 * is hidden when the value is exactly "——".
 */
package com.calbenor.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calbenor.R;
import com.calbenor.bean.PageView2ItemBean;

import java.util.ArrayList;
import java.util.List;

public class PageView2Adapter extends BaseQuickAdapter<PageView2ItemBean, BaseViewHolder> {

    public PageView2Adapter() {
        this(new ArrayList<>());
    }

    public PageView2Adapter(@Nullable List<PageView2ItemBean> data) {
        super(R.layout.pageview2_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PageView2ItemBean item) {
        // Rows are recycled, so both branches set visibility explicitly: a row last used with a
        // hidden left side must be made visible again through setGone(..., false).
        if (TextUtils.isEmpty(item.leftName)) {
            LinearLayout left_layout = helper.findView(R.id.left_layout);
            left_layout.setVisibility(View.GONE);
            View left_view = helper.findView(R.id.left_view);
            left_view.setVisibility(View.GONE);
        } else {
            helper.setGone(R.id.left_layout, false);
            helper.setGone(R.id.left_view, false);
            helper.setText(R.id.left_value_tv, item.leftValue);
            helper.setText(R.id.left_unit_tv, item.leftUnit);
            TextView left_unit_tv = helper.findView(R.id.left_unit_tv);
            // leftValue must be non-null whenever leftName is set, since equals is called on it;
            // for example, "——" hides the unit, while "12.5" with unit "km" shows both.
            if (!item.leftValue.equals("——")) {
                left_unit_tv.setVisibility(View.VISIBLE);
            } else {
                left_unit_tv.setVisibility(View.GONE);
            }
            helper.setText(R.id.left_name_tv, item.leftName);
        }
        if (TextUtils.isEmpty(item.rightName)) {
            LinearLayout right_layout = helper.findView(R.id.right_layout);
            right_layout.setVisibility(View.GONE);
            View right_view = helper.findView(R.id.right_view);
            right_view.setVisibility(View.GONE);
        } else {
            helper.setGone(R.id.right_layout, false);
            helper.setGone(R.id.right_view, false);
            helper.setText(R.id.right_value_tv, item.rightValue);
            helper.setText(R.id.right_unit_tv, item.rightUnit);
            TextView right_unit_tv = helper.findView(R.id.right_unit_tv);
            if (!item.rightValue.equals("——")) {
                right_unit_tv.setVisibility(View.VISIBLE);
            } else {
                right_unit_tv.setVisibility(View.GONE);
            }
            helper.setText(R.id.right_name_tv, item.rightName);
        }
        // The centre column has no name check and is filled for every item, so centerValue must
        // never be null.
        helper.setText(R.id.center_value_tv, item.centerValue);
        helper.setText(R.id.center_unit_tv, item.centerUnit);
        TextView center_unit_tv = helper.findView(R.id.center_unit_tv);
        if (!item.centerValue.equals("——")) {
            center_unit_tv.setVisibility(View.VISIBLE);
        } else {
            center_unit_tv.setVisibility(View.GONE);
        }
        helper.setText(R.id.center_name_tv, item.centerName);
    }
}
