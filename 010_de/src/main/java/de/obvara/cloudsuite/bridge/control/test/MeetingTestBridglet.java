/*
 * Runs a single test call against a meeting server. execute takes the remote stub, calls its test
 * method, logs the response, and shows it in a blocking Swing dialog, then finishes the bridglet
 * with no result. The stub is a TestStub connected by createDefaultRemoteStub.
 */
package de.obvara.cloudsuite.bridge.control.test;

import de.obvara.cloudsuite.bridge.control.common.CloudSuiteBridglet;
import de.obvara.cloudsuite.io.common.IRemoteStub;
import de.obvara.cloudsuite.io.meeting.TestStub;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import javax.swing.JOptionPane;

public class MeetingTestBridglet extends CloudSuiteBridglet {

	private static final ILogger Log = PACKAGE.Log;

	public MeetingTestBridglet() {
		super();
	}

	/**
	 * A {@link TestStub} to the meeting server named by the args ("hostUrl").
	 */
	@Override
	protected IRemoteStub createDefaultRemoteStub() throws ObjectCreationException {
		return connectRemoteStub(new TestStub());
	}

	protected void execute() throws Exception {
		Log.info("test call execute");
		// The cast expects the TestStub that createDefaultRemoteStub builds, and any other stub
		// type throws ClassCastException.
		TestStub stub = (TestStub) getRemoteStub();
		IArgs props = stub.test();
		// A missing response key yields <empty>, so the dialog always has text.
		String response = ArgTools.getString(props, "response", "<empty>");
		Log.info("test call receive {}", response);
		// The call blocks until the single ok button is pressed or the dialog is closed, and
		// finish runs only after that.
		JOptionPane.showOptionDialog(null, //
				/* body */ "Response", //
				/* title */ response, //
				/* option */ JOptionPane.DEFAULT_OPTION, //
				/* messageType */ JOptionPane.QUESTION_MESSAGE, //
				null, new Object[] { "ok" }, null);

		finish(null);
	}

	@Override
	protected String getLicenseFeature() {
		return null;
	}

}
