package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A builder that recursively traverses a value structure and filters arrays and maps into simple maps.
 * <p>
 * The principals serialization is customized by this builder to allow easy traversal in result. This means that a
 * non empty list of key/value containers (maps or args with a "key" and a "value" or "values" entry) is converted to a
 * map where each container is stored under its "key". Other values are converted to strings.
 * <p>
 * Example:
 * 
 * <pre>
 *  [
 *    {
 *      "key" : "a",
 *      "value" : "A"
 *    },
 *    {
 *      "key" : "b",
 *      "value" : "B"
 *    }    
 * ]
 * </pre>
 * 
 * will be converted to
 * 
 * <pre>
 *  {
 *      "a" : { "key" : "a", "value" : "A" },
 *      "b" : { "key" : "b", "value" : "B" }
 *  }
 * </pre>
 */
public class ClaimValueConverter {

	/**
	 * This is the entry point. Each call uses a fresh converter instance.
	 */
	public static Object convertObject(Object value) {
		return new ClaimValueConverter().convert(value);
	}

	protected Object convert(Collection value) {
		// An empty collection is never treated as key/value. For example, [] stays an empty list
		// and does not become an empty map.
		boolean isKeyValue = !value.isEmpty();
		for (Object v : value) {
			// Every element must be a key/value container. A single plain element makes the whole
			// collection convert element by element into a list.
			isKeyValue = isKeyValue && isKeyValueContainer(v);
		}
		if (isKeyValue) {
			// A HashMap does not keep the source order. If two containers have the same "key", the
			// later one replaces the earlier one.
			Map<Object, Object> result = new HashMap<>();
			for (Object v : value) {
				String tmpKey = getKey(v);
				// The stored value is the whole converted container, not only its "value" entry.
				// For example, {"key":"a","value":"A"} is stored under "a".
				Object tmpValue = convert(v);
				result.put(tmpKey, tmpValue);
			}
			return result;
		}
		// The result is an unmodifiable list of converted elements.
		return value.stream().map(e -> convert(e)).toList();
	}

	protected IArgs convert(IArgs value) {
		IArgs result = Args.create();
		// Named args keep their names. Only indexed args are candidates for the key/value folding
		// below.
		if (value.isNamed()) {
			for (Iterator<IArgs.IBinding> it = value.bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				result.put(binding.getName(), convert(binding.getValue()));
			}
		} else {
			// An empty indexed args is never folded into keyed entries.
			boolean isKeyValue = value.size() != 0;
			for (Iterator<IArgs.IBinding> it = value.bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				isKeyValue = isKeyValue && isKeyValueContainer(binding.getValue());
			}
			if (isKeyValue) {
				for (Iterator<IArgs.IBinding> it = value.bindings(); it.hasNext();) {
					IArgs.IBinding binding = it.next();
					String tmpKey = getKey(binding.getValue());
					Object tmpValue = convert(binding.getValue());
					result.put(tmpKey, tmpValue);
				}
				return result;
			} else {
				for (Iterator<IArgs.IBinding> it = value.bindings(); it.hasNext();) {
					IArgs.IBinding binding = it.next();
					// Indexed args that are not all key/value containers stay indexed, with their
					// values converted.
					result.add(convert(binding.getValue()));
				}
			}
		}
		return result;
	}

	protected Map<String, Object> convert(Map<String, Object> value) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : value.entrySet()) {
			result.put(entry.getKey(), convert(entry.getValue()));
		}
		return result;
	}

	/**
	 * Null stays null. Every other value that is not a container becomes its String.valueOf text,
	 * so numbers and booleans end up as strings.
	 */
	public Object convert(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof IArgs args) {
			return convert(args);
		}
		if (value instanceof Map map) {
			return convert(map);
		}
		if (value instanceof Collection collection) {
			return convert(collection);
		}
		// Arrays follow the same folding rule as collections.
		if (value instanceof Object[] array) {
			return convert(array);
		}
		return String.valueOf(value);
	}

	protected Object convert(Object[] value) {
		boolean isKeyValue = value.length > 0;
		for (Object v : value) {
			isKeyValue = isKeyValue && isKeyValueContainer(v);
		}
		if (isKeyValue) {
			Map<Object, Object> result = new HashMap<>();
			for (Object v : value) {
				String tmpKey = getKey(v);
				Object tmpValue = convert(v);
				result.put(tmpKey, tmpValue);
			}
			return result;
		}
		return Stream.of(value).map(e -> convert(e)).toList();
	}

	protected String getKey(Object value) {
		if (value instanceof Map map) {
			// A non-String "key" value makes this cast throw ClassCastException.
			return (String) map.get("key");
		}
		if (value instanceof IArgs args) {
			return (String) args.get("key");
		}
		return null;
	}

	protected boolean isKeyValueContainer(Object value) {
		if (value instanceof Map map) {
			// A container needs "key" and also either "value" or "values" to count as key/value.
			return map.containsKey("key") && (map.containsKey("value") || map.containsKey("values"));
		}
		if (value instanceof IArgs args) {
			return args.isDefined("key") && (args.isDefined("value") || args.isDefined("values"));
		}
		return false;
	}
}
