/*
 * Asks the signer service to sign a flow's repository documents and stores the outcome as a flow
 * artifact. basicInvoke picks the documents, either those listed under "documents" or every
 * document of the flow, and acquires each one. It builds a RequestSignerCreate, calls the
 * SvcSigner "create" resource and attaches a continuation to the conversation that call returns.
 * The request builder copies flow options, variables and args, then writes field geometry and one
 * of two decorator layouts under "documentSigner.args" paths. On completion, transformResultSigner
 * maps each returned signature back to its repository document by name and marks that document
 * signed.
 */
package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.action.ServerAction;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcCommon;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.cloudsuite.gears.core.service.signer.impl.SvcSigner;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Request args written here are nested paths such as documentSigner.args.field.position, so later
 * steps read values placed by earlier ones from the same requestArgs.
 */
public class Sign extends ServerAction {

	private static final String ARG_DOCUMENTSIGNER_ARGS_DEPICTION = "documentSigner.args.depiction";

	private static final String ARG_DOCUMENTSIGNER_ARGS_ENDORSEMENT = "documentSigner.args.endorsement";

	public static final String ARG_ALIGN = "align";

	public static final String ARG_SIZE = "size";

	/**
	 * The three factory names are written as decorator.factory values, and
	 * isDecoratorSampleDecorator compares against the first two of them.
	 */
	private static final String SHAPE_DECORATOR_FACTORY = "de.obvara.security.document.type.pdf.signature.shape.ShapeDecoratorFactory";

	private static final String EXTENDED_DECORATOR_FACTORY = "de.obvara.security.document.type.pdf.signature.ExtendedDecoratorFactory";

	private static final String SAMPLE_DECORATOR_FACTORY = "de.obvara.security.document.type.pdf.signature.legacy.LegacySampleDecoratorFactory";

	/**
	 * Indexed access to x (position)
	 */
	public static final String ARG_0 = "0";

	/**
	 * Indexed access to y (position)
	 */
	public static final String ARG_1 = "1";

	/**
	 * Indexed access to width (size)
	 */
	public static final String ARG_2 = "2";

	/**
	 * Indexed access to height (size)
	 */
	public static final String ARG_3 = "3";

	public static final String ARG_ARGS = "args";

	public static final String ARG_DOCUMENTS = "documents";

	public static final String ARG_DOCUMENTSIGNER_ARGS_FIELD_CREATE = "documentSigner.args.field.create";

	public static final String ARG_DOCUMENTSIGNER_ARGS_FIELD_PAGE_RANGE = "documentSigner.args.field.pageRange";

	public static final String ARG_DOCUMENTSIGNER_ARGS_FIELD_PAGE_RANGE_CONTEXT = "documentSigner.args.field.pageRangeContext";

	public static final String ARG_DOCUMENTSIGNER_ARGS_FIELD_POSITION = "documentSigner.args.field.position";

	public static final String ARG_DOCUMENTSIGNER_ARGS_FIELD_SIZE = "documentSigner.args.field.size";

	public static final String ARG_DOCUMENTSIGNER_ARGS_DECORATOR_ARGS = "documentSigner.args.decorator.args";

	public static final String ARG_DOCUMENTSIGNER_ARGS_DECORATOR_FACTORY = "documentSigner.args.decorator.factory";

	public static final String ARG_FIELD = "field";

	public static final String ARG_HEIGHT = "height";

	public static final String ARG_INPUT = "input";

	public static final String ARG_DEPICTION = "depiction";

	public static final String ARG_FORMAT = "format";

	public static final String ARG_PAGE_RANGE = "pageRange";

	public static final String ARG_PAGE_RANGE_CONTEXT = "pageRangeContext";

	public static final String ARG_REDIRECT_URI = "redirectUri";

	public static final String ARG_SAMPLES = "samples";

	public static final String ARG_SHAPES = "shapes";

	public static final String ARG_SIGNER_CREATE_OPTIONS = "signerCreate.options";

	public static final String ARG_SIGNER_CREATE_VARIABLES = "signerCreate.variables";

	public static final String ARG_SIGNER_CREATE_ARGS = "signerCreate.args";

	public static final String ARG_SIGNER_CREATE_CONFIGURATION = "signerCreate.configuration";

	public static final String ARG_TEXT = "text";

