/*
 * Creates CertificateCreator instances from a copy of the factory's definition with the creation
 * args merged into it. The definition starts empty and can be replaced with setDefinition.
 */
package de.obvara.security.device.key;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory to create a {@link CertificateCreator}.
 * <p>
 * The factory definition is amended by the creation args.
 * 
 */
public class CertificateCreatorFactory
		extends CommonInstantiatingFactory<CertificateCreator> {

	private IArgs definition;

	public CertificateCreatorFactory() {
		super();
		this.definition = Args.create();
	}

	@Override
	protected CertificateCreator basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The definition is copied before merging, so the merge leaves it unchanged and each
		// creation starts from the same base.
		IArgs appArgs = getDefinition().copy();
		ArgTools.putAllDeep(appArgs, args);
		return new CertificateCreator(appArgs);
	}

	public IArgs getDefinition() {
		return definition;
	}

	@Override
	public Class<CertificateCreator> getResultType() {
		return CertificateCreator.class;
	}

	/**
	 * The definition is kept by reference and copied only at creation time, so changes made to the
	 * passed args before a creation still take effect.
	 */
	public void setDefinition(IArgs definition) {
		this.definition = definition;
	}

}
