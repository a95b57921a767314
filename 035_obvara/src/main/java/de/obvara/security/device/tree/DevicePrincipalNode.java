/*
 * Tree node for a device principal, created through the shared FACTORY and shown with a fixed
 * certificate icon; its device is read from the parent node.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IPrincipal;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

/**
 * A tree node for a {@link IPrincipal}.
 * 
 */
public class DevicePrincipalNode extends DeviceArtifactNode<IPrincipal> {

	/**
	 * DeviceNode uses this to create one child per principal; the object must be an IPrincipal, or
	 * the cast fails.
	 */
	static public final CommonNodeFactory<DevicePrincipalNode> FACTORY = new CommonNodeFactory<DevicePrincipalNode>() {
		@Override
		public DevicePrincipalNode createNode(CommonNode parent, Object object) {
			return new DevicePrincipalNode(parent, (IPrincipal) object);
		}
	};

	protected DevicePrincipalNode(CommonNode parent, IPrincipal object) {
		super(parent, object);
	}

	public String getIconName() {
		return "card_certificate_loaded"; //$NON-NLS-1$
	}

}
