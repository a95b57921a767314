package de.obvara.claptz.impl;

import de.obvara.tools.infoset.IElement;

/**
 * One operation performed when an extension was installed: the element inserted, updated or
 * deleted and the object the handler returned for it.
 */
public class ExtensionOperation {

	public static final String DELETE = "delete";

	public static final String INSERT = "insert";

	public static final String UPDATE = "update";

	/**
	 * <code>true</code> if <code>name</code> names an operation (the name of the element
	 * wrapping the elements an operation applies to).
	 */
	public static boolean isOperation(String name) {
		// Case-sensitive. Any other name is installed by the handler as a plain element to insert.
		return INSERT.equals(name) || UPDATE.equals(name) || DELETE.equals(name);
	}

	private final IElement element;

	private final Object object;

	private final String operation;

	public ExtensionOperation(String operation, IElement element, Object object) {
		super();
		this.operation = operation;
		this.element = element;
		this.object = object;
	}

	public IElement getElement() {
		return element;
	}

	/**
	 * The object the handler returned (for instance the object created), may be
	 * <code>null</code>.
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * {@link #INSERT}, {@link #UPDATE} or {@link #DELETE}.
	 */
	public String getOperation() {
		return operation;
	}

	@Override
	public String toString() {
		// For example "insert bean".
		return operation + " " + element.getName();
	}

}
