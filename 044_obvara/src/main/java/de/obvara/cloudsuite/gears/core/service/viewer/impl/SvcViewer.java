/*
 * Exposes the viewer as a JAX-RS service. create builds a FlowViewer with a monitor conversation,
 * resolves and expands its arguments, and returns a viewer conversation whose reply stage
 * redirects the browser to the viewer client, with the new conversation handle in the state query
 * parameter. The other endpoints take such a handle, recover the FlowViewer from the looked-up
 * conversation and do their work through runInContext, so artifacts, downloads, server actions,
 * aspects, page images and client parameters all act on the flow that create set up; getParameters
 * also answers without a handle. Endpoints that read the document open the flow's first repository
 * document for each call and release it in a finally block. The client's acknowledged outcome
 * decides whether the viewer conversation completes with a ResultViewer, fails or is cancelled.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.action.IServerAction;
import de.obvara.cloudsuite.gears.core.service.explorer.impl.RequestDownload;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.RequestExecute;
import de.obvara.cloudsuite.gears.core.service.common.impl.ResponseExecute;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcInteractive;
import de.obvara.cloudsuite.gears.core.service.viewer.api.RequestViewerCreate;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResponseViewerCreate;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.conversation.service.component.api.Outcome;
import de.obvara.document.aspect.AspectEnvironment;
import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.IAspectType;
import de.obvara.document.aspect.IStreamingAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspectType;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspectType;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.validation.serialization.ValidationNodeModule;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.content.IMimeTypeSupport;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.exception.EncodedException;
import de.obvara.tools.exception.ErrorObject;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.IResponseCustomizer;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.loadbalance.LoadBalanceContext;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.logging.slf4j.Slf4jTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.zones.IZone;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.WidgetDefinition;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.ResponseBuilder;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.ws.rs.core.UriBuilder;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Profiles;
import org.springframework.stereotype.Component;

/**
 * Service for running the viewer application within a viewer flow instance.
 */
@Path("/v1/flow/viewer")
@Component
@ServiceImplementor
public class SvcViewer extends SvcInteractive<ResultViewer, FlowViewerConfiguration> {

    /**
     * Query parameter that carries the flow's language into the redirect URL; it is set with
     * replaceQueryParam, so a value already present on the base URL is replaced rather than
     * duplicated.
     */
    private static final String PARAM_LANG = "lang";

    /**
     * Query parameter that carries the viewer conversation handle, which the client later sends
     * back as the conversation handle of its requests.
     */
    private static final String PARAM_STATE = "state";

    /**
     * Query parameter added only in the debug client case, telling a separately hosted client the
     * URL of this server's request context.
     */
    private static final String PARAM_URL_SERVER = "urlServer";

    /**
     * Service path passed to authorizeArgs, so argument authorization is checked against the
     * create endpoint even when it runs later inside the monitored supplier.
     */
    public static final String SERVICE_PATH = "/v1/flow/viewer/create";

    /**
     * Path segment appended to the request context URI to reach the bundled client; it is not used
     * when a debug client URL is given.
     */
    public static final String PRESENTATION_FOLDER = "ng";

    public static final String PATH_VIEWER = "viewer";

    /**
     * Content type prefix for images, such as the prefix of "image/png".
     */
    public static final String CONTENT_TYPE_IMAGE = "image/";

    private static final Logger Log = LoggerFactory.getLogger(SvcViewer.class);

    /**
     * Resolves aspect types by ID and builds aspects for a document; getImage, getParameters and
     * handleGetAspect depend on it.
     */
    @Autowired
    private AspectEnvironment aspectEnvironment;

    /**
     * rendering timeout, default value 20
     */
    @Value("${viewer.rendering.timeout:20}")
    private int timeout = 20;

    /**
     * Used only to test for the "dev" profile when deciding whether to add the debugOptions
     * widget.
     */
    @Autowired
    private ConfigurableEnvironment environment;

    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/addArtifact")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(hidden = true, operationId = "viewerAddArtifact")
    public ResponseAddArtifact addArtifact(RequestAddArtifact request) throws Exception {
        // Resolves the caller's handle to a conversation, and getFlow then yields the FlowViewer
        // that create attached to it; the same two steps open every conversation-bound endpoint
        // here.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        final FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        // The artifact is added inside runInContext, so the flow's context is active while its
        // state changes.
        return runInContext(flow, f -> {
            ((FlowViewer) f).addArtifact(request.getArtifact());
            return new ResponseAddArtifact();
        });
    }

