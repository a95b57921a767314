/*
 * Applies declarations to an IAttributeSupport: each BatchAttributeDeclaration has its functor run
 * with no arguments, and the result is stored under the declaration's name. Blocks are walked
 * element by element in array order, and declarations of any other kind are ignored.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IDeclaration;
import de.obvara.tools.functor.IDeclarationBlock;

/**
 * The semantics of applying {@link IDeclaration}s to a specific
 * {@link IAttributeSupport}.
 * 
 */
public class BatchAttributeDeclarator {

	protected void apply(BatchAttributeDeclaration declaration,
			IAttributeSupport support) throws DeclarationException {
		Object result;
		try {
			// If the functor fails, the FunctorException is wrapped in a DeclarationException and
			// the attribute is left unset.
			result = declaration.getFunctor().perform(FunctorCall.noargs(null));
		} catch (FunctorException e) {
			throw new DeclarationException(e);
		}
		support.setAttribute(declaration.getName(), result);
	}

	public void apply(IDeclaration declaration, IAttributeSupport support)
			throws DeclarationException {
		// The two checks are independent, so a declaration that is of both types is applied both
		// ways.
		if (declaration instanceof BatchAttributeDeclaration) {
			apply((BatchAttributeDeclaration) declaration, support);
		}
		if (declaration instanceof IDeclarationBlock) {
			apply(((IDeclarationBlock) declaration).getDeclarationElements(),
					support);
		}
	}

	protected void apply(IDeclaration[] declarations, IAttributeSupport support)
			throws DeclarationException {
		for (int i = 0; i < declarations.length; i++) {
			apply(declarations[i], support);
		}
	}

}
