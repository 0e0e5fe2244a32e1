/*
 * Dialog with four text fields for serial, alias, user name and password. Cancel only dismisses
 * it. The submit button does nothing until setSumitListener gives it a listener, and that listener
 * reads the fields through the getters.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DeviceDialog extends Dialog {
	
	public static final int RESULT_CODE = 1;
	
	private Button sumitBtn;
	private Button cancelBtn;
	
	private EditText ID;
	private EditText ByName;
	private EditText Name;
	private EditText Password;
	private Context context;
	
	public DeviceDialog(Context context) {
		super(context, R.style.BaseDialogStyle);
		/*DeviceDialog类继承了Dialog类，所以DeviceDialog在被Activity调用的时候具有dialog类的
		  属性和方法
		*/
		this.context = context;
		// The layout is inflated in the constructor, so the getters return real views before
		// show() is called.
		initDialog();
	} 
	protected void initDialog() {
		setContentView(R.layout.add_device_dialog);
		
		sumitBtn = (Button)findViewById(R.id.btn_ok);
		cancelBtn = (Button)findViewById(R.id.btn_cancel);
		
		ID = (EditText)findViewById(R.id.editText_id);
		ByName = (EditText)findViewById(R.id.editText_byname);
		Name = (EditText)findViewById(R.id.editText_name);
		Password = (EditText)findViewById(R.id.editText_password);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public void onStartDialog() {
		show();
	}
	
	public EditText getID()         { return ID; }
	
	public EditText getByName()     { return ByName; }
	
	public EditText getName()       { return Name; }
	
	
	public EditText getPassword()   { return Password; }
	
	public void setSumitListener(View.OnClickListener onclickListener) {
		// A null listener is ignored, so any earlier listener stays attached.
		if(null != sumitBtn && null != onclickListener)
			sumitBtn.setOnClickListener(onclickListener);
	}

}
