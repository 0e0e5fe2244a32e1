/*
 * Receives UDP datagrams from the server and hands their contents to UI listeners. One thread
 * blocks on the socket and parses each datagram's 13-byte header: a version byte, then size,
 * command and sequence number as 4-byte little-endian ints. It copies the payload into a
 * ReceiveMsg and appends it to a list shared under a lock. A second thread scans that list every
 * 100 ms, dispatches each entry once by command, and removes it on a later pass. Handlers write
 * the gateway's WAN address into ConstantServer or call the listeners registered through the
 * setters. closeSocketServer clears the shared run flag and interrupts both threads.
 */
package com.renrivik.administrator.chomeprotocol;

import com.renrivik.administrator.addtime.Page;
import com.renrivik.administrator.constant.ConstantServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//name: SocketReceive
//description: 网络接收模块，处理接收到的消息包

public class SocketReceive {

	private DatagramSocket chomesock = null;
	/**
	 * One 1500-byte buffer is reused for every receive. Each payload is copied out into its own
	 * array before it is queued, so the next datagram can overwrite the buffer.
	 */
	private byte[] msg_revice = null;                   //接收数据块
	private Lock lock = null;
	private ReceiveMsgSockThread receivemsgsockthread = null;
	private ReceiveMsgManageThread receivemsgmanagethread = null;
	String deviceInfo = "";
	private ArrayList<ReceiveMsg> receivequeue;                 //接收数据包队列
	/**
	 * Volatile so that both worker threads see closeSocketServer clear it; each loop checks it
	 * once per pass.
	 */
	private volatile boolean runthread = false;
	private OnDeviceStateChangeListener mydeviceStateChangeListener = null;
	private OnManageDeviceStateChangeListener mymanagedeviceStateChangeListener = null;
	private TimingSendListener myTimingSendListener = null;
	private TimingListListener myTimingListListener = null;
	private MyDeviceListener myDeviceListener = null;

	//name: SocketReceive
	//parameters: sock 网路数据块UDP SOCKET端口
	//return: 无
	//description: 构造函数，生成连接，创建了处理接收队列及接收数据消息包的线程
	public SocketReceive(DatagramSocket sock){
		
		chomesock = sock;
		lock = new ReentrantLock();
		receivequeue = new ArrayList<ReceiveMsg>();
		runthread = true;
		// Datagrams longer than 1500 bytes are truncated to this length by DatagramSocket.receive.
		msg_revice = new byte[1500];
		receivemsgsockthread = new ReceiveMsgSockThread();
		receivemsgsockthread.start();
		receivemsgmanagethread = new ReceiveMsgManageThread();
		receivemsgmanagethread.start();
		
	}
	
	//name: closeSocketServer
	//parameters: 无
	//return: 无
	//description: 当软件被关闭退出时，回调此函数，用于关闭接收网络数据包，处理接收消息包的线程
	public void closeSocketServer()
	{
		runthread = false;
		receivemsgsockthread.interrupt();
		receivemsgmanagethread.interrupt();
	}

	//name: HeartBeatReturn
	//parameters: msg 接收到的数据包内容
	//return: 无
	//description: 处理接收到的终端心跳返回数据包
	private void HeartBeatReturn(byte[] msg){
		
		// The payload starts with a 20-byte serial. The address fields are taken only when that
		// serial matches ConstantServer.Serial. They are a decimal IP string at offset 20 (16
		// bytes) and a port string at offset 36 (9 bytes), the same offsets the heartbeat sender
		// writes.
		byte[] serial = new byte[20];
		System.arraycopy(msg, 0, serial, 0, 20);
		if(new String(serial).trim().equals(ConstantServer.Serial)){
			byte[] ip = new byte[16];
			System.arraycopy(msg, 20, ip, 0, 16);
			Long longip = new Long(new String(ip).trim());
			ConstantServer.WANIP = intToIp(longip);
			ConstantServer.WANIP_INT = new String(ip).trim();
			byte[] port = new byte[9];
			System.arraycopy(msg, 20+16, port, 0, 9);
			ConstantServer.WANPort = new String(port).trim();
		}
		
	}
	
