package de.obvara.pdf.fixes;

import de.obvara.pdf.app.colorspace.ColorSpaceCache;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDResources;

import java.util.Iterator;
import java.util.List;

/**
 * Ergänzt fehlende Defaultfarbräume in den verwendeten Ressourcen.
 * 
 * 
 */
public class PDCreateDefaultColorspaces extends PDDocFix {
	/**
	 * Attribut für die Liste der verwendeten {@link PDResources}.
	 */
	public final static String ATTR_USEDRESOURCES = "usedRes"; //$NON-NLS-1$

	/**
	 * Cachename für eine {@link PDResources}, bei der der defaultgrayfarbraum
	 * fehlt.
	 */
	public final static String CN_RES_DEFGRAY_MISSING = "defGrayMissing"; //$NON-NLS-1$

	/**
	 * Cachename für eine {@link PDResources}, bei der der defaultrgbfarbraum
	 * fehlt.
	 */
	public final static String CN_RES_DEFRGB_MISSING = "defRGBMissing"; //$NON-NLS-1$

	/**
	 * Cachename für eine {@link PDResources}, bei der der defaultcmykfarbraum
	 * fehlt.
	 */
	public final static String CN_RES_DEFCMYK_MISSING = "defCMYKMissing"; //$NON-NLS-1$

	private ColorSpaceCache cache;

	/**
	 * Ein neues PDCreateDefaultColorspaces erzeugen.
	 * 
	 */
	public PDCreateDefaultColorspaces(Object owner, PDDocument doc) {
		super(owner, doc);
	}

	/**
	 * Looked up once per fix instance for this fix's document, then reused for every resource.
	 */
	protected ColorSpaceCache getCache() {
		if (this.cache == null) {
			this.cache = ColorSpaceCache.get(getPDDoc());
		}
		return this.cache;
	}

	/**
	 * Methode um ein ressourcenobjekt um den defaultccmykfarbraum zu erweitern.
	 * Hier wird der ICC-Cmykfarbraum aus dem Cache hinterlegt.
	 * 
	 * @param resource
	 *            Das ressourcenobjekt, das um den defaultcmykfarbraum erweitert
	 *            werden soll.
	 */
	protected void importCMYK_ICCProfile(PDResources resource) {
		// If the cache has no CMYK ICC colour space, the resource is left as it is and no failure
		// is reported.
		PDColorSpace cs = getCache().getColorSpaceCmykIcc();
		if (cs == null) {
			return;
		}
		resource.addColorSpaceResource(PDColorSpace.CN_CS_DefaultCMYK, cs);
	}

	/**
	 * Methode um ein ressourcenobjekt um den defaultgrayfarbraum zu erweitern.
	 * Hier wird der ICC-Grayfarbraum aus dem Cache hinterlegt.
	 * 
	 * @param resource
	 *            Das ressourcenobjekt, das um den defaultgrayfarbraum erweitert
	 *            werden soll.
	 */
	protected void importGray_ICCProfile(PDResources resource) {
		// If the cache has no gray ICC colour space, the resource is left as it is and no failure
		// is reported.
		PDColorSpace cs = getCache().getColorSpaceGrayIcc();
		if (cs == null) {
			return;
		}
		resource.addColorSpaceResource(PDColorSpace.CN_CS_DefaultGray, cs);
	}

	/**
	 * Methode um ein ressourcenobjekt um den defaultrgbfarbraum zu erweitern.
	 * Hier wird der ICC-RGBfarbraum aus dem Cache hinterlegt.
	 * 
	 * @param resource
	 *            Das ressourcenobjekt, das um den defaultrgbfarbraum erweitert
	 *            werden soll.
	 */
	protected void importRGB_ICCProfile(PDResources resource) {
		// If the cache has no RGB ICC colour space, the resource is left as it is and no failure
		// is reported.
		PDColorSpace cs = getCache().getColorSpaceRgbIcc();
		if (cs == null) {
			return;
		}
		resource.addColorSpaceResource(PDColorSpace.CN_CS_DefaultRGB, cs);
	}

	@Override
	protected String process() {
		String result = Fix.FIXED;

		// Liste der verwendeten Ressourcen holen
		List list = (List) getAttribute(ATTR_USEDRESOURCES);
		// The ATTR_USEDRESOURCES attribute must hold a list of PDResources. A missing or empty
		// list is reported as FAILED.
		if (list == null || list.isEmpty()) {
			return Fix.FAILED;
		}

		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			// The three marker checks are independent, so one resource can get any combination of
			// default colour spaces. The result stays FIXED even when a colour space was missing
			// from the cache.
			PDResources resource = (PDResources) iter.next();

			// Ueberpruefen, ob default-grayfarbraum fehlt
			if (resource.getAttribute(CN_RES_DEFGRAY_MISSING) != null) {
				importGray_ICCProfile(resource);
			}

			// Ueberpruefen, ob default-cmykfarbraum fehlt
			if (resource.getAttribute(CN_RES_DEFCMYK_MISSING) != null) {
				importCMYK_ICCProfile(resource);
			}

			// Ueberpruefen, ob default-rgbfarbraum fehlt
			if (resource.getAttribute(CN_RES_DEFRGB_MISSING) != null) {
				importRGB_ICCProfile(resource);
			}
		}
		return result;
	}
}
