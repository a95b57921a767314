/*
 * Option -f/--file loads the document named by its value through the DocumentLoaderFactory functor
 * and pushes it onto the processor's stack. initOption gives each use a fresh Args map, which
 * other options such as -pd may fill before processOption adds the locator.
 */
package com.rentatix.application.cli.option.common;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.document.model.IDocument;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIArgProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;

public class CLIOPFile extends CommonCLIOptionMainProcessor implements
		ICLIArgProcessor {

	public static final int RC_NOTSUPPORTED = 10;

	public static final int RC_LOADFAILED = 11;

	/**
	 * Claims every bare argument, so any unlabeled command-line value is treated as a file to
	 * open.
	 */
	public boolean canProcessArgument(String argument) {
		return true;
	}

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("f", "file", "open file");
	}

	@Override
	public void initOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		super.initOption(processor, option);
		processor.setData(ATTR_PROCESSORARGS, Args.create());
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		String location = option.getValue();
		// A null or empty value fails with result code 1 before any loading is tried.
		if ((location == null) || (location.length() == 0)) {
			processor.setResultCode(1);
			throw new CLIException("missing argument");
		}
		Args args = (Args) processor.getData(ATTR_PROCESSORARGS);
		args.put("locator", location);
		IDocument document = null;
		// Any loader exception is swallowed, so a thrown error and a null result both end with
		// RC_LOADFAILED (11).
		try {
			document = (IDocument) FunctorTools.perform(
					"com.rentatix.application.document.processor.DocumentLoaderFactory",
					args);
		} catch (Exception e) {
			// ignore
		}
		if (document != null) {
			push(processor, document);
			document.release(document);
		} else {
			processor.setResultCode(RC_LOADFAILED);
			throw new CLIException("file not loaded");
		}
	}

}
