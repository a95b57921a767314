package de.obvara.tools.infoset;

/**
 * Converts infoset elements to plain java values (maps, lists, strings).
 */
public class JavaConverter {

	/**
	 * See {@link ElementTools#toJavaDeep(IElement)}.
	 */
	public static Object convert(IElement element) {
		return ElementTools.toJavaDeep(element);
	}

	/**
	 * Only the static method is meant to be used.
	 */
	private JavaConverter() {
	}

}
