/*
 * JPA entity for an attached file, stored in table t_attachment. It holds the content either
 * inline as LOB bytes or as a link string, together with a required path, a MIME type, an
 * extension and an encoding. Static helpers list and count every row through a supplied
 * EntityManager. Each setter first asks the inherited willChange whether the change is allowed,
 * and returns without assigning when it answers false.
 */
package de.obvara.model.common.file;

import de.obvara.jpa.common.AttachedPersistentObject;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Lob;
import jakarta.persistence.Query;
import jakarta.persistence.Table;

import java.util.List;

/**
 * An attached file.
 */
@Entity
@Table(name = "t_attachment")
public class Attachment extends AttachedPersistentObject {
	/**
	 * Loads every Attachment row with an untyped JPQL query, so the result list is cast without a
	 * check.
	 */
	public static List<Attachment> all(final EntityManager em) {
		final Query query = em.createQuery("SELECT x FROM Attachment x");
		@SuppressWarnings("unchecked")
		final List<Attachment> objects = query.getResultList();
		return objects;
	}

	/**
	 * JPQL count returns a numeric object, so it is read through Number and narrowed to int.
	 */
	public static int count(final EntityManager em) {
		final Query query = em.createQuery("select count(x) from Attachment x");
		return ((Number) query.getSingleResult()).intValue();
	}

	public static Attachment create() {
		return new Attachment();
	}

	/**
	 * Inline binary content, mapped as a LOB; the dataLink field is the alternative column for
	 * content kept elsewhere.
	 */
	@Column(name = "c_data_value")
	@Lob
	private byte[] dataValue;

	@Column(name = "c_encoding")
	private String encoding;

	@Column(name = "c_data_link")
	private String dataLink;

	/**
	 * The only column declared non-null, so a path must be set before the entity is flushed.
	 */
	@Column(name = "c_path", nullable = false)
	private String path;

	@Column(name = "c_mimetype")
	private String mimeType;

	@Column(name = "c_extension")
	private String extension;

	public Attachment() {
		super();
	}

	/**
	 * Returns the dataLink field, which setDataLink assigns.
	 */
	public String getDataPath() {
		return dataLink;
	}

	public byte[] getDataValue() {
		return dataValue;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getExtension() {
		return extension;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The parameter is named dataPath but is stored in dataLink, the same value getDataPath
	 * returns.
	 */
	public void setDataLink(final String dataPath) {
		if (!willChange("dataLink", null, null)) {
			return;
		}
		this.dataLink = dataPath;
	}

	public void setDataValue(final byte[] data) {
		if (!willChange("dataValue", null, null)) {
			return;
		}
		this.dataValue = data;
	}

	/**
	 * Like the other setters, this one assigns only when willChange allows the change.
	 */
	public void setEncoding(final String encoding) {
		if (!willChange("encoding", null, null)) {
			return;
		}
		this.encoding = encoding;
	}

	public void setExtension(final String extension) {
		if (!willChange("extension", null, null)) {
			return;
		}
		this.extension = extension;
	}

	public void setMimeType(final String mimeType) {
		if (!willChange("mimeType", null, null)) {
			return;
		}
		this.mimeType = mimeType;
	}

	public void setPath(final String path) {
		if (!willChange("path", null, null)) {
			return;
		}
		this.path = path;
	}

}
