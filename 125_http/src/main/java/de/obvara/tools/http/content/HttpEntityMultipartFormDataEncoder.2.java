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
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Encodes a value as multipart/form-data. Nested maps, args, arrays, collections and iterators are
 * flattened so that every leaf value becomes one part.
 */
public class HttpEntityMultipartFormDataEncoder extends HttpEntityEncoder {

	@Override
	protected HttpEntity basicEncode(Object value) throws IOException {
		value = wrap(value);
		MultipartEntity entity = new MultipartEntity();
		// Flattening starts with a null name. Each nesting level appends its key or index, so
		// under prefix p a map {a: [x, y]} yields parts p.a.0 and p.a.1.
		createEntity(entity, null, value);
		return entity;
	}

	/**
	 * IArgs is tested before Map, so a value that is both is walked through its bindings. A
	 * non-structured value reaching here with a null name is added under that null name.
	 */
	protected void createEntity(MultipartEntity entity, String name, Object value) throws IOException {
		// structured values are flattened into parts with dotted names
		if (value instanceof IArgs) {
			createEntityArgs(entity, name, (IArgs) value);
		} else if (value instanceof Map) {
			createEntityMap(entity, name, (Map<?, ?>) value);
		} else if (value instanceof Object[]) {
			createEntityArray(entity, name, (Object[]) value);
		} else if (value instanceof Collection) {
			createEntityCollection(entity, name, (Collection<?>) value);
		} else if (value instanceof Iterator) {
			createEntityIterator(entity, name, (Iterator<?>) value);
		} else {
			entity.addPart(name, createEntityPrimitiveBody(entity, value));
		}
	}

	/**
	 * The counter advances for every binding, named or not, so an unnamed third binding is named
	 * "2".
	 */
	protected void createEntityArgs(MultipartEntity entity, String prefix, IArgs args) throws IOException {
		int i = 0;
		Iterator<IArgs.IBinding> it = args.bindings();
		while (it.hasNext()) {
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

	protected void createEntityArray(MultipartEntity entity, String prefix, Object[] array) throws IOException {
		for (int i = 0; i < array.length; i++) {
			String name = String.valueOf(i);
			String tempName = StringTools.pathAppend(prefix, ".", name);
			Object value = array[i];
			createEntity(entity, tempName, value);
		}
	}

	protected void createEntityCollection(MultipartEntity entity, String prefix, Collection<?> collection)
			throws IOException {
		int i = 0;
		for (Object value : collection) {
			String name = String.valueOf(i);
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(entity, tempName, value);
			i++;
		}
	}

	/**
	 * The iterator is consumed; it cannot be encoded a second time.
	 */
	protected void createEntityIterator(MultipartEntity entity, String prefix, Iterator<?> it) throws IOException {
		int i = 0;
		while (it.hasNext()) {
			Object value = it.next();
			String name = String.valueOf(i);
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(entity, tempName, value);
			i++;
		}
	}

	/**
	 * Keys go through String.valueOf, so a null key yields the name "null". Part order follows the
	 * map's own iteration order.
	 */
	protected void createEntityMap(MultipartEntity entity, String prefix, Map<?, ?> map) throws IOException {
		for (Iterator<?> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			String name = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			String tempName = StringTools.pathAppend(prefix, ".", name);
			createEntity(entity, tempName, value);
		}
	}

	/**
	 * FileLocator is checked before ILocator so that it gets a FileBody. Files, locators and byte
	 * arrays become binary parts; everything else becomes a text part.
	 */
	protected ContentBody createEntityPrimitiveBody(MultipartEntity entity, Object value) throws IOException {
		if (value instanceof File) {
			File file = (File) value;
			return new FileBody(file, "application/octet-stream");
		}
		if (value instanceof FileLocator) {
			File file = ((FileLocator) value).getFile();
			return new FileBody(file, "application/octet-stream");
		}
		if (value instanceof ILocator) {
			return new LocatorBody((ILocator) value);
		}
		if (value instanceof ILocatorSupport) {
			return new LocatorBody(((ILocatorSupport) value).getLocator());
		}
		if (value instanceof byte[]) {
			return new ByteBody((byte[]) value);
		}
		return createEntityStringBody(entity, value);
	}

	protected ContentBody createEntityStringBody(MultipartEntity entity, Object value) throws IOException {
		return new StringBody(serialize(value), "text/plain", Charset.forName("UTF-8"));
	}

	@Override
	public String getContentType() {
		return "multipart/form-data";
	}

	/**
	 * A null value serializes to an empty string. A failed conversion is rethrown as IOException.
	 */
	protected String serialize(Object value) throws IOException {
		if (value == null) {
			return "";
		}
		if (value instanceof ILocator) {
			return new String(Base64.encode(LocatorTools.getBytes((ILocator) value)));
		}
		if (value instanceof ILocatorSupport) {
			return new String(Base64.encode(LocatorTools.getBytes(((ILocatorSupport) value).getLocator())));
		}
		if (value instanceof byte[]) {
			return new String(Base64.encode((byte[]) value));
		}
		try {
			return (String) ConverterRegistry.get().convert(value, String.class);
		} catch (ConversionException e) {
			throw new IOException(e);
		}
	}

}
