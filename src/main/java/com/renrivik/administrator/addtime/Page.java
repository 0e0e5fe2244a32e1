/*
 * Holds one process-wide page number, starting at 1, through static accessors.
 */
package com.renrivik.administrator.addtime;

public class Page {

	static int PAGE = 1;

	public static int getPAGE() {
		return PAGE;
	}

	public static void setPAGE(int PAGE) {
		Page.PAGE = PAGE;
	}
}
