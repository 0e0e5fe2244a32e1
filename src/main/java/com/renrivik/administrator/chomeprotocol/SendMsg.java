package com.renrivik.administrator.chomeprotocol;

//name: SendMsg
//description: 需要发送的消息
public class SendMsg {
	
	public byte[] msg;									//发送数据包详细内容
	public int cmd;										//包的命令
	public int size;									//包的大小
	
}