	/**
	 * Handles command 71 replies. The payload holds the serial at 0 and a sub-command at offset
	 * 132. Some replies also carry device info. Sub-commands 17 to 21 select the listener call;
	 * other values only refresh deviceInfo.
	 */
	private void CheckPassword(byte[] msg){
		byte[] serial = new byte[20];
		System.arraycopy(msg, 0, serial, 0, 20);
		byte[] cmd = new byte[4];
		// The 4 bytes at 132 are read little-endian; for example {17,0,0,0} gives 17.
		System.arraycopy(msg, 112+20, cmd, 0, 4);
		int cmd_int = bytesToInt(cmd);
		// Payloads of 155 bytes or more carry device info. If byte 154 is zero, only the single
		// byte at 153 is used; otherwise the 19 bytes from 136 to 154 are used. Shorter payloads
		// set deviceInfo to "0".
		if(msg.length > 154){
			if(msg[154] == 0){
				byte[] info = new byte[1];
				System.arraycopy(msg, 153, info, 0, info.length);
				deviceInfo = new String(info).trim();
				System.out.println(deviceInfo);
			}else if(msg[154]!=0){
				byte[] info = new byte[19];
				System.arraycopy(msg, 136, info, 0, info.length);
				deviceInfo = new String(info).trim();
				System.out.println(deviceInfo);
			}else if(msg[153] == 0){
				deviceInfo = "0";
			}
		}else{
			deviceInfo = "0";
		}
		// 17 reports state 1 to the device listener only, together with deviceInfo; 18 reports
		// state 2 to both the device and the manage listeners.
		if(cmd_int == 17){
			mydeviceStateChangeListener.CheckPower(new String(serial).trim(), 1);
			myDeviceListener.getInfo(deviceInfo,1);
		}else if(cmd_int == 18){
			mydeviceStateChangeListener.CheckPower(new String(serial).trim(), 2);
				if(mymanagedeviceStateChangeListener!=null){
					mymanagedeviceStateChangeListener.CheckPower(new String(serial).trim(), 2);
				}
		}else if(cmd_int == 19){ //返回修改密码结果
			byte[] name = new byte[20];
			System.arraycopy(msg, 90, name, 0, 20);
			byte[] password = new byte[20];
			System.arraycopy(msg, 110, password, 0, 20);
			// The same sub-command 19 means different things depending on the current page. On
			// page 1, the name (offset 90) and password (offset 110) go to UpdatePower. On page 2,
			// it is reported as a timing that was sent.
			if(Page.getPAGE() == 1){
				System.out.println("SOCK密码修改成功"+new String(name).trim()+":"+new String(password).trim());
				mydeviceStateChangeListener.UpdatePower(new String(serial).trim(), new String(name).trim(), new String(password).trim(), 1);
				if(mymanagedeviceStateChangeListener!=null){
					mymanagedeviceStateChangeListener.UpdatePower(new String(serial).trim(), new String(name).trim(), new String(password).trim(), 1);
					}
			}else if(Page.getPAGE() == 2){
				System.out.println("添加定时成功~");
				myTimingSendListener.checkSendYN(new String(serial).trim(), 1);
			}
			
		}else if(cmd_int == 20){ //修改密码失败
			System.out.println("密码修改失败");
		}else if(cmd_int == 21){//查询无线设备定时返回结果
			// A timing list is 137 header bytes plus 20 bytes per entry, up to five entries, with
			// 13 more bytes after them. For example, a 190-byte payload holds 2 entries, so 40
			// bytes from offset 137 are copied and the count is 2. Unused bytes of the 100-byte
			// buffer stay zero, and any other length triggers no callback.
			byte[] TimeList = new byte[100];
			if(msg.length == 150){//无定时
				myTimingListListener.getTimingList(TimeList, 0);
			}
			if(msg.length == 170){//一条定时
				System.arraycopy(msg, 117+20, TimeList, 0, 20);
				myTimingListListener.getTimingList(TimeList, 1);
			}
			if(msg.length == 190){//两条定时
				System.arraycopy(msg, 117+20, TimeList, 0, 40);
				myTimingListListener.getTimingList(TimeList, 2);
			}
			if(msg.length == 210){//三条定时
				System.arraycopy(msg, 117+20, TimeList, 0, 60);
				myTimingListListener.getTimingList(TimeList, 3);
			}
			if(msg.length == 230){//四条定时
				System.arraycopy(msg, 117+20, TimeList, 0, 80);
				myTimingListListener.getTimingList(TimeList, 4);
			}
			if(msg.length == 250){//五条定时
				System.arraycopy(msg, 117+20, TimeList, 0, 100);
				myTimingListListener.getTimingList(TimeList, 5);
			}
		}
	}
	
