/*
 * Holds call counters and timestamps for a service and notifies listeners of every change through
 * AttributeChangedEvents. Each setter stores its value and fires an event for that attribute. The
 * averages are not stored but computed from the counters on each call. The dispatcher exists only
 * after the first listener is added, and events fired before that are dropped.
 */
package de.obvara.service.common;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

public class Statistics implements INotificationSupport {
	/**
	 * Created lazily by addNotificationListener; null means no listener was ever added.
	 */
	private EventDispatcher dispatcher;

	private long startTime;

	private long stopTime;

	private long lastResponseTime;

	private long firstCallTime;

	private int totalCalls;

	private int totalErrors;

	private int totalRetries;

	private int totalProcessingTime;

	@Override
	public void addNotificationListener(EventType eventID, INotificationListener listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(eventID, listener);
	}

	public float getAvgCallsPerHour() {
		long avgMillis = getWorkingTime();
		if (avgMillis == 0) {
			return 0;
		}
		// Working time is in milliseconds, hence 3,600,000 per hour; for example 120 calls over
		// 60,000 ms give 3,600,000 × 120 / 60,000 = 7,200.
		return 60f * 60f * 1000f * getTotalCalls() / avgMillis;
	}

	public float getAvgCallsPerSecond() {
		long avgMillis = getWorkingTime();
		if (avgMillis == 0) {
			return 0;
		}
		// Same calculation per second: 120 calls over 60,000 ms give 1,000 × 120 / 60,000 = 2.
		return 1f * 1000f * getTotalCalls() / avgMillis;
	}

	public int getAvgTimePerCall() {
		if (getTotalCalls() == 0) {
			return 0;
		}
		// Integer division truncates: 1,000 ms over 3 calls gives 333.
		return getTotalProcessingTime() / getTotalCalls();
	}

	public long getFirstCallTime() {
		return firstCallTime;
	}

	public long getLastResponseTime() {
		return lastResponseTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public int getTotalCalls() {
		return totalCalls;
	}

	public int getTotalErrors() {
		return totalErrors;
	}

	public int getTotalProcessingTime() {
		return totalProcessingTime;
	}

	public int getTotalRetries() {
		return totalRetries;
	}

	public long getWorkingTime() {
		// Measured from first call to last response, not from start to stop time; with neither set
		// both are 0, and the per-hour and per-second rates return 0.
		return getLastResponseTime() - getFirstCallTime();
	}

	@Override
	public void removeNotificationListener(EventType eventID, INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(eventID, listener);
	}

	public void setFirstCallTime(long firstCallTime) {
		this.firstCallTime = firstCallTime;
		triggerChanged("firstCallTime", 0, firstCallTime);
	}

	public void setLastResponseTime(long lastResponseTime) {
		this.lastResponseTime = lastResponseTime;
		triggerChanged("lastResponseTime", 0, lastResponseTime);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		triggerChanged("startTime", 0, startTime);
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
		triggerChanged("stopTime", 0, stopTime);
	}

	public void setTotalCalls(int total) {
		this.totalCalls = total;
		triggerChanged("totalCalls", 0, total);
		// The averages depend on the call count, so listeners are told to re-read them; the old
		// value is always passed as 0, here and in the other setters.
		triggerChanged("avgCallsPerHour", 0, 0);
		triggerChanged("avgCallsPerSecond", 0, 0);
		triggerChanged("avgTimePerCall", 0, 0);
	}

	public void setTotalErrors(int errors) {
		this.totalErrors = errors;
		triggerChanged("totalErrors", 0, errors);
	}

	public void setTotalProcessingTime(int time) {
		this.totalProcessingTime = time;
		triggerChanged("totalProcessingTime", 0, time);
	}

	public void setTotalRetries(int retries) {
		this.totalRetries = retries;
		triggerChanged("totalRetries", 0, retries);
	}

	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue, newValue));
	}

	protected void triggerEvent(Event event) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.triggerEvent(event);
	}
}
