/*
 * Wizard page with five usage check boxes. On commit it turns them into a key-usage bitmask, a
 * list of extended-key-usage purpose OIDs, a criticality flag and a CA flag, and writes these into
 * the wizard args under GeneratedCertificateImporter's keys. createControl builds the widgets and
 * sets the defaults. pageCommit reads the buttons directly, so it needs createControl to have run
 * first. Boxes that share a bit are merged with OR, so the bit is set once.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.jce.X509KeyUsage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class CertificateUsagePage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "CertificateUsage";

	private Button digitalSignatureButton;

	private Button cryptButton;

	private Button caButton;

	private Button sslServerButton;

	private Button tsaButton;

	public CertificateUsagePage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("CertificateDataPage.TitlePage"));
	}

	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		// The same GridLayout instance is also given to the usage group below.
		SWTTools.configureLayout(gl, true);
		content.setLayout(gl);
		Label infoLabel = new Label(content, SWT.WRAP);
		infoLabel.setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		infoLabel.setText(Msg.getString(
				"CertificateDataPage.Dialog.Label.Infotext"));
		Group usageGroup = new Group(content, SWT.NONE);
		usageGroup.setText(Msg.getString(
				"CertificateUsagePage.Group.CertificateUsage"));
		usageGroup.setLayout(gl);
		usageGroup.setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		digitalSignatureButton = new Button(usageGroup, SWT.CHECK);
		digitalSignatureButton.setText(Msg.getString("CertificateUsagePage.LabelDigitalSignature"));
		digitalSignatureButton.setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		cryptButton = new Button(usageGroup, SWT.CHECK);
		cryptButton.setText(Msg.getString("CertificateUsagePage.LabelCrypt"));
		cryptButton.setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		caButton = new Button(usageGroup, SWT.CHECK);
		caButton.setText(Msg.getString("CertificateUsagePage.LabelCA"));
		caButton.setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		tsaButton = new Button(usageGroup, SWT.CHECK);
		tsaButton.setText(Msg.getString("CertificateUsagePage.LabelTSA"));
		tsaButton.setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		sslServerButton = new Button(usageGroup, SWT.CHECK);
		sslServerButton.setText(Msg.getString("CertificateUsagePage.LabelSSLServer"));
		sslServerButton.setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		initializeValues();
		setControl(content);
	}

	/**
	 * Starts with signature and encryption checked; CA, TSA and SSL server start unchecked.
	 */
	protected void initializeValues() {
		digitalSignatureButton.setSelection(true);
		cryptButton.setSelection(true);
	}

	/**
	 * Example: signature and TSA checked gives keyUsage = digitalSignature, purposes [clientAuth,
	 * emailProtection, timeStamping] and critical = true. Only encryption checked gives
	 * keyEncipherment | dataEncipherment and no purposes.
	 */
	@Override
	protected boolean pageCommit() {
		int keyUsage = 0;
		boolean ca = false;
		List<String> keyPurposeCodes = new ArrayList<String>();
		// Only the TSA box makes the extended key usage critical, even when other purposes are
		// listed with it.
		boolean extendedKeyUsageIsCritical = false;
		if (digitalSignatureButton.getSelection()) {
			keyUsage |= X509KeyUsage.digitalSignature;
			keyPurposeCodes.add(KeyPurposeId.id_kp_clientAuth.getId());
			keyPurposeCodes.add(KeyPurposeId.id_kp_emailProtection.getId());
		}
		if (cryptButton.getSelection()) {
			keyUsage |= X509KeyUsage.keyEncipherment;
			keyUsage |= X509KeyUsage.dataEncipherment;
		}
		if (caButton.getSelection()) {
			keyUsage |= X509KeyUsage.keyCertSign;
			ca = true;
			keyUsage |= X509KeyUsage.cRLSign;
		}
		if (tsaButton.getSelection()) {
			keyUsage |= X509KeyUsage.digitalSignature;
			keyPurposeCodes.add(KeyPurposeId.id_kp_timeStamping.getId());
			extendedKeyUsageIsCritical = true;
		}
		if (sslServerButton.getSelection()) {
			keyUsage |= X509KeyUsage.keyEncipherment;
			keyUsage |= X509KeyUsage.keyAgreement;
			keyPurposeCodes.add(KeyPurposeId.id_kp_serverAuth.getId());
		}
		// keyUsage is stored even when it is 0. The factory default then does not apply, and the
		// importer adds no key-usage extension.
		getArgs().put(GeneratedCertificateImporter.ARG_KEY_USAGE, keyUsage);
		// With no purposes, the list key is undefined so a list from an earlier commit is not
		// passed on, and criticality is reset to false.
		if (!keyPurposeCodes.isEmpty()) {
			getArgs().put(GeneratedCertificateImporter.ARG_EXTENDED_KEY_USAGE, keyPurposeCodes);
			getArgs().put(GeneratedCertificateImporter.ARG_EXTENDED_KEY_USAGE_CRITICAL,
					extendedKeyUsageIsCritical);
		} else {
			getArgs().undefine(GeneratedCertificateImporter.ARG_EXTENDED_KEY_USAGE);
			getArgs().put(GeneratedCertificateImporter.ARG_EXTENDED_KEY_USAGE_CRITICAL, false);
		}
		// A true CA flag makes the importer add a basic-constraints extension.
		getArgs().put(GeneratedCertificateImporter.ARG_CA, ca);
		return super.pageCommit();
	}
}
