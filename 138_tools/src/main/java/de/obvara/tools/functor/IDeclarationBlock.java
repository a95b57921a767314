package de.obvara.tools.functor;

/**
 * An ordered set of declarations.
 */
public interface IDeclarationBlock extends IDeclaration {

	/**
	 * Append <code>element</code>, replacing an element of the same name.
	 */
	public void addDeclarationElement(IDeclarationElement element);

	/**
	 * Remove all declarations.
	 */
	public void clear();

	/**
	 * The declaration named <code>name</code>, <code>null</code> if none.
	 */
	public IDeclarationElement getDeclarationElement(String name);

	/**
	 * All declarations in order.
	 */
	public IDeclarationElement[] getDeclarationElements();

	/**
	 * The object the declarations belong to.
	 */
	public Object getOwner();

	/**
	 * <code>true</code> if a value named <code>name</code> is declared.
	 */
	default public boolean isDeclared(String name) {
		// Checks the name only: true also for a nested block or a declaration with a null value,
		// both of which put no value.
		return getDeclarationElement(name) != null;
	}

	/**
	 * Remove the declaration named <code>name</code>.
	 * 
	 * @return the removed element, <code>null</code> if none
	 */
	public IDeclarationElement removeDeclarationElement(String name);

	/**
	 * The number of declarations.
	 */
	public int size();

}
