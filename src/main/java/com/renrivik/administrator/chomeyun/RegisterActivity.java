/*
 * Collects a phone number, password, repeated password and email, checks them on the UI thread,
 * then registers the account on a background thread through RemoteDB. A click runs the checks in
 * order and stops at the first failure with a toast. Only when all of them pass does it start the
 * worker thread and disable the button. The worker builds a Bundle with "exist" and "create" flags
 * and posts it to a Handler created on the main thread. That Handler re-enables the button and
 * either shows an error or opens MainActivity and finishes; the Back key also returns to
 * MainActivity.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {

	private EditText  edtPhone, edtPass, edtRePass, edtEmail;
	private Button btnRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.register_main);

	this.edtPhone = (EditText) this.findViewById(R.id.reg_phone);
	this.edtPass = (EditText) this.findViewById(R.id.reg_password);
	this.edtRePass = (EditText) this.findViewById(R.id.reg_repassword);
	this.edtEmail = (EditText) this.findViewById(R.id.reg_email);

	this.btnRegister = (Button) this.findViewById(R.id.reg_register);
	this.btnRegister.setOnClickListener(new RegisterOnClickListener());
	}


	private class RegisterOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		//判断网络
		if (!LangUtil.isNetworkConnected(RegisterActivity.this)) {
			// Without a network nothing else runs, so no field is read and no thread starts.
			Toast.makeText(getApplicationContext(), "你的网络未打开,无法注册..！", Toast.LENGTH_SHORT).show();
		}else {



			String phone = edtPhone.getText().toString();
			String pass = edtPass.getText().toString();
			String repass = edtRePass.getText().toString();
			String email = edtEmail.getText().toString();

			// 判断用户名称的有效性
			if (!isMobileNO(phone)) {
				Toast.makeText(RegisterActivity.this.getApplicationContext(), "手机号码输入错误", Toast.LENGTH_SHORT).show();
				return;
			}

			// 检查两次输入的密码
			if (!isRepass(pass, repass)) {
				Toast.makeText(RegisterActivity.this.getApplicationContext(), "密码输入错误", Toast.LENGTH_SHORT).show();
				return;
			}

			// 判断邮箱
			if (!isEmail(email)) {
				Toast.makeText(RegisterActivity.this.getApplicationContext(), "邮箱地址输入错误",Toast.LENGTH_SHORT).show();
				return;
			}

			// 密码长度有效性
			if (pass.length() < 4 || pass.length() > 10) {
				Toast.makeText(RegisterActivity.this.getApplicationContext(), "请输入4~10个字符的新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//上面验证通过了，就启动相关线程，运行相关网络和数据操作

			RegisterActivity.this.onStartThread();
			// 点击后按钮不能使用
			RegisterActivity.this.btnRegister.setEnabled(false);

		}

		
	}

	}

	//网络时间操作的线程，防止堵塞主线程
	Runnable runnable = new Runnable() {
	// Runs on the worker thread because the remote calls in onDatabaseAction block; the Bundle
	// reaches the UI only through the handler.
	public void run() {
		//创建要传送的消息
		Message msg = new Message();
		//将结果信息保存于该消息中
		Bundle data = RegisterActivity.this.onDatabaseAction();
		//信息设置入中
		msg.setData(data);
		//发送该信息
		handler.sendMessage(msg);
	}
	};
	// 线程传递过来的消息，然后进行相关UI操作
	private final Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();

		// Re-enabled before any branch, so every outcome, success or failure, lets the user try
		// again.
		RegisterActivity.this.btnRegister.setEnabled(true);
		// 判断创建，如果没有表示操作失败，请重试一下
		if (!data.getBoolean("create")) {
			Toast.makeText(RegisterActivity.this.getApplicationContext(), "账号无法创建，请重新创建", Toast.LENGTH_SHORT).show();
		} else {
			// 判断存在，表示操作失败，用户存在
			if (data.getBoolean("exist")) {
				Toast.makeText(RegisterActivity.this.getApplicationContext(), "该账号已被注册", Toast.LENGTH_SHORT).show();
			} else {

				// 成功，跳转页面，并关闭本页面
			Toast.makeText(RegisterActivity.this.getApplicationContext(), "注册成功！", Toast.LENGTH_SHORT).show();
				// CLEAR_TOP brings back an existing MainActivity and removes activities above it;
				// finish() then removes this screen as well.
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				RegisterActivity.this.startActivity(intent);
			RegisterActivity.this.finish();

			}
		}
	}
	};

	//开启线程，执行网络和数据操作
	private void onStartThread() {
	Thread thread = new Thread(this.runnable);
	thread.start();
	}

	//具体的网络和数据操作代码
	private Bundle onDatabaseAction() {

	Bundle data = new Bundle();
	// The fields are read again here on the worker thread; the validated strings from onClick are
	// not passed in.
	String phone = this.edtPhone.getText().toString();
	String pass = this.edtPass.getText().toString();
	String email = this.edtEmail.getText().toString();
	// 从远程发送用户信息
	LocalDB accounts = new LocalDB(RegisterActivity.this);
	// 是否存在该用户，默认表示不存在
	Boolean invalid = false;
	// 是否创建成功，默认表示已经创建
	Boolean create = true;
	// invalidUser is true when the server answers "success" for this phone, meaning the account
	// exists. In that case addUser is skipped and create stays true, so the handler reports a
	// duplicate. If the lookup request itself fails it returns false, and addUser is still tried.
	invalid = RemoteDB.invalidUser(phone);
	if (!invalid) {
		create = RemoteDB.addUser(phone, pass, email);
	}
	data.putBoolean("exist", invalid);
	data.putBoolean("create", create);

	return data;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the first Back press counts; auto-repeat events, which have a repeat count above 0, are
	// ignored.
	if (keyCode == KeyEvent.KEYCODE_BACK
			&& event.getRepeatCount() == 0) {
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		RegisterActivity.this.startActivity(intent);
		RegisterActivity.this.finish();
	}
	// Returns false for every key, including Back, so the event is reported as not handled.
	return false;
	}
	/**
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {
	    boolean flag = false;
	    if(mobiles==null) {
	    	return flag;
		}
	    // Eleven digits in total: a prefix of 13, 15, 16 or 18 plus one digit (after 15 any digit
	    // but 4), then eight more. For example, "13812345678" matches and "15412345678" does not.
	    String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(16[0-9]))\\d{8}$";
	     
	    Pattern p = Pattern.compile(telRegex);
	    Matcher m = p.matcher(mobiles);
	    System.out.println(m.matches()+"---");
	     
	    return m.matches();
	     
	}
	/**
	 * 验证邮箱格式
	 */
	public boolean isEmail(String email) {
	boolean flag = false;

	if(email==null) {
		return flag;
	}

	String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	Pattern p = Pattern.compile(str);
	Matcher m = p.matcher(email);
	flag = m.matches();
	return flag;
	}
	/**
	 * 检验密码和重复密码
	 */
	public boolean isRepass(String pass, String repass){
	boolean flag=false;
	// A password made only of spaces counts as empty. The trim applies only to this test, so "abcd
	// " and "abcd" still differ below.
	if(pass==null||repass==null||"".equals(pass.trim())){
		return flag;
	}
	if(pass.equals(repass)){
		flag=true;
	}
	return flag;
	}
}
