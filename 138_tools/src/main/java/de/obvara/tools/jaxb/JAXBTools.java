package de.obvara.tools.jaxb;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

/**
 * Helpers for JAXB (Jakarta XML binding): cached contexts and unmarshalling.
 */
public class JAXBTools {

	/**
	 * Contexts are costly to build and can be shared between threads, so one is cached per class.
	 * Unmarshallers cannot be shared, so each call creates a new one.
	 */
	private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

	/**
	 * The (cached) {@link JAXBContext} for {@code clazz}.
	 * 
	 * @param clazz
	 * @return The {@link JAXBContext}
	 * @throws JAXBException
	 */
	public static JAXBContext getContext(Class<?> clazz) throws JAXBException {
		JAXBContext context = CONTEXTS.get(clazz);
		// Two threads may both build a context for the same class. The last put wins, and either
		// context works.
		if (context == null) {
			context = JAXBContext.newInstance(clazz);
			CONTEXTS.put(clazz, context);
		}
		return context;
	}

	/**
	 * A new {@link Unmarshaller} for {@code clazz}.
	 * 
	 * @param clazz
	 * @return The {@link Unmarshaller}
	 * @throws JAXBException
	 */
	public static Unmarshaller getUnmarshaller(Class<?> clazz)
			throws JAXBException {
		return getContext(clazz).createUnmarshaller();
	}

	/**
	 * The content of {@code locator} unmarshalled as {@code clazz}.
	 * 
	 * @param locator
	 * @param clazz
	 * @return The object
	 * @throws IOException
	 */
	public static <T> T unmarshalElement(ILocator locator, Class<T> clazz)
			throws IOException {
		InputStream is = locator.getInputStream();
		try {
			// The stream is closed even when unmarshalling fails.
			return unmarshalElement(is, clazz);
		} finally {
			StreamTools.close(is);
		}
	}

	/**
	 * The content of {@code is} unmarshalled as {@code clazz}; the stream is
	 * not closed.
	 * 
	 * @param is
	 * @param clazz
	 * @return The object
	 * @throws IOException
	 */
	public static <T> T unmarshalElement(InputStream is, Class<T> clazz)
			throws IOException {
		try {
			// Unmarshalling with a declared type does not check the root element name against
			// clazz. getValue removes the JAXBElement wrapper.
			return getUnmarshaller(clazz).unmarshal(new StreamSource(is), clazz)
					.getValue();
		} catch (JAXBException e) {
			throw new IOException("can not read " + clazz.getSimpleName(), e); //$NON-NLS-1$
		}
	}

	private JAXBTools() {
		super();
	}
}
