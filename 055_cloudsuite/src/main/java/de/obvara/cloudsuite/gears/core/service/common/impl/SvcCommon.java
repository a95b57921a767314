/*
 * Serves as the shared base for request services, parameterized by the result type. It turns a
 * request's single document and document list into repository document states with unique names,
 * and encrypts them with the flow's restricted identification. It builds server actions from a map
 * or a factory name and runs a phase's assertions with the service and flow. It attaches a
 * conversation snapshot to a response and unpublishes final conversations when the request's
 * closeable service closes. It also fills a widget definition list with a default layout tree,
 * then calls a hook for subclass entries.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.aaa.authorization.api.AuthorizationStrategy;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.gears.action.IServerAction;
import de.obvara.cloudsuite.gears.assertion.AssertionTools;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentListBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryTools;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoConversationSnapshot;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationRegistry;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.crypto.standard.SecretKeyParameter;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.widget.model.WidgetDefinition;

import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.UriInfo;

import java.io.Closeable;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.glassfish.jersey.internal.inject.InjectionManager;
import org.glassfish.jersey.server.CloseableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Anything common to all _Svc implementations
 */
public class SvcCommon<R extends ResultCommon> {

	public static final String OPTION_DEBUG_URL_CLIENT = "debug.urlClient";

	private final static Logger Log = LoggerFactory
			.getLogger(SvcCommon.class);

	/**
	 * Static, so one work-stealing pool is shared by every instance of every subclass; its
	 * parallelism follows the available processor count.
	 */
	protected final static ExecutorService executor = Executors.newWorkStealingPool();

	@Autowired
	private IConversationRegistry conversationRegistry;

	@Context
	private UriInfo uriInfo;

	/**
	 * Closeables added here run when Jersey finishes the request, which is after the response
	 * entity has been produced.
	 */
	@Context
	private CloseableService closableService;

	@Context
	private InjectionManager injectionManager;

	/**
	 * The check is skipped when args is null or empty, so only calls that carry arguments need the
	 * "args" operation on the "Service" resource named by path; how a denial surfaces is up to
	 * checkAccess.
	 */
	public static void authorizeArgs(String path, IArgs args) {
		if (args == null || args.size() == 0) {
			return;
		}
		SimpleObjectResource resource = SimpleObjectResource.createFromString(
				"Service", path);
		SimpleOperation operation = SimpleOperation.parse("args");
		AuthorizationStrategy.get().checkAccess(resource, operation);
	}

	/**
	 * Constructor
	 */
	protected SvcCommon() {
	}

	/**
	 * Clears the restricted identification first and sets it only at the end, so if decoding or
	 * encryption throws, the provider is left at null rather than at a stale value.
	 */
	protected void createEncryption(RepositoryBasedFlow flow) {
		RestrictedIdentificationProvider.swap(null);
		String ri = FlowOptions.getRestrictedIdentification(flow);
		// With no restricted identification the documents are left as they are and the provider
		// ends as null.
		if (ri != null) {
			SecretKeyParameter newKey = null;
			try {
				// Invalid Base64 becomes a client-side IllegalArgumentException, while an
				// encryption failure below becomes a 500.
				newKey = new SecretKeyParameter(null, Base64.decode(ri));
			} catch (IOException e) {
				throw new IllegalArgumentException(
						"'restrictedIdentification' invalid", e);
			}
			for (RepositoryDocumentState repoItemState : flow
					.getRepoDocStates()) {
				try {
					// Each document is encrypted with the new key, passing null for the second
					// argument.
					RepositoryTools.encrypt(repoItemState.getRepoDoc(), null,
							newKey);
				} catch (GeneralSecurityException | IOException e) {
					throw new InternalServerErrorException(
							"failed to encrypt repository data", e);
				}
			}
		}
		RestrictedIdentificationProvider.swap(ri);
	}

	/**
	 * The names set is shared across the whole request, so the check runs before anything is
	 * added; for "a", "b", "a", the third call throws and states keeps two entries.
	 */
	protected void createRepoDocState(List<RepositoryDocumentState> states,
			Set<String> names, TransportDocument document) {
		String tmpName = document.getName();
		if (names.contains(tmpName)) {
			throw new IllegalArgumentException("duplicate document name '"
					+ tmpName + "'");
		}
		names.add(tmpName);
		states.add(RepositoryDocumentState.create(document));
	}

