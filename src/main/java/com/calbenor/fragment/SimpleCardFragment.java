/*
 * Shows a single title. getInstance stores it in the argument bundle under "title", and initView
 * reads it back into the layout's text view, so a fragment created any other way has no arguments
 * for initView to read.
 */
package com.calbenor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.FatherFragment;

/**
 * 社区的一页：显示这一页的标题
 */
public class SimpleCardFragment extends FatherFragment {

    public static SimpleCardFragment getInstance(String title, Context context) {
        SimpleCardFragment fragment = new SimpleCardFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        // The key written here must match the one initView reads.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fr_simple_card;
    }

    @Override
    protected void initView() {
        ((TextView) mGroup.findViewById(R.id.tv)).setText(getArguments().getString("title"));
    }

    @Override
    protected void setUpView() {

    }
}
