/*
 * Timing list adapter: it turns each Timing into its time, a detail line and an on/off word for
 * SlideRowAdapter.
 */
package com.renrivik.administrator.slidelistview;

import android.content.Context;

import com.renrivik.administrator.chomeyun.Timing;

import java.util.ArrayList;

/**
 * 定时列表适配器：时间、每周重复的日子或单次的日期、开关，以及编辑和删除按钮
 */
public class TimingSlideAdapter extends SlideRowAdapter<Timing> {
	/**
	 * Index 0 is Monday; the digits '1' to '7' map to indexes 0 to 6 through c - '1'.
	 */
	private static final String[] WEAK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	public TimingSlideAdapter(Context context, ArrayList<Timing> timings, MyEditClickListener editListener,
			MyDeleteClickListener deleteListener) {
		super(context, timings, editListener, deleteListener);
	}

	String[] texts(Timing t) {
		//Repeat "1" 每周重复，WeakOrDate 为 1~7 的数字；否则为单次，WeakOrDate 为 yyMMdd
		String detail = "";
		if ("1".equals(t.Repeat)) {
			for (char c : t.WeakOrDate.toCharArray()) {
				// WeakOrDate "135" gives "周一 周三 周五 ", and trim() removes the last space. Only the
				// digits 1 to 7 are valid here.
				detail += WEAK[c - '1'] + " ";
			}
		} else {
			// WeakOrDate must hold at least six characters: two for the year, which gets "20" in
			// front, then two for the month and two for the day.
			detail = "20" + t.WeakOrDate.substring(0, 2) + "年" + t.WeakOrDate.substring(2, 4) + "月"
					+ t.WeakOrDate.substring(4, 6) + "日";
		}
		// OpenOrClose "1" shows 开启; any other value, null included, shows 关闭, because equals is
		// called on the literal.
		return new String[]{t.Time, detail.trim(), "1".equals(t.OpenOrClose) ? "开启" : "关闭"};
	}

	public interface MyEditClickListener extends RowClickListener {
	}

	public interface MyDeleteClickListener extends RowClickListener {
	}
}
