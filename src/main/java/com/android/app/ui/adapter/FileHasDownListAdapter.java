/*
 * Lists files as rows showing name, type icon, size and time, all read from string maps, and lets
 * each row delete its file. The icon is picked from the text after the last dot in the name. A
 * delete builds a path from FileUtil.CURRENT_PATH, the app name and the file name, removes that
 * file, then posts a message with what set to 3 to the handler given at construction. The adapter
 * leaves its own list unchanged and leaves the refresh to that handler's owner.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.custom.util.FileUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class FileHasDownListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> messageListData;
	private LayoutInflater mInflater;
	private Handler refreshMessage;
	public FileHasDownListAdapter(Context context,
			List<Map<String, String>> messageListData,Handler refresh) {
		this.mContext = context;
		this.messageListData = messageListData;
		this.refreshMessage=refresh;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return messageListData == null ? 0 : messageListData.size();
	}

	@Override
	public Object getItem(int position) {
		return messageListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps only the list reference; the caller must notify the adapter afterwards for rows to
	 * redraw.
	 */
	public void setFileHasDownListData(
			List<Map<String, String>> messageListData) {
		this.messageListData = messageListData;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views cached in a holder on the tag only when no recycled
		// view is offered; otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_file_has_down, null);

			holder.fileIcon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView
					.findViewById(R.id.file_size);
			holder.fileCreateTime=(TextView)convertView.findViewById(R.id.create_time);
			holder.fileDel=(ImageView)convertView.findViewById(R.id.file_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = messageListData.get(position);
		String fileName = MapUtil.getString(map, "name");
		// The suffix is everything after the last dot, so "report.final.pdf" gives "pdf". A name
		// with no dot gives lastIndexOf -1, so the whole name becomes the suffix and gets the
		// generic icon unless the name itself equals a listed extension.
		String fileHouZhui=fileName.substring(fileName.lastIndexOf(".")+1);
		holder.fileName.setText(fileName);
		showFileIcon(holder.fileIcon, fileHouZhui);
		holder.fileSize.setText(MapUtil.getString(map, "size"));
		holder.fileCreateTime.setText(MapUtil.getString(map, "time"));
		// The listener is set again on every bind so a recycled row acts on its current position.
		// The file name is read from the list again at click time.
		holder.fileDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				String appName=mContext.getResources().getString(
								wd.android.framework.R.string.app_name);
				String defaultDownloadFolder=FileUtil.CURRENT_PATH+"/"+appName+"/";
				String filePath=defaultDownloadFolder+MapUtil.getString(messageListData.get(position),"name");
				IoUtil.deleteFile(filePath);
				// obtainMessage takes a pooled message bound to this handler, and sendMessage
				// queues it so the handler processes it later on its own looper's thread.
				Message msg = refreshMessage.obtainMessage();
				msg.what = 3;
				refreshMessage.sendMessage(msg);
			}
		});
		return convertView;
	}

	private void showFileIcon(ImageView fileImg, String fileHouZhui) {
		// Matching is exact and case-sensitive, so suffixes such as "PDF" or "Doc" fall through to
		// the generic file icon.
		if ("doc".equals(fileHouZhui) || "docx".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_doc);
		} else if ("xls".equals(fileHouZhui) || "xlsx".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_xls);
		} else if ("ppt".equals(fileHouZhui) || "pptx".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_ppt);
		} else if ("ppt".equals(fileHouZhui) || "pptx".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_ppt);
		} else if ("pdf".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_pdf);
		} else if ("zip".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_zip);
		} else if ("apk".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_apk);
		} else if ("rar".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_rar);
		} else if ("3gp".equals(fileHouZhui) || "avi".equals(fileHouZhui)
				|| "mp4".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_mov);
		} else if ("mp3".equals(fileHouZhui)) {
			fileImg.setBackgroundResource(R.drawable.ico_s_mp3);
		} else {
			fileImg.setBackgroundResource(R.drawable.ico_s_file);
		}
	}
	static class ViewHolder {
		ImageView fileIcon;
		TextView fileName;
		TextView fileSize;
		TextView fileCreateTime;
		ImageView fileDel;
	}
}
