/*
 * Spring factory bean that produces one CommonDevice per bean definition and forwards its own
 * context's refresh and close events to that device. A device provider is either injected through
 * setDeviceProvider or created from the abstract createDeviceProvider on first need and then kept
 * for later calls.
 */
package de.obvara.security.device.common;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

public abstract class CommonDeviceFactoryBean<T extends CommonDevice>
		extends AbstractFactoryBean<T>
		implements ApplicationListener<ApplicationContextEvent> {

	@Autowired
	private ApplicationContext appContext;

	/**
	 * The string id for this device factory bean.
	 */
	private String id;

	private CommonDeviceProvider deviceProvider;

	public CommonDeviceFactoryBean() {
		super();
		// Singleton mode makes AbstractFactoryBean cache the created device, so each getObject
		// call in onApplicationEvent returns the same instance rather than building a new one.
		setSingleton(true);
	}

	protected abstract CommonDeviceProvider createDeviceProvider();

	public CommonDeviceProvider getDeviceProvider() {
		return deviceProvider;
	}

	/**
	 * @return The {@link CommonDeviceProvider} used as a container for the
	 *         {@link CommonDevice}; if {@link #getDeviceProvider()} is null, a
	 *         new provider is created using {@link #createDeviceProvider()}
	 */
	protected CommonDeviceProvider getDeviceProviderOrDefault() {
		CommonDeviceProvider provider = getDeviceProvider();
		// An injected provider is used as is; otherwise the created one is stored so later calls
		// reuse it.
		if (provider == null) {
			provider = createDeviceProvider();
			deviceProvider = provider;
		}
		return provider;
	}

	public String getId() {
		return id;
	}

	public String getLogLabel() {
		// Calling this creates the provider if none is set yet. Example: label "Tokens" and id
		// "t1" give "Tokens creating 't1'".
		return getDeviceProviderOrDefault().getLabel() + " creating '" //$NON-NLS-1$
				+ getId() + "'"; //$NON-NLS-1$
	}

	@Override
	public void onApplicationEvent(ApplicationContextEvent event) {
		// Reference comparison: events published by any other context, such as a parent or child,
		// are ignored.
		if (event.getApplicationContext() != appContext) {
			// only react on our own context
			return;
		}
		CommonDevice device;
		try {
			device = getObject();
		} catch (Exception e) {
			// Failure to obtain the device is rethrown unchecked, since the listener method cannot
			// throw checked exceptions.
			throw new IllegalStateException(e);
		}
		if (device == null) {
			return;
		}
		// The two checks are independent; other context events, such as start or stop, reach
		// neither device method.
		if (event instanceof ContextRefreshedEvent) {
			device.onContextRefreshed();
		}
		if (event instanceof ContextClosedEvent) {
			device.onContextClosed();
		}
	}

	public void setDeviceProvider(CommonDeviceProvider deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	public void setId(String id) {
		this.id = id;
	}
}
