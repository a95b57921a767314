package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.common.CommonAspect;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encapsulates additional document properties (like the document information entries), by name.
 */
public class AdditionalPropertiesAspect extends CommonAspect {

	/**
	 * A LinkedHashMap keeps insertion order, so the properties come out in the order they were
	 * added.
	 */
	private final Map<String, Object> properties = new LinkedHashMap<>();

	public AdditionalPropertiesAspect(CommonAspectType type, IDocument document) {
		super(type, document);
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	/**
	 * The live map is returned; callers add or remove properties through it.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}

}
