package de.obvara.tools.functor.common;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * Reads and writes declaration blocks as infoset elements: a child element "declarations"
 * holding one element "arg" per argument declaration with the attributes "name", "value",
 * "type" (class name), "scope", "description" (and "language" where a default language is
 * set). Reading also accepts "arg" elements directly below the given element.
 */
public class DeclarationIO {

	public static final String ATTR_DESCRIPTION = "description";

	public static final String ATTR_LANGUAGE = "language";

	public static final String ATTR_NAME = "name";

	public static final String ATTR_SCOPE = "scope";

	public static final String ATTR_TYPE = "type";

	public static final String ATTR_VALUE = "value";

	public static final String ELEMENT_ARG = "arg";

	public static final String ELEMENT_DECLARATIONS = "declarations";

	private String defaultLanguage;

	public DeclarationIO() {
		super();
	}

	/**
	 * Read the argument declaration defined by <code>element</code>.
	 */
	public ArgumentDeclaration deserializeArgumentDeclaration(IElement element) throws ObjectCreationException {
		String name = element.attributeValue(ATTR_NAME, null);
		if (name == null) {
			// A name is required, since declarations are looked up by name.
			throw new ObjectCreationException("declaration without name");
		}
		String typeName = element.attributeValue(ATTR_TYPE, null);
		// Without a type attribute the declaration is typed Object and its text stays a string.
		Class<?> type = typeName == null ? Object.class : ClassTools.createClass(typeName, null, null);
		// The value attribute wins over the element text.
		String text = element.attributeValue(ATTR_VALUE, element.getText());
		Object value = text;
		// Args-typed values are parsed from the text form that serializeArgumentDeclaration
		// writes.
		if (text != null && IArgs.class.isAssignableFrom(type)) {
			try {
				value = ArgTools.toArgs(text);
			} catch (IllegalArgumentException e) {
				throw new ObjectCreationException("declaration '" + name + "' has invalid args", e);
			}
		}
		ArgumentDeclaration result = new ArgumentDeclaration(name);
		result.setType(type);
		result.setScope(element.attributeValue(ATTR_SCOPE, null));
		result.setDescription(element.attributeValue(ATTR_DESCRIPTION, null));
		result.setValue(value);
		try {
			// Other typed values are converted only when the value is not already an instance of
			// the type.
			if (value != null && type != Object.class && !type.isInstance(value)) {
				result.setValue(convert(value, type));
			}
		} catch (DeclarationException e) {
			throw new ObjectCreationException("declaration '" + name + "' has invalid value", e);
		}
		return result;
	}

	/**
	 * Read the declarations of <code>element</code> into <code>block</code>.
	 */
	public void deserializeDeclarationBlock(IDeclarationBlock block, IElement element) throws ObjectCreationException {
		// A null element leaves the block unchanged.
		if (element == null) {
			return;
		}
		// Arg elements directly below the element are read first, then those inside
		// "declarations"; both go into the same block.
		deserializeDeclarations(block, element);
		IElement declarations = element.element(ELEMENT_DECLARATIONS);
		if (declarations != null) {
			deserializeDeclarations(block, declarations);
		}
	}

	protected void deserializeDeclarations(IDeclarationBlock block, IElement element) throws ObjectCreationException {
		for (Iterator<IElement> it = element.elementIterator(ELEMENT_ARG); it.hasNext();) {
			block.addDeclarationElement(deserializeArgumentDeclaration(it.next()));
		}
	}

	/**
	 * Reuses the conversion of declareConstant on a throwaway block; only the converted value is
	 * kept.
	 */
	private static Object convert(Object value, Class<?> type) throws DeclarationException {
		ArgumentDeclaration declaration = ArgumentDeclaration.declareConstant(
				new de.obvara.tools.functor.DeclarationBlock(null), "value", null, value, type, null);
		return declaration.getValue();
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	/**
	 * Write <code>declaration</code> into the attributes of <code>element</code>.
	 * 
	 * @param withType
	 *            also write the type when it is {@link Object}
	 */
	public void serializeArgumentDeclaration(ArgumentDeclaration declaration, IElement element, boolean withType) {
		element.setAttributeValue(ATTR_NAME, declaration.getName());
		Object value = declaration.getValue();
		// Args values are written in text form so that reading can parse them back.
		if (value instanceof IArgs) {
			element.setAttributeValue(ATTR_VALUE, ArgTools.toArgString((IArgs) value));
		} else if (value != null) {
			element.setAttributeValue(ATTR_VALUE, String.valueOf(value));
		}
		Class<?> type = declaration.getType();
		// Args values always get the IArgs type, whatever the declared type, so that reading
		// parses the text again.
		if (value instanceof IArgs) {
			element.setAttributeValue(ATTR_TYPE, IArgs.class.getName());
		} else if (type != null && (withType || type != Object.class)) {
			element.setAttributeValue(ATTR_TYPE, type.getName());
		}
		if (declaration.getScope() != null) {
			element.setAttributeValue(ATTR_SCOPE, declaration.getScope());
		}
		if (declaration.getDescription() != null) {
			element.setAttributeValue(ATTR_DESCRIPTION, declaration.getDescription());
		}
		// The language goes on every arg element while a default language is set; reading does not
		// use it.
		if (defaultLanguage != null) {
			element.setAttributeValue(ATTR_LANGUAGE, defaultLanguage);
		}
	}

	/**
	 * Write the argument declarations of <code>block</code> into a new child element
	 * "declarations" of <code>element</code>.
	 */
	public void serializeDeclarationBlock(IDeclarationBlock block, IElement element) {
		// A new "declarations" child is created on every call, even for an empty block.
		IElement declarations = element.newElement(ELEMENT_DECLARATIONS);
		for (IDeclarationElement declaration : block.getDeclarationElements()) {
			// Only ArgumentDeclarations are written; other declaration elements are skipped.
			if (declaration instanceof ArgumentDeclaration) {
				serializeArgumentDeclaration((ArgumentDeclaration) declaration, declarations.newElement(ELEMENT_ARG),
						false);
			}
		}
	}

	/**
	 * The language of declarations written without explicit language.
	 */
	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

}
