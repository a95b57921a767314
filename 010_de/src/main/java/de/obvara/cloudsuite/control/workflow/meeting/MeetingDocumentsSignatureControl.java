/*
 * Turns the "documents" argument into placeholder documents for a meeting signature and creates
 * the step that signs them through the control's remote stub. Each entry must be an unnamed
 * argument set that can serve as a document locator. The documents are built with the
 * environment's default document type, and the hashes to sign come from the server rather than
 * from their content.
 */
package de.obvara.cloudsuite.control.workflow.meeting;

import de.obvara.cloudsuite.control.workflow.DocumentsSignatureControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.IDocument;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process signature for a given list of documents.
 */
public class MeetingDocumentsSignatureControl extends
		DocumentsSignatureControl {

	private static final long serialVersionUID = 1L;

	private static final ILogger Log = PACKAGE.Log;

	public MeetingDocumentsSignatureControl(IActivity<?> controlParent,
			CloudSuiteRootDeviceProvider controlProvider) {
		super(controlParent, controlProvider);
	}

	@Override
	protected void argsDeclare(IDeclarationBlock block)
			throws DeclarationException {
		super.argsDeclare(block);
	}

	@Override
	protected MeetingDocumentsSignatureStep basicCreateSignatureStep(
			IPrincipal principal) {
		// The stub from getRemoteStub goes into the step together with the principal cast to X.509
		// and the to-be-signed list; the step then casts the stub to MeetingStub.
		return new MeetingDocumentsSignatureStep(getRemoteStub(),
				(IX509Principal) principal, getDocumentsTbs(), this);
	}

	@Override
	protected List<IDocument<?>> createDocuments()
			throws ObjectCreationException {
		//
		// documents are given as a list
		IArgs documentsArgs = ArgTools.getArgs(getArgs(), "documents", null);
		// With no "documents" argument this returns an immutable empty list and leaves indexed
		// mode as it is.
		if (documentsArgs == null) {
			return Collections.emptyList();
		} else {
			setIndexed(true);
			return createDocuments(documentsArgs);
		}
	}

	protected List<IDocument<?>> createDocuments(IArgs documentsArgs)
			throws ObjectCreationException {
		List<IDocument<?>> documents = new ArrayList<>();
		for (IArgs.IBinding binding : IterableTools.in(documentsArgs.bindings())) {
			// Only positional entries are accepted; a named binding, or a value that cannot be
			// read as arguments, aborts with "unusable arguments".
			if (binding.getName() != null) {
				throw new ObjectCreationException("unusable arguments");
			}
			IArgs documentArgs = ArgTools.toArgs(binding.getValue());
			if (documentArgs == null) {
				throw new ObjectCreationException("unusable arguments");
			}
			// Any supplied content is replaced by an empty string before the locator is built.
			documentArgs.put("content", "");
			try {
				ILocator locator = LocatorTools.createLocator(documentArgs,
						DocumentLocatorFactory.get(), null);
				// The entry's values reach the document only through the locator; the creation
				// arguments are a fresh empty set.
				IDocument<?> document = DocumentEnvironment
						.get()
						.getDefaultDocumentType()
						.createFromLocator(locator, Args.create());
				documents.add(document);
			} catch (IOException e) {
				throw new ObjectCreationException(e);
			}
		}
		return documents;
	}
}
