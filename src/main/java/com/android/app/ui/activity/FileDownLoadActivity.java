/*
 * Downloads a file from a URL given in the launching intent and shows its progress. run() reads
 * the response headers on a background thread to get the size and a file name, then posts
 * REQUESTDOWN to updateHandler. On the UI thread, the handler picks an icon and builds the full
 * local path. It either shows the file as already downloaded or starts an UpdatedAysncTask, which
 * gets the same handler for the progress (10) and done (1) messages. localPath, mFileName and
 * fileLength are shared between these steps, so they must be set in that order.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.http.HttpConnection;
import com.android.common.http.HttpController;
import com.android.common.http.task.UpdatedAysncTask;
import com.android.custom.util.FileUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载activity
 *
 */
public class FileDownLoadActivity extends MyBaseActivity implements Runnable {
	/** 下载进度条 */
	private ProgressBar fileDownProgress;
	/** 打开按钮 */
	private Button openFileBtn;
	/** 是否在下载 */
	private RelativeLayout fileIsDowning;
	/** 是否已经下载 */
	private RelativeLayout fileHasDown;

	/** 文件大小标签 */
	private TextView fileSize;

	/** 下载提示标签 */
	private TextView fileDownTitle;
	/** 下载显示文件名标签 */
	private TextView txtFileName;
	/** 下载显示文件保存路径标签 */
	private TextView fileDownPath;
	/** 下载中显示文件保存路径标签 */
	private TextView fileDowningPath;

	/** 文件图标 */
	private ImageView fileIcon;

	/** 上下文对象 */
	private Context mContext;

	/** 标题栏返回键 */
	private LinearLayout titleBackLayout;

	/** 取消下载按钮 */
	private TextView cancelDownload;

	/** 文件名已获取，开始下载的消息 */
	private final int REQUESTDOWN = 20;

	/**
	 * Starts as the save folder, with a trailing slash; the file name is appended once REQUESTDOWN
	 * is handled. After that it is the full file path used by the open button, the download task
	 * and the cancel delete.
	 */
	private String localPath;

	private String fileUrl;

	/**
	 * Set on the background thread in run() and read on the UI thread only after REQUESTDOWN is
	 * posted.
	 */
	private String mFileName;

	/**
	 * Total byte count from Content-Length; it is the divisor for the percentage in message 10 and
	 * is passed to the task as the total length.
	 */
	private long fileLength = -1;

	/** 下载任务 */
	private UpdatedAysncTask uat;

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;
		titleBackLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		fileDownTitle = (TextView) view.findViewById(R.id.file_download_title);
		fileDownProgress = (ProgressBar) view
				.findViewById(R.id.file_down_progress);
		openFileBtn = (Button) view.findViewById(R.id.open_file_btn);

		fileIsDowning = (RelativeLayout) view.findViewById(R.id.file_is_downing);
		txtFileName = (TextView) view.findViewById(R.id.file_name);
		fileDownPath = (TextView) view.findViewById(R.id.file_down_path);
		fileDowningPath = (TextView) view.findViewById(R.id.file_downing_path);
		fileIcon = (ImageView) view.findViewById(R.id.file_icon);

		fileHasDown = (RelativeLayout) view.findViewById(R.id.file_has_down);

		fileSize = (TextView) view.findViewById(R.id.file_size);

		cancelDownload = (TextView) view.findViewById(R.id.cancel_download);

