/*
 * Option -p/--print hands the document on top of the stack to the DocumentPrinterFactory functor.
 * initOption creates the shared Args with silent set to true, which CLIAPPrintDialog can switch to
 * false so the dialog is shown.
 */
package com.rentatix.application.cli.option.common;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.document.model.IDocument;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;

public class CLIOPPrint extends CommonCLIOptionMainProcessor {
	public static final int RC_CONTEXTNOTDOCUMENT = 10;

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("p", "print", "print current document");
	}

	@Override
	public void initOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		super.initOption(processor, option);
		Args args = Args.create();
		processor.setData(ATTR_PROCESSORARGS, args);
		args.put("silent", "true");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		// The document is peeked, not popped, so it stays available to later options.
		IDocument document = (IDocument) peek(processor, IDocument.class);
		Args args = (Args) processor.getData(ATTR_PROCESSORARGS);
		args.put("document", document);
		try {
			FunctorTools.perform(
					"com.rentatix.application.document.processor.DocumentPrinterFactory",
					args);
		} catch (Exception e) {
			// Any printer failure is rethrown wrapped in a CLIException, unlike CLIOPFile, which
			// swallows loader errors.
			throw new CLIException(e);
		}
	}

}
