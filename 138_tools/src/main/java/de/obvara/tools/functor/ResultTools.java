package de.obvara.tools.functor;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Iterator;

/**
 * Creates the result of a request according to the result descriptors in its arguments: the
 * descriptor of a result property <code>name</code> is the args "result.(name)"; its entry
 * "format" selects the form of the value: "base64" (bytes as Base64 text), "string" (the string
 * form) or "path" (the path of a locator). Properties without descriptor keep their value.
 */
public class ResultTools {

	public static final String ARG_FORMAT = "format";

	public static final String ARG_RESULT = "result";

	/**
	 * Convert <code>value</code> as <code>descriptor</code> requests.
	 */
	protected static Object convert(Object value, IArgs descriptor) throws IOException {
		String format = ArgTools.getString(descriptor, ARG_FORMAT, null);
		// No format or no value keeps the value unchanged, so null never reaches toBytes.
		if (format == null || value == null) {
			return value;
		}
		switch (format) {
		case "base64":
			return Base64.getEncoder().encodeToString(toBytes(value));
		case "string":
			// Bytes are decoded as UTF-8; other values use their string form, e.g. 42 gives "42".
			return value instanceof byte[] ? new String((byte[]) value, "UTF-8") : String.valueOf(value);
		case "path":
			return value instanceof ILocator ? ((ILocator<?>) value).getPath() : String.valueOf(value);
		// Unknown formats keep the value rather than failing.
		default:
			return value;
		}
	}

	/**
	 * The result for the property values <code>values</code> under the descriptors of
	 * <code>args</code>.
	 */
	public static Object createResult(IArgs values, IArgs args) {
		IArgs result = Args.create();
		for (Iterator<IArgs.IBinding> it = values.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			// Undefined bindings are left out of the result.
			if (!binding.isDefined()) {
				continue;
			}
			Object value = binding.getValue();
			// Unnamed values are appended as they are, with no descriptor lookup.
			if (binding.getName() == null) {
				result.add(value);
				continue;
			}
			IArgs descriptor = getPropertyDescriptor(args, binding.getName());
			if (descriptor != null) {
				try {
					value = convert(value, descriptor);
				} catch (IOException e) {
					// A failed read of a locator surfaces unchecked and names the property.
					throw new IllegalArgumentException("result '" + binding.getName() + "' not readable", e);
				}
			}
			result.put(binding.getName(), value);
		}
		return result;
	}

	/**
	 * The descriptor of the result property <code>name</code>, <code>null</code> if none.
	 */
	public static IArgs getPropertyDescriptor(IArgs args, String name) {
		// e.g. the property "image" reads its descriptor from the args at "result.image".
		return ArgTools.getArgs(args, ARG_RESULT + "." + name, null);
	}

	protected static byte[] toBytes(Object value) throws IOException {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof ILocator) {
			try (InputStream is = ((ILocator<?>) value).getInputStream()) {
				return is.readAllBytes();
			}
		}
		return String.valueOf(value).getBytes("UTF-8");
	}

	private ResultTools() {
	}

}
