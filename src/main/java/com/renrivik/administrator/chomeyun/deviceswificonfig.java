/*
 * Lets the user send the connected network's SSID, BSSID, password and hidden-network flag to a
 * device through an EsptouchTask, then asks the configured device for its ID over UDP. A confirm
 * click starts EsptouchAsyncTask, which runs the configuration off the UI thread. On success,
 * onPostExecute stores the device's IP address and starts a send thread and a receive thread, both
 * using one DatagramSocket bound to local port 20002. The first reply becomes ID and sets
 * resvstate, which also stops the sending. On back, ID is returned to the caller with RESULT_CODE
 * only if configuration succeeded and a reply arrived, and the socket is closed.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.renrivik.administrator.EsptouchTask;
import com.renrivik.administrator.IEsptouchResult;
import com.renrivik.administrator.IEsptouchTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class deviceswificonfig extends Activity {

    private static final String TAG = "Esptouch";
    /**
     * Result code passed to setResult when a device ID is returned to the caller.
     */
    public static final int RESULT_CODE = 1;
    private EspWifiAdminSimple mWifiAdmin;
    private EditText mEdtApPassword;
    private Button mBtnConfirm;
    private Switch mSwitchIsSsidHidden;
    private TextView mTvApSsid;
    private String ip;
    /**
     * Bound in onCreate and shared by both UDP threads; closing it in onDestroy or on back ends
     * both loops. It stays null if binding fails.
     */
    private DatagramSocket socket;
    private String ID;
    private RoundProgressBar mRoundProgressBar;
    /**
     * Set true only when the Esptouch result reports success. Together with resvstate, it decides
     * whether ID is returned.
     */
    private boolean wifisuccess;

    /**
     * Written by the receive thread and read by the send loop and the back-key handler.
     */
    boolean resvstate;

    /**
     * Advances the round bar by 3 every 2 seconds while the count is at most 100: 3, 6, …, 99,
     * then 102. That is 34 updates over about 68 seconds. The counter belongs to this one
     * Runnable, so a later confirm continues from the current value, and once the count is past
     * 100 it does nothing.
     */
    Runnable progress = new Runnable() {
        private int progress = 0;
        @Override
        public void run() {
            while(progress <= 100){
                progress += 3;
                System.out.println(progress);
                mRoundProgressBar.setProgress(progress);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Sends the fixed probe to port 50000 of the device once a second, up to 40 counted sends, and
     * stops early once a reply has been received or the socket is closed. A failed send is not
     * counted, so it is retried after the next pause. num belongs to this single Runnable, so a
     * second start continues from the remaining count.
     */
    Runnable sendMessage = new Runnable() {
        int num = 40;
        @Override
        public void run() {
            while (num > 0 && !resvstate) {
                try  {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    /* 1.获取服务器IP地址 */
                    final String msg_send = "CHOMECN";
                    final int SERVER_PORT = 50000;
                    System.out.println("msg_send<<" + msg_send+num);
                    // ip holds a literal address taken from the Esptouch result, so no name lookup
                    // happens here.
                    InetAddress serverAddr = InetAddress.getByName(ip);
                    // The probe is ASCII, so its character count equals its byte count.
                    DatagramPacket dPacket = new DatagramPacket(msg_send.getBytes(),msg_send.length(), serverAddr, SERVER_PORT);
                    socket.send(dPacket);
                    System.out.println("消息发送成功!");
                    num--;
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("消息发送失败.");
                    if (socket.isClosed()) break;
                }
            }
        }
    };

    /**
     * Blocks on the shared socket until any non-empty datagram arrives or the socket is closed. The
     * first reply becomes ID and sets resvstate, which also ends the send loop.
     */
    Runnable ReciveMessage = new Runnable() {
        @Override
        public void run() {
            // Reset at the start of each receive run, so a reply from an earlier round does not
            // count.
            resvstate = false;
            while (!resvstate) {
                try {
                    // 接受数据
                    byte[] msg_revice = new byte[11];
                    DatagramPacket dPacket = new DatagramPacket(msg_revice,msg_revice.length);
                    socket.receive(dPacket);// 此方法在接收到数据报之前会一直阻塞
                    if ( dPacket.getLength() > 0) {
                        // Decoded with the platform default charset.
                        String id = new String(dPacket.getData(), 0, dPacket.getLength());
                        ID = id;
                        resvstate =true;
                    }
                    if (!resvstate) {
                        try {
                            Log.i(TAG, "sleep:" + 100);
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A receive on a closed socket throws, and that is how this blocked thread
                    // ends.
                    if (socket.isClosed()) break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceswificonfig);

        try {
            // Probes leave from this port and replies are read on it.
            socket = new DatagramSocket(20002);
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        mWifiAdmin = new EspWifiAdminSimple(this);
        mTvApSsid = (TextView) findViewById(R.id.tvApSssidConnected);
        mEdtApPassword = (EditText) findViewById(R.id.edtApPassword);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mSwitchIsSsidHidden = (Switch) findViewById(R.id.switchIsSsidHidden);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        // AsyncTask parameters are all Strings, so the hidden flag is passed as "YES" or "NO" and
        // decoded again in doInBackground.
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == mBtnConfirm) {
                    String apSsid = mTvApSsid.getText().toString();
                    String apPassword = mEdtApPassword.getText().toString();
                    String apBssid = mWifiAdmin.getWifiConnectedBssid();
                    Boolean isSsidHidden = mSwitchIsSsidHidden.isChecked();
                    String isSsidHiddenStr = "NO";
                    if (isSsidHidden) {
                        isSsidHiddenStr = "YES";
                    }

                    Log.d(TAG, "mBtnConfirm is clicked, mEdtApSsid = " + apSsid);
                    // A new task is created on each click, because an AsyncTask instance can run
                    // only once.
                    new EsptouchAsyncTask().execute(apSsid, apBssid, apPassword, isSsidHiddenStr);
                }


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the socket wakes the blocked receive, so no UDP thread stays running after the
        // activity is gone.
        if (socket != null) socket.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the activity returns to the foreground. A null or empty SSID disables
        // confirm, so configuration cannot start without a connected network.
        String apSsid = mWifiAdmin.getWifiConnectedSsid();
        if (apSsid != null) {
            mTvApSsid.setText(apSsid);
        } else {
            mTvApSsid.setText("");
        }
        // check whether the wifi is connected
        boolean isApSsidEmpty = TextUtils.isEmpty(apSsid);
        mBtnConfirm.setEnabled(!isApSsidEmpty);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press is handled; key repeats are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // If either flag is false, setResult is never called here, so the caller gets the
            // activity's default result.
            if(wifisuccess&&resvstate) {
                Intent intent = new Intent();
                intent.putExtra("wifi_Configure_Device_ID", ID);
                setResult(RESULT_CODE, intent);
            }
            finish();
            socket.close();

        }
        return false;
    }

    /**
     * Runs one configuration attempt. The dialog stays open afterwards to show the outcome.
     */
    private class EsptouchAsyncTask extends AsyncTask<String, Void, IEsptouchResult> {

        private ProgressDialog mProgressDialog;
        private IEsptouchTask mEsptouchTask;
        private Thread runprocess = null;

        @Override
        protected void onPreExecute() {
            // Cleared first, so a success from an earlier attempt cannot return an ID for this
            // one.
            wifisuccess = false;
            mProgressDialog = new ProgressDialog(deviceswificonfig.this);
            mProgressDialog.setMessage("正在配置无线");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i(TAG, "progress dialog is canceled");
                    // mEsptouchTask is only assigned in doInBackground, so a cancel before that
                    // point interrupts nothing.
                    if (mEsptouchTask != null) {
                        mEsptouchTask.interrupt();
                    }
                }
            });
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "请稍等....", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            mProgressDialog.show();
            new Thread(progress).start();
            // getButton only returns the button once the dialog has been shown, so this call must
            // come after show(). The button stays disabled until a result arrives.
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            Log.i(TAG, "正在配置");
        }

        @Override
        protected IEsptouchResult doInBackground(String... params) {
            String apSsid = params[0];
            String apBssid = params[1];
            String apPassword = params[2];
            String isSsidHiddenStr = params[3];
            boolean isSsidHidden = false;
            if (isSsidHiddenStr.equals("YES")) {
                isSsidHidden = true;
            }
            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, deviceswificonfig.this);
            // Blocks the background thread until the configuration finishes or is interrupted.
            IEsptouchResult result = mEsptouchTask.executeForResult ();
            return result;
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) {
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("确认");

            // A cancelled result leaves the dialog message unchanged and starts no UDP exchange.
            if (!result.isCancelled()) {
                if (result.isSuc()) {
                    mProgressDialog.setMessage("配置成功");
                    // The device's address becomes the probe target. The send thread starts before
                    // the receive thread, and both use the shared socket.
                    ip = result.getInetAddress().getHostAddress();
                    wifisuccess = true;
                    Thread thread_send = new Thread(sendMessage);
                    thread_send.start();
                    Thread thread_revice = new Thread(ReciveMessage);
                    thread_revice.start();
                    Log.i(TAG, "配置成功");
                } else {
                    mProgressDialog.setMessage("配置失败！请重新配置");
                    wifisuccess = false;
                   Log.i(TAG, "配置失败");
                }
            }
        }
    }
}
