/*
 * Backs a grid of group members followed by action cells. One invitation cell always comes after
 * the members, and a delete cell follows it when both isCreate and isGroup are set. When delete
 * icons are shown, tapping one sends a remove-member request. On success the handler deletes the
 * member from the local database and the list, refreshes the grid, and asks the host to update its
 * title. The context must be an EditGroupActivity, because dialogs, group details and title
 * updates go through casts to it. isDelMember and delMemberIndex are shared between the click and
 * the response, allowing only one delete at a time.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.EditGroupActivity;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.CircleImageView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

/** 
 * @ClassName: GroupContactAdapter
 * @Description: 编辑群详细人员通讯录
 *
 */
public class GroupContactAdapter extends BaseAdapter {
	/**
	 * Set from outside through setDelIconVisibile; governs whether member cells show their delete
	 * icon on the next bind.
	 */
	private boolean isDelIconVisible = false;
	private final String HTTP_OK = "0";
	private AvastarManager avastarManager;
	private LayoutInflater mInflater;
	private List<Map<String, String>> contactList;
	private Context mContext;
	private ScrollView groupEditMain;
	/**
	 * Index into contactList of the member whose removal is pending, or -1 when none is pending.
	 */
	private int delMemberIndex = -1;
	/**
	 * True from a delete click until the response or an exception arrives; clicks are ignored
	 * meanwhile.
	 */
	private boolean isDelMember = false;
	private boolean isGroup = false;
	private boolean isCreate = false;
	private int mAddDelColor;
	private MyProgressDialog mWaitDialog;

	public GroupContactAdapter(Context context,
			List<Map<String, String>> contactList, boolean isCreate,
			boolean isGroup, ScrollView groupEditMain) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.groupEditMain = groupEditMain;

