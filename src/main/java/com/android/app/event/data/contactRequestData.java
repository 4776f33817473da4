/*
 * Builds the contact list view data. render merges the current corp's full name, the user's
 * department name, the contact list and the success markers into one map, sends it as
 * data/contact-list, then starts a contact download. When the download succeeds, the same map is
 * rebuilt from the database and sent again, so the view first gets cached contacts and then
 * refreshed ones. contactDataList is shared by both paths and replaced with a new map each time.
 */
package com.android.app.event.data;

import android.content.Context;

import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class contactRequestData extends BaseData {

	public contactRequestData(String name, Object data, Context mContext){
		super(name, data, mContext);
	}
	
	private Map<String,Object> contactDataList;
	
	@Override
	public void render() {
		
		contactDataList = ObjectFactory.newHashMap();
		contactDataList.putAll(initContactLayout());
		contactDataList.put("contacts",produceContactsData());
		// Adds errcode 0 and success true last, so these keys override any same-named keys put in
		// before.
		contactDataList.putAll(errMsg);
		

		EventProcessor.getInstance(mContext)
		.addAction("umsapp://data/contact-list", contactDataList, mContext);
		
		//通讯录
		downContact();
		
	}
	
	private void downContact(){
		MyLog.d("WWW==contact 下载");
		Map<String,String> userMap = UserInfoManager.getInstance().getUserInfo();
		ContactDownloadManager dctContact = new ContactDownloadManager(userMap, downCallBack);
		dctContact.downloadContact();
	}
	
	private ContactDownloadManager.DownContactCallBack downCallBack = new ContactDownloadManager.DownContactCallBack() {
		
		@Override
		public void downSuccess() {
			contactDataList = ObjectFactory.newHashMap();
			contactDataList.putAll(initContactLayout());
			contactDataList.put("contacts",produceContactsData());
			contactDataList.putAll(errMsg);
			

			EventProcessor.getInstance(mContext)
			.addAction("umsapp://data/contact-list", contactDataList, mContext);
			
		}
		
		@Override
		public void downException(String errMsg) {
		}
	};
	
	
	private Map<String,String> initContactLayout() {
		//得到当前公司的名字  初始化
		
		String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
		List<Map<String,Object>> corpList = MapUtil.getList(CorpManager.getInstance().getCorpInfo(),"corps");
		// Stays empty when no corp in the cached list matches the current corpId.
		String fullName = "";
		for(Map<String,Object> map : corpList){
			if(corpId.equals(MapUtil.getString(map, "corpId"))){
				fullName = MapUtil.getString(map, "fullName");
				break;
			}
		};
		
		
		
		Map<String,String> layoutData = ObjectFactory.newHashMap();

		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		Map<String,String> map = ContactsDB.getInstance(mContext).selectDeptBymemberId(memberId);
		String deptName = MapUtil.getString(map, "name");
		
		layoutData.put("fullName", fullName);
		layoutData.put("name", deptName);
		
		return layoutData;
	}
	
	private List<Map<String,String>> produceContactsData(){
		List<Map<String,String>> contacts = ContactsDB.getInstance(mContext).getAllContact();
		
		//添加常用联系人
		List<Map<String, String>> collectList = ContactsDB.getInstance(mContext).getCollectList();
		for(Map<String, String> collectMap : collectList){
			// Favorites get pinyin "*" and go to the front; inserting each at index 0 reverses
			// their order, so favorites [A, B] before contacts [C] give [B, A, C].
			collectMap.put("pinyin", "*");
			contacts.add(0, collectMap);
		}
		return contacts;
	}
}
