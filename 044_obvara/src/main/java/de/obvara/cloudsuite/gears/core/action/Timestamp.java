/*
 * Asks the timestamper service to timestamp all repository documents of the flow and stores the
 * outcome as a flow artifact. basicInvoke acquires each document, builds the request, calls the
 * SvcTimestamper "create" resource and attaches a continuation to the returned conversation. The
 * request carries the internal-call flag, redirect URI, transport documents and an optional
 * configuration, but no variables, principal or language. On completion each returned timestamp is
 * mapped back to its document by name, and the artifact is added under the flow's restricted
 * identification.
 */
package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.action.ServerAction;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.RequestTimestamperCreate;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResultTimestamper;
import de.obvara.cloudsuite.gears.core.service.timestamper.impl.SvcTimestamper;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Timestamp extends ServerAction {

	public static final String ARG_TIMESTAMPER_CREATE_CONFIGURATION = "timestamperCreate.configuration";

	public static final String ARG_REDIRECT_URI = "redirectUri";

	@Override
	protected IConversation<?> basicInvoke(final ActionInvocation invocation) {
		try {
			// Unlike signing, there is no "documents" arg; every repository document of the flow
			// is used.
			List<RepositoryDocumentState> repoStates = ((RepositoryBasedFlow) invocation
					.getFlow()).getRepoDocStates();

			// check document lock
			for (Object resource : repoStates) {
				// Acquiring happens before the request is built, so a document that cannot be
				// acquired stops the action before the service call.
				invocation.getFlow().invocationAcquire(invocation, resource);
			}

			RequestTimestamperCreate targetArg = createRequestTimestamperCreate(
					invocation, repoStates);

			Object responseCreate = callResource(SvcTimestamper.class, "create",
					targetArg);
			IConversation<ResultTimestamper> delegateConversation = getConversationRegistry()
					.getConversation(
							((ConversationalResponse) responseCreate).getSnapshot()
									.getConversationHandle());

			// Only adds the artifact; the caller receives delegateConversation itself.
			delegateConversation.thenApply(result -> {
				String ri = FlowOptions.getRestrictedIdentification(invocation.getFlow());
				// Paired with leave in finally so the identification is reset even when the
				// transform throws.
				RestrictedIdentificationProvider.enter(ri);
				try {
					invocation.getFlow().addArtifact(
							transformResultTimestamper(invocation, result));
					return null;
				} finally {
					RestrictedIdentificationProvider.leave();
				}

			});

			return delegateConversation;

		} catch (Throwable e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Package-private builder; the configuration is passed through unchanged and may be null.
	 */
	RequestTimestamperCreate createRequestTimestamperCreate(
			final ActionInvocation invocation,
			final List<RepositoryDocumentState> repoStates) {

		RequestTimestamperCreate request = new RequestTimestamperCreate();

		// inform the receiver about an internal operation.
		FlowOptions.switchInternalCallTrue(request);

		String redirectUri = ArgTools.getString(invocation.getArgs(), ARG_REDIRECT_URI,
				null);
		FlowOptions.setRedirectUri(request, redirectUri);

		request.setDocuments(repoStates.stream()
				.map(state -> ((RepositoryBasedFlow) invocation.getFlow())
						.createTransportDoc(state))
				.collect(Collectors.toList()));

		Object timestamperCreateConfiguration = ArgTools.getObject(invocation.getArgs(),
				ARG_TIMESTAMPER_CREATE_CONFIGURATION, null);
		request.setConfiguration(timestamperCreateConfiguration);

		return request;
	}

	/**
	 * The result locator becomes content for imported documents and a handle otherwise, with the
	 * service document's properties copied over.
	 */
	protected TransportDocument transformResultDocument(
			final RepositoryDocumentState repoDocState, final TransportDocument document) {

		TransportDocument transformedDoc = new TransportDocument();

		ILocator resultLocator = document.getLocator();
		transformedDoc.addProperties(document.getProperties());

		if (repoDocState.isImported()) {
			transformedDoc.setContent(resultLocator);
		} else {
			transformedDoc.setHandle(resultLocator);
		}

		return transformedDoc;
	}

	protected DtoArtifact transformResultTimestamper(final ActionInvocation invocation,
			final ResultTimestamper result) {

		DtoArtifact artifact = new DtoArtifact();

		ResultTimestamper transformedResult = new ResultTimestamper();

		transformedResult.setDocumentNames(result.getDocumentNames());

		artifact.setValue(transformedResult);

		// With no timestamps the artifact holds only the document names.
		if (result.getDocumentTimestamps() != null) {
			List<TransportDocument> transformedDocList = new ArrayList<>();

			for (TransportDocument tempDocument : result.getDocumentTimestamps()) {
				// "timestamp.targetName" must resolve to a document of this flow; no attribute is
				// set on the resolved state.
				String targetName = (String) tempDocument
						.getProperty("timestamp.targetName");

				RepositoryDocumentState repoDocState = ((RepositoryBasedFlow) invocation
						.getFlow()).resolveRepoDocStateByName(targetName);

				TransportDocument transformedDoc = transformResultDocument(repoDocState,
						tempDocument);
				transformedDocList.add(transformedDoc);
			}

			transformedResult.setDocumentTimestamps(transformedDocList);

		}

		return artifact;
	}
}
