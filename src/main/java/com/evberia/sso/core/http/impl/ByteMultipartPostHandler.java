/*
 * Multipart POST handler whose response body is collected into a byte array.
 */
package com.evberia.sso.core.http.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteMultipartPostHandler extends AbstractMultipartPostHandler<byte[]> {

	private String charset = "utf8";

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	protected byte[] getContent(InputStream is, Object... args) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bytes = new byte[128];
		int len;
		while (true) {

			// Chunks of up to 128 bytes are appended until read returns a negative count, so the
			// whole body is held in memory.
			len = is.read(bytes);
			if (len < 0) {
				break;
			}
			bos.write(bytes, 0, len);
		}
		return bos.toByteArray();
	}
}
