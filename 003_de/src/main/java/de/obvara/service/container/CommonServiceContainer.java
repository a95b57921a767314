/*
 * Base container that keeps an ordered list of service contexts and drives them through one
 * lifecycle. Start runs decorators, contexts, service init, service binding and the connector in
 * that order, then announces each service over zeroconf when the flag is set; stop undoes these
 * steps in reverse. Status and errors go through a ReplayReporter that other reporters can join.
 * Attributes live in an AttributeMap, and each change fires triggerChanged. The inner
 * ServiceContainer hands contexts a view that forwards to this object. Zeroconf uses a
 * reference-counted JmDNS instance shared under one key.
 */
package de.obvara.service.container;

import de.obvara.service.api.IConfig;
import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.component.ReferenceCounted;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.IStringEvaluatorSupport;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.function.OnError;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementArgsAdapter;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.ReplayReporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * A base implementation for {@link IServiceContainerContainer}. It manages a number of
 * {@link IServiceContainerContext} instances. It also implements support for zeroconf
 * registration.
 */
public abstract class CommonServiceContainer extends ServiceContainerObject
		implements IServiceContainerContainer, IReporterSupport, IReporter {

	/**
	 * list of "key=value" parameters for Zeroconf regstration
	 */
	static final public String PARAM_ZEROCONF_PROPERTIES = "zeroconf.properties";

	/**
	 * description parameter for Zeroconf registration
	 */
	static final public String PARAM_ZEROCONF_DESCRIPTION = "zeroconf.description";

	/**
	 * name parameter for Zeroconf registration
	 */
	static final public String PARAM_ZEROCONF_NAME = "zeroconf.name";

	/**
	 * type parameter for Zeroconf registration
	 */
	static final public String PARAM_ZEROCONF_TYPE = "zeroconf.type";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger log = PACKAGE.Log;

	/**
	 * zeroconf connection to be used.
	 */
	private ReferenceCounted<JmDNS> jmdnsHolder;

	/**
	 * zeroconf entries registered by this container.
	 */
	private final List<ServiceInfo> zeroconfServices = new ArrayList<>();

	/**
	 * Read from the "autostart" element attribute and written back by serialize; nothing else in
	 * this class acts on it.
	 */
	private boolean autoStart = false;

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Every report* method of this class forwards here, and addReporter/removeReporter manage the
	 * listeners it passes reports on to.
	 */
	private final ReplayReporter reporter = new ReplayReporter(this);

	/**
	 * Registration order is the order in which contexts are started, initialised, published and
	 * stopped.
	 */
	private final List<IServiceContainerContext> serviceContexts = new ArrayList<>();

	private boolean zeroconf = false;

	/**
	 * Service type prefix used when a service has no zeroconf.type parameter, e.g. "_http" becomes
	 * "_http._tcp.local.".
	 */
	private String zeroconfType = "_http";

	/**
	 * Host name resolved with InetAddress.getByName to pick the address JmDNS is created on; an
	 * empty value falls back to InetAddress.getLocalHost.
	 */
	private String zeroconfTarget = "localhost";

	/**
	 * Created once, so every context sees the same view of this container.
	 */
	final private IServiceContainer serviceContainer = new ServiceContainer();

	/**
	 * 5 * 60 * 1000 = 300000 ms, a five-minute default; each context receives its own copy rather
	 * than this instance.
	 */
	private ExpirationPredicate sessionExpiration = new ExpireTimeout(5 * 60 * 1000);

	/**
	 * Created lazily by getDefaultBindingFactory on first use.
	 */
	private IServiceBindingFactory defaultBindingFactory;

	protected CommonServiceContainer() {
		super();
		setId(ServiceContainerTools.createServiceContainerId(null));
	}

	public void addReporter(IReporter reporter) {
		this.reporter.addReporter(reporter);
	}

	@Override
	protected void basicResumeFailed(Throwable e) {
		super.basicResumeFailed(e);
		reportError(
				Msg.getString(
						"CommonServiceContainer.report.title", getLabel()), //$NON-NLS-1$
				Msg.getString(
						"CommonServiceContainer.reportErrorStartingServiceContainer.message", getLabel(), e.getLocalizedMessage()), //$NON-NLS-1$
				e, 0);
	}

	@Override
	protected void basicResumeOk() {
		super.basicResumeOk();
		reportStatus(
				Msg.getString("CommonServiceContainer.reportResumed.message", getLabel()), //$NON-NLS-1$
				0);
	}

	/**
	 * Contexts must run before their services are initialised and bound. The connector starts only
	 * after every service is bound, and zeroconf comes last, announcing getCurrentPort.
	 */
	@Override
	protected final void basicStart() throws Exception {
		super.basicStart();
		startDecorators();
		startContexts();
		initServices();
		publishServices();
		startConnector();
		if (isZeroconf()) {
			startZeroconf();
			publishZeroconf();
		}
	}

	@Override
	protected void basicStartFailed(Throwable e) {
		// Unlike the resume path, the error is reported and logged at SEVERE before the superclass
		// handles the failure.
		reportError(
				Msg.getString(
						"CommonServiceContainer.report.title", getLabel()), //$NON-NLS-1$
				Msg.getString(
						"CommonServiceContainer.reportErrorStartingServiceContainer.message", getLabel(), e.getLocalizedMessage()), //$NON-NLS-1$
				e, 0);
		log.log(Level.SEVERE, e.getMessage(), e);
		super.basicStartFailed(e);
	}

	@Override
	protected void basicStartOk() {
		super.basicStartOk();
		reportStatus(
				Msg.getString("CommonServiceContainer.reportStarted.message", getLabel()), //$NON-NLS-1$
				0);
	}

	@Override
	protected final void basicStop() throws Exception {
		// Teardown mirrors basicStart in reverse, so the zeroconf announcements are withdrawn
		// before the connector and services go away.
		if (isZeroconf()) {
			unpublishZeroconf();
			stopZeroconf();
		}
		stopConnector();
		unpublishServices();
		// A destroy failure is only logged at WARN so that contexts and decorators are still
		// stopped.
		try {
			destroyServices();
		} catch (Exception e) {
			log.log(Level.WARN, "destroy failed", e);
		}
		stopContexts();
		stopDecorators();
		super.basicStop();
	}

	@Override
	protected void basicStopOk() {
		super.basicStopOk();
		reportStatus(
				Msg.getString("CommonServiceContainer.reportStopped.message", getLabel()), //$NON-NLS-1$
				0);
	}

	@Override
	protected void basicSuspendOk() {
		super.basicSuspendOk();
		reportStatus(
				Msg.getString("CommonServiceContainer.reportSuspended.message", getLabel()), //$NON-NLS-1$
				0);
	}

	/**
	 * Does nothing here. The default binding factory routes every binding to this method, so a
	 * subclass overrides it to attach a service to its protocol stack.
	 */
	protected void bind(IServiceContainerService service,
			IServiceContainerContext context) throws ServiceException {
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Each attribute falls back to the current value when absent, so a second configure keeps
		// earlier settings; an expiration creation error is rethrown as ConfigurationException.
		setAutoStart(
				ElementTools.getBoolean(element, "autostart", isAutoStart())); //$NON-NLS-1$
		setZeroconf(ElementTools.getBoolean(element, "zeroconf", isZeroconf()));
		setZeroconfType(
				ElementTools.getString(element, "zeroconfType", getZeroconfType()));
		setZeroconfTarget(ElementTools.getString(element, "zeroconfTarget",
				getZeroconfTarget()));
		try {
			setSessionExpiration(ExpirationPredicate.create(new ElementArgsAdapter(element),
					"sessionExpire", getSessionExpiration()));
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * @return {@link IServiceBinding} for common binding behavior.
	 */
	protected IServiceBindingFactory createDefaultBindingFactory() {
		// The container argument is ignored; each binding calls back into this container's bind
		// method.
		return new IServiceBindingFactory() {

			@Override
			public IServiceBinding createBinding(IServiceContainerContainer container) {
				return new IServiceBinding() {

					@Override
					public void bind(IServiceContainerService service,
							IServiceContainerContext context)
						throws ServiceException {
						CommonServiceContainer.this.bind(service, context);
					}

				};
			}
		};
	}

	@Override
	protected MapResolver createExpressionEvaluator() {
		MapResolver evaluator = new MapResolver(true);
		// Puts this container's string evaluator under the name "container" in the resolver.
		evaluator.put("container", getStringEvaluator()); //$NON-NLS-1$
		return evaluator;
	}

	@Override
	public IServiceContainerContext createServiceContainerContext() {
		// The new context is not registered here; it only gets its own copy of the expiration
		// predicate, as setSessionExpiration gives registered contexts.
		ServiceContainerContext result = new ServiceContainerContext(this);
		result.setSessionExpiration(getSessionExpiration().copy());
		return result;
	}

	@Override
	public IServiceContainerDecorator<?> createServiceContainerDecorator() {
		ServiceContainerDecorator result = new ServiceContainerDecorator(this);
		result.setId(createServiceContainerDecoratorId());
		return result;
	}

	protected void destroyServices() throws ServiceException {
		// Every context is tried even after a failure; only the exception from the last failing
		// context is rethrown, once all have run.
		ServiceException firstError = null;
		IServiceContainerContext[] serviceContexts = getServiceContainerContexts();
		for (IServiceContainerContext serviceContext : serviceContexts) {
			try {
				destroyServices(serviceContext);
			} catch (ServiceException e) {
				firstError = e;
			}
		}
		if (firstError != null) {
			throw firstError;
		}
	}

	protected void destroyServices(IServiceContainerContext context)
			throws ServiceException {
		// Same pattern per service: all services are destroyed and the last ServiceException
		// caught is rethrown.
		ServiceException firstError = null;
		for (IServiceContainerService service : context
				.getServiceContainerServices()) {
			try {
				destroyServices(context, service);
			} catch (ServiceException e) {
				firstError = e;
			}
		}
		if (firstError != null) {
			throw firstError;
		}
	}

	protected void destroyServices(IServiceContainerContext context,
			IServiceContainerService service) throws ServiceException {
		service.destroy();
	}

	public Object execute(String serviceName, IArgs args,
			Map<String, Object> env) throws ServiceException {
		// Always throws, whatever the arguments.
		throw new ServiceException("not supported");
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected int getCurrentPort() {
		// Returns 0 here; publishZeroconf uses this value as the port in the registered record and
		// in the log line.
		return 0;
	}

	protected IServiceBindingFactory getDefaultBindingFactory() {
		if (defaultBindingFactory == null) {
			defaultBindingFactory = createDefaultBindingFactory();
		}
		return defaultBindingFactory;
	}

	protected String getHost() {
		return "127.0.0.1";
	}

	@Override
	public String getIconName() {
		// Not started always yields the stop icon; suspension is only checked once started.
		if (isStarted()) {
			if (isSuspended()) {
				return "icons/servicecontainer/pause";
			} else {
				return "icons/servicecontainer/run";
			}
		} else {
			return "icons/servicecontainer/stop";
		}
	}

	@Override
	public IServiceContainer getServiceContainer() {
		return serviceContainer;
	}

	public IServiceContainerContainer getServiceContainerContainer() {
		return this;
	}

	@Override
	public IServiceContainerContext[] getServiceContainerContexts() {
		// Returns a snapshot, so loops over it are unaffected by contexts registered or
		// unregistered meanwhile.
		return serviceContexts
				.toArray(new IServiceContainerContext[serviceContexts.size()]);
	}

	public ExpirationPredicate getSessionExpiration() {
		return sessionExpiration;
	}

	@Override
	public IStringEvaluator getStringEvaluator() {
		return new ServiceContainerContainerResolver(this);
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	protected String getZeroconfDomain() {
		return "local"; //$NON-NLS-1$
	}

	protected String getZeroconfProtocol() {
		return "_tcp"; //$NON-NLS-1$
	}

	public String getZeroconfTarget() {
		return zeroconfTarget;
	}

	public String getZeroconfType() {
		return zeroconfType;
	}

	protected void initServices() throws ServiceException {
		// Unlike destroyServices, the first ServiceException ends the loop, so later contexts stay
		// uninitialised.
		IServiceContainerContext[] serviceContexts = getServiceContainerContexts();
		for (IServiceContainerContext serviceContext : serviceContexts) {
			initServices(serviceContext);
		}
	}

	protected void initServices(IServiceContainerContext serviceContext)
			throws ServiceException {
		IServiceContainerService[] services = serviceContext
				.getServiceContainerServices();
		for (IServiceContainerService service : services) {
			initServices(serviceContext, service);
		}
	}

	protected void initServices(IServiceContainerContext context,
			IServiceContainerService service) throws ServiceException {
		service.init();
	}

	/**
	 * @return True if the {@link IServiceContainerContainer} should be started
	 *         automatically
	 */
	public boolean isAutoStart() {
		return autoStart;
	}

	/**
	 * @return True if the created service contexts should be bound to the
	 *         protocol session.
	 */
	protected boolean isBindToProtocolSession() {
		return isBindToProtocolSessionDefault();
	}

	/**
	 * @return True if the service contexts should be bound to the protocol
	 *         session.
	 */
	protected abstract boolean isBindToProtocolSessionDefault();

	public boolean isZeroconf() {
		return zeroconf;
	}

	public IServiceContainerContext lookupServiceContainerContext(String id) {
		// Linear scan by equals on the context id; with duplicate ids the first registered context
		// wins, and no match yields null.
		for (IServiceContainerContext ctx : serviceContexts) {
			if (ctx.getId().equals(id)) {
				return ctx;
			}
		}
		return null;
	}

	protected void publishServices() throws Exception {
		IServiceContainerContext[] serviceContexts = getServiceContainerContexts();
		for (IServiceContainerContext serviceContext : serviceContexts) {
			publishServices(serviceContext);
		}
	}

	protected void publishServices(IServiceContainerContext serviceContext)
			throws ServiceException {
		IServiceContainerService[] services = serviceContext
				.getServiceContainerServices();
		for (IServiceContainerService service : services) {
			publishServices(serviceContext, service);
		}
	}

	protected void publishServices(IServiceContainerContext serviceContext,
			IServiceContainerService service) throws ServiceException {
		// check if the service implements IServiceBinding or can produce one
		Object key = service.getService();
		// The service object may adapt to its own factory; otherwise the default factory is used.
		// A factory that returns a null binding also falls back to the default one.
		IServiceBindingFactory localFactory = AdapterTools
				.getAdapter(key, IServiceBindingFactory.class,
						getDefaultBindingFactory());
		IServiceBinding serviceBinding = localFactory
				.createBinding(this);
		if (serviceBinding == null) {
			serviceBinding = getDefaultBindingFactory().createBinding(
					this);
		}
		serviceBinding.bind(service, serviceContext);
	}

	protected void publishZeroconf() throws Exception {
		IServiceContainerContext[] serviceContexts = getServiceContainerContexts();
		for (IServiceContainerContext serviceContext : serviceContexts) {
			publishZeroconf(serviceContext);
		}
	}

	protected void publishZeroconf(IServiceContainerContext serviceContext)
			throws ServiceException {
		IServiceContainerService[] services = serviceContext
				.getServiceContainerServices();
		for (IServiceContainerService service : services) {
			publishZeroconf(serviceContext, service);
		}
	}

	protected void publishZeroconf(IServiceContainerContext serviceContext,
			IServiceContainerService service) throws ServiceException {
		// Requires startZeroconf to have set jmdnsHolder, and every failure is wrapped in
		// ServiceException.
		try {
			IConfig config = service.getConfig();
			String domain = getZeroconfDomain();
			String protocol = getZeroconfProtocol();
			// get the service type
			String type = config.getInitParameter(PARAM_ZEROCONF_TYPE);
			if (StringTools.isEmpty(type)) {
				type = getZeroconfType();
			}
			String serviceType = type + "." + protocol + "." + domain + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// get the service name
			String name = config.getInitParameter(PARAM_ZEROCONF_NAME);
			if (StringTools.isEmpty(name)) {
				// A random UUID suffix gives the service a new name on every start, e.g. "svc-"
				// followed by the UUID.
				name = service.getId() + "-" + UUID.randomUUID();
			}

			Map<String, Object> params = new HashMap<>();
			// Base attributes go in first, so a property parameter with the same key, such as
			// zeroconf.properties.path, overwrites them.
			publishZeroconf(serviceContext, service, params);
			String[] parameterNames = config.getInitParameterNames();
			String propertyPrefix = PARAM_ZEROCONF_PROPERTIES + "."; //$NON-NLS-1$
			for (String parameterName : parameterNames) {
				// The prefix is stripped and the value expanded: a parameter
				// "zeroconf.properties.version" with value "1" becomes key "version".
				if (parameterName.startsWith(propertyPrefix)) {
					String value = config.getInitParameter(parameterName);
					value = expand(value);
					params.put(parameterName.substring(propertyPrefix.length()),
							value);
				}
			}
			log.debug(
					"{} zeroconf register service {}@{}:{} with properties {}",
					getLabel(), name, serviceType, getCurrentPort(), params);
			ServiceInfo serviceInfo = ServiceInfo.create(serviceType, name,
					getCurrentPort(), 0, 0, false, params);
			// Recorded only after registration succeeds, so unpublishZeroconf unregisters exactly
			// the records JmDNS accepted.
			this.jmdnsHolder.get().registerService(serviceInfo);
			zeroconfServices.add(serviceInfo);
		} catch (Exception ex) {
			throw new ServiceException(ex);
		}
	}

	protected void publishZeroconf(IServiceContainerContext serviceContext,
			IServiceContainerService service, Map<String, Object> attributes) {
		IConfig config = service.getConfig();
		// Adds three keys: the qualified path, a description that defaults to the service id, and
		// the service object's class name.
		attributes.put("path", service.getQualifiedPath());
		String description = config.getInitParameter(PARAM_ZEROCONF_DESCRIPTION);
		if (StringTools.isEmpty(description)) {
			description = service.getId();
		}
		attributes.put("description", description);
		attributes.put("service", service.getService().getClass().getName());
	}

	/**
	 * @param serviceContext
	 */
	public void registerServiceContainerContext(
			IServiceContainerContext serviceContext) {
		// Null is rejected, but duplicates are not checked: a context added twice sits in the list
		// twice and is started twice.
		if (serviceContext == null) {
			throw new NullPointerException("context can't be null");
		}
		// The presentation adapter only supplies the label used in the status report.
		serviceContexts.add(serviceContext);
		IPresentationSupport presentation = PresentationAdapter.create(
				serviceContext, serviceContext.getId());
		triggerChanged("serviceContexts", null, serviceContext); //$NON-NLS-1$
		reportStatus(Msg.getString(
				"CommonServiceContainer.reportRegisterContext.message",
				getLabel(), presentation.getLabel()), 0);
	}

	public final Object removeAttribute(Object key) {
		// A change event fires even when the key was absent, with a null old value.
		Object oldValue = attributes.removeAttribute(key);
		triggerChanged(key, oldValue, null);
		return oldValue;
	}

	public void removeReporter(IReporter reporter) {
		this.reporter.removeReporter(reporter);
	}

	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		return reporter.reportActivityStart(message, flags);
	}

	public void reportError(String domain, String message, Throwable exception,
			int flags) {
		reporter.reportError(domain, message, exception, flags);
	}

	public void reportMessage(String domain, String message, int flags) {
		reporter.reportMessage(domain, message, flags);
	}

	public void reportStatus(String message, int flags) {
		reporter.reportStatus(message, flags);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setName("container");
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue("autostart", String.valueOf(isAutoStart()));
		element.setAttributeValue("zeroconf", String.valueOf(isZeroconf()));
		element.setAttributeValue("zeroconfType", getZeroconfType());
		element.setAttributeValue("zeroconfTarget", getZeroconfTarget());
		if (getSessionExpiration() instanceof IElementSerializable) {
			IElement sessionExpire = element.newElement("sessionExpire");
			((IElementSerializable) getSessionExpiration())
					.serialize(sessionExpire);
		}
	}

	public final Object setAttribute(Object key, Object value) {
		Object oldValue = attributes.setAttribute(key, value);
		triggerChanged(key, oldValue, value);
		return oldValue;
	}

	/**
	 * Flag the {@link IServiceContainerContainer} to be started automatically.
	 * 
	 * @param autoStart
	 */
	public void setAutoStart(boolean autoStart) {
		// Keeps the previous value so the change event carries old and new values.
		Boolean oldValue = this.autoStart;
		this.autoStart = autoStart;
		triggerChanged("autoStart", oldValue, autoStart); //$NON-NLS-1$
	}

	/**
	 * Every already registered context gets a fresh copy, replacing its previous predicate.
	 */
	public void setSessionExpiration(ExpirationPredicate sessionExpiration) {
		this.sessionExpiration = sessionExpiration;
		for (IServiceContainerContext context : serviceContexts) {
			context.setSessionExpiration(sessionExpiration.copy());
		}
	}

	public void setZeroconf(boolean zeroconf) {
		this.zeroconf = zeroconf;
	}

	public void setZeroconfTarget(String zeroconfTarget) {
		this.zeroconfTarget = zeroconfTarget;
	}

	public void setZeroconfType(String zeroconfType) {
		this.zeroconfType = zeroconfType;
	}

	protected void startConnector() throws Exception {
	}

	protected void startContexts() {
		IServiceContainerContext[] serviceContexts = getServiceContainerContexts();
		for (IServiceContainerContext serviceContext : serviceContexts) {
			serviceContext.start();
		}
	}

	protected void startZeroconf() throws Exception {
		// A second start keeps the existing holder, so acquire is not called twice.
		if (jmdnsHolder != null) { // already started
			return;
		}
		InetAddress address;
		if (StringTools.isEmpty(getZeroconfTarget())) {
			address = InetAddress.getLocalHost();
		} else {
			address = InetAddress.getByName(getZeroconfTarget());
		}
		// The lookup key is fixed, so containers with different zeroconfTarget values ask
		// ReferenceCounted for the same JmDNS entry.
		String key = "localhost";
		this.jmdnsHolder = ReferenceCounted.get(JmDNS.class, key,
				OnError.rethrow(() -> JmDNS.create(address, key)),
				OnError.rethrowConsumer(dns -> dns.close()));
		// Counts this container as a user; stopZeroconf releases it, and the close consumer passed
		// above is what closes the instance.
		this.jmdnsHolder.acquire();
		log.debug("{} started zeroconf at {}", getLabel(), address);
	}

	protected void stopConnector() throws Exception {
	}

	protected void stopContexts() {
		IServiceContainerContext[] serviceContexts = getServiceContainerContexts();
		for (IServiceContainerContext serviceContext : serviceContexts) {
			serviceContext.stop();
		}
	}

	protected void stopZeroconf() throws Exception {
		// Exceptions from release are ignored; the holder is cleared only when release returns
		// normally.
		if (this.jmdnsHolder != null) {
			try {
				this.jmdnsHolder.release(null);
				this.jmdnsHolder = null;
			} catch (Exception e) {
			}
		}
	}

	protected void unpublishServices() throws Exception {
		IServiceContainerContext[] serviceContexts = getServiceContainerContexts();
		for (IServiceContainerContext serviceContext : serviceContexts) {
			unpublishServices(serviceContext);
		}
	}

	protected void unpublishServices(IServiceContainerContext serviceContext)
			throws Exception {
		IServiceContainerService[] services = serviceContext
				.getServiceContainerServices();
		for (IServiceContainerService service : services) {
			unpublishServices(serviceContext, service);
		}
	}

	protected void unpublishServices(IServiceContainerContext serviceContext,
			IServiceContainerService service) throws Exception {
	}

	/**
	 * This unregisters only the services announced by this container; entries of other containers
	 * sharing the JmDNS instance stay registered.
	 */
	protected void unpublishZeroconf() throws Exception {
		// Unregistration errors are swallowed, which ends the loop early for the remaining
		// records.
		if (this.jmdnsHolder != null) {
			try {
				for (ServiceInfo serviceInfo : zeroconfServices) {
					this.jmdnsHolder.get().unregisterService(serviceInfo);
				}
			} catch (Exception e) {
			}
		}
		// Cleared in every case, even with no holder or after a failure, so the next publish
		// starts from an empty list.
		zeroconfServices.clear();
	}

	/**
	 * @param serviceContext
	 */
	public void unregisterServiceContainerContext(
			IServiceContainerContext serviceContext) {
		// Only the first occurrence is removed; the event and the status report happen only when
		// something was removed.
		if (serviceContexts.remove(serviceContext)) {
			triggerChanged("serviceContexts", serviceContext, null); //$NON-NLS-1$
			IPresentationSupport presentation = PresentationAdapter.create(
					serviceContext, serviceContext.getId());
			reportStatus(Msg.getString(
					"CommonServiceContainer.reportUnregister.message",
					getLabel(), presentation.getLabel()), 0);
		}
	}

	/**
	 * Forwards every call to the outer container, so attribute changes made through this view fire
	 * the outer change events too.
	 */
	class ServiceContainer
			implements IServiceContainer, IStringEvaluatorSupport {

		@Override
		public Object getAttribute(Object key) {
			return CommonServiceContainer.this.getAttribute(key);
		}

		@Override
		public String getId() {
			return CommonServiceContainer.this.getId();
		}

		@Override
		public String getInitParameter(String name) {
			return CommonServiceContainer.this.getInitParameter(name);
		}

		@Override
		public String[] getInitParameterNames() {
			return CommonServiceContainer.this.getInitParameterNames();
		}

		@Override
		public IStringEvaluator getStringEvaluator() {
			return CommonServiceContainer.this.getStringEvaluator();
		}

		@Override
		public Object removeAttribute(Object key) {
			return CommonServiceContainer.this.removeAttribute(key);
		}

		@Override
		public Object setAttribute(Object key, Object value) {
			return CommonServiceContainer.this.setAttribute(key, value);
		}
	}

}
