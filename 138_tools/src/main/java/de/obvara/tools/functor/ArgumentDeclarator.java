package de.obvara.tools.functor;

/**
 * Applies declarations to arguments: each declared value is put at its name (path) where the
 * arguments have no value yet; values given explicitly win.
 */
public class ArgumentDeclarator {

	/**
	 * <code>value</code> converted to <code>type</code> where a plain conversion exists (strings
	 * to numbers and booleans, numbers between their types); otherwise <code>value</code>.
	 */
	static Object convert(Object value, Class<?> type) {
		// Null and values already of the type pass unchanged.
		if (value == null || type == null || type.isInstance(value)) {
			return value;
		}
		// Parsing uses the trimmed text, so " 7 " converts to 7.
		String text = String.valueOf(value).trim();
		if (type == String.class) {
			// A String keeps its whitespace; only the parsed forms use the trimmed text.
			return String.valueOf(value);
		}
		if (type == Integer.class || type == int.class) {
			// A Number is narrowed by intValue, so 3.9 becomes 3. Text that does not parse throws
			// NumberFormatException.
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
		}
		if (type == Long.class || type == long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
		}
		if (type == Double.class || type == double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
		}
		if (type == Float.class || type == float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text);
		}
		if (type == Boolean.class || type == boolean.class) {
			// Anything other than "true", in any case, gives false.
			return Boolean.valueOf(text);
		}
		// Other types get the value unconverted, so it may still not be of the type.
		return value;
	}

	public ArgumentDeclarator() {
		super();
	}

	/**
	 * Apply the declarations of <code>block</code> (and nested blocks) to <code>args</code>.
	 */
	public void apply(IDeclarationBlock block, IArgs args) throws DeclarationException {
		// Nothing is applied when either is null.
		if (block == null || args == null) {
			return;
		}
		for (IDeclarationElement element : block.getDeclarationElements()) {
			apply(element, args);
		}
	}

	/**
	 * Apply a single declaration to <code>args</code>.
	 */
	protected void apply(IDeclarationElement element, IArgs args) throws DeclarationException {
		// A nested block is applied to the same args; its name adds no prefix to the paths.
		if (element instanceof IDeclarationBlock) {
			apply((IDeclarationBlock) element, args);
			return;
		}
		if (element instanceof ArgumentDeclaration) {
			ArgumentDeclaration declaration = (ArgumentDeclaration) element;
			Object value = declaration.getValue();
			// A declaration without a value puts nothing.
			if (value == null) {
				return;
			}
			if (value instanceof IArgs) {
				// Copied so that changes to the args never reach the declared default.
				value = ((IArgs) value).copy();
			}
			// Put only where the path holds no value, so explicit arguments win.
			ArgTools.putPathIfAbsent(args, declaration.getName(), value);
		}
	}

}
