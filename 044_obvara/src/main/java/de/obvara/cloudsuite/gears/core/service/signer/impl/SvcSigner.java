/*
 * Creates a signing flow over repository documents for a REST request and returns once the flow's
 * conversation is published. create builds the flow and its monitor conversation and copies
 * authentication, label, options and arguments onto it. Inside the flow's zone it sets the
 * configuration and hands the monitor the main conversation. createMainConversation authorizes and
 * transforms the arguments, adds the document locators, builds a signer spec that the configured
 * transformer may decorate, expands templates and runs the signer as a functor. Its result becomes
 * a ResultSigner whose signatures pair each signature container with the repository document at
 * the same position.
 */
package de.obvara.cloudsuite.gears.core.service.signer.impl;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoValidationData;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcRepositoryBased;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResponseSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
import de.obvara.cloudsuite.gears.security.app.GenericSignerSpecTransformer;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.method.cms.validation.ResultValidationDataAppender;
import de.obvara.security.ocsp.IOCSPResponse;
import com.rentatix.security.document.signing.MultiSignerFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.function.OnError;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.logging.slf4j.Slf4jTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.zones.IZone;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Service implementation to create and initialize a gears signing flow.
 *
 * The service loads the document entities specified via {@link RequestSignerCreate#getDocuments()}. The
 * flow-/system-artefacts specified via {@link RequestSignerCreate#getArgs()} are passed to the
 * created signing flow as arguments.
 *
 */
@ServiceImplementor
@Path("/v1/flow/signer")
@Component
public class SvcSigner
		extends SvcRepositoryBased<ResultSigner, FlowSignerConfiguration> {
	/**
	 * Path used when authorizing arguments; it is the class path joined with the create method's
	 * path.
	 */
	public static final String SERVICE_PATH = "/v1/flow/signer/create";

	/**
	 * The documents to be used
	 *
	 */
	public static final String ARG_DOCUMENTS = "documents";

	/**
	 * Marker attribute for signed parts
	 *
	 */
	public static final String PROP_SIGNED = "cs.signed";

	/**
	 * Key under which transformResultDocument stores the converted validation data of a signature.
	 */
	private static final String PROP_VALIDATIONDATA = "validationData";

	private static final Logger Log = LoggerFactory.getLogger(SvcSigner.class);

	/**
	 * Exceptions raised inside the try, including request validation, do not reach the caller.
	 * They complete the flow's conversation exceptionally, and the response is still built from
	 * that conversation. Validation runs only after createFlow, so createFlow sees the unvalidated
	 * request.
	 */
	@LoadBalanced
	@Conversational
	@Stateful(role = Stateful.Role.Producer)
	@POST
	@Path("/create")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation()
	public ResponseSignerCreate create(RequestSignerCreate request) {
		FlowSigner flow = createFlow(request);
		IZone zone = createZone(flow);
		try {

			validateRequest(request);

			IAuthentication authentication = AuthenticationProvider.get().getAuthentication();

			flow.setAuthenticationContext(authentication);
			flow.setLabel(request.getLabel());
			flow.setOptions(request.getOptions());
			flow.setArgs(request.getArgs());
			// Must be set before the zone body, because createMainConversation reads the document
			// states to build locators and results.
			flow.setRepoDocStates(createRepoDocStates(request));
			flow.addAdditionalResolver(createResolver(flow));

			// Configuration, encryption and conversation setup run through zone.wrap and are
			// applied at once by accept, so they execute in the flow's zone. The main conversation
			// supplier is wrapped separately, so it also runs in the zone whenever the monitor
			// invokes it.
			zone.wrap((Consumer<CommonFlow>) f -> {

				// Set before everything below that reads the flow's configuration, including
				// createMainConversation.
				flow.setConfiguration(getConfiguration(request));
				createEncryption(flow);

				IntegrationOptions integrationOptions = FlowOptions.getIntegrationOptions(flow);

				ConversationServiceTools.setRootConversation(flow.getConversation());
				ConversationServiceTools.setIntegrationOptions(flow.getConversation(),
						integrationOptions);

				flow.getConversation().monitor(
						zone.wrap((Throwing.Specific.Supplier) () ->
								createMainConversation(flow)));
			}).accept(flow);

		} catch (Exception e) {
			// The exception completes the conversation instead of being thrown, so the
			// exceptionally handler registered in createFlow can dispose the flow.
			flow.getConversation().completeExceptionally(e);
		}

		flow.getConversation().forwardTermination();

		// Runs on both the success path and the failure path, so a failed flow is published too.
		getConversationRegistry().publish(flow.getConversation());

		ResponseSignerCreate response = new ResponseSignerCreate();
		finishRequest(response, flow.getConversation());

		return response;
	}

	@Override
	protected FlowSignerConfiguration createDefaultConfiguration() {
		FlowSignerConfiguration config = new FlowSignerConfiguration();
		config.setId("default");

		GenericSignerSpecTransformer transform = new GenericSignerSpecTransformer();
		config.setSignerSpecTransformer(transform);

		return config;
	}

	protected FlowSigner createFlow(RequestSignerCreate request) {
		FlowSigner flow = new FlowSigner(getRepository());

		// Asynchronous requests share the service executor; all other requests get a new
		// SynchronousExecutorService for this flow alone.
		ExecutorService exec = FlowOptions.isAsynch(request) ? executor
				: new SynchronousExecutorService();
		MonitorConversation<ResultViewer> conversation = new MonitorConversation<>("monitor", exec);
		// On failure the flow is disposed first, then the error is rethrown so the conversation
		// stays exceptional.
		conversation.exceptionally(ex -> {
			flow.dispose();
			throw Conversation.rethrowable(ex);
		});
		flow.setConversation(conversation);

		Slf4jTools.addCorrelation(null, flow.getId());
		return flow;
	}

	/**
	 * Turns spec decoration and functor failures into a failed conversation instead of throwing.
	 * Exceptions from the other steps propagate to the code that invoked this method.
	 */
	protected IConversation<ResultSigner> createMainConversation(FlowSigner flow) {

		// Assertions
		runAssertions(flow, "before");

		// Authorization for source arguments
		if (!FlowOptions.isInternalCall(flow)) {
			// Internal calls skip authorization of the raw arguments, but the argsValidator added
			// to the spec below still authorizes against the same path.
			authorizeArgs(SERVICE_PATH, flow.getArgs());
		}

		// Transformation of source arguments
		if (flow.getConfiguration().getArguments() != null) {
			// Rewrites the arguments using the configured mapping before the document locators are
			// added, so the mapping cannot drop them.
			ArgsTransformer argsTransformer = new ArgsTransformer(flow.getConfiguration()
					.getArguments(), true);
			flow.setArgs(argsTransformer.apply(flow.getArgs()));
		}

		// Pass the document locators as arguments, each the "locator" of a document argument as
		// the MultiSigner reads them
		List<IArgs> locators = flow.getRepoDocStates().stream()
				.map(repoLink -> ArgTools.toArgs(Map.of("locator", repoLink.getRepoDoc().getLocator())))
				.toList();
		// Overwrites any documents argument sent by the caller with one entry per document state,
		// in state order; for example, two documents give [{locator: L1}, {locator: L2}].
		flow.getArgs().put(ARG_DOCUMENTS, locators);

		// Create the signer specification
		InstanceSpec<?> requestSpec = createSignerSpec(flow.getArgs());

		// Extends the spec with an args validator
		requestSpec.getArgs().put("argsValidator",
				(Consumer<Object>) args -> authorizeArgs(SERVICE_PATH, (IArgs) args));

		// Transform the spec
		if (flow.getConfiguration().getSignerSpecTransformer() != null) {
			// A decorator failure ends the flow with a failed conversation. On success, the
			// decorated spec's arguments become the flow's arguments, so template expansion and
			// the merged assertions see them.
			try {
				requestSpec = flow.getConfiguration().getSignerSpecTransformer()
						.decorate(requestSpec);
				flow.setArgs(requestSpec.getArgs());
			} catch (ObjectCreationException e) {
				return Conversation.<ResultSigner>failed(e);
			}
		}

		// Expand templates in the arguments
		ArgTools.expandDeep(flow.getArgs(), TemplateEvaluator.get(Mode.UNTRUSTED));

		// Assertions: merged configuration
		runAssertions(flow, "merged");

		// Start the process
		try {
			// The signer (MultiSigner) is a processor run as a functor, as the timestamper's; its
			// result completes the signing conversation.
			IConversation<IArgs> convSign = Conversation.completed((IArgs) FunctorTools.perform(requestSpec));
			// perform runs the signer before the conversation is created, so convSign is already
			// complete; thenApply then converts the result in the flow's context.
			return convSign.thenApply(result -> runInContext(flow, f -> {
				return transformResult(flow, result);
			}));
		} catch (FunctorException e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Create the spec to the used by the flow processing this request.
	 *
	 * Typically, this will be a spec with a MultiSigner with SignerSpecs etc. as
	 * arguments coming directly from the request or generated by a
	 * {@link ISignerSpecTransformer}. Subclasses may use a different
	 * implementation here.
	 *
	 * @param requestArgs UNTRUSTED args directly coming from the (verified) user
	 *                    request.
	 * @return The InstanceSpec to be used for the gears request processing.
	 */
	protected InstanceSpec<Object> createSignerSpec(IArgs requestArgs) {
		// The arguments reach the factory unchecked here; they are checked later through the
		// argsValidator and the transformer step.
		return InstanceSpec.createFromFactory(Object.class, MultiSignerFactory.class,
				requestArgs);
	}

	@Override
	protected Class<FlowSignerConfiguration> getConfigurationType() {
		return FlowSignerConfiguration.class;
	}

	/**
	 * Handles two result shapes. A single container under "signature" is paired with the first
	 * document state, and each entry of a list under "signatures" is paired with the state at the
	 * same index. If both keys are present, the list replaces the single signature; if neither is
	 * present, signatures stays unset. A list longer than the document states makes get(index)
	 * throw IndexOutOfBoundsException.
	 */
	protected ResultSigner transformResult(FlowSigner flow, IArgs signatureResult) {

		ResultSigner transformedResult = new ResultSigner();

		transformedResult.setDocumentNames(flow.getRepoDocStates().stream()
				.map(repoDocState -> repoDocState.getRepoDoc().getLocator().getName()).toList());

		// glue the signings
		ISignatureContainer signatureContainer = (ISignatureContainer) signatureResult.get("signature");
		if (signatureContainer != null) {
			TransportDocument signatureTransport = null;
			RepositoryDocumentState repoItemState = flow.getRepoDocStates().get(0);
			signatureTransport = transformResultDocument(flow, repoItemState, signatureContainer);
			transformedResult.setSignatures(new ArrayList<>());
			transformedResult.getSignatures().add(signatureTransport);
		}
		List<ISignatureContainer> signatureContainerList = (List<ISignatureContainer>) signatureResult.get("signatures");
		if (signatureContainerList != null) {
			List<TransportDocument> transformedDocList = new ArrayList<>();
			int index = 0;
			for (ISignatureContainer tmpSignatureContainer : signatureContainerList) {
				RepositoryDocumentState repoItemState = flow.getRepoDocStates().get(index);
				TransportDocument transformedDoc = transformResultDocument(flow, repoItemState, tmpSignatureContainer);
				transformedDocList.add(transformedDoc);
				index++;
			}
			transformedResult.setSignatures(transformedDocList);
		}

		return transformedResult;
	}

	/**
	 * Imported documents receive the signature as content, and a detached signature's resource is
	 * deleted when the flow is disposed. Other documents receive the signature only as a handle.
	 * Delete failures are logged as warnings instead of propagating.
	 */
	protected TransportDocument transformResultDocument(FlowSigner flow,
			RepositoryDocumentState repoDocState,
			ISignatureContainer signatureContainer) {
		TransportDocument signatureTransport = new TransportDocument();
		signatureTransport.setProperty("signature.targetName",
				repoDocState.getRepoDoc().getLocator().getName());
		ILocator locator = signatureContainer.getLocator();

		if (repoDocState.isImported()) {
			signatureTransport.setContent(locator);
			if (signatureContainer.isDetached()) {
				flow.addToBeDisposed(() -> {
					try {
						locator.delete();
					} catch (IOException e) {
						Log.warn("{} cannot delete resource", this, e);
					}
				});
			}
		} else {
			signatureTransport.setHandle(locator);
		}

		// The property is set only when validation data was appended to the container.
		IExtendedValidationData validationData = ResultValidationDataAppender
				.getValidationData(signatureContainer);
		if (validationData != null) {
			DtoValidationData dtoValidationData = transformValidationData(validationData);
			signatureTransport.setProperty(PROP_VALIDATIONDATA, dtoValidationData);
		}
		return signatureTransport;
	}

	/**
	 * Stores each OCSP response, CRL and certificate in encoded form. An encoding failure is
	 * rethrown through OnError.rethrow and aborts the conversion.
	 */
	protected DtoValidationData transformValidationData(IExtendedValidationData validationData) {
		DtoValidationData dtoValidationData = new DtoValidationData();
		validationData.getOCSPResponses().map(OnError.rethrow(IOCSPResponse::getEncoded))
				.forEach(dtoValidationData::addOcspResponse);
		validationData.getCRLs().map(OnError.rethrow(IX509CRL::getEncoded))
				.forEach(dtoValidationData::addCrl);
		validationData.getCertificates()
				.map(OnError.rethrow(IX509Certificate::getEncoded))
				.forEach(dtoValidationData::addCertificate);
		return dtoValidationData;
	}

	/**
	 * Rejects a null request and a null or empty document list. It is called inside create's try,
	 * so the exception completes the conversation instead of being thrown to the client.
	 */
	protected void validateRequest(RequestSignerCreate request) {
		if (request == null) {
			throw new IllegalArgumentException("request can not be null");
		}
		if (request.getDocuments() == null || request.getDocuments().isEmpty()) {
			throw new IllegalArgumentException("'documents' can not be empty");
		}
	}
}
