/*
 * Abstract base for file system applications. It supplies the "FileSystemApp" prompt prefix, the
 * IFileSystemApplication type and the package message bundle to CardApplicationAdapter.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.IMessageBundle;

/**
 * A convenient base class for implementing {@link IFileSystemApplication}s.
 */
abstract public class AbstractFileSystemApp extends CardApplicationAdapter
		implements IFileSystemApplication {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * File system applications carry no authentication PIN here, so callers must handle a null
	 * result.
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "FileSystemApp";
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IFileSystemApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}
}
