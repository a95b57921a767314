/*
 * Chooses a concrete encoder for a value at encode time and delegates the encoding to it. By
 * default the encoder is looked up by content type in the shared registry through four overridable
 * getters. Plain values go to text/plain, and binary values (files, locators, byte arrays) go to
 * application/octet-stream. Containers go to multipart/form-data when any element, direct or
 * nested, maps to a multipart or octet encoder, and otherwise to
 * application/x-www-form-urlencoded. The detect methods recurse through detectEncoder, so nesting
 * of any depth is inspected.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * An auto encoder detects a suitable encoder for the given value and
 * delegates the encoding to it.
 */
public class HttpEntityAutoEncoder extends HttpEntityEncoder {

	@Override
	protected HttpEntity basicEncode(Object value) throws IOException {
		IHttpEntityEncoder encoder = detectEncoder(value);
		// The encoder is null when the registry holds none under the chosen content type, for
		// example when no provider registered text/plain.
		if (encoder == null) {
			throw new IOException("no encoder for " + value);
		}
		return encoder.encode(value);
	}

	protected IHttpEntityEncoder detectEncoder(Object value) {
		// Container types are tested before the binary types, and the first match decides.
		if (value instanceof IArgs) {
			return detectEncoderArgs((IArgs) value);
		}
		if (value instanceof Map<?, ?>) {
			return detectEncoderMap((Map<?, ?>) value);
		}
		if (value instanceof Object[]) {
			return detectEncoderArray((Object[]) value);
		}
		if (value instanceof Collection<?>) {
			return detectEncoderCollection((Collection<?>) value);
		}
		if (value instanceof Iterator<?>) {
			return detectEncoderIterator((Iterator<?>) value);
		}
		if (value instanceof File) {
			return getEncoderBinary();
		}
		if (value instanceof FileLocator) {
			return getEncoderBinary();
		}
		if (value instanceof ILocator) {
			return getEncoderBinary();
		}
		if (value instanceof ILocatorSupport) {
			return getEncoderBinary();
		}
		if (value instanceof byte[]) {
			return getEncoderBinary();
		}
		// Everything else, including null, goes to the text/plain encoder.
		return getEncoderDefault();
	}

	protected IHttpEntityEncoder detectEncoderArgs(IArgs args) {
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			Object value = binding.getValue();
			IHttpEntityEncoder encoder = detectEncoder(value);
			// The scan stops at the first element that needs multipart. For example, a list
			// holding a String and a File yields multipart, because the File maps to the octet
			// encoder.
			if (isEnforceMultipart(encoder)) {
				return getEncoderCompositeMultipart();
			}
		}
		return getEncoderCompositeUrlEncoded();
	}

	protected IHttpEntityEncoder detectEncoderArray(Object[] array) {
		for (int i = 0; i < array.length; i++) {
			Object value = array[i];
			IHttpEntityEncoder encoder = detectEncoder(value);
			if (isEnforceMultipart(encoder)) {
				return getEncoderCompositeMultipart();
			}
		}
		return getEncoderCompositeUrlEncoded();
	}

	protected IHttpEntityEncoder detectEncoderCollection(Collection<?> collection) {
		for (Object value : collection) {
			IHttpEntityEncoder encoder = detectEncoder(value);
			if (isEnforceMultipart(encoder)) {
				return getEncoderCompositeMultipart();
			}
		}
		return getEncoderCompositeUrlEncoded();

	}

	protected IHttpEntityEncoder detectEncoderIterator(Iterator<?> it) {
		// Returns multipart without scanning the iterator, because scanning would consume elements
		// before the chosen encoder sees them.
		return getEncoderCompositeMultipart();

	}

	protected IHttpEntityEncoder detectEncoderMap(Map<?, ?> map) {
		for (Iterator<? extends Map.Entry<?,?>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<?,?> entry = it.next();
			Object value = entry.getValue();
			IHttpEntityEncoder encoder = detectEncoder(value);
			if (isEnforceMultipart(encoder)) {
				return getEncoderCompositeMultipart();
			}
		}
		return getEncoderCompositeUrlEncoded();
	}

	@Override
	public String getContentType() {
		// This string is the registry key if this encoder is registered, and it is not a MIME
		// type.
		return "auto";
	}

	protected IHttpEntityEncoder getEncoderBinary() {
		return lookupEncoder("application/octet-stream");
	}

	protected IHttpEntityEncoder getEncoderCompositeMultipart() {
		return lookupEncoder("multipart/form-data");
	}

	protected IHttpEntityEncoder getEncoderCompositeUrlEncoded() {
		return lookupEncoder("application/x-www-form-urlencoded");
	}

	protected IHttpEntityEncoder getEncoderDefault() {
		return lookupEncoder("text/plain");
	}

	protected boolean isEnforceMultipart(IHttpEntityEncoder encoder) {
		// The test uses instanceof, so subclasses of these two encoders also force multipart,
		// while an encoder from any other hierarchy does not.
		if (encoder instanceof HttpEntityMultipartFormDataEncoder) {
			return true;
		}
		if (encoder instanceof HttpEntityApplicationOctetEncoder) {
			return true;
		}
		return false;
	}
}
