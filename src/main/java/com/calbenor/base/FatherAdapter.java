/*
 * Base for ListView adapters that owns its data list and answers count, item and id from it;
 * subclasses write only getView. setDatas copies a list in and addData appends one, and both
 * refresh the list view.
 */
package com.calbenor.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有自己的数据列表，子类只写 getView
 */
public abstract class FatherAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * The same list object is handed out by getData, so outside edits to it show only after
     * notifyDataSetChanged.
     */
    private final List<T> mDatas = new ArrayList<>();

    public FatherAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public List<T> getData() {
        return mDatas;
    }

    /**
     * 替换全部数据（复制传入的列表）
     */
    public void setDatas(List<T> datas) {
        // 传入的就是自己持有的列表时（getData()）内容不变
        if (datas != mDatas) {
            mDatas.clear();
            // A null datas throws NullPointerException here, and in addData too.
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items are inserted or removed.
        return position;
    }
}
