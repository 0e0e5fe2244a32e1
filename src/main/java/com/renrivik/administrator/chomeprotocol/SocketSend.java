/*
 * Queues outgoing messages and sends them to one server address over UDP. Callers, and a heartbeat
 * thread every 5 seconds, add entries to a static list under a static lock; each constructor
 * replaces that list and lock. A send thread takes the head of the list and prefixes a 13-byte
 * header: version, then size, command and a rolling sequence number as 4-byte little-endian ints.
 * It sends the datagram and removes the entry even when the send throws. closeSocketServer clears
 * the run flag and interrupts both threads.
 */
package com.renrivik.administrator.chomeprotocol;

import com.renrivik.administrator.constant.ConstantServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//name: SocketSend
//description: 网络发送模块，处理发送的消息包

public class SocketSend {

	/**
	 * Static, so every instance shares the list last created by a constructor. New entries go on
	 * the end and the send thread takes from index 0, so messages are sent in the order they were
	 * added.
	 */
	private static ArrayList<SendMsg> sendqueue = null;         //发送数据包队列
	private static Lock lock = null;
	private DatagramSocket chomesock = null;
	private InetAddress ServerIP;                               //服务器IP
	private int ServerPort;                                     //服务器端口
	private int csq = 0;

	private SendMsgSockThread sendmsgsockthread = null;
	private HeartBeatMsgThread heartbeatmsgthread = null;
	private volatile boolean runthread = false;
	
	//name: SocketSend
	//parameters: sock 网路数据块UDP SOCKET端口  ip 服务地址 port 服务端口
	//return: 无
	//description: 构造函数，生成连接，创建了处理发送队列及定时发送数据消息包的线程
	public SocketSend(DatagramSocket sock,InetAddress ip,int port){
		
		chomesock = sock;
		ServerIP = ip;
		ServerPort = port;
		lock = new ReentrantLock();
		sendqueue = new ArrayList<SendMsg>();
		runthread = true;
		sendmsgsockthread = new SendMsgSockThread();
		sendmsgsockthread.start();
		heartbeatmsgthread = new HeartBeatMsgThread();
		heartbeatmsgthread.start();
		
	}

	//name: closeSocketServer
	//parameters: 无
	//return: 无
	//description: 当软件被关闭退出时，回调此函数，用于关闭发送网络UDP包，停止定时发送心跳包的线程	
	public void closeSocketServer()
	{
		runthread = false;
		sendmsgsockthread.interrupt();
		heartbeatmsgthread.interrupt();
	}

	//name: int2bytes
	//parameters: n int类型
	//return: byte类型的字节
	//description: 将int转为长度为4的byte数组
	private byte[] int2bytes(int n) {
		// Lowest byte first; for example 70 gives {70,0,0,0}, which SocketReceive.bytesToInt reads
		// back as 70.
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		
		return b;
	}
	
	//name: ipToLong
	//parameters: strIp 字符类型ip地址
	//return: long类型的ip
	//description: ip地址的字符转为 long类型的ip
    private static long ipToLong(String strIp){
    	int[] ip = new int[4];
    	int position1 = strIp.indexOf(".");
    	int position2 = strIp.indexOf(".", position1 + 1);
       	int position3 = strIp.indexOf(".", position2 + 1);
       	ip[0] = Integer.parseInt(strIp.substring(0, position1));
       	ip[1] = Integer.parseInt(strIp.substring(position1+1, position2));
    	ip[2] = Integer.parseInt(strIp.substring(position2 + 1, position3));
    	ip[3] = Integer.parseInt(strIp.substring(position3 + 1));
    	return (ip[0]<<24) + (ip[1]<<16) + (ip[2]<<8) + ip[3];
    }

	//name: getcsq
	//parameters: 无
	//return: 当前序列号
	//description: 返回当前包序列号，自动加1
	private int getcsq(){
		
		// Increments before returning, so the first packet gets 1. After 65534 it wraps to 0, so
		// values stay in the range 0 to 65534.
		csq++;
		if(csq>=65535){
			csq = 0;
		}
		return csq;
		
	}
	
