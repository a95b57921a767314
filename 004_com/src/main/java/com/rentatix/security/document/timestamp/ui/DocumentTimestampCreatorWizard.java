package com.rentatix.security.document.timestamp.ui;

import com.rentatix.claptz.common.document.wizard.swt.CommonGenericDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.app.timestamp.TimestampTools;
import com.rentatix.security.document.timestamp.IDocumentTimestampCreator;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * This wizard selects a document timestamp creator via the
 * {@link DocumentTimestampCreatorSelectionWizardFactory} and runs it on the
 * document.
 * 
 */
public class DocumentTimestampCreatorWizard extends
		CommonGenericDocumentWizard {

	private static final String DEFAULT_IMAGE_NAME = "icons/clock"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DocumentTimestampCreatorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Cancel if the document can't be timestamped.
	 */
	@Override
	protected void basicRun() throws Exception {

		// A document that cannot be signed cancels the wizard instead of starting creator
		// selection.
		if (TimestampTools.isDocumentSignable(getDocument())) {
			super.basicRun();
		} else {
			cancel();
		}
	}

	protected String getChildRole() {
		// Same argument key that the selection wizard sets as its child role, so the chosen
		// creator is found under it.
		return IDocumentTimestampCreator.ARG_DOCUMENTTIMESTAMPCREATOR;
	}

	protected String getFactorySelectionWizardId() {
		// Creator selection is delegated to the wizard registered under this id.
		return DocumentTimestampCreatorSelectionWizardFactory.ID;
	}
}
