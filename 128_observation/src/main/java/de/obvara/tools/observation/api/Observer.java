/*
 * Holds an observer's configuration (a list of source names, a view and a filter) and turns
 * loosely typed values into the view and the filter. setFilter and setView accept null, a
 * ready-built instance, a single statement or a List, and wrap statements in a fresh
 * ObservationFilter or ObservationView before storing it through the typed setter. Any other type
 * raises IllegalArgumentException. LogbackObserver reads the source list when it installs itself.
 */
package de.obvara.tools.observation.api;

import de.obvara.tools.observation.impl.CommonPredicate;
import de.obvara.tools.observation.impl.CommonStatement;
import de.obvara.tools.observation.impl.ObservationFilter;
import de.obvara.tools.observation.impl.ObservationView;

import java.util.List;

/**
 * An Observer allows to install runtime modifications to parts (some appenders)
 * of the current logger configuration.
 */
public abstract class Observer {

	/**
	 * Source names. In LogbackObserver each entry gets its own logger, and a null or empty list
	 * means one logger without a suffix.
	 */
	private List<String> source;

	private ObservationView observationView;

	private ObservationFilter observationFilter;

	public ObservationFilter getObservationFilter() {
		return observationFilter;
	}

	public void setObservationFilter(ObservationFilter observationFilter) {
		this.observationFilter = observationFilter;
	}

	public ObservationView getObservationView() {
		return observationView;
	}

	public void setObservationView(ObservationView observationView) {
		this.observationView = observationView;
	}

	/**
	 * A list of sub-observations that should be created.
	 * <p>
	 * Each entry is taken to build a named observation
	 * <code>observation.source</code>
	 * </p>
	 * 
	 * @return the list of sources
	 */
	public List<String> getSource() {
		return source;
	}

	public void setSource(List<String> source) {
		this.source = source;
	}

	/**
	 * Turns a loosely typed value into an ObservationFilter. For example, a List holding two
	 * CommonPredicate objects and one String gives a filter with the two predicates, and the
	 * String is dropped without error.
	 */
	public void setFilter(Object fromSpring) {
		// Null clears the filter rather than being rejected.
		if (fromSpring == null) {
			observationFilter = null;
			return;
		}
		if (fromSpring instanceof ObservationFilter)  {
			setObservationFilter((ObservationFilter) fromSpring);
			return;
		}
		// Only CommonPredicate elements are added, so a list with none of them gives an empty
		// filter rather than null.
		if (fromSpring instanceof List) {
			ObservationFilter filter = new ObservationFilter();
			for ( var element : (List<?>) fromSpring) {
				if (element instanceof CommonPredicate) {
					filter.addStatement((CommonPredicate) element);
				}
			}
			setObservationFilter(filter);
			return;
		}
		if (fromSpring instanceof CommonPredicate) {
			ObservationFilter filter = new ObservationFilter();
			filter.addStatement((CommonPredicate) fromSpring);
			setObservationFilter(filter);
			return;
		}
		// Any other type, such as a String, fails with its class name in the message.
		throw new IllegalArgumentException(
				fromSpring.getClass().getName()
						+ " not a valid ObservationFilter");
	}

	/**
	 * Works like setFilter but collects CommonStatement elements into an ObservationView.
	 */
	public void setView(Object fromSpring) {
		if (fromSpring == null) {
			observationView = null;
			return;
		}
		if (fromSpring instanceof ObservationView)  {
			setObservationView((ObservationView) fromSpring);
			return;
		}
		// List elements that are not CommonStatement are dropped silently.
		if (fromSpring instanceof List) {
			ObservationView view = new ObservationView();
			for ( var element : (List<?>) fromSpring) {
				if (element instanceof CommonStatement) {
					view.addStatement((CommonStatement) element);
				}
			}
			setObservationView(view);
			return;
		}
		if (fromSpring instanceof CommonStatement) {
			ObservationView view = new ObservationView();
			view.addStatement((CommonStatement) fromSpring);
			setObservationView(view);
			return;
		}
		throw new IllegalArgumentException(
				fromSpring.getClass().getName()
						+ " not a valid ObservationView");
	}

}
