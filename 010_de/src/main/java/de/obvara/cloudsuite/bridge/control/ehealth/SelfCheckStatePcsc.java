/*
 * Builds the argument map for a self-check result through toArgs, and its keys depend on whether
 * the inherited state is an error.
 */
package de.obvara.cloudsuite.bridge.control.ehealth;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

public class SelfCheckStatePcsc extends SelfCheckState {

	public SelfCheckStatePcsc() {
		super();
	}

	public SelfCheckStatePcsc(String errorCode, Exception cause) {
		super(errorCode, cause);
	}

	public Object toArgs() {
		IArgs args = Args.create();
		// A failed state adds errorCode and pcscCode next to state failed, and a passing state
		// sets only state ok.
		if (isErrorState()) {
			args.put("state", "failed");
			args.put("errorCode", getErrorCode());
			args.put("pcscCode", getPcscCode());
		} else {
			args.put("state", "ok");
		}
		return args;
	}

}
