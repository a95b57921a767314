/*
 * Contract shared by controls: an activity that also gives notifications, messages and attributes,
 * and exposes its locale and logger. getProtectedConfiguration returns a new empty Args on each
 * call unless overridden.
 */
package de.obvara.cloudsuite.control.common;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Locale;

public interface ICommonControl<R>
		extends IActivity<R>, INotificationSupport, IMessageBundleSupport, IAttributeSupport {

	Locale getLocale();

	ILogger getLogger();

	default IArgs getProtectedConfiguration() {
		return Args.create();
	}

	void setLocale(String locale);

}
