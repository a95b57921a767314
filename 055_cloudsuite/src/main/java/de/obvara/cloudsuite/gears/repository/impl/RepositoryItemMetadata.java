/*
 * JSON-mapped metadata of one item: a type code, display name, optional charset, content type and
 * encryption info. setName and setEncryptionInfo write the metadata through the owning item's DAO
 * right away. The Jackson setters basicSetName and basicSetEncryptionInfo, and setCharset,
 * setContentType and setType, change only the field. The item back-reference is excluded from JSON
 * and must be set before a persisting setter is called.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import de.obvara.cloudsuite.gears.repository.encryption.EncryptionInfo;
import de.obvara.tools.content.ICharsetAccess;
import de.obvara.tools.content.IMimeTypeAccess;

import java.io.IOException;

public class RepositoryItemMetadata implements ICharsetAccess,
		IMimeTypeAccess {

	/**
	 * Stored type code for folders; isFolder compares against it.
	 */
	public static final String TYPE_FOLDER = "f";

	/**
	 * Stored type code for documents; isDocument compares against it.
	 */
	public static final String TYPE_DOCUMENT = "d";

	public static RepositoryItemMetadata createDocument() {
		RepositoryItemMetadata result = new RepositoryItemMetadata();
		result.setType(TYPE_DOCUMENT);
		return result;
	}

	public static RepositoryItemMetadata createFolder() {
		RepositoryItemMetadata result = new RepositoryItemMetadata();
		result.setType(TYPE_FOLDER);
		return result;
	}

	/**
	 * Back-reference to the owning item, kept out of JSON.
	 */
	@JsonIgnore
	private RepositoryItem item;

	/**
	 * Left out of the JSON when null, as are charset and contentType.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private EncryptionInfo encryptionInfo;

	private String type;

	private String name;

	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private String charset;

	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private String contentType;

	/**
	 * Jackson calls this while reading, so loading metadata does not write it back.
	 */
	@JsonSetter("encryptionInfo")
	public void basicSetEncryptionInfo(EncryptionInfo encryptionInfo) {
		this.encryptionInfo = encryptionInfo;
	}

	@JsonSetter("name")
	public void basicSetName(String name) {
		this.name = name;
	}

	protected void changed() throws IOException {
		// Needs item to be set; writes the whole metadata object.
		getItem().getRepositoryDao().writeItemMetadata(this);
	}

	@Override
	public String getCharset() {
		return charset;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	public EncryptionInfo getEncryptionInfo() {
		return encryptionInfo;
	}

	public RepositoryItem getItem() {
		return item;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * Derived flag kept out of JSON; any other type code makes both isDocument and isFolder false.
	 */
	@JsonIgnore
	public boolean isDocument() {
		return TYPE_DOCUMENT.equals(type);
	}

	@JsonIgnore
	public boolean isFolder() {
		return TYPE_FOLDER.equals(type);
	}

	@Override
	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setEncryptionInfo(EncryptionInfo encryptionInfo)
			throws IOException {
		basicSetEncryptionInfo(encryptionInfo);
		changed();
	}

	public void setItem(RepositoryItem item) {
		this.item = item;
	}

	public void setName(String name) throws IOException {
		basicSetName(name);
		changed();
	}

	public void setType(String type) {
		this.type = type;
	}

}
