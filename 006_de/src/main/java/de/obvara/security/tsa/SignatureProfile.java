/*
 * Holds a declaration block and the arguments derived from it. configure replaces the declarations
 * only when the element has a "declarations" child, and serialize writes them back through
 * DeclarationIO. getArgs applies an ArgumentDeclarator to the block on first use and caches the
 * result. Later changes through configure or setDeclarationBlock do not reset that cache, so
 * declarations must be in place before the first getArgs call.
 */
package de.obvara.security.tsa;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignatureProfile implements IElementConfigurable,
		IElementSerializable {
	private IDeclarationBlock declarationBlock;

	private IArgs args;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		IDeclarationBlock declarationBlock = getDeclarationBlock();
		{
			// Without a "declarations" child, the current declarations are kept unchanged.
			if (element.element("declarations") != null) {
				// Clearing first makes the element's declarations replace the old ones instead of
				// adding to them.
				declarationBlock.clear();
				try {
					new DeclarationIO().deserializeDeclarationBlock(
							declarationBlock, element);
				} catch (ObjectCreationException e) {
					// Object creation failures while reading declarations surface as a
					// ConfigurationException.
					throw new ConfigurationException();
				}
			}
		}
	}

	public IArgs getArgs() {
		if (args == null) {
			Args args = Args.create();
			IDeclarationBlock declarations = getDeclarationBlock();
			ArgumentDeclarator declarator = new ArgumentDeclarator();
			try {
				declarator.apply(declarations, args);
			} catch (DeclarationException e) {
				// The checked failure becomes unchecked; the args field stays null, so the next
				// call tries again.
				throw new IllegalArgumentException(e);
			}
			this.args = args;
		}
		return args;
	}

	public IDeclarationBlock getDeclarationBlock() {
		if (declarationBlock == null) {
			// Created lazily with this profile passed to its constructor.
			declarationBlock = new DeclarationBlock(this);
		}
		return declarationBlock;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		new DeclarationIO().serializeDeclarationBlock(getDeclarationBlock(),
				element);
	}

	public void setDeclarationBlock(IDeclarationBlock declarations) {
		this.declarationBlock = declarations;
	}
}
