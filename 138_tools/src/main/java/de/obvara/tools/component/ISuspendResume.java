package de.obvara.tools.component;

/**
 * A component that can be suspended and resumed.
 */
public interface ISuspendResume {

	/**
	 * By default a component is never suspended, and resume and suspend do nothing.
	 */
	default public boolean isSuspended() {
		return false;
	}

	default public void resume() throws ComponentException {
	}

	default public void suspend() throws ComponentException {
	}

}
