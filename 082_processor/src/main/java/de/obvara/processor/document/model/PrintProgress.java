/*
 * Event reporting printing progress as a current page and a total page count, both fixed at
 * construction.
 */
package de.obvara.processor.document.model;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * The progress during printing.
 */
public class PrintProgress extends Event {

	/**
	 * One event type, named by the class and shared by every instance.
	 */
	public static final EventType ID = new EventType(
			PrintProgress.class.getName()); //$NON-NLS-1$

	private int currentPage;

	private int totalPages;

	public PrintProgress(Object aSource, int currentPage, int totalPages) {
		super(aSource);
		this.currentPage = currentPage;
		this.totalPages = totalPages;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	public IPrinter getPrinter() {
		// The source passed to the constructor must be an IPrinter, or this cast fails.
		return (IPrinter) getSource();
	}

	public int getTotalPages() {
		return totalPages;
	}
}
