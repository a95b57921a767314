/*
 * Registers a wizard page under the name CertificateKeyUsage, with a localized title from the
 * message bundle. It declares one button field for each key usage flag, from digital signature to
 * decipher only. All other page behaviour comes from CommonWizardPage.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Button;

public class CertificateKeyUsagePage extends CommonWizardPage {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "CertificateKeyUsage";

	private Button digitalSignatureButton;

	private Button nonRepudiationButton;

	private Button dataEnciphermentButton;

	private Button keyCertSignButton;

	private Button crlSignButton;

	private Button keyEnciphermentButton;

	private Button keyAgreementButton;

	private Button encipherOnlyButton;

	private Button decipherOnlyButton;

	public CertificateKeyUsagePage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("CertificateKeyUsagePage.TitlePage"));
	}

}
