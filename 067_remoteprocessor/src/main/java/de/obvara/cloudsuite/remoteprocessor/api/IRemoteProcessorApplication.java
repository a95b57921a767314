package de.obvara.cloudsuite.remoteprocessor.api;

import de.obvara.tools.functor.IArgs;

/**
 * The application parts of a remote processor.
 * 
 */
public interface IRemoteProcessorApplication extends IRemoteProcessorService {

	/**
	 * Create a new job.
	 * 
	 * @param job
	 *            Requested job parameter.
	 * 
	 * @return The result of the job creation.
	 * 
	 * @throws RemoteProcessorException
	 *             If something goes wrong.
	 */
	String newJob(IArgs job) throws RemoteProcessorException;
}
