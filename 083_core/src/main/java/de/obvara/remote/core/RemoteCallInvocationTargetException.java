/*
 * Checked exception for a remote call whose target reported an error; besides the message it keeps
 * an error code and extra remote information exactly as given.
 */
package de.obvara.remote.core;

public class RemoteCallInvocationTargetException extends Exception {

	private final String code;

	private final String remoteInfo;

	public RemoteCallInvocationTargetException(String message, String code,
			String remoteInfo) {
		super(message);
		this.code = code;
		this.remoteInfo = remoteInfo;
	}

	public String getCode() {
		return code;
	}

	public String getRemoteInfo() {
		return remoteInfo;
	}

}
