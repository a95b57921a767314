package de.obvara.service.servlet.sif;

/**
 * Abstract convenience implementation of {@link IMessageHandler}.
 * 
 */
public abstract class CommonMessageHandler implements IMessageHandler {

}
