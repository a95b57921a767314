/*
 * Option -pd/--printdialog asks for the print dialog by setting the entry "silent" in the shared
 * processor args to "false".
 */
package com.rentatix.application.cli.option.common;

import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.Args;

public class CLIAPPrintDialog extends CommonCLIOptionProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("pd", "printdialog",
				"show print dialog");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option) {
		// Requires an Args already stored under ATTR_PROCESSORARGS, as CLIOPPrint.initOption does
		// when it sets silent to true.
		Args processorArgs = (Args) processor.getData(ATTR_PROCESSORARGS);
		processorArgs.put("silent", "false");
	}
}
