/*
 * Converts list-like call operands into a List by applying a mapper to each element. The Object
 * overload dispatches on type: a Map, an argument set or a List each go to their own overload,
 * while null or an empty string give an empty list and anything else fails with
 * ObjectCreationException.
 */
package de.obvara.remote.core;

import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RemoteTools {
	public static <R> List<R> toList(IArgs operands, Function<Object, R> mapper) {
		List<R> result = new ArrayList<>(operands.size());
		// set(index, ...) below needs the slots to exist already; the capacity given to the
		// ArrayList reserves space but leaves the size at zero.
		ListTools.allocate(result, operands.size());
		Iterator<IArgs.IBinding> iter = operands.bindings();
		int index = 0;
		while (iter.hasNext()) {
			IArgs.IBinding mapItem = iter.next();
			Object value = mapItem.getValue();
			R resultItem = mapper.apply(value);
			result.set(index, resultItem);
			index++;
		}
		return result;
	}

	public static <R> List<R> toList(List value, Function<Object, R> mapper) {
		List<R> result = new ArrayList<>(value.size());
		ListTools.allocate(result, value.size());
		Iterator iterator = value.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			Object tmpValue = iterator.next();
			R entry = mapper.apply(tmpValue);
			result.set(index, entry);
			index++;
		}
		return result;
	}

	public static <R> List<R> toList(Map value, Function<Object, R> mapper) {
		List<R> result = new ArrayList<>(value.size());
		ListTools.allocate(result, value.size());
		Iterator iterator = value.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry mapItem = (Map.Entry) iterator.next();
			// Map keys must be strings holding the element's index, so {"1": b, "0": a} gives
			// [mapper(a), mapper(b)] whatever the iteration order. A non-numeric key throws
			// NumberFormatException, and an index at or beyond the map size fails in set.
			int index = Integer.parseInt((String) mapItem.getKey());
			Object entryValue = mapItem.getValue();
			R entry = mapper.apply(entryValue);
			result.set(index, entry);
		}
		return result;
	}

	public static <R> List<R> toList(Object operands, Function<Object, R> mapper) throws ObjectCreationException {
		if (operands instanceof Map) {
			Map tmpValue = (Map) operands;

			return toList(tmpValue, mapper);
		}
		if (operands instanceof IArgs) {

			IArgs tmpValue = (IArgs) operands;

			return toList(tmpValue, mapper);
		}
		if (operands instanceof List) {
			List tmpValue = (List) operands;

			return toList(tmpValue, mapper);
		}
		if (operands == null || operands instanceof String && StringTools.isEmpty((String) operands)) {
			// Collections.EMPTY_LIST is immutable, so callers must not add to the result in this
			// case.
			return Collections.EMPTY_LIST;
		}
		throw new ObjectCreationException("invalid data type");
	}

	private RemoteTools() {
	}
}
