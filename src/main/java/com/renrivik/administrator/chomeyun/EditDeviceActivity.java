/*
 * Edits one device passed in under the "DEVICE" intent extra: it shows that device's serial number
 * and custom name, collects a user name and password, and on confirmation hands a new Device back
 * to the caller as "EDIT_Device" with result code 2. Back finishes without calling setResult, so
 * the caller receives the default canceled result instead.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EditDeviceActivity extends Activity {
    /**
     * Result code the caller checks to recognise an accepted edit; it is passed to setResult only
     * from the confirm button path.
     */
    public static final int RESULT_CODE = 2;

    private static final String TAG = "EditDeviceActivity";
    private TextView SerialTitle;
    private EditText edtByname;
    private EditText edtname;
    private EditText edtPass;
    private Button btnEdit;
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editdeviceactivity);

        // Requires the launching intent to carry a Device under "DEVICE"; without it device is
        // null and the field reads just below throw.
        device = (Device)getIntent().getSerializableExtra("DEVICE");

        SerialTitle = (TextView) findViewById(R.id.serialNo);
        SerialTitle.setText(device.serialnumber);
        edtByname = (EditText) findViewById(R.id.byname);
        edtByname.setText(device.byname);
        edtname = (EditText) findViewById(R.id.name);
        edtPass = (EditText) findViewById(R.id.password);

        btnEdit = (Button) findViewById(R.id.ok);
        btnEdit.setOnClickListener(new ReEditOnClickListener());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    private class ReEditOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String serial = SerialTitle.getText().toString();
            String byname = edtByname.getText().toString();
            String name = edtname.getText().toString();
            String pass = edtPass.getText().toString();
            // A blank custom name falls back to the serial number, both in the field and in the
            // value sent back; for example, serial "ABC" with an empty name returns byname "ABC".
            if (TextUtils.isEmpty(edtByname.getText())) {
                edtByname.setText(serial);
                byname = serial;
            }
            if (TextUtils.isEmpty(edtname.getText())) {
                Toast.makeText(v.getContext(), "请填写用户名！", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(edtPass.getText()))
                Toast.makeText(v.getContext(), "请填写密码！", Toast.LENGTH_SHORT).show();
            else {
                Device editdevice = new Device(serial,byname,name,pass,0,0);
                Intent intent = new Intent();
                intent.putExtra("EDIT_Device",editdevice);
                setResult(RESULT_CODE,intent);
                finish();
            }
        }
    }
}
