package de.obvara.tools.xmlrpc.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.stream.StreamTools;

/**
 * Converts between the values of XML-RPC (structs as maps, arrays as lists) and the objects of
 * the services: args are structs or arrays, a locator is a struct of its name and its content.
 */
public class XmlRpcMarshaling {

	/**
	 * The struct member of a marshaled locator that holds its content (bytes).
	 */
	public static final String LOCATOR_CONTENT = "content"; //$NON-NLS-1$

	/**
	 * The struct member of a marshaled locator that holds its name.
	 */
	public static final String LOCATOR_NAME = "name"; //$NON-NLS-1$

	/**
	 * The struct of <code>locator</code>: its name and its content.
	 */
	public static Map<String, Object> marshal(ILocator<?> locator) throws IOException {
		Map<String, Object> result = new HashMap<>();
		// A null name leaves the member out, so the struct holds no null value.
		if (locator.getName() != null) {
			result.put(LOCATOR_NAME, locator.getName());
		}
		// The whole content is read into memory; the stream is closed even when reading fails.
		try (InputStream in = locator.getInputStream()) {
			result.put(LOCATOR_CONTENT, StreamTools.toByteArray(in));
		}
		return result;
	}

	/**
	 * The XML-RPC value of <code>object</code>: args become structs (named) or arrays
	 * (indexed), locators structs of name and content; other values stay as they are.
	 */
	public static Object marshal(Object object) throws IOException {
		if (object instanceof ILocator) {
			return marshal((ILocator<?>) object);
		}
		if (object instanceof ILocatorSupport) {
			ILocator<?> locator = ((ILocatorSupport) object).getLocator();
			// A support object without a locator marshals to null.
			return locator == null ? null : marshal(locator);
		}
		if (object instanceof IArgs) {
			IArgs args = (IArgs) object;
			if (args.isNamed()) {
				Map<String, Object> result = new HashMap<>();
				for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
					IArgs.IBinding binding = it.next();
					// Undefined, null-valued and unnamed bindings are left out, since a struct
					// member here never holds null.
					if (binding.isDefined() && binding.getValue() != null && binding.getName() != null) {
						result.put(binding.getName(), marshal(binding.getValue()));
					}
				}
				return result;
			}
			List<Object> result = new ArrayList<>();
			for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				// Positions are kept: an undefined binding becomes null so the values after it do
				// not shift.
				result.add(binding.isDefined() ? marshal(binding.getValue()) : null);
			}
			return result;
		}
		return object;
	}

	/**
	 * The service value of the XML-RPC value <code>object</code>: structs become named args,
	 * arrays indexed args (deep); other values stay as they are.
	 */
	public static Object unmarshal(Object object) {
		if (object instanceof Map) {
			IArgs result = Args.create();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
				// Keys become strings; values are unmarshaled recursively, so nested structs and
				// arrays become nested args.
				result.put(String.valueOf(entry.getKey()), unmarshal(entry.getValue()));
			}
			return result;
		}
		// A byte[] is not an Object[], so base64 content passes through unchanged as bytes.
		if (object instanceof Collection || object instanceof Object[]) {
			IArgs result = Args.create();
			Iterable<?> items = object instanceof Collection ? (Collection<?>) object
					: java.util.Arrays.asList((Object[]) object);
			for (Object item : items) {
				result.add(unmarshal(item));
			}
			return result;
		}
		return object;
	}

	private XmlRpcMarshaling() {
	}
}
