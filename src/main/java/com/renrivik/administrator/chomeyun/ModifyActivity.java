/*
 * Password-change screen: the confirm button checks the network, then compares the entered current
 * password with the one saved in the default SharedPreferences. It validates the new password and
 * its confirmation, then calls RemoteDB.modifyPwd for the saved username on a background thread. A
 * main-thread Handler receives 0 on success, saves the new password to preferences and closes the
 * screen, or receives -1 and shows an error. Cancel and Back just finish.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ModifyActivity extends Activity{
	
	private EditText etOldPass;
	private EditText etNewPass;
	private EditText etRePass;
	private Button modifyBtn;
	private Button cancelBtn;
	private String username = "";
	private String password = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pass);
		etOldPass = (EditText) findViewById(R.id.etoldpass);
		etNewPass = (EditText) findViewById(R.id.etnewpass);
		etRePass = (EditText)findViewById(R.id.etrepass);
		modifyBtn = (Button) findViewById(R.id.ok_modify);
		cancelBtn = (Button)findViewById(R.id.cancel_modify);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg){
				if(msg.what==0) {
					Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_LONG).show();
					SharedPreferences uiState = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        			SharedPreferences.Editor editor = uiState.edit();
        			// Keeps the saved password in step with the server, so the next change
        			// compares against the new value.
        			editor.putString("password", etNewPass.getText().toString());
        			editor.commit();
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "密码修改错误！", Toast.LENGTH_SHORT).show();
				}
			};
		};
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			//修改密码
			@Override
			public void onClick(View v) {
				if (!LangUtil.isNetworkConnected(ModifyActivity.this)) {
                    Toast.makeText(getApplicationContext(), "你的网络未打开,无法登陆..！", Toast.LENGTH_SHORT).show();
                    return;
                }
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	            username = settings.getString("username", "");
	            password = settings.getString("password", "");
	            // Checks run in order and stop at the first failure: the old password must match
	            // the saved one, the new one must differ from it, be 4 to 10 characters long and
	            // equal the confirmation; for example, a new "abc" fails the length check before
	            // the confirmation is compared.
	            if(!password.equals(etOldPass.getText().toString())) {
	            	Toast.makeText(getApplicationContext(), "当前密码输入错误！", Toast.LENGTH_SHORT).show();
	            } else if(password.equals(etNewPass.getText().toString())) {
	            	Toast.makeText(getApplicationContext(), "新密码不能与旧密码相同！", Toast.LENGTH_SHORT).show();
	            } else if(etNewPass.length()>10 || etNewPass.length()<4) {
	            	Toast.makeText(getApplicationContext(), "请输入4~10个字符的新密码", Toast.LENGTH_SHORT).show();
	            }else if(isRepass(etNewPass.getText().toString(),etRePass.getText().toString())){
	            	new Thread(new Runnable() {
						// Stays -1 unless modifyPwd returns true, so the handler shows the error
						// toast for any other outcome.
						int ret = -1;
	            		@Override
	            		public void run() {
	            			if (RemoteDB.modifyPwd(username,etNewPass.getText().toString())) {
	            				ret = 0;
	            			}
	            			handler.sendEmptyMessage(ret);
	            		}
	            	}).start();
	            }else{
					Toast.makeText(getApplicationContext(), "确认密码与密码错误！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	//两次密码是否相同
	public boolean isRepass(String pass,String repass){
		// Null on either side, or a new password that is blank after trimming, gives false;
		// otherwise the exact untrimmed strings must be equal, so "ab " and "ab" differ.
		if (pass != null && repass != null
				&& !"".equals(pass.trim())) {
			if(pass.equals(repass)){
				return true;
			}
		}
		return false;
	}
}
