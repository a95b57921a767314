/*
 * Keeps an owner object and an ordered list of drop-target listeners. It gives subclasses one
 * trigger method per drag phase, and each passes a DropTargetEvent to the listeners in the order
 * they were added. Each trigger stops at the first listener that marks the event consumed, so
 * later listeners never see it. Subclasses decide when to call the triggers.
 */
package com.rentatix.claptz.application.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDropTarget implements IDropTarget {

	private Object			owner;

	private List	listeners;

	protected AbstractDropTarget(Object owner) {
		super();
		this.listeners = new ArrayList();
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	/**
	 * Iterates over the copy from getListeners, so a listener that adds or removes listeners
	 * during dispatch affects only later dispatches. Example: with A, B and C registered and B
	 * consuming, C is never called.
	 */
	protected void triggerDropAccept(DropTargetEvent event) {
		for (Iterator iterator = getListeners().iterator(); iterator.hasNext();) {
			IDropTargetListener listener = (IDropTargetListener) iterator.next();
			listener.dropAccept(event);
			if (event.isConsumed()) {
				break;
			}
		}
	}

	protected void triggerDrop(DropTargetEvent event) {
		for (Iterator iterator = getListeners().iterator(); iterator.hasNext();) {
			IDropTargetListener listener = (IDropTargetListener) iterator.next();
			listener.drop(event);
			if (event.isConsumed()) {
				break;
			}
		}
	}

	protected void triggerDragOver(DropTargetEvent event) {
		for (Iterator iterator = getListeners().iterator(); iterator.hasNext();) {
			IDropTargetListener listener = (IDropTargetListener) iterator.next();
			listener.dragOver(event);
			if (event.isConsumed()) {
				break;
			}
		}
	}

	protected void triggerDragOperationChanged(DropTargetEvent event) {
		for (Iterator iterator = getListeners().iterator(); iterator.hasNext();) {
			IDropTargetListener listener = (IDropTargetListener) iterator.next();
			listener.dragOperationChanged(event);
			if (event.isConsumed()) {
				break;
			}
		}
	}

	protected void triggerDragLeave(DropTargetEvent event) {
		for (Iterator iterator = getListeners().iterator(); iterator.hasNext();) {
			IDropTargetListener listener = (IDropTargetListener) iterator.next();
			listener.dragLeave(event);
			if (event.isConsumed()) {
				break;
			}
		}
	}

	protected void triggerDragEnter(DropTargetEvent event) {
		for (Iterator iterator = getListeners().iterator(); iterator.hasNext();) {
			IDropTargetListener listener = (IDropTargetListener) iterator.next();
			listener.dragEnter(event);
			if (event.isConsumed()) {
				break;
			}
		}
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice per event unless its first
	 * call consumes it. Removing it drops only the first occurrence.
	 */
	public void addDropTargetListener(IDropTargetListener l) {
		listeners.add(l);
	}

	public void removeDropTargetListener(IDropTargetListener l) {
		listeners.remove(l);
	}

	
	public void dispose() {
	}

	public List getListeners() {
		return new ArrayList(listeners);
	}
}
