/*
 * Base for the three credential steps. execute opens a transacted connection to the credential's
 * card, builds the card application of the subclass's type and calls the subclass process under a
 * one-unit progress monitor. Success finishes the step with null. A card application failure
 * refreshes the PIN state, fails the step and attaches an error notice to the credential. The
 * connection is closed however the work ends.
 */
package de.obvara.cloudsuite.control.management;

import de.obvara.cloudsuite.control.common.DeviceControl;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.smartcard.device.SmartcardCredential;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.swing.dialog.ExtendedPINDialog;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reflect.IPolymorphic;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.state.AtomicState;

import java.util.concurrent.TimeoutException;

/**
 * An abstract superclass for all credential based activities.
 */
public abstract class CredentialManagementStep<A extends ICardApplication> extends
		CommonActivity<Void, CredentialManagementControl> {

	/**
	 * Same credential as smartcardCredential: this view receives failure notices, while the
	 * smartcard view gives the device, PIN info and PIN state.
	 */
	private ICredential credential;

	private SmartcardCredential smartcardCredential;

	public CredentialManagementStep(ICredential credential, CredentialManagementControl parent) {
		super(parent);
		this.smartcardCredential = IPolymorphic.objectCast(credential, SmartcardCredential.class);
		this.credential = credential;
	}

	@SuppressWarnings("unchecked")
	protected A createCardApplication(ICardConnection connection) throws CardApplicationException {
		ICardApplication cardApplication = CardProductTools.getCardProduct(connection)
				.createCardApplication(connection, getCardApplicationType());
		cardApplication.setPasswordProvider(new ExtendedPINDialog(null));
		return (A) cardApplication;
	}

	protected void execute() {
		SmartcardDevice device = smartcardCredential.getDevice();
		ICard card = device.getCard();
		if (card == null) {
			// the card may have been pulled in the meantime
			fail(new SecurityApplicationException((Throwable) null));
			return;
		}
		ICardConnection connection = null;
		try {
			connection = CardTools.connectTransacted(card, device.getConnectTimeout());
		} catch (CardException | TimeoutException | InterruptedException ce) {
			fail(ce);
			return;
		}
		try {
			final A cardApplication = createCardApplication(connection);
			try {
				IProgressMonitor progressMonitor = Reporter.get().reportActivityStart(
						PACKAGE.Messages.getMessage("CredentialManagementStep.progressMessage"), 0); //$NON-NLS-1$
				// The single unit is marked worked before process runs, so the monitor does not
				// track progress inside process.
				progressMonitor.begin("manage credentials", 1);
				try {
					progressMonitor.worked(1);
					process(cardApplication);
				} finally {
					progressMonitor.end();
				}
			} catch (CardApplicationException pe) {
				// A failed operation can leave the PIN state changed, so it is reread from the
				// card. A failure there is only logged and the original error is rethrown.
				try {
					// report changes to pin status
					smartcardCredential.updatePinState(connection);
				} catch (CardApplicationException pe2) {
					PACKAGE.Log.warn(ExceptionTools.getMessage(pe2), pe2);
				}
				throw pe;
			}
			finish(null);
		} catch (CardApplicationException cae) {
			// Also catches failures from createCardApplication, which happen before any progress
			// is reported.
			failWithNotice(cae);
		} finally {
			try {
				connection.close(1);
			} catch (CardException ce2) {
				// close exception occurred - log in any case but ignore
				PACKAGE.Log.warn(ExceptionTools.getMessage(ce2), ce2);
			}
		}
	}

	/**
	 * The message comes from the nearest DeviceControl above this step, which maps the exception
	 * to a message for the notice.
	 */
	protected void failWithNotice(Exception e) {
		// transfer the error message to the notice and add the notice to the credential
		IMessage message = DeviceControl.getFromHierarchy(this).mapException(e);
		NoticeTools.attachActivityNotice(INotice.SEVERITY_ERROR, AtomicState.FAILED, message,
				credential);
		fail(e);
	}

	protected abstract Class<A> getCardApplicationType();

	public IPinInfo getPinInfo() {
		return smartcardCredential.getPinInfo();
	}

	protected abstract void process(A cardApplication) throws CardApplicationException;

}
