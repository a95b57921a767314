package de.obvara.security.method.pdf.xmp;

/**
 * The definition of a property of an XMP schema, as it is described in a PDF/A extension schema:
 * name, value type, category ("internal" or "external") and description.
 */
public class XMPPropertyDefinition {

	private final String name;

	private final String valueType;

	private final String category;

	private final String description;

	/**
	 * Any strings, including null, are accepted. The category is not checked against "internal" or
	 * "external".
	 */
	public XMPPropertyDefinition(String name, String valueType,
			String category, String description) {
		super();
		this.name = name;
		this.valueType = valueType;
		this.category = category;
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getValueType() {
		return valueType;
	}

	@Override
	public String toString() {
		// For example, name "CreatorTool" and type "Text" give "CreatorTool (Text)".
		return name + " (" + valueType + ")";
	}
}
