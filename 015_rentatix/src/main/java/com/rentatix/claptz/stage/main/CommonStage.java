package com.rentatix.claptz.stage.main;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.application.common.CommonApplication;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.claptz.container.StandaloneContainer;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * The stage of the desktop program: launching it makes it the {@link Stage} of the process and
 * starts the plug-in container with the command line (see {@link ContainerBuilder}); the
 * container takes the instruments from the class path, runs the application chosen by the
 * option "-launch" and returns when it ends.
 */
public class CommonStage implements IStage {

	/**
	 * The name when there is no application with a title.
	 */
	public static final String DEFAULT_NAME = "claptz"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Starts the desktop program with the command line <code>args</code> (for instance
	 * "-launch interactive") and exits with its return code when it ends; a failed start exits
	 * with {@link StandaloneContainer#RC_UNEXPECTEDERROR}.
	 */
	public static void main(String[] args) {
		// This stays the return code when launch throws, so the process still exits with an error.
		int rc = StandaloneContainer.RC_UNEXPECTEDERROR;
		try {
			rc = new CommonStage().launch(args);
		} catch (RuntimeException e) {
			Log.log(Level.SEVERE, "unexpected error, exiting", e); //$NON-NLS-1$
		} finally {
			// The container is shut down after a normal end and after a failure alike, before the
			// exit.
			ContainerBuilder.create().shutdown();
		}
		System.exit(rc);
	}

	public CommonStage() {
		super();
	}

	/**
	 * The title of the application running, else {@link #DEFAULT_NAME}.
	 */
	@Override
	public String getName() {
		IApplication application = Application.get();
		// For an application of another kind, or while none is set, the default name is used.
		if (application instanceof CommonApplication) {
			return ((CommonApplication) application).getTitle();
		}
		return DEFAULT_NAME;
	}

	/**
	 * Makes this the stage of the process and launches the container with the command line
	 * <code>args</code>; a container already running is handed the command line.
	 * 
	 * @return the return code of the container, 0 if it ran without error
	 */
	public int launch(String[] args) {
		// Set before the container launches, so code run by the container finds this stage through
		// Stage.get.
		Stage.set(this);
		ContainerBuilder builder = ContainerBuilder.create();
		// instruments of the desktop program only (condition ifdef="stage")
		builder.ppDefine("stage");
		builder.setCommandlineArgs(args);
		try {
			return builder.launch();
		} catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged; only checked ones are wrapped, so main
			// catches and logs both kinds.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("launching the container failed", e); //$NON-NLS-1$
		}
	}
}
