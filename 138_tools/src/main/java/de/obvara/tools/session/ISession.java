package de.obvara.tools.session;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IDisposable;

import java.util.function.Function;

/**
 * A session: an identified holder of attributes that lives across several requests.
 */
public interface ISession extends IAttributeSupport, IDisposable {

	public String getId();

	/**
	 * The attribute <code>key</code>; if there is none, it is created by <code>creator</code>
	 * (given this session) and stored.
	 */
	default public Object getMapped(Object key, Function<Object, ?> creator) {
		// Locked on the session so two threads cannot both create the value; the creator runs
		// under the lock, and a null result is created again on the next call.
		synchronized (this) {
			Object result = getAttribute(key);
			if (result == null) {
				result = creator.apply(this);
				setAttribute(key, result);
			}
			return result;
		}
	}

}
