/*
 * Contributes the popup menu for signature entries shown in a SignatureInfo view: a state-detail
 * trigger plus two certificate commands, one opening the certificate in the certificate store and
 * one saving it. Both certificate commands get their certificate from getCertificate, which
 * succeeds only for a single selected signature entry whose validation target wraps an X.509
 * certificate. The maySave handler runs the same check to decide whether the certificate group of
 * the popup is visible, so the commands appear only when there is a certificate to act on. The ids
 * that declareActions registers must match the trigger ids used by declareWidgetDefinitionsPopup.
 */
package com.rentatix.security.app.validation.info;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.security.app.validation.StateDetailAction;
import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.CertificateStoreTools;
import com.rentatix.security.certstore.ICertificateStore;
import com.rentatix.security.implementation.CertificateTools;

import de.obvara.processor.model.IProcessor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.yalf.api.ILogger;

public class WDSignatureEntryStateContext extends CommonWidgetDefinitionsFactory {
	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Anzeigetexte für diese Komponente im Paket aus den zentralen
	 * Ressourcefiles
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	protected static final String CMD_OPEN_CERTSTORE = "showCertificate";

	protected static final String CMD_SAVE_CERTIFICATE = "saveCertificate";

	/**
	 * Serves both certificate commands; the id given at construction selects which command it
	 * enables and performs, and the enclosing factory is passed as the action's owner.
	 */
	private class SignatureEntryStateAction extends Action {

		public SignatureEntryStateAction(String id) {
			super(id, WDSignatureEntryStateContext.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			String id=getId();
			if (id==null) {
				return false;
			}
			if (id.equals(CMD_OPEN_CERTSTORE)) {
				return true;
			}
			if (id.equals(CMD_SAVE_CERTIFICATE)) {
				return true;
			}
			
			return false;
		}

		@Override
		public Object perform(IFunctorCall call) {
			SignatureInfo processor = (SignatureInfo) WidgetContributionTools.getProcessor(call);
			ISelection selection=WidgetContributionTools.getSelection(call);
			String id=getId();
			if (id==null) {
				return null;
			}
			if (id.equals(CMD_OPEN_CERTSTORE)) {
				doOpenCertStore(selection,processor);
			}
			else if (id.equals(CMD_SAVE_CERTIFICATE)) {
				doSaveCertificate(selection,processor);
			}
			return null;
		}
		
	}
	
	/**
	 * The state-detail action is registered alongside the two certificate actions, and each
	 * certificate action takes its label from the message bundle.
	 */
	protected void declareActions(IActionRegistry registry) {
		registry.registerAction(new StateDetailAction(this));
		Action a = new SignatureEntryStateAction(CMD_OPEN_CERTSTORE);
		a.setLabel(Msg.getMessage("WDSignatureEntryStateContext.LabelOpenCertStore"));
		registry.registerAction(a);
		a = new SignatureEntryStateAction(CMD_SAVE_CERTIFICATE);
		a.setLabel(Msg.getMessage("WDSignatureEntryStateContext.LabelSaveCertificate"));
		registry.registerAction(a);
	}

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);
		// The outer group nests two groups, each with its own visibility value: the first holds
		// the state-detail trigger, and the second holds the two certificate triggers, whose
		// visibility comes from maySave.
		builder.startGroup("top", "flat; separator");
		{
			builder.startGroup(null, "flat; separator").setValue("visible",isSelection(IVSSignatureContainerEntry.class,1,1));
			builder.createTrigger("StateDetailAction");
			builder.endGroup();
			builder.startGroup(null, "flat; separator").setValue("visible",maySave);
			builder.createTrigger(CMD_OPEN_CERTSTORE);
			builder.createTrigger(CMD_SAVE_CERTIFICATE);
			builder.endGroup();
		}
		builder.endGroup();
	}


	/**
	 * Without a resolvable certificate there is nothing to show, so the method returns quietly.
	 */
	protected void doOpenCertStore(ISelection selection, SignatureInfo processor) {
		IX509Certificate cert=getCertificate(selection);
		if (cert==null) {
			return;
		}
		CertificateStoreTools.showCertificateEntry(cert, true);
	}
	
	protected void doSaveCertificate(ISelection selection, SignatureInfo processor) {
		IX509Certificate cert=getCertificate(selection);
		CertificateTools.saveCertificate(cert, processor.getApplicationWindow());
	}

	
	/**
	 * Walks from the selection to the signature entry, its certificate state, the validation
	 * target and that target's implementation object, returning null at the first missing link.
	 * For example, a selection of two entries yields null, and so does one entry whose target
	 * wraps something other than an IX509Certificate.
	 */
	protected IX509Certificate getCertificate(ISelection selection) {
		if (selection==null) {
			return null;
		}
		if (selection.getSize()!=1) {
			return null;
		}
		Object o=selection.getFirstElement();
		if (!(o instanceof IVSSignatureEntry)) {
			return null;
		}
		
		IVSCertificate certificateState=((IVSSignatureEntry)o).getCertificateState();
		if (certificateState==null) {
			return null;
		}
		
		IValidationTarget validationTarget=certificateState.getValidationTarget();
		if (validationTarget==null) {
			return null;
		}
		Object impl=validationTarget.getImpl();
		if (impl instanceof IX509Certificate) {
			return (IX509Certificate) impl;
		}
		return null;
	}

	
	protected ICertificateStore getCertificateStore() {
		return CertificateStore.get();
	}

	/**
	 * Needs both a resolvable certificate and a certificate store that is not null.
	 */
	protected boolean mayOpenCertStore(ISelection selection, SignatureInfo processor) {
		IX509Certificate cert=getCertificate(selection);
		if (cert==null) {
			return false;
		}
		ICertificateStore store=getCertificateStore();
		if (store==null) {
			return false;
		}
		return true;
	}

	protected boolean maySaveCertificate(ISelection selection, SignatureInfo processor) {
		IX509Certificate cert=getCertificate(selection);
		if (cert==null) {
			return false;
		}
		return true;
	}

	/**
	 * Visibility handler for the certificate group. It reads the selection from the "target"
	 * attribute and the processor from the "context" attribute of the object it is invoked with,
	 * then answers with maySaveCertificate, which is true only when exactly one signature entry
	 * with an X.509 certificate is selected.
	 */
	private IMethodHandler maySave=new IMethodHandler() {
		@Override
		public Object invoke(Object obj, IArgs args) throws MethodException {
			ISelection selection=(ISelection) ((IAttributeSupport)obj).getAttribute("target");
			IProcessor context=(IProcessor) ((IAttributeSupport)obj).getAttribute("context");
			return maySaveCertificate(selection, (SignatureInfo) context);
		}
	};
	
	/**
	 * Limits this contribution to SignatureInfo contexts, which the casts in the action and in
	 * maySave rely on.
	 */
	protected boolean supports(Object context, Object value) {
		return context instanceof SignatureInfo;
	}

}
