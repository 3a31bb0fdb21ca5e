/*
 * Binds PopupItemBean rows into the popup_item layout, drawing selected rows with the rounded
 * theme drawable and all others plain white.
 */
package com.calbenor.dialog;

import android.graphics.Color;
import android.util.Log;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calbenor.R;

import java.util.ArrayList;
import java.util.List;

public class PopupAdapter extends BaseQuickAdapter<PopupItemBean, BaseViewHolder> {

    public PopupAdapter(List<PopupItemBean> data) {
        super(R.layout.popup_item, data);
    }

    /**
     * Starts empty so rows can be appended later with addData.
     */
    public PopupAdapter() {
        super(R.layout.popup_item, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder helper, PopupItemBean item) {
        // Logs every bind at error level, including each rebind of a recycled row.
        Log.e("TAG", "convert: " + helper.getLayoutPosition());
        helper.setText(R.id.item_content, item.content);
        LinearLayout layout = helper.getView(R.id.item_layout);
        // Both branches set a background because rows are recycled; without the else branch, a
        // reused row would keep the selected look.
        if (item.isSelect) {
            layout.setBackgroundResource(R.drawable.theme_color_radius_ea5444bg);
        } else {
            layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }
}
