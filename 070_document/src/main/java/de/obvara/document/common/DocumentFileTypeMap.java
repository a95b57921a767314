package de.obvara.document.common;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.string.StringTools;

import java.io.File;

import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;
import javax.annotation.PostConstruct;

/**
 * A file mime type mapping. Delegate mechanism for known document types. Other
 * mime type requests are delegated to a base {@link FileTypeMap}, which
 * defaults to a {@link MimetypesFileTypeMap}.
 * 
 */
public class DocumentFileTypeMap extends FileTypeMap {

	private FileTypeMap baseMap;

	public DocumentFileTypeMap() {
		super();
	}

	/**
	 * Returns null when the file has no extension or no registered document type claims it.
	 */
	protected String basicGetContentType(String fileName) {
		String extension = FileTools.getExtension(fileName);
		if (StringTools.isEmpty(extension)) {
			return null;
		}
		IDocumentType documentType = DocumentTools
				.getDocumentTypeForExtension(extension);
		if (documentType == null) {
			return null;
		}
		return documentType.getDefaultMimeType();
	}

	public FileTypeMap getBaseMap() {
		return baseMap;
	}

	/**
	 * @see javax.activation.FileTypeMap#getContentType(java.io.File)
	 */
	@Override
	public String getContentType(File file) {
		return getContentType(file.getName());
	}

	/**
	 * @see javax.activation.FileTypeMap#getContentType(java.lang.String)
	 */
	@Override
	public String getContentType(String fileName) {
		String contentType = basicGetContentType(fileName);
		// Empty as well as null results fall through to the base map, which is created lazily when
		// none was set.
		if (StringTools.isEmpty(contentType)) {
			if (baseMap == null) {
				baseMap = new MimetypesFileTypeMap();
			}
			contentType = baseMap.getContentType(fileName);
		}
		return contentType;
	}

	/**
	 * Invoked after construction by containers honoring PostConstruct; from then on this map is
	 * the process-wide default.
	 */
	@PostConstruct
	public void install() {
		// override the current default settings
		FileTypeMap.setDefaultFileTypeMap(this);
	}

	public void setBaseMap(FileTypeMap baseMap) {
		this.baseMap = baseMap;
	}

}
