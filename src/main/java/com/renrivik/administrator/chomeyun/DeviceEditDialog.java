/*
 * Builds a dialog from the edit_device_dialog layout, wires the cancel button to dismiss it, and
 * hands out its name, new-password and password fields for the caller to read. The caller sets the
 * confirm action with setSumitListener after construction, because initDialog runs inside the
 * constructor. It then calls onStartDialog to show the dialog.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DeviceEditDialog extends Dialog{
	public static final int RESULT_CODE = 1;
	private Context context = null;
	private EditText Name;
	private EditText NewPassword;
	private EditText Password;
    /** 确定按钮**/
    private Button sumitBtn;
    /** 取消按钮**/
    private Button cancelBtn;
	
    /**
     * 构造函数
     */
	public DeviceEditDialog(Context context) {
		super(context, R.style.BaseDialogStyle);
        this.context = context;
        initDialog();
	}
	
	/**
	 * The getters return null until this has run, since the fields are filled only by these
	 * findViewById calls; the constructor calls it once.
	 */
	protected void initDialog() {
		setContentView(R.layout.edit_device_dialog);
		sumitBtn = (Button)this.findViewById(R.id.btn_ok);
		cancelBtn = (Button) this.findViewById(R.id.btn_cancel);
		Name = (EditText) findViewById(R.id.editText_name);
		NewPassword = (EditText) findViewById(R.id.editText_newpassword);
		Password = (EditText) findViewById(R.id.editText_password);
		cancelBtn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				DeviceEditDialog.this.dismiss();
			}
		});
	}

	/**
     * 开启对话框
     */
	public void onStartDialog() {
		this.show();
	}
	
	public EditText getName(){
		return Name;
	}
	
	public EditText getPassword(){
		return Password;
	}
	
	public EditText getNewPassword(){
		return NewPassword;
	}
	
	/**
	 * A null listener is ignored, so it cannot clear a listener set earlier.
	 */
	public void setSumitListener(View.OnClickListener onclickListener){
		if((sumitBtn != null) && (onclickListener != null)){
			sumitBtn.setOnClickListener(onclickListener);
		}
	}
}
