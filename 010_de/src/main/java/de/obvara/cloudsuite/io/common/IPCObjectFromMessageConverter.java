/*
 * Converts a message into a tree of IPC objects. buildArgs flattens the message into nested args,
 * and applyDeep maps each binding's value through the global converter registry.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.ipc.IPCObject;

public class IPCObjectFromMessageConverter implements IConverter<AbstractMessage, Object> {

	public IPCObjectFromMessageConverter() {
		super();
	}

	@Override
	public Object convert(AbstractMessage fromObject) throws ConversionException {
		ArgsBuilder builder = fromObject.buildArgs(new ArgsBuilder());
		return ArgTools.applyDeep(builder.getArgs(), binding -> {
			try {
				// The checked ConversionException is replaced by UnreachableCodeError, so a value
				// the registry cannot convert escapes unchecked.
				return ConverterRegistry.get().convert(binding.getValue(), IPCObject.class);
			} catch (ConversionException e) {
				throw new UnreachableCodeError();
			}
		});
	}

	@Override
	public Class<?> getSourceType() {
		return AbstractMessage.class;
	}

	@Override
	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
