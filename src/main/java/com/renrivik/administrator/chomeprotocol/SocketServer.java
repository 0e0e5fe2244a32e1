/*
 * Wraps one UDP DatagramSocket that a receiving module and a sending module share, and builds all
 * of it on a background thread that the constructor starts. That thread looks up the server host
 * name and opens the socket. It creates the receiver straight away, but creates the sender only
 * once an address has resolved. Until the thread has got that far, socketreceive and socketsend
 * are null. addSendMsg allows for this, while the listener setters and closeSocketServer expect
 * both modules to exist already.
 */
package com.renrivik.administrator.chomeprotocol;

import java.io.Serializable;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * SOCKET对象封装
 * 内置接收和发送两个模块
 */
public class SocketServer implements Serializable {
    private static final String TAG = "SocketServer";
    public final String SERVER_ADDRESS = "udp-server.example";// 服务器域名
    public final int SERVER_PORT = 25478;// 服务器端口
    private	DatagramSocket chomesock=null;
    private SocketReceive socketreceive=null;
    private SocketSend socketsend=null;
    private Thread thread_init=null;
    private SocketReceive.OnDeviceStateChangeListener thislistener = null;
    InetAddress [] IPAddress = null;

    /**
     *传一个回调函数进来进行接口对接
     */
    public SocketServer(SocketReceive.OnDeviceStateChangeListener listener) {
        thislistener = listener;
        // 在子线程中初始化网络通信模块
        thread_init = new Thread(InitSocket);
        // The constructor returns before the socket exists, so the modules appear some time later
        // on this thread.
        thread_init.start();
    }

    /**
     * 关闭网络通信模块的线程
     */
    public void closeSocketServer() {
        socketreceive.closeSocketServer();
        socketsend.closeSocketServer();
    }

    //添加发送信息
    public void addSendMsg(int len, int cmd, byte[] buf) {
        // A message added before the sender exists is dropped without notice.
        if (socketsend != null)
            socketsend.AddSendMsg(len, cmd, buf);
    }

    //添加管理设备状态监听
    public void setManageDeviceStateChangeListener(SocketReceive.OnManageDeviceStateChangeListener listener) {
        socketreceive.setOnManageDeviceStateChangeListener(listener);
    }

    //添加定时监听
    public void setTimingSendListener(SocketReceive.TimingSendListener listener) {
        socketreceive.setTimingSendListener(listener);
    }

    //添加定时列表监听
    public void setTimingListListener(SocketReceive.TimingListListener listener) {
        socketreceive.setMyTimingListListener(listener);
    }

    //添加我的设备监听
    public void setMyDeviceListener(SocketReceive.MyDeviceListener listener) {
        socketreceive.setMyDeviceInfoListener(listener);
    }

    /**
     *用于初始化网络通信模块的任务
     */
    Runnable InitSocket = new Runnable() {
        @Override
        public void run() {
            // 服务器IP地址
            try{
                // Only the first resolved address is used later, for the sender.
                IPAddress = InetAddress.getAllByName(SERVER_ADDRESS);
                System.out.println( IPAddress[0].getHostAddress() );
                System.out.println("已找到服务器IP...");
            }catch(UnknownHostException e){
                System.out.println("未找到服务器IP...");
                e.printStackTrace();
            }

            try {
                // The socket is bound to any free local port, and the receiver and sender both use
                // this one socket.
                chomesock = new DatagramSocket();
                System.out.println("正在初始化SOCK...");
            } catch (SocketException e) {
                e.printStackTrace();
                System.out.println("初始化SOCK失败...");
            }

            // 接收数据
            socketreceive = new SocketReceive(chomesock);
            socketreceive.setOnDeviceStateChangeListener(thislistener);

            // 发送数据到服务器，启动时未找到服务器IP则每5秒重新查找
            while (IPAddress == null) {
                try {
                    Thread.sleep(5000);
                    IPAddress = InetAddress.getAllByName(SERVER_ADDRESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The sender is fixed to the first resolved address and SERVER_PORT.
            socketsend = new SocketSend(chomesock, IPAddress[0], SERVER_PORT);
        }
    };
}
