/*
 * JAX-RS service under /v1/flow/explorer that starts explorer flows and then serves later requests
 * against them. create builds a FlowExplorer with a monitor conversation and fills it from the
 * request. Inside the flow's zone it sets configuration, encryption and integration options, then
 * monitors a main conversation whose reply redirects the client to the presentation URL, with the
 * conversation handle as the state parameter. download, execute and getParameters find the flow by
 * the conversation handle and run in its context to stream documents, invoke server actions, or
 * report label, documents, widgets and invocations. The client's acknowledged outcome decides how
 * the main conversation ends.
 */
package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.gears.action.IServerAction;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.RequestExecute;
import de.obvara.cloudsuite.gears.core.service.common.impl.ResponseExecute;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcInteractive;
import de.obvara.cloudsuite.gears.core.service.explorer.api.RequestExplorerCreate;
import de.obvara.cloudsuite.gears.core.service.explorer.api.ResponseExplorerCreate;
import de.obvara.cloudsuite.gears.core.service.explorer.api.ResultExplorer;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.conversation.service.component.api.Outcome;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.exception.EncodedException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanceContext;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.logging.slf4j.Slf4jTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.zones.IZone;
import de.obvara.widget.common.WidgetExpander;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.WidgetDefinition;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Service implementation for the explorer.
 */
