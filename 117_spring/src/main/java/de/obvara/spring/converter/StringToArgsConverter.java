/*
 * Spring converter that turns a String into IArgs by delegating to ArgTools.toArgs.
 */
package de.obvara.spring.converter;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import org.springframework.core.convert.converter.Converter;

public class StringToArgsConverter implements Converter<String, IArgs> {
	@Override
	public IArgs convert(String value) {
		return ArgTools.toArgs(value);
	}

}
