package com.rentatix.application.document.processor;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.ui.UITools;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.message.IMessageBundle;

/**
 * Selects the locator of a document to load: the locator it was given, else the file the user
 * chooses in the open dialog. The result is the locator; the processor is cancelled if the user
 * cancels.
 */
@SuppressWarnings("rawtypes")
public class LoadSelector extends CommonProcessor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String applicationContext;

	private IDocumentType[] documentTypes;

	private ILocator locator;

	private ILocator searchLocator;

	protected LoadSelector(IFactory factory) {
		super(factory);
	}

	@Override
	protected Object basicGetResult() {
		return locator;
	}

	@Override
	protected void basicRun() throws Exception {
		// A given locator is returned without a dialog, and no last directory is recorded.
		if (locator != null) {
			ok();
			return;
		}
		String[] extensions;
		String[] names;
		// Without a type filter, every document type is offered.
		if (documentTypes == null) {
			extensions = DocumentTools.getAllFilterExtensions();
			names = DocumentTools.getAllFilterNames();
		} else {
			extensions = DocumentTools.getFilterExtensionsCompressed(documentTypes);
			names = DocumentTools.getFilterNamesCompressed(documentTypes);
		}
		// The dialog starts in the search directory, if there is one.
		String path = searchLocator == null ? null : searchLocator.getFullName();
		String result = UITools.queryFilenameLoad(Msg.getString("LoadSelector.Title"), //$NON-NLS-1$
				extensions, names, path);
		// A null name means the user cancelled the dialog.
		if (result == null) {
			cancel();
			return;
		}
		// An IOException from createLocator propagates out of basicRun.
		locator = ApplicationLocatorFactory.get().createLocator(result);
		// The parent directory is remembered under "open" for this context. LoadSelectorFactory
		// reads it as the start directory next time.
		LocatorUsage.get().setLastLocator("open", applicationContext, locator.getParent()); //$NON-NLS-1$
		ok();
	}

	public String getApplicationContext() {
		return applicationContext;
	}

	public IDocumentType[] getDocumentTypes() {
		return documentTypes;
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

	public void setDocumentTypes(IDocumentType[] documentTypes) {
		this.documentTypes = documentTypes;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setSearchLocator(ILocator searchLocator) {
		this.searchLocator = searchLocator;
	}
}
