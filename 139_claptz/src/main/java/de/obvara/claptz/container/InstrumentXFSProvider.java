package de.obvara.claptz.container;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.impl.Instrument;
import de.obvara.tools.xfs.IXFSNode;
import de.obvara.tools.xfs.XFSScanner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides the instruments whose descriptors lie on the class path as
 * "instruments/&lt;id&gt;/instrument.xml" (in class directories or jar files).
 */
public class InstrumentXFSProvider implements IInstrumentProvider {

	/**
	 * The folder on the class path holding the instruments.
	 */
	public static final String ROOT = "instruments";

	/**
	 * Used both to scan for descriptors and to load them and their classes.
	 */
	private final ClassLoader classLoader;

	public InstrumentXFSProvider() {
		this(InstrumentXFSProvider.class.getClassLoader());
	}

	public InstrumentXFSProvider(ClassLoader classLoader) {
		super();
		this.classLoader = classLoader;
	}

	/**
	 * The directory holding the descriptor at <code>url</code>, <code>null</code> if it is not a
	 * file.
	 */
	protected File getBaseDir(URL url) {
		// A descriptor inside a jar file has no directory of its own.
		if (!"file".equals(url.getProtocol())) {
			return null;
		}
		try {
			return new File(url.toURI()).getParentFile();
		} catch (URISyntaxException | IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void installInstruments(InstrumentRegistry registry) throws InstrumentRegistryException {
		XFSScanner scanner = new XFSScanner();
		scanner.setClassLoader(classLoader);
		scanner.setRootPath(ROOT);
		// Only one level deep: "instruments/a/instrument.xml" matches,
		// "instruments/a/b/instrument.xml" does not.
		scanner.setPattern(ROOT + "/[^/]+/instrument\\.xml");
		List<String> paths = new ArrayList<>();
		try {
			// The scan finishes before any descriptor is read, so a failing instrument cannot cut
			// the scan short.
			scanner.scan((IXFSNode node) -> paths.add(node.getPath() + node.getName()));
		} catch (IOException e) {
			registry.reportBrokenInstrument(ROOT, e);
			return;
		}
		for (String path : paths) {
			URL url = classLoader.getResource(path);
			// A path the scanner found but the loader cannot resolve is skipped without a report.
			if (url == null) {
				continue;
			}
			try (InputStream is = url.openStream()) {
				registry.registerInstrument(Instrument.read(is, url.toString(), null, getBaseDir(url), classLoader));
			} catch (IOException | InstrumentRegistryException e) {
				registry.reportBrokenInstrument(url.toString(), e);
			}
		}
	}

}
