package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;

import java.util.List;

/**
 * Base for field objects whose scripts may rely on one document-level script, named by
 * getImplementationName and shared by every field using that implementation.
 */
public abstract class CommonScriptBasedObject implements IScriptBasedObject {
	public static final String WARNING_GENERATED_SCRIPT = "/* WARNING: This script was generated and might be deleted automatically! */\n\n"; //$NON-NLS-1$

	protected CommonScriptBasedObject() {
		super();
	}

	@Override
	public void commit(PDAcroFormField field) {
		// Scripts are regenerated first so the document script and the field scripts written below
		// match the current settings.
		generateScripts();
		if (getImplementationName() != null) {
			JSFieldTools.setDocumentJavaScript(field.getDoc(), getImplementationName(), //
					WARNING_GENERATED_SCRIPT + getImplementationScript());
		}
		basicCommit(field);
	}

	@Override
	public void release(PDAcroFormField field) {
		// Without an implementation name there is no document script to remove.
		if (getImplementationName() == null) {
			return;
		}
		boolean canRemove = true;
		// find if some other field uses this implementation
		PDAcroForm acroForm = field.getAcroForm();
		if (acroForm != null) {
			// The document script is kept while any other leaf field parses to an object with the
			// same implementation name; the field itself is skipped by comparing COS objects.
			List<PDAcroFormField> fields = acroForm.getAcroForm().collectLeafFields();
			if (fields != null) {
				for (PDAcroFormField o : fields) {
					if (o.cosGetObject().equals(field.cosGetObject())) {
						continue;
					}
					// other fields
					IScriptBasedObject object = parseObject(o);
					if (object instanceof CommonScriptBasedObject) {
						if (getImplementationName().equals(((CommonScriptBasedObject) object).getImplementationName())) {
							canRemove = false;
							break;
						}
					}
				}
			}
		}
		if (canRemove) {
			JSFieldTools.setDocumentJavaScript(field.getDoc(), getImplementationName(), null);
		}
	}

	/**
	 * Create the object of this kind described by the scripts of the given
	 * field.
	 * 
	 */
	protected abstract IScriptBasedObject parseObject(PDAcroFormField field);

	protected abstract void basicCommit(PDAcroFormField field);

	/**
	 * Generate the scripts for this rule/format
	 * 
	 */
	protected abstract void generateScripts();

	/**
	 * The type unique document script name of the implementation.
	 * 
	 */
	protected String getImplementationName() {
		// Null means no document script, so commit writes only the field scripts.
		return null;
	}

	/**
	 * The document implementation script.
	 * 
	 */
	protected String getImplementationScript() {
		return null;
	}

}
