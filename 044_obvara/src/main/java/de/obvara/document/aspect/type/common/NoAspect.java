package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.common.CommonAspect;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;

/**
 * This is the default aspect of a document service. It will allow adressing the
 * document service itself.
 */
public class NoAspect extends CommonAspect {

	public NoAspect(CommonAspectType type, IDocument document) {
		super(type, document);
	}

	@Override
	public String getContentType() {
		// Every instance reports JSON regardless of its content.
		return "application/json";
	}

}
