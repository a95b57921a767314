/*
 * Base class for pool listeners that keeps the pool it serves, plus a settable PIN, password
 * provider and X.509 certificate filter. configure builds the filter from a "certificateFilter"
 * child element, and serialize writes the class name and that filter back out, so the two mirror
 * each other. The retry and preferences callbacks do nothing here. authenticate and the start and
 * stop hooks from IPoolListener are left to subclasses.
 */
package de.obvara.security.device.pool.impl;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonPoolListener<T extends ISecurityApplication> implements
		IPoolListener<T>, IElementConfigurable, IElementSerializable {


	private final GenericPool<T> pool;

	private Secret pin;

	private IPasswordProvider passwordProvider;

	private IX509CertificateFilter certificateFilter;

	public CommonPoolListener(GenericPool<T> pool) {
		this.pool = pool;
	}

	@Override
  public void configure(IElement element) throws ConfigurationException {
		try {
			// A missing certificateFilter element leaves any filter already set in place rather
			// than clearing it.
			IElement certificateFilterElement = element.element("certificateFilter");
			if (certificateFilterElement != null) {
				setCertificateFilter(ElementTools.createObject(
						certificateFilterElement, IX509CertificateFilter.class, getContext(),
						Args.create()));
			}
		} catch (ObjectCreationException e) {
			// Creation failures surface as ConfigurationException, the only checked type configure
			// declares.
			throw new ConfigurationException(e);
		}
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	/**
	 * Passed as the creation context in configure; this base returns null, and subclasses may
	 * override it.
	 */
	public Object getContext() {
		return null;
	}

	protected Object getLogLabel() {
		// With a null pool, the listener falls back to its own toString as the label.
		return pool == null ? toString() : getPool().getLogLabel();
	}

	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	public Secret getPin() {
		return pin;
	}

	public GenericPool<T> getPool() {
		return pool;
	}

	@Override
  public void preferencesRestore(IPreferences prefs) {
		// do nothing
	}

	@Override
  public void preferencesStore(IPreferences prefs) {
		// do nothing
	}

	@Override
  public void retry(GenericPool<T> genericPool, PoolEntry<T> entry) {
		// do nothing
	}

	@Override
  public void serialize(IElement element) throws ElementSerializationException {
		// Stores the runtime subclass name, not CommonPoolListener.
		element.setAttributeValue("class", getClass().getName());
		Object target = getCertificateFilter();
		if (target != null) {
			IElement tempElement = element.newElementMapped("certificateFilter");
			// Prefers the filter's own serialization, then its factory's handler; if neither
			// applies, the certificateFilter element is left empty.
			if (target instanceof IElementSerializable) {
				((IElementSerializable) target).serialize(tempElement);
			} else if (target instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) target).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(target, tempElement);
				}
			}
		}
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	public void setPin(Secret pin) {
		this.pin = pin;
	}

}
