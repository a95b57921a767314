/*
 * Builds an optional wizard step where the user may pick the signer factory for a new certificate.
 * Only factories that report PKCS#1 support are offered. The constructor makes a choice optional
 * and files it under the child role "digestSigner", the same role
 * GeneratedCertificateImporter.resolveDigestSigner reads. basicStart adds the selection page
 * before the superclass start runs.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.device.common.signing.IStageSignerFactory;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class CertificateSignerSelectionWizard extends ProcessorFactorySelectionWizard {
	private static final String DEFAULT_IMAGE_NAME = "icons/quill";
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CertificateSignerSelectionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
		// With no selection required the page can be skipped; the importer then has no digest
		// signer and takes the new key itself as authority.
		setSelectionRequired(false);
		setChildRole("digestSigner");
	}

	@Override
	protected void basicStart() {
		CertificateSignerSelectionPage aPage = new CertificateSignerSelectionPage(
				"CertificateSignerSelectionPage");
		aPage.setTitle(Msg.getString(
				"CertificateSignerSelectionPage.Title"));
		aPage.setDescription(Msg.getString(
				"CertificateSignerSelectionPage.Description"));
		aPage.setSkipPageLabel(Msg.getString(
				"CertificateSignerSelectionPage.SkipPageLabel"));
		aPage.setFactories(getProcessorFactories());
		addPage(aPage);
		super.basicStart();
	}

	/**
	 * Null means no factory is preselected on the page.
	 */
	protected IFactory getDefaultSelection() {
		return null;
	}

	/**
	 * Keeps only the PKCS#1-capable factories from the SignatureEnvironment digest signer list, in
	 * their original order; with none it returns an empty array. The capacity of 3 only sizes the
	 * list.
	 */
	public IFactory[] getStandardProcessorFactories() {
		IStageSignerFactory[] signerFactories = SignatureEnvironment
				.get()
				.getDigestSignerFactories();
		List<IStageSignerFactory> pkcs1SignerFactories = new ArrayList<IStageSignerFactory>(
				3);
		for (IStageSignerFactory factory : signerFactories) {
			if (factory.supportsPkcs1()) {
				pkcs1SignerFactories.add(factory);
			}
		}
		return pkcs1SignerFactories
				.toArray(new IStageSignerFactory[pkcs1SignerFactories.size()]);
	}

}
