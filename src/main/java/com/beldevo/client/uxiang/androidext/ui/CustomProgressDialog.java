/*
 * Builds a title-less dialog from the custom_progress_dialog layout that cannot be cancelled.
 * Callers get it through createDialog and set its one line of text with setMessage, which returns
 * the dialog so show() can be chained.
 */
package com.beldevo.client.uxiang.androidext.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;

/**
 * 自定义进度对话框：转圈加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	private TextView msgTv;

	private CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_dialog);
		// The back key cannot close the dialog, so its owner must call dismiss.
		setCancelable(false);
		msgTv = (TextView) findViewById(R.id.custom_progress_msg);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * 设置提示文字
	 */
	public CustomProgressDialog setMessage(String message) {
		msgTv.setText(message);
		return this;
	}
}
