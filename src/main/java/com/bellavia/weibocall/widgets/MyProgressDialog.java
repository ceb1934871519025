package com.bellavia.weibocall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bellavia.weibocall.R;

/**
 * Waiting dialog: the spinner of dialog_layout and an optional message (hidden when empty).
 */
public class MyProgressDialog extends Dialog {

	private String message;

	public MyProgressDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		TextView content = (TextView) findViewById(R.id.progress_content);
		if (TextUtils.isEmpty(message)) {
			content.setVisibility(View.GONE);
		} else {
			content.setText(message);
		}
	}
}
