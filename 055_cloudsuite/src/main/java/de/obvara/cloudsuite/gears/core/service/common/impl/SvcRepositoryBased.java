/*
 * Serves as the base for services whose flows work on the repository. It builds typed
 * configurations from request data, falling back to a subclass default, and creates resolvers that
 * expose the flow and the principal. runInContextBefore sets a flow's locale, restricted
 * identification, authentication, principal and resolvers on the current thread. runInContextAfter
 * undoes them in reverse order and takes the saved authentication from a per-call state map.
 * runInContext applies this pair around one call, while createZone applies it on each zone enter
 * and leave. init creates the object mapper once the repository has been injected.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.flow.common.IConfigurationProvider;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.flow.common.CoreFlow;
import de.obvara.cloudsuite.gears.model.entity.principal.PrincipalContext;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.cloudsuite.gears.service.jackson.JacksonMapperTools;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.logging.slf4j.Slf4jTools;
import de.obvara.tools.nls.INlsContext;
import de.obvara.tools.nls.NlsContext;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;
import de.obvara.tools.zones.ZoneSpec;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.InternalServerErrorException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class SvcRepositoryBased<R extends ResultCommon, C extends FlowConfiguration>
		extends SvcCommon<R> {

	/* resolver variables */
	public static final String RESOLVER_FLOW = "flow";

	public static final String RESOLVER_PRINCIPAL = "principal";

	public static final String RESOLVER_SIGNERCREATE = "signerCreate";

	public static final String ARG_SIGNER_CREATE = "signerCreate";

	/**
	 * A private object used as the key, so no string key in a state map can collide with it.
	 */
	private static final Object PROP_AUTHENTICATION = new Object();

	@Autowired
	private PrincipalContext principalContext;

	@Autowired
	private IRepository repository;

	@Autowired
	private IConfigurationProvider configurationProvider;

	/**
	 * Set in init or through the setter, not by injection; it stays null until one of them runs.
	 */
	private ObjectMapper objectMapper;

	/**
	 * A null result from parsing is replaced by the subclass default.
	 */
	protected C createConfiguration(Object configuration) {
		C result = FlowConfiguration.createConfiguration(configuration, getConfigurationType(), getConfigurationProvider(), getObjectMapper());
		if (result == null) {
			result = createDefaultConfiguration();
		}
		return result;
	}

	/**
	 * The default(empty, minimal) configuration but not <code>null</code>
	 */
	protected abstract C createDefaultConfiguration();

	protected ObjectMapper createObjectMapper() {
		return JacksonMapperTools.createObjectMapper(getRepository());
	}

	/**
	 * The flow is exposed reflectively under "flow" and the principal context under "principal".
	 */
	protected MapResolver createResolver(CommonFlow flow) {
		MapResolver mapResolver = MapResolver.createStrict();
		mapResolver.put(RESOLVER_FLOW, new ReflectiveResolver(flow));
		mapResolver.put(RESOLVER_PRINCIPAL, getPrincipalContext());
		return mapResolver;
	}

	/**
	 * Each enter and leave of the forked zone sets the flow context and then restores the previous
	 * one. Each enter gets its own state map, kept on a stack of its thread, so nested enters and
	 * enters on other threads keep their own saved authentication.
	 */
	protected IZone createZone(CoreFlow flow) {
		ZoneSpec spec = new ZoneSpec();
		ThreadLocal<Deque<Map>> stackStates = ThreadLocal.withInitial(ArrayDeque::new);
		spec.setOnEnter(enteredZone -> {
			Map stackState = new HashMap<>();
			// The state is pushed only after runInContextBefore returns, so an enter that throws
			// leaves nothing to pop.
			runInContextBefore(stackState, flow);
			stackStates.get().push(stackState);
		});
		// Each leave pops this thread's most recent state, so enters and leaves must pair on the
		// same thread; a leave with nothing pushed makes ArrayDeque.pop throw
		// NoSuchElementException.
		spec.setOnLeave(leftZone -> runInContextAfter(stackStates.get().pop(), flow));
		return Zone.getCurrent().fork(spec);
	}

	/**
	 * Read a configuration from the object handed in.
	 */
	protected C getConfiguration(RequestFlowCreate request) {
		// Request variables are merged into the parsed configuration's variables afterwards, so
		// they apply on top of it.
		C config = createConfiguration(request.getConfiguration());
		ArgTools.putAllDeep(config.getVariables(), request.getVariables());
		return config;
	}

	protected IConfigurationProvider getConfigurationProvider() {
		return configurationProvider;
	}

	protected abstract Class<C> getConfigurationType();

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	protected PrincipalContext getPrincipalContext() {
		return principalContext;
	}

	protected IRepository getRepository() {
		return repository;
	}

	@PostConstruct
	public void init() {
		// createObjectMapper reads the repository, so it can only run after the autowired fields
		// are set, hence @PostConstruct.
		objectMapper = createObjectMapper();
	}

	/**
	 * An IOException from the lookup becomes a 500 whose message names the path.
	 */
	protected RepositoryItem resolveRepoPath(String path) {
		try {
			return getRepository().lookupItem(path);
		} catch (IOException e) {
			throw new InternalServerErrorException(
					"failed read repository data '" + path + "'", e);
		}
	}

	/**
	 * The restore step sits in finally, so the thread's context is reset even when f throws.
	 * Clearing the map then drops its reference to the saved authentication.
	 */
	protected <T> T runInContext(CoreFlow flow, Throwing.Specific.Function<CommonFlow, T, Exception> f) throws Exception {
		Map stackState = new HashMap<>();
		runInContextBefore(stackState, flow);
		try {
			return f.apply(flow);
		} finally {
			runInContextAfter(stackState, flow);
			stackState.clear();
		}
	}

	/**
	 * Undoes runInContextBefore in reverse order; the popLocale at the end matches the single
	 * pushLocale that the before step always performs.
	 */
	protected void runInContextAfter(Map stackState, CoreFlow flow) {
		// detach resolver
		ThreadContextAwareResolver.detach(flow.getAdditionalResolvers());
		// remove flow restricted identification from context
		RestrictedIdentificationProvider.leave();
		// remove flow principal from context
		getPrincipalContext().leave();
		IAuthentication oldAuthentication = (IAuthentication) stackState.get(PROP_AUTHENTICATION);
		AuthenticationProvider.get().setAuthentication(oldAuthentication);
		NlsContext.get().popLocale();
	}

	protected void runInContextBefore(Map stackState, CoreFlow flow) {
		Slf4jTools.addCorrelation(null, flow.getId());
		String lang = FlowOptions.getLang(flow);
		INlsContext nlsContext = NlsContext.get();
		// For lang "de" with no locale pushed yet, German is pushed. If lang is empty or a locale
		// is already pushed, as in a nested flow, the current locale is pushed again so the pop
		// stays balanced.
		if (! StringTools.isEmpty(lang) && ! nlsContext.isLocalePushed()) {
			Locale locale = Locale.forLanguageTag(lang);
			nlsContext.pushLocale(locale);
		} else {
			nlsContext.pushLocale(nlsContext.getLocale());
		}
		String ri = FlowOptions.getRestrictedIdentification(flow);
		// add flow restricted identification to current context
		RestrictedIdentificationProvider.enter(ri);
		// add flow principal to current context
		IAuthentication oldAuthentication = AuthenticationProvider.get().getAuthentication();
		IAuthentication flowAuthentiction = flow.getAuthenticationContext();
		AuthenticationProvider.get().setAuthentication(flowAuthentiction);
		stackState.put(PROP_AUTHENTICATION, oldAuthentication);
		getPrincipalContext().enter(flow);
		// add flow specific additional resolvers to resolver
		ThreadContextAwareResolver.attach(flow.getAdditionalResolvers());
	}

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}
}
