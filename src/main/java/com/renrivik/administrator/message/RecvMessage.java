/*
 * Polls RemoteDB.lastMsg with Constant.UPDATE_TIME every Constant.UPDATE_DATA_TIME milliseconds
 * while Constant.RECV_MSG is true. Each non-null batch goes to the handler in a Bundle under
 * "data". An interrupt during the sleep ends the thread.
 */
package com.renrivik.administrator.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renrivik.administrator.chomeyun.LocalDB;
import com.renrivik.administrator.chomeyun.RemoteDB;
import com.renrivik.administrator.constant.Constant;
import com.renrivik.administrator.message.bean.ChatMsgEntity;

import java.util.ArrayList;

public class RecvMessage extends Thread {
	private Handler handler;
	private ArrayList<ChatMsgEntity> mData;
	private Bundle bundle = new Bundle();
	private LocalDB db;
	public RecvMessage (Handler handler, LocalDB db)
	{
		this.handler = handler;

		this.db = db;
	}
	@Override
	public void run() {
		while (Constant.RECV_MSG) {
			// A fresh Bundle each round keeps the next round from changing data already sent to
			// the handler.
			bundle = new Bundle();
            mData = RemoteDB.lastMsg(Constant.UPDATE_TIME);

				// With a null result or a null db, nothing is posted this round.
				if(mData != null && db != null) {
					bundle.putSerializable("data", mData);
					Message msg = new Message();
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

			try {
				sleep(Constant.UPDATE_DATA_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Stops at once on interrupt instead of waiting for the flag check.
				break;
			}

		}
	}
}
