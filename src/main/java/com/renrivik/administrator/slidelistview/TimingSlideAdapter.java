package com.renrivik.administrator.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrivik.administrator.chomeyun.R;
import com.renrivik.administrator.chomeyun.Timing;

import java.util.ArrayList;

/**
 * 定时列表适配器：时间、开关、每周重复的日子或单次的日期，以及编辑和删除按钮
 */
public class TimingSlideAdapter extends BaseAdapter {
	private static final String[] WEAK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	private LayoutInflater mInflater;
	private ArrayList<Timing> mTimings;
	private MyEditClickListener mEditListener;
	private MyDeleteClickListener mDeleteListener;

	public TimingSlideAdapter(Context context, ArrayList<Timing> timings, MyEditClickListener editListener,
			MyDeleteClickListener deleteListener) {
		mInflater = LayoutInflater.from(context);
		mTimings = timings;
		mEditListener = editListener;
		mDeleteListener = deleteListener;
	}

	public int getCount() {
		return mTimings.size();
	}

	public Object getItem(int position) {
		return mTimings.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.slide_item, null);
		}
		Timing t = mTimings.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(t.Time);
		((TextView) convertView.findViewById(R.id.tv_state)).setText("1".equals(t.OpenOrClose) ? "开启" : "关闭");
		//Repeat "1" 每周重复，WeakOrDate 为 1~7 的数字；否则为单次，WeakOrDate 为 yyMMdd
		String detail = "";
		if ("1".equals(t.Repeat)) {
			for (char c : t.WeakOrDate.toCharArray()) {
				detail += WEAK[c - '1'] + " ";
			}
		} else {
			detail = "20" + t.WeakOrDate.substring(0, 2) + "年" + t.WeakOrDate.substring(2, 4) + "月"
					+ t.WeakOrDate.substring(4, 6) + "日";
		}
		((TextView) convertView.findViewById(R.id.tv_detail)).setText(detail.trim());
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
