/*
 * Base for encoders that turn a value into an HTTP entity. It keeps a static registry keyed by
 * content type, which is filled when the class loads from the providers discovered for
 * IHttpEntityEncoder and can be extended through registerEncoder. The final encode only delegates
 * to basicEncode. convert and wrap are helpers that subclasses call before writing, as the JSON
 * encoder does; encode does not call them itself.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.encoding.Base64;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.provider.ProviderTools;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract common base implementation for {@link IHttpEntityEncoder}.
 * <ul>
 * <li>Centralizes the registration/lookup externally realized in
 * {@link ProviderTools}.
 * </ul>
 */
public abstract class HttpEntityEncoder implements IHttpEntityEncoder {

	private static final Logger Log = LoggerFactory.getLogger(HttpEntityEncoder.class);

	/**
	 * lookupEncoder returns null for a content type that has not been registered, and a second
	 * registration for the same type replaces the first.
	 */
	private static final Map<String, IHttpEntityEncoder> Registry = new HashMap<String, IHttpEntityEncoder>();

	static {
		// Runs once when the class is initialized, so encoders supplied by providers are present
		// before the first lookup.
		for (Iterator<IHttpEntityEncoder> ps = ProviderTools.providers(IHttpEntityEncoder.class); ps
				.hasNext();) {
			registerEncoder(ps.next());
		}
	}

	public static IHttpEntityEncoder lookupEncoder(String type) {
		return Registry.get(type);
	}

	public static void registerEncoder(IHttpEntityEncoder encoder) {
		Log.debug("registering encoder for '" + encoder.getContentType() + "'");
		Registry.put(encoder.getContentType(), encoder);
	}

	protected HttpEntityEncoder() {
		super();
	}

	protected abstract HttpEntity basicEncode(Object value) throws IOException;

	/**
	 * Convert special types: binary content (files, locators, byte arrays)
	 * becomes a Base64 string, a {@link Throwable} becomes an {@link IArgs}
	 * structure. Other values are returned unchanged.
	 */
	protected Object convert(Object value) throws IOException {
		// Each binary case reads the whole content into memory before Base64-encoding it, so a
		// large file becomes a correspondingly large string.
		if (value instanceof File) {
			byte[] data = FileTools.getBytes((File) value);
			return new String(Base64.encode(data));
		}
		if (value instanceof FileLocator) {
			File file = ((FileLocator) value).getFile();
			byte[] data = FileTools.getBytes(file);
			return new String(Base64.encode(data));
		}
		if (value instanceof ILocator) {
			byte[] data = LocatorTools.getBytes((ILocator) value);
			return new String(Base64.encode(data));
		}
		if (value instanceof ILocatorSupport) {
			byte[] data = LocatorTools.getBytes(((ILocatorSupport) value).getLocator());
			return new String(Base64.encode(data));
		}
		if (value instanceof byte[]) {
			return new String(Base64.encode((byte[]) value));
		}
		if (value instanceof Throwable) {
			return ExceptionTools.toArgs((Throwable) value, true, false);
		}
		return value;
	}

	@Override
	public final HttpEntity encode(Object value) throws IOException {
		// encode is final, so subclasses can change only basicEncode.
		return basicEncode(value);
	}

	/**
	 * Wrap the value in an {@link IArgs} container if it is not already a
	 * container type.
	 */
	protected Object wrap(Object value) {
		if (value instanceof IArgs) {
			return value;
		}
		if (value instanceof Map<?, ?>) {
			return value;
		}
		if (value instanceof Object[]) {
			return value;
		}
		if (value instanceof Collection<?>) {
			return value;
		}
		if (value instanceof Iterator<?>) {
			return value;
		}
		// Scalars, null and other objects become a named list with one binding, "_wrapped".
		// HttpEntityDecoder.decode removes this wrapper again when it receives a one-entry map
		// with that key.
		return Args.createNamed(new Object[] {"_wrapped", value});
	}

}
