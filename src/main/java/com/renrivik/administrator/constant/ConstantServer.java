/*
 * Holds static, mutable connection settings: serial, WAN and LAN addresses and ports, the protocol
 * version byte, and a shared SocketServer instance that starts out null.
 */
package com.renrivik.administrator.constant;

import com.renrivik.administrator.chomeprotocol.SocketServer;

public class ConstantServer {

	public static String Serial = "";
	public static String WANIP = "0.0.0.0";  //外网ip
	public static String WANIP_INT = "";  //转换为十进制整数
	public static String WANPort ="";  //外网端口
	public static String LANIP = "0.0.0.0";  //局域网ip
	public static String LANPort = "";  //局域网端口
	public static byte version = 2;   //协议v2.0
	public static SocketServer socketServer = null;
}
