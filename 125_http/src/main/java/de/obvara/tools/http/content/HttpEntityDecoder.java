/*
 * Base for decoders that turn an HTTP entity back into a value. It keeps a static registry keyed
 * by content type, which is filled from discovered providers when the class loads. decode calls
 * the subclass's basicDecode and then unwraps a result map that holds only "_wrapped".
 * basicDecodeToLocator spools a body into memory or a temporary file and returns a locator for it.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.http.common.HttpConstants;
import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.provider.ProviderTools;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileCleaningTracker;
import org.apache.commons.io.output.DeferredFileOutputStream;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract common base implementation for {@link IHttpEntityDecoder}.
 * <ul>
 * <li>Centralizes the registration/lookup externally realized in
 * {@link ProviderTools}.
 * </ul>
 */
public abstract class HttpEntityDecoder implements IHttpEntityDecoder {

	/**
	 * commons-io's FileCleaningTracker deletes a tracked file once its marker object has been
	 * garbage collected.
	 */
	protected static FileCleaningTracker Tracker = new FileCleaningTracker();

	/**
	 * A plain HashMap, so a later registration for the same content type replaces the earlier one.
	 */
	private static final Map<String, IHttpEntityDecoder> Registry = new HashMap<String, IHttpEntityDecoder>();

	private static final Logger Log = LoggerFactory.getLogger(HttpEntityDecoder.class);

	static {
		for (Iterator<IHttpEntityDecoder> ps = ProviderTools.providers(IHttpEntityDecoder.class); ps
				.hasNext();) {
			registerDecoder(ps.next());
		}
	}

	public static IHttpEntityDecoder lookupDecoder(String type) {
		return Registry.get(type);
	}

	public static void registerDecoder(IHttpEntityDecoder decoder) {
		Log.debug("registering decoder for '" + decoder.getContentType() + "'");
		Registry.put(decoder.getContentType(), decoder);
	}

	/**
	 * The basic decoder function.
	 */
	protected abstract Object basicDecode(Header[] headers, HttpEntity entity)
			throws IOException;

	protected Object basicDecodeToLocator(HttpEntity entity, String filename) throws IOException {
		String charset = HttpTools.getHeaderElementParam(entity.getContentType(),
				"charset", HttpConstants.CHARSET_DEFAULT);
		File tempFile = FileTools.createTempFile(filename);
		DeferredFileOutputStream os = null;
		InputStream is = null;
		try {
			is = entity.getContent();
			// Bodies up to the 10000-byte threshold stay in memory, and larger ones are written to
			// tempFile.
			os = new DeferredFileOutputStream(10000, tempFile);
			StreamTools.copy(is, os);
		} finally {
			StreamTools.close(is);
			StreamTools.close(os);
		}
		Object locator = null;
		// isInMemory is read after close. A small body gives a byte-array locator named after the
		// temp file, and a large one gives a locator on the file itself. Both carry the charset
		// from the Content-Type header, or the default charset when none is given.
		if (os.isInMemory()) {
			byte[] data = os.getData();
			locator = new ByteArrayLocator(data, tempFile.getName());
			((ByteArrayLocator)locator).setCharset(charset);
		} else {
			locator = new FileLocator(tempFile);
			((FileLocator)locator).setCharset(charset);
		}
		// The temp file is deleted after the returned locator becomes unreachable, so callers must
		// keep the locator referenced while they read a file-backed body.
		Tracker.track(tempFile, locator);
		return locator;
	}

	@Override
	public final Object decode(Header[] headers, HttpEntity entity) throws IOException {
		Object decoded = basicDecode(headers, entity);
		if (decoded instanceof Map<?,?>) {
			Object wrapped = ((Map<?,?>) decoded).get("_wrapped");
			// Only a single-entry map with a non-null "_wrapped" value is unwrapped:
			// {"_wrapped":5} yields 5, while a map that also has other keys is returned whole.
			if (((Map<?,?>) decoded).size() == 1 && wrapped != null) {
				return wrapped;
			}
		}

		return decoded;
	}

}
