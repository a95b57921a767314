/*
 * Opens the viewer's printer aspect for the flow's first repository document by replying with an
 * HTTP redirect. The URL is built from the current request's URI builder, the viewer aspect
 * service path, the document label, the flow conversation handle, the printer aspect ID and, if
 * set, the flow language. The returned conversation is published to the registry and completes
 * when the client acknowledges the redirect.
 */
package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.action.ServerAction;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.documents.aspect.type.printer.PrinterAspectType;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.core.UriBuilder;

public class Print extends ServerAction {

    private static final String ARG_PRINT = "print";

    private static final String ARG_TARGET = "target";

    private static final String ARG_SPECS = "specs";

    private static final String CONVERSATION_NAME = "printer";

    private static final String DEFAULT_TARGET = "Print";

    private static final String DEFAULT_SPECS = "top=0,left=0,menubar=no,toolbar=no,location=no,resizeable=on";

    private static final String PARAM_CONVERSATION = "conversation";

    private static final String PARAM_ASPECT = "aspect";

    private static final String SERVICE_PATH = "/api/v1/flow/viewer/aspect";

    @Override
    protected IConversation<?> basicInvoke(ActionInvocation invocation) throws Exception {
        String specs = ArgTools.getString(invocation.getArgs(), ARG_SPECS, DEFAULT_SPECS);
        String target = ArgTools.getString(invocation.getArgs(), ARG_TARGET, DEFAULT_TARGET);
        // The print argument is read as a string and converted to a three-state Boolean, which is
        // passed to the redirect stage unchanged.
        Boolean print = Converter.asThreeState(ArgTools.getString(invocation.getArgs(), ARG_PRINT, null));
        IConversation conversation = new Conversation(CONVERSATION_NAME);
        UriBuilder uriBuilder = RequestContext.get().getUriBuilderContext();
        uriBuilder.path(SERVICE_PATH);
        // The label of the first repository document state becomes the path segment after
        // SERVICE_PATH.
        uriBuilder.path(((RepositoryBasedFlow) invocation.getFlow()).getRepoDocStates()
                .get(0)
                .getLabel());
        // The flow conversation's handle, not that of the new printer conversation, is sent as the
        // conversation parameter.
        uriBuilder.queryParam(PARAM_CONVERSATION, invocation.getFlow().getConversation().getHandle());
        uriBuilder.queryParam(PARAM_ASPECT, PrinterAspectType.ID);

        String lang = FlowOptions.getLang(invocation.getFlow());
        if (!StringTools.isEmpty(lang)) {
            // replaceQueryParam drops any lang already on the builder so only one value is sent;
            // an empty or missing language leaves the URL unchanged.
            uriBuilder.replaceQueryParam("lang", lang);
        }

        HttpRedirectStage httpRedirectStage = new HttpRedirectStage(uriBuilder.build(), true, false);
        httpRedirectStage.setSpecs(""); //Ignore specs when printing
        httpRedirectStage.setName(target);
        httpRedirectStage.setPrint(print);
        httpRedirectStage.onAck(ack -> {
            conversation.complete(true);
        });
        // The reply stage is attached before publishing, so the conversation is registered with
        // its redirect in place.
        conversation.setReplyStage(httpRedirectStage);
        getConversationRegistry().publish(conversation);
        return conversation;
    }

}
