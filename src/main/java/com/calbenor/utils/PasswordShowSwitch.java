/*
 * Switches an EditText between plain and masked text and keeps its eye icon matching.
 */
package com.calbenor.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.calbenor.R;

public class PasswordShowSwitch {

    /**
     * show 为 true 显示明文（睁眼图标），否则隐藏（闭眼图标）；光标留在末尾
     */
    public static void TextShowSwitch(boolean show, ImageView imageView, EditText editText) {
        editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        imageView.setImageResource(show ? R.drawable.icon_eyes : R.drawable.icon_closeeyes);
        // Runs after the transformation change, so the cursor ends up after the last character in
        // either mode.
        editText.setSelection(editText.getText().length());
    }
}