	//name: AddSendMsg
	//parameters: size 要发送的数据包的长度 cmd 要发送的命令 msg 要发送的消息实体
	//return: 无
	//description: 向发送队列中加入需要发送的消息
	public void AddSendMsg(int size, int cmd, byte[] msg){
	
		try{
			lock.lock();
			SendMsg sendmsg = new SendMsg();
			sendmsg.size = size;
			sendmsg.cmd = cmd;
			sendmsg.msg = msg;
			sendqueue.add(sendmsg);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			lock.unlock();
		}		

	}
	
	//name: SendMsgSockThread
	//description: 发送消息的线程，此线程一直运行，处理发送队列的消息
	class SendMsgSockThread extends Thread{
		
		public void run(){
			while(runthread){
				if(sendqueue.size()>0){
					try{
						lock.lock();
						SendMsg tempMsg = sendqueue.get(0);
						// The buffer is the 13-byte header plus size payload bytes. If size is
						// larger than msg.length, the copy below throws and the catch drops the
						// message.
						byte SendMsgByte[] = new byte[13+tempMsg.size];
						SendMsgByte[0] = ConstantServer.version;
						System.arraycopy(int2bytes(tempMsg.size), 0, SendMsgByte, 1, 4);
						System.arraycopy(int2bytes(tempMsg.cmd), 0, SendMsgByte, 5, 4);
						System.arraycopy(int2bytes(getcsq()), 0, SendMsgByte, 9, 4);
						System.arraycopy(tempMsg.msg, 0, SendMsgByte, 13, tempMsg.size);
						DatagramPacket dPacket = new DatagramPacket(SendMsgByte, tempMsg.size+13, ServerIP, ServerPort);
						chomesock.send(dPacket);
						// Removed only after a successful send. The catch removes it as well, so a
						// failing message cannot hold up the entries behind it.
						sendqueue.remove(0);
					}catch(Exception e){
						e.printStackTrace();
						sendqueue.remove(0);//发送失败的消息丢弃，不阻塞队列
					}finally{
						lock.unlock();
					}
				}else{
					
					try{
						Thread.sleep(100);
					}catch(Exception e){
						e.printStackTrace();
						break;
					}
					
				}
			}
		}
	}
	
	//name: HeartBeatMsgThread
	//description: 定时发送心跳包的线程，5秒发送一次心跳包
	class HeartBeatMsgThread extends Thread{
		
		public void run(){
			while(runthread){
				
				// The 70-byte payload has slots for serial (0, 20 bytes), WAN IP (20, 16), WAN
				// port (36, 9), LAN IP (45, 16) and LAN port (61, 9). Bytes a value does not fill
				// stay zero. The WAN slots use the same offsets that SocketReceive.HeartBeatReturn
				// parses.
				byte[] msg = new byte[70];
				System.arraycopy(ConstantServer.Serial.getBytes(), 0, msg, 0, ConstantServer.Serial.length());
				System.arraycopy(ConstantServer.WANIP.getBytes(), 0, msg, 20, ConstantServer.WANIP.length());
				System.arraycopy(ConstantServer.WANPort.getBytes(), 0, msg, 20+16, ConstantServer.WANPort.length());
				System.arraycopy(ConstantServer.LANIP.getBytes(), 0, msg, 20+16+9, ConstantServer.LANIP.length());
				System.arraycopy(ConstantServer.LANPort.getBytes(), 0, msg, 20+16+9+16, ConstantServer.LANPort.length());
				// Queued as command 49 rather than sent directly, so the heartbeat goes out
				// through the same list and sequence numbering as other messages.
				AddSendMsg(70, 49, msg);
				
				try{
					Thread.sleep(5000);
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
		}
		
	}
	
}
