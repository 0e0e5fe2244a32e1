/*
 * Password-recovery screen: the user enters a phone number, which is checked against a
 * mobile-number pattern and then sent to RemoteDB.modifyUser on a background thread. The thread
 * reports back through a Handler, with what 0 for success and -1 otherwise. The handler re-enables
 * the button, shows a toast and, on success, returns to MainActivity, clearing the activities
 * above it. The button stays disabled while a request is in flight, so further taps are ignored
 * until the handler or the pattern check turns it back on.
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

public class ForgetActivity extends Activity {

    private Button register;
    private EditText edit;
    private String activity = "";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_main);
        register = (Button)findViewById(R.id.register);
        edit = (EditText)findViewById(R.id.edit_input);
        activity = getIntent().getStringExtra("activity");
        // Created in onCreate on the UI thread, so handleMessage runs there and may touch views
        // and start activities, which the worker thread cannot do.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                register.setEnabled(true);
                if(msg.what==0){
                    Toast.makeText(getApplicationContext(), "密码已经发送到您的邮箱里，请注意查收！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(ForgetActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(), "你的邮箱不存在,请确认您的邮箱！", Toast.LENGTH_SHORT).show();
                }
            };
        };
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!LangUtil.isNetworkConnected(ForgetActivity.this)) {
                    Toast.makeText(getApplicationContext(), "你的网络未打开,无法登陆..！", Toast.LENGTH_SHORT).show();
                    return;
                }
                register.setEnabled(false);
                if (isMobileNO(edit.getText().toString())){
                    new Thread(new Runnable() {
                        // Starts at -1 and becomes 0 only when the remote call returns true, so
                        // any other outcome reaches the handler's error branch.
                        int ret = -1;
                        @Override
                        public void run() {
                            if (RemoteDB.modifyUser(edit.getText().toString())) {
                                ret = 0;
                            }
                            handler.sendEmptyMessage(ret);
                        }
                    }).start();
                } else {
                    register.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "登录账号输入错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setClass(ForgetActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return false;
    }
    /***
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        if (mobiles ==  null) return false;
        // Accepts exactly 11 digits: 13, 15 (with a third digit other than 4), 16 or 18, followed
        // by eight digits; for example, "13812345678" matches, while "15412345678" and
        // "1381234567" do not.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(16[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
