package de.obvara.tools.remote;

/**
 * The remote method was called and failed on the remote side. Code and
 * remote info describe the failure as reported by the remote side and may be
 * <code>null</code>.
 */
public class RemoteCallInvocationTargetException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final String remoteInfo;

	/**
	 * There is no cause, because the failure happened remotely. Only its message, code and remote
	 * info are carried.
	 */
	public RemoteCallInvocationTargetException(String message, String code,
			String remoteInfo) {
		super(message);
		this.code = code;
		this.remoteInfo = remoteInfo;
	}

	/**
	 * The code of the failure on the remote side (for example the name of
	 * the exception class).
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Further information from the remote side, for example its stack trace.
	 */
	public String getRemoteInfo() {
		return remoteInfo;
	}
}
