/*
 * Holds five public string fields of a timed entry, set by the package-private constructor, and is
 * Serializable for Java serialization.
 */
package com.renrivik.administrator.chomeyun;

import java.io.Serializable;

public class Timing implements Serializable {
	
	public String id;
	public String OpenOrClose;
	public String Repeat;
	public String WeakOrDate;
	public String Time;
	
	Timing(String id,String OpenOrClose,String Repeat,String WorD,String Time){
		this.id = id;
		this.OpenOrClose = OpenOrClose;
		this.Repeat = Repeat;
		WeakOrDate = WorD;
		this.Time = Time;
	}
	
}
