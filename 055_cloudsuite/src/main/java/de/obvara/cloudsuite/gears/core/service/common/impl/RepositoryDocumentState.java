package de.obvara.cloudsuite.gears.core.service.common.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.service.jackson.JacksonTools;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * State of a {@link TransportDocument} (and other metadata) while it passes the document manipulation as part of a
 * flow.
 */

public class RepositoryDocumentState implements IAttributeSupport, IPresentationSupport {

	/**
	 * Builds the state from a deserialized TransportDocument. Any other type raises
	 * IllegalArgumentException, and a missing repository entry raises IllegalStateException.
	 */
	public static RepositoryDocumentState create(Object object) {
		if (object instanceof TransportDocument) {
			TransportDocument transportDoc = (TransportDocument) object;
			// resolve the repository entry attached during deserialization
			RepositoryDocument repoDoc = (RepositoryDocument) JacksonTools.getRepositoryItem(object);
			if (repoDoc == null) {
				throw new IllegalStateException(
						"no repository entry found for TransportDocument '"
								+ transportDoc.getName()
								+ "', check deserialization");
			}
			RepositoryDocumentState repoLink = new RepositoryDocumentState();
			// A document that is not a link counts as new and has to be imported.
			repoLink.setImported(!transportDoc.isLink());
			repoLink.setRepoDoc(repoDoc);
			// The path is taken when the state is created; later setRepoDoc calls do not update
			// it.
			repoLink.setRepoPath(repoDoc.getPath());
			// The transport document's properties are written onto the repository document, which
			// is shared rather than copied.
			repoDoc.getProperties().setProperties(transportDoc.getProperties());
			return repoLink;
		}
		throw new IllegalArgumentException("TransportDocument expected, found " + object + " instead");
	}

	/**
	 * Attributes are excluded from JSON serialization.
	 */
	@JsonIgnore
	private final AttributeMap attributes = new AttributeMap();

	/**
	 * True if the associated document is new, hence, has to be imported into the repository. False if the document
	 * already existed a previous step.
	 */
	private boolean imported;

	private RepositoryDocument repoDoc;

	private String repoPath;

	public RepositoryDocumentState() {
		super();
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	/**
	 * Get the name of an icon that should be used as a symbolic representation of this instance. If null a default
	 * should be used.
	 *
	 * @return Get the name of an icon that should be used as a symbolic representation of this instance. If null a
	 *         default should be used.
	 */
	@Override
	public String getIconName() {
		return null;
	}

	/**
	 * @return A short, human readable label of this instance, the name of the document's locator.
	 */
	@Override
	public String getLabel() {
		// Requires repoDoc to be set; getTip and getDescription depend on this as well.
		return getRepoDoc().getLocator().getName();
	}

	public RepositoryDocument getRepoDoc() {
		return repoDoc;
	}

	public String getRepoPath() {
		return repoPath;
	}

	/**
	 * @return A not too long simple text representing this instance, the label.
	 */
	@Override
	public String getTip() {
		return getLabel();
	}

	/**
	 * @return True if the associated document is new, hence, has to be imported into the repository. False if the
	 *         document already existed a previous step.
	 */
	public boolean isImported() {
		return imported;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * @param imported
	 *            True if the associated document is new, hence, has to be imported into the repository. False if the
	 *            document already existed a previous step.
	 */
	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public void setRepoDoc(RepositoryDocument repoItem) {
		this.repoDoc = repoItem;
	}

	public void setRepoPath(String repoPath) {
		this.repoPath = repoPath;
	}

}
