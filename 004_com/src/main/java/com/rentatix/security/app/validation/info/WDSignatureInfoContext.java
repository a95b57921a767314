/*
 * Builds the toolbar for a SignatureInfo view, with groups for opening a signature file,
 * validating, validating through a wizard, extending validation data and showing details. The
 * three commands defined here run through SignatureInfoAction, which passes its id to
 * actionIsEnabled and actionPerform. These read the signed document from the SignatureInfo and
 * dispatch to openSignatureContainer, validateExt or extendDoc. Opening asks for a signature file,
 * attaches it as a signature container and then revalidates, while extending and the wizard each
 * hand off to a functor looked up by ID. actionPerform catches every exception, so none reaches
 * the action framework.
 */
package com.rentatix.security.app.validation.info;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.app.validation.ShowValidationDetailsAction;
import com.rentatix.security.app.validation.ValidateAction;
import com.rentatix.security.document.validation.DocumentValidationDataExtenderFactory;
import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.SignatureContainerTools;
import com.rentatix.security.document.validation.ui.DocumentValidatorWizardFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

public class WDSignatureInfoContext extends CommonWidgetDefinitionsFactory {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	protected static final String CMD_OPEN = "properties";

	protected static final String CMD_VALIDATEEXT = "validateext";

	protected static final String CMD_EXTEND = "extend";

	/**
	 * Hook for subclasses; here none of these actions shows a checked state.
	 */
	protected boolean actionIsChecked(String actionId, SignatureInfo context) {
		return false;
	}

	/**
	 * Open needs a signed document, and external validation also needs that document unchanged, so
	 * after an edit isChanged is true and the action is disabled. Ids not handled here are
	 * reported as enabled. The document is read before the id check, so the context must not be
	 * null.
	 */
	protected boolean actionIsEnabled(String actionId, SignatureInfo context) {
		ISignedDocument doc = context.getSignedDocument();
		if (actionId == null) {
			return false;
		}
		if (actionId.equals(CMD_OPEN)) {
			return doc != null;
		}
		if (actionId.equals(CMD_VALIDATEEXT)) {
			return (doc != null) && (!doc.isChanged());
		}
        if (actionId.equals(CMD_EXTEND)) {
            return (doc != null) && (doc.size()>=0);
        }
		return true;
	}

	/**
	 * Any exception from the chosen operation is caught and reported as an error under a localized
	 * title, so callers never see it. After a dispatch the result is null.
	 */
	protected Object actionPerform(String actionId, SignatureInfo context) {
		ISignedDocument doc = context.getSignedDocument();
		try {
			if (actionId == null) {
				return false;
			}
			if (actionId.equals(CMD_OPEN)) {
				openSignatureContainer(doc);
			} else if (actionId.equals(CMD_VALIDATEEXT)) {
				validateExt(doc);
			}
            else if (actionId.equals(CMD_EXTEND)) {
                extendDoc(doc);
            }

		} catch (Exception e) {
			Reporter.get().reportError(Msg.getString("WDSignatureInfoContext.Error.Title"), e.getLocalizedMessage(),
					e, 0);
		}
		return null;
	}

	@Override
	public void declareActions(IActionRegistry registry) {
		Action a = new SignatureInfoAction(CMD_OPEN);
		a.setIconName("icons/open");
		a.setLabel(Msg.getMessage("SignatureInfo.OpenTip"));
		registry.registerAction(a);
		a = new ValidateAction(this);
		a.setIconName("icons/quill_unknown");
		registry.registerAction(a);
		a = new SignatureInfoAction(CMD_VALIDATEEXT);
		a.setIconName("icons/date-time");
		a.setLabel(Msg.getMessage("SignatureInfo.ValidateExtTip"));
		registry.registerAction(a);
		a = new ShowValidationDetailsAction(this);
		a.setIconName("icons/validationdialog");
		registry.registerAction(a);
		a = new SignatureInfoAction(CMD_EXTEND);
		a.setIconName("icons/embeddata");
		a.setLabel(Msg.getMessage("SignatureInfo.ExtendTip"));
		registry.registerAction(a);

	}

