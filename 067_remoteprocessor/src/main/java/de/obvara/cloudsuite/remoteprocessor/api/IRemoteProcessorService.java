package de.obvara.cloudsuite.remoteprocessor.api;

import de.obvara.tools.functor.IArgs;

/**
 * The common service parts of a remote processor.
 * 
 */
public interface IRemoteProcessorService extends AutoCloseable {

	/**
	 * Close the service.
	 */
	public void close();

	/**
	 * Connect this instance of the remote processor.
	 * 
	 * @param connectInfo
	 *            Connection processing request parameter
	 * @throws RemoteProcessorException
	 *             If something goes wrong.
	 */
	public void connect(IArgs connectInfo) throws RemoteProcessorException;

	/**
	 * Disconnect this instance.
	 * 
	 * @throws RemoteProcessorException
	 *             If something goes wrong.
	 */
	public void disconnect() throws RemoteProcessorException;

}
