/*
 * Configures a wizard page for choosing where to save a document of a given type. The constructor
 * sets the title, the description and the file filters from that type. The scrolled body then
 * relabels the file field. The default path is taken from a "locator" argument when one resolves;
 * otherwise it is the "document" argument's locator name plus the type's default extension;
 * otherwise it is empty.
 */
package com.rentatix.security.document.timestamp.ui;

import com.rentatix.application.common.ui.LocatorSavePage;
import com.rentatix.application.wizard.LocatorSaveControl;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class TimestampLocatorSavePage extends LocatorSavePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IDocumentType documentType;

	/**
	 * Create a new LocatorSavePage
	 * 
	 */
	public TimestampLocatorSavePage(String pageName, IDocumentType type) {
		super(pageName);
		this.documentType = type;
		setTitle(Msg.getString("TimestampLocatorSavePage.Title"));
		setDescription(Msg.getString("TimestampLocatorSavePage.Description"));
		setFilterExtensions(DocumentTools.getFilterExtensions(type));
		setFilterNames(DocumentTools.getFilterNames(type));
		// getDefaultPath later reads the preset target from this argument name.
		setArgumentNameLocator("locator"); //$NON-NLS-1$
	}

	@Override
	protected LocatorSaveControl basicCreateLocatorControl(Composite parent) {
		return super.basicCreateLocatorControl(parent);
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		// The superclass builds the body first, and the file label is adjusted afterwards, so the
		// label set here is the one that remains.
		Composite control = super.createControlBodyScrolled(parent);
		// adjust names and labels
		LocatorSaveControl locatorSaveControl = getLocatorSaveControl();
		locatorSaveControl.setFileLabel(Msg
				.getString("TimestampLocatorSavePage.FilePathLabel"));

		return control;
	}

	protected String getDefaultExtension() {
		return getDocumentType().getDefaultExtension();
	}

	protected String getDefaultPath() {

		// With a null default, a missing or unresolvable argument falls through to the
		// document-based path.
		ILocator<?> locator = ArgTools.getLocator(getArgs(),
				getArgumentNameLocator(), null, DocumentLocatorFactory.get());
		if (locator != null) {
			return locator.getFullName();
		}

		if (getDocument() != null) {
			// The extension is appended, not substituted: a document at /data/contract.pdf with
			// default extension "tsr" gives "/data/contract.pdf.tsr".
			return getDocument().getLocator().getFullName() + "."
					+ getDefaultExtension();
		}
		return "";
	}

	private IDocument<?> getDocument() {
		// Unchecked cast: a value under "document" that is not an IDocument fails with
		// ClassCastException.
		return (IDocument<?>) getArgs().get("document");
	}

	public IDocumentType getDocumentType() {
		return documentType;
	}
}
