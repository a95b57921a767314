/*
 * Option -s/--save writes the document on top of the stack through the DocumentSaverFactory
 * functor, using the fresh Args created in initOption. An optional value names the target
 * location.
 */
package com.rentatix.application.cli.option.common;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.model.IDocument;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;

public class CLIOPSave extends CommonCLIOptionMainProcessor {
	public static final int RC_CONTEXTNOTDOCUMENT = 10;

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("s", "save", "saving");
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
		try {
			Object dc = peek(processor, IDocument.class);
			Args args = (Args) processor.getData(ATTR_PROCESSORARGS);
			String locatorString = option.getValue();
			// Without a value no locator entry is added and the target is left to the saver
			// factory; a given value is turned into a locator by DocumentLocatorFactory.
			if (locatorString != null) {
				args.put("locator", DocumentLocatorFactory.get()
						.createLocator(locatorString));
			}
			args.put("document", dc);
			FunctorTools
					.perform(
							"com.rentatix.application.document.processor.DocumentSaverFactory",
							args);
		} catch (Exception e) {
			// Every exception in the block, including a failed peek, cast or locator creation, is
			// rethrown wrapped in a CLIException.
			throw new CLIException(e);
		}
	}

}
