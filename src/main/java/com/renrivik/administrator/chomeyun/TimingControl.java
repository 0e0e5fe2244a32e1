/*
 * Shows up to five timer entries of one device and lets the user add, edit and delete them over
 * the shared socket connection. onCreate registers list and reply listeners on
 * ConstantServer.socketServer, then a Timer sends a list request every 5 seconds. Polling stops
 * once a list arrives (t becomes 1); after the third unanswered request the activity shows a
 * timeout toast and finishes. A received list is kept whole in allByte and parsed into mTimings,
 * with number counting the valid slots. Delete rewrites allByte, sends the shortened list and
 * requests the list again; the add and edit screens get allByte and the device.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrivik.administrator.addtime.Page;
import com.renrivik.administrator.addtime.editTimingActivity;
import com.renrivik.administrator.chomeprotocol.SocketReceive;
import com.renrivik.administrator.chomeprotocol.SocketServer;
import com.renrivik.administrator.constant.ConstantServer;
import com.renrivik.administrator.slidelistview.SlideListView;
import com.renrivik.administrator.slidelistview.TimingSlideAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TimingControl extends Activity {
    private static final String TAG = "TimingControl";
    private static final int REQUEST_CODE = 1;

    private SlideListView mSlideListView;
    /**
     * Set to the slot count reported with the last list, but nothing else in this class reads it.
     */
    private int TimingNumber;//定时个数
    /**
     * Raw list of the last reply, as five 20-byte slots; delete compacts it in place, and the add
     * and edit screens get it unchanged.
     */
    private byte[] allByte;
    private SocketServer socketServer = null;
    /**
     * Counts successful replies in TimeCheck; the success toast appears only on every third one.
     */
    private int i = 0;
    private int t = 0;//0表示尚未收到定时列表，1表示已收到
    /**
     * Number of list requests sent by the timer while t is still 0.
     */
    private int x = 0;
    private TimingSlideAdapter mAdapter = null;
    private Device device = null;
    private String fiveId = "12345";
    private ArrayList<Timing> mTimings;
    /**
     * Scratch copies of the five 20-byte slots, overwritten on each list reply.
     */
    byte[] first = new byte[20];
    byte[] second = new byte[20];
    byte[] third = new byte[20];
    byte[] fourth = new byte[20];
    byte[] fifth = new byte[20];

    private byte[] serial_byte;
    private byte[] name_byte;
    private byte[] password_byte;
    private byte[] byte_fiveId;


    private Timer timer = new Timer();
    /**
     * Runs first after 500 ms, then every 5000 ms. With no reply, requests go out at about 0.5 s,
     * 5.5 s and 10.5 s, and the third one triggers the timeout at once, without waiting for a
     * reply to it.
     */
    private TimerTask timerTask = new TimerTask() {
        public void run() {
            if (t == 0) {
                sendRequest();
                x++;
            } else {
                // A list has arrived, so the timer is stopped for good; cancel() also prevents
                // scheduling on it again.
                timer.cancel();
                timer.purge();
                timerTask.cancel();
                timerTask = null;
            }
            if (x == 3) {
                uiHandler.sendEmptyMessage(1);
                timer.cancel();
                timer.purge();
                timerTask.cancel();
                timerTask = null;
                // finish() is a safe call from this background timer thread; the toast is left to
                // uiHandler on the main thread.
                finish();
            }
        }
    };


    //编辑定时
    private TimingSlideAdapter.MyEditClickListener myeditListener = new TimingSlideAdapter.MyEditClickListener() {
        @Override
        public void myOnClick(int position, View v) {

            Intent intent = new Intent();
            intent.setClass(TimingControl.this, editTimingActivity.class);
            Bundle bundle = new Bundle();
            // The list goes under the key "allBytes" and position picks the slot, so the editor
            // works on the same bytes this screen shows.
            bundle.putByteArray("allBytes", allByte);
            bundle.putInt("position", position);
            bundle.putSerializable("DEVICE", device);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    };

    /**
     * Count of valid timer slots in the last list; the add button uses it to enforce the limit of
     * five.
     */
    private int number;

    //删除定时
    private TimingSlideAdapter.MyDeleteClickListener mydeletelistener = new TimingSlideAdapter.MyDeleteClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            Page.setPAGE(2);
            socketServer.setTimingSendListener(timeSendReceive);//删除前取回定时回复

            // List positions are treated as slot indexes. Example with number 3 and position 0:
            // number becomes 2, the loop runs twice, slots 1 and 2 move to slots 0 and 1, and
            // their first bytes become '1' and '2'.
            number = number - 1;
            byte[] temp = new byte[20 * number];

            mTimings.remove(position);
            mAdapter.notifyDataSetChanged();

            Log.i("REMOVE", "" + position);
            for (int i = 0; i < number + 1 - (position + 1); i++) {
                System.arraycopy(allByte, (position + i + 1) * 20, allByte, (position + i) * 20, 20);
                // Only the first id byte is rewritten, with the character from "12345" that
                // matches the new slot index, so that later parsing accepts the slot.
                System.arraycopy(byte_fiveId, (position + i), allByte, (position + i) * 20, 1);//id 1,2,3,4,5
            }

            // Only the first 20*number bytes are sent; slots after them in allByte are left out of
            // the packet.
            System.arraycopy(allByte, 0, temp, 0, temp.length);
            // Same 250-byte layout as sendRequest, but with command 21 and the compacted slots
            // from offset 137 on (at most 100 bytes, ending at 237).
            byte[] data_byte = new byte[250];
            System.arraycopy(ConstantServer.Serial.getBytes(), 0, data_byte, 0, ConstantServer.Serial.length());
            System.arraycopy(ConstantServer.WANIP.getBytes(), 0, data_byte, 20, ConstantServer.WANIP.length());
            System.arraycopy(ConstantServer.WANPort.getBytes(), 0, data_byte, 36, ConstantServer.WANPort.length());
            System.arraycopy(ConstantServer.LANIP.getBytes(), 0, data_byte, 45, ConstantServer.LANIP.length());
            System.arraycopy(ConstantServer.LANPort.getBytes(), 0, data_byte, 61, ConstantServer.LANPort.length());
            System.arraycopy(serial_byte, 0, data_byte, 70, serial_byte.length);
            System.arraycopy(name_byte, 0, data_byte, 90, name_byte.length);
            System.arraycopy(password_byte, 0, data_byte, 110, password_byte.length);
            byte[] tempcmd = int2bytes(21);
            System.arraycopy(tempcmd, 0, data_byte, 132, tempcmd.length);
            System.arraycopy(temp, 0, data_byte, 137, temp.length);
            ConstantServer.socketServer.addSendMsg(250, 0x38, data_byte);

            // Asks for the list again, so the screen is rebuilt from what the device now holds.
            sendRequest();

        }
    };
    /**
     * Posting to this handler puts the adapter refresh on the main queue, so it runs after
     * getTimingList has finished filling mTimings.
     */
    private Handler TimeListHandler = new Handler() {
        public void handleMessage(Message msg) {
            TimeListCheck(msg.getData().getByteArray("bytes"), msg.what);
        }
    };


    //获得定时列表消息的监听器
    SocketReceive.TimingListListener myTimingListListen = new SocketReceive.TimingListListener() {
        @Override
        public void getTimingList(final byte[] bytes, final int i) {
            // 列表只在主线程中修改，刷新排在加入之后
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        getTimingList(bytes, i);
                    }
                });
                return;
            }
            mTimings.clear();

            number = 0;
            // Setting t stops the timer from polling and from timing out.
            t = 1;
            allByte = bytes;
            Message msg = new Message();
            msg.what = i;
            TimingNumber = i;
            Bundle bundle = new Bundle();
            bundle.putByteArray("bytes", bytes);
            msg.setData(bundle);
            // Assumes bytes holds at least 100 bytes: five slots of 20 bytes each.
            TimeListHandler.sendMessage(msg);
            System.arraycopy(bytes, 0, first, 0, 20);
            System.arraycopy(bytes, 20, second, 0, 20);
            System.arraycopy(bytes, 40, third, 0, 20);
            System.arraycopy(bytes, 60, fourth, 0, 20);
            System.arraycopy(bytes, 80, fifth, 0, 20);
            byte[] id = new byte[2];
            byte[] openOrClose = new byte[2];
            byte[] repeat = new byte[2];
            byte[] weakOrDate = new byte[8];
            byte[] time = new byte[6];
            // Slot layout: id at 0–1, on/off at 2–3, repeat at 4–5, weekday or date at 6–13, time
            // at 14–19, each read as trimmed text.
            System.arraycopy(first, 0, id, 0, 2);
            System.arraycopy(first, 2, openOrClose, 0, 2);
            System.arraycopy(first, 4, repeat, 0, 2);
            System.arraycopy(first, 6, weakOrDate, 0, 8);
            System.arraycopy(first, 14, time, 0, 6);
            // A slot is kept only if its id text equals its own 1-based index. Example: slot three
            // is kept only if its id is "3"; empty or shifted slots are skipped.
            if (new String(id).trim().equals("1")) {
                number = number + 1;
                Timing timing1 = new Timing(new String(id).trim(), new String(openOrClose).trim(), new String(repeat).trim(),
                        new String(weakOrDate).trim(), new String(time).trim());
                mTimings.add(timing1);
            }
            System.arraycopy(second, 0, id, 0, 2);
            System.arraycopy(second, 2, openOrClose, 0, 2);
            System.arraycopy(second, 4, repeat, 0, 2);
            System.arraycopy(second, 6, weakOrDate, 0, 8);
            System.arraycopy(second, 14, time, 0, 6);
            if (new String(id).trim().equals("2")) {
                number = number + 1;
                Timing timing2 = new Timing(new String(id).trim(), new String(openOrClose).trim(), new String(repeat).trim(),
                        new String(weakOrDate).trim(), new String(time).trim());
                mTimings.add(timing2);
            }
            System.arraycopy(third, 0, id, 0, 2);
            System.arraycopy(third, 2, openOrClose, 0, 2);
            System.arraycopy(third, 4, repeat, 0, 2);
            System.arraycopy(third, 6, weakOrDate, 0, 8);
            System.arraycopy(third, 14, time, 0, 6);
            if (new String(id).trim().equals("3")) {
                number = number + 1;
                Timing timing3 = new Timing(new String(id).trim(), new String(openOrClose).trim(), new String(repeat).trim(),
                        new String(weakOrDate).trim(), new String(time).trim());
                mTimings.add(timing3);
            }
            System.arraycopy(fourth, 0, id, 0, 2);
            System.arraycopy(fourth, 2, openOrClose, 0, 2);
            System.arraycopy(fourth, 4, repeat, 0, 2);
            System.arraycopy(fourth, 6, weakOrDate, 0, 8);
            System.arraycopy(fourth, 14, time, 0, 6);
            if (new String(id).trim().equals("4")) {
                number = number + 1;
                Timing timing4 = new Timing(new String(id).trim(), new String(openOrClose).trim(), new String(repeat).trim(),
                        new String(weakOrDate).trim(), new String(time).trim());
                mTimings.add(timing4);
            }
            System.arraycopy(fifth, 0, id, 0, 2);
            System.arraycopy(fifth, 2, openOrClose, 0, 2);
            System.arraycopy(fifth, 4, repeat, 0, 2);
            System.arraycopy(fifth, 6, weakOrDate, 0, 8);
            System.arraycopy(fifth, 14, time, 0, 6);
            if (new String(id).trim().equals("5")) {
                number = number + 1;
                Timing timing5 = new Timing(new String(id).trim(), new String(openOrClose).trim(), new String(repeat).trim(),
                        new String(weakOrDate).trim(), new String(time).trim());
                mTimings.add(timing5);
            }
            // The progress dialog is dismissed through uiHandler, as the timeout also does.
            uiHandler.sendEmptyMessage(0);
        }
    };
    private Handler TimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            TimeCheck(msg.getData().getString("id"), msg.what);
        }
    };


    //定时的修改和删除
    SocketReceive.TimingSendListener timeSendReceive = new SocketReceive.TimingSendListener() {
        @Override
        public void checkSendYN(String id, int i) {
            Message msg = new Message();
            msg.what = i;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            msg.setData(bundle);
            TimeHandler.sendMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // Clears the list listener so that later replies are no longer delivered to this finished
        // activity.
        socketServer.setTimingListListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timingcontrol);

        socketServer = ConstantServer.socketServer;
        socketServer.setTimingListListener(myTimingListListen);//设置监听器
        // The same reply listener is set again before each delete, in case another screen has
        // replaced it since.
        socketServer.setTimingSendListener(timeSendReceive);//定时修改列表信息的接收

        device = (Device) getIntent().getSerializableExtra("DEVICE");
        mTimings = new ArrayList<Timing>();

        // The device's serial, user name and password go into every packet at offsets 70, 90 and
        // 110.
        serial_byte = device.serialnumber.getBytes();
        name_byte = device.username.getBytes();
        password_byte = device.password.getBytes();


        // Scheduled before the dialog is shown. A reply that comes before initData has run finds
        // pd still null, and the dialog then stays open until the user cancels it.
        timer.schedule(timerTask, 500, 5000);//定时刷新
        initData();//进度条
        init();
    }




    private ImageView mAddDevice;

    private void init() {
        byte_fiveId = fiveId.getBytes();
        Log.i(TAG, "ID:" + device.serialnumber);
        Log.i(TAG, "ByName:" + device.byname);
        Log.i(TAG, "Name:" + device.username);
        Log.i(TAG, "Boolean" + device.online);

        mAddDevice = (ImageView) findViewById(R.id.addDevice);
        mAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most five slots exist, so adding is refused once number reaches 5. The next
                // free position comes from number and the current bytes.
                if (number == 5) {
                    Toast.makeText(TimingControl.this, "最多添加五个定时", Toast.LENGTH_LONG).show();
                } else {
                    System.out.println("TimingControl:mAddDevice");
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(),AddTimeSingle.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DEVICE", device);
                    bundle.putByteArray("allbytes", allByte);
                    bundle.putInt("number",number);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        mSlideListView = (SlideListView) findViewById(R.id.list_view);
        mAdapter = new TimingSlideAdapter(this, mTimings, myeditListener, mydeletelistener);
        mSlideListView.setAdapter(mAdapter);
        mSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("TimingControl:mSlideListView");

            }
        });
    }

    private void randomCreateTestData() {

        Timing timing = new Timing("", "", "", "", "");
        mTimings.add(timing);
    }

    // 请求定时列表
    private void sendRequest() {
        // Packet of 250 bytes: server serial at 0, WAN IP at 20, WAN port at 36, LAN IP at 45, LAN
        // port at 61, then device credentials, and at 132 the 4-byte command 22, which asks for
        // the list. Fields shorter than their gap are padded with zeros.
        byte[] data_byte = new byte[250];
        System.arraycopy(ConstantServer.Serial.getBytes(), 0, data_byte, 0, ConstantServer.Serial.length());
        System.arraycopy(ConstantServer.WANIP.getBytes(), 0, data_byte, 20, ConstantServer.WANIP.length());
        System.arraycopy(ConstantServer.WANPort.getBytes(), 0, data_byte, 36, ConstantServer.WANPort.length());
        System.arraycopy(ConstantServer.LANIP.getBytes(), 0, data_byte, 45, ConstantServer.LANIP.length());
        System.arraycopy(ConstantServer.LANPort.getBytes(), 0, data_byte, 61, ConstantServer.LANPort.length());
        System.arraycopy(serial_byte, 0, data_byte, 70, serial_byte.length);
        System.arraycopy(name_byte, 0, data_byte, 90, name_byte.length);
        System.arraycopy(password_byte, 0, data_byte, 110, password_byte.length);
        byte[] tempcmd = int2bytes(22);
        System.arraycopy(tempcmd, 0, data_byte, 132, tempcmd.length);
        ConstantServer.socketServer.addSendMsg(250, 0x38, data_byte);
    }

    //int转byte（小端）
    private byte[] int2bytes(int num) {
        byte[] b = new byte[4];
        int mask = 0xff;
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (num & mask);
            num = num >> 8;
        }
        return b;
    }

    //刷新定时列表
    private void TimeListCheck(byte[] id, int x) {
        // Both parameters are ignored; the adapter redraws from mTimings.
        mAdapter.notifyDataSetChanged();
    }

    //判断修改和删除定时的信息接收
    private void TimeCheck(String id, int x) {
        // Replies meant for other devices are ignored; id is compared with this device's serial as
        // text.
        if (id.equals(new String(serial_byte))) {
            // Status 1 means success, 2 means failure, and any other value shows a third message.
            if (x == 1) {
                i++;
                if (i == 3) {
                    Toast.makeText(TimingControl.this, "定时删除成功", Toast.LENGTH_SHORT).show();
                    i = 0;
                }
            } else if (x == 2) {
                Toast.makeText(TimingControl.this, "定时删除失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(TimingControl.this, "??????", Toast.LENGTH_SHORT).show();
            }


        }
    }

    //首次进入界面时的加载进度框
    ProgressDialog pd;

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after returning from the add or edit screen, so the list is always fetched
        // again. During the first start it runs next to the timer's own requests.
        sendRequest();
    }

    private void initData() {
        // Can be cancelled (last argument true) and has an open-ended progress bar; it is closed
        // by uiHandler with message 0 on a list reply or 1 on timeout.
        pd = ProgressDialog.show(this, "请稍后...", "正在加载数据，请稍后...", true, true);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("TimingControl", "dialog is dimissing");
            }
        });
    }

    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // On a reply it dismisses only a dialog that is still showing; on timeout the
                    // dialog is dismissed whatever its state and a toast follows.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                        pd = null;
                        Log.d("TAG", "进度条消失！！");
                    }
                    break;
                case 1:
                    if (pd != null) pd.dismiss();
                    pd = null;
                    Toast.makeText(TimingControl.this, "连接超时请重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;


            }
        }
    };

}
