package de.obvara.tools.jface;

import de.obvara.tools.component.IStartStop;

/**
 * A child of an {@link ExtendedWizard} (one of its pages or child wizards), as the wizard
 * passes its lifecycle on and collects summaries: what the child does not support is left out.
 */
public class ChildElement {

	private final Object child;

	public ChildElement(Object child) {
		super();
		this.child = child;
	}

	/**
	 * The page or wizard.
	 */
	public Object getChild() {
		return child;
	}

	/**
	 * Empty, never null, for a child that gives no summary, so the texts of all children can be
	 * joined without checks.
	 */
	public String getExceptionSummary() {
		if (child instanceof ISummaryProvider) {
			return ((ISummaryProvider) child).getExceptionSummary();
		}
		return ""; //$NON-NLS-1$
	}

	public String getSummary() {
		if (child instanceof ISummaryProvider) {
			return ((ISummaryProvider) child).getSummary();
		}
		return ""; //$NON-NLS-1$
	}

	public String getWarningSummary() {
		if (child instanceof ISummaryProvider) {
			return ((ISummaryProvider) child).getWarningSummary();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * False for a child that gives no summary, so only providers count.
	 */
	public boolean hasExceptions() {
		return child instanceof ISummaryProvider && ((ISummaryProvider) child).hasExceptions();
	}

	public boolean hasWarnings() {
		return child instanceof ISummaryProvider && ((ISummaryProvider) child).hasWarnings();
	}

	/**
	 * Starts the child if it can be started.
	 */
	public void start() {
		// Children that cannot be started are passed over without error.
		if (child instanceof IStartStop) {
			((IStartStop) child).start();
		}
	}

	/**
	 * Stops the child if it can be stopped.
	 */
	public void stop() {
		if (child instanceof IStartStop) {
			((IStartStop) child).stop();
		}
	}

	@Override
	public String toString() {
		return "ChildElement [" + child + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
