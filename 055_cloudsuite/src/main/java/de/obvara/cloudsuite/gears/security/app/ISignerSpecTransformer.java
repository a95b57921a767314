package de.obvara.cloudsuite.gears.security.app;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A decorator for transforming the {@link InstanceSpec} for signer instances.
 */
public interface ISignerSpecTransformer {

	/**
	 * Decorate the {@link InstanceSpec}. The decorator can apply a wide range of
	 * manipulations. The adapted instance spec should have the factory set that
	 * was used (see {@link InstanceSpec#setFactory(String)}).
	 * 
	 * @param spec
	 *            The original signer {@link InstanceSpec}
	 * 
	 * @return the adapted instance spec
	 */
	public <R> InstanceSpec<?> decorate(InstanceSpec<R> spec)
			throws ObjectCreationException;

}
