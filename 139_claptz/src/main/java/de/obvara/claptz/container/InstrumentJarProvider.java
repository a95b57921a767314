package de.obvara.claptz.container;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.impl.Instrument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Provides the instruments packed as jar files carrying their descriptor as
 * "META-INF/instrument.xml": those on the class path, or a single jar file given (whose classes
 * the instrument then loads).
 */
public class InstrumentJarProvider implements IInstrumentProvider {

	/**
	 * The descriptor in the jar file.
	 */
	public static final String DESCRIPTOR = "META-INF/instrument.xml";

	/**
	 * Null means the descriptors on the class path; otherwise only the descriptor inside this jar
	 * is read.
	 */
	private final File jar;

	public InstrumentJarProvider() {
		this(null);
	}

	/**
	 * The provider for the instrument in <code>jar</code>.
	 */
	public InstrumentJarProvider(File jar) {
		super();
		this.jar = jar;
	}

	@Override
	public void installInstruments(InstrumentRegistry registry) throws InstrumentRegistryException {
		ClassLoader classLoader;
		Enumeration<URL> urls;
		try {
			if (jar == null) {
				// Every jar on the class path may carry its own descriptor, so all of them are
				// collected.
				classLoader = InstrumentJarProvider.class.getClassLoader();
				urls = classLoader.getResources(DESCRIPTOR);
			} else {
				URLClassLoader jarLoader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
						InstrumentJarProvider.class.getClassLoader());
				classLoader = jarLoader;
				// findResource searches only the jar's own URL, not the parent loader, so a
				// descriptor elsewhere on the class path is never taken for this jar.
				URL url = jarLoader.findResource(DESCRIPTOR);
				urls = url == null ? Collections.emptyEnumeration() : Collections.enumeration(Collections
						.singletonList(url));
				if (url == null) {
					registry.reportBrokenInstrument(jar.getPath(), new InstrumentRegistryException("no " + DESCRIPTOR
							+ " in " + jar));
				}
			}
		} catch (MalformedURLException e) {
			// Only the jar branch converts a file to a URL, so the failure is reported under the
			// jar.
			registry.reportBrokenInstrument(String.valueOf(jar), e);
			return;
		} catch (IOException e) {
			// Only the class path lookup gets here, so no single jar can be named.
			registry.reportBrokenInstrument(DESCRIPTOR, e);
			return;
		}
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			// A broken descriptor is reported and the loop goes on with the next one.
			try (InputStream is = url.openStream()) {
				registry.registerInstrument(Instrument.read(is, url.toString(), null, null, classLoader));
			} catch (IOException | InstrumentRegistryException e) {
				registry.reportBrokenInstrument(url.toString(), e);
			}
		}
	}

}
