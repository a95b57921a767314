package de.obvara.web.service.server.base;

import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.List;

/**
 * The control interface for the hostee to handle services.
 * 
 * Services may be added programatically or through configuration via an
 * {@link de.obvara.tools.infoset.IElement}. Specific extensions may be
 * implemented by concrete server instances.
 */
public interface IWSServer extends IStartStop, IContextSupport,
		IElementConfigurable {

	/**
	 * Add a new service to be hosted.
	 * 
	 * @param service
	 *            The {@link IWSService} to be added.
	 */
	public void addService(IWSService service);

	/**
	 * @return A (copied) list of hosted {@link IWSService} objects.
	 */
	public List<IWSService> getServices();

	/**
	 * Remove a service from the list of hosted {@link IWSService} objects.
	 * 
	 * @param service
	 *            The {@link IWSService} to be removed.
	 */
	public void removeService(IWSService service);

}
