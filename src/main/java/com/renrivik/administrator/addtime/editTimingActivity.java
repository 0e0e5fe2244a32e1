/*
 * Edits one 20-byte timing record, chosen by position from the record array in the intent, and
 * sends the whole array back to the device. init reads the extras and the device and splits the
 * record into id, on/off, repeat, weekday-or-date and time fields. It also wires the controls: the
 * toggle, date picker, time picker and onActivityResult each overwrite one field. The send button
 * reassembles the record into allBytes, hands a 250-byte command to the shared socket server, then
 * finishes. Replies arrive through the timing listener registered in init and reach TimeCheck via
 * TimeHandler.
 */
package com.renrivik.administrator.addtime;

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

import com.renrivik.administrator.chomeprotocol.SocketReceive;
import com.renrivik.administrator.chomeprotocol.SocketServer;
import com.renrivik.administrator.chomeyun.Device;
import com.renrivik.administrator.chomeyun.R;
import com.renrivik.administrator.constant.ConstantServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class editTimingActivity extends Activity {

	LinearLayout ll_edit_detail_time;

	TextView tv_edit_time_state, tv_edit_set_weak, tv_edit_weak, tv_edit_detail_time, tv_edit_set_detail_time;

	Button btn_edit;

	ImageView im;

	TimePicker tp_edit_time;

	private SocketServer socketServer = null;

	Device device;

	/**
	 * s collects weekday names for display; y, m, d, h and minutes are scratch pieces for building
	 * the date and time strings.
	 */
	String s = "", w = "", y = "", m = "", d = "",   minutes = "", h = "";
	/**
	 * Counts success replies for this device in TimeCheck and is reset after the third.
	 */
	private int i = 0;
	/**
	 * Start from the stored record time, then follow the time picker; the send button formats
	 * them.
	 */
	private int hour = 0, minute = 0;
	int position;
	private String stringId;
	private String stringOpenOrClose;
	private String stringRepeat;
	private String stringWeakOrDate;
	private String stringTime;
	private String weak = "";
	private String weakYN = "";
	private String weakOrDay = "";
	String times;
	private String date = "";

	/**
	 * Buffers sized to the record slots: id 2, on/off 2, repeat 2, weekday-or-date 8, time 6.
	 * Handlers may replace some with shorter arrays, which are then copied at their own length.
	 */
	byte[] id = new byte[2];
	private byte[] serial_byte;
	private byte[] name_byte;
	private byte[] password_byte;
	byte[] openOrClose = new byte[2];
	byte[] repeat = new byte[2];
	byte[] weakOrDate = new byte[8];
	byte[] time = new byte[6];
	/**
	 * The rebuilt record, written back into allBytes at position*20 on send.
	 */
	byte[] afterChange = new byte[20];
	byte[] allBytes;
	Bundle bundle = new Bundle();


	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread, where toasts can be shown.
	 */
	private Handler TimeHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			String content = msg.getData().getString("id");
			TimeCheck(content, msg.what);
		}

	};

	/**
	 * Wraps each reply's device id and status code in a Message and posts it to TimeHandler rather
	 * than acting on the caller's thread.
	 */
	SocketReceive.TimingSendListener timeSendReceive = new SocketReceive.TimingSendListener() {
		@Override
		public void checkSendYN(String id, int i) {
			Message msg = new Message();
			msg.what = i;
			Bundle b = new Bundle();
			b.putString("id", id);
			msg.setData(b);
			TimeHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_timing);
		init();

	}

	private void init() {
		allBytes = null;
		socketServer = ConstantServer.socketServer;
		// Registers this activity's listener on the shared server so that timing replies reach it.
		socketServer.setTimingSendListener(timeSendReceive);
		bundle = getIntent().getExtras();

		allBytes = bundle.getByteArray("allBytes");
		position = bundle.getInt("position");
		device = (Device) getIntent().getSerializableExtra("DEVICE");
		serial_byte = device.serialnumber.getBytes();
		name_byte = device.username.getBytes();
		password_byte = device.password.getBytes();
		byte[] change = new byte[20];
		// Record n occupies bytes n*20 to n*20+19, e.g. position 2 copies bytes 40 to 59. Inside a
		// record: id at 0, on/off at 2, repeat at 4, weekday-or-date at 6, time at 14.
		System.arraycopy(allBytes, position * 20, change, 0, 20);
		System.arraycopy(change, 0, id, 0, 2);
		System.arraycopy(change, 2, openOrClose, 0, 2);
		System.arraycopy(change, 4, repeat, 0, 2);
		System.arraycopy(change, 6, weakOrDate, 0, 8);
		System.arraycopy(change, 14, time, 0, 6);
		// trim strips surrounding bytes at or below space, including zero padding, so the flags
		// compare as plain "1" or "0".
		stringId = new String(id).trim();
		stringOpenOrClose = new String(openOrClose).trim();
		stringRepeat = new String(repeat).trim();
		stringWeakOrDate = new String(weakOrDate).trim();
		stringTime = new String(time).trim();

		/*
		 * 实例化控件
		 */
		ll_edit_detail_time = (LinearLayout) findViewById(R.id.ll_edit_detail_time);
		tv_edit_time_state = (TextView) findViewById(R.id.tv_edit_time_state);
		tv_edit_set_weak = (TextView) findViewById(R.id.tv_edit_set_weak);
		tv_edit_weak = (TextView) findViewById(R.id.tv_edit_weak);
		tv_edit_detail_time = (TextView) findViewById(R.id.tv_edit_detail_time);
		tv_edit_set_detail_time = (TextView) findViewById(R.id.tv_edit_set_detail_time);
		im = (ImageView) findViewById(R.id.iv_edit_time_state);
		btn_edit = (Button) findViewById(R.id.btn_editClockSend);
		tp_edit_time = (TimePicker) findViewById(R.id.tp_edit_time);
		tp_edit_time.setIs24HourView(true);

		/*
		 * 设置定时重复状态界面
		 */
		if (stringRepeat.equals("1")) {
			// For repeat "1", the field holds weekday digits 1 to 7. Each digit present appends
			// that day's name in Monday-to-Sunday order, whatever order the digits are stored in,
			// e.g. "531" still lists Monday, Wednesday, Friday. The date row is hidden.
			if (stringWeakOrDate.indexOf("1") != -1) {
				s = s + "周一";
			}
			if (stringWeakOrDate.indexOf("2") != -1) {
				s = s + "周二";
			}
			if (stringWeakOrDate.indexOf("3") != -1) {
				s = s + "周三";
			}
			if (stringWeakOrDate.indexOf("4") != -1) {
				s = s + "周四";
			}
			if (stringWeakOrDate.indexOf("5") != -1) {
				s = s + "周五";
			}
			if (stringWeakOrDate.indexOf("6") != -1) {
				s = s + "周六";
			}
			if (stringWeakOrDate.indexOf("7") != -1) {
				s = s + "周日";
			}

			tv_edit_weak.setText(s);
			ll_edit_detail_time.setVisibility(View.INVISIBLE);
		} else if (stringRepeat.equals("0")) {
			// For repeat "0", the field is yyMMdd: the first two characters follow "20" as the
			// year, then come month and day.
			tv_edit_weak.setText("一次");
			w = "20" + stringWeakOrDate.substring(0, 2) + "年" + stringWeakOrDate.substring(2, 4) + "月"
					+ stringWeakOrDate.substring(4, 6) + "日";
			tv_edit_detail_time.setText(w);
		}

		/*
		 * 设置定时开关状态
		 */
		if (stringOpenOrClose.equals("1")) {
			im.setSelected(true);
			tv_edit_time_state.setText("开启定时");
		} else if (stringOpenOrClose.equals("0")) {
			im.setSelected(false);
			tv_edit_time_state.setText("关闭定时");
		}

		/*
		 * 设置定时具体时间
		 */
		hour = Integer.parseInt(stringTime.substring(0, 2));
		// Time is stored as HH:MM, so characters 0 to 1 are the hour and 3 to 4 the minute, e.g.
		// "07:45" gives 7 and 45. A shorter or non-numeric field throws here.
		minute = Integer.parseInt(stringTime.substring(3, 5));
		tp_edit_time.setCurrentHour(hour);
		tp_edit_time.setCurrentMinute(minute);
		tp_edit_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hour = hourOfDay;
				editTimingActivity.this.minute = minute;
			}
		});
		/*
		 * 开关按键事件
		 */
		im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the on/off flag to a single byte "0" or "1", which the send button copies
				// to offset 2.
				if (im.isSelected()) {
					im.setSelected(false);
					tv_edit_time_state.setText("关闭定时");
					stringOpenOrClose = "0";
					openOrClose = stringOpenOrClose.getBytes();
				} else if (!im.isSelected()) {
					im.setSelected(true);
					tv_edit_time_state.setText("开启定时");
					stringOpenOrClose = "1";
					openOrClose = stringOpenOrClose.getBytes();
				}
			}
		});
		/*
		 * 设置重复按键事件
		 */
		tv_edit_set_weak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses request code 1; the reply is read in onActivityResult, which looks only at
				// the result code.
				Intent intent = new Intent();
				intent.setClass(editTimingActivity.this, weakActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		/*
		 * 设置指定时间按键事件
		 */
		tv_edit_set_detail_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(editTimingActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						tv_edit_detail_time.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");

						// Builds yyMMdd: the last two digits of the year, then month and day
						// zero-padded. The month is the 0-based monthOfYear plus 1, so index 2
						// with day 5 ends in "0305".
						y = String.valueOf(year);
						y = y.substring(2, 4);
						if (monthOfYear + 1 < 10) {
							m = "0" + (monthOfYear + 1);
							weakOrDay = y + m;
						} else {
							weakOrDay = y + (monthOfYear + 1);
						}
						if (dayOfMonth < 10) {
							d = "0" + dayOfMonth;
							weakOrDay = weakOrDay + d;
						} else {
							weakOrDay = weakOrDay + String.valueOf(dayOfMonth);
						}
						weakOrDate = weakOrDay.getBytes();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		/*
		 * 设置发送按键事件
		 */
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the shared static page to 2 before sending.
				Page.setPAGE(2);
				System.arraycopy(id, 0, afterChange, 0, id.length);
				System.arraycopy(openOrClose, 0, afterChange, 2, openOrClose.length);
				System.arraycopy(repeat, 0, afterChange, 4, repeat.length);
				System.arraycopy(weakOrDate, 0, afterChange, 6, weakOrDate.length);

				// Hour and minute are zero-padded to HH:MM, e.g. 7 and 5 give "07:05", five bytes
				// inside the six-byte time slot at 14.
				if (hour < 10) {
					h = "0";
					h = h + hour;

					times = h;

				} else {
					times = String.valueOf(hour);
				}
				if (minute < 10) {
					minutes = "0";
					minutes = minutes + minute;
					times = times + ":" + minutes;
				} else {
					times = times + ":" + minute;
				}
				time = times.getBytes();
				System.arraycopy(time, 0, afterChange, 14, time.length);

				// Writes the edited record back in place, so the array sent below carries every
				// record with only this one changed.
				System.arraycopy(afterChange, 0, allBytes, position * 20, 20);

				// Header layout: server serial at 0, WAN IP at 20, WAN port at 36, LAN IP at 45,
				// LAN port at 61, device serial at 70, name at 90, password at 110, command at
				// 132. The record array starts at 137, so it must be at most 113 bytes to fit in
				// 250.
				byte[] msg = new byte[250];
				System.arraycopy(ConstantServer.Serial.getBytes(), 0, msg, 0, ConstantServer.Serial.length());
				System.arraycopy(ConstantServer.WANIP.getBytes(), 0, msg, 20, ConstantServer.WANIP.length());
				System.arraycopy(ConstantServer.WANPort.getBytes(), 0, msg, 36, ConstantServer.WANPort.length());
				System.arraycopy(ConstantServer.LANIP.getBytes(), 0, msg, 45, ConstantServer.LANIP.length());
				System.arraycopy(ConstantServer.LANPort.getBytes(), 0, msg, 61, ConstantServer.LANPort.length());
				System.arraycopy(serial_byte, 0, msg, 70, serial_byte.length);
				System.arraycopy(name_byte, 0, msg, 90, name_byte.length);
				System.arraycopy(password_byte, 0, msg, 110, password_byte.length);
				// Command 21 as four little-endian bytes: 21, 0, 0, 0.
				byte[] tempcmd = int2bytes(21);
				System.arraycopy(tempcmd, 0, msg, 132, tempcmd.length);
				System.arraycopy(allBytes, 0, msg, 137, allBytes.length);
				ConstantServer.socketServer.addSendMsg(250, 56, msg);
				finish();
			}
		});
	}

	/*
	 * 数据回传主函数，判断重复状态，并将所需信息传给TextView
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 is acted on. A non-empty "weak" extra means a weekly repeat: its
		// label is shown, the digits from "weakString" become the field and repeat becomes "1". An
		// empty one means a single run with repeat "0"; the date row is shown and preset to today
		// as yyMMdd until the picker changes it.
		switch (resultCode) {
		case 0:
			Bundle bl = data.getExtras();
			weak = bl.getString("weak");
			if (!weak.equals("")) {
				tv_edit_weak.setText(weak);
				weakOrDay = bl.getString("weakString");
				weakYN = "1";
				weakOrDate = weakOrDay.getBytes();
				repeat = weakYN.getBytes();
			} else if (weak.equals("")) {
				tv_edit_weak.setText("一次");
				weakYN = "0";
				repeat = weakYN.getBytes();
			}
			if (!weak.equals("")) {
				ll_edit_detail_time.setVisibility(View.INVISIBLE);
			} else if (weak.equals("")) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
				String date = formatter.format(new Date());
				tv_edit_detail_time.setText(date);
				ll_edit_detail_time.setVisibility(View.VISIBLE);
				SimpleDateFormat formatterN = new SimpleDateFormat("yyMMdd");
				String dateS = formatterN.format(new Date());
				weakOrDate = dateS.getBytes();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Ignores replies for other devices by comparing id with the device serial. Code 1 counts a
	 * success, and the success toast appears only on every third, after which the count restarts.
	 * Code 2 shows failure at once, and any other code shows a fallback toast.
	 */
	private void TimeCheck(String id, int i) {
		if (id.equals(new String(serial_byte))) {
			if (i == 1) {
				this.i++;
				if (this.i == 3) {
					Toast.makeText(this, "定时编辑成功", Toast.LENGTH_SHORT).show();
					this.i = 0;
				}
			} else if (i == 2) {
				Toast.makeText(this, "定时编辑失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "??????", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Little-endian, lowest byte first, e.g. 21 gives 0x15 0x00 0x00 0x00.
	 */
	private byte[] int2bytes(int n) {
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}

}
