package com.evberia.sso.core.http;

import java.io.File;

/**
 * multipart/form-data 中的一个文件部分
 */
public class MultipartFile {

	/** form field name */
	private String name;
	/** file name sent in Content-Disposition */
	private String fileName;
	private String contentType;
	private File file;

	public MultipartFile(String name, File file, String contentType) {
		this(name, file.getName(), file, contentType);
	}

	public MultipartFile(String name, String fileName, File file, String contentType) {
		this.name = name;
		this.fileName = fileName;
		this.file = file;
		this.contentType = contentType;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType == null ? "application/octet-stream" : contentType;
	}

	public File getFile() {
		return file;
	}
}
