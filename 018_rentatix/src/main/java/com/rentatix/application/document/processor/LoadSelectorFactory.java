package com.rentatix.application.document.processor;

import com.rentatix.application.common.ApplicationLocatorFactory;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.LocatorUsage;

import java.io.IOException;

/**
 * Creates a {@link LoadSelector}: with the "locator" argument the selector yields that locator,
 * else it asks the user for a file, starting in the "directory" argument (or where the last file
 * was opened) and offering the types of "documentTypeFilter" (or all document types).
 */
@SuppressWarnings("rawtypes")
public class LoadSelectorFactory extends CommonProcessorFactory {
	public static final String ID = "com.rentatix.application.document.processor.LoadSelectorFactory"; //$NON-NLS-1$

	public LoadSelectorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		LoadSelector instance = new LoadSelector(this);
		// With a "locator" argument, the selector yields it without asking.
		instance.setLocator(ArgTools.getLocator(args, "locator", null, ApplicationLocatorFactory.get())); //$NON-NLS-1$
		String context = ArgTools.getString(args, "locatorApplicationContext", null); //$NON-NLS-1$
		instance.setApplicationContext(context);
		// "documentTypeFilter" must be absent or an IDocumentType[]; any other type throws
		// ClassCastException.
		instance.setDocumentTypes((IDocumentType[]) args.get("documentTypeFilter")); //$NON-NLS-1$
		instance.setSearchLocator(ArgTools.getLocator(args, "directory", null, ApplicationLocatorFactory.get())); //$NON-NLS-1$
		// The start directory falls back from "directory" to the last directory opened in this
		// context, then to the last one used for "any" purpose.
		if (instance.getSearchLocator() == null) {
			String path = LocatorUsage.get().getLastLocator("open", context); //$NON-NLS-1$
			if (path == null) {
				path = LocatorUsage.get().getLastLocator("any", context); //$NON-NLS-1$
			}
			if (path != null) {
				try {
					instance.setSearchLocator(ApplicationLocatorFactory.get().createLocator(path));
				} catch (IOException e) {
					// start without a directory
				}
			}
		}
		return instance;
	}
}
