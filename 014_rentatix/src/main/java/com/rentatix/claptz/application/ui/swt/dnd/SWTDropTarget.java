package com.rentatix.claptz.application.ui.swt.dnd;

import com.rentatix.claptz.application.ui.AbstractDropTarget;
import com.rentatix.claptz.application.ui.DropTargetEvent;
import com.rentatix.claptz.application.ui.IDropTargetListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

/**
 * A drop target on an SWT control: SWT drop events are passed to the listeners as
 * {@link DropTargetEvent}s, and the choices of the listeners (operation, data type) go back to
 * SWT. The control accepts the transfer types the listeners ask for.
 */
public class SWTDropTarget extends AbstractDropTarget {

	private final DropTarget dropTarget;

	private final DropTargetListener listener = new DropTargetListener() {

		@Override
		public void dragEnter(org.eclipse.swt.dnd.DropTargetEvent swtEvent) {
			DropTargetEvent event = createEvent(swtEvent);
			triggerDragEnter(event);
			update(swtEvent, event);
		}

		@Override
		public void dragLeave(org.eclipse.swt.dnd.DropTargetEvent swtEvent) {
			DropTargetEvent event = createEvent(swtEvent);
			triggerDragLeave(event);
			update(swtEvent, event);
		}

		@Override
		public void dragOperationChanged(org.eclipse.swt.dnd.DropTargetEvent swtEvent) {
			DropTargetEvent event = createEvent(swtEvent);
			triggerDragOperationChanged(event);
			update(swtEvent, event);
		}

		@Override
		public void dragOver(org.eclipse.swt.dnd.DropTargetEvent swtEvent) {
			DropTargetEvent event = createEvent(swtEvent);
			triggerDragOver(event);
			update(swtEvent, event);
		}

		@Override
		public void drop(org.eclipse.swt.dnd.DropTargetEvent swtEvent) {
			DropTargetEvent event = createEvent(swtEvent);
			triggerDrop(event);
			update(swtEvent, event);
		}

		@Override
		public void dropAccept(org.eclipse.swt.dnd.DropTargetEvent swtEvent) {
			DropTargetEvent event = createEvent(swtEvent);
			triggerDropAccept(event);
			update(swtEvent, event);
		}
	};

	/**
	 * A drop target on <code>control</code> that belongs to <code>owner</code>.
	 */
	public SWTDropTarget(Object owner, Control control) {
		super(owner);
		dropTarget = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK
				| DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[0]);
		dropTarget.addDropListener(listener);
	}

	@Override
	public void addDropTargetListener(IDropTargetListener l) {
		super.addDropTargetListener(l);
		updateTransfers();
	}

	protected DropTargetEvent createEvent(org.eclipse.swt.dnd.DropTargetEvent swtEvent) {
		DropTargetEvent event = new DropTargetEvent(this);
		event.setX(swtEvent.x);
		event.setY(swtEvent.y);
		event.setDataTypes(swtEvent.dataTypes);
		event.setCurrentDataType(swtEvent.currentDataType);
		event.setOperations(swtEvent.operations);
		event.setDetail(swtEvent.detail);
		event.setData(swtEvent.data);
		return event;
	}

	@Override
	public void dispose() {
		if (!dropTarget.isDisposed()) {
			dropTarget.removeDropListener(listener);
			dropTarget.dispose();
		}
		super.dispose();
	}

	@Override
	public void removeDropTargetListener(IDropTargetListener l) {
		super.removeDropTargetListener(l);
		updateTransfers();
	}

	protected void update(org.eclipse.swt.dnd.DropTargetEvent swtEvent, DropTargetEvent event) {
		swtEvent.detail = event.getDetail();
		if (event.getCurrentDataType() instanceof org.eclipse.swt.dnd.TransferData) {
			swtEvent.currentDataType = (org.eclipse.swt.dnd.TransferData) event
					.getCurrentDataType();
		}
	}

	/**
	 * The control accepts the transfer types of all listeners.
	 */
	protected void updateTransfers() {
		if (dropTarget.isDisposed()) {
			return;
		}
		List<Transfer> transfers = new ArrayList<Transfer>();
		for (Iterator it = getListeners().iterator(); it.hasNext();) {
			IDropTargetListener l = (IDropTargetListener) it.next();
			List types = l.getTransferTypes();
			if (types == null) {
				continue;
			}
			for (Object type : types) {
				if (type instanceof Transfer && !transfers.contains(type)) {
					transfers.add((Transfer) type);
				}
			}
		}
		dropTarget.setTransfer(transfers.toArray(new Transfer[transfers.size()]));
	}
}
