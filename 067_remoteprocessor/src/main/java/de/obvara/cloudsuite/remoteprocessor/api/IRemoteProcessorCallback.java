package de.obvara.cloudsuite.remoteprocessor.api;

import de.obvara.tools.functor.IArgs;

/**
 * The callback parts of a remote processor.
 * 
 */
public interface IRemoteProcessorCallback {

	/**
	 * Called back for a completed job.
	 * 
	 * @param callbackInfo
	 *            Information about the job handled.
	 * 
	 * @throws RemoteProcessorException
	 *             If something goes wrong.
	 */
	void callback(IArgs callbackInfo) throws RemoteProcessorException;
}
