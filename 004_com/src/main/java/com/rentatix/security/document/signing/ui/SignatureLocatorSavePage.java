/*
 * Base save page for choosing where a signature file is written. The constructor sets texts, the
 * "locator" argument name and file dialog filters from the subclass's signature document type.
 * getDefaultPath proposes a path by letting an attachment locator strategy combine the "locator"
 * argument with the locator of the "document" argument.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.application.common.ui.LocatorSavePage;
import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.SignatureLocatorCreationStrategy;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public abstract class SignatureLocatorSavePage extends LocatorSavePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureLocatorSavePage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("SignatureLocatorSavePage.Title", new Object[0]));
		setDescription(Msg.getString(
				"SignatureLocatorSavePage.Description", new Object[0]));
		setArgumentNameLocator("locator");
		// getSignatureDocumentType is abstract and called from this constructor, so the subclass
		// implementation runs before the subclass's own fields are initialized.
		setFilterExtensions(DocumentTools.getFilterExtensions(getSignatureDocumentType()));
		setFilterNames(DocumentTools.getFilterNames(getSignatureDocumentType()));
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		Composite body = super.createControlBodyScrolled(parent);
		getLocatorSaveControl().setFileLabel(
				Msg.getString("SignatureLocatorSavePage.FilePathLabel",
						new Object[0]));
		return body;
	}

	/**
	 * Builds a new strategy on every call; getLocatorCreationStrategy does not cache it.
	 */
	protected AttachmentLocatorStrategy createLocatorCreationStrategy() {
		AttachmentLocatorStrategy locatorCreator = AttachmentLocatorStrategy
				.create(getArgs());
		// The signature type's default extension is passed in along with the args to determine the
		// extension of created locators.
		locatorCreator.setExtension(AttachmentLocatorStrategy
				.getLocatorExtension(getArgs(),
						getSignatureDocumentExtension()));
		return locatorCreator;
	}

	protected String getDefaultPath() {
		// Stays null when there is no "document" argument, and the strategy then receives a null
		// document locator.
		ILocator documentLocator = null;
		if (getDocument() != null) {
			documentLocator = getDocument().getLocator();
		}
		ILocator defaultLocator = ArgTools.getLocator(getArgs(),
				getArgumentNameLocator(), null, DocumentLocatorFactory.get());
		ILocator createdLocator = getLocatorCreationStrategy()
				.createLocator(defaultLocator, documentLocator);
		// Returns an empty path when the strategy yields no locator.
		if (createdLocator != null) {
			return createdLocator.getFullName();
		} else {
			return "";
		}
	}

	protected IDocument getDocument() {
		return (IDocument) getArgs().get("document");
	}

	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
		return createLocatorCreationStrategy();
	}

	protected String getSignatureDocumentExtension() {
		return getSignatureDocumentType().getDefaultExtension();
	}

	protected abstract IDocumentType getSignatureDocumentType();

}
