/*
 * Entry point of a headless standalone container. main() builds it, passes the command line,
 * starts it and stops it. It then exits with 0, or logs any exception and exits with -1000. The
 * constructor sets the application's name and class and registers the "app" expression before
 * anything starts.
 */
package de.obvara.bridge.application;

import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.container.StandaloneContainer;
import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.application.ApplicationResolver;
import de.obvara.tools.expression.ExpressionDefinition;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Arrays;

public class Bridge extends StandaloneContainer {
	private static final ILogger Log = PACKAGE.Log;

	public static void main(String[] args) {
		try {
			Bridge bridge = new Bridge();
			bridge.setCommandlineArgs(args);
			bridge.start();
			bridge.stop();
			System.exit(0);
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error, exiting", e);
			System.exit(-1000);
		}
	}

	public Bridge() {
		super();
		init();
	}

	@Override
	protected String getDefaultName() {
		return "cs-bridge";
	}

	@Override
	protected void hookStartBefore() throws Exception {
		super.hookStartBefore();
		Log.info("{} commandline arguments {}", this, Arrays
				.toString(getCommandlineArgs()));
		// Logs every system property whose key starts with "bridge.", so the settings in effect
		// are on record before start-up goes on.
		for (Object key : System.getProperties().keySet()) {
			if (((String) key).startsWith("bridge.")) {
				String property = System.getProperty((String) key);
				Log.info("{} property {}={}", this, key, property);
			}
		}

	}

	private void init() {
		ppDefine("headless");
		// the program's name and version (that of its jar, if any), which the expressions
		// "app.name" and "app.version" give (tray tooltip, About page)
		ApplicationComponent app = ApplicationComponent.get();
		app.setName("Bridge");
		app.setApplicationClass(BridgeApplication.class.getName());
		app.read();
		new ExpressionDefinition("app", new ApplicationResolver());
	}

	@Override
	protected void installInstruments() throws InstrumentRegistryException {
		// Only the XFS and profile instruments are installed, in that order.
		installInstrumentsXFS();
		installInstrumentsProfile();
	}

}