	//name: StateManageMsg
	//parameters: msg 接收到的数据包 state 状态
	//return: 无
	//description: 处理账户其他网关变化数据包
	private void StateManageMsg(byte[] msg, int state){
		
		byte[] serial = new byte[20];
		System.arraycopy(msg, 0, serial, 0, 20);
		mydeviceStateChangeListener.StateChange(new String(serial).trim(), state);
		if(mymanagedeviceStateChangeListener!=null){
			mymanagedeviceStateChangeListener.StateChange(new String(serial).trim(), state);
		}
		
	}
	
	//name: setOnDeviceStateChangeListener
	//parameters: l 使用此函数的类的监听
	//return: 无
	//description: 设置调用类的状态变化监听，便于接收到的数据后返回态的变化通知给UI界面
	public void setOnDeviceStateChangeListener(
			OnDeviceStateChangeListener l) {
		mydeviceStateChangeListener = l;
	}

	public void setOnManageDeviceStateChangeListener(
			OnManageDeviceStateChangeListener l) {
		mymanagedeviceStateChangeListener = l;
	}
	//name: OnDeviceStateChangeListener
	//description: 调用类的状态监听，监听的内容是状变化
	public interface OnDeviceStateChangeListener {
		
		void StateChange(String serial, int state);
		void CheckPower(String serial, int state);
		void UpdatePower(String serial, String name, String password, int state);
	    
	}
	public interface OnManageDeviceStateChangeListener {
		
		void StateChange(String serial, int state);
		void CheckPower(String serial, int state);
		void UpdatePower(String serial, String name, String password, int state);
	    
	}

	
	/**
	 * Reads the bytes little-endian, the first byte lowest; for example {0x47,0,0,0} gives 71.
	 * This is the inverse of SocketSend.int2bytes.
	 */
	private static int bytesToInt(byte[] b) {  
		int iOutcome = 0;  
		byte bLoop;  

		for (int i = 0; i < b.length; i++) {  
			bLoop = b[i];  
			iOutcome +=(bLoop & 0xFF) << (8 * i);  
		}  
		return iOutcome;  
	} 
	
	//将低字节在前的long类型ip转为点分字符串
	private String intToIp(long i) { 
		// Writes the lowest byte first, so the byte order is the reverse of SocketSend.ipToLong.
		return (i & 0xFF) + "." +   
				((i >> 8) & 0xFF) + "." +   
				((i >> 16) & 0xFF) + "." +   
				( i >> 24 & 0xFF);  
	}
	
	//name: ReceiveMsg
	//description: 接收的消息包的类
	class ReceiveMsg
	{
		public byte version;                                    //消息包的版本
		public int size;										//消息包的大小
		public int cmd;											//消息包的命令
		public int csq;										    //消息包的ID
		public int counter;                                     //消息包的处理计数器
		public boolean resolved;                                //消息包处理状态
		public byte[] msg;                                      //消息包详细内容                                 
	}
	
	//name: ReceiveMsgSockThread
	//description: 处理接收到网络消息包的线程，启动后不断处理数据
	class ReceiveMsgSockThread extends Thread{
		
