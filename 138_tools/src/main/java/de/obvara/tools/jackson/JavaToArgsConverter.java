package de.obvara.tools.jackson;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import com.fasterxml.jackson.databind.util.StdConverter;

/**
 * Jackson converter that reads a plain Java structure (maps, lists, values)
 * as {@link IArgs}.
 */
public class JavaToArgsConverter extends StdConverter<Object, IArgs> {

	public JavaToArgsConverter() {
		super();
	}

	@Override
	public IArgs convert(Object value) {
		// A null input gives null and is not passed to ArgTools.toArgs.
		if (value == null) {
			return null;
		}
		return ArgTools.toArgs(value);
	}
}
