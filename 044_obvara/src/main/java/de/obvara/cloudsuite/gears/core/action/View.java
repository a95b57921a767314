package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.action.ServerAction;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.viewer.api.RequestViewerCreate;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
import de.obvara.cloudsuite.gears.core.service.viewer.impl.SvcViewer;
import de.obvara.cloudsuite.gears.flow.common.CoreFlow;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

/**
 * Delegate invocation to the viewer service.
 * <p>
 * The document given in the "document" argument is resolved in the flow
 * repository and handed to the viewer service. When the viewer conversation
 * completes, its result is added as an artifact to the flow.
 */
public class View extends ServerAction {

	public static final String OPTION_DEBUG_URL_CLIENT = "debug.urlClient";

	public static final String ARG_REDIRECT_URI = "redirectUri";

	public static final String ARG_READ_ONLY = "readOnly";

	/**
	 * Args describing the document and transport related properties of the
	 * artifact.
	 * 
	 * @see TransportDocument
	 */
	public static final String ARG_DOCUMENT = "document";

	/**
	 * Args used for the viewerCreate
	 */
	public static final String ARG_VIEWER_CREATE_ARGS = "viewerCreate.args";
	/**
	 * The name of the configuration to be used
	 */
	public static final String ARG_VIEWER_CREATE_CONFIGURATION = "viewerCreate.configuration";
	/**
	 * Options used for the viewerCreate
	 */
	public static final String ARG_VIEWER_CREATE_OPTIONS = "viewerCreate.options";

	public static final String ARG_VIEWER_CREATE_VARIABLES = "viewerCreate.variables";

