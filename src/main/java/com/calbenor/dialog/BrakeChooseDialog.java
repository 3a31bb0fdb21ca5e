/*
 * Bottom wheel-picker dialog. setList fills the wheel, and optional setters set the title, label
 * and starting index. Confirm reports the selected string and its index, then closes. Both setList
 * and setOnChooseItemListener must be called before confirm is tapped, because the confirm handler
 * uses the adapter and listener without null checks.
 */
package com.calbenor.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.adapter.StringWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * 滚轮选择弹窗: picks one entry of a list; confirm reports the entry and its index.
 */
public class BrakeChooseDialog extends CommonDialog {

    private final WheelView wheelView;
    /**
     * Replaced on each setList call and null until the first one.
     */
    private StringWheelAdapter adapter;
    private OnChooseItemListener onChooseItemListener;

    public interface OnChooseItemListener {
        void onChooseItem(String item, int value);
    }

    public BrakeChooseDialog(Activity activity) {
        super(activity, R.layout.dialog_brake_choose, Gravity.BOTTOM);
        wheelView = findViewById(R.id.item_picker);
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm).setOnClickListener(v -> {
            // The wheel's current index is a position in the list, so it also indexes the adapter.
            int index = wheelView.getCurrentItem();
            onChooseItemListener.onChooseItem(adapter.getItem(index), index);
            dismiss();
        });
    }

    public void setList(List<String> list) {
        adapter = new StringWheelAdapter(list);
        wheelView.setAdapter(adapter);
    }

    /**
     * An index past the list selects its nearest end.
     */
    public void setCurrentItem(int index) {
        wheelView.setCurrentItem(index);
    }

    public void setTitleStr(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void setLabel(String label) {
        wheelView.setLabel(label);
    }

    public void setOnChooseItemListener(OnChooseItemListener onChooseItemListener) {
        this.onChooseItemListener = onChooseItemListener;
    }
}
