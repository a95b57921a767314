/*
 * Converts values into and out of forms that can cross the service interface. marshal first
 * unwraps a literal result, then turns a locator, or an object that supplies one, into a Map with
 * "name" and "content" entries, and returns any other value unchanged. unmarshal recursively
 * rebuilds any IArgs as a de.obvara.tools.functor.Args and passes other values through.
 */
package de.obvara.web.service.common;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.result.ILiteralResult;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Iterator;

public class MarshallingTools {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Marshal an instance of {@link ILocator} or its implementations into a
	 * {@link Map} holding its name and content.
	 */
	protected static Map marshal(ILocator locator) throws IOException {
		// Reads the entire content into memory as a byte array stored under "content".
		byte[] dataContent = StreamTools.toByteArray(locator.getInputStream());
		Map result = new Map();
		result.put("name", locator.getTypedName());
		result.put("content", dataContent);
		return result;
	}

	public static Object marshal(Object value) throws IOException {
		// The wrapper is unwrapped before the null check, so a literal result holding null
		// marshals to null.
		if (value instanceof ILiteralResult) {
			value = ((ILiteralResult) value).getValue();
		}
		if (value == null) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, "MarshallingTools return null");
			}
			return null;
		}
		if (value instanceof ILocator) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, "MarshallingTools return locator");
			}
			return marshal((ILocator) value);
		} else if (value instanceof ILocatorSupport) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, "MarshallingTools return locator support");
			}
			return marshal(((ILocatorSupport) value).getLocator());
		}
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "MarshallingTools return raw value object");
		}
		return value;
	}

	/**
	 * Copy an {@link IArgs} into a concrete instance.
	 * 
	 * @return The copy of an {@link IArgs} implementation
	 */
	public static IArgs unmarshal(IArgs args) {
		if (args == null) {
			// A null argument list is returned as null rather than as an empty Args.
			return args;
		}
		de.obvara.tools.functor.Args result = de.obvara.tools.functor.Args
				.create();
		for (Iterator it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = (IArgs.IBinding) it.next();
			// Undefined bindings are dropped, so later unnamed values move up. For example, the
			// values 1, undefined, 3 become 1, 3.
			if (!binding.isDefined()) {
				continue;
			}
			// Nested argument lists are unmarshalled recursively before being stored.
			Object value = unmarshal(binding.getValue());
			if (binding.getName() != null) {
				// Named bindings are stored with ArgTools.putPath rather than a plain put; unnamed
				// ones are appended in order.
				ArgTools.putPath(result, binding.getName(), value);
			} else {
				result.add(value);
			}
		}
		return result;
	}

	public static Object unmarshal(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof IArgs) {
			return unmarshal((IArgs) value);
		} else {
			return value;
		}
	}
}
