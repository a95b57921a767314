/*
 * Encodes an object graph as multipart/form-data, one part per leaf value. basicEncode wraps the
 * value and walks it with createEntity, which dispatches on type. IArgs, Map, arrays, Collections
 * and Iterators recurse, extending a dotted path with a binding name, map key or index; anything
 * else becomes a part named by that path. Files, locators and byte arrays become binary parts, and
 * other leaves are turned into UTF-8 text by serialize. Subclasses change the text form by
 * overriding createEntityStringBody and serialize.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.httpcomponents.ByteBody;
import de.obvara.tools.http.httpcomponents.LocatorBody;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Encode an object graph to a {@link MultipartEntity}.
 * <p>
 * {@link Map} and other Collection instances are used to construct the object
 * graph. To represent individual Objects, {@link IArgs} is used.
 * 
 */
public class HttpEntityMultipartFormDataEncoder extends HttpEntityEncoder {

	/**
	 * Create an object graph out of {@link IArgs}, {@link Map} and Collection
	 * instances. Each leaf becomes a part named by its dotted path.
	 */
	@Override
	protected HttpEntity basicEncode(Object value) throws IOException {
		value = wrap(value);
		MultipartEntity entity = new MultipartEntity();
		// The walk starts with no prefix; each level of nesting appends its name to it.
		createEntity(entity, null, value);
		return entity;
	}

	protected void createEntity(MultipartEntity entity, String name,
			Object value)
			throws IOException {
		// The order of these checks decides how a value that fits several branches is encoded.
		// IArgs wins over Map, and arrays and Collections come before Iterator; only a value
		// matching none of them becomes a part.
		if (value instanceof IArgs) {
			createEntityArgs(entity, name, (IArgs) value);
		} else if (value instanceof Map) {
			createEntityMap(entity, name, (Map) value);
		} else if (value instanceof Object[]) {
			createEntityArray(entity, name, (Object[]) value);
		} else if (value instanceof Collection) {
			createEntityCollection(entity, name, (Collection) value);
		} else if (value instanceof Iterator) {
			createEntityIterator(entity, name, (Iterator) value);
		} else {
			entity.addPart(name, createEntityPrimitiveBody(entity, value));
		}
	}

	protected void createEntityArgs(MultipartEntity entity, String prefix,
			IArgs args)
			throws IOException {
		// i counts every binding, named or not, so an unnamed binding gets its position: with
		// bindings x, (unnamed), y, the middle one is named "1".
		int i = 0;
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			String name = binding.getName();
			if (name == null) {
				name = "" + i;
			}
			i++;
			Object value = binding.getValue();
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(entity, tempName, value);
		}
	}

	protected void createEntityArray(MultipartEntity entity, String prefix,
			Object[] array)
			throws IOException {
		for (int i = 0; i < array.length; i++) {
			String name = String.valueOf(i);
			String tempName = StringTools.pathAppend(prefix, ".", name);
			Object value = array[i];
			createEntity(entity, tempName, value);
		}
	}

	protected void createEntityCollection(MultipartEntity entity,
			String prefix, Collection collection)
			throws IOException {
		int i = 0;
		// Indexes follow the collection's iteration order, so for an unordered collection the part
		// names depend on that order.
		for (Object value : collection) {
			String name = String.valueOf(i);
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(entity, tempName, value);
			i++;
		}
	}

	protected void createEntityIterator(MultipartEntity entity, String prefix,
			Iterator it)
			throws IOException {
		int i = 0;
		// This consumes the iterator, so the same iterator cannot be encoded a second time.
		while (it.hasNext()) {
			Object value = it.next();
			String name = String.valueOf(i);
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(entity, tempName, value);
			i++;
		}
	}

	protected void createEntityMap(MultipartEntity entity, String prefix,
			Map map)
			throws IOException {
		for (Iterator<Map.Entry> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = it.next();
			// Keys go through String.valueOf, so a null key gives the name "null" and distinct
			// keys with the same text give parts with the same name. For example, {"user":
			// {"name": "x"}} yields the single dotted part user.name.
			String name = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(entity, tempName, value);
		}
	}

	protected ContentBody createEntityPrimitiveBody(MultipartEntity entity,
			Object value) throws IOException {
		// File and FileLocator are checked before the generic locator branches, so a file locator
		// is sent as a FileBody with application/octet-stream rather than through LocatorBody.
		if (value instanceof File) {
			File file = (File) value;
			return new FileBody(file, "application/octet-stream");
		} else if (value instanceof FileLocator) {
			File file = ((FileLocator) value).getFile();
			return new FileBody(file, "application/octet-stream");
		} else if (value instanceof ILocator) {
			return new LocatorBody((ILocator) value);
		} else if (value instanceof ILocatorSupport) {
			return new LocatorBody(((ILocatorSupport) value).getLocator());
		} else if (value instanceof byte[]) {
			return new ByteBody((byte[]) value);
		}
		// Every value that is not binary, including null, is sent as a text part.
		return createEntityStringBody(entity, value);
	}

	protected ContentBody createEntityStringBody(MultipartEntity entity,
			Object value) throws IOException {
		String s = serialize(value);
		// Text parts here are always UTF-8 text/plain; the BON subclass changes only the mime type
		// and how values are serialized.
		final Charset charset = StandardCharsets.UTF_8;
		final String mimeType = "text/plain";
		return new StringBody(s, mimeType, charset);
	}

	@Override
	public String getContentType() {
		return "multipart/form-data";
	}

	/**
	 * Serialize a primitive value to text. Locators and byte arrays are base64
	 * encoded, other values are converted to a String.
	 * 
	 * @param value
	 * @return The value as String, empty for <code>null</code>
	 * @throws IOException
	 */
	protected String serialize(Object value) throws IOException {
		// A null leaf becomes an empty part rather than being skipped.
		if (value == null) {
			return "";
		} else if (value instanceof ILocator) {
			return new String(Base64.encode(LocatorTools
					.getBytes((ILocator) value)));
		} else if (value instanceof ILocatorSupport) {
			return new String(Base64.encode(LocatorTools
					.getBytes(((ILocatorSupport) value).getLocator())));
		} else if (value instanceof byte[]) {
			return new String(Base64.encode((byte[]) value));
		}
		try {
			// Remaining values are converted by the global ConverterRegistry, and a
			// ConversionException is rethrown as IOException.
			return ConverterRegistry.get().convert(value, String.class);
		} catch (ConversionException e) {
			throw new IOException(e);
		}
	}
}
