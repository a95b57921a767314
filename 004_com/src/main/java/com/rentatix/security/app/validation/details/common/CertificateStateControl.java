/*
 * Builds the detail panel for a certificate validation state; the overview, the extra tabs and the
 * property list all read the X.509 certificate taken from the node's validation target.
 * createCustomTabs adds details, attributes and extensions tabs only when such a certificate
 * exists, and customizeOverview likewise adds nothing without one. When a certificate store is
 * available, the overview also carries a button that opens the store entry for the certificate
 * through openCertStore. getMainProperties adds the reference date to the inherited properties
 * and, when a path state exists, the trust base label.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.CertificateStoreTools;
import com.rentatix.security.certstore.ICertificateStore;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CertificateStateControl extends CommonStateControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("unused")
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Shared formatter in the default locale's date-time style; every reference date shown by
	 * getMainProperties passes through it.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateTimeInstance();

	/**
	 * Assigned only when customizeOverview finds a certificate store, so it stays null otherwise.
	 */
	private Button certStoreButton;

	public CertificateStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	@Override
	protected void createCustomTabs() {
		// This one check guards all three tab builders, because createTabDetails and
		// createTabExtensions read the certificate without testing it for null.
		if (getCertificate() != null) {
			createTabDetails();
			createTabAttributes();
			createTabExtensions();
		}
	}

	protected void createTabAttributes() {
		IX509Certificate certificate = getCertificate();
		if (certificate == null) {
			return;
		}
		IX509Attribute[] attributes = certificate.getX509Attributes();
		// A null array and an empty array are treated the same: no attributes tab is created.
		if (attributes == null || attributes.length == 0) {
			return;
		}
		Composite parent = createTabComposite(Msg
				.getString("CertificateStateControl.LabelAttributes")); //$NON-NLS-1$
		Composite customExtControl = new AttributesControl(parent,
				attributes);
		customExtControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
	}

	protected void createTabDetails() {
		Composite parent = createTabComposite(Msg
				.getString("CertificateStateControl.LabelDetails")); //$NON-NLS-1$
		CertificateDetailsControl certControl = new CertificateDetailsControl(
				parent, getCertificate());
		certControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	protected void createTabExtensions() {
		Composite parent = createTabComposite(Msg
				.getString("CertificateStateControl.LabelExtensions")); //$NON-NLS-1$
		Composite certControl = new ExtensionControl(parent,
				getCertificate());
		certControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	@Override
	protected void customizeOverview(Composite overview) {
		if (getCertificate() == null) {
			return;
		}
		Composite content = new Composite(overview, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		content.setLayout(layout);
		content.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// The button is created only if a store is returned, and the overview control is added
		// below it either way.
		if (getCertificateStore() != null) {
			certStoreButton = new Button(content, SWT.PUSH);
			certStoreButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The certificate is looked up at click time, not captured when the button is
					// built.
					openCertStore();
				}
			});
			certStoreButton.setText(Msg
					.getString("CertificateStateControl.LabelCertStore")); //$NON-NLS-1$
		}
		CertificateOverviewControl certOverview = new CertificateOverviewControl(
				content, getCertificate());
		certOverview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Returns null when the state has no target; otherwise it casts the target's implementation,
	 * so a target wrapping any other type fails with ClassCastException.
	 */
	protected IX509Certificate getCertificate() {
		IValidationTarget target = getNode().getState().getValidationTarget();
		if (target == null) {
			return null;
		}
		return (IX509Certificate) target.getImpl();
	}

	/**
	 * Overridable hook; customizeOverview reads a null result as "no store" and leaves out the
	 * button.
	 */
	protected ICertificateStore getCertificateStore() {
		return CertificateStore.get();
	}

	@Override
	protected IInfoSet getMainProperties() {
		InfoSet infoSet = new InfoSet();
		infoSet.addInfos(super.getMainProperties());
		// The reference date row is always added, but its text is set only when the state holds a
		// date.
		Info infoRef = new Info(Msg
				.getString("CertificateStateControl.LabelReferenceDate")); //$NON-NLS-1$
		Date refDate = getState().getReferenceDate();
		if (refDate != null) {
			infoRef.setText(DATE_FORMAT.format(refDate));
		}
		infoSet.addInfo(infoRef);
		IVSCertificatePath state = getState().getCertificatePathState();
		if (state != null) {
			// The trust base row appears only when there is a path state, and it shows "-" until a
			// trust base label replaces it.
			Info infoTB = new Info(Msg
					.getString("CertificateStateControl.LabelTrustBase"), "-"); //$NON-NLS-1$ //$NON-NLS-2$
			ITrustBase trustBase = state.getTrustBase();
			if (trustBase != null) {
				infoTB.setText(trustBase.getLabel());
			}
			infoSet.addInfo(infoTB);
		}
		return infoSet;
	}

	protected IVSCertificate getState() {
		// Assumes the node holds an IVSCertificate; getMainProperties depends on this for the date
		// and the path state.
		return (IVSCertificate) getNode().getState();
	}

	protected void openCertStore() {
		IX509Certificate cert = getCertificate();
		// Hands the current certificate and a fixed true flag unchanged to CertificateStoreTools.
		CertificateStoreTools.showCertificateEntry(cert, true);
	}
}
