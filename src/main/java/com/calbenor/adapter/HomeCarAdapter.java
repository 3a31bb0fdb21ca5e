/*
 * RecyclerView adapter for the home carousel, where each item_home_card cell shows one
 * HomeCarItem's drawable. It keeps the caller's list by reference, so the caller must notify the
 * adapter after changing that list.
 */
package com.calbenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.R;
import com.calbenor.bean.HomeCarItem;

import java.util.List;

/**
 * 首页车型轮播
 */
public class HomeCarAdapter extends RecyclerView.Adapter<HomeCarAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy.
     */
    private final List<HomeCarItem> data;
    private final Context mContext;

    public HomeCarAdapter(List<HomeCarItem> data, Context context) {
        this.data = data;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getImage holds a drawable resource id, as HomeCarBean supplies it.
        holder.image.setImageResource(data.get(position).getImage());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
