/*
 * Holds one service registered in a container context and builds the layered service that callers
 * actually invoke. getDecoratedService wraps the raw implementor in container, context and service
 * decorators, then in fixed IPC, session and finalizer layers, and caches the result until the
 * next start. init and destroy pass through that chain, guarded by an initialized flag, and fire
 * created and destroyed events. The inner ServiceConfig and ServiceContainerServiceResolver read
 * this instance's live values, and configure and serialize carry the path and session-binding
 * settings to and from elements.
 */
package de.obvara.service.container;

import de.obvara.service.api.IDecorator;
import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.IServiceContext;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.IStringEvaluatorSupport;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.url.URLTools;
import de.obvara.tools.yalf.common.LogTools;

/**
 * A service registered within a service container context.
 */
public class ServiceContainerService extends ServiceContainerBehavior
    implements IServiceContainerService, IServiceDefinition {

  /**
   * Attribute name to use for the session binding flag.
   */
  private static final String ATTR_BINDTOPROTOCOLSESSION = "bindToProtocolSession";

  /**
   * Attribute name to use for the service path.
   */
  private static final String ATTR_PATH = "path";

  /**
   * A null value means no local override, and isBindToProtocolSession then falls back to the
   * context's setting.
   */
  private Boolean localBindToProtocolSession = null;
  /**
   * The inner class reads through to this instance at call time, so the object handed to init
   * always reflects current ids and parameters.
   */
  private IServiceConfig config = new ServiceConfig();
  /**
   * Cached decorator chain, built lazily by getDecoratedService. It is reset in basicStart so the
   * next call rebuilds it.
   */
  private IService decoratedService;
  /**
   * Set only after init succeeds and cleared at the start of destroy, so destroy acts at most once
   * per successful init.
   */
  private boolean initialized = false;
  private String path = "/";

  protected ServiceContainerService(final ServiceContainerContext context) {
    super(context);
  }

  @Override
  protected void basicStart() throws Exception {
    super.basicStart();

    startDecorators();

    // Drops the cached chain after the decorators start, so the next getDecoratedService builds it
    // again from the current decorator lists.
    this.decoratedService = null;
  }

  @Override
  protected void basicStop() throws Exception {
    stopDecorators();

    super.basicStop();
  }

  @Override
  public void configure(final IElement element) throws ConfigurationException {
    super.configure(element);

    // Each attribute defaults to the current value, so a configure element that omits path or
    // bindToProtocolSession leaves those settings as they are.
    setPath(element.attributeValue(ATTR_PATH, getPath()));
    setLocalBindToProtocolSession(ElementTools.getBooleanObject(element, ATTR_BINDTOPROTOCOLSESSION,
        getLocalBindToProtocolSession()));
  }

  @Override
  protected MapResolver createExpressionEvaluator() {
    // Exposes this service's resolver under the name config to expressions evaluated on its
    // behalf.
    final MapResolver resolver = new MapResolver(true);
    resolver.put("config", getStringEvaluator());
    return resolver;
  }

  @Override
  public IServiceContainerDecorator<?> createServiceContainerDecorator() {
    final ServiceContainerDecorator decorator = new ServiceContainerDecorator(this);
    decorator.setId(createServiceContainerDecoratorId());

    return decorator;
  }

  @Override
  public IServiceContainerServiceRequest createServiceRequest(
      final String kind, final IArgs inbound,
      final IServiceContainerSession session) {

    final StandardServiceRequest result = new StandardServiceRequest(this,
        kind, inbound);
    result.setServiceContainerSession(session);
    // prepare a setup for logging
    result.setAttribute("logger", LogTools.getLogger(this
        .getServiceContainerContainer().getId()));

    return result;
  }

  @Override
  public IServiceContainerServiceResponse createServiceResponse() {
    return new StandardServiceResponse();
  }

  @Override
  public void destroy() throws ServiceException {
    if (this.initialized == false) {
      return;
    }
    // Clearing the flag before calling destroy means a second call, or a call after destroy threw,
    // returns early. The finally block still fires the DestroyedEvent when the decorated destroy
    // fails.
    this.initialized = false;
    try {
      getDecoratedService().destroy();
    } finally {
      triggerEvent(new DestroyedEvent(this));
    }
  }

  /**
   * @see ServiceContainerService.ServiceConfig
   * 
   * @return The configuration handed to the service on init.
   */
  @Override
  public IServiceConfig getConfig() {
    return this.config;
  }

  /**
   * The service wrapped by the container, context and service decorators,
   * followed by the IPC, session and finalizer decorators.
   */
  @Override
  public IService getDecoratedService() {
    // The first decorator applied sits innermost, so container decorators wrap the raw service
    // first, then context decorators, then service decorators. Entries whose getDecorator returns
    // null are skipped.
    if (this.decoratedService == null) {
      IService current = getService();
      final IServiceContainerDecorator<?>[] containerDecorator = getServiceContainerContext()
          .getServiceContainerContainer().getServiceContainerDecorators();
      for (final IServiceContainerDecorator<?> decorator : containerDecorator) {
        final IDecorator decoratorObject = decorator.getDecorator();
        if (decoratorObject != null) {
          current = decoratorObject.decorate(current);
        }
      }

      final IServiceContainerDecorator<?>[] contextDecorators = getServiceContainerContext()
          .getServiceContainerDecorators();
      for (final IServiceContainerDecorator<?> decorator : contextDecorators) {
        final IDecorator decoratorObject = decorator.getDecorator();
        if (decoratorObject != null) {
          current = decoratorObject.decorate(current);
        }
      }

      final IServiceContainerDecorator<?>[] serviceDecorators = getServiceContainerDecorators();
      for (final IServiceContainerDecorator<?> decorator : serviceDecorators) {
        final IDecorator decoratorObject = decorator.getDecorator();
        if (decoratorObject != null) {
          current = decoratorObject.decorate(current);
        }
      }

      // The fixed layers go on last, in the order IPC, session, then finalizer, which leaves the
      // finalizer outermost. The session layer's binding flag is read once here, so changing it
      // later has no effect until the chain is rebuilt.
      final ServiceContainerDecoratorIPC ipc = new ServiceContainerDecoratorIPC(this, current);
      final ServiceContainerDecoratorSession sessionDecorator = new ServiceContainerDecoratorSession(this,
          ipc);
      sessionDecorator.setBindToProtocolSession(isBindToProtocolSession());
      this.decoratedService = new ServiceContainerDecoratorFinalizer(this,
          sessionDecorator);
    }
    return this.decoratedService;
  }

  @Override
  public String getIconName() {
    return "icons/servicecontainer/service";
  }

  @Override
  protected Class<IService> getImplementorType() {
    return IService.class;
  }

  /**
   * The service overriding local setting specific for its container (see
   * {@link ServiceContainerContext}).
   * 
   * @return The overriding setting.
   */
  public Boolean getLocalBindToProtocolSession() {
    return this.localBindToProtocolSession;
  }

  @Override
  public String getPath() {
    return this.path;
  }

  @Override
  public String getQualifiedPath() {
    final String path = getServiceContainerContext().getPath();
    // A root context contributes no prefix. For example, context / with service /echo gives /echo,
    // while context /api gives /api/echo.
    if ("/".equals(path)) {
      return getPath();
    }
    return path + getPath();
  }

  @Override
  public IService getService() {
    return (IService) getImplementor();
  }

  @Override
  public IStringEvaluator getStringEvaluator() {
    return new ServiceContainerServiceResolver(this);
  }

  @Override
  public void init() throws ServiceException {
    // The flag and the CreatedEvent follow only a successful init, so an init that throws leaves
    // destroy as a no-op.
    getDecoratedService().init(getConfig());
    this.initialized = true;
    triggerEvent(new CreatedEvent(this));
  }

  protected boolean isBindToProtocolSession() {
    if (getLocalBindToProtocolSession() != null) {
      return getLocalBindToProtocolSession();
    }
    return basicGetServiceContainerContext().isBindToProtocolSession();
  }

  @Override
  public boolean isReadOnlyId() {
    // A persistent service's id cannot be edited.
    return isPersistent();
  }

  /**
   * Serialize all relevant information about the current service.
   * 
   * @see de.obvara.service.container.ServiceContainerBehavior#serialize(de.obvara.tools.infoset.IElement)
   */
  @Override
  public void serialize(final IElement element)
      throws ElementSerializationException {
    super.serialize(element);
    element.setName("service");
    element.setAttributeValue(ATTR_PATH, getPath());
    ElementTools.putBoolean(element, ATTR_BINDTOPROTOCOLSESSION,
        getLocalBindToProtocolSession());
  }

  public void setLocalBindToProtocolSession(
      final Boolean localBindToProtocolSession) {
    this.localBindToProtocolSession = localBindToProtocolSession;
  }

  public void setPath(final String value) {
    String oldValue = this.path;
    // The value is normalized through URLTools before it is stored, and the change event carries
    // both the old and the normalized new path. getQualifiedPath concatenates this value directly
    // with the context path.
    this.path = URLTools.withLeadingSeparator(URLTools
        .withoutTrailingSeparator(value));
    triggerChanged("path", oldValue, this.path);
  }

  @Override
  public void setService(final IService service) {
    setImplementor(service);
  }

  /**
   * The configuration that is provided within a call of
   * {@link IService#init(IServiceConfig)}.
   */
  class ServiceConfig implements IServiceConfig, IStringEvaluatorSupport {

    /**
     * Every getter delegates to the enclosing service, so it holds no state of its own.
     */
    public ServiceConfig() {
      super();
    }

    public String getContainerId() {
      return ServiceContainerService.this.getServiceContainerContainer().getId();
    }

    @Override
    public String getId() {
      return ServiceContainerService.this.getId();
    }

    @Override
    public String getInitParameter(final String name) {
      return ServiceContainerService.this.getInitParameter(name);
    }

    @Override
    public String[] getInitParameterNames() {
      return ServiceContainerService.this.getInitParameterNames();
    }

    @Override
    public IServiceContainer getServiceContainer() {
      return ServiceContainerService.this.getServiceContainerContainer().getServiceContainer();
    }

    @Override
    public IServiceContext getServiceContext() {
      return ServiceContainerService.this.getServiceContainerContext().getServiceContext();
    }

    @Override
    public IStringEvaluator getStringEvaluator() {
      return ServiceContainerService.this.getStringEvaluator();
    }
  }

}