    /**
     * Create a new viewer flow for the document given in the request.
     *
     * @param request The information for creating the viewer flow.
     * @return The response describing the viewer conversation.
     *
     * @see RequestViewerCreate
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Producer)
    @POST
    @Path("/create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation
    public ResponseViewerCreate create(RequestViewerCreate request) {
        // The flow and its monitor conversation exist before anything can fail, so the catch block
        // below always has a conversation to complete exceptionally.
        final FlowViewer flow = createFlow(request);
        IZone zone = createZone(flow);
        try {
            // Validation runs inside the try, so a null request fails the monitor conversation
            // instead of escaping the method; createFlow has already read the request before this
            // check.
            validateRequest(request);
            // The caller's authentication is stored on the flow, because later work for this flow
            // can run on another thread or in a later request.
            IAuthentication authentication = AuthenticationProvider.get().getAuthentication();
            flow.setAuthenticationContext(authentication);
            flow.setLabel(request.getLabel());
            flow.setOptions(request.getOptions());
            flow.setArgs(request.getArgs());
            // Repository document states come from the request; createDocument and download later
            // take the first or any one of them, so an empty set makes those calls throw.
            flow.setRepoDocStates(createRepoDocStates(request));
            // Adds the "signerCreate" resolver on top of the inherited ones;
            // createMainConversation later adds a resolver for the document's tags as well.
            flow.addAdditionalResolver(createResolver(flow));
            // The configuration, encryption and integration options are set up inside the zone
            // created for this flow, and the flow is passed in through accept at the end of the
            // statement.
            zone.wrap((Consumer<CommonFlow>) f -> {
                FlowViewerConfiguration configuration = getConfiguration(request);
                flow.setConfiguration(configuration);
                createEncryption(flow);
                // make integration options visible to flow
                IntegrationOptions integrationOptions = FlowOptions.getIntegrationOptions(flow);
                // The flow's monitor conversation is made the root conversation, and the flow's
                // integration options are attached to it, before the main conversation is created.
                ConversationServiceTools.setRootConversation(flow.getConversation());
                ConversationServiceTools.setIntegrationOptions(flow.getConversation(), integrationOptions);
                // The main conversation is built by a supplier that is also wrapped in the zone,
                // and the monitor conversation is told to watch it; any exception thrown while
                // building it reaches the catch block below.
                flow.getConversation().monitor(
                        zone.wrap((Throwing.Specific.Supplier) ((Throwing.Supplier) () -> {
                            return createMainConversation(flow);
                        })));
            }).accept(flow);
        } catch (Exception e) {
            // Failures are not rethrown; the monitor conversation records them, and its
            // exceptionally handler from createFlow disposes the flow.
            flow.getConversation().completeExceptionally(e);
        }

        // These steps run after success and after failure alike, so the caller always gets a
        // published conversation and a response describing it, possibly one that has already
        // failed.
        flow.getConversation().forwardTermination();
        getConversationRegistry().publish(flow.getConversation());
        ResponseViewerCreate response = new ResponseViewerCreate();
        finishRequest(response, flow.getConversation());
        return response;
    }

    /**
     * @see de.obvara.cloudsuite.gears.core.service.common.impl.SvcInteractive#createDefaultConfiguration()
     */
    @Override
    protected FlowViewerConfiguration createDefaultConfiguration() {
        // Used when no named configuration applies: the id is "default" and the widget list is
        // empty rather than null, so widgetDefinitionsCreateService can add to it directly.
        FlowViewerConfiguration config = new FlowViewerConfiguration();
        config.setId("default");
        config.setWidgets(new ArrayList<>());
        return config;
    }

