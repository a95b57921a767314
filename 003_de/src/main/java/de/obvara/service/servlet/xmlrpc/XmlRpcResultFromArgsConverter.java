package de.obvara.service.servlet.xmlrpc;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.functor.IArgs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A converter that handles IArgs transformation to xmlrpc response with
 * {@link XmlRpcResult} as target type. The conversion is delegated first to
 * down into all items of IArgs before the result is converted back into
 * XmlRpcResult. This leads to recursion with most filtering end-nodes in other
 * converters.
 * <p>
 * 
 */
public class XmlRpcResultFromArgsConverter implements IConverter<IArgs, Map> {

	/**
	 * Null and undefined bindings are left out. The position still advances, so unnamed entries
	 * keep their index as key: in [a, null, c], c is stored under "2".
	 */
	public Map convert(IArgs obj) throws ConversionException {
		Map result = new HashMap();
		Iterator iterator = obj.bindings();
		int count = 0;
		while (iterator.hasNext()) {
			IArgs.IBinding binding = (IArgs.IBinding) iterator.next();
			if (binding.isDefined() && binding.getValue() != null) {
				// Recurses through the registry, so nested IArgs become nested maps.
				Object value = ConverterRegistry.get().convert(
						binding.getValue(), XmlRpcResult.class);
				if (binding.getName() != null) {
					result.put(binding.getName(), value);
				} else {
					result.put(String.valueOf(count), value);
				}
			}
			count++;
		}
		return result;
	}

	public Class<?> getSourceType() {
		return IArgs.class;
	}

	public Class<?> getTargetType() {
		return XmlRpcResult.class;
	}
}