	@Override
	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder builder) {
		builder.startGroup("file", null);
		{
			builder.createTrigger(CMD_OPEN);
		}
		builder.endGroup();

		builder.startGroup("validation", null);
		{
			builder.createTrigger("validate");
			builder.createTrigger(CMD_VALIDATEEXT);
			builder.createTrigger(CMD_EXTEND);
		}
		builder.endGroup();

		builder.startGroup("view", null);
		{
			builder.createTrigger("details");
		}
		builder.endGroup();
	}


	/**
	 * Hands the document and its current validation state to the data extender functor. A
	 * FunctorException is reported with the extend-failure title and the exception's message.
	 */
	protected void extendDoc(ISignedDocument doc) {
		Args args=Args.create();
		args.put("document", doc.getDocument());
		args.put("state", doc.getState());
		try {
			FunctorTools.perform(DocumentValidationDataExtenderFactory.ID, args);
		} catch (FunctorException e) {
			String t=Msg.getString("SignatureInfo.ExtendDocFailed.Title");
			String m=Msg.getString("SignatureInfo.ExtendDocFailed.Message", e.getLocalizedMessage());
			Reporter.get().reportError(t, m, e, 0);
		}
	}	
	
	/**
	 * Loads the chosen signature file, wraps it as a container for the signed document, attaches
	 * it, and then runs a full validation so the view shows the new signatures. A null locator
	 * means nothing was chosen.
	 */
	protected void openSignatureContainer(ISignedDocument doc) {
		ILocator sigLocator = requestSignatureLocator(doc);
		if (sigLocator == null) {
			return;
		}
		try {
			IDocument sigDoc = DocumentTools.load(sigLocator);
			// The loaded file is released in finally whether container creation and validation
			// succeed or throw; any error then reaches the outer catch and is reported.
			try {
				doc.addSignatureContainer(SignatureContainerTools.createSignatureContainer(sigDoc,
						doc.getDocument(), Args.create()));
				validate(doc);
			} finally {
				sigDoc.release(null);
			}
		} catch (Exception e) {
			String t = Msg.getString("SignatureInfo.OpenPKCS7FailedTitle");
			String m = Msg.getString("SignatureInfo.OpenPKCS7Failed", e.getLocalizedMessage());
			Reporter.get().reportError(t, m, e, 0);
		}
	}

	/**
	 * Offers a load selector that starts in the signed document's directory and is filtered to
	 * three signature document types. With no document the directory is null, and if the selector
	 * functor fails, null is returned as though nothing was chosen.
	 */
	private ILocator requestSignatureLocator(ISignedDocument doc) {
		ILocator dirLocator = null;
		if (doc != null) {
			dirLocator = doc.getDocument().getLocator().getParent();
		}
		IDocumentType[] types = new IDocumentType[] {
			DocumentOutlet.get().lookupDocumentType("com.rentatix.document.pkcs7.PKCS7DocumentType"),
			DocumentOutlet.get().lookupDocumentType("com.rentatix.document.rfc3161.RFC3161DocumentType"),
			DocumentOutlet.get().lookupDocumentType("com.rentatix.document.ers.ERSDocumentType")};

		Args args=Args.createNamed(
			"directory",dirLocator,
			"documentTypeFilter",types
		);
		try {
			return (ILocator) FunctorTools.perform("com.rentatix.application.document.processor.LoadSelectorFactory", args);
		}
		catch(FunctorException fex) {
			
		}
		return null;
	}

	public boolean supports(Object context, Object value) {
		return context instanceof SignatureInfo;
	}

	/**
	 * Runs the document validator without blocking and with full forced validation; a failure
	 * propagates to the caller.
	 */
	protected void validate(ISignedDocument doc) throws FunctorException {
		Args args = Args.create();
		ArgTools.putPath(args, "document", doc.getDocument());
		ArgTools.putPath(args, "block", false);
		ArgTools.putPath(args, "forceValidation", EnumForceValidationLevel.FULL);
		FunctorTools.perform(DocumentValidatorFactory.ID, args);
	}

	/**
	 * Starts the validation wizard with the same three settings as validate. A cancellation, or
	 * any other functor failure, ends the method without a report.
	 */
	protected void validateExt(ISignedDocument doc) {
		Args args = Args.create();
		args.put("forceValidation", EnumForceValidationLevel.FULL);
		args.put("block", false);
		args.put("document", doc.getDocument());
		try {
			WizardTools.processWizardFactoryId(DocumentValidatorWizardFactory.ID, args);
		} catch (FunctorCancelledException cancelled) {
				// ignore
		} catch (FunctorException e) {
			
		}
	}
	
	/**
	 * Each callback takes the SignatureInfo from the call's context and forwards its own id to the
	 * matching protected hook, so the behaviour of each command lives in actionIsChecked,
	 * actionIsEnabled and actionPerform.
	 */
	private class SignatureInfoAction extends Action {

		public SignatureInfoAction(String id) {
			super(id, WDSignatureInfoContext.this);
		}

		@Override
		public boolean isChecked(IFunctorCall call) {
			SignatureInfo processor = (SignatureInfo) WidgetContributionTools.getContext(call);
			return actionIsChecked(getId(), processor);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			SignatureInfo processor = (SignatureInfo) WidgetContributionTools.getContext(call);
			return actionIsEnabled(getId(), processor);
		}

		@Override
		public Object perform(IFunctorCall call) {
			SignatureInfo processor = (SignatureInfo) WidgetContributionTools.getContext(call);
			return actionPerform(getId(), processor);
		}

	}

}