    /**
     * Create the document for the first repository document of the flow.
     *
     * @param flow
     *
     * @return The document to handle, or an error document if it can not be created
     */
    protected IDocument createDocument(FlowViewer flow) throws IOException {
        // Uses the first entry in the flow's repository document states; if there are none, next()
        // throws NoSuchElementException before any document is opened.
        RepositoryDocumentState item = flow.getRepoDocStates().iterator().next();
        RepositoryDocument repoDoc = item.getRepoDoc();
        ILocator locator = repoDoc.getLocator();
        try {
            // Each call builds a new document from the locator; callers must release or close it.
            return DocumentTools.createDocument(locator);
        } catch (Exception e) {
            //return error document
            if (Log.isEnabledForLevel(Level.DEBUG)) {
                Log.warn("error creating document {}: {}", locator, ExceptionTools.getMessage(e), e);
            } else {
                Log.warn("error creating document {}: {}", locator, ExceptionTools.getMessage(e));
            }
            // Instead of throwing, the failure is wrapped in an error document for the same
            // locator, so the viewer can still open and show it.
            ErrorObject error = ErrorObject.create(e);
            return DocumentTools.createFromImpl("de.obvara.document.type.error.ErrorDocumentType", locator, error);
        }
    }

    /**
     * Builds the flow and its monitor conversation without touching the configuration, which
     * create loads later inside the zone.
     */
    protected FlowViewer createFlow(RequestViewerCreate request) {
        FlowViewer flow = new FlowViewer(getRepository());
        // Asynchronous requests run the monitor conversation on the shared executor; otherwise a
        // SynchronousExecutorService is used, which by its name runs work on the calling thread.
        ExecutorService o = FlowOptions.isAsynch(request) ? executor : new SynchronousExecutorService();
        MonitorConversation<ResultViewer> r = new MonitorConversation<>("monitor", o);
        // On any failure the flow is disposed, and the exception is rethrown so the conversation
        // still ends in failure.
        r.exceptionally(ex -> {
            flow.dispose();
            throw Conversation.rethrowable(ex);
        });
        flow.setConversation(r);
        // Tags log output on this thread with the flow's id for correlation.
        Slf4jTools.addCorrelation(null, flow.getId());
        return flow;
    }

