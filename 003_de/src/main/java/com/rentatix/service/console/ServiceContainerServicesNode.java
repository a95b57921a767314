/*
 * Tree node listing every service across all contexts of one service container in a single flat
 * level, with a placeholder when there are none. Services live in the contexts rather than the
 * container. So arm subscribes one shared listener to each context that supports notifications,
 * disarm removes it, and the listener drops the children when a context's services change. A
 * change to the container's serviceContexts attribute moves the subscription from the old context
 * to the new one.
 */
package com.rentatix.service.console;

import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.NoneNode;

import java.util.ArrayList;
import java.util.List;

public class ServiceContainerServicesNode extends
		CommonNode<IServiceContainerContainer> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CommonNode none;

	/**
	 * Created lazily and then reused, so the instance that arm registers is the same one that
	 * disarm and onAttributeChanged remove.
	 */
	private AttributeChangeListener servicesListener;

	protected ServiceContainerServicesNode(CommonNode parent,
			IServiceContainerContainer object) {
		super(parent, object);
		none = new NoneNode(this, this);
	}

	@Override
	protected void arm() {
		super.arm();
		IServiceContainerContainer serviceContainer = getObject();
		for (IServiceContainerContext serviceContext : serviceContainer
				.getServiceContainerContexts()) {
			// Contexts without notification support are skipped, so their service changes do not
			// refresh this node.
			if (serviceContext instanceof INotificationSupport) {
				((INotificationSupport) serviceContext)
						.addNotificationListener(
								AttributeChangedEvent.ID,
								(INotificationListener) getServicesListener());
			}
		}
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		IServiceContainerContainer serviceContainer = getObject();
		List<IServiceContainerService> services = new ArrayList<IServiceContainerService>();
		// Services are collected context by context, keeping each context's own order.
		for (IServiceContainerContext serviceContext : serviceContainer
				.getServiceContainerContexts()) {
			for (IServiceContainerService service : serviceContext
					.getServiceContainerServices()) {
				services.add(service);
			}
		}

		if (services.toArray().length == 0) {
			// When no context has services, including a container with no contexts, the result is
			// just the placeholder.
			return new CommonNode[] { none };
		}
		CommonNode[] nodes = new CommonNode[services.size()];
		int i = 0;
		for (IServiceContainerService service : services) {
			nodes[i++] = CommonNode.getNode(this,
					ServiceContainerServiceNode.FACTORY, service);
		}
		return nodes;
	}

	@Override
	protected void disarm() {
		IServiceContainerContainer serviceContainer = getObject();
		for (IServiceContainerContext serviceContext : serviceContainer
				.getServiceContainerContexts()) {
			if (serviceContext instanceof INotificationSupport) {
				((INotificationSupport) serviceContext)
						.removeNotificationListener(
								AttributeChangedEvent.ID,
								(INotificationListener) getServicesListener());
			}
		}
		// Listeners are removed before the superclass disarm, the reverse of arm's order.
		super.disarm();
	}

	@Override
	public String getIconName() {
		return "icons/service/services";
	}

	@Override
	public String getLabel() {
		return Msg.getString("ServiceContainerServicesNode.label");
	}

	public AttributeChangeListener getServicesListener() {
		if (servicesListener == null) {
			// Built with the attribute name services; on a handled change it drops the children
			// for rebuild.
			servicesListener = new AttributeChangeListener("services") {
				@Override
				public void handleAttributeChange(AttributeChangedEvent event) {
					unlinkChildren();
				}
			};
		}
		return servicesListener;
	}

	@Override
	protected void onAttributeChanged(AttributeChangedEvent event) {
		if (event.getAttribute().equals("serviceContexts")) {
			// Old and new values are cast to IServiceContainerContext; instanceof is false for
			// null, so a missing old or new value is skipped.
			if (((IServiceContainerContext) event.getOldValue()) instanceof INotificationSupport) {
				((INotificationSupport) ((IServiceContainerContext) event
						.getOldValue()))
						.removeNotificationListener(
								AttributeChangedEvent.ID,
								(INotificationListener) getServicesListener());
			}
			if (((IServiceContainerContext) event.getNewValue()) instanceof INotificationSupport) {
				((INotificationSupport) ((IServiceContainerContext) event
						.getNewValue()))
						.addNotificationListener(
								AttributeChangedEvent.ID,
								(INotificationListener) getServicesListener());
			}
		}
	}

	@Override
	protected void onEvent(Event event) {
		// rebuild children on model change
		unlinkChildren();
	}

}
