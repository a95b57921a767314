/*
 * Lets the user pick which digest signer factory a signing wizard uses. basicStart builds one
 * selection page with localized title, description and skip label, fills it from
 * getProcessorFactories, and adds it before handing over to the base wizard start.
 * getStandardProcessorFactories draws the digest signer factories from the shared
 * SignatureEnvironment. When the pkcs1DigestSignerOnly argument is true, it keeps only the
 * factories that support PKCS#1.
 */
package com.rentatix.security.app.signing.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.device.common.signing.IStageSignerFactory;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class DigestSignerSelectionWizard extends
		ProcessorFactorySelectionWizard {
	/**
	 * Argument key read as a boolean in getStandardProcessorFactories; if it is absent it counts
	 * as false and no filtering happens.
	 */
	public static final String ARG_PKCS1DIGESTSIGNERONLY = "pkcs1DigestSignerOnly";

	private static final String DEFAULT_IMAGE_NAME = "icons/quill";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DigestSignerSelectionWizard(IWizardFactory wizardFactory, IArgs args) {
		super(wizardFactory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
		// The role name "digestSigner" is the same key that DigestSignerSelectionWizardFactory
		// passes to InstanceSpec.get when preparing arguments.
		setChildRole("digestSigner");
	}

	@Override
	protected void basicStart() {
		ProcessorFactorySelectionPage selectionPage = new ProcessorFactorySelectionPage(
				"DigestSignerSelectionPage");
		selectionPage.setTitle(Msg.getString("DigestSignerSelectionPage.Title"));
		selectionPage.setDescription(Msg
				.getString("DigestSignerSelectionPage.Description"));
		selectionPage.setSkipPageLabel(Msg
				.getString("DigestSignerSelectionPage.SkipPageLabel"));
		selectionPage.setFactories(getProcessorFactories());
		// The page is always added; when isShowSelectionPage is false it is only marked hidden.
		selectionPage.setHidden(!isShowSelectionPage());
		addPage(selectionPage);
		// The page is added before super.basicStart runs, so the base start already sees it among
		// the wizard pages.
		super.basicStart();
	}

	@Override
	public IFactory[] getStandardProcessorFactories() {
		SignatureEnvironment environment = SignatureEnvironment.get();
		IStageSignerFactory[] factories = environment
				.getDigestSignerFactories();
		boolean pkcs1DigestSignerOnly = ArgTools.getBool(getArgs(),
				ARG_PKCS1DIGESTSIGNERONLY, false);
		if (pkcs1DigestSignerOnly) {
			// The 3 is only an initial capacity; the list grows if more factories support PKCS#1.
			List<IStageSignerFactory> filtered = new ArrayList<IStageSignerFactory>(
					3);
			for (int i = 0; i < factories.length; i++) {
				if (factories[i].supportsPkcs1()) {
					filtered.add(factories[i]);
				}
			}
			// Example: of four environment factories where two return true from supportsPkcs1, the
			// result has length 2 in their original order; if none qualify, an empty array is
			// returned.
			factories = filtered.toArray(new IStageSignerFactory[filtered
					.size()]);
		}
		return factories;
	}

}