    /**
     * Runs once per create call, inside the zone. The order matters: assertions, authorization,
     * argument transformation, tag detection, expansion, assertions, configuration tweak, and only
     * then the redirect stage.
     */
    protected IConversation<ResultViewer> createMainConversation(FlowViewer flow) {
        runAssertions(flow, "before");
        // Authorization sees the arguments as sent, before transformation or expansion can change
        // them.
        authorizeArgs(SERVICE_PATH, flow.getArgs());

        // apply the configured argument transformation before expansion
        if (flow.getConfiguration().getArguments() != null) {
            // The configured argument mapping rewrites the arguments before tags and templates are
            // resolved, so later steps see the transformed names and values.
            ArgsTransformer transformer = new ArgsTransformer(flow.getConfiguration().getArguments(), true);
            flow.setArgs(transformer.apply(flow.getArgs()));
        }

        //resolve tags
        try (IDocument iDoc = createDocument(flow)) {
            DocumentTools.detectTags(iDoc, flow.getArgs());
            IStringEvaluator tagResolver = TagTools.createDetachedResolverTags(iDoc);
            flow.addAdditionalResolver(tagResolver);
        } catch (Exception e) {
            // Checked exceptions, including a failed close, are wrapped so they can leave the
            // supplier and fail the monitor conversation.
            throw ExceptionTools.wrap(e);
        }

        // make sure we really don't evaluate any configurations originating from calling
        // the service. Local configurations are ok..
        Object configuration = LangTools.copyDeep(flow.getArgs().get("configurations"));
        ArgTools.expandDeep(flow.getArgs(), TemplateEvaluator.get(Mode.UNTRUSTED));
        flow.getArgs().put("configurations", configuration);
        // The second assertion pass checks the arguments after transformation, tag detection and
        // expansion.
        runAssertions(flow, "merged");

        // apply request based customization of the configuration post resolve of the path
        // but do not resolve again
        configurationTweak(flow.getConfiguration(), flow.getArgs());

        // The handle of this conversation goes into the redirect URL, so it must exist before the
        // URI is built.
        IConversation<ResultViewer> conversation = new Conversation<>("viewer");
        // The document name for the final result comes from the same first repository document
        // that createDocument uses.
        RepositoryDocument repoDoc = flow.getRepoDocStates().iterator().next().getRepoDoc();
        // redirect to the viewer client with the handle of the viewer conversation
        UriBuilder uriBuilder;
        String debugUrlClient = (String) flow.getOption("debug.urlClient");
        // Without the debug.urlClient option, the client is served from this server at the request
        // context plus "ng". With it, the client URL is rewritten for load balancing and told
        // where the server is through urlServer.
        if (StringTools.isEmpty(debugUrlClient)) {
            uriBuilder = RequestContext.get().getUriBuilderContext();
            uriBuilder.path(PRESENTATION_FOLDER);
        } else {
            uriBuilder = UriBuilder.fromUri(debugUrlClient);
            LoadBalanceContext.get().processUri(uriBuilder);
            UriBuilder uriBuilderServer = RequestContext.get().getUriBuilderContext();
            uriBuilder.queryParam(PARAM_URL_SERVER, uriBuilderServer.build().toString());
        }
        // Either way the path ends in "viewer" and carries the handle, for example something like
        // context/ng/viewer?state=H&lang=L when a language is set.
        uriBuilder.path(PATH_VIEWER);
        uriBuilder.queryParam(PARAM_STATE, conversation.getHandle());
        String lang = FlowOptions.getLang(flow);
        if (!StringTools.isEmpty(lang)) {
            uriBuilder.replaceQueryParam(PARAM_LANG, lang);
        }
        HttpRedirectStage stage = new HttpRedirectStage(uriBuilder.build(), false, true);
        // Runs when the client acknowledges the redirect; it re-enters the flow context because
        // the acknowledgement arrives outside the create request.
        stage.onAck(outcome -> {
            try {
                runInContext(flow, f -> {
                    try {
                        // A null outcome completes nothing, and so does an outcome that is neither
                        // ok, fail nor cancel; in both cases the viewer conversation stays open.
                        Outcome tempOutcome = Outcome.create(outcome);
                        if(tempOutcome != null){
                            if(tempOutcome.isOk()){
                                // A successful outcome yields the document's locator name plus
                                // every artifact collected through addArtifact or setArtifact.
                                ResultViewer result = new ResultViewer();
                                result.setDocumentName(repoDoc.getLocator().getName());
                                result.setArtifacts(flow.getArtifacts());
                                conversation.complete(result);
                            } else if(Outcome.create(outcome).isFail()){
                                conversation.completeExceptionally(new EncodedException("unknown", "unknown"));
                            } else if(Outcome.create(outcome).isCancel()) {
                                conversation.cancel(false);
                            }
                        }
                    }catch (Exception e){
                        // Exceptions thrown while handling the outcome fail the viewer
                        // conversation instead of propagating out of the acknowledgement callback.
                        conversation.completeExceptionally(new EncodedException("unknown", e));
                    }
                    return null;
                });
            } catch (Exception e1) {
                // Only failures of runInContext itself end up here; they are wrapped in a
                // RuntimeException with a fixed message.
                Exception ex = new RuntimeException("unexpected exception", e1);
                conversation.completeExceptionally(ex);
            }
        });
        conversation.setReplyStage(stage);
        // Registers the viewer conversation, so its handle can be resolved while the conversation
        // lives.
        ConversationRegistry.publishForLifetime(conversation);
        return conversation;
    }

    /**
     * @see SvcInteractive#createObjectMapper()
     */
    @Override
    protected ObjectMapper createObjectMapper() {
        // Keeps everything the parent mapper registers and adds the validation node module.
        ObjectMapper mapper = super.createObjectMapper();
        mapper.registerModule(new ValidationNodeModule());
        return mapper;
    }

    /**
     * Adds a resolver for "signerCreate", looked up in the flow args first and then in the flow variables.
     *
     * @see de.obvara.cloudsuite.gears.core.service.common.impl.SvcInteractive#createResolver(CommonFlow)
     */
    @Override
    protected MapResolver createResolver(CommonFlow flow) {
        // The inherited resolver entries stay; only the "signerCreate" key is added or replaced.
        MapResolver mapResolver = super.createResolver(flow);
        mapResolver.put("signerCreate", new IStringEvaluator() {
            @Override
            public Object evaluate(String expression, IArgs args) throws EvaluationException {
                // Flow arguments take precedence over flow variables; the variables are read only
                // when the arguments have no signerCreate entry.
                IArgs lookup = ArgTools.getArgs(flow.getArgs(), "signerCreate", null);
                if (lookup == null) {
                    lookup = ArgTools.getArgs(flow.getVariables(), "signerCreate", null);
                }
                if (lookup == null) {
                    return null;
                }
                // The whole expression is used as a path into the signerCreate arguments that were
                // found.
                return ArgTools.getPath(lookup, expression);
            }
        });
        return mapResolver;
    }