		titleBackLayout.setOnClickListener(onClickListener);
		String txt = getResources().getString(R.string.file_download);
		fileDownTitle.setText(txt);
		openFileBtn.setOnClickListener(onClickListener);
		cancelDownload.setOnClickListener(onClickListener);
		RelativeLayout temtRe = (RelativeLayout) view.findViewById(R.id.file_down_title);
		TextView temtTx = fileDownTitle;
		setBackColor(mContext, temtRe, temtTx);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The intent carries the download URL; requestFileMsg returns at once when it is null or
		// empty.
		fileUrl = (String) IntentUtil.getData(getIntent());
		requestFileMsg();
	}

	@Override
	public int getRootViewId() {
		return R.layout.p_file_download; // 加载 图层布局
	}

	/**
	 * 各组件点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.open_file_btn:
				// localPath only names the file after REQUESTDOWN has appended mFileName; before
				// that it is still the folder.
				File file = new File(localPath);
				FileUtil.openFile(mContext, file);
				break;
			case R.id.cancel_download:
				cancelDownLoad();
			default:
				break;
			}
		}
	};

	public void requestFileMsg() {
		// Needs the path views from initView to exist, because it writes the save-folder text into
		// them.
		if (fileUrl == null || "".equals(fileUrl)) {
			return;
		}
		String appName = getResources().getString(wd.android.framework.R.string.app_name);
		// Folder is CURRENT_PATH plus the app name, e.g. CURRENT_PATH + "/MyApp/".
		localPath = FileUtil.CURRENT_PATH + "/" + appName + "/";
		String downPath = getResources().getString(R.string.file_down_path, localPath);
		fileDownPath.setText(downPath);
		fileDowningPath.setText(downPath);
		// Header lookup does network I/O, so it runs on a separate thread; results reach the UI
		// only through updateHandler.
		new Thread(this).start();
	}

	@Override
	public void run() {
		Map<String, Object> map = new HashMap<String, Object>();
		try {

			Map<String, String> responseHeader = HttpConnection
					.getHttpConnection().getFileHeader(null, fileUrl);
			// 获取文件大小
			fileLength = MapUtil.getInt(responseHeader, "Content-Length");

			String dis = MapUtil.getString(responseHeader,
					"Content-Disposition");
			if (dis != null && !"".equals(dis)) {
				// Takes everything after the last '='. For example, attachment;
				// filename="report%20v2.pdf" gives "report%20v2.pdf", which becomes "report
				// v2.pdf" once quotes are removed and it is URL-decoded.
				int start = dis.lastIndexOf("=") + 1;
				String encodedName = dis.substring(start).replace("\"", "").trim();

				// baseName drops any directory part the header carries, so the saved file stays
				// inside localPath's folder.
				mFileName = baseName(URLDecoder.decode(encodedName, "utf-8"));

				if (mFileName == null || "".equals(mFileName)) {
					// With no usable name nothing is posted, so the screen stays in its
					// downloading state with no task started.
					return;
				}

				updateHandler.sendEmptyMessage(REQUESTDOWN);

			} else {
				if (fileUrl == null || "".equals(fileUrl)) {
					return;
				}

				// Without Content-Disposition, the last URL path segment is used, e.g.
				// ".../files/a.pdf" gives "a.pdf".
				String[] temtArr = fileUrl.split("/");

				if (temtArr != null && temtArr.length > 1) {
					mFileName = baseName(temtArr[temtArr.length - 1]);
				}

				if ("".equals(mFileName)) {
					return;
				}

				updateHandler.sendEmptyMessage(REQUESTDOWN);

			}

		} catch (Exception e) {
			// 获取文件信息失败时不做处理
		}
	}

	/**
	 * 取文件名中最后一级名称，去掉目录部分
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		// Backslashes are treated as separators too. For example, "x\\y/z.txt" becomes "z.txt".
		String n = name.replace('\\', '/');
		n = n.substring(n.lastIndexOf('/') + 1);
		// "." and ".." are mapped to an empty name, which callers treat as no name.
		if (".".equals(n) || "..".equals(n)) {
			return "";
		}
		return n;
	}

	public void cancelDownLoad() {
		// Clearing the handler stops later UI callbacks. A later send from run() then throws, and
		// its catch ignores that.
		updateHandler = null;
		if (uat != null) {
			uat.cancel();
		}
		// Deletes whatever localPath holds at this moment: the file path once a name was known,
		// otherwise the folder path.
		IoUtil.deleteFile(localPath);
		finish();
	}

	/**
	 * 请求服务端下载
	 */
	private void requestDownFile() {
		uat = new UpdatedAysncTask(fileUrl, localPath);
		uat.set_uiHandler(updateHandler);
		// fileLength is the header value; it stays -1 if the header read failed before it was set.
		uat.setTotalLength(fileLength);
		HttpController.getInstance().executeTask(uat);
	}

	/**
	 * Created as a field on the thread that builds the activity, so handleMessage runs there and
	 * can touch the views.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fileIsDowning.setVisibility(View.GONE);
				fileHasDown.setVisibility(View.VISIBLE);
				break;
			case REQUESTDOWN:
				// The type is the text after the last '.'; a name with no dot passes the whole
				// name, which gets the generic icon.
				int typeIndex = mFileName.lastIndexOf(".");
				String fileType = mFileName.substring(typeIndex + 1);
				showFileIcon(fileIcon, fileType);
				// Appends the name once; from here on localPath is the file itself.
				localPath += mFileName;
				// An existing file at that path skips the download and goes straight to the
				// finished layout.
				boolean isExist = IoUtil.isFileExist(localPath);
				if (isExist) {
					fileIsDowning.setVisibility(View.GONE);
					fileHasDown.setVisibility(View.VISIBLE);
					txtFileName.setText(mFileName);
				} else {
					txtFileName.setText(mFileName);
					requestDownFile();
				}
				break;
			case 10:
				if (msg.obj != null) {
					String prog = "";
					long progress = 1000L;
					if (msg.obj instanceof Map) {
						@SuppressWarnings("unchecked")
						long tId = Long.parseLong((String) ((Map<String, Object>) msg.obj)
								.get("progress"));
						// Byte count to percent. For example, tId 512000 with fileLength 1024000
						// gives 50, and the label reads "500/1000[kb]".
						progress = (long) ((tId * 100L) / fileLength);
						prog = tId / 1024 + "/" + fileLength / 1024 + "[kb]";
					} else {
						// A String payload is shown as is, while the bar is set to the default
						// 1000.
						prog = (String) msg.obj;
					}
					fileDownProgress.setProgress((int) progress);
					fileSize.setText(prog);
				}

				break;

			}

		}

	};

	/**
	 * 根据文件扩展名显示对应的文件图标
	 * 
	 * @param imageView
	 *            文件图标显示控件
	 * @param fileType
	 *            文件的扩展名
	 */
	private void showFileIcon(ImageView imageView, String fileType) {
		// Matching is exact and case-sensitive, so "PDF" or "Docx" get the generic ico_file icon.
		if ("doc".equals(fileType) || "docx".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_doc);
		} else if ("xls".equals(fileType) || "xlsx".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_xls);
		} else if ("ppt".equals(fileType) || "pptx".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_ppt);
		} else if ("ppt".equals(fileType) || "pptx".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_ppt);
		} else if ("pdf".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_pdf);
		} else if ("zip".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_zip);
		} else if ("apk".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_apk);
		} else if ("rar".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_rar);
		} else if ("3gp".equals(fileType) || "avi".equals(fileType) || "mp4".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_mov);
		} else if ("mp3".equals(fileType)) {
			imageView.setBackgroundResource(R.drawable.ico_mp3);
		} else {
			imageView.setBackgroundResource(R.drawable.ico_file);
		}
	}

}
