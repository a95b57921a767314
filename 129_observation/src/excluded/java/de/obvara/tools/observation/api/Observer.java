/*
 * Base configuration for an observer: it holds a source name plus an optional ObservationFilter
 * and ObservationView, which ObservationAppender reads on every event to decide whether an event
 * is forwarded and in what shape. setFilter and setView take loosely typed values as bound from
 * Spring configuration and turn them into a filter or view, while the typed setters assign
 * directly.
 */
package de.obvara.tools.observation.api;

import de.obvara.tools.observation.impl.CommonPredicate;
import de.obvara.tools.observation.impl.CommonStatement;
import de.obvara.tools.observation.impl.ObservationFilter;
import de.obvara.tools.observation.impl.ObservationView;

import java.util.List;

public abstract class Observer {

	private String source;

	private ObservationView observationView;

	private ObservationFilter observationFilter;

	public ObservationFilter getObservationFilter() {
		return observationFilter;
	}

	public ObservationView getObservationView() {
		return observationView;
	}

	public String getSource() {
		return source;
	}

	/**
	 * When the factories are declared via Spring Boot, the filter is parsed as
	 * a {@link List} of {@link CommonPredicate}.
	 * 
	 * @param fromSpring
	 */
	public void setFilter(Object fromSpring) {
		// A null argument clears the filter, and ObservationAppender then accepts every event.
		if (fromSpring == null) {
			observationFilter = null;
			return;
		}
		if (fromSpring instanceof ObservationFilter) {
			setObservationFilter((ObservationFilter) fromSpring);
		} else if (fromSpring instanceof List) {
			ObservationFilter filter = new ObservationFilter();
			for (Object element : (List<?>) fromSpring) {
				if (element instanceof CommonPredicate) {
					filter.addStatement((CommonPredicate) element);
				}
			}
			setObservationFilter(filter);
		} else if (fromSpring instanceof CommonPredicate) {
			ObservationFilter filter = new ObservationFilter();
			filter.addStatement((CommonPredicate) fromSpring);
			setObservationFilter(filter);
		} else {
			throw new IllegalArgumentException(fromSpring.getClass().getName()
					+ " not a valid ObservationFilter");
		}
	}

	public void setObservationFilter(ObservationFilter observationFilter) {
		this.observationFilter = observationFilter;
	}

	public void setObservationView(ObservationView view) {
		this.observationView = view;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * When the factories are declared via Spring Boot, the view is parsed as a
	 * {@link List} of {@link CommonStatement}.
	 * 
	 * @param fromSpring
	 */
	public void setView(Object fromSpring) {
		// A null argument clears the view, so events are passed on unchanged.
		if (fromSpring == null) {
			observationView = null;
			return;
		}
		if (fromSpring instanceof ObservationView) {
			setObservationView((ObservationView) fromSpring);
		} else if (fromSpring instanceof List) {
			ObservationView view = new ObservationView();
			for (Object element : (List<?>) fromSpring) {
				if (element instanceof CommonStatement) {
					view.addStatement((CommonStatement) element);
				}
			}
			setObservationView(view);
		} else if (fromSpring instanceof CommonStatement) {
			ObservationView view = new ObservationView();
			view.addStatement((CommonStatement) fromSpring);
			setObservationView(view);
		} else {
			throw new IllegalArgumentException(fromSpring.getClass().getName()
					+ " not a valid ObservationView");
		}
	}

}
