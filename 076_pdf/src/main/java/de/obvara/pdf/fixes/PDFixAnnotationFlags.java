package de.obvara.pdf.fixes;

import de.obvara.pdf.app.appearance.AppearanceCreatorRegistry;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.AnnotationFlags;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Diese Korrekturklasse prüft die Flags der Annotationen aller Seiten. Fehlt
 * das Flag, wird das Print-Flag gesetzt; nicht druckbare oder nicht sichtbare
 * Annotationen werden entfernt. Zusätzlich werden C-Einträge entfernt und bei
 * Buttons die Appearances D und R entfernt sowie N auf den aktuellen Zustand
 * gesetzt.
 */
public class PDFixAnnotationFlags extends PDDocFix {

	/**
	 * Ein neues PDFixAnnotationFlags erzeugen.
	 * 
	 */
	public PDFixAnnotationFlags(Object owner, PDDocument doc) {
		super(owner, doc);
	}

	/**
	 * Returns null when no creator is registered for the annotation's subtype. Otherwise it
	 * returns the dictionary of the newly created appearance.
	 */
	protected COSDictionary createAppearance(PDAnnotation annotation) {
		IAppearanceCreator invoker = AppearanceCreatorRegistry.get()
				.lookupAppearanceCreator(annotation.cosGetSubtype());
		if (invoker == null) {
			return null;
		}
		PDAppearance app = invoker.createAppearance(annotation, null);
		return app.cosGetDict();
	}

	private void dispose(PDAnnotation anno) {
		anno.dispose();
	}

	/**
	 * N can be a dictionary of state streams or a single stream. For a dictionary, the stream
	 * whose key equals the state is returned, or null if none matches. Otherwise N itself is
	 * returned as a stream.
	 */
	protected COSStream findAppearance(COSDictionary apdict, COSObject state) {
		if (apdict.get(PDAppearance.DK_N).asDictionary() != null) {
			Iterator iter = apdict.get(PDAppearance.DK_N).asDictionary()
					.entryIterator();
			while (iter.hasNext()) {
				Map.Entry element = (Map.Entry) iter.next();
				if (element.getKey().equals(state)) {
					return (COSStream) element.getValue();
				}
			}
			return null;
		} else {
			return apdict.get(PDAppearance.DK_N).asStream();
		}
	}

	@Override
	protected String process() {
		String result = Fix.FIXED;
		PDPage page = getPDDoc().getPageTree().getFirstPage();
		while (page != null) {
			List annotations = page.getAnnotations();

			if (annotations == null) {
				page = page.getNextPage();
				continue;
			}

			Iterator iter = annotations.iterator();
			while (iter.hasNext()) {
				PDAnnotation annotation = (PDAnnotation) iter.next();
				COSDictionary annotdict = annotation.cosGetDict();
				// Annotations without an F entry get the Print flag. Annotations with flags are
				// disposed when they are not printable, or when they are invisible, hidden or
				// noView.
				if (!annotdict.containsKey(PDAnnotation.DK_F)) {
					AnnotationFlags flags = new AnnotationFlags(annotation);
					// PrintFlag (bit = 3) ist laut PDF/A-1 Standard zu setzen
					flags.setPrint(true);
				} else {
					AnnotationFlags flags = annotation.getFlags();
					if (!flags.isPrint()) {
						dispose(annotation);
					}
					// Both checks can match the same annotation, so dispose may run twice on it.
					// The C and AP edits below still run for a disposed annotation.
					if (flags.isInvisible() || flags.isHidden()
							|| flags.isNoView()) {
						dispose(annotation);
					}
				}

				// C-Eintrag entfernen
				if (annotdict.containsKey(PDAnnotation.DK_C)) {
					annotdict.remove(PDAnnotation.DK_C);
				}
				if (annotdict.containsKey(PDAnnotation.DK_AP)) {
					// An annotation counts as a button if its own FT is Btn, or if it is a widget
					// whose logical root field is a button.
					if ((annotdict.containsKey(PDAcroFormField.DK_FT)
							&& annotdict
									.get(PDAcroFormField.DK_FT)
									.asName()
									.equals(PDAcroFormField.CN_FT_Btn))
							|| (annotation instanceof PDWidgetAnnotation && ((PDWidgetAnnotation) annotation)
									.getAcroFormField()
									.getLogicalRoot()
									.isTypeBtn())) {
						// dictionary holen und eintrag d und r daraus
						// entfernen (D - Down für Press, r - Roll über )
						COSDictionary apdict = annotdict
								.get(PDAnnotation.DK_AP).asDictionary();
						if (apdict.containsKey(PDAppearance.DK_D)) {
							apdict.remove(PDAppearance.DK_D);
						}
						if (apdict.containsKey(PDAppearance.DK_R)) {
							apdict.remove(PDAppearance.DK_R);
						}
						// über AS bei N die passende Appearance suchen
						COSObject state = annotdict
								.get(PDWidgetAnnotation.DK_AS);
						// The AS value picks the matching stream in N. If N is a single stream, it
						// is used whatever AS holds.
						COSStream copyStream = findAppearance(apdict, state);

						// nichts gefunden
						if (copyStream == null) {
							// Appearance neu erstellen
							apdict = createAppearance(annotation);
							if (apdict != null) {
								copyStream = findAppearance(apdict, state);
								if (copyStream != null) {
									annotdict.put(PDAnnotation.DK_AP, apdict);
								}
							}
						}

						// Annotation ist komplett invalid
						if (copyStream == null) {
							// Annotation mit fehler markieren
							result = Fix.FAILED;
							// N is left untouched and the whole run is reported as FAILED, but the
							// remaining annotations are still processed.
							continue;
						} else {
							// Wert für N überschreiben
							apdict.put(PDAppearance.DK_N, copyStream);
						}
					}
				}
			}
			page = page.getNextPage();
		}
		return result;
	}
}
