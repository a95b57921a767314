/*
 * Option -c/--close makes the licensing automation call, pops the document off the processor's
 * stack and stops the viewer showing it, if there is one.
 */
package com.rentatix.application.cli.option.common;

import com.rentatix.application.processor.ViewerTools;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

public class CLIOPClose extends CommonCLIOptionMainProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("c", "close",
				"close viewer for current document");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		// Pop, unlike peek, removes the document, so options after this one can no longer reach
		// it.
		IDocument document = pop(processor, IDocument.class);
		IViewer viewer = ViewerTools.getViewer(document);
		// A document without a viewer is simply dropped; no error and no result code is set.
		if (viewer != null) {
			viewer.stop();
		}
	}
}
