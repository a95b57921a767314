/*
 * Factory that creates KeystoreSignerPool instances. Each new pool gets an id from
 * PoolTools.createPoolId, called with null. The label and description come from the package
 * message bundle.
 */
package de.obvara.security.device.pool.keystore;

import de.obvara.security.device.pool.device.PoolTools;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class KeystoreSignerPoolFactory extends
		CommonInstantiatingFactory<KeystoreSignerPool> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected KeystoreSignerPool basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		KeystoreSignerPool pool = new KeystoreSignerPool();
		// Called with null, so the id depends only on PoolTools.
		pool.setId(PoolTools.createPoolId(null));
		return pool;
	}

	public String getDescription() {
		return Msg.getString("KeystoreSignerPoolFactory.description");
	}

	public String getLabel() {
		return Msg.getString("KeystoreSignerPoolFactory.label");
	}

	public Class<KeystoreSignerPool> getResultType() {
		return KeystoreSignerPool.class;
	}

}
