/*
 * Base for device tree nodes that forwards every notice operation to the wrapped object. Notices
 * added through a node are therefore stored on that object and seen by every node wrapping it.
 */
package de.obvara.security.device.tree;

import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.tree.CommonNode;

import java.util.List;

public abstract class DeviceTreeNode<T extends INoticesSupport> extends
		CommonNode<T> implements INoticesSupport {

	public DeviceTreeNode(CommonNode parent, T object) {
		super(parent, object);
	}

	/**
	 * The notice methods are final, so subclasses cannot keep notices from reaching the wrapped
	 * object.
	 */
	@Override
	public final void addNotice(INotice notice) {
		getObject().addNotice(notice);
	}

	@Override
	public final void clearNotices() {
		getObject().clearNotices();
	}

	@Override
	public final List<INotice> getNotices() {
		return getObject().getNotices();
	}

	@Override
	public final boolean removeNotice(INotice notice) {
		return getObject().removeNotice(notice);
	}

}
