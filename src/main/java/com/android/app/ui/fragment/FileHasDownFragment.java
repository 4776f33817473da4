/*
 * Lists the files in a per-app folder under FileUtil.CURRENT_PATH, newest modification day first.
 * Tapping a row opens that file, and a long press toggles the row's delete icon. refFileHasDown
 * rescans the folder into a fresh list of maps, sorts it and hands it to a new
 * FileHasDownListAdapter together with refreshMessage. The adapter can then ask for a rescan by
 * sending a message whose what is TYPE_MESSAGE_DEL_REF.
 */
package com.android.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ui.adapter.FileHasDownListAdapter;
import com.android.custom.util.FileUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FileHasDownFragment extends MyBaseFragment {
	
	private ListView fileDownList;
	private List<Map<String,String>> fileListData;
	private FileHasDownListAdapter fileDownAdapter;
	
	/**
	 * The only message code refreshMessage acts on; messages with any other what are ignored.
	 */
	public static final int TYPE_MESSAGE_DEL_REF = 3;
	
	private Handler refreshMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ( msg.what == TYPE_MESSAGE_DEL_REF ) {
				refFileHasDown();
			}
		}
	};

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		fileDownList = (ListView) rootView.findViewById(R.id.file_down_list);
		fileDownList.setOnItemLongClickListener(onItemLongClickListener);
		fileDownList.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void initData(Bundle rootBundle) {
		// showFileHasDown, reached from here, sets an adapter on fileDownList, so initView must
		// have run first.
		refFileHasDown();
	}
	
	private void refFileHasDown() {
		// A new list is built on each call, so a rescan replaces the rows instead of appending to
		// them.
		fileListData = ObjectFactory.newArrayList();
		String appName = getResources().getString(wd.android.framework.R.string.app_name);
		String path = FileUtil.CURRENT_PATH +"/" +appName + "/";
		String [] files = IoUtil.getAllFiles(path);
		for(String file:files){
			Map<String,String> fileMap = ObjectFactory.newHashMap();
			fileMap.put("name", file);
			// If reading the size or date throws, the exception is swallowed and the entry is
			// still added with only its name.
			try {
				File currFile = new File(path+file);
				// Integer division truncates, so a 2500-byte file shows as 2KB and anything under
				// 1000 bytes as 0KB.
				long size = IoUtil.getFileSizes(currFile) / 1000L;
				fileMap.put("size", size+"KB");
				String descriptTime = getFileUpdateTime(currFile.lastModified());
				fileMap.put("time", descriptTime);
			} catch (Exception e) {
			}
			fileListData.add(fileMap);
		}
		sortFileData();
		showFileHasDown();
	}
	
	private void sortFileData() {
		if ( fileListData.isEmpty() )
			return ;
		int dataSize = fileListData.size();
		// Bubble sort into descending time order. The time strings are fixed-width yyyy-MM-dd, so
		// string order matches date order. Swapping only on a strict less-than keeps same-day
		// files in their listing order.
		for ( int i = 0; i < dataSize - 1; i++ ) {
			for ( int j = 0; j < ( dataSize - i - 1 ); j++ ) {
				String createTimeSmaller = MapUtil.getString(fileListData.get(j),"time");
				String createTimeBigger = MapUtil.getString(fileListData.get(j+1),"time");
				if ( createTimeSmaller.compareTo(createTimeBigger) < 0 ) {
					Map<String,String> data_1 = fileListData.get(j);
					fileListData.set(j, fileListData.get(j+1));
					fileListData.set(j+1, data_1);
				}
			}
		}
	}
	
	private void showFileHasDown() {
		// The adapter gets refreshMessage so it can trigger refFileHasDown, which builds a new
		// adapter rather than updating this one.
		fileDownAdapter = new FileHasDownListAdapter(getActivity(), fileListData, refreshMessage);
		fileDownList.setAdapter(fileDownAdapter);
	}
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> ada, View currView,
				int position, long id) {
			if ( ada.getId() == R.id.file_down_list ) {
				ImageView file_del = (ImageView) currView.findViewById(R.id.file_del);
				TextView createTime = (TextView) currView.findViewById(R.id.create_time);
				// The row view is toggled directly between showing the delete icon and the
				// creation date; only the showing branch calls notifyDataSetChanged.
				if(file_del.getVisibility() == View.GONE){
					file_del.setVisibility(View.VISIBLE);
					createTime.setVisibility(View.GONE);
					fileDownAdapter.notifyDataSetChanged();
				} else {
					file_del.setVisibility(View.GONE);	
					createTime.setVisibility(View.VISIBLE);
				}
			}
			// Returning true consumes the long press, so the ListView does not also deliver it as
			// an item click.
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> ada, View currView,
				int position, long id) {
			String appName = getActivity().getResources().getString(wd.android.framework.R.string.app_name);
			String path = FileUtil.CURRENT_PATH +"/" +appName + "/";
			// position indexes fileListData directly, so the rows must follow the order built by
			// refFileHasDown.
			String filePath = path + MapUtil.getString(fileListData.get(position),"name");
			File file = new File(filePath);
			FileUtil.openFile(getActivity(), file); 
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	    StatService.onResume(this);
	}
	
	private String getFileUpdateTime(long dateTaken) {
		// Uses the default locale and time zone and keeps only the day, so files changed on the
		// same day compare as equal when sorting.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String date = df.format(new Date(dateTaken));
		return date;
	}

	@Override
	public int getRootViewId() {
		return R.layout.f_file_has_down;
	}

}
