/*
 * Callback contract reporting a list item's view and its new checked state.
 */
package com.renrivik.administrator.chomeyun;

import android.view.View;

public interface OnItemCheckedListioner {


    // 列表项选中状态改变时回调

    public void itemChecked(View view,boolean isChecked);

}
