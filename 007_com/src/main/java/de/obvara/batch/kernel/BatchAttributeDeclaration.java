package de.obvara.batch.kernel;

import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.functor.IFunctor;

/**
 * Declares an attribute of a batch run: its value is the result of a functor, given in source form
 * (a script expression).
 */
public class BatchAttributeDeclaration implements IDeclarationElement {

	private final IFunctor<?> functor;

	private final String name;

	private final String source;

	/**
	 * Name, source and functor are stored as given. Nothing here checks them for null or against
	 * each other.
	 */
	public BatchAttributeDeclaration(String name, String source, IFunctor<?> functor) {
		this.name = name;
		this.source = source;
		this.functor = functor;
	}

	/**
	 * The functor computing the value.
	 */
	public IFunctor<?> getFunctor() {
		return functor;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The source text of the value expression.
	 */
	public String getSource() {
		return source;
	}
}
