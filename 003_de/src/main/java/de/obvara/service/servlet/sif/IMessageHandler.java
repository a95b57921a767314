package de.obvara.service.servlet.sif;

/**
 * A handler for URL based message processing.
 * 
 * By combining IMessageHandler instances relatively complex processing
 * scenarios can be created.
 * 
 */
public interface IMessageHandler {

	/**
	 * Handle the request
	 * <p>
	 * 
	 * @param message
	 *            The message of the invocation.
	 * @throws Exception
	 */
	public void handle(IMessage message) throws Exception;

}
