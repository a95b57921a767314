/*
 * Builds new appearances for the annotations in the "annos" attribute, using the creator
 * registered for each annotation's subtype.
 */
package de.obvara.pdf.fixes;

import de.obvara.pdf.app.appearance.AppearanceCreatorRegistry;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;

import java.util.Iterator;
import java.util.List;

/**
 * Erzeugt über die AppearanceCreator neue Appearances für die hinterlegten
 * Annotationen.
 * 
 * 
 */
public class PDFixCreateAppearances extends PDDocFix {

	/**
	 * Attribut für die Liste der {@link PDAnnotation}s.
	 */
	public final static String ATTR_ANNOTATIONS = "annos"; //$NON-NLS-1$

	public PDFixCreateAppearances(Object owner, PDDocument doc) {
		super(owner, doc);
	}

	@Override
	protected String process() {
		String result = Fix.FIXED;

		List annos = (List) getAttribute(ATTR_ANNOTATIONS);
		// Unlike the other fixes, a missing list counts as fixed.
		if (annos == null) {
			return result;
		}
		Iterator iter = annos.iterator();
		while (iter.hasNext()) {
			PDAnnotation anno = (PDAnnotation) iter.next();
			IAppearanceCreator invoker = AppearanceCreatorRegistry.get()
					.lookupAppearanceCreator(anno.cosGetSubtype());
			// Annotations whose subtype has no registered creator are skipped and do not affect
			// the result.
			if (invoker != null) {
				anno.setAppearance(invoker.createAppearance(anno, null));
				if (anno.getAppearance() == null) {
					// Any text other than FIXED makes Fix.perform throw, wrapping this message in
					// a PDFFixException. Later annotations are still processed.
					result = "Appearance creation failed";
				}
			}
		}
		return result;
	}
}
