/*
 * Fragment that lists chat messages stored in LocalDB and starts a RecvMessage thread to poll for
 * messages newer than Constant.UPDATE_TIME. The handler runs on the thread that created the
 * fragment and stores each newer message locally. It also appends the message to the list and
 * writes the newest add time to a per-user file, so polling resumes from there after a restart.
 * Long-pressing an item opens an ActionSheet whose content click deletes that message from the
 * list and the database. onDestroy stops polling by clearing Constant.RECV_MSG and interrupting
 * the thread.
 */
package com.renrivik.administrator.message;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.renrivik.administrator.chomeyun.LocalDB;
import com.renrivik.administrator.chomeyun.R;
import com.renrivik.administrator.constant.ActionSheet;
import com.renrivik.administrator.constant.Constant;
import com.renrivik.administrator.message.bean.ChatMsgEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity  extends Fragment {

		private View view;
		/**
		 * Path under the data directory, completed in onActivityCreated by appending the user id.
		 */
		private final String filename = "/data/com.renrivik.administrator.chomeyun/shared_prefs/chomecnMsgMaxdate";
		private String filePath;
		private ChatMsgViewAdapter mAdapter = null;
		private ListView mListView = null ;
		private Thread mRecvThread = null ;
		private List<ChatMsgEntity> mDataArrays = null;
		private LocalDB db = null;
		private Button mBtnBack;
		private ActionSheet dlg;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chat,null);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		File extDir = Environment.getDataDirectory();
		// Needs Constant.LOGIN_USER to be set. The id is appended with no separator, so each user
		// has their own file.
		filePath = extDir.getAbsolutePath() + filename + Constant.LOGIN_USER.getId();
		initView();
		initData();
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				// The add time is captured before the sheet opens. Deletion then uses it as the
				// database key and position as the list index.
				final Long addtime = ((ChatMsgEntity) parent.getAdapter().getItem(position)).getAddTime();
				System.out.println("123:::"+position+":"+addtime);
				dlg = new ActionSheet(view.getContext());
				dlg.setmContentListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDataArrays.remove(position);
						db.deleteMsg(addtime);
                    	mAdapter.notifyDataSetChanged();
						dlg.dismiss();
					}
				});
				// Returning false does not consume the long click.
				return false;
			}
		});
	}

	private void initView() {
		mListView = (ListView) view.findViewById(R.id.listview);
		mBtnBack = (Button) view.findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private void initData() {
			// One LocalDB is created and shared with RecvMessage and the handler.
			if(db == null) {
				db = new LocalDB(view.getContext());

			}

		

				mDataArrays = db.getAllMsg();
				if(mDataArrays == null) {
				}
				mAdapter = new ChatMsgViewAdapter(view.getContext(), mDataArrays);
				mListView.setAdapter(mAdapter);
				// The polling thread starts only once per fragment instance. RECV_MSG is set true
				// first so its loop runs.
				if(mRecvThread == null) {
					mRecvThread = new RecvMessage(handler,db);
					Constant.RECV_MSG = true;
					mRecvThread.start();
				}
			    String getMaxDate = get();
				System.out.println("getMaxDate:"+getMaxDate);
				// get() returns an empty string when the file is missing or unreadable; polling
				// then starts from 0 and fetches everything.
				if(!getMaxDate.equals("")) {
					Constant.UPDATE_TIME = Long.parseLong(getMaxDate);
				}
				else
				{
					Constant.UPDATE_TIME = 0;
		}
	}


		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ArrayList<ChatMsgEntity> chatMsgEntitys =  (ArrayList<ChatMsgEntity>) msg.getData().getSerializable("data");
				if(chatMsgEntitys == null || chatMsgEntitys.size() == 0) {
					return ;
				}
				// A message is kept only if its add time is greater than the running maximum. For
				// example, with UPDATE_TIME 100 and a batch of 120, 110, 130, it keeps 120, skips
				// 110 and keeps 130.
				long maxTime = Constant.UPDATE_TIME;
				System.out.println("maxTime:" + maxTime);
				for (ChatMsgEntity chatMsgEntity:chatMsgEntitys
					 ) {
					long chatDate = chatMsgEntity.getAddTime();
					System.out.println("chatDate:"+chatDate+":maxTime:"+maxTime);
					if(chatDate > maxTime) {
						maxTime = chatDate;

						db.addMsg(chatMsgEntity.getName(), chatMsgEntity.getText(),
								chatMsgEntity.getMsgType() ? 0 : -1, chatDate);

						mDataArrays.add(chatMsgEntity);
						Constant.UPDATE_TIME = maxTime;
						// Written after each accepted message, so the file always holds the newest
						// time stored so far.
						put(Long.toString(maxTime));
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the loop at its next check. The interrupt wakes the thread from
		// its sleep, which also breaks the loop.
		Constant.RECV_MSG = false;
		mRecvThread.interrupt();
		mRecvThread = null;
	}
	/**
	 * Overwrites the file with the value as a serialized Java String. Errors are only printed.
	 */
	private void put(String maxdate)
	{

		try {

			File file = new File(filePath);
			if (!file.exists()) {
				file.setWritable(true);
				file.setReadable(true);
			}
			FileOutputStream fos = new FileOutputStream(filePath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(maxdate);
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns an empty string when the file does not exist or reading fails; otherwise it returns
	 * the stored object's text.
	 */
	private String get()
	{
		String maxdate = "";
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.setWritable(true);
				file.setReadable(true);
			}
			else
			{
				FileInputStream fis = new FileInputStream(filePath);
				ObjectInputStream ois = new ObjectInputStream(fis);
				maxdate = ois.readObject().toString();
				ois.close();
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxdate;
	}
}
