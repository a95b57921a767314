/*
 * Makes activityEnter final and delegates it to basicActivityEnter, so each web handler supplies
 * only that hook and cannot replace the public entry method.
 */
package de.obvara.tools.activity.web;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.IActivityView;

abstract public class WebActivityHandler implements IActivityHandler {

	@Override
	final public <R> IActivityView activityEnter(IActivity<R> activity) {
		return basicActivityEnter(activity);
	}

	abstract protected <R> IActivityView basicActivityEnter(IActivity<R> activity);

}
