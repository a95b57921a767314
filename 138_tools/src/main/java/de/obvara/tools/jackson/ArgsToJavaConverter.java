package de.obvara.tools.jackson;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import com.fasterxml.jackson.databind.util.StdConverter;

/**
 * Jackson converter that writes an {@link IArgs} as the plain Java structure
 * (maps, lists, values) it stands for.
 */
public class ArgsToJavaConverter extends StdConverter<IArgs, Object> {

	public ArgsToJavaConverter() {
		super();
	}

	@Override
	public Object convert(IArgs value) {
		// A null value is written as null without calling ArgTools.
		if (value == null) {
			return null;
		}
		return ArgTools.toJavaDeep(value);
	}
}
