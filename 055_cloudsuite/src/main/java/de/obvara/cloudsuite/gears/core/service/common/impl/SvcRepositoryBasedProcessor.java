/*
 * Creates and starts repository-based flows for a service. doCreate builds the flow and its
 * monitor conversation and copies the request into the flow. Inside the flow's zone it then sets
 * the configuration, encryption and integration options, and hands the monitor a supplier of the
 * main conversation. That supplier runs the before assertions, authorizes arguments for external
 * calls, reshapes them by the configuration's argument definitions, and runs the caller's
 * processor with the flow and principal resolvers attached. The monitor conversation is published
 * to the registry and returned, even when setup failed.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.assertion.AssertionTools;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.logging.slf4j.Slf4jTools;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.ZoneAwareResolver;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SvcRepositoryBasedProcessor<R extends ResultCommon, C extends FlowConfiguration, F extends RepositoryBasedFlow>
                extends SvcRepositoryBased<R, C> {

        /**
         * Name under which process exposes the flow, read reflectively, to expressions evaluated
         * while the processor runs.
         */
        public static final String RESOLVER_FLOW = "flow";

        /**
         * Name under which process exposes the principal context next to the flow.
         */
        public static final String RESOLVER_PRINCIPAL = "principal";

        private static final Logger Log = LoggerFactory.getLogger(SvcRepositoryBasedProcessor.class);

        /**
         * Builds a flow and attaches a monitor conversation to it. Asynchronous requests run on
         * the service's shared executor; every other request gets its own new
         * SynchronousExecutorService.
         */
        protected F createFlow(RequestFlowCreate request, Supplier<F> flowCreator) {
                F flow = flowCreator.get();
                Object executorService;
                if (FlowOptions.isAsynch(request)) {
                        executorService = executor;
                } else {
                        executorService = new SynchronousExecutorService();
                }
                MonitorConversation<ResultViewer> conversation = new MonitorConversation(
                                "monitor", (ExecutorService) executorService);
                // When the conversation fails, the flow is disposed before the failure is
                // rethrown. For RepositoryBasedFlow this deletes the documents it imported.
                conversation.exceptionally(ex -> {
                        flow.dispose();
                        throw Conversation.rethrowable(ex);
                });
                flow.setConversation(conversation);

                Slf4jTools.addCorrelation(null, flow.getId());

                return flow;
        }

        /**
         * Builds the main conversation. It reads the flow's configuration, so it may only run
         * after doCreate has set it. Arguments are authorized before they are transformed, so the
         * check sees the values the client sent.
         */
        protected IConversation<R> createMainConversation(F flow,
                        Function<F, IConversation<R>> processor) {

                runAssertions(flow, "before");

                if (!FlowOptions.isInternalCall(flow)) {
                        // authorize arguments for remote access
                        authorizeArgs(getServicePath(), flow.getArgs());
                }

                // flow configuration given, use transformer
                if (flow.getConfiguration().getArguments() != null) {
                        // The transformer is built from the configuration's argument definitions,
                        // and its output replaces the flow's arguments.
                        ArgsTransformer transformer = new ArgsTransformer(
                                        flow.getConfiguration().getArguments(), true);
                        flow.setArgs(transformer.apply(flow.getArgs()));
                }
                IConversation<R> convProcess = process(flow, processor);

                return convProcess;
        }

        /**
         * Order matters here. createFlow and createZone run outside the try, so their failures
         * reach the caller. Any exception after that, including one from prepareFlow, instead
         * completes the conversation exceptionally, and that failed conversation is still
         * published and returned.
         */
        protected IConversation<?> doCreate(RequestFlowCreate request,
                        Supplier<F> flowCreator,
                        Function<F, IConversation<R>> processor) {
                F flow = createFlow(request, flowCreator);
                IZone zone = createZone(flow);
                try {
                        prepareFlow(flow, request);
                        // The consumer ignores its argument and works on the captured flow;
                        // wrapping it makes it run inside the flow's zone.
                        zone.wrap((Consumer<CommonFlow>) commonFlow -> {
                                flow.setConfiguration(getConfiguration(request));

                                createEncryption(flow);

                                IntegrationOptions integrationOptions = FlowOptions.getIntegrationOptions(flow);

                                // The flow's conversation is made the root conversation and given
                                // the integration options taken from the flow options before the
                                // main conversation is created under it.
                                ConversationServiceTools.setRootConversation(flow.getConversation());
                                ConversationServiceTools.setIntegrationOptions(flow.getConversation(),
                                                integrationOptions);

                                // The supplier is wrapped on its own, so it also runs inside the
                                // zone whenever the monitor invokes it.
                                flow.getConversation()
                                                .monitor(zone.wrap((Throwing.Supplier) () -> createMainConversation(flow,
                                                                processor)));
                        }).accept(flow);
                } catch (Exception e) {
                        flow.getConversation().completeExceptionally(e);
                }
                flow.getConversation().forwardTermination();
                getConversationRegistry().publish(flow.getConversation());
                return flow.getConversation();
        }

        protected abstract String getServicePath();

        /**
         * Copies the caller's authentication and the request's label, options, arguments and
         * repository document states into the flow, then adds the service's resolver. In doCreate
         * this runs before the configuration is set.
         */
        protected void prepareFlow(F flow, RequestFlowCreate request) {
                IAuthentication authentication = AuthenticationProvider.get()
                                .getAuthentication();

                flow.setAuthenticationContext(authentication);
                flow.setLabel(request.getLabel());
                flow.setOptions(request.getOptions());
                flow.setArgs(request.getArgs());
                flow.setRepoDocStates(createRepoDocStates(request));

                flow.addAdditionalResolver(createResolver(flow));
        }

        /**
         * The resolver map is attached only while processor.apply runs. It is detached in the
         * finally block, also when the processor throws.
         */
        protected IConversation<R> process(F flow,
                        Function<F, IConversation<R>> processor) {
                MapResolver resolver = MapResolver.create();
                resolver.put(RESOLVER_FLOW, new ReflectiveResolver(flow));
                resolver.put(RESOLVER_PRINCIPAL, getPrincipalContext());

                try {
                        ZoneAwareResolver.attach(resolver);
                        return processor.apply(flow);
                } finally {
                        ZoneAwareResolver.detach(resolver);
                }
        }

        /**
         * Runs the before assertions with this service and the flow available under the names
         * service and flow.
         */
        protected void runAssertionsBefore(F flow) {
                IArgs argsCheck = Args.create();
                argsCheck.put("service", this);
                argsCheck.put("flow", flow);
                AssertionTools.runAssertionsBefore(flow, argsCheck);
        }
}
