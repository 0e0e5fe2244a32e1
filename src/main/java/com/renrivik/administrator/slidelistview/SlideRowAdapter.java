/*
 * Base adapter for rows of the slide_item layout. Each subclass turns an item into three strings
 * through texts(). getView puts them into tv_title, tv_detail and tv_state, and binds btn_edit and
 * btn_delete to the two RowClickListeners with the row position. The items list is kept as passed,
 * and getCount reads its size on each call.
 */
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
	private RowClickListener mEditListener;
	private RowClickListener mDeleteListener;

	SlideRowAdapter(Context context, ArrayList<T> items, RowClickListener editListener, RowClickListener deleteListener) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mEditListener = editListener;
		mDeleteListener = deleteListener;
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

	/**
	 * position is final because the click listeners created below capture it.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses a recycled view when given one. There is no holder, so each bind looks up all
			// five views again.
			convertView = mInflater.inflate(R.layout.slide_item, null);
		}
		// texts() must return at least three entries, since indexes 0 to 2 are read.
		String[] texts = texts(mItems.get(position));
		((TextView) convertView.findViewById(R.id.tv_title)).setText(texts[0]);
		((TextView) convertView.findViewById(R.id.tv_detail)).setText(texts[1]);
		((TextView) convertView.findViewById(R.id.tv_state)).setText(texts[2]);
		// New listeners are attached on every bind, so a recycled row reports its current position
		// and not the one it was first built for.
		convertView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both listeners from the constructor must be non-null, or the tap throws.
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

	/** 编辑或删除按钮的点击 */
	interface RowClickListener {
		void myOnClick(int position, View v);
	}
}
