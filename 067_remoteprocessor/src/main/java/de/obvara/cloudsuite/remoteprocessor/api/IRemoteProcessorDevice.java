package de.obvara.cloudsuite.remoteprocessor.api;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.util.Map;

/**
 * The device parts of a remote processor.
 * 
 */
public interface IRemoteProcessorDevice extends IRemoteProcessorService {

	/**
	 * Close the job for all further modifications.
	 */
	void closeJob(String jobId) throws RemoteProcessorException;

	/**
	 * The additional client parameters of the job.
	 */
	Map<String, Object> getClientParams(String jobId) throws RemoteProcessorException;

	/**
	 * Get the source content for the document.
	 * 
	 * @param dIndex
	 *            The document index of this document.
	 */
	ILocator getDocumentContent(int dIndex) throws RemoteProcessorException;

	/**
	 * The number of documents contained in the job.
	 */
	int getDocumentCount() throws RemoteProcessorException;

	/**
	 * The document properties for this device.
	 * 
	 * @param dIndex
	 *            The document index of this document.
	 */
	Map<String, Object> getDocumentProperties(int dIndex) throws RemoteProcessorException;

	/**
	 * The job properties for this device.
	 */
	Map<String, Object> getJobProperties() throws RemoteProcessorException;

	/**
	 * Invoke a generic method on the device.
	 * 
	 * @param dIndex
	 *            The document index of this document.
	 * 
	 */
	public Object invokeDocumentService(int dIndex, String name, IArgs args) throws RemoteProcessorException;

	/**
	 * Open the job for modifications.
	 */
	public void openJob(String jobId) throws RemoteProcessorException;

	/** The job has failed. */
	public static final String STATE_FAIL = "fail";

	/** The job was cancelled. */
	public static final String STATE_CANCEL = "cancel";

	/** The job has been processed. */
	public static final String STATE_OK = "ok";
}
