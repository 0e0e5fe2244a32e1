/*
 * Fragment that lists the user's saved devices, persists them to a per-user serialized file, and
 * keeps a background thread that every five seconds queues a 140-byte login message per device on
 * a SocketServer. The socket layer reports state, password-check and credential-change results
 * through deviceStateChangeListener, which forwards each one as a Message to a Handler so the
 * device list is changed on that Handler's thread and the adapter is refreshed. Add, edit and
 * delete flows all update mDevices in memory first, then save to the file and notify the adapter.
 * The file path and list exist only after onActivityCreated, so the sender thread does nothing
 * until then.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrivik.administrator.chomeprotocol.SocketReceive;
import com.renrivik.administrator.chomeprotocol.SocketServer;
import com.renrivik.administrator.constant.Constant;
import com.renrivik.administrator.constant.ConstantServer;
import com.renrivik.administrator.slidelistview.SlideAdapter;
import com.renrivik.administrator.slidelistview.SlideListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 我的设备页面：显示设备列表，并定时向服务器发送设备登录消息
 */

public class MyDevices extends Fragment implements View.OnClickListener {

    private final String TAG = "MyDevices";
    private DeviceDialog dlg;
    /**
     * Set in onActivityCreated from the data directory plus the login user's id, so each user has
     * a separate file; for id 7 it ends in ".../shared_prefs/chomecndata7".
     */
    private String filePath;
    private final String filename = "/data/com.renrivik.administrator.chomeyun/shared_prefs/chomecndata";
    private SlideListView mSlideListView;
    private SlideAdapter mAdapter;
    /**
     * Shared by the UI thread and the sender thread; it stays null from construction until
     * readSavedDevices runs, which is why the sender checks it for null.
     */
    private ArrayList<Device> mDevices;
    private View view;
    private ImageView mAddDevice;
    public Button searchDevice;
    private SocketServer chsocketserver = null;
    /**
     * Loop flag for the sender thread: set in the constructor, cleared in onDestroy.
     */
    private boolean runthread = false;
    private Thread longthread = null;
    /**
     * Each pass builds one message per device with fixed-offset fields, where unused bytes stay
     * zero because the array is freshly allocated, queues it, then sleeps five seconds.
     */
    private Runnable longrunnable = new Runnable() {
        public void run() {
            while (runthread) {
                /**
                 * 客户端需要发送的消息
                 * 0-19：设备序列号
                 * 20-35：设备外网IP
                 * 36-44：设备外网端口
                 * 45-60：设备内网IP
                 * 61-69：设备内网端口
                 * 70-89：注册设备序列号
                 * 90-109：设备登录用户
                 * 110-131：设备登录密码
                 * 132-135：命令
                 */

                if (mDevices != null)
                {
                    // Iterates a copy so that adds or deletes made on the UI thread during a pass
                    // don't disturb this loop.
                    for(Device temp:new ArrayList<Device>(mDevices)) {
                byte[] msg = new byte[140];
                System.arraycopy(ConstantServer.Serial.getBytes(), 0, msg, 0, ConstantServer.Serial.length());
                System.arraycopy(ConstantServer.WANIP.getBytes(), 0, msg, 20, ConstantServer.WANIP.length());
                System.arraycopy(ConstantServer.WANPort.getBytes(), 0, msg, 36, ConstantServer.WANPort.length());
                System.arraycopy(ConstantServer.LANIP.getBytes(), 0, msg, 45, ConstantServer.LANIP.length());
                System.arraycopy(ConstantServer.LANPort.getBytes(), 0, msg, 61, ConstantServer.LANPort.length());
                // The add dialog accepts only 11-character serials and 4 to 10 character
                // credentials, which fit the 20-byte serial, 20-byte user and 22-byte password
                // slots when each character encodes to one byte.
                System.arraycopy(temp.serialnumber.getBytes(), 0, msg, 70, temp.serialnumber.length());
                System.arraycopy(temp.username.getBytes(), 0, msg, 90, temp.username.getBytes().length);
                System.arraycopy(temp.password.getBytes(), 0, msg, 110, temp.password.getBytes().length);
                // The command field at 132-135 holds 20 in little-endian order, i.e. bytes
                // 20,0,0,0.
                System.arraycopy(int2bytes(20), 0, msg, 132, 4);
                // Every device is queued with second argument 80; a device whose check is still 0
                // is also queued with 56, so that second message repeats each pass until a
                // CheckPower result sets check to 1 or 2.
                chsocketserver.addSendMsg(140, 80, msg);
                if (temp.check == 0)
                chsocketserver.addSendMsg(140, 56, msg);
                    }
                }
                // onDestroy interrupts the thread, which ends this sleep with
                // InterruptedException; the break stops the loop even if runthread were still
                // true.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    };

    /**
     * The socket server and sender thread start when the fragment object is constructed, before
     * any view exists; the server is also published through ConstantServer.socketServer.
     */
    public MyDevices() {
        chsocketserver = new SocketServer(deviceStateChangeListener);
        ConstantServer.socketServer = chsocketserver;
        runthread = true;
        longthread = new Thread(longrunnable);
        longthread.start();
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
        // Closes the socket server, then clears the loop flag and interrupts the sleep so the
        // sender thread ends.
        chsocketserver.closeSocketServer ();
        runthread = false;
        longthread.interrupt ();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater,@Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated and the edit listener look up views and
        // context through it.
        view=inflater.inflate(R.layout.mydevices, null);
        return view;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
        setHasOptionsMenu(true);

        File extDir = Environment.getDataDirectory();
        // Built here rather than earlier because it needs Constant.LOGIN_USER, and
        // readSavedDevices below needs filePath already set.
        filePath = extDir.getAbsolutePath() + "/data/com.renrivik.administrator.chomeyun/shared_prefs/chomecndata" + Constant.LOGIN_USER.getId();
        mAddDevice = (ImageView) view.findViewById (R.id.addDevice);
        searchDevice= (Button)view.findViewById(R.id.login_configure);
        mAddDevice.setOnClickListener (this);
        mSlideListView = (SlideListView) view.findViewById (R.id.list_view);
        readSavedDevices ();
         // The adapter wraps mDevices itself, so every in-place change to the list followed by
         // notifyDataSetChanged is shown.
         mAdapter = new SlideAdapter(getActivity(), mDevices,myeditListener, mydeletelistener);
         mSlideListView.setAdapter (mAdapter);
        mSlideListView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                Device d=(Device)parent.getAdapter().getItem(position);
                if (!TextUtils.isEmpty(d.serialnumber)) {
                    // Checks run in order: online 1 shows offline, check 0 shows logging in, check
                    // 2 shows wrong password; only with check 1 and online 2 or 3 is the manage
                    // screen opened with the device, otherwise nothing happens.
                    if (d.online == 1)
                        Toast.makeText(view.getContext(), "设备离线", Toast.LENGTH_SHORT).show();
                         else {
                            if (d.check == 0)
                                Toast.makeText(view.getContext(), "设备登录中", Toast.LENGTH_SHORT).show();
                            else {
                                if (d.check == 2) {
                                    Toast.makeText(view.getContext(), "密码错误", Toast.LENGTH_SHORT).show();
                                } else {

                                    if (d.online == 2 || d.online == 3) {
                                        Intent intent = new Intent();
                                        intent.setClass(view.getContext(), DevicesManageActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("DEVICE", d);
                                        intent.putExtras(mBundle);
                                        startActivity(intent);
                                    }
                                }
                            }

                        }
                    }
                }
        });

        // The Wi-Fi configuration screen is started with REQUEST_CODE; onActivityResult tells its
        // result apart from the edit screen's by resultCode.
        searchDevice.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent =new Intent();
                intent.setClass (v.getContext (), deviceswificonfig.class);
                intent.putExtra ("str","Intent Demo");
                startActivityForResult(intent,REQUEST_CODE);
            }

        });
    }


    /**
     * Little-endian: lowest byte first, e.g. 258 gives bytes 2,1,0,0.
     */
    private  byte[] int2bytes (int n) {
        byte [] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Shared by the Wi-Fi configuration and edit screens.
     */
    private final static int REQUEST_CODE=1;
    /**
     * resultCode 1：配网完成后添加新设备
     * resultCode 2：编辑设备后更新列表
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode==REQUEST_CODE)
        {
            // A configured device is added with its id as both serial and alias, default
            // credentials, and online and check reset to 0; addDevice rejects it if an equal
            // device is already listed.
            if(resultCode==deviceswificonfig.RESULT_CODE)
            {
                Bundle extras=data.getExtras();
                String deviceid=extras.getString("wifi_Configure_Device_ID");
                Device d=new Device(deviceid,deviceid,"admin","123456", 0,0);
                addDevice(d);
            }

            // The returned device is matched with Device.equals; only its alias, credentials and
            // state fields are copied into the listed instance, then the whole list is saved and
            // shown.
            if(resultCode==EditDeviceActivity.RESULT_CODE)
            {
                Bundle extras=data.getExtras();
                Device d=(Device)extras.getSerializable("EDIT_Device");
                for(int i=0;i<mDevices.size();i++)
                {
                    Log.i("DeviceID",""+i);
                    if(mDevices.get(i).equals(d)) {
                        mDevices.get(i).byname=d.byname;
                        mDevices.get(i).username=d.username;
                        mDevices.get(i).password=d.password;
                        mDevices.get(i).online=d.online;
                        mDevices.get(i).check=d.check;
                        put (mDevices);
                        mAdapter.notifyDataSetChanged ();
                        break;
                    }
                }

            }

        }

    }

    private SlideAdapter.MyEditClickListener myeditListener = new SlideAdapter.MyEditClickListener(){
        @Override
        public void myOnClick (int position, View v) {
            // Editing opens only for online 2 or 3; online 1 shows offline and any other state
            // does nothing.
            if(mDevices.get(position).online==2 || mDevices.get(position).online==3 ) {
                Device d = mDevices.get(position);
                Intent intent = new Intent();
                intent.setClass (view.getContext (), EditDeviceActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("DEVICE", d);
                intent.putExtras(mBundle);
                startActivityForResult(intent,REQUEST_CODE);
            }
            else if(mDevices.get(position).online==1){
                Toast.makeText(v.getContext(), "设备离线", Toast.LENGTH_SHORT).show();
            }

        }
    };

    private SlideAdapter.MyDeleteClickListener mydeletelistener = new SlideAdapter.MyDeleteClickListener(){
        @Override
        public void myOnClick(int position, View v) {
            Log.i("REMOVE",""+position);
            // put overwrites the file with the list as it now stands, so the removal is persisted.
            mDevices.remove (position);
            put (mDevices);
            mAdapter.notifyDataSetChanged ();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId ()) {

            case R.id.addDevice:
                dlg=new DeviceDialog(getActivity());
                dlg.onStartDialog();
                dlg.setSumitListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // An empty alias is filled from the id before validation; the dialog stays
                        // open on any failed check and is dismissed only after addDevice.
                        if(!TextUtils.isEmpty(dlg.getID().getText())&&(TextUtils.isEmpty(dlg.getByName().getText()))){
                            dlg.getByName().setText(dlg.getID().getText());
                        }
                        if(TextUtils.isEmpty(dlg.getID().getText())){
                            Toast.makeText(dlg.getContext(),"请填写设备号！", Toast.LENGTH_SHORT).show();
                        }
                        else if(TextUtils.isEmpty(dlg.getName().getText())){
                            Toast.makeText(dlg.getContext(),"请填写用户名！", Toast.LENGTH_SHORT).show();
                        }
                        else if(TextUtils.isEmpty(dlg.getPassword().getText())){
                            Toast.makeText(dlg.getContext(),"请填写密码！", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            String serialnumber=dlg.getID().getText().toString();
                            String byname=dlg.getByName().getText().toString();
                            String username=dlg.getName().getText().toString();
                            String password=dlg.getPassword().getText().toString();
                            // Length rules: serial exactly 11 characters, alias at most 20,
                            // username and password 4 to 10 each; e.g. a 3-character serial only
                            // shows the serial toast.
                            if(serialnumber.length()!=11)
                            {
                                Toast.makeText(dlg.getContext(),"请输入11个字符的设备号", Toast.LENGTH_SHORT).show();
                            }else {
                                if (byname.length()>20)
                                {
                                    Toast.makeText(dlg.getContext(),"请输入20个字符以内的别名", Toast.LENGTH_SHORT).show();
                                }else
                                {
                                    if(username.length()<4 || username.length()>10)
                                    {
                                        Toast.makeText(dlg.getContext(),"请输入4~10个字符的用户名", Toast.LENGTH_SHORT).show();
                                    }else
                                    {
                                        if(password.length()<4 || password.length()>10)
                                        {
                                            Toast.makeText(dlg.getContext(),"请输入4~10个字符的密码", Toast.LENGTH_SHORT).show();
                                        }else
                                        {
                                            Device d=new Device(serialnumber,byname,username,password, 0, 0);
                                            addDevice(d);
                                            dlg.dismiss();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                break;
            default:
                break;

        }
    }

    /**
     * 状态改变的回调函数
     *
     * msg.what：需要改变为的状态
     */
    private Handler StateChangemHandler = new Handler() {
        // Handlers built with no Looper bind to the thread that constructs the fragment, so the
        // list changes below run there rather than on the socket thread.
        @Override
        public void handleMessage (Message msg) {
            String id=msg.getData().getString("ID");
            changDeviceState (id,msg.what);
        }
    };
    /**
     * 密码检测的回调函数
     *
     * msg.what：1 密码正确 2 密码错误
     */
    private Handler CheckPowermHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            String id=msg.getData().getString("ID");
            DeviceCheckPower (id,msg.what);
        }
    };
    /**
     * 密码修改的回调函数
     *
     * ID,NAME,PASSWORD
     */
    private Handler UpdatePowermHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            DeviceUpdatePower(msg.getData().getString("ID"),msg.getData().getString("NAME"),msg.getData().getString("PASSWORD"),msg.what);
        }
    };





    /**
     * Each callback only packs its values into a Message and sends it to the matching Handler; the
     * device list is never touched from the socket layer's own thread.
     */
    private SocketReceive.OnDeviceStateChangeListener deviceStateChangeListener = new SocketReceive.OnDeviceStateChangeListener() {
        /**
         * 状态改变的回调函数
         *
         * @param str：设备号
         * @param data：需要改变为的状态
         */
        @Override
        public void StateChange (String str, int data) {
            Message msg = new Message ();
            msg.what = data;
            Bundle bData = new Bundle ();
            bData.putString ("ID", str);
            msg.setData (bData);
            StateChangemHandler.sendMessage(msg);
        }

        /**
         * 密码检测的回调函数
         *
         * @param str：设备号
         * @param data：1 密码正确 2 密码错误
         */
        @Override
        public void CheckPower (String str, int data) {
            Message msg = new Message ();
            msg.what = data;
            Bundle bData = new Bundle ();
            bData.putString ("ID",str);
            msg.setData (bData);
            CheckPowermHandler.sendMessage(msg);
        }
        /**
         * 密码修改的回调函数
         *
         * @param id,name,password,state
         */
        @Override
        public void UpdatePower (String id, String name,String password,int state) {
            Message msg = new Message ();
            msg.what = state;
            Bundle bData = new Bundle ();
            bData.putString ("ID",id);
            bData.putString ("NAME",name);
            bData.putString ("PASSWORD",password);
            msg.setData (bData);
            UpdatePowermHandler.sendMessage(msg);
        }
    };

    /**
     * 状态改变后，需要刷新界面
     *
     * @param id：设备号
     * @param state：需要改变为的状态
     */
    private void changDeviceState (String id, int state) {
        // Refreshes only when the state really changes; the break is inside that test, so a
        // matching device already in the given state lets the search go on to later entries.
        for (Device temp : mDevices) {
            if (temp.serialnumber.equals (id)) {
                if (temp.online != state) {
                    temp.online = state;
                    mAdapter.notifyDataSetChanged ();
                    break;
                }
            }
        }

    }

    /**
     * 密码检测后，需要刷新界面
     *
     * @param id：设备号
     * @param check： 1 密码正确  2 密码错误
     */
    private void DeviceCheckPower (String id, int check) {
        // Sets the first device with this serial to the result, 1 or 2, which also stops its extra
        // login message in the sender loop.
        for (Device temp : mDevices) {
            if (temp.serialnumber.equals (id)) {
                temp.check = check;
                mAdapter.notifyDataSetChanged ();
                break;
            }
        }

    }
    /**
     * 密码修改的回调函数
     *
     * @param id,name,password
     */
    private void DeviceUpdatePower (String id, String name,String password,int state) {
        // Only state 1 is applied; the new credentials are written to the first matching device
        // and the whole list is saved.
        if(state==1) {
            for (Device temp : mDevices) {
                System.out.println ("DeviceUpdatePower密码修改成功" + new String (name).trim ());
                if (temp.serialnumber.equals (id)) {
                    temp.username = name;
                    temp.password = password;
                    put (mDevices);
                    mAdapter.notifyDataSetChanged ();
                    break;
                }
            }
        }
    }

    /**
     * Merges rather than overwrites: devices already in the file are kept, and each given device
     * not found by contains is added before the result is saved with put.
     */
    private synchronized void write (ArrayList<Device> devices) {
        if (devices!= null) {
            ArrayList<Device> temp = get ();
            for (Device t : devices) {
                if (!temp.contains (t))
                    temp.add (t);
            }
            put (temp);
        }
    }

    private synchronized ArrayList<Device> read () {
        return get ();
    }

    /**
     * Any exception is printed and swallowed, so a failed save leaves mDevices changed in memory
     * while the file may still hold the old list.
     */
    private void put (ArrayList<Device> devices) {

        try {
            File file = new File (filePath);
            if (!file.exists()) {
                file.setWritable(Boolean.TRUE);
                file.setReadable(Boolean.TRUE);
            }
            FileOutputStream fos = new FileOutputStream (filePath);
            // Sorts the passed list in place by alias, so calling it with mDevices also reorders
            // the shown list; every device needs a non-null byname here.
            Collections.sort(devices, new Comparator<Device>() {
                @Override
                public int compare (Device o1, Device o2) {
                    return o1.byname.compareTo (o2.byname);
                }
            });
            ObjectOutputStream os = new ObjectOutputStream (fos);
            os.writeObject (devices);
            os.close ();
            fos.close ();
        } catch (FileNotFoundException e) {
            e.printStackTrace ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * Returns an empty list when the file doesn't exist yet or when reading or the cast fails.
     */
    private ArrayList<Device> get () {
        ArrayList<Device> value = new ArrayList<Device> ();

        try {
            File file = new File (filePath);
            if (!file.exists()) {
                file.setWritable(Boolean.TRUE);
                file.setReadable(Boolean.TRUE);
                return value;
            }
            FileInputStream fis = new FileInputStream (filePath);
            ObjectInputStream ois = new ObjectInputStream (fis);
            value = (ArrayList<Device>) ois.readObject ();
            ois.close ();
            fis.close ();
        } catch (FileNotFoundException e) {
            e.printStackTrace ();
        } catch (Exception e) {
            e.printStackTrace ();
        }

        return value;
    }

    /*
     * 读取已保存的设备，并重置在线与登录状态
     */
    private void readSavedDevices () {
        // Saved online and check values are reset to 0, so every device starts as logging in until
        // the socket callbacks report fresh state.
        mDevices = read();
            for(Device temp:mDevices){
            temp.online = 0;
            temp.check=0;
        }
    }

    private void addDevice (Device it) {
        // Duplicates are detected with Device.equals; a duplicate only shows a toast and changes
        // nothing.
        if(!mDevices.contains(it)) {
            mDevices.add (it);
            Collections.sort(mDevices, new Comparator<Device>() {
                @Override
                public int compare (Device o1, Device o2) {
                    return o1.byname.compareTo (o2.byname);
                }
            });
            // Saved with write, which merges with the file's contents, unlike the edit and delete
            // paths that overwrite it with put.
            write (mDevices);
            mAdapter.notifyDataSetChanged ();
        }
        else
            Toast.makeText(getActivity(),"设备已存在！", Toast.LENGTH_SHORT).show();
    }}
