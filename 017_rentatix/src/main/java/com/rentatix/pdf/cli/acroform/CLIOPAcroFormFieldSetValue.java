/*
 * Implements the "affsv"/"affsetvalue" option: pops the AcroForm field left on the processor's
 * stack by a field-selection option and writes the option's value into it. The write goes through
 * a form handler created for the field's own document.
 */
package com.rentatix.pdf.cli.acroform;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.acroform.IFormHandler;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

public class CLIOPAcroFormFieldSetValue extends CommonCLIOptionMainProcessor {

	public static final int RC_CONTEXTNOTFIELD = 10;

	public CLIOPAcroFormFieldSetValue() {
		super();
	}

	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("affsv", "affsetvalue",
				"acro form field set value");
	}

	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		ClaptzLicenseTools.cliCheckProfessional(getLongOpt());
		// Because pop removes the field, setting a value again requires selecting the field again.
		PDAcroFormField field = pop(processor,
				PDAcroFormField.class);
		String value = option.getValue();
		// A new handler is created on each call for the field's document, with null as the second
		// argument.
		IFormHandler formHandler = FormHandlerFactory.get().createFormHandler(
				field.getDoc(), null);
		// If the factory returns no handler, the value is not set, no result code is set and no
		// exception is thrown.
		if (formHandler != null) {
			formHandler.setFieldValue(field, value);
		}
	}
}
