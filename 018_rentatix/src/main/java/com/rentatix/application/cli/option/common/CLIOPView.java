/*
 * Option -v/--view opens the document on top of the stack through the functor named by
 * DocumentViewerFactory.ID, passing the fresh Args from initOption with the document added.
 */
package com.rentatix.application.cli.option.common;

import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.document.model.IDocument;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;

public class CLIOPView extends CommonCLIOptionMainProcessor {
	public static final int RC_CONTEXTNOTDOCUMENT = 10;

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("v", "view", "view current document");
	}

	@Override
	public void initOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		super.initOption(processor, option);
		// Each use of the option stores a new Args under ATTR_PROCESSORARGS.
		processor.setData(ATTR_PROCESSORARGS, Args.create());
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		// Peek keeps the document on the stack, so -v can be followed by -p or -s on the same
		// document.
		IDocument document = (IDocument) peek(processor, IDocument.class);
		Args args = (Args) processor.getData(ATTR_PROCESSORARGS);
		args.put("document", document);
		try {
			FunctorTools.perform(DocumentViewerFactory.ID, args);
		} catch (Exception e) {
			// Any viewer failure is rethrown wrapped in a CLIException.
			throw new CLIException(e);
		}
	}

}
