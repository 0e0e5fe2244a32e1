package com.renrivik.administrator.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrivik.administrator.chomeyun.Device;
import com.renrivik.administrator.chomeyun.R;

import java.util.ArrayList;

/**
 * 设备列表适配器：别名、设备号、状态，以及编辑和删除按钮
 */
public class SlideAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Device> mDevices;
	private MyEditClickListener mEditListener;
	private MyDeleteClickListener mDeleteListener;

	public SlideAdapter(Context context, ArrayList<Device> devices, MyEditClickListener editListener,
			MyDeleteClickListener deleteListener) {
		mInflater = LayoutInflater.from(context);
		mDevices = devices;
		mEditListener = editListener;
		mDeleteListener = deleteListener;
	}

	public int getCount() {
		return mDevices.size();
	}

	public Object getItem(int position) {
		return mDevices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.slide_item, null);
		}
		Device d = mDevices.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(d.byname);
		((TextView) convertView.findViewById(R.id.tv_detail)).setText(d.serialnumber);
		//online 0 登录中 1 离线 2 开 3 关；check 2 密码错误
		String state = d.check == 2 ? "密码错误" : new String[]{"登录中", "离线", "开", "关"}[d.online];
		((TextView) convertView.findViewById(R.id.tv_state)).setText(state);
		convertView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditListener.myOnClick(position, v);
			}
		});
		convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteListener.myOnClick(position, v);
			}
		});
		return convertView;
	}

	public interface MyEditClickListener {
		void myOnClick(int position, View v);
	}

	public interface MyDeleteClickListener {
		void myOnClick(int position, View v);
	}
}
