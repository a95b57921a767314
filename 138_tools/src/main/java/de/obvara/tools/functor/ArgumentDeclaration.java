package de.obvara.tools.functor;

/**
 * The declaration of an argument: name, scope, type, description and (default) value.
 */
public class ArgumentDeclaration implements IDeclarationElement {

	/**
	 * Declare the constant <code>value</code> for argument <code>name</code> in
	 * <code>block</code> (replacing a declaration of that name).
	 */
	public static ArgumentDeclaration declareConstant(IDeclarationBlock block, String name, String scope,
			Object value, Class<?> type) throws DeclarationException {
		// Same as the overload below, with no description.
		return declareConstant(block, name, scope, value, type, null);
	}

	/**
	 * Declare the constant <code>value</code> for argument <code>name</code> in
	 * <code>block</code> (replacing a declaration of that name).
	 */
	public static ArgumentDeclaration declareConstant(IDeclarationBlock block, String name, String scope,
			Object value, Class<?> type, String description) throws DeclarationException {
		// The name is the path the value is put at, so an empty name is rejected.
		if (block == null || name == null || name.isEmpty()) {
			throw new DeclarationException("declaration requires a block and a name");
		}
		// A value not of the type is converted once, here; for example "42" with Integer.class is
		// stored as 42.
		if (value != null && type != null && !type.isInstance(value)) {
			try {
				value = ArgumentDeclarator.convert(value, type);
			} catch (RuntimeException e) {
				// A failed conversion, such as NumberFormatException for "abc" with Integer.class,
				// becomes a DeclarationException.
				throw new DeclarationException("value '" + value + "' of '" + name + "' is no " + type.getName(), e);
			}
		}
		ArgumentDeclaration result = new ArgumentDeclaration(name);
		result.setScope(scope);
		result.setValue(value);
		// A null type accepts any value.
		result.setType(type == null ? Object.class : type);
		result.setDescription(description);
		// An element of the same name in the block is replaced.
		block.addDeclarationElement(result);
		return result;
	}

	private String description;

	private final String name;

	private String scope;

	/**
	 * Object unless set, so any value matches.
	 */
	private Class<?> type = Object.class;

	private Object value;

	public ArgumentDeclaration(String name) {
		super();
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The scope of the value (for instance "system.transient"), <code>null</code> if none.
	 */
	public String getScope() {
		return scope;
	}

	public Class<?> getType() {
		return type;
	}

	/**
	 * The declared (default) value.
	 */
	public Object getValue() {
		return value;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}

}
