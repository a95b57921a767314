/*
 * Encodes an arbitrary object graph as a UTF-8 form body by flattening it into name/value pairs.
 * createEntity converts each value, then recurses into IArgs, maps, arrays, collections and
 * iterators. Each nested name is built from the parent's name with StringTools.pathAppend and the
 * "." separator. Leaf values are turned into strings by serialize, which subclasses may override.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpEntityApplicationFormUrlEncodedEncoder extends
		HttpEntityEncoder {

	@Override
	protected HttpEntity basicEncode(Object value) throws IOException {
		value = wrap(value);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The root has no name; names start from the first level of nesting.
		createEntity(nvps, null, value);
		return new UrlEncodedFormEntity(nvps,
				StandardCharsets.UTF_8);
	}

	protected void createEntity(List<NameValuePair> nvps, String name,
			Object value) throws IOException {
		// Conversion runs at every level of the recursion, so converted values are dispatched by
		// their new type.
		value = convert(value);
		if (value instanceof IArgs) {
			createEntityArgs(nvps, name, (IArgs) value);
		} else if (value instanceof Map) {
			createEntityMap(nvps, name, (Map) value);
		} else if (value instanceof Object[]) {
			createEntityArray(nvps, name, (Object[]) value);
		} else if (value instanceof Collection) {
			createEntityCollection(nvps, name, (Collection) value);
		} else if (value instanceof Iterator) {
			createEntityIterator(nvps, name, (Iterator) value);
		} else {
			nvps.add(new BasicNameValuePair(name, serialize(value)));
		}
	}

	protected void createEntityArgs(List<NameValuePair> nvps, String prefix,
			IArgs args) throws IOException {
		int i = 0;
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			String name = binding.getName();
			// Unnamed bindings are named by their position. The counter also advances for named
			// bindings, so an unnamed third binding gets "2".
			if (name == null) {
				name = "" + i;
			}
			i++;
			Object value = binding.getValue();
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(nvps, tempName, value);
		}
	}

	protected void createEntityArray(List<NameValuePair> nvps, String prefix,
			Object[] array) throws IOException {
		for (int i = 0; i < array.length; i++) {
			// Array elements are named by index, so a two-element array gives the names "0" and
			// "1" under the prefix.
			String name = String.valueOf(i);
			String tempName = StringTools.pathAppend(prefix, ".", name);
			Object value = array[i];
			createEntity(nvps, tempName, value);
		}
	}

	protected void createEntityCollection(List<NameValuePair> nvps,
			String prefix, Collection collection) throws IOException {
		int i = 0;
		for (Iterator it = collection.iterator(); it.hasNext();) {
			Object value = it.next();
			String name = String.valueOf(i);
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(nvps, tempName, value);
			i++;
		}
	}

	/**
	 * Consumes the iterator; it cannot be encoded a second time.
	 */
	protected void createEntityIterator(List<NameValuePair> nvps,
			String prefix, Iterator it) throws IOException {
		int i = 0;
		while (it.hasNext()) {
			Object value = it.next();
			String name = String.valueOf(i);
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(nvps, tempName, value);
			i++;
		}
	}

	protected void createEntityMap(List<NameValuePair> nvps, String prefix,
			Map map) throws IOException {
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Map keys are stringified with String.valueOf, so a null key becomes the name "null".
			String name = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(nvps, tempName, value);
		}
	}

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}

	protected String serialize(Object value) throws IOException {
		if (value == null) {
			// A null leaf still produces a parameter, with an empty value.
			return "";
		}
		try {
			return ConverterRegistry.get().convert(value,
					String.class);
		} catch (ConversionException e) {
			// Conversion failures are rethrown as IOException so they fit the basicEncode
			// signature.
			throw new IOException(e);
		}
	}
}
