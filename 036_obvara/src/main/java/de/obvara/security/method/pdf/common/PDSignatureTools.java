/*
 * Lists the signature fields of a document's AcroForm, either all of them or filtered by whether
 * they are signed. getFields(PDDocument) collects the leaf fields whose type is signature. The
 * private overload applies an ITest predicate to that list, and getSignedFields and
 * getUnsignedFields supply the two predicates.
 */
package de.obvara.security.method.pdf.common;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Some PDF signature specific convenience methods.
 * 
 */
public class PDSignatureTools {

	public static List<PDAFSignatureField> getFields(PDDocument doc) {
		// A null document, a missing AcroForm or a null top-level field list yields an immutable
		// empty list.
		if ((doc == null) || (doc.getAcroForm() == null)) {
			return Collections.emptyList();
		}
		List fields = doc.getAcroForm().getFields();
		if (fields == null) {
			return Collections.emptyList();
		}
		List<PDAFSignatureField> result = new ArrayList<PDAFSignatureField>(3);
		// Leaf fields are walked rather than the top-level list, so signature fields nested under
		// parent fields are found; isTypeSig guards the cast.
		for (Iterator i = doc.getAcroForm().collectLeafFields().iterator(); i.hasNext();) {
			PDAcroFormField field = (PDAcroFormField) i.next();
			if (field.isTypeSig()) {
				result.add((PDAFSignatureField) field);
			}
		}
		return result;
	}

	private static List<PDAFSignatureField> getFields(PDDocument doc, ITest<PDAFSignatureField> test) {
		List<PDAFSignatureField> fields = getFields(doc);
		// The empty list is returned as is instead of building a new one.
		if (fields.isEmpty()) {
			return fields;
		}
		List<PDAFSignatureField> result = new ArrayList<PDAFSignatureField>(fields.size());
		for (Iterator<PDAFSignatureField> it = fields.iterator(); it.hasNext();) {
			PDAFSignatureField sigField = it.next();
			if (test.accept(sigField)) {
				result.add(sigField);
			}
		}
		return result;
	}

	public static List<PDAFSignatureField> getSignedFields(PDDocument doc) {
		return getFields(doc, new ITest<PDAFSignatureField>() {
			public boolean accept(PDAFSignatureField obj) {
				return obj.isSigned();
			}
		});
	}

	public static List<PDAFSignatureField> getUnsignedFields(PDDocument doc) {
		return getFields(doc, new ITest<PDAFSignatureField>() {
			public boolean accept(PDAFSignatureField obj) {
				return !obj.isSigned();
			}
		});
	}

	private PDSignatureTools() {
	}

	/**
	 * Package-private predicate used by the private filter overload.
	 */
	static interface ITest<T> {
		boolean accept(T obj);
	}
}
