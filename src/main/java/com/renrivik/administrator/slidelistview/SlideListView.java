/*
 * A ListView that adds only the constructor Android calls when inflating the view from layout XML.
 */
package com.renrivik.administrator.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 设备和定时列表：每行带编辑和删除按钮
 */
public class SlideListView extends ListView {

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
