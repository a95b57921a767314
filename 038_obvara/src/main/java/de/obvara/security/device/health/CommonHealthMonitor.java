/*
 * Base of the health monitors: start attaches the target and then calls basicStart, and stop calls
 * basicStop before detaching it. Subclasses report each outcome through success or fail, which
 * store a new state object on the target.
 */
package de.obvara.security.device.health;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonHealthMonitor<T extends IHealthMonitorTarget> implements IHealthMonitor<T> {

	private static final Logger Log = LoggerFactory.getLogger(CommonHealthMonitor.class);

	/**
	 * An existing monitor is returned unchanged; any other value is converted to arguments, and a
	 * monitor instance is built from the instance spec those arguments describe.
	 */
	public static IHealthMonitor from(Object value) throws ObjectCreationException {
		if (value instanceof IHealthMonitor result) {
			return result;
		}
		return fromArgs(ArgTools.toArgs(value));
	}

	public static IHealthMonitor fromArgs(IArgs args) throws ObjectCreationException {
		if (args == null) {
			return null;
		}
		InstanceSpec<IHealthMonitor> spec = InstanceSpec.createFromArgs(IHealthMonitor.class, args);
		// A null result means the arguments describe no monitor, so no monitor is created.
		if (spec == null) {
			return null;
		}
		return spec.createInstance();
	}

	private T target;

	protected abstract void basicStart();

	protected abstract void basicStop();

	protected void fail(Exception ex) {
		// The state carries the exception, which marks it as failed; a target must be attached
		// when this is called.
		getTarget().setHealthMonitorState(new StandardHealthMonitorState(target, ex));
	}

	@Override
	public T getTarget() {
		return target;
	}

	public void setArgs(IArgs args) {
		// all concrete args are handled in sub classes
	}

	protected void setTarget(T target) {
		this.target = target;
	}

	@Override
	final public void start(T target) {
		setTarget(target);
		basicStart();
	}

	@Override
	final public void stop() {
		basicStop();
		// The target is cleared only after basicStop, so work that stops during basicStop can
		// still see it.
		setTarget(null);
	}

	protected void success() {
		getTarget().setHealthMonitorState(new StandardHealthMonitorState(target, null));
	}

}
