/*
 * Implements the "aff"/"affield" command-line option, which selects a form field for later
 * options. It reads the document from the CLI processor's stack, finds the AcroForm field named by
 * the option value and pushes that field onto the stack. Each failure sets a result code on the
 * processor before throwing, so callers get both the exception and a numeric code.
 */
package com.rentatix.pdf.cli.acroform;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

public class CLIOPAcroFormField extends CommonCLIOptionMainProcessor {

	/**
	 * Used both when the PDF has no AcroForm and when the named field is absent; the non-PDF case
	 * uses the literal 10 instead.
	 */
	public static final int RC_FIELDNOTFOUND = 11;

	public CLIOPAcroFormField() {
		super();
	}

	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("aff", "affield",
				"select acro form field");
	}

	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		// The automation and professional-license checks run before any stack access.
		ClaptzLicenseTools.cliStartAutomation(processor);
		ClaptzLicenseTools.cliCheckProfessional(getLongOpt());
		IDocument doc = (IDocument) peek(processor, IDocument.class);
		// The document's implementation must be a PDDocument; the cast below depends on this
		// check.
		if (!((doc.getImpl()) instanceof PDDocument)) {
			processor.setResultCode(10);
			throw new CLIException("cli context not a pdf document");
		}
		PDDocument pdoc = (PDDocument) doc.getImpl();
		PDAcroForm form = pdoc.getAcroForm();
		if (form == null) {
			processor.setResultCode(RC_FIELDNOTFOUND);
			throw new CLIException("acro form not found");
		}
		String name = option.getValue();
		// The raw option value is passed unchanged as the field name to look up.
		PDAcroFormField field = form.getField(name);
		if (field == null) {
			processor.setResultCode(RC_FIELDNOTFOUND);
			throw new CLIException("acro form field '" + name + "' not found");
		}
		// The pushed field is what the set-value options pop, so this option must come before
		// them.
		push(processor, field);
	}
}