    protected StreamingOutput createStreamDocument(RepositoryItem repoItem) {
        // The restricted identification is captured now, on the request thread, because write()
        // may run later on another thread after the resource method has returned.
        final Object ri = RestrictedIdentificationProvider.getRestrictedIdentification();
        StreamingOutput stream = new StreamingOutput() {
            @Override
            public void write(OutputStream os) throws IOException,
                    WebApplicationException {
                InputStream is = null;
                try {
                    // The captured identification is entered for the read and left in the finally
                    // block, so it does not leak to whatever the writing thread does next.
                    RestrictedIdentificationProvider.enter(ri);
                    ILocator locator = repoItem.getLocator();
                    is = locator.getInputStream();
                    StreamTools.copy(is, os);
                } catch (Exception e) {
                    // Any failure during the read or the copy is reported as an IOException, as
                    // the StreamingOutput signature requires.
                    throw new IOException(e);
                } finally {
                    RestrictedIdentificationProvider.leave();
                    StreamTools.close(is);
                }
            }
        };
        return stream;
    }

    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/download")
    @Consumes(MediaType.APPLICATION_JSON)
    @Operation(hidden = true, operationId = "viewerDownload")
    public Response download(RequestDownload request) throws Exception {
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        final FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            // Takes any one repository document; an empty set makes get() throw
            // NoSuchElementException.
            RepositoryDocument item = flow.getRepoDocStates().stream().findAny().get().getRepoDoc();
            StreamingOutput stream = createStreamDocument(item);
            // The attachment file name is the last path element of the stored metadata name.
            String filename = PathTools.getName(item.getMetadata().getName());
            return Response.ok(stream)
                    .header("Content-type", MediaType.APPLICATION_OCTET_STREAM)
                    .header("Content-Disposition", "attachment; filename=\"" + filename + "\"")
                    .build();
        });
    }

    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/execute")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(hidden = true, operationId = "viewerExecute")
    public ResponseExecute execute(RequestExecute request) throws Exception {
        // Unlike the other handlers, failures here do not escape; they become a failed
        // conversation in a normal response.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        final FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            IConversation<?> actionConversation;
            try {
                IServerAction action = createServerAction(flow, request.getAction());
                IArgs args = request.getArgs();
                // A missing args object is replaced by an empty Args, so actions never receive
                // null.
                actionConversation = action.invoke(flow, (args == null) ? Args.create() : args);
            } catch (Exception e) {
                // The failed conversation is reported back through finishRequest in the same way
                // as a real action conversation.
                actionConversation = Conversation.failed(e);
                Log.warn("conversation {} execute failed ({})", conversation, ExceptionTools.getMessage(e), e);
            }

            ResponseExecute response = new ResponseExecute();
            finishRequest(response, actionConversation);
            return response;
        });
    }

    @Conversational(conversationArgIndex = 0)
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @GET
    @Path("/aspect/{name:.*}")
    @Operation(hidden = true, operationId = "viewerAspect")
    public Response getAspectGet(@QueryParam("conversation") String conversation, @QueryParam("aspect") String aspect) throws Exception {
        // Builds the same request object the POST variant receives from query parameters and hands
        // it to the shared handler; request arguments stay unset here.
        RequestGetAspect request = new RequestGetAspect();
        request.setAspect(aspect);
        request.setConversationHandle(conversation);
        return handleGetAspect(request);
    }

    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/aspect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Operation(hidden = true, operationId = "viewerAspect")
    public Response getAspectPost(RequestGetAspect request) throws Exception {
        return handleGetAspect(request);
    }

    /**
     * @see de.obvara.cloudsuite.gears.core.service.common.impl.SvcInteractive#getConfigurationType()
     */
    @Override
    protected Class<FlowViewerConfiguration> getConfigurationType() {
        return FlowViewerConfiguration.class;
    }

    /**
     * Return an image of the document.
     *
     * @param request the original request
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/getImage")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @Operation(hidden = true, operationId = "viewerImage")
    public Response getImage(RequestGetImage request) throws Exception {
        // Renders one page through the document rendering aspect; the page index, rendering
        // parameters and timeout come from the request.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            IDocument document = null;
            try {
                // The rendering aspect type is fixed here, unlike handleGetAspect, which takes the
                // aspect type name from the request.
                IAspectType aspectType = aspectEnvironment.getAspectType(DocumentRenderingAspectType.ID);
                document = createDocument(flow);
                Args aspectArgs = Args.create();
                aspectArgs.put("pageIndex", request.getPageIndex());
                aspectArgs.put("renderingParameters", request.getRenderParams());
                // A request timeout overrides the configured one; for example, with no timeout in
                // the request and no property set, 20 is passed.
                aspectArgs.put("timeout", (request.getTimeout() == null) ? getTimeout() : request.getTimeout());
                IAspect aspect = aspectEnvironment.getAspect(aspectType, document, aspectArgs);
                ResponseBuilder rb = Response.ok();
                // The content type is set first, so an aspect that also customizes the response
                // can still override it.
                if (aspect instanceof IMimeTypeSupport) {
                    String contentType = ((IMimeTypeSupport) aspect).getContentType();
                    rb.type(contentType);
                }
                if (aspect instanceof IResponseCustomizer) {
                    ((IResponseCustomizer) aspect).customize(rb);
                }
                // Streaming aspects write their bytes straight to the response; any other aspect
                // is wrapped in a ResponseGetAspect and serialized as the entity.
                if (aspect instanceof IStreamingAspect) {
                    StreamingOutput stream = new StreamingOutput() {
                        @Override
                        public void write(OutputStream os) throws IOException, WebApplicationException {
                            ((IStreamingAspect) aspect).write(os);
                        }
                    };
                    rb.entity(stream);
                } else {
                    ResponseGetAspect response = new ResponseGetAspect();
                    response.setAspect(aspect);
                    rb.entity(response);
                }
                return rb.build();
            } finally {
                // The document is released even when building the aspect fails, because it is
                // created anew for each call.
                if (document != null) {
                    document.release(null);
                }
            }
        });
    }

    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/getParameters")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(hidden = true, operationId = "viewerParameters")
    public ResponseGetParameters getParameters(RequestGetParameters request) throws Exception {
        // Without a handle, no conversation is looked up and defaults are returned, so a client
        // can get a configuration before any flow exists.
        if (request.getConversationHandle() == null) {
            return getParametersDefault(request);
        }
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            IDocument document = null;
            try {
                ResponseGetParameters response = new ResponseGetParameters();
                IAspectType aspectType = aspectEnvironment.getAspectType(BasicPropertiesAspectType.ID);
                document = createDocument(flow);
                IAspect aspect = aspectEnvironment.getAspect(aspectType, document, Args.create());
                // The page count is set only for basic properties aspects; otherwise the response
                // keeps its initial value.
                if (aspect instanceof BasicPropertiesAspect) {
                    response.setPageCount(((BasicPropertiesAspect) aspect).getPageCount());
                }
                // The response combines the flow's label, arguments and invocations with the
                // document's type id and its tags, the tags read with an empty prefix.
                response.setLabel(flow.getLabel());
                // expand a copy, the flow configuration itself stays unexpanded
                FlowConfiguration tmpCopy = flow.getConfiguration().copy();
                tmpCopy.expand(TemplateEvaluator.get(Mode.UNTRUSTED));
                response.setConfiguration(tmpCopy);
                response.setArgs(flow.getArgs());
                response.setInvocations(flow.getInvocations());
                response.setDocumentType(document.getType().getId());
                response.setDocumentTags(TagTools.toArgs(document, ""));
                return response;
            } finally {
                if (document != null) {
                    document.release(null);
                }
            }
        });
    }

    protected ResponseGetParameters getParametersDefault(RequestGetParameters request) {
        ResponseGetParameters response = new ResponseGetParameters();
        // The defaults are a page count of 0, the label "-", and the configuration looked up with
        // a null name.
        response.setPageCount(0);
        response.setLabel("-");

        FlowViewerConfiguration configuration = createConfiguration((String) null);
        response.setConfiguration(configuration);
        // Default toolbar widgets are added to the configuration's widget list after it has been
        // placed on the response.
        widgetDefinitionCreateDefaults(configuration.getWidgets());
        return response;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Shared by the GET and POST aspect endpoints: the aspect type name and the aspect arguments
     * both come from the request, so any registered aspect type can be requested for the flow's
     * document.
     */
    protected Response handleGetAspect(RequestGetAspect request) throws Exception {
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            IDocument document = null;
            try {
                // The aspect type is looked up by the name from the request.
                IAspectType aspectType = aspectEnvironment.getAspectType(request.getAspect());
                document = createDocument(flow);
                IAspect aspect = aspectEnvironment.getAspect(aspectType, document, request.getArgs());
                ResponseBuilder rb = Response.ok();
                // Content type, customization and streaming are handled exactly as in getImage.
                if (aspect instanceof IMimeTypeSupport) {
                    String contentType = ((IMimeTypeSupport) aspect).getContentType();
                    rb.type(contentType);
                }
                if (aspect instanceof IResponseCustomizer) {
                    ((IResponseCustomizer) aspect).customize(rb);
                }
                if (aspect instanceof IStreamingAspect) {
                    StreamingOutput stream = new StreamingOutput() {
                        @Override
                        public void write(OutputStream os) throws IOException, WebApplicationException {
                            ((IStreamingAspect) aspect).write(os);
                        }
                    };
                    rb.entity(stream);
                } else {
                    ResponseGetAspect response = new ResponseGetAspect();
                    response.setAspect(aspect);
                    rb.entity(response);
                }
                return rb.build();
            } finally {
                // Released in all cases, just as in getImage and getParameters.
                if (document != null) {
                    document.release(null);
                }
            }
        });
    }

    /**
     * Runs once after injection, before the service handles requests. getData is called on each of
     * the five standard color space profiles, so their data is loaded at startup rather than
     * during a later render.
     */
    @PostConstruct
    public void preloadIccProfilesForMultiThreadedAccess() {
        IntStream.of(
                ColorSpace.CS_CIEXYZ,
                ColorSpace.CS_GRAY,
                ColorSpace.CS_LINEAR_RGB,
                ColorSpace.CS_PYCC,
                ColorSpace.CS_sRGB)
                // load the profile data of the standard color spaces once up front
                .forEach(type -> ICC_Profile.getInstance(type).getData());
    }

    /**
     * Same pattern as addArtifact, but it calls setArtifact on the flow.
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @POST
    @Path("/setArtifact")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(hidden = true, operationId = "viewerSetArtifact")
    public ResponseSetArtifact setArtifact(RequestSetArtifact request) throws Exception {
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        final FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        // The flow from the lookup is passed in and cast back to FlowViewer inside the callback.
        return runInContext(flow, f -> {
            ((FlowViewer) f).setArtifact(request.getArtifact());
            return new ResponseSetArtifact();
        });
    }

    /**
     * The default timeout for rendering document pages.
     *
     * @param timeout
     */
    public void setTimeout(int timeout) {
        // Changes the rendering timeout used by later getImage calls that carry no timeout of
        // their own.
        this.timeout = timeout;
    }

    protected void validateRequest(RequestViewerCreate request) {
        // Only null is rejected; the fields of the request are not checked here.
        if (request == null) {
            throw new IllegalArgumentException("request can not be empty");
        }
    }

    /**
     * Adds default toolbar widgets, but only where the configuration leaves a toolbar empty: each
     * of the left, center and right parents gets its defaults only if it has no children yet, so
     * configured toolbars are never merged with defaults.
     */
    protected void widgetDefinitionsCreateService(List<WidgetDefinition> widgetDefinitions) {
        boolean addDefaultLeft = !widgetDefinitionHasChildren(widgetDefinitions,
                "de.obvara.widget.toolbar.left");
        if (addDefaultLeft) {
            // The builder starts from the existing left toolbar definition, and the defaults are
            // added as its children.
            WidgetDefinition.Builder builder = WidgetDefinition.builder(
                    widgetDefinitionGet(widgetDefinitions,
                            "de.obvara.widget.toolbar.left"));
            // The first child is a file menu, shown only while "IsDetached" holds, with open,
            // close and download entries; it is followed by page navigation, a page selector, the
            // zoom actions and a separator.
            builder
                    .child()
                    .icon("file")
                    .on("visible",
                            ActionSpec.build("IsDetached", null))
                    .child("documentOpen")
                    .on("select", ActionSpec.build("DocumentOpen", null))
                    .end()
                    .child("documentClose")
                    .on("select", ActionSpec.build("DocumentClose", null))
                    .end()
                    .child("download")
                    .on("select", ActionSpec.build("Download", null))
                    .end()
                    .end()
                    .child("pagePrevious")
                    .on("select", ActionSpec.build("SelectPagePrevious", null))
                    .end()
                    .child("pageSelector")
                    .type("de.obvara.ui.control.PageSelector")
                    .end()
                    .child("pageNext")
                    .on("select", ActionSpec.build("SelectPageNext", null))
                    .end()
                    .child("zoomIn")
                    .on("select", ActionSpec.build("ZoomIn", null))
                    .end()
                    .child("zoomOut")
                    .on("select", ActionSpec.build("ZoomOut", null))
                    .end()
                    .child("zoomPageHeight")
                    .on("select", ActionSpec.build("ZoomPageHeight", null))
                    .end()
                    .child("zoomPageWidth")
                    .on("select", ActionSpec.build("ZoomPageWidth", null))
                    .end()
                    .child("zoomPage")
                    .on("select", ActionSpec.build("ZoomPage", null))
                    .end()
                    .child()
                    .type("Separator")
                    .end();
        }

        boolean addDefaultCenter = !widgetDefinitionHasChildren(widgetDefinitions,
                "de.obvara.widget.toolbar.center");

        // The same local variable is reused for every single widget added below.
        WidgetDefinition child;
        if (addDefaultCenter) {
            // The center label's text is a template that reads flow.label.
            child = WidgetDefinition.builder()
                    .id("label")
                    .parentName("de.obvara.widget.toolbar.center")
                    .type("Label")
                    .label("${flow.label:!\"-\"}")
                    .build();
            widgetDefinitions.add(child);
        }
        // This check runs before debugOptions is added; if it ran after, that widget would count
        // as a child of the right toolbar and suppress the right toolbar defaults.
        boolean addDefaultRight = !widgetDefinitionHasChildren(widgetDefinitions,
                "de.obvara.widget.toolbar.right");
        // debugOptions is added only under the "dev" profile and only if no widget with that id
        // exists, regardless of whether the right toolbar already has children.
        if (!widgetDefinitionHasWidget(widgetDefinitions, "debugOptions")
                && environment.acceptsProfiles(Profiles.of("dev"))) {
            child = WidgetDefinition.builder()
                    .id("debugOptions")
                    .parentName("de.obvara.widget.toolbar.right")
                    .on("select", ActionSpec.build("OpenDebugOptions", null))
                    .build();
            widgetDefinitions.add(child);
        }
        if (addDefaultRight) {
            // The right toolbar defaults are activeOperations, settings and exit.
            child = WidgetDefinition.builder()
                    .id("activeOperations")
                    .parentName("de.obvara.widget.toolbar.right")
                    .property("fa.spin", "true")
                    .on("select", ActionSpec.build("OpenActiveOperations", null))
                    .build();
            widgetDefinitions.add(child);
            child = WidgetDefinition.builder()
                    .id("settings")
                    .parentName("de.obvara.widget.toolbar.right")
                    .on("select", ActionSpec.build("OpenSettings", null))
                    .build();
            widgetDefinitions.add(child);
            // The exit widget's visibility uses "!IsDetached", the opposite of the file menu's
            // condition, so a client evaluating both shows exactly one of them; selecting it runs
            // "Ok".
            child = WidgetDefinition.builder()
                    .id("exit")
                    .parentName("de.obvara.widget.toolbar.right")
                    .on("select", ActionSpec.build("Ok", null))
                    .on("visible", ActionSpec.build("!IsDetached", null))
                    .build();
            widgetDefinitions.add(child);

        }
    }
}
