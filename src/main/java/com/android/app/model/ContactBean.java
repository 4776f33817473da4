package com.android.app.model;

/**
 * 联系人头像信息: avatar url and the numeric sex code read by AvastarManager (1 man, 0 woman).
 */
public class ContactBean {

	private String avatar = "";
	private int sex = -1;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar == null ? "" : avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
