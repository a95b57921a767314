package de.obvara.pdf.font.outlet;

import java.util.Map;
import java.util.WeakHashMap;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;

/**
 * The access point to font factories. Each document gets its own factory (so fonts made for
 * it are shared within it and embedded); without a document a factory for standard and
 * platform fonts (not embedded) is used.
 */
public class FontOutlet {

	/**
	 * Shared by the whole process; set replaces it for all later get calls.
	 */
	private static FontOutlet ACTIVE = new FontOutlet();

	public static FontOutlet get() {
		return ACTIVE;
	}

	public static void set(FontOutlet outlet) {
		ACTIVE = outlet;
	}

	private IFontFactory defaultFactory;

	/**
	 * Weak keys: an entry goes away once its document is no longer reachable elsewhere.
	 */
	private final Map<PDDocument, IFontFactory> factories = new WeakHashMap<PDDocument, IFontFactory>();

	protected FontOutlet() {
		super();
	}

	protected IFontFactory createFontFactory(PDDocument doc) {
		StandardFontFactory factory = new StandardFontFactory();
		// Only factories made for a document embed new fonts.
		factory.setEmbedNew(doc != null);
		return factory;
	}

	/**
	 * @param doc the document the fonts are for, may be <code>null</code>
	 * @return the font factory for <code>doc</code>
	 */
	public synchronized IFontFactory lookupFontFactory(PDDocument doc) {
		if (doc == null) {
			if (defaultFactory == null) {
				defaultFactory = createFontFactory(null);
			}
			return defaultFactory;
		}
		// Under the lock, concurrent lookups for one document always get the same factory.
		return factories.computeIfAbsent(doc, this::createFontFactory);
	}

	/**
	 * Use <code>factory</code> for <code>doc</code> (for all documents without one if
	 * <code>doc</code> is <code>null</code>).
	 */
	public synchronized void registerFontFactory(PDDocument doc, IFontFactory factory) {
		if (doc == null) {
			// Setting null here makes the next lookup without a document create a fresh default.
			defaultFactory = factory;
		} else {
			factories.put(doc, factory);
		}
	}
}
