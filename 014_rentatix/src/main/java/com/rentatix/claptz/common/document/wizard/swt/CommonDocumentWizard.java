package com.rentatix.claptz.common.document.wizard.swt;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * The base of the wizards that work on a document: the document is the argument "document" (a
 * document, or a reference to one, which is loaded and put back into the arguments), else the
 * current document.
 */
public abstract class CommonDocumentWizard extends CommonWizard {

	private static final ILogger Log = PACKAGE.Log;

	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	protected CommonDocumentWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	/**
	 * The document of this wizard, null if there is none (or it cannot be read).
	 */
	public IDocument getDocument() {
		try {
			return DocumentTools.getDocumentOrCurrent(getArgs(), ARG_DOCUMENT);
		} catch (IOException e) {
			Log.log(Level.WARN, "document of wizard can not be read", e); //$NON-NLS-1$
			return null;
		}
	}
}
