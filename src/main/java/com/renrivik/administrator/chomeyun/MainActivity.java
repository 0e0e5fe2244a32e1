/*
 * Login screen. Tapping log in checks the network, disables the button and runs RemoteDB.login on
 * a worker thread. The result comes back to the main thread through a Handler as message 0 for
 * success or -1 for failure. On success the phone and password are saved in the default
 * SharedPreferences and DevicesShow opens; on failure a toast is shown. Two more links open
 * RegisterActivity and ForgetActivity.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 登录界面：手机号和密码登录，可转到注册和忘记密码
 */
public class MainActivity extends Activity {

	private EditText edtPhone, edtPass;
	private Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		edtPhone = (EditText) findViewById(R.id.login_phone);
		edtPass = (EditText) findViewById(R.id.login_password);
		btnLogin = (Button) findViewById(R.id.login_btn);

		// The Handler is created on the UI thread, so handleMessage runs there and may touch
		// views; the worker thread only sends the what code.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Re-enables the button for either outcome, undoing the disable made at the click.
				btnLogin.setEnabled(true);
				if (msg.what == 0) {
					// ModifyActivity 读取保存的用户名和密码
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
					// Saved under the keys "username" and "password"; AccountTest reads both back
					// after login.
					editor.putString("username", edtPhone.getText().toString());
					editor.putString("password", edtPass.getText().toString());
					// commit writes synchronously, so the values are stored before DevicesShow
					// starts.
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, DevicesShow.class);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
				}
			}
		};
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LangUtil.isNetworkConnected(MainActivity.this)) {
					Toast.makeText(getApplicationContext(), "你的网络未打开,无法登陆..！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stays disabled until the Handler replies, so a second tap cannot start another
				// login while one is pending.
				btnLogin.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on the worker thread, so the network call never blocks the UI
						// thread.
						boolean ok = RemoteDB.login(edtPhone.getText().toString(), edtPass.getText().toString());
						handler.sendEmptyMessage(ok ? 0 : -1);
					}
				}).start();
			}
		});
		findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, RegisterActivity.class));
			}
		});
		findViewById(R.id.login_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ForgetActivity.class));
			}
		});
	}
}
