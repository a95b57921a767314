package com.rentatix.application.headless;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.app.application.IApplication;
import de.obvara.claptz.container.StandaloneContainer;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.cli.CLICommandline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the console of the headless application behind its license check (started by
 * HeadlessConsoleTest in a JVM of its own, the console reading standard input). The container
 * is launched with the program's command line and "-nolaunch", so it takes the instruments but
 * does not start the application, whose start holds the check. The headless application of the
 * instruments then goes on as its start does once the check has passed: it takes the values of
 * "-launch" and runs the command line. Prints what run returned and exits with it.
 */
public class HeadlessConsoleProbe {

	public static void main(String[] args) throws Exception {
		List<String> commandline = new ArrayList<>(Arrays.asList(args));
		// "-nolaunch" keeps the container from starting the application, whose start holds the
		// license check.
		commandline.add("-nolaunch");
		// Stays at the unexpected-error code unless run returns.
		int rc = StandaloneContainer.RC_UNEXPECTEDERROR;
		try {
			new CommonStage().launch(commandline.toArray(new String[0]));
			// the application named first after "-launch", as the application launcher takes it
			String[] launch = CLICommandline.get().getOption("launch").getValues();
			HeadlessApplication application = (HeadlessApplication) BeanContainer.get()
					.lookupBean(launch[0], IApplication.class);
			// The steps follow the application's own start after a passed check: install, launch
			// options, then run.
			application.install();
			application.setLaunchOptions(launch);
			rc = application.run(CLICommandline.get());
			System.out.println("run returned " + rc);
		} finally {
			// Also runs when a step throws, so the container is shut down before the exception
			// leaves main.
			ContainerBuilder.create().shutdown();
		}
		// Exits only after the shutdown, so the starting test sees run's code as the exit code.
		System.exit(rc);
	}
}
