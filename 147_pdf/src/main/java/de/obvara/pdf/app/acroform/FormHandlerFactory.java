package de.obvara.pdf.app.acroform;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;

import java.util.Iterator;
import java.util.Map;

/**
 * Creates the {@link IFormHandler} for a document.
 */
public class FormHandlerFactory {

	/**
	 * The form handler of this library: values are written to the fields and the appearances of
	 * the changed fields rebuilt. Calculation scripts are not run (there is no script
	 * environment); a recalculation rebuilds the appearances of the fields in calculation order.
	 */
	protected static class CommonFormHandler implements IFormHandler {

		private final PDDocument document;

		private final Map options;

		protected CommonFormHandler(PDDocument document, Map options) {
			super();
			this.document = document;
			this.options = options;
		}

		public PDDocument getDocument() {
			return document;
		}

		public Map getOptions() {
			return options;
		}

		@Override
		public void recalculate() {
			// Without a document, an AcroForm or a /CO array, recalculation does nothing; a form
			// without calculation order has nothing to rebuild.
			PDAcroForm form = getDocument() == null ? null : getDocument().getAcroForm();
			if (form == null) {
				return;
			}
			COSObject order = form.cosGetField(PDAcroForm.DK_CO);
			COSArray orderArray = order == null ? null : order.asArray();
			if (orderArray == null) {
				return;
			}
			for (Iterator it = orderArray.iterator(); it.hasNext();) {
				COSObject entry = (COSObject) it.next();
				// Entries of /CO that do not resolve to a dictionary are skipped rather than
				// failing the whole pass.
				if (entry.asDictionary() == null) {
					continue;
				}
				// Appearances are rebuilt in the order of /CO, so a field listed later sees the
				// state left by the earlier ones.
				PDAcroFormField field = PDAcroFormField.META.createFromCos(entry);
				AppearanceCreatorTools.createAppearance(field);
			}
		}

		@Override
		public void setFieldValue(PDAcroFormField field, Object value) {
			// A signature value requires a signature field; the cast fails for any other field. No
			// appearance is rebuilt and no recalculation runs for signatures.
			if (value instanceof PDSignature) {
				((PDAFSignatureField) field).setSignature((PDSignature) value);
				PDAcroForm form = field.getAcroForm();
				if (form != null) {
					// The flags are ORed in, so existing bits are kept; both "signatures exist"
					// and "append only" are set together.
					form.setSigFlags(form.getSigFlags() | PDAcroForm.SIGFLAG_SIGNATURES_EXIST
							| PDAcroForm.SIGFLAG_APPEND_ONLY);
				}
				return;
			}
			// A null value clears the value string; any other object is stored by its
			// String.valueOf form, e.g. Integer 42 becomes "42".
			field.setValueString(value == null ? null : String.valueOf(value));
			AppearanceCreatorTools.createAppearance(field);
			// Recalculation follows the field's own appearance, so calculated fields are rebuilt
			// after the value they may depend on.
			recalculate();
		}
	}

	private static FormHandlerFactory Active;

	public static synchronized FormHandlerFactory get() {
		// Created on first use; the method is synchronized so concurrent callers share one
		// instance.
		if (Active == null) {
			Active = new FormHandlerFactory();
		}
		return Active;
	}

	protected FormHandlerFactory() {
		super();
	}

	/**
	 * A form handler for <code>document</code>; <code>options</code> may be null.
	 */
	public IFormHandler createFormHandler(PDDocument document, Map options) {
		// A null document yields no handler instead of a handler that could only fail.
		if (document == null) {
			return null;
		}
		return new CommonFormHandler(document, options);
	}
}
