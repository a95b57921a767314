/*
 * Lists the configuration settings of a CommonPool as property nodes under one tree node. PoolNode
 * creates it through FACTORY, and the inherited PropertiesNode calls createPropertyNodes to fill
 * in the children. Each child reads one named attribute of the pool: auto start, id, maximum
 * active entries, maximum pool size, maximum uptime and maximum usage count.
 */
package de.obvara.stage.security.device.pool.console;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;
import de.obvara.tools.tree.PropertiesNode;
import de.obvara.tools.tree.PropertyNode;

import java.util.List;

/**
 * A node displaying the configuration properties of the pool instance.
 */
public class PoolPropertiesNode<T extends CommonPool> extends
		PropertiesNode<T> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Like PoolNode.FACTORY, it casts the object to CommonPool, and it is registered for that
	 * class by the console factory.
	 */
	public final static CommonNodeFactory<PoolPropertiesNode> FACTORY = new CommonNodeFactory<PoolPropertiesNode>() {
		@Override
		public PoolPropertiesNode createNode(CommonNode parent, Object object) {
			return new PoolPropertiesNode<CommonPool>(parent, (CommonPool) object);
		}
	};

	protected PoolPropertiesNode(CommonNode parent, T object) {
		super(parent, object);
	}

	/**
	 * Children appear in the order they are added here. The attribute names are plain strings, so
	 * renaming an attribute in CommonPool is not caught by the compiler and must be changed here
	 * too. Every property node here passes false, while the statistics nodes in PoolNode pass
	 * true.
	 */
	@Override
	protected void createPropertyNodes(List<CommonNode> children) {
		children
				.add(new PropertyNode(this, getObject(),
						Msg
								.getString("CommonSecurityFunctorPoolPropertiesNode.PropertyAutostart"),
						"autoStart", false));
		children.add(new PropertyNode(this, getObject(), Msg
				.getString("CommonSecurityFunctorPoolPropertiesNode.PropertyId"),
				"id", false));
		children
				.add(new PropertyNode(this, getObject(),
						Msg
								.getString("CommonSecurityFunctorPoolPropertiesNode.PropertyMaxActive"),
						"maxActiveEntryCount", false));
		children
				.add(new PropertyNode(this, getObject(),
						Msg
								.getString("CommonSecurityFunctorPoolPropertiesNode.PropertyMaxPoolSize"),
						"maxEntryCount", false));
		children
				.add(new PropertyNode(this, getObject(),
						Msg
								.getString("CommonSecurityFunctorPoolPropertiesNode.PropertyMaxUptime"),
						"maxUptime", false));
		children
				.add(new PropertyNode(this, getObject(),
						Msg
								.getString("CommonSecurityFunctorPoolPropertiesNode.PropertyMaxUsageCount"),
						"maxUsageCount", false));
	}
}
