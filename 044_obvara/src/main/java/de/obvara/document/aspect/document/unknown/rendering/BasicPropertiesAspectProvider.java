package de.obvara.document.aspect.document.unknown.rendering;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.common.CommonAspectProvider;
import de.obvara.document.aspect.type.common.BasicPropertiesAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This {@link CommonAspectProvider} adds {@link BasicPropertiesAspect}s to a document
 */
public class BasicPropertiesAspectProvider extends CommonAspectProvider {

	public BasicPropertiesAspectProvider(@Autowired BasicPropertiesAspectType type) {
		super(type);
	}

	/**
	 * This method gets called from the {@link BasicPropertiesAspectProvider} to build the
	 * properties on the {@link BasicPropertiesAspect}. The given default implementation
	 * only supplies the number of pages. If you know more about the context of the document
	 * override this method with the required information.
	 *
	 * @param document instance from where information should get extracted
	 * @param aspect the aspect object to initialize
	 */
	protected void build(IDocument document, BasicPropertiesAspect aspect) {
		// unknown --> one single page
		aspect.setPageCount(1);
	}

	/**
	 * Registered for the IDocument interface itself, so this provider applies to any document
	 * kind.
	 */
	@Override
	public Class<? extends IDocument> getDocumentClass() {

		return IDocument.class;
	}

	/**
	 * A fresh aspect is built on every call; nothing is cached between requests.
	 */
	@Override
	public IAspect getAspect(IDocument document, IArgs args) {

		BasicPropertiesAspect aspect = new BasicPropertiesAspect(getType(), document);
		// Subclasses fill in the properties here, and the aspect is returned in whatever state
		// build leaves it.
		build(document, aspect);
		return aspect;
	}

}