	public static final String ARG_TEXT_SCALE_WHEN = "textScaleWhen";

	public static final String ARG_TRANSFORM = "transform";

	public static final String ARG_TYPE = "type";

	public static final String ARG_WIDTH = "width";

	public static final String ARG_X = "x";

	public static final String ARG_Y = "y";

	/**
	 * Separator for the "x*y" position and "width*height" size strings.
	 */
	private static final String TIMES = "*";

	private static final String SHAPE_TYPE_TEXT = "text";

	// default format of the depiction samples
	private static final String SAMPLES_TYPE_JS_SIGNATURE = "jsSignature";

	/**
	 * Runs the whole sign step; anything thrown while preparing or starting the call is returned
	 * as a failed conversation rather than propagated.
	 */
	@Override
	protected IConversation<?> basicInvoke(final ActionInvocation invocation) {
		try {
			IArgs documents = ArgTools.getArgs(invocation.getArgs(), ARG_DOCUMENTS,
					null);
			List<RepositoryDocumentState> repoStates;
			// Without an explicit "documents" arg every repository document of the flow is signed.
			if (documents == null) {
				repoStates = ((RepositoryBasedFlow) invocation.getFlow())
						.getRepoDocStates();
			} else {
				repoStates = new ArrayList<>();
				// Each binding value must be an IArgs describing one document; any other type
				// fails the cast and ends in the catch below.
				documents.forEach(binding -> repoStates.add(((RepositoryBasedFlow) invocation
						.getFlow()).resolveRepoDocState((IArgs) binding.getValue())));
			}

			// check document lock
			for (Object resource : repoStates) {
				// Acquiring happens before the request is built, so a document that cannot be
				// acquired stops the action before the signer service is called.
				invocation.getFlow().invocationAcquire(invocation, resource);
			}

			Object targetArg = createRequestSignerCreate(invocation, repoStates);

			// callResource yields an untyped response that must be a ConversationalResponse; its
			// snapshot handle finds the signer's conversation in the registry.
			Object responseCreate = callResource(SvcSigner.class, "create",
					targetArg);
			IConversation<ResultSigner> delegateConversation = getConversationRegistry()
					.getConversation(
							((ConversationalResponse) responseCreate).getSnapshot()
									.getConversationHandle());
			// The continuation only adds the artifact and returns null; the caller gets
			// delegateConversation itself, not the value of thenApply.
			delegateConversation.thenApply(result -> {
				String ri = FlowOptions.getRestrictedIdentification(invocation.getFlow());
				// Enter and leave are paired in finally so the restricted identification is reset
				// even when transforming the result throws.
				RestrictedIdentificationProvider.enter(ri);
				try {
					invocation.getFlow().addArtifact(
							transformResultSigner(invocation, result));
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
	 * Steps run in a fixed order: the field and decorator steps read documentSigner.args values
	 * that the signerCreate.args merge may already have placed in requestArgs.
	 */
	protected RequestSignerCreate createRequestSignerCreate(
			final ActionInvocation invocation,
			final List<RepositoryDocumentState> repoStates) {
		RequestSignerCreate request = new RequestSignerCreate();

		// inform the receiver about an internal operation.
		FlowOptions.switchInternalCallTrue(request);

		IArgs delegateOptions = request.getOptions();

		ArgTools.putAllDeep(delegateOptions, ArgTools.getArgs(invocation.getArgs(),
				ARG_SIGNER_CREATE_OPTIONS, null));

		String redirectUri = ArgTools.getString(invocation.getArgs(), ARG_REDIRECT_URI,
				null);
		FlowOptions.setRedirectUri(request, redirectUri);

		String ri = FlowOptions.getRestrictedIdentification(invocation.getFlow());
		FlowOptions.setRestrictedIdentification(request, ri);

		// Propagate caller's ui principal
		Object principal = FlowOptions.getPrincipal(invocation.getFlow());
		FlowOptions.setPrincipal(request, principal);

		// Propagate caller's preferred language
		String lang = FlowOptions.getLang(invocation.getFlow());
		FlowOptions.setLang(request, lang);

		// Each repository state becomes a transport document through the flow, keeping the list in
		// the same order as repoStates.
		request.setDocuments(repoStates.stream()
				.map(state -> ((RepositoryBasedFlow) invocation.getFlow())
						.createTransportDoc(state))
				.collect(Collectors.toList()));
		// variables are served from three sources
		// (1) the variables from the caller flow
		IArgs delegateVariables = request.getVariables();
		IArgs callerVariables = invocation.getFlow().getVariables();
		ArgTools.putAllDeep(delegateVariables, callerVariables);

		// (2) the variables passed by signerCreate.variables of the calling flow
		IArgs signerCreateVariables = ArgTools.getArgs(invocation.getArgs(),
				ARG_SIGNER_CREATE_VARIABLES, null);
		// Merged after the flow's variables, so signerCreate.variables are applied last.
		ArgTools.putAllDeep(delegateVariables, signerCreateVariables);

		// (3) the variables/parameters passed by signerCreate.configuration of the
		// calling flow
		Object signerCreateConfiguration = ArgTools.getObject(invocation.getArgs(),
				ARG_SIGNER_CREATE_CONFIGURATION, null);
		request.setConfiguration(signerCreateConfiguration);

		IArgs requestArgs = request.getArgs();

		// inherit selected args from the calling flow
		String[] inheritedArgs = { "documentTagDetector" };
		for (String arg : inheritedArgs) {
			// Taken from the flow's own args, not the invocation's, and only written if the path
			// is not already set.
			ArgTools.putPathIfAbsent(requestArgs, arg,
					ArgTools.getObject(invocation.getFlow().getArgs(), arg, null));
		}

		IArgs signerCreateArgs = ArgTools.getArgs(invocation.getArgs(),
				ARG_SIGNER_CREATE_ARGS, null);
		// The caller-supplied signerCreate.args are checked against the signer-create path before
		// they are merged into the request.
		SvcCommon.authorizeArgs("/v1/flow/signer/create", signerCreateArgs);
		ArgTools.putAllDeep(requestArgs, signerCreateArgs);

		// Endorsement and depiction are written after the signerCreate.args merge, so these
		// invocation values are placed last at their paths.
		ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_ENDORSEMENT,
				invocation.getArgs().get("endorsement"));

		ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_DEPICTION,
				invocation.getArgs().get(ARG_DEPICTION));

		createRequestSignerCreateArgsField(invocation.getArgs(), requestArgs);

		// A decorator factory or decorator text supplied through signerCreate.args decides which
		// decorator builder runs.
		if (isDecoratorSampleDecorator(invocation.getArgs(), requestArgs)) {
			createRequestSignerCreateArgsSampleDecorator(invocation.getArgs(),
					requestArgs);
		} else {
			createRequestSignerCreateArgsShapeDecorator(invocation.getArgs(),
					requestArgs);
		}

		return request;
	}

	/**
	 * Turns the invocation's "field" into position and size strings for a new signature field; an
	 * absent or empty field leaves requestArgs unchanged.
	 */
	protected void createRequestSignerCreateArgsField(final IArgs invocationArgs,
			final IArgs requestArgs) {

		IArgs field = ArgTools.getArgs(invocationArgs, ARG_FIELD, null);
		if (field == null || field.size() <= 0) {
			return;
		}

		boolean create = ArgTools.getBoolean(requestArgs,
				ARG_DOCUMENTSIGNER_ARGS_FIELD_CREATE, true);
		// A field together with an explicit field.create=false from signerCreate.args is
		// contradictory; the exception is turned into a failed conversation by basicInvoke.
		if (!create) {
			throw new IllegalArgumentException("you cannot define "
					+ "both a 'field' and 'documentSigner.args.field.create=false'");
		}

		int x;
		int y;
		int width;
		int height;
		// Any one named key selects named access for all four values. Example: {x:50, width:120}
		// gives position "50*0" and size "120*10".
		if (field.isDefined(ARG_X) || field.isDefined(ARG_Y)
				|| field.isDefined(ARG_WIDTH) || field.isDefined(ARG_HEIGHT)) {
			// named access
			x = ArgTools.getIntStrict(field, ARG_X, 0);
			y = ArgTools.getIntStrict(field, ARG_Y, 0);
			width = ArgTools.getIntStrict(field, ARG_WIDTH, 10);
			height = ArgTools.getIntStrict(field, ARG_HEIGHT, 10);
		} else {
			// index-based access
			x = ArgTools.getIntStrict(field, ARG_0, -1);
			y = ArgTools.getIntStrict(field, ARG_1, -1);
			width = ArgTools.getIntStrict(field, ARG_2, -1);
			height = ArgTools.getIntStrict(field, ARG_3, -1);
		}

		ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_FIELD_CREATE, "true");

		ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_FIELD_POSITION,
				x + TIMES + y);

		ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_FIELD_SIZE,
				width + TIMES + height);

		// The invocation's pageRange wins; otherwise any field.pageRange already in requestArgs is
		// kept. The result is written back even when it is null.
		String pageRange = ArgTools.getString(invocationArgs, ARG_PAGE_RANGE, null);
		if (StringTools.isEmpty(pageRange)) {
			pageRange = ArgTools.getString(requestArgs,
					ARG_DOCUMENTSIGNER_ARGS_FIELD_PAGE_RANGE, null);
		}
		ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_FIELD_PAGE_RANGE,
				pageRange);

