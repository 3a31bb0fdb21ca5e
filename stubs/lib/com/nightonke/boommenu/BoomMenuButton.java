/*
 * Stand-in for BoomMenu's BoomMenuButton: a round button drawn with one bar per menu button; a tap
 * opens the added builders' buttons in a popup over a dimmed screen, closed by any tap.
 */
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends View {

    private final List<BoomButton.Builder> builders = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ButtonEnum buttonEnum;
    private OnBoomListener onBoomListener;
    private PopupWindow popup;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> boom());
    }

    public void setButtonEnum(ButtonEnum buttonEnum) {
        this.buttonEnum = buttonEnum;
        invalidate();
    }

    public void setOnBoomListener(OnBoomListener onBoomListener) {
        this.onBoomListener = onBoomListener;
    }

    /** Layouts cannot choose a piece place here: the menu holds four buttons. */
    public PiecePlaceEnum getPiecePlaceEnum() {
        return PiecePlaceEnum.HAM_4;
    }

    public void addBuilder(BoomButton.Builder builder) {
        builders.add(builder);
    }

    private void boom() {
        if (popup != null) {
            return;
        }
        // WillShow and DidShow fire back to back around an instant popup, as WillHide and DidHide
        // do on dismissal; BoomMenu runs its boom animation between each pair.
        if (onBoomListener != null) onBoomListener.onBoomWillShow();
        Context context = getContext();
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(margin * 3, 0, margin * 3, 0);
        for (int i = 0; i < builders.size(); i++) {
            final int index = i;
            final BoomButton button = builders.get(i).build(context);
            button.setOnClickListener(v -> {
                if (onBoomListener != null) onBoomListener.onClicked(index, button);
                popup.dismiss();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = margin;
            column.addView(button, lp);
        }
        FrameLayout background = new FrameLayout(context);
        background.setBackgroundColor(0x88000000);
        background.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        background.setOnClickListener(v -> {
            if (onBoomListener != null) onBoomListener.onBackgroundClick();
            popup.dismiss();
        });
        popup = new PopupWindow(background, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOnDismissListener(() -> {
            popup = null;
            if (onBoomListener != null) {
                onBoomListener.onBoomWillHide();
                onBoomListener.onBoomDidHide();
            }
        });
        popup.showAtLocation(this, Gravity.CENTER, 0, 0);
        if (onBoomListener != null) onBoomListener.onBoomDidShow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(0xFF3F51B5);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        // The bar count comes from the fixed piece place, not from how many builders were added.
        int n = getPiecePlaceEnum().pieceNumber();
        for (int i = 0; buttonEnum == ButtonEnum.Ham && i < n; i++) {
            // Ham pieces: short bars stacked in the middle
            float y = cy + (i - (n - 1) / 2f) * r / 4;
            canvas.drawRect(cx - r / 3, y - r / 20, cx + r / 3, y + r / 20, paint);
        }
    }
}
