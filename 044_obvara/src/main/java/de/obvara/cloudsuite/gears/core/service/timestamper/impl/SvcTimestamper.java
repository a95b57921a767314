package de.obvara.cloudsuite.gears.core.service.timestamper.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcRepositoryBasedProcessor;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.RequestTimestamperCreate;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResponseTimestamperCreate;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResultTimestamper;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import com.rentatix.security.document.timestamp.IDocumentTimestampCreator;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ILocator;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

// @formatter:off
/**
 * This service can be used to add a document timestamp to a set of documents. It creates asynchronous {@link FlowTimestamper}
 * instances, which are processed in a two step initiation process:
 * <ol>
 * <li>Create a flow instance and start the timestamp action
 * <li>Get the flow result
 * </ol>
 * As soon as the flow instance has been created (step 1) the service will return immediately and running (available) flow
 * instances have a unique handle id to which following and queries can be performed.
 *
 * <p>
 * Since the document timestamp is performed immediately and started in the {@code create()}-method of this flow, there is no dedicated
 * action service for a {@code perform()} action.
 * </p>
 * <p>
 * The following example shows the general usage of the create and conversation action APIs:
 * </p>
 *
 * @Example
 *  POST /flow/timestamper/create HTTP/1.1
 *
 *  {
 *    "scopeId" : "spring-session-scope",
 *    "resultType" : "immediate",
 *    "documents" : [ {
 *    "content" : "<base64-encoded-document>"
 *  } ],
 *    "args" : {
 *      "documentTimestamper" : {
 *        "-process" : "documentTimestamper.itext.pdf",
 *        "-tsaUri" : "<timestampService-url>",
 *        "-privacyPolicyUri" : "<privacyPolicyUrl>"
 *      }
 *    }
 *  }
 *
 * HTTP/1.1 200
 *
 *  {
 *  "conversationHandle" : "718b5822-9175-4056-a4e0-58f63ee63b46",
 *  "summary" : {
 *    "flowState" : "COMPLETED",
 *    "start" : "2024-05-22T15:00:01.73",
 *    "end" : "2024-05-22T15:00:01.829",
 *    "label" : "Timestamper"
 *  },
 *  "result" : {
 *    "documentTimestamps" : [ {
 *      "handle" : "document-temp:cs_repo#ab07d6395ba74146ab10f9a8024b5b0c",
 *      "properties" : {
 *        "timestamp.targetName" : "190154567_timestamp_test_1224540586.pdf"
 *      }
 *    } ],
 *    "documentNames" : [ "190154567_timestamp_test_1224540586.pdf" ]
 *  }
 * }
 *
 * @State service(s) with @Conversational method
 */
