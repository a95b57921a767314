package com.rentatix.security.device.keystore.encryption.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wizard page of the key store encryptor where the recipient certificates are chosen; they go
 * into the wizard args under "recipients" as certificate selectors.
 */
public class CertificatePage extends AbstractSecurityWizardPage {

	public static final String ID = CertificatePage.class.getName();

	public static final String ARG_RECIPIENTS = "recipients"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CertificateSelectionControl certificateSelectionControl;

	public CertificatePage() {
		super(ID);
		setTitle(Msg.getString("CertificatePage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("CertificatePage.Description")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		certificateSelectionControl = new CertificateSelectionControl();
		Composite body = certificateSelectionControl.createPageContentControl(parent);
		certificateSelectionControl.addListener(new ICertificateSelectionControlListener() {

			@Override
			public void selectionChanged() {
				// Re-evaluated on every selection change, so the wizard's buttons follow the list.
				setPageComplete(isPageComplete());
			}
		});
		return body;
	}

	@Override
	public void dispose() {
		// Null when the page body was never created.
		if (certificateSelectionControl != null) {
			certificateSelectionControl.dispose();
		}
		super.dispose();
	}

	/**
	 * The recipients in the args: either a serialized selector list (as the preference page
	 * stores it) or anything the certificate provider tools resolve. Certificates no longer
	 * present are dropped.
	 */
	protected List<IX509Certificate> getArgRecipients() {
		Object value = getArgs().get(ARG_RECIPIENTS);
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		if (value == null) {
			return result;
		}
		ICertificateProvider provider = CertificateProvider.get();
		try {
			// A String is a serialized selector list; each selector may match several
			// certificates, and all of them are added.
			if (value instanceof String) {
				List<IX509CertificateSelector> selectors = new X509CertificateSelectorSerializer()
						.deserializeList((String) value);
				for (IX509CertificateSelector selector : selectors) {
					result.addAll(ListTools.toList(provider.lookupCertificates(selector)));
				}
			} else {
				result.addAll(CertificateProviderTools.getCertificates(getArgs(),
						ARG_RECIPIENTS, provider, null, null));
			}
		} catch (Exception e) {
			Log.log(Level.WARN, "Unable to restore certificates.", e); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public boolean isPageComplete() {
		// Until the control and its list exist, completeness rests on the recipients already in
		// the args.
		if (certificateSelectionControl == null
				|| certificateSelectionControl.getListViewerEnabled() == null) {
			return !getArgRecipients().isEmpty();
		}
		return certificateSelectionControl.isPageComplete();
	}

	@Override
	protected boolean pageCommit() {
		List<IX509CertificateSelector> selectors = new ArrayList<IX509CertificateSelector>();
		// Only the enabled certificates are stored, as selectors, replacing any previous value.
		for (IX509Certificate cert : certificateSelectionControl.getListEnabled()) {
			selectors.add(X509CertificateSelector.createFrom(cert));
		}
		getArgs().put(ARG_RECIPIENTS, selectors);
		return super.pageCommit();
	}

	@Override
	protected void pageInvisible() {
		// The control is told before the base class on hide, and after it on show.
		certificateSelectionControl.pageInvisible();
		super.pageInvisible();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		certificateSelectionControl.pageVisible();
	}

	@Override
	protected void update() {
		super.update();
		// The enabled certificates are reloaded from the args on each update, so committed
		// selectors reappear.
		certificateSelectionControl.setEnabledCertificates(getArgRecipients());
	}

}
