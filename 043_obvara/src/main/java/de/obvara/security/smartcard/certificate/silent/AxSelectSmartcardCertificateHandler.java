/*
 * A headless handler for the smartcard certificate selection activity that ends every selection by
 * cancelling it. It never presents a view, so no certificate is chosen on this path.
 */
package de.obvara.security.smartcard.certificate.silent;

import de.obvara.security.smartcard.certificate.AxSelectSmartcardCertificate;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityView;
import de.obvara.tools.activity.silent.SilentActivityHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The silent implementation. This implementation always cancels the
 * selection.
 */
public class AxSelectSmartcardCertificateHandler extends SilentActivityHandler {

	static private final Logger Log = LoggerFactory
			.getLogger(AxSelectSmartcardCertificateHandler.class);

	@Override
	protected <R> IActivityView basicActivityEnter(IActivity<R> activity) {
		// The cast throws a ClassCastException if the handler is given any other activity type.
		AxSelectSmartcardCertificate ax = (AxSelectSmartcardCertificate) activity;
		Log.info("select smartcard certificate no GUI, cancel"); //$NON-NLS-1$
		ax.cancel(false);
		// There is no view to return, because the activity has already been cancelled.
		return null;
	}

}
