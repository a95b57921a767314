/*
 * Tree node for a device provider. Its children are one DeviceNode for each device the provider
 * lists, and any event unlinks those children.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;

public class DeviceProviderNode extends DeviceTreeNode<IDeviceProvider<? extends IDevice>> {

	/**
	 * Factory used to wrap a provider as a node; passing anything that is not an IDeviceProvider
	 * fails the cast.
	 */
	static public final CommonNodeFactory<DeviceProviderNode> FACTORY = new CommonNodeFactory<DeviceProviderNode>() {
		@Override
		public DeviceProviderNode createNode(CommonNode parent, Object object) {
			return new DeviceProviderNode(parent, (IDeviceProvider) object);
		}
	};

	protected DeviceProviderNode(CommonNode parent, IDeviceProvider object) {
		super(parent, object);
	}

	protected CommonNode[] basicCreateChildren() {
		// Each device goes through CommonNode.getNode with DeviceNode.FACTORY, so device nodes are
		// made by the same factory path that DeviceNode relies on elsewhere.
		ArrayList<CommonNode> deviceNodes = new ArrayList<CommonNode>();
		// The cast adapts the provider's device iterator to an Iterable of IDevice.
		for (IDevice device : (Iterable<IDevice>) IterableTools.in(((IDeviceProvider) getObject()).listDevices(null)))
			deviceNodes.add(CommonNode.getNode(this, DeviceNode.FACTORY, device));
		return deviceNodes.toArray(new CommonNode[deviceNodes
				.size()]);
	}

	/**
	 * Every event drops the children, whatever its kind.
	 */
	protected void onEvent(Event event) {
		// simply unlink children when something happens...
		unlinkChildren();
	}

}
