/*
 * An action for one recently used location. Its label is the index as a mnemonic followed by the
 * location shortened to at most 80 characters. Performing it calls the opener functor named by the
 * factory id, passing the window, a locator for the location and the recent-list context. I/O
 * failures raised while opening are reported to the user instead of being passed on.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;

import java.io.FileNotFoundException;
import java.io.IOException;

public class RecentLocationAction extends Action {
	private static final String SEPARATOR = System
			.getProperty("file.separator"); //$NON-NLS-1$

	private static final String CONTINUE_STR = "..."; //$NON-NLS-1$
	public static final int MAX_LABEL_LENGTH = 80;

	private String location;

	private int index;

	private String context;

	/**
	 * The single constructor always overwrites this default; getOpenerFactoryID falls back to the
	 * same id when the given one is empty.
	 */
	private String openerFactoryID = "com.rentatix.application.document.processor.DocumentOpenerFactory"; //$NON-NLS-1$

	/**
	 * @param owner
	 * @param location
	 * @param context
	 * @param index
	 * @param openerFactoryId
	 *            the ID of the OpenerFactory
	 */
	public RecentLocationAction(Object owner, String location, String context,
			int index, String openerFactoryId) {
		super(owner);
		this.location = location;
		this.context = context;
		this.index = index;
		this.openerFactoryID = openerFactoryId;
		// The index keeps the ids distinct among the recent entries.
		setId(getClass().getName() + index);
		createLabel();
	}

	private void createLabel() {
		setLabel("&" + index + " " + getTrimmedFileName()); //$NON-NLS-1$ //$NON-NLS-2$ 
	}

	public String getContext() {
		return context;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * A location that cannot be turned into a locator yields null, and perform still passes that
	 * null on as the locator argument.
	 */
	protected ILocator getLocator() {
		try {
			return DocumentLocatorFactory.get().createLocator(getLocation());
		} catch (IOException e) {
			return null;
		}
	}

	public String getOpenerFactoryID() {
		if (StringTools.isEmpty(openerFactoryID)) {
			return "com.rentatix.application.document.processor.DocumentOpenerFactory"; //$NON-NLS-1$
		} else {
			return openerFactoryID;
		}
	}

	protected String getTrimmedFileName() {
		String fileName = getLocation();
		if (fileName.length() <= MAX_LABEL_LENGTH) {
			return fileName;
		}
		// we have a long file name, we will trim the path name and the file
		// name
		int lastIndexOf = fileName.lastIndexOf(SEPARATOR);
		// Without the system file separator, the whole location is trimmed as one string.
		if (lastIndexOf == -1) {
			// no dir?
			return trim(fileName, MAX_LABEL_LENGTH);
		}
		String dir = fileName.substring(0, lastIndexOf + 1);
		fileName = fileName.substring(lastIndexOf + 1);
		// try to have 40 character each for dir and file name
		int dirLen = 40;
		int fileLen = dirLen;
		// Whichever part is shorter than 40 gives its spare room to the other, keeping the total
		// at 80. A 10-character file name leaves 70 for the dir; a 20-character dir leaves 60 for
		// the file name.
		if (fileName.length() < fileLen) {
			dirLen = dirLen + (fileLen - fileName.length());
			fileLen = fileName.length();
		} else if (dir.length() < dirLen) {
			fileLen = fileLen + (dirLen - dir.length());
			dirLen = dir.length();
		}
		return trim(dir, dirLen) + trim(fileName, fileLen);
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow window = ApplicationTools.getApplicationWindow(call
				.getArgs());
		Args args = Args.create();
		args.put("com.rentatix.application.window", window); //$NON-NLS-1$
		args.put("locator", getLocator()); //$NON-NLS-1$
		args.put("locatorRecentContext", getContext()); //$NON-NLS-1$

		try {
			FunctorTools.perform(getOpenerFactoryID(), args);
		} catch (FunctorException e) {
			// The cause is checked when present, otherwise the exception itself.
			// FileNotFoundException is an IOException, so both branches below report the same way
			// and return null; anything else is rethrown.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			if (cause instanceof FileNotFoundException) {
				Reporter.get().reportError(
						CommonMessages.ErrorTitle.getString(),
						cause.getLocalizedMessage(), null, 0);
				return null;
			}
			if (cause instanceof IOException) {
				Reporter.get().reportError(
						CommonMessages.ErrorTitle.getString(),
						cause.getLocalizedMessage(), null, 0);
				return null;
			}
			throw e;
		}
		return null;
	}

	protected String trim(String string, int length) {
		if (string.length() <= length) {
			return string;
		}
		// keep the start and the end, joined by the ellipsis
		int start = (length - CONTINUE_STR.length()) / 2;
		int rest = (length - CONTINUE_STR.length()) % 2;
		int end = string.length() - start - rest;
		return string.substring(0, start) + CONTINUE_STR
				+ string.substring(end);
	}
}
