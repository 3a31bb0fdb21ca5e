/*
 * Constructing a holder stores it as its view's tag, so adapters can fetch it with getTag.
 */
package com.calbenor.base;

import android.view.View;

public abstract class SuperViewHolder {

    public SuperViewHolder(View itemView) {
        itemView.setTag(this);
    }

}
