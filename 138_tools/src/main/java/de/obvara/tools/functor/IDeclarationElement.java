package de.obvara.tools.functor;

/**
 * A single named declaration within an {@link IDeclarationBlock}.
 */
public interface IDeclarationElement extends IDeclaration {

	/**
	 * The name of the declared value (may be a path, "a.b.c").
	 */
	public String getName();

}
