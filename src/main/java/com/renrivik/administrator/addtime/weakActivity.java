/*
 * Lets the user pick weekdays with seven check boxes and returns the picks to the calling
 * activity. On the finish button it turns the checked boxes into three forms: a space-separated
 * string of weekday labels, a string of day digits 1 to 7, and a 0/1 array indexed Monday to
 * Sunday. It sends them back as extras with result code 0. The back key returns result code 3 with
 * no extras.
 */
package com.renrivik.administrator.addtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.renrivik.administrator.chomeyun.R;

public class weakActivity extends Activity {
	CheckBox box1,box2,box3,box4,box5,box6,box7;
	Button btn_set_weak_finish;
	String weak = "";
	/**
	 * Index 0 is Monday (box1) and index 6 is Sunday (box7); a 1 marks a checked day.
	 */
	int[] repetArray = {0,0,0,0,0,0,0};
	String stringArray ="";
    protected void onCreate(Bundle savedInstanceState)
    {
    	setContentView(R.layout.add_time_weak);
        super.onCreate(savedInstanceState);  
        init();
    }
    public void init(){
    	box1 = (CheckBox)findViewById(R.id.cb_1);
    	box2 = (CheckBox)findViewById(R.id.cb_2);
    	box3 = (CheckBox)findViewById(R.id.cb_3);
    	box4 = (CheckBox)findViewById(R.id.cb_4);
    	box5 = (CheckBox)findViewById(R.id.cb_5);
    	box6 = (CheckBox)findViewById(R.id.cb_6);
    	box7 = (CheckBox)findViewById(R.id.cb_7);
    	btn_set_weak_finish = (Button)findViewById(R.id.btn_weak_finish);
    	btn_set_weak_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Boxes are read in Monday-to-Sunday order, so both strings come out in weekday
				// order. For example, Monday and Wednesday checked gives weak "周一 周三 ",
				// stringArray "13" and repetArray {1,0,1,0,0,0,0}. With nothing checked, both
				// strings are empty and the array is all zeros.
				if(box1.isChecked()){
					repetArray[0] = 1;
					stringArray = stringArray+"1";
					weak = weak +"周一"+" ";
				}
				if(box2.isChecked()){
					repetArray[1] = 1;
					stringArray = stringArray+"2";
					weak = weak +"周二"+" ";
				}
				if(box3.isChecked()){
					repetArray[2] = 1;
					stringArray = stringArray+"3";
					weak = weak +"周三"+" ";
				}
				if(box4.isChecked()){
					repetArray[3] = 1;
					stringArray = stringArray+"4";
					weak = weak +"周四"+" ";
				}
				if(box5.isChecked()){
					repetArray[4] = 1;
					stringArray = stringArray+"5";
					weak = weak +"周五"+" ";
				}
				if(box6.isChecked()){
					repetArray[5] = 1;
					stringArray = stringArray+"6";
					weak = weak +"周六"+" ";
				}
				if(box7.isChecked()){
					repetArray[6] = 1;
					stringArray = stringArray+"7";
					weak = weak +"周日"+" ";
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("weak", weak);
				bundle.putString("weakString", stringArray);
				bundle.putIntArray("weakarray", repetArray);
				intent.putExtras(bundle);
				// Result code 0 carries the three extras "weak", "weakString" and "weakarray". The
				// back key uses code 3, which carries none.
				setResult(0x0000, intent);
				finish();
			}
		});
    }
    /**
     * Overrides the default back handling so that the caller still gets a result, code 3 with an
     * empty intent.
     */
    public void onBackPressed(){
    	Intent intent = new Intent();
		setResult(0x0003, intent);
		finish();
	}
}
