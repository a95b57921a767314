/*
 * Implements the "affsvr"/"affsetvalueref" option, which works like set value but takes the value
 * from a file. It pops the field pushed by the field-selection option and treats the option value
 * as a file path. It reads the whole file into a string and writes that string into the field
 * through a form handler for the field's document.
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
import de.obvara.tools.file.FileTools;

import java.io.File;
import java.io.IOException;

public class CLIOPAcroFormFieldSetValueRef extends CommonCLIOptionMainProcessor {

	public static final int RC_CONTEXTNOTFIELD = 10;
	/**
	 * Covers both a missing file and a read failure; the two cases differ only in the exception
	 * message.
	 */
	public static final int RC_FILENOTFOUND = 11;

	public CLIOPAcroFormFieldSetValueRef() {
		super();
	}

	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("affsvr", "affsetvalueref",
				"acro form field set value by reference");
	}

	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		ClaptzLicenseTools.cliCheckProfessional(getLongOpt());
		PDAcroFormField field = pop(processor,
				PDAcroFormField.class);
		String fileName = option.getValue();
		File file = new File(fileName);
		// The existence check runs before reading, so a missing path gives a "not found" message
		// rather than an IO message.
		if (!file.exists()) {
			processor.setResultCode(RC_FILENOTFOUND);
			throw new CLIException("file '" + fileName + "' not found");
		}
		String value;
		try {
			value = FileTools.toString(file);
		} catch (IOException e) {
			processor.setResultCode(RC_FILENOTFOUND);
			throw new CLIException("file '" + fileName + "' IO exception");
		}
		IFormHandler formHandler = FormHandlerFactory.get().createFormHandler(
				field.getDoc(), null);
		// As with the plain set-value option, a null handler means nothing is written and no error
		// is raised.
		if (formHandler != null) {
			formHandler.setFieldValue(field, value);
		}
	}
}
