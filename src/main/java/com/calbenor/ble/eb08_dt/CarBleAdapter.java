/*
 * Binds CarBleBean cards to the item_car_ble_fragment layout through BaseQuickAdapter. clickStatu
 * picks the highlighted or dimmed background. enable sets whether the row view is enabled and dims
 * its icon, and an empty name hides the name view. find, update and updateEnable let callers
 * locate a card by itemType, change it, and refresh only the rows affected.
 */
package com.calbenor.ble.eb08_dt;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calbenor.R;

import java.util.ArrayList;
import java.util.List;

public class CarBleAdapter extends BaseQuickAdapter<CarBleBean, BaseViewHolder> {

    public CarBleAdapter() {
        this(new ArrayList<>());
    }


    public CarBleAdapter(List<CarBleBean> data) {
        super(R.layout.item_car_ble_fragment, data);

    }

    @Override
    protected void convert(BaseViewHolder holder, CarBleBean bean) {

        ImageView bg = holder.getView(R.id.bg);
        bg.setBackgroundResource(bean.imgId);


        LinearLayout layout = holder.getView(R.id.layout);
        {
            if (bean.clickStatu) {
                layout.setBackgroundResource(R.drawable.theme_color_radius_bg);
                bg.setAlpha(1f);
            } else {
                layout.setBackgroundResource(R.drawable.theme_color_radius_un_enable_bg);
                bg.setAlpha(0.5f);
            }
        }
        holder.itemView.setEnabled(bean.enable);
        // Runs after the clickStatu branch, so a disabled card is dimmed to 0.5 even when
        // clickStatu set full opacity.
        if (bean.enable == false) {
            bg.setAlpha(0.5f);
        }

        holder.setText(R.id.hint, bean.hint);

        holder.setText(R.id.unit, bean.unit);

        TextView name = holder.getView(R.id.name);
        if (!TextUtils.isEmpty(bean.name)) {
            name.setText(bean.name);
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }


    }

    /**
     * Returns the first card whose itemType matches, or null; if two cards share a type, the later
     * one is never found.
     */
    public CarBleBean find(int type) {
        List<CarBleBean> data = getData();
        for (CarBleBean bean : data) {
            if (bean.itemType == type) {
                return bean;
            }
        }
        return null;

    }

    public void update(CarBleBean bean) {
        if (bean == null) return;
        List<CarBleBean> data = getData();
        // CarBleBean does not override equals, so indexOf matches only the same instance; a
        // rebuilt or unparcelled copy is not found and no row refreshes.
        int index = data.indexOf(bean);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void updateEnable(boolean enable) {
        List<CarBleBean> data = getData();
        for (int i = 0; i < data.size(); i++) {
            CarBleBean bean = data.get(i);
            // Only rows whose flag actually changes are refreshed, so a second call with the same
            // value notifies nothing.
            if (bean.enable != enable) {
                bean.enable = enable;
                notifyItemChanged(i);
            }
        }
    }
}
