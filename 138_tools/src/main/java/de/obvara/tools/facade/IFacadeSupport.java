package de.obvara.tools.facade;

/**
 * An object that provides its own facade.
 */
public interface IFacadeSupport {

	public IFacade createFacade();

}
