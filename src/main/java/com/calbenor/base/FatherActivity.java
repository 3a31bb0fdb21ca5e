/*
 * Base activity that fixes the onCreate order for every subclass: cap the font scale at 1.0, set
 * the layout from getLayoutId, run xUtils view injection, then call initView, initValues and
 * doOperate in that order. It also offers helpers shared by screens: clipboard copy, status bar
 * colour and icon style, private-file read and write, window dimming and soft keyboard control.
 * The keyboard helpers share one InputMethodManager, fetched on first use.
 */
package com.calbenor.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.BarUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.xutils.x;

public abstract class FatherActivity extends AppCompatActivity {

	protected Bundle mSavedInstanceState;

	protected InputMethodManager inputMethodManager;
    protected int mode;
    protected int currentPage;
    protected int totalPage, totalItem;

	protected abstract void initView();

	protected abstract void initValues();

	protected abstract void doOperate();

	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The scale is capped before super.onCreate and setContentView, so the layout inflated
        // below uses it; a user scale of 1.3 renders as 1.0, while scales below 1.0 are kept.
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // 防止系统字体放大
        if (config.fontScale>1.0f) {
            config.fontScale = 1.0f;
            res.updateConfiguration(config , res.getDisplayMetrics());
        }
		super.onCreate(savedInstanceState);
		mSavedInstanceState = savedInstanceState;
        setContentView(getLayoutId());
        // Injection runs after setContentView so annotated fields can be found in the inflated
        // layout, and before initView, which can then use them.
        x.view().inject(this);
		initView();
		initValues();
		doOperate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * 复制内容
     */
    public void copyContent(String content) {
        // Null or empty content returns early and leaves the clipboard untouched.
        if (TextUtils.isEmpty(content)){
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, content);
        cm.setPrimaryClip(mClipData);
    }

    public void setSystemStatusBarColor(int id, boolean isBlack) {
        BarUtils.setStatusBarColor(this, getResources().getColor(id));
        // The light-status-bar flag gives dark icons and layout-fullscreen lets content draw under
        // the bar; with isBlack false only the colour changes.
        if (isBlack) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 状态栏图标为白色
     */
    public void setStatusColumnWhite() {
        // Setting 0 clears every visibility flag, including any layout-fullscreen flag set by
        // setSystemStatusBarColor.
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    /**
     * 状态栏图标为黑色
     */
    public void setStatusColumnBlack() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * 内存文件操作Start.
	 */
	public void writeFile(String relativePath, String str) {
		// MODE_PRIVATE overwrites any existing file, the string is encoded with the platform
		// default charset, and any failure finishes the activity.
		try (FileOutputStream fout = openFileOutput(relativePath,
				Context.MODE_PRIVATE)) {
			fout.write(str.getBytes());
		} catch (Exception e) {
			this.finish();
		}
	}

	public String openFile(String fileName) {
		try (FileInputStream fIn = openFileInput(fileName)) {
			int chars_read;
			byte[] inputBuffer = new byte[2048];
			StringBuffer strFileContents = new StringBuffer();

			// Reads chunks of up to 2048 bytes until read returns -1; a missing file or a read
			// error returns null rather than an empty string.
			while ((chars_read = fIn.read(inputBuffer)) > 0) {
				strFileContents.append(new String(inputBuffer, 0, chars_read));
			}

			return strFileContents.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * 内存文件操作End.
	 */

	/**
	 * 设置窗口背景透明度
	 */
	public void changeBackgroundAlpha(float alphaValue) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alphaValue;
		// Only exactly 1.0 counts as opaque and clears the dim flag; any other value, such as 0.5,
		// keeps the window behind dimmed.
		if (alphaValue == 1.0f) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getWindow().setAttributes(lp);
	}

	public void setInputMethodManager() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 隐藏虚拟键盘
	 */
	public void hideSoftKeyboard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Nothing is hidden when the soft input mode equals SOFT_INPUT_STATE_HIDDEN, as set by
		// setInputMethodManager, or when no view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 显示或隐藏键盘
	 */
	public void showSoftKeyboard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// toggleSoftInput flips the keyboard, showing it when hidden and hiding it when shown.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
