/*
 * On each touch, sends a fixed color to the Cocos2d-x layer. It parses the six hex digits after
 * the first character of mycolor into red, green and blue values, writes them into
 * Cocos2dxLocalStorage with a "setcolor" command, calls Cocos2dxHelper.callCocos, then closes the
 * storage.
 */
package com.norrorix.ly.store.utils.diy;

import android.view.MotionEvent;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class TextColorListener implements View.OnTouchListener{
	
	String mycolor;
	View view;
	
	public TextColorListener(String mycolor, View view) {
		this.mycolor=mycolor;
		this.view=view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Expects a form like "#FF8000", which yields "FF8000" and then 255, 128, 0; a string
		// shorter than seven characters throws.
		String mycolors=mycolor.substring(1,7);
		int[]colors=stringtocolor(mycolors);
		int colorR=colors[0];
		int colorG=colors[1];
		int colorB=colors[2];

		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("what", "setcolor");
		Cocos2dxLocalStorage.setItem("colorR", colorR+"");
		Cocos2dxLocalStorage.setItem("colorG", colorG+"");
		Cocos2dxLocalStorage.setItem("colorB", colorB+"");
		Cocos2dxHelper.callCocos();
		Cocos2dxLocalStorage.destory();
		
		// Returning false leaves the touch unconsumed, so other handlers still receive it.
		return false;
	}
	
	/**
	 * Parses each two-character pair as base 16; an odd trailing character is ignored.
	 */
	private int[] stringtocolor(String str) {
		int iLen = str.length();
		int i, m;
		String str1;
		int[] b;
		int iLen2 = iLen / 2;
		b = new int[iLen2];
		for (i = 0; i < iLen2; i++) {
			m = i * 2;
			str1 = str.substring(m, m + 2);

			b[i] = Integer.parseInt(str1, 16);
		}
		return b;
	}
	
}
