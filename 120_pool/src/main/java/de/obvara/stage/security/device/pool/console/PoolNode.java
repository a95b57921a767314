/*
 * Shows one CommonPool as a console tree node with up to three children: a statistics node, a
 * configuration properties node and the list of pool entries. The constructor builds all three
 * children once, and basicCreateChildren only puts them in order, so each rebuild of the children
 * reuses the same objects. The icon shows whether the pool is started. The label adds the pool's
 * pending, active and registered counts to the inherited label.
 */
package de.obvara.stage.security.device.pool.console;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;
import de.obvara.tools.tree.DeclaredPropertiesNode;
import de.obvara.tools.tree.PropertyNode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A node describing a card pool.
 */
public class PoolNode<T extends CommonPool> extends CommonNode<T> {

	/**
	 * Casts the object to CommonPool, so PoolRegistryNode must pass only pools to this factory.
	 */
	public final static CommonNodeFactory<PoolNode> FACTORY = new CommonNodeFactory<PoolNode>() {
		@Override
		public PoolNode createNode(CommonNode parent, Object object) {
			return new PoolNode<CommonPool>(parent, (CommonPool) object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected DeclaredPropertiesNode statistics;

	protected CommonNode devices;

	protected CommonNode properties;

	protected PoolNode(CommonNode parent, T object) {
		super(parent, object);
		// The statistics node wraps the same pool, and the four statistics property nodes below
		// are added to it rather than returned as children of this node.
		statistics = new DeclaredPropertiesNode(this, getObject());
		statistics.setLabel(Msg
				.getString("DigestSignerPoolNode.StatisticsNode.label"));
		statistics.setIconName("icons/poolconsole/statistics");
		// The properties child comes from PoolPropertiesNode.FACTORY, the factory that the console
		// factory registers for CommonPool.
		properties = CommonNode.getNode(this,
				PoolPropertiesNode.FACTORY, getObject());
		devices = new PoolEntriesNode<CommonPool>(this,
				getObject());

		PropertyNode startedNode = new PropertyNode(this,
				getObject(), Msg
						.getString("CommonSecurityFunctorPoolNode.PropertyStarted"),
				"startTime", true);
		// The start time uses the default locale's date and time format instead of being shown as
		// a raw value.
		startedNode.setPropertyFormat(DateFormat.getDateTimeInstance());
		statistics.addPropertyNode(startedNode);
		statistics.addPropertyNode(new PropertyNode(this, getObject(),
				Msg
						.getString("CommonSecurityFunctorPoolNode.PropertyTotalCheckoutTasks"),
				"totalCheckoutTasks", true));
		statistics.addPropertyNode(new PropertyNode(this, getObject(),
				Msg
						.getString("CommonSecurityFunctorPoolNode.PropertyTotalCheckoutTIme"),
				"totalCheckoutTime", true));
		statistics.addPropertyNode(new PropertyNode(this, getObject(),
				Msg
						.getString("CommonSecurityFunctorPoolNode.PropertyMeanCheckoutTime"),
				"meanCheckoutTime", true));

	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> children = new ArrayList<CommonNode>();
		// Statistics are included only when isEmpty reports false. Properties and devices are
		// always added, in that order, after it.
		if (!statistics.isEmpty()) {
			children.add(statistics);
		}
		children.add(properties);
		children.add(devices);
		return children.toArray(new CommonNode[children.size()]);
	}

	@Override
	protected String basicGetIconName() {
		// The icon is read from the pool's current started state each time it is requested.
		if (getObject().isStarted()) {
			return "icons/poolconsole/running";
		}
		return "icons/poolconsole/waiting";
	}

	@Override
	public String getLabel() {
		// Each suffix is a message formatted with one count, so a pool with 2 pending, 1 active
		// and 3 registered entries gets three suffixes holding 2, 1 and 3 after the base label.
		StringBuilder sb = new StringBuilder();
		sb.append(super.getLabel());
		sb.append(Msg.getString(
				"CommonSecurityFunctorPoolNode.labelSuffixPending", getObject()
						.getPending()));
		sb.append(Msg.getString(
				"CommonSecurityFunctorPoolNode.labelSuffixActive", getObject()
						.getActiveEntryCount()));
		sb.append(Msg.getString(
				"CommonSecurityFunctorPoolNode.labelSuffixRegistered", getObject()
						.getEntryCount()));
		return sb.toString();
	}

}