		Object pageRangeContext = ArgTools.getObject(invocationArgs,
				ARG_PAGE_RANGE_CONTEXT, null);
		// The context is only written when given, so an existing value is not overwritten with
		// null.
		if (pageRangeContext != null) {
			ArgTools.putPath(requestArgs,
					ARG_DOCUMENTSIGNER_ARGS_FIELD_PAGE_RANGE_CONTEXT, pageRangeContext);
		}

	}

	/**
	 * Fills the sample or extended decorator. decoratorArgs reuses any existing decorator args or
	 * starts empty, and is stored back whenever depiction or input is present.
	 */
	protected void createRequestSignerCreateArgsSampleDecorator(
			final IArgs invocationArgs, final IArgs requestArgs) {

		IArgs decoratorArgs = ArgTools.getArgs(requestArgs,
				ARG_DOCUMENTSIGNER_ARGS_DECORATOR_ARGS, Args.create());

		IArgs argsDepiction = ArgTools.getArgs(invocationArgs, ARG_DEPICTION, null);
		if (argsDepiction != null) {
			// A depiction always forces the legacy sample factory, even over a factory set through
			// signerCreate.args.
			ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_DECORATOR_FACTORY,
					SAMPLE_DECORATOR_FACTORY);
			ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_DECORATOR_ARGS,
					decoratorArgs);
			ArgTools.putPath(decoratorArgs, ARG_FORMAT,
					ArgTools.getString(argsDepiction, ARG_FORMAT, SAMPLES_TYPE_JS_SIGNATURE));
			ArgTools.putPath(decoratorArgs, ARG_SAMPLES, argsDepiction.get(ARG_SAMPLES));
			ArgTools.putPath(decoratorArgs, ARG_TRANSFORM,
					argsDepiction.get(ARG_TRANSFORM));
		}
		String input = ArgTools.getString(invocationArgs, ARG_INPUT, null);
		if (!StringTools.isEmpty(input)) {
			// Only set if absent, so when a depiction was given the sample factory stays and the
			// text is added to its args.
			ArgTools.putPathIfAbsent(requestArgs, ARG_DOCUMENTSIGNER_ARGS_DECORATOR_FACTORY,
					EXTENDED_DECORATOR_FACTORY);
			ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_DECORATOR_ARGS,
					decoratorArgs);
			ArgTools.putPath(decoratorArgs, ARG_TEXT, input);
			// Text scaling defaults to ALWAYS unless decorator args already name a mode.
			ArgTools.putPathIfAbsent(decoratorArgs, ARG_TEXT_SCALE_WHEN,
					EnumScaleWhen.ALWAYS.getId());
		}
	}

	/**
	 * Builds a shape list: a samples shape from the depiction and a text shape from the input,
	 * each added only when present.
	 */
	protected void createRequestSignerCreateArgsShapeDecorator(
			final IArgs invocationArgs, final IArgs requestArgs) {
		IArgs shapesArgs = Args.create();

		IArgs argsDepiction = ArgTools.getArgs(invocationArgs, ARG_DEPICTION, null);
		if (argsDepiction != null) {
			IArgs shapeArgs = Args.create();
			ArgTools.putPath(shapeArgs, ARG_TYPE, "samples");
			ArgTools.putPath(shapeArgs, ARG_FORMAT,
					ArgTools.getString(argsDepiction, ARG_FORMAT,
							SAMPLES_TYPE_JS_SIGNATURE));
			ArgTools.putPath(shapeArgs, ARG_SAMPLES, argsDepiction.get(ARG_SAMPLES));
			ArgTools.putPath(shapeArgs, ARG_TRANSFORM, argsDepiction.get(ARG_TRANSFORM));
			shapesArgs.add(shapeArgs);
		}
		String input = ArgTools.getString(invocationArgs, ARG_INPUT, null);
		if (!StringTools.isEmpty(input)) {
			IArgs shapeArgs = Args.create();
			ArgTools.putPath(shapeArgs, ARG_TYPE, SHAPE_TYPE_TEXT);
			ArgTools.putPath(shapeArgs, ARG_TEXT, input);
			// The text shape takes the full field, "100%*100%", aligned by "center;fill".
			ArgTools.putPath(shapeArgs, ARG_SIZE, "100%*100%");
			ArgTools.putPath(shapeArgs, ARG_ALIGN, "center;fill");
			shapesArgs.add(shapeArgs);
		}

		// With neither depiction nor input, no factory or decorator args are written; otherwise
		// any existing decorator args are replaced by the shapes container.
		if (shapesArgs.size() > 0) {
			// the decorator arg itself is actually only a container for shapes
			IArgs decoratorArgs = Args.create();
			ArgTools.putPath(decoratorArgs, ARG_SHAPES, shapesArgs);

			ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_DECORATOR_FACTORY,
					SHAPE_DECORATOR_FACTORY);
			ArgTools.putPath(requestArgs, ARG_DOCUMENTSIGNER_ARGS_DECORATOR_ARGS,
					decoratorArgs);
		}
	}

	/**
	 * Returns true for the extended factory and false for the shape factory. Any other or missing
	 * factory returns true only when decorator args carry non-empty text, e.g. decorator.args.text
	 * "Approved" with no factory.
	 */
	protected boolean isDecoratorSampleDecorator(final IArgs invocationArgs,
			final IArgs requestArgs) {
		String decoratorFactory = ArgTools.getString(requestArgs,
				ARG_DOCUMENTSIGNER_ARGS_DECORATOR_FACTORY, null);
		if (EXTENDED_DECORATOR_FACTORY.equals(decoratorFactory)) {
			return true;
		}
		if (SHAPE_DECORATOR_FACTORY.equals(decoratorFactory)) {
			return false;
		}
		IArgs decoratorArgs = ArgTools.getArgs(requestArgs,
				ARG_DOCUMENTSIGNER_ARGS_DECORATOR_ARGS, null);
		String decoratorText = ArgTools.getString(decoratorArgs, ARG_TEXT, null);
		return !StringTools.isEmpty(decoratorText);
	}

	/**
	 * Builds a new document with the signer's properties; the result locator becomes content for
	 * imported documents and a handle otherwise.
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

	/**
	 * The returned ResultSigner carries only the document names and the transformed signatures
	 * from the service result.
	 */
	protected DtoArtifact transformResultSigner(final ActionInvocation invocation,
			final ResultSigner result) {
		DtoArtifact artifact = new DtoArtifact();

		ResultSigner transformedResult = new ResultSigner();

		transformedResult.setDocumentNames(result.getDocumentNames());

		artifact.setValue(transformedResult);

		// With no signatures the artifact holds the document names only.
		if (result.getSignatures() != null) {
			List<TransportDocument> transformedDocList = new ArrayList<>();

			for (TransportDocument tempDocument : result.getSignatures()) {

				// Each signature names its target document in "signature.targetName", which must
				// resolve to a document of this flow.
				String targetName = (String) tempDocument
						.getProperty("signature.targetName");
				RepositoryDocumentState repoDocState = ((RepositoryBasedFlow) invocation
						.getFlow()).resolveRepoDocStateByName(targetName);

				// Marks the flow's document state as signed, a side effect that outlives this
				// artifact.
				repoDocState.setAttribute("cs.signed", true);

				TransportDocument transformedDoc = transformResultDocument(repoDocState,
						tempDocument);
				transformedDocList.add(transformedDoc);
			}

			transformedResult.setSignatures(transformedDocList);
		}

		return artifact;
	}
}
