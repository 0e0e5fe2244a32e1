/*
 * Dialog with a fixed style and layout holding one text input plus submit and cancel buttons.
 * Cancel only dismisses. Submit does nothing until a caller supplies a listener, and the caller
 * reads the typed text with getInputValue.
 */
package com.renrivik.administrator.message;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrivik.administrator.chomeyun.R;

public class MyAlertDialog extends Dialog{
	private Context context;  
	private Button sumitBtn,cancelBtn;
	private EditText inputEt;			//输入框
	/**
	 * initDialog runs inside the constructor, so the views are bound before any setter can be
	 * called.
	 */
	public MyAlertDialog(Context context) {// 一个参数的构造方法  
        super(context, R.style.BaseDialogStyle);  
        this.context = context;  
        initDialog();   
    }  
    /**
     * Protected; an override in a subclass runs during the superclass constructor, before the
     * subclass's own fields are set.
     */
    protected void initDialog() {  
    	setContentView(R.layout.my_dl_type_et);		//绑定布局
    	
    	//绑定控件
    	inputEt = (EditText) findViewById(R.id.anyfish_dialog_et_input);
    	sumitBtn = (Button) findViewById(R.id.btn_ok);
    	cancelBtn = (Button) findViewById(R.id.btn_cancel);
    	
      	cancelBtn.setOnClickListener(new View.OnClickListener() { 
			@Override  
			public void onClick(View v) {  
				dismiss();
			}  
        });  
     }  
    
    /**
     *Content:开启Dialog，请在需要的地方开启
     */
    public void onStartDialog(){
    	show();
    }
    
    /**
     *Content:关闭Dialog，请在需要的地方关闭
     */
    public void oncCloseDialog(){
    	dismiss();
    }
    
    /**
     *Content:获取用户输入的数据
     */
    public String getInputValue(){
    	// Returns the text trimmed of leading and trailing whitespace, or an empty string if the
    	// input view was not found.
    	return inputEt != null ? String.valueOf(inputEt.getText()).trim() : "";
    }
    
    /**
     *Content:给编辑框设置默认数据
     */
    public void setInputValue(String inputValue){
    	if(inputEt != null && inputValue != null){
    		inputEt.setText(inputValue);
    	}
    }
    
    /**
     *
     *Content:设置提交按钮的监听器，完成数据提交
     */
    public void setSumitListener(View.OnClickListener onclickListener){
    	// A null listener is ignored, so any existing submit listener stays in place.
    	if(sumitBtn != null && onclickListener != null){
    		sumitBtn.setOnClickListener(onclickListener);
    	}
    }
    
}
