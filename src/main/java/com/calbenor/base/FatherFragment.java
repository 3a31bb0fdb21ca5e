/*
 * Base fragment that inflates its layout from getLayoutId once and keeps it in mGroup. When the
 * host activity is created, it calls initView and then setUpView. It also offers helpers that act
 * through the host activity: hiding the soft keyboard, reading and writing private files and
 * dimming the window. doRefresh and onRefresh are empty hooks for subclasses to override.
 */
package com.calbenor.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public abstract class FatherFragment extends Fragment {
	private static final String TAG = "FatherFragment";

	protected Context mContext;
	/** 根布局 */
	protected View mGroup;
	protected int module;

	protected Bundle savedInstanceState;

	protected InputMethodManager inputMethodManager;
    protected int mode;
	protected LayoutInflater mInflater;
    protected int currentPage;
    protected int totalPage, totalItem;

	protected abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mInflater = inflater;
		// mGroup is kept across view destruction, so when the view is recreated the same root is
		// returned instead of a fresh inflation.
		if (mGroup == null) {
			mGroup = inflater.inflate(getLayoutId(), container, false);
		}
		return mGroup;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		// This runs after onCreateView, so mGroup is already set when subclasses look up views in
		// initView.
		initView();
		setUpView();
	}

	protected abstract void initView();

	protected abstract void setUpView();

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void hideSoftKeyboard() {
		// This helper and those below call getActivity() with no null check, so they must only run
		// while the fragment is attached.
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/*
	 * 内存文件操作Start.
	 */
	public void writeFile(String relativePath, String str) {
		try (FileOutputStream fout = getActivity().openFileOutput(relativePath,
				Context.MODE_PRIVATE)) {
			// Unlike the activity's version, a write failure here is ignored and the host keeps
			// running.
			fout.write(str.getBytes());
		} catch (Exception e) {

		}
	}

	public String openFile(String fileName) {
		try (FileInputStream fIn = getActivity().openFileInput(fileName)) {
			int chars_read;
			byte[] inputBuffer = new byte[2048];
			StringBuffer strFileContents = new StringBuffer();

			// A missing or unreadable file returns null rather than an empty string.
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
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = alphaValue;
		if (alphaValue == 1.0f) {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getActivity().getWindow().setAttributes(lp);
	}

    public void doRefresh() {

    }

    public void onRefresh() {

    }
}