	/**
	 * A request may implement both interfaces; the single document is handled first, and the list
	 * uses the same name set, so it must not repeat that name. A request that implements neither
	 * yields an empty list.
	 */
	protected List<RepositoryDocumentState> createRepoDocStates(Object request) {
		Set<String> names = new HashSet<>();
		List<RepositoryDocumentState> states = new ArrayList<>();
		if (request instanceof IDocumentBasedRequest) {
			TransportDocument document = ((IDocumentBasedRequest) request)
					.getDocument();
			if (document != null) {
				createRepoDocState(states, names, document);
			}
		}
		if (request instanceof IDocumentListBasedRequest) {
			if (((IDocumentListBasedRequest) request).getDocuments() != null) {
				for (TransportDocument document : ((IDocumentListBasedRequest) request)
						.getDocuments()) {
					createRepoDocState(states, names, document);
				}
			}
		}
		return states;
	}

	/**
	 * A Map is read as instance arguments and a String as a factory name; any other value,
	 * including null, is rejected before anything is created.
	 */
	protected IServerAction createServerAction(CommonFlow flow, Object definition) {
		InstanceSpec<IServerAction> spec = null;
		if (definition instanceof Map) {
			spec = InstanceSpec.createFromArgs(IServerAction.class, ArgTools.toArgs(definition));
		}
		if (definition instanceof String) {
			spec = InstanceSpec.createFromFactory(IServerAction.class, (String) definition, null);
		}
		if (spec == null) {
			throw new IllegalArgumentException("unsupported action: " + definition);
		}
		try {
			// Injection is done by hand because an instance from a factory does not pass through
			// Jersey; any failure in creation or injection is reported as a 500 naming the
			// definition.
			IServerAction action = spec.createInstance();
			// inject resource/method references for instance created from factory
			getInjectionManager().inject(action);
			return action;
		} catch (Exception e) {
			throw new InternalServerErrorException("failed to create action: " + definition, e);
		}
	}

	/**
	 * The reply stage is read once, up front, so the snapshot and the close-time check use the
	 * same stage object.
	 */
	protected void finishRequest(ConversationalResponse response,
			IConversation<?> conversation) {
		final IReplyStage replyStage = conversation.getReplyStage();
		getClosableService().add(new Closeable() {
			@Override
			public void close() throws IOException {
				// isFinal is evaluated at close time, after the snapshot was sent, so the client
				// still receives the final stage before the conversation is unpublished.
				if (replyStage.isFinal()) {
					// throw away conversation
					conversationRegistry.unpublish(conversation);
				}
			}
		});
		DtoReplyStage publishedStage = ConversationServiceTools
				.createDtoReplyStage(conversation, replyStage);
		DtoConversationSnapshot publishedSnapshot = ConversationServiceTools
				.createDtoConversationSnapshot(conversation, publishedStage);
		response.setSnapshot(publishedSnapshot);
		Log.info("reply stage {}", replyStage.toString());
	}

	protected CloseableService getClosableService() {
		return closableService;
	}

	protected IConversationRegistry getConversationRegistry() {
		return conversationRegistry;
	}

	public InjectionManager getInjectionManager() {
		return injectionManager;
	}

	protected UriInfo getUriInfo() {
		return uriInfo;
	}

	protected IConversation<R> lookupConversation(String handle) {
		return getConversationRegistry().getConversation(handle);
	}

	/**
	 * clazz only fixes C at the call site; the lookup is the same as in the one-argument form.
	 */
	protected <C> IConversation<C> lookupConversation(String handle, Class<C> clazz) {
		return getConversationRegistry().getConversation(handle);
	}

	/**
	 * Assertions for the given phase can reach this service and the flow under the keys "service"
	 * and "flow".
	 */
	protected void runAssertions(CommonFlow flow, String phase) {
		IArgs argsCheck = Args.create();
		argsCheck.put("service", this);
		argsCheck.put("flow", flow);
		AssertionTools.runAssertions(flow, phase, argsCheck);
	}

	public void setInjectionManager(InjectionManager injectionManager) {
		this.injectionManager = injectionManager;
	}

	/**
	 * Only a null input is replaced by a new list; otherwise the given list is changed in place.
	 * Callers that pass null must use the returned list.
	 */
	protected List<WidgetDefinition> widgetDefinitionCreateDefaults(List<WidgetDefinition> widgetDefinitions) {
		if (widgetDefinitions == null) {
			widgetDefinitions = new ArrayList<>();
		}
		widgetDefinitionsCreateCommon(widgetDefinitions);
		widgetDefinitionsCreateService(widgetDefinitions);
		return widgetDefinitions;
	}

