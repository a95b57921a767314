package de.obvara.tools.ui.toolkit;

/**
 * The toolkit of a server: there is no user to ask and no user interface thread, so code runs
 * in the calling thread.
 */
public class WebToolkit implements IToolkit {

	public WebToolkit() {
		super();
	}

	@Override
	public void invokeNow(Runnable runnable) {
		// Runs in the calling thread, so exceptions reach the caller directly.
		runnable.run();
	}

	@Override
	public boolean isSilent() {
		return true;
	}
}
