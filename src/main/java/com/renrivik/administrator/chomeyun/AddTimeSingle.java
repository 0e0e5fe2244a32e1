/*
 * Lets the user build one 20-byte timer record: an on/off flag, a one-shot date or a weekly
 * repeat, and an hour and minute. The record goes into slot `number` of the timer table that the
 * caller passes in. The whole table is then sent to the server through the shared SocketServer as
 * a 250-byte message with command 0x38. Each field is kept both as a string and as a byte array.
 * The click listeners and onActivityResult keep the byte arrays current, and the send button
 * copies them to fixed offsets. Server replies arrive on the socket thread through timeSendReceive
 * and reach the activity's thread through TimeHandler, where the toasts are shown.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renrivik.administrator.addtime.Page;
import com.renrivik.administrator.addtime.weakActivity;
import com.renrivik.administrator.chomeprotocol.SocketReceive;
import com.renrivik.administrator.chomeprotocol.SocketServer;
import com.renrivik.administrator.constant.ConstantServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddTimeSingle extends Activity {

    LinearLayout ll_set_detail_time;
    Button btn_send_time;

    ImageView state;
    TextView textView_time_state,textView_add_weak,textView_add_detail_time,textView_weak,textView_detail_time;
    SocketServer socketServer = null;
    String y="";
    String mon="";
    String d="";
    /**
     * Counts success replies for this device; a success toast appears only after the third one.
     */
    private int i = 0;

    String h,m;
    String time;
    byte[] time_byte;

    private int number;
    private byte[] allbytes;

    Device device;

    byte[] weakYn_byte;
    byte[] weakOrDay_byte ;
    byte[] date_byte;//单次定时的年月日

    byte[] openOrClose_byte;

    byte[] first_byte;
    byte[] serial_byte;
    byte[] name_byte;
    byte[] password_byte;

    private final String TAG="";
    private int hour=0;
    private int minute=0;
    private TextView show=null;

    //定时开启关闭标识符
    private String openOrClose="0";
    //定时周循环标识符，"1"为定时周循环，“0”为单次定时
    private String weakYN = "0";
    //定时年月日或者周循环
    private String weakOrDay="";

    String first = "1";

    private byte[] addbytes = new byte[20];

    String weakString ="";
    String weak ="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_time);

        socketServer = ConstantServer.socketServer;
        // ConstantServer.socketServer must already exist and have its receiver built, because the
        // listener is set on that receiver.
        socketServer.setTimingSendListener(timeSendReceive);

        init();
    }

    private void TimeCheck(String id, int x) {

        // Replies for other serial numbers are ignored. Code 1 counts toward the three needed for
        // success, code 2 reports failure at once, and any other code shows a generic toast.
        if (id.equals(new String(serial_byte))) {
            if (x == 1) {
                i++;
                if (i == 3) {
                    Toast.makeText(AddTimeSingle.this, "定时添加成功", Toast.LENGTH_SHORT).show();
                    i = 0;
                }
            } else if (x == 2) {
                Toast.makeText(AddTimeSingle.this, "定时添加失败", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(AddTimeSingle.this, "??????", Toast.LENGTH_SHORT).show();
        }

    }

    private void init() {

        Bundle bundle = this.getIntent().getExtras();
        // number is the slot index for this timer, so allbytes must hold at least 20 * (number +
        // 1) bytes for the later copy.
        number = bundle.getInt("number");
        allbytes = bundle.getByteArray("allbytes");

        weakYn_byte = weakYN.getBytes();


        // The record's first field is the one-based slot as ASCII text, for example number 2 gives
        // "3".
        String s = String.valueOf(number+1);
        first_byte = s.getBytes();

        openOrClose_byte = openOrClose.getBytes();

        device = (Device)getIntent().getSerializableExtra("DEVICE");
        serial_byte = device.serialnumber.getBytes();
        name_byte = device.username.getBytes();
        password_byte = device.password.getBytes();


        ll_set_detail_time = (LinearLayout)findViewById(R.id.ll_detail_time);
        btn_send_time = (Button)findViewById(R.id.btn_addClockSend);
        textView_add_weak = (TextView)findViewById(R.id.tv_set_weak);
        textView_add_detail_time = (TextView)findViewById(R.id.tv_set_detail_time);
        textView_time_state = (TextView)findViewById(R.id.tv_add_time_state);
        textView_weak = (TextView)findViewById(R.id.tv_weak);
        textView_detail_time = (TextView)findViewById(R.id.tv_detail_time);

        state=(ImageView)this.findViewById(R.id.iv_add_time_state);

        // Toggles the on/off flag. A selected icon means "1" (on), and unselected means "0", which
        // is also the initial value.
        state.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(state.isSelected()) {
                    state.setSelected(false);
                    textView_time_state.setText("关闭定时");
                    //“0”是关闭定时
                    openOrClose = "0";
                    openOrClose_byte = openOrClose.getBytes();
                }else if(!state.isSelected()) {
                    state.setSelected(true);
                    textView_time_state.setText("开启定时");
                    //"1"是开启定时
                    openOrClose = "1";
                    openOrClose_byte = openOrClose.getBytes();
                }
            }
        });
        //初始化TimePicker
        TimePicker timePicker = (TimePicker)this.findViewById(R.id.tp_add_time);
        timePicker.setIs24HourView(true);
        //初始化当前日期
        Calendar c=Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        show = (TextView)this.findViewById(R.id.time);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int min) {
                hour = hourOfDay;
                minute = min;
            }
        });

        textView_add_weak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddTimeSingle.this,weakActivity.class);
                startActivityForResult(intent,0);
            }
        });

        textView_add_detail_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c=Calendar.getInstance();
                new DatePickerDialog(AddTimeSingle.this
                    ,new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker,
                            int year,int month,int day)
                        {
                            textView_detail_time.setText(year + "年" + (month + 1) + "月" + day+"日");
                            y = String.valueOf(year);
                            // Keeps the last two digits of the year, for example 2024 gives "24".
                            y = y.substring(2, 4);
                            // Builds yyMMdd with zero padding. For example, year 2024, month index
                            // 2 and day 5 give "24" + "03" + "05" = "240305".
                            if(month + 1 < 10){
                                mon ="0"+(month+1);
                                weakOrDay = y+mon;
                            }else{
                                weakOrDay = y + (month+1);
                            }
                            if(day<10){
                                d="0"+day;
                                weakOrDay += d;
                            }else{
                                weakOrDay += String.valueOf(day);
                            }
                            // date_byte also keeps the chosen date, so onActivityResult can
                            // restore it when the user switches back from weekly to one-shot.
                            weakOrDay_byte = date_byte = weakOrDay.getBytes();
                        }
                    }
                    ,c.get(Calendar.YEAR)
                    ,c.get(Calendar.MONTH)
                    ,c.get(Calendar.DATE)
                    ).show();
            }
        });

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
        String date = dateFormat2.format(new Date()) ;
        textView_detail_time.setText(date);

        // The default is today in yyMMdd form, so a one-shot timer sent without picking a date
        // targets the current day.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyMMdd");
        date = sDateFormat.format(new Date()) ;
        weakOrDay_byte = date_byte = date.getBytes();
        System.out.println(date);

        btn_send_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Page.setPAGE(2);

                // Record layout inside addbytes: offset 0 holds the slot number, 2 the on/off
                // flag, 4 the weekly flag, 6 the date or week string, and 14 the time as HH:MM.
                // Bytes that are never written stay zero.
                System.arraycopy(first_byte, 0, addbytes, 0, first_byte.length);
                System.arraycopy(openOrClose_byte, 0, addbytes, 2, openOrClose_byte.length);
                System.arraycopy(weakYn_byte, 0, addbytes, 4, weakYn_byte.length);
                System.arraycopy(weakOrDay_byte, 0, addbytes, 6, weakOrDay_byte.length);
                // Zero-pads hour and minute, for example hour 7 and minute 5 give "07:05", five
                // bytes at offsets 14 to 18.
                if(hour<10){
                    h ="0";
                    h += hour;
                    time=h;
                }else{
                    time=String.valueOf(hour);
                }
                if(minute<10){
                    m="0";
                    m +=minute;
                    time+=":"+m;
                }else{
                    time+=":"+minute;
                }
                time_byte = time.getBytes();
                System.arraycopy(time_byte, 0, addbytes, 14, time_byte.length);

                // Writes the record into its slot in place, for example number 3 fills bytes 60 to
                // 79 of the table received from the caller.
                System.arraycopy(addbytes, 0, allbytes, 20 * number, 20);

                /**需要拼接的信息*/
                byte [] msg=new byte[250];
                System.arraycopy(ConstantServer.Serial.getBytes(),0, msg,0,  ConstantServer.Serial.length());
                System.arraycopy(ConstantServer.WANIP.getBytes(),0, msg,20,  ConstantServer.WANIP.length());
                System.arraycopy(ConstantServer.WANPort.getBytes(),0, msg,36,  ConstantServer.WANPort.length());
                System.arraycopy(ConstantServer.LANIP.getBytes(),0, msg,45,  ConstantServer.LANIP.length());
                System.arraycopy(ConstantServer.LANPort.getBytes(),0, msg,61,  ConstantServer.LANPort.length());
                System.arraycopy(serial_byte, 0, msg, 70, serial_byte.length);
                System.arraycopy(name_byte,0, msg,90,  name_byte.length);
                System.arraycopy(password_byte,0, msg,110,  password_byte.length);
                // 21 becomes {21, 0, 0, 0} in little-endian order.
                byte[] tempcmd=int2bytes( 21);
                System.arraycopy(tempcmd,0, msg,132, tempcmd.length);
                System.arraycopy(allbytes,0, msg,137,  allbytes.length);

                // The full table is sent, not just the new record. The activity then closes, so
                // addbytes is never reused.
                ConstantServer.socketServer.addSendMsg(250, 0x38, msg);//发送全部定时
                finish();
            }
        });

    }

    @Override  //用于接受weakactivity传过来的返回值
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Only result code 0 is handled, and it expects data to carry the "weak" and, when that is
        // non-empty, "weakString" extras.
        switch (resultCode) {
            case 0:
                Bundle bundle = data.getExtras();
                weak = bundle.getString("weak");
                // A non-empty week string switches to weekly mode and uses the week string as the
                // date field. An empty one means one-shot, shows "一次" and puts the saved date
                // back.
                if (!weak.equals("")) {
                    textView_weak.setText(weak);
                    weakOrDay = bundle.getString("weakString");
                    weakYN = "1";
                    weakOrDay_byte = weakOrDay.getBytes();
                    weakYn_byte = weakYN.getBytes();
                } else if (weak.equals("")) {
                    textView_weak.setText("一次");
                    weakYN = "0";
                    weakYn_byte = weakYN.getBytes();
                    weakOrDay_byte = date_byte;
                }
                if (!weak.equals("")) {
                    // The date row is hidden in weekly mode. INVISIBLE keeps its space in the
                    // layout, unlike GONE.
                    ll_set_detail_time.setVisibility(View.INVISIBLE);
                } else if (weak.equals("")) {
                    ll_set_detail_time.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    //int转为小端序的4字节数组
    private byte[] int2bytes(int n) {
        // For example, 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
        byte[] b = new byte[4];
        b[0] = (byte) ((n) & 0xff);
        b[1] = (byte) ((n >> 8) & 0xff);
        b[2] = (byte) ((n >> 16) & 0xff);
        b[3] = (byte) ((n >> 24) & 0xff);
        return b;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Handler TimeHandler = new Handler() {
        public void handleMessage(Message m) {

            // m.what carries the result code and the bundle carries the device id, both set in
            // checkSendYN.
            TimeCheck(m.getData().getString("id"),m.what);
        }
    };

    /**
     * 以下是UDP接收监听的实现，结果交给Handler处理
     *
     */
    SocketReceive.TimingSendListener timeSendReceive = new SocketReceive.TimingSendListener(){
        @Override
        public void checkSendYN(String id,int x) {

            // This runs on the receiver's thread, so it only packs the result into a Message for
            // TimeHandler instead of touching views.
            Message m = new Message();
            m.what = x;
            Bundle bundle = new Bundle();
            bundle.putString("id",id);
            m.setData(bundle);

            TimeHandler.sendMessage(m);
        }
    };


}
