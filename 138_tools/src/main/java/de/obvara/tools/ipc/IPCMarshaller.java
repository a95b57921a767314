package de.obvara.tools.ipc;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Translates values for the way across a process boundary, using the scope of
 * the current thread ({@link IPCScope}).
 * <p>
 * Marshalling copies the value: strings, numbers, booleans and byte arrays
 * stay as they are, arguments, maps, collections and arrays are copied with
 * marshalled elements, objects known in the scope become their handle and
 * other objects are converted to an {@link IPCObject} with the converter
 * registry (or left as they are when there is no converter). A handle is sent
 * as arguments with the single entry "_handle".
 * <p>
 * Unmarshalling replaces the handles in the value by the objects the scope
 * knows for them (arguments and maps are changed in place); unknown handles
 * stay {@link IPCHandle}s, see {@link IPCTools#createObject}.
 */
public class IPCMarshaller {

	/**
	 * The name of the only entry of a marshalled handle.
	 */
	public static final String ARG_HANDLE = "_handle"; //$NON-NLS-1$

	public IPCMarshaller() {
		super();
	}

	protected boolean isPlain(Object value) {
		// Plain values pass unchanged both ways.
		return value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof Character
				|| value instanceof byte[];
	}

	/**
	 * Marshal <code>value</code>.
	 */
	public Object marshal(Object value) throws IOException {
		if (value == null || isPlain(value)) {
			return value;
		}
		// Checked before the containers so a handle becomes its "_handle" form.
		if (value instanceof IPCHandle) {
			return marshalHandle((IPCHandle) value);
		}
		if (value instanceof IArgs) {
			IArgs args = (IArgs) value;
			IArgs result = Args.create();
			for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				// Unnamed bindings stay positional; named ones keep their name.
				if (binding.getName() == null) {
					result.add(marshal(binding.getValue()));
				} else {
					result.put(binding.getName(), marshal(binding.getValue()));
				}
			}
			return result;
		}
		if (value instanceof Map) {
			// Only values are marshalled; map keys are copied as they are.
			Map<Object, Object> result = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				result.put(entry.getKey(), marshal(entry.getValue()));
			}
			return result;
		}
		if (value instanceof Collection) {
			List<Object> result = new ArrayList<>();
			for (Object each : (Collection<?>) value) {
				result.add(marshal(each));
			}
			return result;
		}
		// Arrays become lists, and unmarshal does not turn them back.
		if (value instanceof Object[]) {
			List<Object> result = new ArrayList<>();
			for (Object each : (Object[]) value) {
				result.add(marshal(each));
			}
			return result;
		}
		// Reached only for non-containers: an exported map or collection is copied, never sent as
		// handle.
		IIPCScope scope = IPCScope.lookup();
		if (scope != null) {
			IPCHandle handle = scope.lookupHandle(value);
			if (handle != null) {
				return marshalHandle(handle);
			}
		}
		// An IPCObject unknown to the scope is sent itself.
		if (value instanceof IPCObject) {
			return value;
		}
		if (ConverterRegistry.get().lookupConverter(value.getClass(),
				IPCObject.class) != null) {
			try {
				// The converted result is marshalled again so its contents are translated too.
				return marshal(ConverterRegistry.get().convert(value,
						IPCObject.class));
			} catch (ConversionException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		// Without converter the object is sent as it is.
		return value;
	}

	protected Object marshalHandle(IPCHandle handle) {
		IArgs result = Args.create();
		result.put(ARG_HANDLE, handle.getId());
		return result;
	}

	/**
	 * Unmarshal <code>value</code>.
	 */
	@SuppressWarnings("unchecked")
	public Object unmarshal(Object value) throws IOException {
		if (value == null || isPlain(value)) {
			return value;
		}
		if (value instanceof IArgs) {
			IArgs args = (IArgs) value;
			// Exactly one entry named "_handle" means a handle, e.g. {_handle: "7"} becomes the
			// object known under "7"; with more entries it is walked as data.
			if (args.size() == 1 && args.isDefined(ARG_HANDLE)) {
				return unmarshalHandle(new IPCHandle(String.valueOf(args
						.get(ARG_HANDLE))));
			}
			for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				// Arguments are changed in place, not copied.
				binding.setValue(unmarshal(binding.getValue()));
			}
			return args;
		}
		if (value instanceof IPCHandle) {
			return unmarshalHandle((IPCHandle) value);
		}
		if (value instanceof Map) {
			Map<Object, Object> map = (Map<Object, Object>) value;
			if (map.size() == 1 && map.containsKey(ARG_HANDLE)) {
				return unmarshalHandle(new IPCHandle(String.valueOf(map
						.get(ARG_HANDLE))));
			}
			// Maps are changed in place, not copied.
			for (Map.Entry<Object, Object> entry : map.entrySet()) {
				entry.setValue(unmarshal(entry.getValue()));
			}
			return map;
		}
		if (value instanceof Collection) {
			// Collections are copied into a new list, so sets and other types come back as lists.
			List<Object> result = new ArrayList<>();
			for (Object each : (Collection<?>) value) {
				result.add(unmarshal(each));
			}
			return result;
		}
		return value;
	}

	protected Object unmarshalHandle(IPCHandle handle) {
		IIPCScope scope = IPCScope.lookup();
		if (scope != null) {
			Object result = scope.lookupObject(handle);
			if (result != null) {
				return result;
			}
		}
		// An unknown handle stays an IPCHandle for the caller to resolve.
		return handle;
	}
}
