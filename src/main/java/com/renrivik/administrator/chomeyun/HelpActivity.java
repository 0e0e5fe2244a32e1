/*
 * Shows Constant.WELCOME_MSG as the whole screen, in a TextView built in code with 32 pixels of
 * padding on each side, so no layout file is used.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renrivik.administrator.constant.Constant;

/**
 * 帮助：使用说明
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(Constant.WELCOME_MSG);
		setContentView(text);
	}
}