@Path("/v1/flow/timestamper")
@Component
@ServiceImplementor
// @formatter:on
public class SvcTimestamper
		extends SvcRepositoryBasedProcessor<ResultTimestamper, FlowTimestamperConfiguration, FlowTimestamper> {

	private static final String ARG_DOCUMENT = "document";

	private static final Logger Log = LoggerFactory.getLogger(SvcTimestamper.class);

	public static final String SERVICE_PATH = "/v1/flow/timestamper/create";

	/**
	 * Runs the timestamp for each repository document in order. The first failure ends the whole
	 * flow as failed, and later documents are not processed.
	 */
	protected IConversation<ResultTimestamper> basicProcess(FlowTimestamper flow) {
		// Configured arguments rewrite the request args before any document is touched, so every
		// creator spec sees the transformed args.
		if (flow.getConfiguration().getArguments() != null) {
			ArgsTransformer transformer = new ArgsTransformer(flow.getConfiguration().getArguments(), true);
			flow.setArgs(transformer.apply(flow.getArgs()));
		}
		List<ILocator> locators = flow.getRepoDocStates().stream()
				.map(repoLink -> repoLink.getRepoDoc().getLocator()).toList();
		List<ISignatureContainer<?>> signatureContainerList = new ArrayList<>();
		IDocument<?> iDoc = null;
		// The locators are taken in repository document order; transformResult relies on this
		// order to pair each container with its document by index.
		for (ILocator locator : locators) {
			try {
				iDoc = DocumentTools.createDocument(locator);
				InstanceSpec<?> requestSpec = createTimestamperSpec(flow.getArgs(), iDoc);
				// The cast assumes the configured documentTimestamper returns an
				// ISignatureContainer; any other result throws and fails the flow.
				ISignatureContainer<?> signatureContainer = (ISignatureContainer<?>) FunctorTools.perform(requestSpec);
				signatureContainerList.add(signatureContainer);
			} catch (Exception e) {
				return Conversation.failed(e);
			} finally {
				// Releases the document on success and on failure. Resetting it to null keeps a
				// later iteration from releasing it twice.
				if (iDoc != null) {
					iDoc.release(null);
					iDoc = null;
				}
			}
		}
		// The result is built only after all documents succeed, so a partial list is never
		// returned.
		try {
			ResultTimestamper resultTimestamper = transformResult(flow, signatureContainerList);
			return Conversation.completed(resultTimestamper);
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Create a document-timestamp for the given list of documents.
	 *
	 * @param request
	 *            a {@link RequestTimestamperCreate} object
	 *
	 * @return Returns the response for this request.
	 */
	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Producer)
	@POST
	@Path("/create")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation
	public ResponseTimestamperCreate create(RequestTimestamperCreate request) {
		// Any exception from validation or flow creation becomes a failed conversation, so the
		// client always gets a response and never an HTTP error.
		IConversation<?> conversation;
		try {
			validateRequest(request);
			conversation = doCreate(request, () -> createFlow(getRepository(), request), this::basicProcess);
		} catch (Exception e) {
			conversation = Conversation.failed(e);
		}
		Log.debug("POST /flow/timestamper created {}", conversation);
		ResponseTimestamperCreate response = new ResponseTimestamperCreate();
		finishRequest(response, conversation);
		return response;
	}

	@Override
	protected FlowTimestamperConfiguration createDefaultConfiguration() {
		FlowTimestamperConfiguration config = new FlowTimestamperConfiguration();
		config.setId("default");
		return config;
	}

	/**
	 * Return a flow instance processing the request.
	 * <p>
	 * To be overridden by custom {@link SvcTimestamper} implementations.
	 *
	 * @param repository
	 *            the repository that holds the artifacts
	 * @param request
	 *            the {@link RequestTimestamperCreate} that has been sent.
	 *
	 * @return A flow instance to process the request.
	 */
	protected FlowTimestamper createFlow(IRepository repository, RequestTimestamperCreate request) {
		// This ignores the repository parameter and uses getRepository(); an override should keep
		// the two consistent.
		return new FlowTimestamper(getRepository());
	}

	protected InstanceSpec<?> createTimestamperSpec(IArgs requestArgs, IDocument<?> iDoc) throws IOException {
		// The timestamper class and its args come from the "documentTimestamper" entry of the
		// request args, as in the class example with "-process".
		InstanceSpec<?> spec = InstanceSpec.get(requestArgs, "documentTimestamper", IDocumentTimestampCreator.class, null);
		// The document is placed into the creator args under "document". A value of that name from
		// the request is overwritten.
		spec.getArgs().put(ARG_DOCUMENT, iDoc);
		return spec;
	}

	protected Class<FlowTimestamperConfiguration> getConfigurationType() {
		return FlowTimestamperConfiguration.class;
	}

	protected String getServicePath() {
		return SERVICE_PATH;
	}

	/**
	 * The document names cover every repository document, even when signatureContainerList is
	 * null; in that case documentTimestamps stays unset.
	 */
	protected ResultTimestamper transformResult(FlowTimestamper flow, List<ISignatureContainer<?>> signatureContainerList) {
		ResultTimestamper transformedResult = new ResultTimestamper();
		transformedResult.setDocumentNames(
				flow.getRepoDocStates().stream().map(repoDocState -> repoDocState.getRepoDoc().getLocator().getName()).toList());
		if (signatureContainerList != null) {
			List<TransportDocument> transformedDocList = new ArrayList<>();
			int index = 0;
			for (ISignatureContainer<?> tmpSignatureContainer : signatureContainerList) {
				// The index pairs the n-th container with the n-th document state, so both lists
				// must keep the same order and length.
				RepositoryDocumentState repoItemState = flow.getRepoDocStates().get(index);
				TransportDocument transformedDoc = transformResultDocument(flow, repoItemState, tmpSignatureContainer);
				transformedDocList.add(transformedDoc);
				index++;
			}
			transformedResult.setDocumentTimestamps(transformedDocList);
		}
		return transformedResult;
	}

	/**
	 * Transform the timestamp data generated by the {@link IDocumentTimestampCreator} into a {@link TransportDocument}. Depending
	 * on whether the document was imported, the timestamp data is transferred as content or referenced by its handle.
	 *
	 * @return The transformed signature timestamp data.
	 */
	protected TransportDocument transformResultDocument(FlowTimestamper flow, RepositoryDocumentState repoDocState,
														ISignatureContainer<?> signatureContainer) {
		TransportDocument signatureTransport = new TransportDocument();
		signatureTransport.setProperty("timestamp.targetName", repoDocState.getRepoDoc().getLocator().getName());
		ILocator locator = signatureContainer.getLocator();
		// For imported documents the timestamped content is sent back inline. A detached
		// container's resource is deleted when the flow is disposed, since no repository keeps it.
		if (repoDocState.isImported()) {
			signatureTransport.setContent(locator);
			if (signatureContainer.isDetached()) {
				flow.addToBeDisposed(() -> {
					try {
						locator.delete();
					} catch (IOException e) {
						// A failed delete is only logged, so disposal of the other resources goes
						// on.
						Log.warn("{} cannot delete resource", this, e);
					}
				});
			}
		} else {
			// the timestamped document is persisted in a repository
			signatureTransport.setHandle(locator);
		}
		return signatureTransport;
	}

	protected void validateRequest(RequestTimestamperCreate request) {
		if (request == null) {
			throw new IllegalArgumentException("request can not be null");
		}
		// A null or empty document list is rejected before any flow is created.
		if ((request.getDocuments() == null) || request.getDocuments().isEmpty()) {
			throw new IllegalArgumentException("'documents' can not be empty");
		}
	}

}
