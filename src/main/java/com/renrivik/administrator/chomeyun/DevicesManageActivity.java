/*
 * Shows the control screen for the device passed in the DEVICE extra: on/off buttons, a light
 * image for relay state, and a model line. Every request is a 140-byte frame queued on the shared
 * SocketServer. Each frame holds the ConstantServer settings, the device serial, the username, the
 * password and a 4-byte little-endian command code. A polling thread asks for relay state every 2
 * seconds, and a single info request is retried by a timer until its reply arrives. Socket
 * callbacks are passed through Handlers, so views, the Control flag and the stored credentials
 * change on the main thread.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivik.administrator.addtime.AddPopWindow;
import com.renrivik.administrator.addtime.Page;
import com.renrivik.administrator.chomeprotocol.SocketReceive;
import com.renrivik.administrator.chomeprotocol.SocketServer;
import com.renrivik.administrator.constant.ConstantServer;

import java.util.Timer;
import java.util.TimerTask;

public class DevicesManageActivity extends Activity {
    private static final String TAG = "DevicesManageActivity";
	public static final int RESULT_CODE = 3;
    /**
     * Loading dialog from initData; uiHandler sets it to null once it has been dismissed.
     */
    ProgressDialog pd;
    //t:是否已收到设备信息，x:获取信息的次数
	private int t = 0,x=0;
	//device_byname--设备名，name--用户名，password--登陆密码;
	//serialnumber--设备编号
	//onstate--在线状态
	private Button btnSend_off;
	private Button btnSend_on;	
    private TextView title;
	private String device_byname;
	private DeviceEditDialog dlg;
	private ImageView nature = null;
	//ImageView clock 不起作用
	private ImageView clock = null;
	private TextView showtext = null;
	private TextView tv_device_info = null;
	/**
	 * Handed to each AddPopWindow; getinfo sets it to "0" only when the info reply is exactly "0",
	 * and to "1" otherwise.
	 */
	private String tag = "1";
	
	private Device device;
	//存储硬件序列号
	private byte[] headserial;
	/**
	 * name and password are replaced after a successful password change, so every later frame
	 * carries the new values.
	 */
	private byte[] name;
	private byte[] password;
	private int onstate = 0;//离线
	
	private SocketServer chsocketserver = null;

	/**
	 * Loop flag for longrunnable; onDestroy clears it.
	 */
	private boolean runthread = false;
	private Thread longthread = null;
	private Thread getinfoThread = null;
	
	/**
	 * Application context, used only for the toasts.
	 */
	private Context context = null;
	
	//是否能控制设备
	private boolean Control = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_activity);
        
        context = getApplicationContext();

        // The "DEVICE" extra is required. headserial, name and password hold its values when its
        // serial number is non-empty, and are empty otherwise.
        device = (Device) this.getIntent().getSerializableExtra("DEVICE");
        
        // Must be set before initData and the threads, because the listeners and every request
        // below go through it.
        chsocketserver = ConstantServer.socketServer; 
		
        // Shows the loading dialog at once; it closes on the first info reply (uiHandler case 0)
        // or on timeout (case 1).
        initData();
        
        //前台显示的名字
        if (!TextUtils.isEmpty(device.serialnumber)) {
            device_byname = device.byname;
            headserial = device.serialnumber.getBytes();
    		name = device.username.getBytes();
    		password = device.password.getBytes();
    		onstate = device.online;
        }else {
        	device_byname = "ERROR";
        	// All three names share one empty array. longrunnable then sends nothing, but the info
        	// request still goes out with an empty serial field.
        	headserial = name = password = new byte[0];
		}
        
        title = (TextView)findViewById(R.id.title);
        title.setText(device_byname);
        
        // Runs after onstate is read from the device, so the first light image matches the stored
        // state.
        initView();
    
		//心跳线程，用来监测在线状态
		chsocketserver.setManageDeviceStateChangeListener(deviceStateChangeListener);
		// Both listeners are registered before either thread queues its first request.
		chsocketserver.setMyDeviceListener(myDeviceListener);
		longthread = new Thread(longrunnable);
		runthread = true;
		longthread.start();
		
		getinfoThread = new Thread(getinfo);
		getinfoThread.start();
		
		// Once false, this stays false for the life of the screen, since only this line sets it
		// true.
		Control = true;
		
		clock.setVisibility(View.INVISIBLE);
		
		nature.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, so it gets the current Control value and
                // credential arrays.
                AddPopWindow addPopWindow = new AddPopWindow(DevicesManageActivity.this,Control,headserial,name,password,chsocketserver,device,tag);
                addPopWindow.showPopupWindow(nature);
            }
        });
		
		btnSend_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same frame as the on button except for the command code.
				if (Control)
				{
					System.out.println("发送off...");
					// 发送命令
					byte[] msg = new byte[140];
					// 设置服务器参数
					System.arraycopy(ConstantServer.Serial.getBytes(), 0, msg, 0,ConstantServer.Serial.length());
					System.arraycopy(ConstantServer.WANIP.getBytes(), 0, msg, 20,ConstantServer.WANIP.length());
					System.arraycopy(ConstantServer.WANPort.getBytes(), 0, msg, 36,ConstantServer.WANPort.length());
					System.arraycopy(ConstantServer.LANIP.getBytes(), 0, msg, 45,ConstantServer.LANIP.length());
					System.arraycopy(ConstantServer.LANPort.getBytes(), 0, msg, 61,ConstantServer.LANPort.length());

					// 设置目标设备硬件序列号
					System.arraycopy(headserial, 0, msg, 70, headserial.length);
					// 设置用户名和密码
					System.arraycopy(name, 0, msg, 90, name.length);
					System.arraycopy(password, 0, msg, 110, password.length);

					// 0x0012:关闭智能插座继电器            0x0011:开启智能插座继电器
					System.arraycopy(int2bytes(0x0012), 0, msg, 132, 4);
					// The on/off and info frames pass 0x38 as the second argument; the state poll
					// passes 0x50.
					ConstantServer.socketServer.addSendMsg(140, 0x38, msg);
					// The image changes as soon as the frame is queued, without waiting for a
					// reply; the next state reply through changDeviceState sets it again.
					showtext.setBackgroundResource(R.mipmap.light_off);
				} else {
					Toast.makeText(context, "设备密码不正确，无法操作", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnSend_on.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Mirror of the off button, sending command 0x0011 and showing light_on.
				if (Control)
				{
					System.out.println("发送on...");
					// 发送命令
					byte[] msg = new byte[140];
					// 设置服务器参数
					System.arraycopy(ConstantServer.Serial.getBytes(), 0, msg, 0,ConstantServer.Serial.length());
					System.arraycopy(ConstantServer.WANIP.getBytes(), 0, msg, 20,ConstantServer.WANIP.length());
					System.arraycopy(ConstantServer.WANPort.getBytes(), 0, msg, 36,ConstantServer.WANPort.length());
					System.arraycopy(ConstantServer.LANIP.getBytes(), 0, msg, 45,ConstantServer.LANIP.length());
					System.arraycopy(ConstantServer.LANPort.getBytes(), 0, msg, 61,ConstantServer.LANPort.length());

					// 设置目标设备硬件序列号
					System.arraycopy(headserial, 0, msg, 70, headserial.length);
					// 设置用户名和密码
					System.arraycopy(name, 0, msg, 90, name.length);
					System.arraycopy(password, 0, msg, 110, password.length);

					// 0x0012:关闭智能插座继电器            0x0011:开启智能插座继电器
					System.arraycopy(int2bytes(0x0011), 0, msg, 132, 4);
					ConstantServer.socketServer.addSendMsg(140, 0x38, msg);
					showtext.setBackgroundResource(R.mipmap.light_on);
				} else {
					Toast.makeText(context, "设备密码不正确，无法操作", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The first tick comes after 500 ms and the next ones every 5000 ms; see timerTask for the
		// retry count.
		timer.schedule(timerTask,500,5000);//定时延时开启，和定时间间隔

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the screen; held-key repeats are ignored. The method
		// returns false in every case.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)){
			finish();
        }
        return false;
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The listeners are detached first, so socket callbacks stop reaching this finished
		// activity.
		chsocketserver.setManageDeviceStateChangeListener(null);
		chsocketserver.setMyDeviceListener(null);

		//结束线程
		runthread = false;
		timer.cancel();
		// The interrupt wakes the 2-second sleep, and the loop leaves through its catch block.
		longthread.interrupt();
		
		getinfoThread.interrupt();
	}

	//int转为4字节小端序
	private byte[] int2bytes(int n){
		// Example: 0x0012 becomes {0x12, 0x00, 0x00, 0x00}, the low byte first.
		byte[] b = new byte[4];
		b[0] = (byte)(n&0xff);
		b[1] = (byte)(n>>8&0xff);
		b[2] = (byte)(n>>16&0xff);
		b[3] = (byte)(n>>24&0xff);
		return b;
	}

	public void initView() {
		btnSend_off = (Button) this.findViewById(R.id.devViewBtnOff);
		btnSend_on = (Button) this.findViewById(R.id.devViewBtnOn);
		showtext=(TextView)findViewById(R.id.devViewLampStat);
		tv_device_info = (TextView) findViewById(R.id.tv_device_info);
		nature = (ImageView) findViewById(R.id.nature);
		clock = (ImageView) findViewById(R.id.clock);
		// 2 shows light_on and 3 shows light_off; any other value keeps the layout's default
		// background.
		if(onstate == 2){
			showtext.setBackgroundResource(R.mipmap.light_on);
		} else if (onstate == 3) {
			showtext.setBackgroundResource(R.mipmap.light_off);
		}
	}

	//设备状态修改
	private void changDeviceState(String id, int state){
		// The listener has already filtered by serial; this check repeats it with the same 2/3
		// mapping as initView.
		if (id.equals(new String(headserial))) {
			if (state == 2) {
				showtext.setBackgroundResource(R.mipmap.light_on);
			} else if (state == 3) {
				showtext.setBackgroundResource(R.mipmap.light_off);
			}
		}
	}

	//设备密码修改
	private void DeviceUpdatePower(String id, String name, String password, int state){
		// 1 means success. The id is not checked here because UpdatePower only forwards updates
		// for this device's serial.
		if (state == 1) {
			Toast.makeText(context, "设备密码修改成功", Toast.LENGTH_SHORT).show();
			device.username = name;
			device.password = password;
			this.name = device.username.getBytes();
			this.password = device.password.getBytes();
			
		} else {
			Toast.makeText(context, "设备密码错误，修改失败", Toast.LENGTH_SHORT).show();
			// A failed change also turns off control of the device.
			Control = false;
		}
	}

	//检测密码
	private void DeviceCheckPower(String id, int state){
		// CheckPower forwards every id, so filtering to this device happens here; only state 2
		// revokes control.
		if (id.equals(new String(headserial)) && (state == 2)) {
			Control  = false;
			Toast.makeText(context, "设备密码错误，无法操作", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Polls relay state (command 0x0014) every 2 seconds until runthread is false or the thread is
	 * interrupted.
	 */
	private Runnable longrunnable = new Runnable() {
		@Override
		public void run() {
			while (runthread) {
				// With the empty-serial fallback the loop still ticks but queues nothing.
				if (!TextUtils.isEmpty(new String(headserial))) {
					// 发送命令
					byte[] msg = new byte[140];
					//设置服务器参数
					System.arraycopy(ConstantServer.Serial.getBytes(), 0, msg, 0, ConstantServer.Serial.length());
					System.arraycopy(ConstantServer.WANIP.getBytes(), 0, msg, 20, ConstantServer.WANIP.length());
					System.arraycopy(ConstantServer.WANPort.getBytes(), 0, msg, 36, ConstantServer.WANPort.length());
					System.arraycopy(ConstantServer.LANIP.getBytes(), 0, msg, 45, ConstantServer.LANIP.length());
					System.arraycopy(ConstantServer.LANPort.getBytes(), 0, msg, 61, ConstantServer.LANPort.length());
					//设置目标设备硬件序列号
					System.arraycopy(headserial, 0, msg, 70, headserial.length);
					//设置用户名和密码
					System.arraycopy(name, 0, msg, 90, name.length);
					System.arraycopy(password, 0, msg, 110, password.length);
					//0x0014:获取智能插座继电器情况	
					System.arraycopy(int2bytes(0x0014), 0, msg, 132, 4);
					chsocketserver.addSendMsg(140, 0x50, msg);
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Without this break an interrupt would only print a trace, and the loop would
					// go on while runthread stays true.
					break;
				}
			}
	   }
	};

	/**
	 * Message.what carries the state code and the bundle carries the device id.
	 */
	private Handler StateChangemHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg)
	    {
	    	Bundle state = msg.getData();
	    	String ID = state.getString("ID");
	    	changDeviceState(ID,msg.what);
	    }
	};

	/**
	 * what carries the result code; name and password are the new credentials to keep on success.
	 */
	private Handler UpdatePowermHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg) 
	    {
	    	Bundle ret = msg.getData();
	    	String id = ret.getString("ID");
	    	String name = ret.getString("NAME");
	    	String password = ret.getString("PASSWORD");
	    	DeviceUpdatePower(id,name,password,msg.what);
	    }
	};
	
	/**
	 * Only the id and the state code are passed; DeviceCheckPower decides whether they apply.
	 */
	private Handler CheckPowermHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg) 
	    {
	    	Bundle ret = msg.getData();
	    	String id = ret.getString("ID");
	    	DeviceCheckPower(id,msg.what);
	    }
	};
	
	/**
	 * Callbacks are forwarded to Handlers, never touching views directly. StateChange and
	 * UpdatePower drop other devices' ids; CheckPower forwards all ids.
	 */
	private SocketReceive.OnManageDeviceStateChangeListener deviceStateChangeListener = new SocketReceive.OnManageDeviceStateChangeListener() {
		@Override
		public void StateChange(String id,int x) {
			if (id.equals(new String(headserial))){
				Message msg = new Message();
				msg.what = x;
				Bundle bundle = new Bundle();
				bundle.putString("ID", id);
				msg.setData(bundle);
				StateChangemHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void CheckPower(String id,int x) {
				Message msg = new Message();
				msg.what = x;
				Bundle bundle = new Bundle();
				bundle.putString("ID", id);
				msg.setData(bundle);
				CheckPowermHandler.sendMessage(msg);
		}
		
		@Override
		public void UpdatePower(String id,String name,String password,int x) {
			System.out.println("UpdatePower密码修改成功"+new String(name).trim()+":"+new String(password).trim());
			// Only updates for this device's serial are forwarded.
			if (id.equals(new String(headserial))){
				Message ret = new Message();
				ret.what = x;
				Bundle bundle = new Bundle();
				bundle.putString("ID", id);
				bundle.putString("NAME", name);
				bundle.putString("PASSWORD", password);
				ret.setData(bundle);
				UpdatePowermHandler.sendMessage(ret);
			}
		}
	};
	
	/**
	 * Queues one info request and returns; it is the body of getinfoThread and is rerun by the
	 * timer. It shares its name with the method getinfo(String), which handles the reply.
	 */
	private Runnable getinfo = new Runnable() {
		@Override
		public void run() {
				// 发送命令
				byte[] msg = new byte[140];
				//设置服务器参数
				System.arraycopy(ConstantServer.Serial.getBytes(), 0, msg, 0, ConstantServer.Serial.length());
				System.arraycopy(ConstantServer.WANIP.getBytes(), 0, msg, 20, ConstantServer.WANIP.length());
				System.arraycopy(ConstantServer.WANPort.getBytes(), 0, msg, 36, ConstantServer.WANPort.length());
				System.arraycopy(ConstantServer.LANIP.getBytes(), 0, msg, 45, ConstantServer.LANIP.length());
				System.arraycopy(ConstantServer.LANPort.getBytes(), 0, msg, 61, ConstantServer.LANPort.length());
				//设置目标设备硬件序列号
				System.arraycopy(headserial, 0, msg, 70, headserial.length);
				//设置用户名和密码
				System.arraycopy(name, 0, msg, 90, name.length);
				System.arraycopy(password, 0, msg, 110, password.length);
				//0x0014:获取设备信息
				System.arraycopy(int2bytes(0x0014), 0, msg, 132, 4);
				chsocketserver.addSendMsg(140, 0x38, msg);
			}
	};
	
	private SocketReceive.MyDeviceListener myDeviceListener = new SocketReceive.MyDeviceListener() {
		
		// No id filter here; any info string is passed to infoHandler.
		@Override
		public void getInfo(String info,int x) {
			// 生成一个Message对象
	    	Message message = new Message();
	    	message.what = x;
	    	// 生成一个Bundle对象，并将信息存入其中
	    	Bundle myBundle = new Bundle();
			myBundle.putString("byte", info);

	    	// 将Bundle添加到Message中，然后发送给主线程处理
	    	message.setData(myBundle);
	    	infoHandler.sendMessage(message);
		}
	};
	
	private Handler infoHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg) 
	    {
	    	Bundle MyState = msg.getData();
			String get = MyState.getString("byte");
	    	getinfo(get);
	    }
	};
	
	private void getinfo(String bytes){
		System.out.println(bytes);
		// "0" and "1" give the V1 model and set tag to that value; "2" gives the V2 model with tag
		// "1".
		if(bytes.equals("1")||bytes.equals("0")){
			tv_device_info.setText("型号:"+"CH-P5001-V1");
			tag = bytes;
		}else if (bytes.equals("2")){
			tv_device_info.setText("型号:"+"CH-P5001-V2");
			tag = "1";
		}else{
			// Reads indexes 13 to 18, so the reply must be at least 19 characters. Example: if
			// those characters are "ABcdef", the text is "型号：AB-cf00d-Ve".
			String companyId = bytes.substring(13,15);
			String product = bytes.substring(15,16);
			String series = bytes.substring(18,19);
			String child = bytes.substring(16,17);
			String version = bytes.substring(17,18);
			String all = "型号："+companyId+"-"+product+series+"00"+child+"-"+"V"+version;
			tv_device_info.setText(all);
			tag = "1";
		}
		// Closes the loading dialog; setting t stops the timer's retries on its next tick.
		uiHandler.sendEmptyMessage(0);
		t=1;
	}
	private void initData() {//初始化等待条
		// Indeterminate and cancelable, so the user can close it; uiHandler checks isShowing
		// before dismissing.
		pd = ProgressDialog.show(this, "请稍后...", "正在加载数据，请稍后...", true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d(TAG, "dialog is dimissing");
			}
		});
	}

	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Sent by getinfo when the first info reply arrives.
			case 0:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG","进度条消失！！");
				}
				break;
			// Sent by timerTask after the third unanswered info request.
			case 1:
				// pd is already cleared when case 0 ran first.
				if (pd != null) pd.dismiss();
				pd=null;
				Toast.makeText(DevicesManageActivity.this,"连接超时请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * One timer, cancelled on a reply, on timeout, or in onDestroy.
	 */
	private Timer timer=new Timer();
	private TimerTask timerTask=new TimerTask() {
		@Override
		public void run() {
			// While no reply has arrived, each tick runs the getinfo Runnable directly on the
			// timer thread and counts one attempt.
			if(t == 0){
				getinfoThread.run();
				x++;
			}else {
				timer.cancel();
				timer.purge();
				timerTask.cancel();
				timerTask = null;
				getinfoThread.interrupt();
			}
			// Ticks come at 0.5 s, 5.5 s and 10.5 s, so x reaches 3 on the third unanswered try;
			// the screen then shows the timeout toast and closes.
			if (x == 3){
				uiHandler.sendEmptyMessage(1);
				timer.cancel();
				timer.purge();
				timerTask.cancel();
				timerTask = null;
				finish();
			}
		}
	};
	@Override
	protected void onResume() {
		// Sets Page's value to 1 each time this screen comes to the front.
		Page.setPAGE(1);
		super.onResume();
	}
}
