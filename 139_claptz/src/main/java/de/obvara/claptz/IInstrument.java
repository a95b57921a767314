package de.obvara.claptz;

import de.obvara.tools.component.IMetaInfoSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.IClassLoaderSupport;

import java.io.IOException;

/**
 * A plug-in of the container: read from its descriptor, it declares extension points and
 * contributes extensions. It sends a StartedEvent, StopRequestedEvent and StoppedEvent along with
 * the registry.
 * <p>
 * The meta information is taken from the attributes of the descriptor root (for instance "id",
 * "name", "version").
 */
public interface IInstrument extends IFileEnvironment, IClassLoaderSupport, IMetaInfoSupport,
		INotificationSupport, IStartStop {

	/**
	 * Write the descriptor to the store the instrument comes from.
	 * 
	 * @throws IOException
	 *             if it can not be written or the instrument has no store
	 */
	public void flush() throws IOException;

	/**
	 * The root element of the descriptor.
	 */
	public IElement getDescriptor();

	/**
	 * The points of the descriptor; the registry leaves out those whose "ifdef" or "ifndef"
	 * condition fails when it registers the instrument.
	 */
	public IExtensionPoint[] getExtensionPoints();

	/**
	 * InstrumentTools treats a descriptor "extension" element not among these as pending and adds
	 * new operations to it.
	 */
	public IExtension[] getExtensions();

	/**
	 * Not unique in a registry: the same id may be registered once per store.
	 */
	public String getId();

	/**
	 * The store the instrument was read from or created in, <code>null</code> for a read-only
	 * instrument (for instance from the class path).
	 */
	public IInstrumentStore getStore();

}
