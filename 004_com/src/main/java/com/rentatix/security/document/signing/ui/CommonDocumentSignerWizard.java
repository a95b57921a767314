/*
 * Provides the base wizard that puts a signature on a document, identified by the "document" arg.
 * basicStart creates a digest signer selection sub-wizard from its factory and adds it, then adds
 * a skippable summary page that also serves as the error page. basicRun cancels the run unless
 * SignatureTools accepts the document as signable. basicPerformFinish copies the signer chosen in
 * the sub-wizard into this wizard's args, so basicStart must have run first. After successful
 * processing, process shows an acknowledgement that the user can suppress through a preference
 * toggle when the factory supports preferences.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.application.processor.ViewerTools;
import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.app.signing.SignatureTools;
import com.rentatix.security.app.signing.ui.DigestSignerSelectionWizard;
import com.rentatix.security.app.signing.ui.DigestSignerSelectionWizardFactory;
import com.rentatix.security.app.timestamp.ui.HttpTimestampDeviceSelectionPage;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.BooleanPrefValueHolder;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.valueholder.IValueHolder;

/**
 * Wizard zur Erzeugung einer Signatur auf einem Dokument. Dieser Wizard erfragt
 * die Signaturparameter
 * 
 */
public abstract class CommonDocumentSignerWizard extends CommonDocumentWizard {

	static public final String PREF_COMMON = "/com.rentatix.prefs.security.signing.wizard/common";

	static public final String PREF_DLG_TOGGLE_DONT_SHOW_SUCCESS = "dlgToggleDontShowSuccess";

	static private final String DEFAULT_IMAGE_NAME = "icons/quill";

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Returns null in each of these cases: no document, the factory class cannot be instantiated,
	 * the created object is the very viewer ViewerTools already returns for the document, or the
	 * object is not an IViewer. Otherwise it returns the created object.
	 */
	static public IViewer createTrustedViewer(IDocument document) {
		if (document == null) {
			return null;
		}
		// This viewer is only used for the identity check below. It is never returned.
		IViewer newViewer = ViewerTools.getViewer(document);

		// den TrustedViewer probieren
		Object viewerFactory = null;
		Args args = Args.create();
		args.put("document", document);
		try {
			viewerFactory = FactoryTools.createInstance(
					"com.rentatix.trusted.viewer.TrustedViewerFactory", args);
		} catch (ObjectCreationException e) {
			// leider nicht vorhanden ...
			return null;
		}
		// Compares by identity. An instance equal to the existing viewer but not the same object
		// passes this check.
		if (viewerFactory == newViewer) {
			return null;
		}
		if (!(viewerFactory instanceof IViewer)) {
			return null;
		}
		return (IViewer) viewerFactory;
	}

	/**
	 * Assigned in basicStart and read in basicPerformFinish, so finishing requires a prior start.
	 */
	private DigestSignerSelectionWizard digestSignerSelectionWizard;

	public CommonDocumentSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}

	/**
	 * For subclasses to call. The page is bound to the arg name "timestampServiceName", which ties
	 * the chosen service to that key in the wizard args.
	 */
	protected void addTimestampSelectionPage() {
		HttpTimestampDeviceSelectionPage timestampDeviceSelectionPage = new HttpTimestampDeviceSelectionPage();
		timestampDeviceSelectionPage.setArgName("timestampServiceName");
		addPage(timestampDeviceSelectionPage);
	}

	@Override
	protected String basicGetSummary() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.basicGetSummary());
		// The blank-line separator is added only when the base summary has text. With an empty
		// base summary, the result starts directly with the filename line.
		if (sb.length() > 0) {
			sb.append("\n");
			sb.append("\n");
		}
		if (getDocument() != null) {
			String documentName = getDocument().getLongName();
			sb.append(Msg.getString(
					"CommonDocumentSignerWizard.SummaryLabelFilename", new Object[] { documentName }));
			sb.append("\n");
		}
		// The locator line is independent of the document line, so the summary can hold both,
		// either or neither.
		Object locator = getArgs().get("locator");
		if (locator != null) {
			sb.append(Msg.getString(
					"CommonDocumentSignerWizard.SummaryLabelExternalFilename",
					new Object[] { locator.toString() }));
			sb.append("\n");
		}
		return sb.toString();
	}

	@Override
	protected boolean basicPerformFinish() {
		// Werte aus Subwizard in Wizard &uuml;bertragen
		String str = digestSignerSelectionWizard.getChildRole();
		InstanceSpec selectedSigner = InstanceSpec.get(
				digestSignerSelectionWizard.getArgs(), str, Object.class, null);
		InstanceSpec.put(getArgs(), str, selectedSigner);

		return super.basicPerformFinish();
	}

	@Override
	protected void basicRun() throws Exception {
		// The run is cancelled before super.basicRun, so nothing of the base run happens for an
		// unsignable or absent document.
		if (!SignatureTools.isDocumentSignable(getDocument())) {
			cancel();
			return;
		}
		super.basicRun();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		try {
			// The cast sits inside the try, so both creation failures and a wrong wizard type
			// surface as a TunnelingException.
			digestSignerSelectionWizard = (DigestSignerSelectionWizard) WizardTools.createWizard(
					DigestSignerSelectionWizardFactory.ID, getArgs());
		} catch (Exception e) {
			throw new TunnelingException(e);
		}
		// The sub-wizard is added before the summary page, which keeps signer selection ahead of
		// the summary.
		addWizard(digestSignerSelectionWizard);

		SigningSummaryPage summaryPage = new SigningSummaryPage(SigningSummaryPage.class
				.getName());
		summaryPage.setMayBeSkipped(true);
		addPage(summaryPage);
		setErrorPage(summaryPage);
	}

	/**
	 * @return Dokument, auf dem die Signatur eingetragen werden soll.
	 */
	@Override
	public IDocument getDocument() {
		// Yields null when no "document" arg is set, which getDocument callers such as
		// basicGetSummary check for.
		return (IDocument) getArgs().get("document", null);
	}

	protected boolean isPerformFinishFailed() {
		return true;
	}

	@Override
	protected boolean process() throws FunctorException {
		// The success message is shown only when the base processing reports success. The return
		// value is passed through unchanged.
		boolean processed = super.process();
		if (processed) {
			IMessage title = Msg.getMessage(
					"CommonDocumentSignerWizard.TitleSuccess", new Object[0]);
			IMessage message = Msg.getMessage(
					"CommonDocumentSignerWizard.MessageSuccess", new Object[0]);
			// With preference support, the "don't show" flag is read from the PREF_COMMON node and
			// defaults to false, so the message appears until the user ticks the toggle passed to
			// the dialog.
			if (getFactory() instanceof IPreferencesSupport) {
				IPreferences prefs = PreferencesFactory.get()
						.getRoot()
						.node(PREF_COMMON);
				// Erfolgsmeldung nur, wenn der Benutzer sie nicht abgeschaltet hat
				IValueHolder<Boolean> askToggle = new BooleanPrefValueHolder(
						prefs, PREF_DLG_TOGGLE_DONT_SHOW_SUCCESS, false);
				if (!askToggle.get()) {
					RequestConfirmation.requestAcknowledge(
							null,
							title,
							message,
							10,
							Requester.TOGGLE_MESSAGE,
							askToggle);
				}
			} else {
				// Without preference support, the acknowledgement is shown every time and offers
				// no toggle.
				RequestConfirmation.requestAcknowledge(null, title, message, 10);
			}
		}
		return processed;
	}
}
