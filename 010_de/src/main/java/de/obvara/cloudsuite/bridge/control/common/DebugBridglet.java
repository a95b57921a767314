/*
 * Test bridglet whose outcome comes from the "outcome" arg, or from a Swing dialog when that arg
 * is absent or unknown. The dialog repeats until a final choice is made. "fail" fails with the
 * message from "exception.message", and "cancel" cancels. "ok", chosen in the dialog as "success",
 * stores the "result" args, sends them and finishes.
 */
package de.obvara.cloudsuite.bridge.control.common;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import javax.swing.JOptionPane;

public class DebugBridglet extends CloudSuiteBridglet {

	private static final ILogger Log = PACKAGE.Log;

	protected void execute() throws Exception {
		String outcome = ArgTools.getString(getArgs(), "outcome", null);
		do {
			if ("fail".equals(outcome)) {
				String message = ArgTools.getString(getArgs(), "exception.message", "DebugBridglet outcome fail");
				fail(new RuntimeException(message));
				return;
			} else if ("cancel".equals(outcome)) {
				cancel(false);
				return;
			} else if ("ok".equals(outcome)) {
				break;
			}
			String[] possibilities = { "success", "fail", "call", "cancel" };
			int result = JOptionPane.showOptionDialog(null, "choose outcome", "choose outcome", JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, possibilities, null);
			if (result == 0) {
				outcome = "ok";
			} else if (result == 1) {
				outcome = "fail";
			} else if (result == 2) {
				// "call" invokes the remote method named by "call.name" (default "foo") with
				// "call.args" and logs its result. It leaves the outcome unchanged, so the dialog
				// shows again; closing the dialog, which matches none of the indexes, repeats it
				// too.
				String name = ArgTools.getString(getArgs(), "call.name", "foo");
				IArgs callArgs = ArgTools.getArgs(getArgs(), "call.args", Args.create());
				Object callResult = getRemoteStub().call(name, callArgs);
				Log.info("call {} result {}", name, callResult);
			} else if (result == 3) {
				outcome = "cancel";
			}
		} while (true);
		setResultValue(ArgTools.getArgs(getArgs(), "result", null));
		onSendResult();
		finish(null);
	}

	@Override
	protected String getLicenseFeature() {
		return null;
	}

}
