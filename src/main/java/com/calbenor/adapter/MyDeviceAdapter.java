/*
 * Binds a list of MyDeviceBean rows to the item_my_device layout, showing each row's carName and
 * loading its topImg address into an image through GlideUtils. getView inflates a row only when no
 * recycled view is offered. The ViewHolder built then stays on the view as its tag, so later calls
 * reuse the cached child views.
 */
package com.calbenor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.FatherAdapter;
import com.calbenor.base.SuperViewHolder;
import com.calbenor.bean.MyDeviceBean;
import com.calbenor.utils.GlideUtils;

public class MyDeviceAdapter extends FatherAdapter<MyDeviceBean> {

    public MyDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_device, parent, false);
            // SuperViewHolder stores itself as the view's tag
            new ViewHolder(convertView);
        }
        setUi((ViewHolder) convertView.getTag(), getItem(position));
        return convertView;
    }

    private void setUi(ViewHolder viewHolder, MyDeviceBean bean) {
        viewHolder.tv_name.setText(bean.carName);
        String url = bean.topImg.replace("\\", "");
        GlideUtils.loadImage(mContext, url, viewHolder.iv_image);
    }

    public static class ViewHolder extends SuperViewHolder {
        ImageView iv_image;
        TextView tv_name;
        LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.image);
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
