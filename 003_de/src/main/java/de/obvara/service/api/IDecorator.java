package de.obvara.service.api;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A wrapper for a {@link IService} providing additional functionality.
 * 
 */
public interface IDecorator extends IAttributeSupport {

	/**
	 * Returns the service wrapped with this decorator's added behavior.
	 */
	public IService decorate(IService target);

	/**
	 * Undo all actions triggered by managed objects like starting threads, reading
	 * files, connecting to databases, etc. It is guaranteed that this method is
	 * invoked only once.
	 * 
	 * @exception ServiceException
	 */
	public void destroyDecorator() throws ServiceException;

	/**
	 * @return The associated {@link IDecoratorConfig}
	 */
	public IDecoratorConfig getDecoratorConfig();

	/**
	 * Perform setup code for this instance. When this method is called, it is
	 * guaranteed that all initialization parameters are set, but it is not
	 * guaranteed that other decorators in the chain are initialized.
	 * 
	 * @param config
	 * @exception ServiceException
	 */
	public void initDecorator(IDecoratorConfig config) throws ServiceException;

}