		public void run(){
			while(runthread){
				try{
					DatagramPacket dPacket = new DatagramPacket(msg_revice, msg_revice.length);
					chomesock.receive(dPacket);
					// Datagrams of 13 bytes or less, which are header only or shorter, are
					// dropped.
					if(dPacket.getLength() > 13)
					{
						ReceiveMsg msg = new ReceiveMsg();
						byte[] bytemsg = dPacket.getData();
						byte[] temp = new byte[4];
						msg.version = bytemsg[0];
						System.arraycopy(bytemsg, 1, temp, 0, 4);
						msg.size = bytesToInt(temp);
						System.arraycopy(bytemsg, 1+4, temp, 0, 4);
						msg.cmd = bytesToInt(temp);
						System.arraycopy(bytemsg, 1+4+4, temp, 0, 4);
						msg.csq = bytesToInt(temp);
						msg.counter = 3;
						msg.resolved = false;
						// The declared size must fit in the bytes actually received after the
						// 13-byte header. A negative or oversized size drops the datagram, so the
						// copy below cannot run past the packet.
						if(msg.size >= 0 && msg.size <= dPacket.getLength() - (1+4+4+4)){
							msg.msg = new byte[msg.size];
							System.arraycopy(bytemsg, 1+4+4+4, msg.msg, 0, msg.size);
							lock.lock();
							receivequeue.add(msg);
							lock.unlock();
						}
					}else if(dPacket.getLength()<0){
						try{
							Thread.sleep(10);
						}catch(Exception e){
							e.printStackTrace();
							break;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	
	}
	
	//name: ReceiveMsgManageThread
	//description: 接收到数据包信息发送的线程，根据接收到网络数据包中的命令执行对应的操作
	class ReceiveMsgManageThread extends Thread{
		
		public void run(){
			while(runthread){
				// Only entries that have not been resolved and whose counter is above zero are
				// dispatched. The counter starts at 3 and is decremented once, and resolved is
				// then set, so each message is handled once. The next pass removes it.
				for(int counter = 0; counter < receivequeue.size(); counter++){
					try{
						lock.lock();
						// The lock is held across the listener callbacks, so the socket thread
						// waits to queue new packets until dispatch of this entry ends.
						if(receivequeue.get(counter).counter > 0 && !receivequeue.get(counter).resolved){
							receivequeue.get(counter).counter--;						
							switch(receivequeue.get(counter).cmd){
//							心跳包返回
								case 65:{				
									HeartBeatReturn(receivequeue.get(counter).msg);
									break;
								}
								case 69:{
									StateManageMsg(receivequeue.get(counter).msg,1);
									break;
								}
								case 70:{									
									StateManageMsg(receivequeue.get(counter).msg,3);
									break;
								}
								case 71:{	
									CheckPassword(receivequeue.get(counter).msg);
									break;
								}							
								case 72:{									
									StateManageMsg(receivequeue.get(counter).msg,2);
									break;
								}
								default:
									break;
							}
							// Unknown commands fall through the default case and are still marked
							// resolved, so they are removed without being handled.
							receivequeue.get(counter).resolved = true;
						}
						else receivequeue.remove(counter);
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						lock.unlock();
					}
				}
				try{
					// Polls the list every 100 ms. An interrupt during this sleep, as sent by
					// closeSocketServer, ends the thread.
					Thread.sleep(100);
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
		}
	}

	public interface TimingSendListener {
		void checkSendYN(String string, int i);
	}
	public void setTimingSendListener(
			TimingSendListener l) {
		myTimingSendListener = l;
	}
	
	public interface TimingListListener {
		void getTimingList(byte[] timeList, int i);
	}
	public void setMyTimingListListener(TimingListListener l){
		myTimingListListener = l;
	}
	
	public interface MyDeviceListener{
		void getInfo(String s,int tag);
	}
	public void setMyDeviceInfoListener(MyDeviceListener l){
		myDeviceListener = l;
	}
	
}
