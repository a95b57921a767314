package com.rentatix.application.document.processor;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.ui.UITools;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.File;

/**
 * Selects where to save a document: a target locator bound to a writable resource is the result
 * at once; for a transient or read only target the user is asked, the save dialog starting in the
 * search directory and proposing the local name of the target locator. The result is the locator
 * of the name chosen; the processor is cancelled if the user cancels.
 */
public class SaveSelector extends CommonDocumentProcessor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String applicationContext;

	private ILocator locator;

	private ILocator searchLocator;

	protected SaveSelector(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		// Only a target that is neither transient nor read only is used as is; no last directory
		// is recorded then.
		if (locator != null && !(locator instanceof TransientLocator) && !locator.isReadOnly()) {
			setResult(locator);
			ok();
			return;
		}
		String path = null;
		if (searchLocator != null) {
			path = searchLocator.getFullName();
		}
		String name = locator == null ? null : locator.getLocalName();
		String[] extensions = null;
		String[] names = null;
		String extension = getDocument().getType().getDefaultExtension();
		if (!StringTools.isEmpty(extension)) {
			// Default extension "pdf" gives the filters "*.pdf" (named "PDF") and "*.*". A type
			// without a default extension gets no filter.
			extensions = new String[] { "*." + extension, "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
			names = new String[] { extension.toUpperCase(), "*.*" }; //$NON-NLS-1$
		}
		// The start path joins the search directory and the proposed name: directory d and name n
		// become d/n.
		if (path != null && name != null) {
			path = new File(path, name).getPath();
		}
		String result = UITools.queryFilenameSave(Msg.getString("SaveSelector.Title"), //$NON-NLS-1$
				extensions, names, path, name, true);
		if (result == null) {
			cancel();
			return;
		}
		ILocator selected = ApplicationLocatorFactory.get().createLocator(result);
		// The parent directory is remembered under "save" for this context.
		LocatorUsage.get().setLastLocator("save", applicationContext, selected.getParent()); //$NON-NLS-1$
		setResult(selected);
		ok();
	}

	public String getApplicationContext() {
		return applicationContext;
	}

	public ILocator getLocator() {
		return locator;
	}

	public ILocator getSearchLocator() {
		return searchLocator;
	}

	public void setApplicationContext(String applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setSearchLocator(ILocator searchLocator) {
		this.searchLocator = searchLocator;
	}
}
