package de.obvara.service.servlet.sif;

/**
 * A {@link ControlFlowException} used to implement control flow within a
 * {@link IMessageHandler}.
 * <p>
 * This offers a very simple mechanism to implement early termination of
 * message processing.
 * 
 */
public class Break extends ControlFlowException {

}
