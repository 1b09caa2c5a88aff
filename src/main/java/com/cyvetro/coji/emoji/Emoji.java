/*
 * Holds five pages of string entries that Gson fills from the JSON keys Page1 to Page5, with plain
 * getters and setters, and logs the length of each page that is set.
 */
package com.cyvetro.coji.emoji;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class Emoji {
	
	/**
	 * A page missing from the JSON stays null, so callers check each page before reading it.
	 */
	@SerializedName("Page1") private String[] page1;
	@SerializedName("Page2") private String[] page2;
	@SerializedName("Page3") private String[] page3;
	@SerializedName("Page4") private String[] page4;
	@SerializedName("Page5") private String[] page5;
	
	public void setPage1(String[] page1) {
		this.page1 = page1;
	}
	public String[] getPage1() {
		return this.page1;
	}
	public void setPage2(String[] page2) {
		this.page2 = page2;
	}
	public String[] getPage2() {
		return this.page2;
	}
	public void setPage3(String[] page3) {
		this.page3 = page3;
	}
	public String[] getPage3() {
		return this.page3;
	}
	public void setPage4(String[] page4) {
		this.page4 = page4;
	}
	public String[] getPage4() {
		return this.page4;
	}
	public void setPage5(String[] page5) {
		this.page5 = page5;
	}
	public String[] getPage5() {
		return this.page5;
	}
	
	/**
	 * Logs one line per non-null page, e.g. a page1 of 12 entries logs "Page1 size:12"; null pages
	 * are skipped.
	 */
	public void printString(){
		if(page1!=null)
			Log.i("Emoji","Page1 size:" + page1.length);
		if(page2!=null)
			Log.i("Emoji","Page2 size:" + page2.length);
		if(page3!=null)
			Log.i("Emoji","Page3 size:" + page3.length);
		if(page4!=null)
			Log.i("Emoji","Page4 size:" + page4.length);
		if(page5!=null)
			Log.i("Emoji","Page5 size:" + page5.length);
        }
	
}
