package de.obvara.security.device.pool.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluatorAccess;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.pool.IPool;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods providing convenience functions for pools.
 * 
 */
public final class PoolTools {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Return a copy of a {@link IPool} like object. Use
	 * {@link #createPoolId(String)} to initialize a new id.
	 * 
	 * @param object
	 *            A {@link IPool} like object.
	 * @return a {@link IPool} like object, <code>null</code> on errors
	 */
	static public <S extends ISecurityApplication> CommonPool<S> copyPool(CommonPool<S> object) {
		try {
			IElement tempElement = ElementFactory.get().createElement(
					"container");
			IDocument tempDocument = ElementFactory.get().createDocument();
			((IStringEvaluatorAccess) tempDocument).setStringEvaluator(ExpressionEvaluator
					.get(Mode.UNTRUSTED));
			tempDocument.setRootElement(tempElement);
			object.serialize(tempElement);
			// The id is dropped before recreation so the copy never takes the source's id.
			tempElement.setAttributeValue("id", null);
			CommonPool<S> copy = (CommonPool<S>) ElementTools
					.createObject(tempElement, CommonPool.class, object.getClass().getClassLoader(), Args.create());
			// The copy is not persistent and gets a fresh id derived from the copy prefix plus the
			// source id.
			copy.setPersistent(false);
			String baseId = Msg.getString("PoolTools.copyPrefix") + " " + object.getId();
			copy.setId(createPoolId(baseId));
			return copy;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Return a new id for a new instance. Internally creates a name following
	 * TheName x (x=2....Integer.MAX_VALUE)
	 * 
	 * @param baseId
	 *            The base id to construct a new pool id. If
	 *            <code>null</code> or empty a default value is used.
	 * @return An id that is not used by any known pool.
	 */
	static public String createPoolId(String baseId) {
		// Tries the base first, then "base 2", "base 3" and so on until an id is free; for example
		// with "Pool" and "Pool 2" taken, this yields "Pool 3".
		if (StringTools.isEmpty(baseId)) {
			baseId = Msg.getString("PoolTools.newPool.label");
		}
		String id = baseId;
		int index = 2;
		while (isPoolIdUsed(id)) {
			id = baseId + " " + (index++);
		}
		return id;
	}

	static public List<IPool> getPools() {
		ArrayList<IPool> pools = new ArrayList<>();
		for (PoolDeviceProvider provider : DeviceTools.lookupDeviceProviders(PoolDeviceProvider.class)) {
			for (PoolDevice device : provider) {
				pools.add(device.getPool());
			}
		}
		return pools;
	}

	static public boolean isPoolIdUsed(String id) {
		return lookupPool(id) != null;
	}

	/**
	 * Linear search across all pool providers; the id must not be null, and the first match wins.
	 */
	static public IPool lookupPool(String id) {
		for (PoolDeviceProvider provider : DeviceTools.lookupDeviceProviders(PoolDeviceProvider.class)) {
			for (PoolDevice device : provider) {
				if (id.equals(device.getId())) {
					return device.getPool();
				}
			}
		}
		return null;
	}

	private PoolTools() {
	}

}
