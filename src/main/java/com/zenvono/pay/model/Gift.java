/*
 * A plain record of one gift, filled in by GiftInfo.parse. Dates and counts keep the string form
 * they arrive in, and the flags are true only for an integer 1.
 */
package com.zenvono.pay.model;

public class Gift {
	public String id;
	public String name;
	public String gift;
	public String content;
	public String publishTime;
	public String failTime;
	public String total;
	public String num;
	public String code;
	public boolean isGet;
	// 是否绑定手机
	public boolean isBindPhone;
	/**
	 * Set from the is_af_receive field.
	 */
	public boolean isGetByAf;
	// 是否实名认证
	public boolean isRealName;
	
	@Override
	public String toString() {
		return "Gift{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", gift='" + gift + '\'' +
				", content='" + content + '\'' +
				", publish_time='" + publishTime + '\'' +
				", fail_time='" + failTime + '\'' +
				", total='" + total + '\'' +
				", num='" + num + '\'' +
				", code='" + code + '\'' +
				", isGet=" + isGet +
				", isBindPhone=" + isBindPhone +
				", isGetByAF=" + isGetByAf +
				", isRealName=" + isRealName +
				'}';
	}
}
