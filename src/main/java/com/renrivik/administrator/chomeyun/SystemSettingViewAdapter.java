/*
 * Feeds a list of SystemSettingBean rows into a ListView. Each row shows a title, a hint and a
 * checkbox inflated from R.layout.vlist. getView reuses recycled rows through a ViewHolder stored
 * in the view's tag. It then refreshes the text, checkbox visibility, checked state and checkbox
 * tag from the bean at that position. Checkbox changes go to the OnItemCheckedListioner only when
 * one has been set.
 */
package com.renrivik.administrator.chomeyun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrivik.administrator.message.bean.SystemSettingBean;

import java.util.List;

public class SystemSettingViewAdapter extends BaseAdapter {
	private static final String TAG = SystemSettingViewAdapter.class.getName();
	private Context context;
	private List<SystemSettingBean> data;
	private LayoutInflater mInfalter;

	public SystemSettingViewAdapter(Context context, List<SystemSettingBean> data) {
		this.context = context;
		this.data = data;
		this.mInfalter = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list, not the
		// bean.
		return position;
	}
	private OnItemCheckedListioner onItemCheckedListioner;

	public void setOnItemCheckedListioner(OnItemCheckedListioner onItemCheckedListioner) {
		this.onItemCheckedListioner = onItemCheckedListioner;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemSettingBean bean = data.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInfalter.inflate(R.layout.vlist,null);
			viewHolder = new ViewHolder();
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			viewHolder.txt_title_hint = (TextView) convertView.findViewById(R.id.txt_title_hint);
			viewHolder.check_title = (CheckBox) convertView.findViewById(R.id.check_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is attached before setChecked below, so restoring a recycled row's checked
		// state can itself fire itemChecked when the old and new states differ.
		viewHolder.check_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (onItemCheckedListioner != null) {
					onItemCheckedListioner.itemChecked(buttonView, isChecked);
				}

			}
		});
		viewHolder.txt_title.setText(bean.getTitle());
		viewHolder.txt_title_hint.setText(bean.getTitle_hint());
		viewHolder.check_title.setVisibility(bean.getCb_visible());
		viewHolder.check_title.setChecked(bean.getIsChecked());
		// The bean id stored in the tag lets a listener tell which row's checkbox changed;
		// SystemTarget.itemChecked acts only when this tag is non-null.
		viewHolder.check_title.setTag(bean.getId());
		return convertView;
	}

	static class ViewHolder {
		public TextView txt_title;
		public TextView txt_title_hint;
		public CheckBox check_title;
	}
}
