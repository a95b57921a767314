/*
 * Sets up and runs a wizard that configures a document signer session. On start it finds or
 * creates a "documentSigner" instance spec in the wizard args. It then embeds a digest signer
 * selection child wizard built from that spec's args and appends a skippable summary page that is
 * also the error page. On finish it puts the spec chosen in the child wizard into the document
 * signer spec under the child's role, then launches the session factory with the wizard args and
 * keeps the resulting processor as the wizard result. basicStart must run before
 * basicPerformFinish, because finish reads the child wizard stored during start.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.SummaryPage;
import com.rentatix.security.app.signing.ui.DigestSignerSelectionWizard;
import com.rentatix.security.app.signing.ui.DigestSignerSelectionWizardFactory;
import com.rentatix.security.document.signing.DocumentSignerFactory;
import com.rentatix.security.document.signing.DocumentSignerSessionFactory;
import com.rentatix.security.document.signing.IDocumentSigner;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ChildWizardException;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.jface.dialogs.IDialogConstants;

public class DocumentSignerSessionWizard extends CommonWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static final String DEFAULT_IMAGE_NAME = "icons/quill";

	/**
	 * Assigned in basicStart and null before it; basicPerformFinish reads it unguarded.
	 */
	private DigestSignerSelectionWizard digestSignerSelectionWizard;

	public DocumentSignerSessionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}

	@Override
	protected boolean basicPerformFinish() {
		boolean result = false;
		try {
			InstanceSpec spec = InstanceSpec.get(getArgs(), "documentSigner",
					IDocumentSigner.class, null);
			// The child wizard names the role under which its chosen spec sits in its own args;
			// the same role name becomes the key inside the document signer spec, so the signer
			// receives that child.
			String childRole = digestSignerSelectionWizard.getChildRole();
			InstanceSpec childSpec = InstanceSpec.get(
					digestSignerSelectionWizard.getArgs(), childRole,
					Object.class, null);
			InstanceSpec.put(spec.getArgs(), childRole, childSpec);
			// Launched with the whole wizard args, which by now carry the completed
			// "documentSigner" spec.
			setResult((IProcessor) FunctorTools.launch(
					DocumentSignerSessionFactory.ID, getArgs()));
			result = true;
		} catch (Exception e) {
			// Any failure while assembling or launching is rethrown wrapped, so
			// super.basicPerformFinish is not reached.
			throw new ChildWizardException(e);
		}
		// Finish reports success only if both this step and the superclass finish succeed.
		result &= super.basicPerformFinish();
		return result;
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		try {
			InstanceSpec spec = InstanceSpec.get(getArgs(), "documentSigner",
					IDocumentSigner.class, null);
			// A spec already present in the args is reused as is, so a preconfigured signer keeps
			// its settings.
			if (spec == null) {
				/*
				 * create a partially configured document signer instance as a
				 * start point for the digest signer selection. A child might be
				 * added there that will be used to complete the document signer
				 * in the final document signer configuration step.
				 */
				spec = InstanceSpec.createFromFactory(IDocumentSigner.class,
						DocumentSignerFactory.ID, Args.create());
				InstanceSpec.put(getArgs(), "documentSigner", spec);
			}
			// The child wizard is given the signer spec's args; finish later reads the child's
			// choice back from the child wizard's own args.
			digestSignerSelectionWizard = (DigestSignerSelectionWizard) WizardTools
					.createWizard(DigestSignerSelectionWizardFactory.ID,
							spec.getArgs());
		} catch (Exception e) {
			throw new TunnelingException(e);
		}
		addWizard(digestSignerSelectionWizard);
		SummaryPage summaryPage = new SummaryPage(SummaryPage.class.getName());
		summaryPage.setMayBeSkipped(true);
		summaryPage.setSummaryPreamble(Msg.getString(
				"SigningSummaryPage.SummaryPreamble",
				new Object[] { IDialogConstants.FINISH_LABEL }));
		addPage(summaryPage);
		// The summary page also serves as the page shown on errors.
		setErrorPage(summaryPage);
	}

}
