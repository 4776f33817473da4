/*
 * Downloads a zipped theme for one corp and member, unpacks it into a folder for that user and
 * records the installed theme version in the stored user info. The constructor builds the version
 * key and folder from corpId and memberId, and reads the stored version and the configured
 * "themeId_version". downloadTheme fetches only when those two differ. DownLoadFileHandler then
 * unpacks the archive, saves the new version and calls the callback, so callers learn the outcome
 * only through DownThemeCallBack.
 */
package com.android.app.manager;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.android.app.global.UrlData;
import com.android.custom.MainApp;
import com.android.custom.util.DownloadUtil;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThemeDownloadManager {

	private ProgressDialog themePrgDialog;
	private Map<String, String> userInfo;
	private DownThemeCallBack downCallBack;
	private String themeVersionNew;
	private String themeVersionOld;
	private String themeVersionKey;
	private String themeDir;
	private List<NameValuePair> params;
	private String requestWebUrl;

	public ThemeDownloadManager(Map<String, String> map, ProgressDialog themePrgDialog, DownThemeCallBack cb) {
		super();
		this.userInfo = map;
		this.themePrgDialog = themePrgDialog;
		this.downCallBack = cb;
		// E.g. corpId "c1" and memberId "m9" give "c1_theme_m9", which names both the stored
		// version entry and the theme folder.
		themeVersionKey = MapUtil.getString(map, "corpId") + "_theme_" + MapUtil.getString(map, "memberId");
		themeDir = FileUtil.CURRENT_PATH + "/Government/" + themeVersionKey + "/";
		themeVersionOld = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), themeVersionKey);
		Map<String, String> themeParam = MapUtil.getMap(UrlData.getConfigData(), "theme");
		// The configured version is themeId and version joined by "_", e.g. "blue_3", and it is
		// compared with the stored string as a whole.
		themeVersionNew = MapUtil.getString(themeParam, "themeId") + "_" + MapUtil.getString(themeParam, "version");
		requestWebUrl = MapUtil.getString(themeParam, "url");
	}

	public void downloadTheme() {
		// When the stored and configured versions match, nothing is fetched and success is
		// reported at once.
		if (!themeVersionOld.equals(themeVersionNew)) {
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("memberId", MapUtil.getString(userInfo, "memberId")));
			params.add(new BasicNameValuePair("corpId", MapUtil.getString(userInfo, "corpId")));
			DownloadUtil httpDownloadFile = new DownloadUtil();
			httpDownloadFile.setHandler(new DownLoadFileHandler());
			// The folder is created before the download so that resource.zip can be written into
			// it.
			new File(themeDir).mkdirs();
			httpDownloadFile.downloadFile(themeDir + "resource.zip", requestWebUrl, themePrgDialog, "application/zip");
		} else {
			downCallBack.downSuccess();
		}
	}

	private class DownLoadFileHandler extends Handler {

		public DownLoadFileHandler() {

		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: // 下载结束
				// arg1 2 marks a failed download, with its message in obj; any other arg1 counts
				// as finished, and the archive is unpacked.
				if (msg.arg1 == 2) {
					String errMsg = msg.obj.toString();
					downCallBack.downException(errMsg);
				} else {
					try {
						UnZipFolder(themeDir + "resource.zip", themeDir);
						Map<String, String> userinfo = UserInfoManager.getInstance().getUserInfo();
						// The version is saved only after unpacking succeeds, so a failed unzip
						// leaves the old version and the next call downloads again.
						userinfo.put(themeVersionKey, themeVersionNew);
						UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), userinfo);
						downCallBack.downSuccess();
					} catch (Exception e) {
						downCallBack.downException(e.getMessage());
					}
				}
				break;
			default:
				// Any what other than 3 is reported as an exception with obj's text.
				downCallBack.downException(msg.obj.toString());
				break;
			}
		}
	}

	/**
	 * 解压缩一个文件
	 *
	 * @param zipFile
	 *            压缩文件
	 * @param folderPath
	 *            解压缩的目标目录
	 * @throws Exception
	 *             当解压缩过程出错时抛出
	 */
	private void UnZipFolder(String zipFile, String folderPath) throws Exception {
		// Writes each entry under folderPath; directory names lose their trailing "/" before they
		// are joined. Entries whose canonical path would fall outside folderPath, e.g. "../x", are
		// skipped without error.
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
		ZipEntry zipEntry = null;
		String szName = "";
		File baseDir = new File(folderPath);
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// 获取部件的文件夹名
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(folderPath + File.separator + szName);
				if (!isInsideDir(baseDir, folder)) {
					continue;
				}
				folder.mkdirs();
			} else {
				File file = new File(folderPath + File.separator + szName);
				if (!isInsideDir(baseDir, file)) {
					continue;
				}
				// Parent folders are created here because a file entry can come before the entry
				// for its directory.
				file.getParentFile().mkdirs();
				file.createNewFile();
				// 获取文件的输出流
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// 读取（字节）字节到缓冲区
				while ((len = inZip.read(buffer)) != -1) {
					// 从缓冲区（0）位置写入（字节）字节
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
	}

	/**
	 * Compares canonical paths so ".." and links are resolved; adding the separator keeps a
	 * sibling such as "/a/themeX" from matching base "/a/theme".
	 */
	private boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	public interface DownThemeCallBack {
		/** 下载成功 */
		public void downSuccess();

		/** 下载异常或失败 */
		public void downException(String msg);
	}
}
