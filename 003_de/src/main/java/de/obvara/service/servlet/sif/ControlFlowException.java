package de.obvara.service.servlet.sif;

/**
 * A checked exception to implement some kind of control flow.
 * 
 */
public abstract class ControlFlowException extends Exception {

}
