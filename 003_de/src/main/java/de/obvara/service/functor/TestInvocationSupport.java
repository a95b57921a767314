/*
 * A sample IInvocationSupport that dispatches on the invoked name and logs the args at INFO level.
 * hello returns the string hello, and the three lifecycle names _OnService, _OnDestroy and _OnInit
 * only log. Every other name returns null without logging.
 */
package de.obvara.service.functor;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class TestInvocationSupport implements IInvocationSupport {

	private final static ILogger Log = PACKAGE.Log;

	@Override
	public Object invoke(String name, IArgs args) throws MethodException {
		if ("hello".equals(name)) {
			Log.log(Level.INFO, "call hello with " + args.toString());
			return "hello";
		} else if ("_OnService".equals(name)) {
			Log.log(Level.INFO, "call onService with " + args.toString());
		} else if ("_OnDestroy".equals(name)) {
			Log.log(Level.INFO, "call onDestroy with " + args.toString());
		} else if ("_OnInit".equals(name)) {
			Log.log(Level.INFO, "call onInit with " + args.toString());
		}
		return null;
	}

}
