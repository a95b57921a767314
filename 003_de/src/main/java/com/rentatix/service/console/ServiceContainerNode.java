/*
 * Builds the tree node for one service container, with children for statistics, bean properties
 * and services. The constructor creates the child nodes once, and basicCreateChildren picks which
 * of them to show. Each time it runs, it also refills the statistics group from the container's
 * statistics decorator. A change to the container's state or decorators drops the children, so the
 * next build reflects it, for example a decorator added at runtime.
 */
package com.rentatix.service.console;

import de.obvara.service.common.Statistics;
import de.obvara.service.common.StatisticsDecorator;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.ServiceContainerTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;
import de.obvara.tools.tree.DeclaredPropertiesNode;
import de.obvara.tools.tree.PropertyNode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ServiceContainerNode extends CommonNode {

	/**
	 * Casts the model object, so it must be an IServiceContainerContainer or createNode throws
	 * ClassCastException.
	 */
	public static final CommonNodeFactory<ServiceContainerNode> FACTORY = new CommonNodeFactory<ServiceContainerNode>() {
		@Override
		public ServiceContainerNode createNode(CommonNode parent, Object object) {
			return new ServiceContainerNode(parent, (IServiceContainerContainer) object);
		}
	};

	private DeclaredPropertiesNode statistics;

	private DeclaredPropertiesNode account;

	private CommonNode properties;

	private CommonNode services;

	protected ServiceContainerNode(CommonNode parent, IServiceContainerContainer object) {
		super(parent, object);
		// The statistics group starts empty; its property nodes are added only in
		// basicCreateChildren.
		statistics = new DeclaredPropertiesNode(this, getObject());
		statistics.setLabel("Statistics");
		statistics.setIconName("icons/service/statistics");
		account = new DeclaredPropertiesNode(this, getObject());
		account.setLabel("Account");
		account.setIconName("icons/service/account");
		properties = CommonNode.getNode(this, ServiceContainerPropertiesNode.FACTORY, getObject());
		services = new ServiceContainerServicesNode(this, getObject());
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> nodes = new ArrayList<CommonNode>();
		StatisticsDecorator statisticsDecorator = ServiceContainerTools.getDecorator(getObject(),
				StatisticsDecorator.class);
		// Statistics are shown only when the container has a statistics decorator with non-null
		// statistics; otherwise the children are just properties and services.
		if (statisticsDecorator != null && statisticsDecorator.getStatistics() != null) {
			// Cleared first because the same group object is reused on every rebuild; without
			// this, each rebuild would append another five rows.
			statistics.clearPropertyNodes();
			Statistics stats = statisticsDecorator.getStatistics();
			PropertyNode propertyNode = new PropertyNode(this, stats, "Started", "startTime", false);
			// Start time is shown through the locale's default date-time format instead of its raw
			// value.
			propertyNode.setPropertyFormat(DateFormat.getDateTimeInstance());
			statistics.addPropertyNode(propertyNode);
			propertyNode = new PropertyNode(this, stats, "Total Calls", "totalCalls", false);
			statistics.addPropertyNode(propertyNode);
			propertyNode = new PropertyNode(this, stats, "Total Errors", "totalErrors", false);
			statistics.addPropertyNode(propertyNode);
			propertyNode = new PropertyNode(this, stats, "Millis/Call", "avgTimePerCall", false);
			statistics.addPropertyNode(propertyNode);
			propertyNode = new PropertyNode(this, stats, "Calls/Hour", "avgCallsPerHour", false);
			statistics.addPropertyNode(propertyNode);
			nodes.add(statistics);
		}
		nodes.add(properties);
		nodes.add(services);
		return nodes.toArray(new CommonNode[nodes.size()]);
	}

	@Override
	public IServiceContainerContainer getObject() {
		return (IServiceContainerContainer) super.getObject();
	}

	@Override
	protected void onAttributeChanged(AttributeChangedEvent event) {
		if ("state".equals(event.getAttribute())) {
			// rebuild children on state change
			unlinkChildren();
		}
		if ("decorators".equals(event.getAttribute())) {
			// rebuild children on decorator change
			unlinkChildren();
		}
		// ensure to forward
		super.onAttributeChanged(event);
	}
}
