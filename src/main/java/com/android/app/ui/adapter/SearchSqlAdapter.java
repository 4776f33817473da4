/*
 * Shows contact search results from a database cursor, one row per contact with its id, name and
 * mobile number. newView inflates the layout id given to the constructor and bindView fills it.
 * bindView looks the contact up by mobile number in ContactsDB to set the avatar and to open
 * ContactDetailActivity when the row is tapped.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.framework.util.IntentUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

public class SearchSqlAdapter extends CursorAdapter {

	private Context mContext;
	int res_layout;
    private AvastarManager avastarManager;
    /**
     * Shared by every row: each bind and each click overwrites it with the contact looked up last.
     */
    private Map<String,String> pararMap;
	public SearchSqlAdapter(Context context, Cursor c, int layout) {
		super(context, c);
		mContext = context;
		res_layout = layout;
		avastarManager = new AvastarManager();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		LinearLayout sectionLayout = (LinearLayout) view.findViewById(R.id.section);
		RelativeLayout mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_main_cons);
		ImageView accountAvatar = (ImageView) view.findViewById(R.id.contact_avastar);
		final TextView accountTextName = (TextView) view.findViewById(R.id.account_name);
		TextView accountTextId  = (TextView) view.findViewById(R.id.account_id);
		final TextView accountTextPhone = (TextView) view.findViewById(R.id.account_tel);

		CheckBox lvitem_cb = (CheckBox) view.findViewById(R.id.lvitem_cb);
		// INVISIBLE hides the checkbox but keeps its space in the row.
		lvitem_cb.setVisibility(View.INVISIBLE);

		sectionLayout.setVisibility(View.GONE);

		accountTextId.setText(cursor.getString(cursor.getColumnIndex("_id")));
		accountTextName.setText(cursor.getString(cursor.getColumnIndex("name")));
		accountTextPhone.setText(cursor.getString(cursor.getColumnIndex("mobile")));
		pararMap = ContactsDB.getInstance(mContext).selectContactByMobile(accountTextPhone.getText().toString());

		avastarManager.setPersonAvastar(accountAvatar,pararMap);

		mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contact is looked up again at click time from this row's phone text, since
				// the shared field by then holds whichever row was bound last; the "enterdetail"
				// entry is added to that fresh map before it goes to the detail screen.
				pararMap =  ContactsDB.getInstance(mContext).selectContactByMobile(accountTextPhone.getText().toString());
				pararMap.put("enterdetail", "contact");
				IntentUtil.startActivity(mContext, ContactDetailActivity.class, pararMap);
			}
		});

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(res_layout, parent, false);
		return view;
	}
}
