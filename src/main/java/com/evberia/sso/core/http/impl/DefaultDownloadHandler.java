/*
 * GET handler that saves the response body to a target file and returns that file's absolute path
 * as the content.
 */
package com.evberia.sso.core.http.impl;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultDownloadHandler extends AbstractGetHandler<String> {

	private String charset = "utf8";

	private File target;

	public DefaultDownloadHandler(File target){
		this.target = target;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	protected String getContent(InputStream is, Object... args) throws IOException {
		
		Log.e("getContent","getContent被调用");
		// An existing non-empty target is returned as is, without reading the stream, so the body
		// is not fetched into the file again.
		if (target.exists() && target.length() > 0)
			return target.getAbsolutePath(); // 不支持断点重传下载
		
		// Writes to a temporary file that replaces the target once complete; on a write error the stream is not closed here.
		File tmp = new File(target.getAbsolutePath() + ".tmp");
		FileOutputStream fos = new FileOutputStream(tmp);
		byte[] bytes = new byte[128];
		int len;
		while (true) {

			len = is.read(bytes);
			if(len < 0) {
				break;
			}
			fos.write(bytes, 0, len);
		}
		fos.close();
		// If the rename fails, the .tmp file stays in place and an IOException is raised instead
		// of returning the path.
		if (!tmp.renameTo(target))
			throw new IOException("Cannot move downloaded file to " + target.getAbsolutePath());
		return target.getAbsolutePath();
	}
}
