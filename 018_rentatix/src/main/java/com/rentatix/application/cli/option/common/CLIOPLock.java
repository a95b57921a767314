/*
 * Option -lock marks the document on top of the processor's stack as read only through its
 * locator.
 */
package com.rentatix.application.cli.option.common;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.document.model.IDocument;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

public class CLIOPLock extends CommonCLIOptionMainProcessor {
	public final static int RC_CONTEXTNOTDOCUMENT = 10;

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("lock", "lock",
				"set the current document to read only");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		// Peek leaves the document in place, so a following option such as save or view acts on
		// the same, now read-only, document.
		IDocument document = (IDocument) peek(processor, IDocument.class);
		document.getLocator().setReadOnly();
	}

}
