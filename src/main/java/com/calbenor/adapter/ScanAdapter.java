/*
 * Lists BLE devices found by a FastBle scan, one item_scan row per BleDevice, showing a display
 * name, a MAC address and a model picture. getView inflates a view and tags a ViewHolder on it
 * only for fresh views, and reuses the tagged holder for recycled ones. The picture is chosen by
 * testing the advertised name against a fixed series of substrings.
 */
package com.calbenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.calbenor.R;
import com.calbenor.base.FatherAdapter;
import com.calbenor.base.SuperViewHolder;

public class ScanAdapter extends FatherAdapter<BleDevice> {

    public ScanAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_scan, parent, false);
            // SuperViewHolder stores itself as the view's tag
            new ViewHolder(convertView);
        }
        setUi((ViewHolder) convertView.getTag(), getItem(position));
        return convertView;
    }

    private void setUi(ViewHolder viewHolder, BleDevice bean) {
        // The label falls back to the MAC address when the name is null or empty, so unnamed
        // devices still get a readable row.
        if (bean.getName() != null&&!TextUtils.isEmpty(bean.getName())) {
            viewHolder.tv_name.setText(bean.getName());
        } else {
            viewHolder.tv_name.setText(bean.getMac());
        }
        // Checks run top to bottom and the first matching substring wins, so a name containing two
        // of them gets the earlier image; when the name is null or nothing matches, this method
        // leaves the background unchanged.
        if (bean.getName() != null) {
            if (bean.getName().contains("Hi-G1")){
                viewHolder.iv_image.setBackgroundResource(R.drawable.g1_pro);
            }else if (bean.getName().contains("5TH WHEEL M1")) {
                viewHolder.iv_image.setBackgroundResource(R.drawable.img_m1_ce);
            }else if (bean.getName().contains("5TH WHEEL M2")) {
                viewHolder.iv_image.setBackgroundResource(R.drawable.m2);
            }else if (bean.getName().contains("ES09")) {
                viewHolder.iv_image.setBackgroundResource(R.drawable.es09);
            }else if (bean.getName().contains("Hi-D1")) {
                viewHolder.iv_image.setBackgroundResource(R.drawable.img_eb08);
            }else if (bean.getName().contains("ES14")) {
                viewHolder.iv_image.setBackgroundResource(R.drawable.es14);
            }else if (bean.getName().contains("ES11")||bean.getName().contains("ICOTECH ES80")) {
                viewHolder.iv_image.setBackgroundResource(R.drawable.image_es11);
            }else if (bean.getName().contains("ES16")||bean.getName().contains("GYROOR-ES16")) {
                viewHolder.iv_image.setBackgroundResource(R.drawable.es16_scan_img);
            }else if (bean.getName().contains("ES12")) {
                viewHolder.iv_image.setBackgroundResource(R.drawable.es12_scan_img);
            }
        }
        // The MAC is shown in its own field for every row, even when it was already used as the
        // label above.
        viewHolder.tv_mac.setText(bean.getMac());
    }

    public static class ViewHolder extends SuperViewHolder {
        ImageView iv_image;
        TextView tv_name;
        TextView tv_mac;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_mac = itemView.findViewById(R.id.tv_mac);
        }
    }

}
