/*
 * Option -sa/--saveall saves the document of every viewer view part in all application windows. It
 * ignores the processor's stack and builds a new Args per document for the DocumentSaverFactory
 * functor.
 */
package com.rentatix.application.cli.option.common;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CLIOPSaveAll extends CommonCLIOptionMainProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("sa", "saveall", "save all documents");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		// Viewers from all windows are first gathered into this list in window order, then saved
		// in a second loop; view parts that are not IViewer are skipped.
		List<IViewer> toSave = new ArrayList<IViewer>();
		IApplicationWindow[] windows = ApplicationTools.getApplicationWindows();
		for (int i = 0; i < windows.length; i++) {
			IViewPart[] viewParts = windows[i].getViewParts();
			for (int j = 0; j < viewParts.length; j++) {
				IViewPart vp = viewParts[j];
				if (vp instanceof IViewer) {
					toSave.add((IViewer) vp);
				}
			}
		}
		for (Iterator iter = toSave.iterator(); iter.hasNext();) {
			IViewer viewer = (IViewer) iter.next();
			Args args = Args.create();
			// Only the document is passed, with no locator entry, so the saver factory decides
			// where it is written.
			args.put("document", viewer.getDocument());
			try {
				FunctorTools
						.perform(
								"com.rentatix.application.document.processor.DocumentSaverFactory",
								args);
			} catch (Exception e) {
				// The first failure ends the loop, so viewers after it in the list are not saved.
				throw new CLIException(e);
			}
		}
	}

}
