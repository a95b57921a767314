/*
 * Creates KeyPairGenerator instances from a copy of the factory's definition with the creation
 * args merged into it. The definition starts empty and can be replaced with setDefinition.
 */
package de.obvara.security.device.key;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory to create a {@link KeyPairGenerator}.
 * 
 */
public class KeyPairGeneratorFactory
		extends CommonInstantiatingFactory<KeyPairGenerator> {

	private IArgs definition;

	public KeyPairGeneratorFactory() {
		super();
		this.definition = Args.create();
	}

	@Override
	protected KeyPairGenerator basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The definition is copied before merging, so it stays unchanged for later creations.
		IArgs appArgs = getDefinition().copy();
		ArgTools.putAllDeep(appArgs, args);
		return new KeyPairGenerator(appArgs);
	}

	public IArgs getDefinition() {
		return definition;
	}

	@Override
	public Class<KeyPairGenerator> getResultType() {
		return KeyPairGenerator.class;
	}

	/**
	 * The definition is stored by reference; it is copied only when an instance is created.
	 */
	public void setDefinition(IArgs definition) {
		this.definition = definition;
	}

}