		this.contactList = contactList;
		this.isCreate = isCreate;
		this.isGroup = isGroup;
		avastarManager = new AvastarManager();
		mAddDelColor = this.mContext.getResources().getColor(
				R.color.invitation_color);// 添加删除字体颜色
	}

	@Override
	public int getCount() {
		// An empty or null list yields 0, so the action cells vanish too. With 3 members and
		// isCreate and isGroup both set, the count is 5: positions 0–2 are members, 3 is
		// invitation and 4 is delete; otherwise it is 4.
		if (contactList == null || contactList.isEmpty())
			return 0;
		if (isCreate && isGroup)
			return contactList.size() + 2;
		else
			return contactList.size() + 1;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the grid to change.
	 */
	public void setContactData(List<Map<String, String>> contactData) {
		contactList = contactData;
	}

	public void setIsCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the members are action cells, which get a new placeholder Object rather
		// than a map.
		if (position < contactList.size())
			return contactList.get(position);
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setDelIconVisibile(boolean isShow) {
		this.isDelIconVisible = isShow;
	}

	public boolean getDelIconVisibile() {
		return this.isDelIconVisible;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Action cells always get a freshly inflated view; member cells reuse the holder tagged on
		// a recycled view.
		if (convertView == null || position >= contactList.size()) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_group_contact, null);

			holder.contactName = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.contactDelIcon = (TextView) convertView
					.findViewById(R.id.contact_del_icon);
			holder.contactAvastar = (CircleImageView) convertView
					.findViewById(R.id.gva_item_imageind);
			holder.king = (ImageView) convertView.findViewById(R.id.king);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The gray color is reset on every bind, because action cells switch the same text view to
		// mAddDelColor.
		int txtColor = mContext.getResources().getColor(
				R.color.groupdetails_text_gray);
		holder.contactName.setTextColor(txtColor);

		// Action cells return early, so the member-only code below runs only for positions inside
		// contactList.
		if (isCreate && isGroup) {
			if (position == contactList.size() + 1) {
				holder.contactAvastar.setImageResource(R.drawable.group_delete_sel);
				holder.contactDelIcon.setVisibility(View.GONE);
				String txtDel = mContext.getResources().getString(R.string.del);
				holder.contactName.setText(txtDel);
				holder.contactName.setTextColor(mAddDelColor);
				return convertView;
			} else if (position == contactList.size()) {
				holder.contactAvastar.setImageResource(R.drawable.group_add_sel);
				holder.contactDelIcon.setVisibility(View.GONE);
				String txtInvitation = mContext.getResources().getString(
						R.string.invitation);
				holder.contactName.setText(txtInvitation);
				holder.contactName.setTextColor(mAddDelColor);
				return convertView;
			}
		} else {
			if (position == contactList.size()) {
				holder.contactAvastar.setImageResource(R.drawable.group_add_sel);
				holder.contactDelIcon.setVisibility(View.GONE);
				String txtInvitation = mContext.getResources().getString(
						R.string.invitation);
				holder.contactName.setText(txtInvitation);
				holder.contactName.setTextColor(mAddDelColor);
				return convertView;
			}
		}

		final Map<String, String> tempMap = contactList.get(position);
		// In a group the first member gets the king icon. Position 0 also never shows a delete
		// icon, so that member cannot be removed from here.
		if (position == 0 && isGroup)
			holder.king.setVisibility(View.VISIBLE);
		else
			holder.king.setVisibility(View.GONE);

		avastarManager.setPersonAvastar(holder.contactAvastar, tempMap);
		String name = MapUtil.getString(tempMap, "name");
		// Names longer than four characters get one full-width space appended, so "Alexander"
		// becomes "Alexander" plus that space.
		if (name.length() > 4) {
			name = name + "　";
		}
		holder.contactName.setText(name);
		if (!isDelIconVisible)
			holder.contactDelIcon.setVisibility(View.GONE);
		else {
			if (position == 0)
				holder.contactDelIcon.setVisibility(View.GONE);
			else
				holder.contactDelIcon.setVisibility(View.VISIBLE);

			holder.contactDelIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDelMember)
						return;
					// The member id is read from the list when the click happens, using the
					// position captured at bind time.
					String id = MapUtil.getString(
							contactList.get(position), "memberId");
					delMemberIndex = position;
					isDelMember = true;
					delGroupMember(id);
				}
			});
		}
		return convertView;
	}

	private BaseHttpHandler delGroupMemberHandler = new BaseHttpHandler() {
		public void onMessageHandle(Message msg) {
			Map<String, String> getMsgMap = (Map<String, String>) msg.obj;
			String errCode = MapUtil.getString(getMsgMap, "errcode");
			// Only an errcode of exactly "0" counts as success.
			if (HTTP_OK.equals(errCode)) {
				String roomId = MapUtil.getString(
						((EditGroupActivity) mContext).getGroupDetail(),
						"roomId");
				// The removed row is chosen by delMemberIndex, set on click, and not by the
				// response, so the list must not change between request and reply.
				String memberId = MapUtil.getString(
						contactList.get(delMemberIndex), "memberId");
				MyDataBase.getInstance(mContext).deleteRoomContact(roomId,
						memberId);
				contactList.remove(delMemberIndex);
				GroupContactAdapter.this.notifyDataSetChanged();
				groupEditMain.postInvalidate();
				((EditGroupActivity) mContext).setEditGroupTitle();
			} else {
				String msgStr = MapUtil.getString(getMsgMap, "resultMsg");
				// If the server gives no resultMsg, the generic http_exception text is shown
				// instead.
				if (Utils.isEmpty(msgStr)) {
					msgStr = mContext.getResources().getString(
							R.string.http_exception);
				}
				UIUtils.showToast(MainApp.getApp(), msgStr);
			}
			// On both success and failure the dialog is closed and the pending state is cleared so
			// a new delete can start.
			dismissLoadingDialog();
			delMemberIndex = -1;
			isDelMember = false;
		}

		protected void onExceptionHandle(Message msg) {
			// Only the busy flag is cleared here, so another delete click is accepted again.
			isDelMember = false;
		}
	};

	private void delGroupMember(String memberId) {
		showWaitDialog();
		Map<String, String> groupDetail = (Map) ((EditGroupActivity) mContext)
				.getGroupDetail();
		Map<String, String> params = ObjectFactory.newHashMap();
		params.put("roomId", MapUtil.getString(groupDetail, "roomId"));
		List<Object> deleteMembers = ObjectFactory.newArrayList();
		deleteMembers.add(memberId);
		// The members parameter is a JSON array holding this one id, so an id of m1 is sent as
		// ["m1"].
		JSONArray delmembersArray = new JSONArray(deleteMembers);
		params.put("members", delmembersArray.toJSONString());
		// The endpoint URL is looked up in UrlData under the key "api_0032".
		String dataUrl = (String) UrlData.getUrlData().get("api_0032");
		HttpAsyncTask httpTask = TaskFactory.createTask(delGroupMemberHandler,
				dataUrl, params);
		HttpController.getInstance().execute(httpTask);
	}

	private void showWaitDialog() {
		String str = mContext.getResources().getString(
				R.string.is_remove_member);
		// A new dialog replaces the field each time, and dismissLoadingDialog closes whichever one
		// is current.
		mWaitDialog = new MyProgressDialog(str);
		((EditGroupActivity) mContext).showDialog(null, mWaitDialog);
	}

	protected void dismissLoadingDialog() {
		try {
			// Nulling the field makes a second dismiss do nothing; any exception from dismiss is
			// printed and swallowed.
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class ViewHolder {
		TextView contactName;
		TextView contactDelIcon;
		ImageView contactAvastar;
		ImageView king;
	}
}
