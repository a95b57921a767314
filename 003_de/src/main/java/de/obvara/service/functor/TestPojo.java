/*
 * A sample plain object whose public methods log their args at INFO level. Because it implements
 * none of the interfaces ObjectBasedService checks, wrapImplementor hands it to
 * Service2PojoAdapter, and only hello returns a non-null value.
 */
package de.obvara.service.functor;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class TestPojo {

	private final static ILogger Log = PACKAGE.Log;

	public void _OnDestroy(IArgs args) {
		Log.log(Level.INFO, "call onDestroy with " + args.toString());
	}

	public void _OnInit(IArgs args) {
		Log.log(Level.INFO, "call onInit with " + args.toString());
	}

	public Object _OnService(IArgs args) {
		Log.log(Level.INFO, "call onService with " + args.toString());
		return null;
	}

	public String hello(IArgs args) {
		Log.log(Level.INFO, "call hello with " + args.toString());
		return "hello";
	}

}