@Path("/v1/flow/explorer")
@Component
@ServiceImplementor
public class SvcExplorer
		extends SvcInteractive<ResultExplorer, FlowExplorerConfiguration> {

    /**
     * Query parameter under which the main conversation handle reaches the client.
     */
    public static final String PARAM_STATE = "state";

    /**
     * Path segment appended to the server URL only when no debug client URL is configured.
     */
    public static final String PRESENTATION_FOLDER = "ng";

    /**
     * Path segment appended in both cases, after the presentation folder or after the debug URL
     * path.
     */
    public static final String PRESENTATION_PATH = "explorer";

    /**
     * The filename if all documents are downloaded.
     */
    static public final String DOWNLOAD_FOLDER_NAME = "folder.zip";

    /**
     * Name given to the main conversation created in createMainConversation.
     */
    public static final String CONV_NAME = "explorer";

    static private final Logger Log = LoggerFactory.getLogger(SvcExplorer.class);

    /**
     * The flow and its monitor conversation are built before the try block, so failures in
     * validation and setup complete that conversation exceptionally instead of escaping. Either
     * way the conversation is published and the response is filled from it.
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Producer)
    @POST
    @Path("/create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation
    @SuppressWarnings("resource")
    public ResponseExplorerCreate create(RequestExplorerCreate request) {
        FlowExplorer flow = createFlow(request);
        IZone zone = createZone(flow);
        try {
            // Only a null request is rejected here.
            validateRequest(request);
            // The caller's authentication is read on the request thread and stored on the flow for
            // work done later in the flow's context.
            IAuthentication authentication = AuthenticationProvider.get()
                    .getAuthentication();
            flow.setAuthenticationContext(authentication);
            flow.setLabel(request.getLabel());
            flow.setOptions(request.getOptions());
            flow.setArgs(request.getArgs());
            // Document states built from the request; download, getParameters and the result's
            // document names all iterate this list.
            flow.setRepoDocStates(createRepoDocStates(request));

            flow.addAdditionalResolver(createResolver(flow));
            // Configuration, encryption and conversation setup run inside the zone wrapper, and
            // the main conversation supplier is wrapped again so it also runs within the zone.
            zone.wrap((Consumer<CommonFlow>) f -> {
                // Must come first: createMainConversation reads flow.getConfiguration() for
                // arguments, widgets and expansion.
                flow.setConfiguration(getConfiguration(request));
                createEncryption(flow);
                IntegrationOptions integrationOptions = FlowOptions.getIntegrationOptions(flow);
                // Marks the monitor conversation as the root conversation and attaches the
                // integration options taken from the flow options.
                ConversationServiceTools.setRootConversation(flow.getConversation());
                ConversationServiceTools.setIntegrationOptions(flow.getConversation(), integrationOptions);
                // The monitor conversation tracks the main conversation that
                // createMainConversation returns; the double cast fits the lambda to the zone's
                // throwing supplier type.
                flow.getConversation().monitor(
                        zone.wrap((Throwing.Specific.Supplier) (Throwing.Supplier) () -> createMainConversation(flow)));
            }).accept(flow);
        } catch (Exception e) {
            // The failure is recorded on the monitor conversation, whose exceptionally handler
            // from createFlow disposes of the flow.
            flow.getConversation().completeExceptionally(e);
        }
        // disposal of the flow state is done by the conversation
        flow.getConversation().forwardTermination();
        // Reached on both the success and the failure path, so the conversation is published in
        // either case.
        getConversationRegistry().publish(flow.getConversation());
        ResponseExplorerCreate response = new ResponseExplorerCreate();
        finishRequest(response, flow.getConversation());
        return response;
    }

    /**
     * Fallback configuration with id "default" and an empty ArrayList of widgets, which stays
     * mutable so widgets can be added.
     */
    @Override
    protected FlowExplorerConfiguration createDefaultConfiguration() {
        FlowExplorerConfiguration config = new FlowExplorerConfiguration();
        config.setId("default");
        config.setWidgets(new ArrayList<>());
        return config;
    }

    /**
     * Asynchronous requests run the monitor conversation on the shared executor, and all others
     * run on a SynchronousExecutorService. When the conversation completes exceptionally, the flow
     * is disposed and the exception is rethrown so the failure still propagates.
     */
    protected FlowExplorer createFlow(RequestExplorerCreate request) {
        FlowExplorer flow = new FlowExplorer(getRepository());
        Object executorService = FlowOptions.isAsynch(request) ? executor : new SynchronousExecutorService();
        MonitorConversation<ResultViewer> conversation = new MonitorConversation<>("monitor", (ExecutorService) executorService);
        conversation.exceptionally(ex -> {
            flow.dispose();
            throw Conversation.rethrowable(ex);
        });
        flow.setConversation(conversation);
        // adds the flow id as correlation to the logging context
        Slf4jTools.addCorrelation(null, flow.getId());
        return flow;
    }

    /**
     * Prepares arguments and configuration in a fixed order, then creates the "explorer"
     * conversation whose reply is an HTTP redirect to the client UI. The "before" assertions see
     * the raw args. Then come the configured argument transform and template expansion, then the
     * "merged" assertions. The configuration tweak and configuration expansion then work on the
     * final args.
     */
    protected IConversation<ResultExplorer> createMainConversation(
            FlowExplorer flow) {
        runAssertions(flow, "before");
        // When argument definitions are configured, they transform the request args before any
        // template is expanded.
        if (flow.getConfiguration().getArguments() != null) {
            ArgsTransformer transformer = new ArgsTransformer(flow.getConfiguration().getArguments(),
                    true);
            flow.setArgs(transformer.apply(flow.getArgs()));
        }
        // expand templates
        ArgTools.expandDeep(flow.getArgs(), TemplateEvaluator.get(Mode.UNTRUSTED));
        runAssertions(flow, "merged");
        configurationTweak(flow.getConfiguration(), flow.getArgs());
        // Configuration templates are expanded after the tweak, with the same untrusted evaluator
        // mode used for the args.
        flow.getConfiguration().expand(TemplateEvaluator.get(Mode.UNTRUSTED));

        Conversation<ResultExplorer> conversation = new Conversation<>(CONV_NAME);
        UriBuilder uriBuilderServer = RequestContext.get().getUriBuilderContext();
        UriBuilder uriBuilder;
        // The option debug.urlClient chooses the client base URL. When it is empty, the URL
        // becomes <server>/ng/explorer?state=<handle>; otherwise it becomes
        // <debugUrl>/explorer?urlServer=<server>&state=<handle>.
        String debugUrlClient = (String) flow.getOption("debug.urlClient");
        if (StringTools.isEmpty(debugUrlClient)) {
            // the client works on the server url
            uriBuilder = uriBuilderServer;
            uriBuilder.path(PRESENTATION_FOLDER);
        } else {
            // the client works on the debug url
            uriBuilder = UriBuilder.fromUri(debugUrlClient);
            // adjust the request context to the debugUrl
            LoadBalanceContext.get().processUri(uriBuilder);
            // The server URL is built before the explorer path is added, because the server
            // builder is untouched in this branch.
            uriBuilder.queryParam("urlServer", uriBuilderServer.build().toString());
        }
        uriBuilder.path(PRESENTATION_PATH);
        uriBuilder.queryParam(PARAM_STATE, conversation.getHandle());
        String lang = FlowOptions.getLang(flow);
        if (!StringTools.isEmpty(lang)) {
            // replaceQueryParam sets lang exactly once, even if the base URL already carried a
            // lang parameter.
            uriBuilder.replaceQueryParam("lang", lang);
        }
        HttpRedirectStage stage = new HttpRedirectStage(uriBuilder.build(), false, true);
        // On acknowledgement the client's outcome ends the conversation: ok completes it with a
        // result, fail completes it exceptionally, and cancel cancels it. A null outcome, or one
        // that is none of these three, leaves the conversation open.
        stage.onAck((outcome) -> {
            try {
                runInContext(flow, (f) -> {
                    try {
                        Outcome tempOutcome = Outcome.create(outcome);
                        if (tempOutcome != null) {
                            if (tempOutcome.isOk()) {
                                ResultExplorer result = new ResultExplorer();
                                // Document names come from each document's locator name, in the
                                // order of the flow's document states.
                                result.setDocumentNames(flow.getRepoDocStates().stream().map(
                                        repoDocState -> repoDocState.getRepoDoc().getLocator().getName())
                                        .toList());
                                result.setArtifacts(flow.getArtifacts());
                                conversation.complete(result);
                            } else if (tempOutcome.isFail()) {
                                // A failed outcome carries no detail, so a generic
                                // EncodedException with "unknown" is used.
                                conversation.completeExceptionally(
                                        new EncodedException("unknown", "unknown"));
                            } else if (tempOutcome.isCancel()) {
                                conversation.cancel(false);
                            }
                        }
                    } catch (Exception e) {
                        // Any error while building the result or reading the outcome ends the
                        // conversation with the same generic failure.
                        conversation.completeExceptionally(
                                new EncodedException("unknown", "unknown"));
                    }
                    return null;
                });
            } catch (Exception e) {
                // Errors raised by runInContext itself are wrapped and fail the conversation
                // instead of escaping the callback.
                Exception ex = new RuntimeException("unexpected exception", e);
                conversation.completeExceptionally(ex);
            }
        });
        // The reply stage is attached before the conversation is published for its lifetime.
        conversation.setReplyStage(stage);
        ConversationRegistry.publishForLifetime(conversation);
        return conversation;
    }

    /**
     * The restricted identification is captured now, on the request thread, and re-entered inside
     * write, which runs when the response body is written after the resource method has returned.
     * leave and the stream close always run in the finally block, and any failure surfaces as an
     * IOException.
     */
    protected StreamingOutput createStreamDocument(RepositoryItem repoItem) {
        Object restrictedIdentification = RestrictedIdentificationProvider.getRestrictedIdentification();
        StreamingOutput stream = new StreamingOutput() {
            @Override
            public void write(OutputStream os)
                    throws IOException, WebApplicationException {
                InputStream is = null;
                try {
                    RestrictedIdentificationProvider.enter(restrictedIdentification);
                    ILocator locator = repoItem.getLocator();
                    is = locator.getInputStream();
                    StreamTools.copy(is, os);
                } catch (Exception e) {
                    throw new IOException(e);
                } finally {
                    RestrictedIdentificationProvider.leave();
                    StreamTools.close(is);
                }
            }
        };
        return stream;
    }

    /**
     * Writes one zip entry per document state, named by the document's metadata name, in list
     * order. Two documents with the same name make putNextEntry throw a ZipException, which is
     * rethrown wrapped in an IOException. The identification is captured and re-entered as in
     * createStreamDocument.
     */
    protected StreamingOutput createStreamDocuments(final FlowExplorer flow) {
        Object restrictedIdentification = RestrictedIdentificationProvider.getRestrictedIdentification();
        StreamingOutput stream = new StreamingOutput() {
            @Override
            public void write(OutputStream os)
                    throws IOException, WebApplicationException {
                try {
                    RestrictedIdentificationProvider.enter(restrictedIdentification);
                    ZipOutputStream zos = new ZipOutputStream(os);
                    try {
                        // The variable is reused across documents; the inner finally closes each
                        // document's stream once its entry is written or has failed.
                        InputStream is = null;
                        for (RepositoryDocumentState repoItemState : flow
                                .getRepoDocStates()) {
                            try {
                                zos.putNextEntry(new ZipEntry(
                                        repoItemState.getRepoDoc().getMetadata().getName()));
                                ILocator locator = repoItemState.getRepoDoc().getLocator();
                                is = locator.getInputStream();
                                StreamTools.copy(is, zos);
                                zos.closeEntry();
                            } finally {
                                StreamTools.close(is);
                            }
                        }
                    } finally {
                        // Closing the zip writes its central directory and also closes the
                        // response output stream.
                        zos.close();
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                } finally {
                    RestrictedIdentificationProvider.leave();
                }
            }
        };
        return stream;
    }

    /**
     * Download a single document or, if none is given, all documents as a zip
     * archive.
     *
     * @return Returns the response streaming the document data.
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/download")
    @Consumes(MediaType.APPLICATION_JSON)
    @Operation(hidden = true, operationId = "explorerDownload")
    public Response download(RequestDownload request) throws Exception {
        // The conversation handle locates the flow created by create, and the lookup is tied to
        // the FlowExplorer class.
        IConversation<?> conversation = lookupConversation(
                request.getConversationHandle());
        FlowExplorer flow = CommonFlow.getFlow(conversation,
                FlowExplorer.class);
        return runInContext(flow, (f) -> {
            StreamingOutput stream;
            String filename;
            // Without a document, every document of the flow is streamed as a zip archive under
            // the fixed name folder.zip.
            if (request.getDocument() == null) {
                // no document handle - deliver all documents as folder.zip
                stream = createStreamDocuments(flow);
                filename = PathTools.getName(DOWNLOAD_FOLDER_NAME);
            } else {
                // single document
                RepositoryDocumentState itemState = flow
                        .resolveRepoDocState(request.getDocument());
                stream = createStreamDocument(itemState.getRepoDoc());
                filename = PathTools.getName(itemState.getRepoDoc().getMetadata().getName());
            }
            // The stream is written after this response is returned; the filename is placed
            // unchanged between quotes in Content-Disposition.
            return Response.ok(stream)
                    .header("Content-type",
                            MediaType.APPLICATION_OCTET_STREAM)
                    .header("Content-Disposition",
                            "attachment; filename=\"" + filename + "\"")
                    .build();
        });
    }

    /**
     * Execute an {@link IServerAction} within the flow.
     *
     * @param request The {@link RequestExecute}
     * @return The {@link ResponseExecute}
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/execute")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(hidden = true, operationId = "explorerExecute")
    public ResponseExecute execute(RequestExecute request) throws Exception {
        // Looks up the conversation and its flow in the same way as download.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowExplorer flow = CommonFlow.getFlow(conversation, FlowExplorer.class);
        return runInContext(flow, (f) -> {
            IConversation<?> actionConversation;
            try {
                // Any failure while creating or invoking the action becomes a failed conversation
                // and a warning in the log, so a response is still built through finishRequest.
                IServerAction action = createServerAction(flow, request.getAction());
                IArgs args = request.getArgs();
                // A missing args object is replaced by an empty Args, so the action always
                // receives an argument set.
                actionConversation = action.invoke(flow, args == null ? Args.create() : args);
            } catch (Exception e) {
                actionConversation = Conversation.failed(e);
                Log.warn("conversation {} execute failed ({})", conversation,
                        ExceptionTools.getMessage(e), e);
            }
            ResponseExecute response = new ResponseExecute();
            finishRequest(response, actionConversation);
            return response;
        });
    }

    protected Class<FlowExplorerConfiguration> getConfigurationType() {
        return FlowExplorerConfiguration.class;
    }

    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/getParameters")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(hidden = true, operationId = "explorerParameters")
    public ResponseGetParameters getParameters(RequestGetParameters request)
            throws Exception {
        // Looks up the conversation and its flow in the same way as download.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowExplorer flow = CommonFlow.getFlow(conversation, FlowExplorer.class);
        return runInContext(flow, (f) -> {
            // One TransportDocument per document state, in flow order, with its name, locator
            // handle and repository properties, but no content.
            List<TransportItem> transportList = new ArrayList<>();
            for (RepositoryDocumentState repoItemState : flow
                    .getRepoDocStates()) {
                // named, as a document sent back (download, execute) must be
                TransportDocument transportDoc = new TransportDocument(
                        repoItemState.getRepoDoc().getMetadata().getName());
                transportDoc.setHandle(repoItemState.getRepoDoc().getLocator());
                transportDoc.addProperties(repoItemState.getRepoDoc().getProperties().getProperties());
                // The cs.signed and cs.viewed state attributes are copied as properties only when
                // they are set.
                Object tmpSigned = repoItemState.getAttribute(
                        "cs.signed");
                if (tmpSigned != null) {
                    transportDoc.setProperty("cs.signed", tmpSigned);
                }
                Object tmpViewed = repoItemState.getAttribute(
                        "cs.viewed");
                if (tmpViewed != null) {
                    transportDoc.setProperty("cs.viewed", tmpViewed);
                }
                transportList.add(transportDoc);
            }

            ResponseGetParameters response = new ResponseGetParameters();
            response.setLabel(flow.getLabel());
            response.setDocuments(transportList);
            // The widgets are deep-copied before expansion so that WidgetExpander.process does not
            // change the flow's configured definitions.
            List<WidgetDefinition> tempWidgets = ListTools.copyDeep(flow.getConfiguration().getWidgets());
            WidgetExpander.process(tempWidgets);
            response.setWidgets(tempWidgets);
            // Action invocations recorded on the flow are returned together with the label,
            // documents and widgets.
            response.setInvocations(flow.getInvocations());
            return response;
        });
    }

    /**
     * Null is the only case rejected; all further checks are left to the later setup steps.
     */
    protected void validateRequest(RequestExplorerCreate request) {
        if (request == null) {
            throw new IllegalArgumentException("request can not be empty");
        }
    }

    /**
     * Adds default toolbar content only where a toolbar slot has no children yet. The centre slot
     * gets a Label with a template over flow.label, and the right slot gets a widget that fires
     * the "Ok" action on select.
     */
    protected void widgetDefinitionsCreateService(List<WidgetDefinition> widgetDefinitions) {
        if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.toolbar.center")) {
            WidgetDefinition child = WidgetDefinition.builder()
                    .parentName("de.obvara.widget.toolbar.center")
                    .type("Label")
                    .label("${flow.label:!\"-\"}")
                    .build();
            widgetDefinitions.add(child);
        }
        if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.toolbar.right")) {
            WidgetDefinition child = WidgetDefinition.builder()
                    .parentName("de.obvara.widget.toolbar.right")
                    .on("select", ActionSpec.build("Ok", null))
                    .build();
            widgetDefinitions.add(child);
        }
    }
}
