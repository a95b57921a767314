/*
 * Tree node for something owned by a device; it assumes its parent node wraps an IDevice and casts
 * the parent's object to reach it.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.tree.CommonNode;

public abstract class DeviceArtifactNode<T extends INoticesSupport> extends
		DeviceTreeNode<T> {

	public DeviceArtifactNode(CommonNode parent, T object) {
		super(parent, object);
	}

	public IDevice getDevice() {
		return (IDevice) getParent().getObject();
	}

}
