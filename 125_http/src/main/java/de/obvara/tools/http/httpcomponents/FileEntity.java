/*
 * Extends the HttpCore FileEntity only to expose the wrapped file through getFile; everything else
 * is inherited.
 */
package de.obvara.tools.http.httpcomponents;

import java.io.File;

import org.apache.http.entity.ContentType;

public class FileEntity extends org.apache.http.entity.FileEntity {

	public FileEntity(File file) {
		super(file);
	}

	public FileEntity(File file, ContentType contentType) {
		super(file, contentType);
	}

	public File getFile() {
		return file;
	}

}
