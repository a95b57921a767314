/*
 * Tree node wrapping a device. Its children are principal nodes, one for each principal the device
 * lists, each made through DevicePrincipalNode.FACTORY. Any event unlinks the children it has
 * built.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.event.Event;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceNode extends DeviceTreeNode<IDevice> {

	/**
	 * Shared factory that CommonNode.getNode uses to wrap an object as a DeviceNode; the object
	 * must be an IDevice, or the cast fails.
	 */
	static public final CommonNodeFactory<DeviceNode> FACTORY = new CommonNodeFactory<DeviceNode>() {
		@Override
		public DeviceNode createNode(CommonNode parent, Object object) {
			return new DeviceNode(parent, (IDevice) object);
		}
	};

	protected DeviceNode(CommonNode parent, IDevice object) {
		super(parent, object);
	}

	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> tempChildren = new ArrayList<CommonNode>();
		for (Iterator<IPrincipal> i = getObject().listPrincipals(null); i
				.hasNext();) {
			IPrincipal principal = i.next();
			tempChildren.add(CommonNode.getNode(this,
					DevicePrincipalNode.FACTORY, principal));
		}
		return tempChildren.toArray(new CommonNode[tempChildren.size()]);
	}

	public String getIconName() {
		return "card_terminal_invalid"; //$NON-NLS-1$
	}

	/**
	 * Every event drops the child nodes, whatever its kind, so the principal children are not
	 * updated one by one.
	 */
	protected void onEvent(Event event) {
		// simply unlink children when something happens...
		unlinkChildren();
	}

}
