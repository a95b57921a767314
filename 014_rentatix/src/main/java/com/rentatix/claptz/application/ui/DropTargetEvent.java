package com.rentatix.claptz.application.ui;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * An instance of this class is delivered when an action occurs on a
 * DropTarget.
 */
public class DropTargetEvent extends Event {

	/**
	 * A single event type shared by every drop target event, keyed by the class name.
	 */
	public static final EventType	ID	= new EventType(
												DropTargetEvent.class
														.getName());

	/** Feedback is none, data will be discarded on a drop */
	public static final int		DROP_NONE		= 0;

	/** Feedback is a copy of the data being dragged */
	public static final int		DROP_COPY		= 1;

	/** Feedback is an outline of the data being dragged */
	public static final int		DROP_MOVE		= 2;

	/**
	 * Feedback is a link to the data being dragged. Link feedback draws an
	 * arrow between the source and destination of the data being dragged.
	 */
	public static final int		DROP_LINK		= 4;

	/** Constant that indicates whatever drop feedback decides */
	public static final int		DROP_DEFAULT	= 16;

	/**
	 * Position of the drag, in whatever coordinate space the dispatching target fills in; defaults
	 * to 0.
	 */
	private double					x;

	private double					y;

	private Object[]		dataTypes;

	private Object					currentDataType;

	/**
	 * Bit mask built from the DROP_ constants, e.g. DROP_COPY | DROP_MOVE = 3; DROP_NONE is 0.
	 */
	private int					operations;

	/**
	 * The single operation chosen, one of the DROP_ values; defaults to 0, the same as DROP_NONE.
	 */
	private int					detail;

	private Object					data;

	/**
	 * Constructs a new instance of this class.
	 * 
	 * @param source
	 *            the DropTarget where the event occurred
	 */
	public DropTargetEvent(IDropTarget source) {
		super(source);
	}

	public Object getCurrentDataType() {
		return currentDataType;
	}

	public Object getData() {
		return data;
	}

	public Object[] getDataTypes() {
		return dataTypes;
	}

	public int getDetail() {
		return detail;
	}

	/**
	 * Cast holds because the only constructor takes an IDropTarget as the source.
	 */
	public IDropTarget getDropTarget() {
		return (IDropTarget) getSource();
	}

	public int getOperations() {
		return operations;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setCurrentDataType(Object currentDataType) {
		this.currentDataType = currentDataType;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setDataTypes(Object[] dataTypes) {
		this.dataTypes = dataTypes;
	}

	public void setDetail(int detail) {
		this.detail = detail;
	}

	public void setOperations(int operations) {
		this.operations = operations;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

}