	@Override
	protected IConversation<?> basicInvoke(final ActionInvocation invocation) {
		try {
			IArgs documentDesc = ArgTools.getArgs(invocation.getArgs(),
					ARG_DOCUMENT, null);
			// The cast assumes the flow is a RepositoryBasedFlow; any other flow type fails with a
			// ClassCastException that the outer catch turns into a failed conversation.
			RepositoryDocumentState repoState = ((RepositoryBasedFlow) invocation
					.getFlow()).resolveRepoDocState(documentDesc);
			// A missing or unresolvable "document" arg yields null here, so the action fails
			// before any lock is taken or the viewer is called.
			if (repoState == null) {
				throw new IllegalArgumentException("'document' required"); //$NON-NLS-1$
			}
			boolean readOnly = ArgTools.getBoolStrict(invocation.getArgs(),
					ARG_READ_ONLY, false);
			// Only a writable view acquires the document for this invocation; an acquire failure
			// is returned as a failed conversation instead of being thrown.
			if (!readOnly) {
				try {
					((RepositoryBasedFlow) invocation.getFlow())
							.invocationAcquire(invocation, repoState);
				} catch (Exception e) {
					return Conversation.failed(e);
				}
			}
			RequestViewerCreate request = createRequestViewerCreate(invocation,
					repoState);
			Object responseCreate = callResource(SvcViewer.class, "create", //$NON-NLS-1$
					request);
			// The viewer service answers with a conversational response; the delegate conversation
			// is looked up by its handle so that this action can return the viewer's own
			// conversation.
			IConversation<ResultViewer> delegateConversation = getConversationRegistry()
					.getConversation(
							((ConversationalResponse) responseCreate)
									.getSnapshot().getConversationHandle());
			// Runs once the viewer completes, possibly on another thread, so the restricted
			// identification of the flow is re-entered here rather than inherited from the caller.
			delegateConversation.thenApply((ResultViewer result) -> {
				String ri = FlowOptions.getRestrictedIdentification(invocation
						.getFlow());
				RestrictedIdentificationProvider.enter(ri);
				try {
					DtoArtifact artifact = transformResultViewer(invocation,
							request, result);
					((RepositoryBasedFlow) invocation.getFlow())
							.addArtifact(artifact);
					return null;
				} finally {
					// Leaving in finally keeps enter and leave paired even when building or adding
					// the artifact throws.
					RestrictedIdentificationProvider.leave();
				}
			});
			return delegateConversation;
		} catch (Throwable e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Builds the viewer request from the invocation args and the flow state; the order of the deep
	 * copies decides which value wins on a key clash.
	 */
	protected RequestViewerCreate createRequestViewerCreate(
			ActionInvocation invocation, RepositoryDocumentState repoState) {
		CoreFlow flow = invocation.getFlow();
		RequestViewerCreate request = new RequestViewerCreate();
		IArgs delegateOptions = request.getOptions();
		// transfer user supplied options
		ArgTools.putAllDeep(delegateOptions, ArgTools.getArgs(
				invocation.getArgs(), View.ARG_VIEWER_CREATE_OPTIONS, null));
		// handle redirectUri if specified
		String redirectUri = ArgTools.getString(invocation.getArgs(),
				View.ARG_REDIRECT_URI, null);
		// A null redirectUri is passed on as is, since the arg defaults to null.
		FlowOptions.setRedirectUri(request, redirectUri);
		// preset with information from the invocation object
		String ri = FlowOptions.getRestrictedIdentification(flow);
		FlowOptions.setRestrictedIdentification(request, ri);
		Object principal = FlowOptions.getPrincipal(flow);
		FlowOptions.setPrincipal(request, principal);
		String lang = FlowOptions.getLang(invocation.getFlow());
		FlowOptions.setLang(request, lang);
		// pass some informative stuff to the flow
		String debugUrlClient = (String) flow
				.getOption(OPTION_DEBUG_URL_CLIENT);
		// The debug client URL is copied only when the flow option is set and non-empty.
		if (!StringTools.isEmpty(debugUrlClient)) {
			request.setOption(OPTION_DEBUG_URL_CLIENT, debugUrlClient);
		}
		// transport the document to the delegate action
		TransportDocument transportDocument = ((RepositoryBasedFlow) flow)
				.createTransportDoc(repoState);
		transportDocument.addProperties(ArgTools.getArgs(
				invocation.getArgs(), "document.properties", null)); //$NON-NLS-1$
		request.setDocument(transportDocument);
		// use variables
		IArgs delegateVariables = request.getVariables();
		// transfer flow variables
		IArgs callerVariables = invocation.getFlow().getVariables();
		// Flow variables are copied first so that the "viewerCreate.variables" args copied next
		// override them for this call only.
		ArgTools.putAllDeep(delegateVariables, callerVariables);
		// transfer invocation variables that are ONLY available for this
		// delegate call
		IArgs signerCreateVariables = ArgTools.getArgs(invocation.getArgs(),
				View.ARG_VIEWER_CREATE_VARIABLES, null);
		ArgTools.putAllDeep(delegateVariables, signerCreateVariables);
		// transfer some more viewer create related properties
		request.setConfiguration(ArgTools.getString(invocation.getArgs(),
				View.ARG_VIEWER_CREATE_CONFIGURATION, null));
		IArgs delegateArgs = request.getArgs();
		ArgTools.putAllDeep(delegateArgs, ArgTools.getArgs(
				invocation.getArgs(), View.ARG_VIEWER_CREATE_ARGS, null));
		return request;
	}

	/**
	 * Only the document name of the viewer result is kept in the artifact; every other result
	 * field is dropped.
	 */
	protected DtoArtifact transformResultViewer(ActionInvocation invocation,
			RequestViewerCreate request, ResultViewer result) {
		DtoArtifact artifact = new DtoArtifact();
		ResultViewer transformedResult = new ResultViewer();
		transformedResult.setDocumentName(result.getDocumentName());
		artifact.setValue(transformedResult);
		// the name of the transported document identifies the RepoDocState
		// in the gears repository
		String name = request.getDocument().getName();
		// Resolved by name because the transport document name identifies the repository state;
		// the result is used without a null check.
		RepositoryDocumentState repoDocState = ((RepositoryBasedFlow) invocation
				.getFlow()).resolveRepoDocStateByName(name);
		// indicate that some viewer has viewed the document (it does not make
		// any difference which viewer it was)
		repoDocState.setAttribute("cs.viewed", true);
		return artifact;
	}

}
