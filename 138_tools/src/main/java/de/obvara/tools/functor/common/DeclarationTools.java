package de.obvara.tools.functor.common;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;

/**
 * Static helpers for declaration blocks.
 */
public class DeclarationTools {

	/**
	 * The declared (default) value of <code>name</code> as string: a value given in
	 * <code>args</code> wins over the declaration; <code>null</code> if neither has one.
	 */
	public static String getDeclarationDefaultValueAsString(IDeclarationBlock block, String name, IArgs args) {
		// A value given in the args wins over the declared default.
		String given = ArgTools.getString(args, name, null);
		if (given != null) {
			return given;
		}
		IDeclarationElement element = block == null ? null : block.getDeclarationElement(name);
		// Declarations that are not ArgumentDeclarations carry no default here and give null.
		if (element instanceof ArgumentDeclaration) {
			Object value = ((ArgumentDeclaration) element).getValue();
			return value == null ? null : String.valueOf(value);
		}
		return null;
	}

	/**
	 * Remove the declaration of <code>name</code> from <code>block</code>.
	 */
	public static IDeclarationElement removeDeclarationElement(IDeclarationBlock block, String name) {
		// A null block has nothing to remove and yields null.
		if (block == null) {
			return null;
		}
		return block.removeDeclarationElement(name);
	}

	private DeclarationTools() {
	}

}
