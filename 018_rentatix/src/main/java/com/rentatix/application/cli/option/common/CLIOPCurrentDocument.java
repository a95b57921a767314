/*
 * Option -cd/--currentdocument pushes the document of the current application window onto the
 * processor's stack, where following options such as print, save or view peek at it.
 */
package com.rentatix.application.cli.option.common;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

public class CLIOPCurrentDocument extends CommonCLIOptionMainProcessor {
	/**
	 * Result code 10, set just before the CLIException when the window subject is not an
	 * IDocumentProcessor.
	 */
	public static final int RC_NOCURRENTDOCUMENT = 10;

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("cd", "currentdocument",
				"push current document");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);

		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		IApplicationSubject subject = window.getSubject();
		// Only subjects that implement IDocumentProcessor carry a document here; any other
		// subject, including null, takes the else branch and fails.
		if (subject instanceof IDocumentProcessor) {
			IDocumentProcessor dp = (IDocumentProcessor) subject;
			push(processor, dp.getDocument());
		} else {
			processor.setResultCode(RC_NOCURRENTDOCUMENT);
			throw new CLIException("no current document");
		}
	}
}
