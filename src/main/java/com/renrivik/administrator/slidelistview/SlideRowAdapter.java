package com.renrivik.administrator.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrivik.administrator.chomeyun.R;

import java.util.ArrayList;

/**
 * 列表行：标题、说明、状态，以及编辑和删除按钮
 */
abstract class SlideRowAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<T> mItems;

	SlideRowAdapter(Context context, ArrayList<T> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** 依次为标题、说明、状态 */
	abstract String[] texts(T item);

	abstract void onEdit(int position, View v);

	abstract void onDelete(int position, View v);

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.slide_item, null);
		}
		String[] texts = texts(mItems.get(position));
		((TextView) convertView.findViewById(R.id.tv_title)).setText(texts[0]);
		((TextView) convertView.findViewById(R.id.tv_detail)).setText(texts[1]);
		((TextView) convertView.findViewById(R.id.tv_state)).setText(texts[2]);
		convertView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEdit(position, v);
			}
		});
		convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete(position, v);
			}
		});
		return convertView;
	}
}
