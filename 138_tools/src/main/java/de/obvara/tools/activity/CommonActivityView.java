package de.obvara.tools.activity;

/**
 * Base of activity views: cancelling the view cancels the activity.
 */
public abstract class CommonActivityView implements IActivityView {

	protected CommonActivityView() {
		super();
	}

	@Override
	public void cancel() {
		IActivity<?> activity = getActivity();
		if (activity != null) {
			// Cancels without interrupting; a view without activity does nothing.
			activity.cancel(false);
		}
	}

	@Override
	public boolean isConcurrent() {
		return false;
	}
}