	/**
	 * Two passes make a register name match win over an id match anywhere in the list. If A has id
	 * "x" and a later B has register name "x", B is returned. Returns null when neither matches.
	 */
	protected WidgetDefinition widgetDefinitionGet(List<WidgetDefinition> widgetDefinitions, String id) {
		for (WidgetDefinition widget : widgetDefinitions) {
			if ((widget.getRegisterName() != null) && widget.getRegisterName().equals(id)) {
				return widget;
			}
		}
		for (WidgetDefinition widget : widgetDefinitions) {
			if ((widget.getId() != null) && widget.getId().equals(id)) {
				return widget;
			}
		}
		return null;
	}

	/**
	 * Checks both the found widget's own children and any widget naming id as its parent; the
	 * defaults added below are linked only through parentName, so the second loop is what finds
	 * them.
	 */
	protected boolean widgetDefinitionHasChildren(List<WidgetDefinition> widgetDefinitions, String id) {
		WidgetDefinition root = widgetDefinitionGet(widgetDefinitions, id);
		if (root != null) {
			if ((root.getChildren() != null) && !root.getChildren().isEmpty()) {
				return true;
			}
		}
		for (WidgetDefinition widget : widgetDefinitions) {
			if ((widget.getParentName() != null) && widget.getParentName().equals(id)) {
				return true;
			}
		}
		return false;
	}

	protected boolean widgetDefinitionHasWidget(List<WidgetDefinition> widgetDefinitions, String id) {
		return widgetDefinitionGet(widgetDefinitions, id) != null;
	}

	/**
	 * Each top-level slot under the root is added only when no widget has that register name or
	 * id. Child slots are added only when the parent has no children yet, so a supplied toolbar
	 * with even one child gets none of the four default toolbar slots.
	 */
	protected void widgetDefinitionsCreateCommon(List<WidgetDefinition> widgetDefinitions) {
		if (!widgetDefinitionHasWidget(widgetDefinitions, "de.obvara.widget.shortcuts")) {
			WidgetDefinition child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.root")
					.id("shortcuts")
					.registerName("de.obvara.widget.shortcuts")
					.build();
			widgetDefinitions.add(child);
		}

		if (!widgetDefinitionHasWidget(widgetDefinitions, "de.obvara.widget.toolbar")) {
			WidgetDefinition child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.root")
					.id("toolbar")
					.registerName("de.obvara.widget.toolbar")
					.build();
			widgetDefinitions.add(child);
		}
		// Because the toolbar was ensured just above, this check runs against the list that now
		// contains it; a fresh list gets left, additions, center and right in that order.
		if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.toolbar")) {
			WidgetDefinition child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.toolbar")
					.id("left")
					.registerName("de.obvara.widget.toolbar.left")
					.build();
			widgetDefinitions.add(child);
			child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.toolbar")
					.id("additions")
					.registerName("de.obvara.widget.toolbar.additions")
					.build();
			widgetDefinitions.add(child);
			child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.toolbar")
					.id("center")
					.registerName("de.obvara.widget.toolbar.center")
					.build();
			widgetDefinitions.add(child);
			child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.toolbar")
					.id("right")
					.registerName("de.obvara.widget.toolbar.right")
					.build();
			widgetDefinitions.add(child);
		}

		if (!widgetDefinitionHasWidget(widgetDefinitions, "de.obvara.widget.renderer")) {
			WidgetDefinition child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.root")
					.id("renderer")
					.registerName("de.obvara.widget.renderer")
					.build();
			widgetDefinitions.add(child);
		}
		if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.renderer")) {
			WidgetDefinition child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.renderer")
					.id("overlays")
					.registerName("de.obvara.widget.renderer.overlays")
					.build();
			widgetDefinitions.add(child);
		}

		if (!widgetDefinitionHasWidget(widgetDefinitions, "de.obvara.widget.sidebar")) {
			WidgetDefinition child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.root")
					.id("sidebar")
					.registerName("de.obvara.widget.sidebar")
					.build();
			widgetDefinitions.add(child);
		}
		if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.sidebar")) {
			WidgetDefinition child = WidgetDefinition.builder()
					.parentName("de.obvara.widget.sidebar")
					.id("components")
					.registerName("de.obvara.widget.sidebar.components")
					.build();
			widgetDefinitions.add(child);
		}
	}

	/**
	 * Runs after widgetDefinitionsCreateCommon, so overrides can find the default slots by
	 * register name.
	 */
	protected void widgetDefinitionsCreateService(List<WidgetDefinition> widgetDefinitions) {
		// specific service parts are contributed via subclasses
	}
}
