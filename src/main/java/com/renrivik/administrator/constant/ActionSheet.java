/*
 * A Dialog anchored at the bottom of the window with a delete button and a cancel button. The
 * constructor inflates the layout, wires cancel to dismiss and shows the dialog at once. Callers
 * therefore attach the delete action with setmContentListener while the dialog is already visible.
 */
package com.renrivik.administrator.constant;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.renrivik.administrator.chomeyun.R;

/**
 * 底部操作菜单：删除和取消。创建即显示
 */
public class ActionSheet extends Dialog {
	private Button contentBtn;
	private Button cancelBtn;

	public ActionSheet(Context context) {
		super(context, R.style.BaseDialogStyle);
		setContentView(R.layout.actionsheet);
		getWindow().setGravity(Gravity.BOTTOM);
		contentBtn = (Button) findViewById(R.id.btn_delete);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show();
	}

	/**
	 * Replaces any earlier listener on the delete button. The listener is not wrapped in a
	 * dismiss, so it must close the dialog itself if needed.
	 */
	public void setmContentListener(View.OnClickListener listener) {
		contentBtn.setOnClickListener(listener);
	}
}
