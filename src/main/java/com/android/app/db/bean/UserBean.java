package com.android.app.db.bean;

/**
 * Table of the signed-in user (table UserBean, registered in MainConfig.initTables): the ids and
 * account that login.txt holds, without the password.
 */
public class UserBean {

	private String userId;
	private String memberId;
	private String corpId;
	private String account;
}
