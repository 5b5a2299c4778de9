/*
 * Holds display settings for a floating ball: its icon, tips, and the start and end of the window
 * in which it shows. Key names for reading those settings are kept as constants. Only the icon and
 * the window bounds have getters; the other fields are package-visible and appear only in
 * toString.
 */
package com.zenvono.pay.model;

import java.util.ArrayList;

public class BallConfig {

	/**
	 * The keys are public but not final, so other code can reassign them.
	 */
	public static String ONLINE_TIME_KEY = "online_time";
	public static String FREQUENCY_KEY = "frequency";
	public static String SHOW_TIME_KEY = "show_time";

	String id;
	String icon;
	ArrayList<String> tips;
	// start time
	long showStartTime;
	// end time
	long showEndTime;
	// show times
	int frequency;
	int loginTime;
	int intervalTime;
	int tipSort;

	public String getIcon() {
		return icon;
	}

	public long getShowStartTime() {
		return showStartTime;
	}
	
	public long getShowEndTime() {
		return showEndTime;
	}
	
	@Override
	public String toString() {
		return "BallConfig{id='" + id + "', icon='" + icon + "', tips=" + tips
				+ ", show_stime=" + showStartTime + ", show_etime=" + showEndTime
				+ ", frequency=" + frequency + ", login_time="
				+ loginTime + ", interval_time=" + intervalTime
				+ ", tip_sort=" + tipSort + "}";
	}
}
