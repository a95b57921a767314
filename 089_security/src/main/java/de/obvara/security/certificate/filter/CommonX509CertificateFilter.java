package de.obvara.security.certificate.filter;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;

/**
 * Base for filters that keep a reference to the factory that built them.
 */
public abstract class CommonX509CertificateFilter implements
		IX509CertificateFilter, IFactorySupport {

	private IFactory factory;

	protected CommonX509CertificateFilter(IFactory factory) {
		this.factory = factory;
	}

	/**
	 * @return The {@link IFactory} that created this {@link IFactorySupport}
	 *         object.
	 */
	@Override
	public IFactory getFactory() {
		return factory;
	}

}
