package com.rentatix.security.document.timestamp.ui;

import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.SummaryPage;
import com.rentatix.security.app.timestamp.TimestampTools;
import com.rentatix.security.app.timestamp.ui.HttpTimestampDeviceSelectionPage;
import com.rentatix.security.document.timestamp.IDocumentTimestampCreator;

import de.obvara.document.model.IDocument;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.BooleanPrefValueHolder;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.valueholder.IValueHolder;

/**
 * Abstract wizard for timestamp operations
 * 
 * This wizard is intended to be started with a valid document to create a
 * timestamp. The timestamp service is selected on a device selection page.
 * 
 */
public abstract class CommonDocumentTimestampCreatorWizard extends
		CommonDocumentWizard {

	/**
	 * The preferences node for both basic admin preferences and the wizard
	 * specific preferences
	 */
	public static final String PREF_COMMON = "/com.rentatix.prefs.security.timestamp.wizard/common"; //$NON-NLS-1$

	/**
	 * The preferences flag to disable the success acknowledgement message.
	 */
	public static final String PREF_DLG_TOGGLE_DONT_SHOW_SUCCESS = "dlgToggleDontShowSuccess"; //$NON-NLS-1$

	private static final String DEFAULT_IMAGE_NAME = "icons/clock"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Constructor for timestamp wizard
	 * 
	 * @param factory
	 * @param args
	 */
	public CommonDocumentTimestampCreatorWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
		// Next and previous are always shown, even for a single page.
		setForcePreviousAndNextButtons(true);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}

	/**
	 * Add the timestamp device selection page.
	 */
	protected void addTimestampSelectionPage() {
		HttpTimestampDeviceSelectionPage page = new HttpTimestampDeviceSelectionPage();
		page.setArgName(IDocumentTimestampCreator.ARG_TIMESTAMPSERVICENAME);
		addPage(page);
	}

	@Override
	protected String basicGetSummary() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.basicGetSummary());

		// A blank line separates the inherited summary from the timestamp details, but only when
		// there is an inherited part.
		if (sb.length() > 0) {
			sb.append("\n"); //$NON-NLS-1$
			sb.append("\n"); //$NON-NLS-1$
		}

		if (getDocument() != null) {
			// the document
			String documentName = getDocument().getLongName();
			sb.append(Msg.getString(
					"CommonDocumentTimestampCreatorWizard.SummaryLabelFilename", //$NON-NLS-1$
					new Object[] { documentName }));
			sb.append("\n"); //$NON-NLS-1$
		}

		// Shown only when an explicit locator argument was given.
		Object locator = getArgs().get(IDocumentTimestampCreator.ARG_LOCATOR);
		if (locator != null) {
			// the external file
			sb.append(Msg
					.getString(
							"CommonDocumentTimestampCreatorWizard.SummaryLabelExternalFilename", //$NON-NLS-1$
							new Object[] { String.valueOf(locator) }));
			sb.append("\n"); //$NON-NLS-1$
		}

		return sb.toString();
	}

	@Override
	protected void basicRun() throws Exception {
		// short circuit if the document can't be timestamped
		if (TimestampTools.isDocumentSignable(getDocument())) {
			// The timestamp runs only for a signable document; otherwise the wizard cancels rather
			// than failing.
			super.basicRun();
		} else {
			cancel();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Add the page for timestamp device selection and the page showing the
	 * summary and allowing review of all configuration.
	 */
	@Override
	protected void basicStart() {
		super.basicStart();

		HttpTimestampDeviceSelectionPage page = new HttpTimestampDeviceSelectionPage();
		// Required, so the wizard cannot finish without a service name.
		page.setRequired(true);
		page.setArgName(IDocumentTimestampCreator.ARG_TIMESTAMPSERVICENAME);
		addPage(page);

		/*
		 * a static summary page showing all configuration options during the
		 * wizard
		 */
		SummaryPage summaryPage = new SummaryPage(SummaryPage.class.getName());
		// The summary page may be skipped, and it also serves as the error page, so failures
		// appear next to the configuration.
		summaryPage.setMayBeSkipped(true);
		addPage(summaryPage);

		setErrorPage(summaryPage);
	}

	@Override
	public IDocument getDocument() {
		// Read from the "document" argument that the selection wizard passes to sub-wizards; null
		// when it was not supplied.
		return (IDocument) getArgs().get("document", null); //$NON-NLS-1$
	}

	protected boolean isPerformFinishFailed() {
		return true;
	}

	@Override
	protected boolean process() throws FunctorException {
		boolean result = super.process();
		if (result) {
			IMessage message = Msg.getMessage(
					"CommonDocumentTimestampCreatorWizard.TitleSuccess", //$NON-NLS-1$
					new Object[] {});
			IMessage description = Msg.getMessage(
					"CommonDocumentTimestampCreatorWizard.MessageSuccess", //$NON-NLS-1$
					new Object[] {});
			// The "don't show again" toggle is offered only when the factory supports preferences;
			// otherwise the acknowledgement is always shown.
			if (getFactory() instanceof IPreferencesSupport) {
				IPreferences wizardPreferences = PreferencesFactory.get()
						.getRoot().node(CommonDocumentTimestampCreatorWizard.PREF_COMMON);
				IValueHolder toggleValueHolder = new BooleanPrefValueHolder(
						wizardPreferences,
						CommonDocumentTimestampCreatorWizard.PREF_DLG_TOGGLE_DONT_SHOW_SUCCESS,
						false);
				// The stored flag defaults to false, so the success message is shown until the
				// user opts out.
				if (!(Boolean) toggleValueHolder.get()) {
					RequestConfirmation.requestAcknowledge(null, message,
							description, 10,
							Requester.TOGGLE_MESSAGE, toggleValueHolder);
				}
			} else {
				RequestConfirmation.requestAcknowledge(null, message,
						description, 10);
			}
		}
		return result;
	}
}
