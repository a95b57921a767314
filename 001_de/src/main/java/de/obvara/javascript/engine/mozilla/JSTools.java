package de.obvara.javascript.engine.mozilla;

import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Conversions between Rhino script values and Java objects, and arguments built from the values a
 * script function receives.
 */
public class JSTools {

	/**
	 * Only static helpers, so no instances.
	 */
	private JSTools() {
		super();
	}

	/**
	 * The facade of the Java object <code>o</code> (the object itself if it offers none).
	 */
	public static Object asFacade(Object o) {
		return FacadeTools.createFacade(o);
	}

	/**
	 * The object behind the facade <code>o</code> (<code>o</code> itself if it is no facade).
	 */
	public static Object asNative(Object o) {
		return FacadeTools.unwrap(o);
	}

	/**
	 * Positional arguments from <code>values[start]</code> on, each converted by
	 * {@link #toJavaObject(Object)}.
	 */
	public static IArgs createArgsFromList(Object[] values, int start) {
		// Null values give empty arguments, and so does a start at or past the end of the array.
		Args args = Args.create();
		if (values == null) {
			return args;
		}
		for (int i = start; i < values.length; i++) {
			args.add(toJavaObject(values[i]));
		}
		return args;
	}

	/**
	 * Named arguments from the script object <code>values[index]</code>, one per property; a
	 * Java {@link IArgs} there is taken as it is. Anything else gives no arguments.
	 */
	public static IArgs createArgsFromObject(Object[] values, int index) {
		// A null array or an index past its end gives empty arguments rather than an exception.
		if (values == null || values.length <= index) {
			return Args.create();
		}
		Object value = values[index];
		// Unwrap first, so that a Java IArgs handed in from a script is recognised and returned
		// itself.
		if (value instanceof Wrapper) {
			value = ((Wrapper) value).unwrap();
		}
		if (value instanceof IArgs) {
			return (IArgs) value;
		}
		Args args = Args.create();
		// Arrays are left out so that their indexes never become named arguments.
		if (value instanceof Scriptable && !(value instanceof NativeArray)) {
			Scriptable object = (Scriptable) value;
			for (Object id : object.getIds()) {
				// Only string ids count, so a property such as {0: "x"} is skipped.
				if (id instanceof String) {
					args.put((String) id, toJavaObject(object.get((String) id, object)));
				}
			}
		}
		return args;
	}

	/**
	 * The Java form of the script value <code>o</code>: wrapped Java objects unwrapped, undefined as
	 * <code>null</code>, script strings as {@link String}, arrays as {@link List} and plain script
	 * objects as {@link Map} (converted deeply); anything else as it is.
	 */
	public static Object toJavaObject(Object o) {
		// Rhino's NOT_FOUND marks an absent property, for example an array hole, and is mapped to
		// null like undefined.
		if (o == null || o instanceof Undefined || o == Scriptable.NOT_FOUND) {
			return null;
		}
		// A wrapped Java object is returned as it is and not converted any further.
		if (o instanceof Wrapper) {
			return ((Wrapper) o).unwrap();
		}
		// CharSequence also covers Rhino strings that are not java.lang.String, such as
		// concatenated ones.
		if (o instanceof CharSequence) {
			return o.toString();
		}
		if (o instanceof NativeArray) {
			NativeArray array = (NativeArray) o;
			List<Object> result = new ArrayList<Object>();
			long length = array.getLength();
			// A hole comes back as NOT_FOUND and so becomes null, for example [a,,b] gives a list
			// of three with null in the middle.
			for (int i = 0; i < length; i++) {
				result.add(toJavaObject(array.get(i, array)));
			}
			return result;
		}
		// Only plain objects become maps. Functions, dates and other classes fall through
		// unchanged.
		if (o instanceof Scriptable && "Object".equals(((Scriptable) o).getClassName())) {
			Scriptable object = (Scriptable) o;
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (Object id : object.getIds()) {
				// Integer ids must be read with the int getter. The key is their decimal text, so
				// {1: "a"} gives "1" mapped to "a".
				String key = String.valueOf(id);
				Object value = (id instanceof Integer) ? object.get(((Integer) id).intValue(), object)
						: object.get(key, object);
				result.put(key, toJavaObject(value));
			}
			return result;
		}
		return o;
	}

}
