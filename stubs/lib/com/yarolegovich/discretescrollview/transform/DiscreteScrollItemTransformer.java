/*
 * Stand-in for DiscreteScrollView's item transformer: applied to each child as the list scrolls;
 * position is 0 for the centred item, -1 / 1 an item's size or more to the start / end.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
