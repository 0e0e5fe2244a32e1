/*
 * Feeds a list of ChatMsgEntity to a ListView, one chatting_item_msg row per message with its
 * time, sender name and text. Recycled rows keep their three TextViews in a ViewHolder stored as
 * the view's tag. The root of that layout must be a LinearLayout, because each bind casts it to
 * set left or right gravity. The list is kept as the reference passed in.
 */
package com.renrivik.administrator.message;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivik.administrator.chomeyun.R;
import com.renrivik.administrator.message.bean.ChatMsgEntity;

import java.util.List;

/**
 * 消息列表适配器：系统消息（msgType 为 true）靠左，其余靠右
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids change when items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		ViewHolder viewHolder;
		// Inflates the row and looks up its three TextViews only for a new row; a recycled row
		// already carries its holder in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chatting_item_msg, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//默认左，true 为左；false 为右
		((LinearLayout) convertView).setGravity(entity.getMsgType() ? Gravity.LEFT : Gravity.RIGHT);
		// Gravity and all three texts are set on every call, because a recycled row still holds
		// the previous message's values.
		viewHolder.tvSendTime.setText(entity.getDate());
		viewHolder.tvUserName.setText(entity.getName());
		viewHolder.tvContent.setText(entity.getText());
		return convertView;
	}

	/**
	 * Caches the lookups, so findViewById runs once per inflated row, not once per bind.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
	}
}
