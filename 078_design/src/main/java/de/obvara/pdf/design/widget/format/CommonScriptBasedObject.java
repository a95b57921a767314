/*
 * Generated JavaScript for a form field is written in two places. When a subclass names an
 * implementation, commit first calls generateScripts, then stores a shared document-level script
 * under that name, headed by a warning line, and finally lets basicCommit write the field's own
 * actions. release deletes that document script only if no other leaf field in the same form
 * parses, through parseObject, to an object with the same implementation name. Subclasses
 * therefore supply generateScripts, basicCommit and parseObject, and may override the two
 * implementation getters.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;

import java.util.Iterator;
import java.util.List;

public abstract class CommonScriptBasedObject implements IScriptBasedObject {

	/**
	 * Prepended to every document-level script stored by commit, ahead of the script text.
	 */
	public static final String WARNING_GENERATED_SCRIPT = "/* WARNING: This script was generated and might be deleted automatically! */\n\n";

	protected CommonScriptBasedObject() {
		super();
	}

	abstract protected void basicCommit(PDAcroFormField field);

	public void commit(PDAcroFormField field) {
		generateScripts();
		// With the default null name no document-level script is written, and only basicCommit
		// runs.
		if (getImplementationName() != null) {
			JSFieldTools.setDocumentJavaScript(field.getDoc(),
					getImplementationName(), WARNING_GENERATED_SCRIPT
							+ getImplementationScript());
		}
		// Runs after generateScripts, so the field actions receive the freshly generated scripts.
		basicCommit(field);
	}

	abstract protected void generateScripts();

	protected String getImplementationName() {
		return null;
	}

	protected String getImplementationScript() {
		return null;
	}

	abstract protected IScriptBasedObject parseObject(PDAcroFormField field);

	public void release(PDAcroFormField field) {
		// A null name also makes release a no-op; this check keeps the equals call further down
		// from being called on null.
		if (getImplementationName() != null) {
			boolean deleteDocumentJS = true;
			final PDAcroForm form = field.getAcroForm();
			if (form != null) {
				// Every leaf field of the form is scanned; fields are matched by equal underlying
				// COS objects rather than by wrapper identity.
				final List fields = form.getAcroForm().collectLeafFields();
				if (fields != null) {
					for (final Iterator i = fields.iterator(); i.hasNext();) {
						final PDAcroFormField leafField = (PDAcroFormField) i
								.next();
						if (leafField.cosGetObject().equals(
								field.cosGetObject())) {
							// Don't compare it with itself.
							// Keep in mind, that the field is NOT updated at this time!
							continue;
						}
						// Each other field is re-parsed with this subclass's parser, so only
						// objects of the same family are compared.
						final IScriptBasedObject object = parseObject(leafField);
						if (object instanceof CommonScriptBasedObject) {
							final CommonScriptBasedObject scriptObject = (CommonScriptBasedObject) object;
							if (getImplementationName().equals(
									scriptObject.getImplementationName())) {
								// One other user of the same name is enough to keep the shared
								// script.
								deleteDocumentJS = false;
								break;
							}
						}
					}
				}
			}
			if (deleteDocumentJS) {
				// Reached when the form is missing, has no leaf list, or no other field shares the
				// name; the named document script is set to null.
				JSFieldTools.setDocumentJavaScript(field.getDoc(),
						getImplementationName(), null);
			}
		}
	}
}
