/*
 * Holds the smartcard pool settings as bean properties and builds a SmartcardPoolListener from
 * them when the inherited pool factory asks for a listener. The setters only store values. The
 * disableSPE text and the three filter objects are converted in createPoolListener, so a bad value
 * surfaces only when a listener is created.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.device.pool.device.PoolDeviceFactoryBean;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.security.smartcard.card.CardFilterTools;
import de.obvara.security.smartcard.card.CardTerminalFilterTools;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;

/**
 * The factory for a {@link GenericPool}.
 * <p>
 * Works like the {@link PoolDeviceFactoryBean} but installs a
 * {@link de.obvara.security.device.pool.smartcard.SmartcardPoolListener} for
 * proper handling of smartcards.
 * 
 * 
 */
public class SmartcardPoolDeviceFactoryBean extends PoolDeviceFactoryBean {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Kept as text and turned into a Boolean by Converter.asThreeState in createPoolListener.
	 */
	private String disableSPE;

	private Secret pin;

	private IPasswordProvider passwordProvider;

	/**
	 * Kept untyped. CardFilterTools, CertificateFilterTools and CardTerminalFilterTools build the
	 * actual filter instances for the listener.
	 */
	private Object cardFilter;

	private Object certificateFilter;

	private Object cardTerminalFilter;

	public SmartcardPoolDeviceFactoryBean() {
		super();
		setTypeDescription(Msg
				.getString("SmartcardPoolDeviceFactoryBean.typeDescription")); //$NON-NLS-1$
	}

	/**
	 * Installs a {@link IPoolListener} on the pool.
	 * <p>
	 * A subclass can provide its own listener type.
	 */
	@Override
	protected IPoolListener createPoolListener(GenericPool pool)
			throws ObjectCreationException {
		// Each call builds a new listener from the current property values. A setter called
		// afterwards does not change a listener that already exists.
		SmartcardPoolListener poolListener = new SmartcardPoolListener(pool);
		try {
			poolListener.setDisableSPE(Converter.asThreeState(getDisableSPE()));
		} catch (ConverterException e) {
			// A disableSPE value that cannot be converted aborts listener creation as an
			// ObjectCreationException.
			throw new ObjectCreationException(e);
		}
		poolListener.setCardFilter(CardFilterTools
				.createCardFilter(getCardFilter()));
		poolListener
				.setCertificateFilter(CertificateFilterTools
						.createCertificateFilter(getCertificateFilter()));
		poolListener
				.setCardTerminalFilter(CardTerminalFilterTools
						.createCardTerminalFilter(getCardTerminalFilter()));
		// Passed through unchanged. SmartcardPoolListener.authenticate applies the password
		// provider only when it is non-null and the pin only when it is not empty.
		poolListener.setPin(getPin());
		poolListener.setPasswordProvider(getPasswordProvider());
		return poolListener;
	}

	public Object getCardFilter() {
		return cardFilter;
	}

	public Object getCardTerminalFilter() {
		return cardTerminalFilter;
	}

	public Object getCertificateFilter() {
		return certificateFilter;
	}

	public String getDisableSPE() {
		return disableSPE;
	}

	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	public Secret getPin() {
		return pin;
	}

	public void setCardFilter(Object cardFilter) {
		this.cardFilter = cardFilter;
	}

	public void setCardTerminalFilter(Object cardTerminalFilter) {
		this.cardTerminalFilter = cardTerminalFilter;
	}

	public void setCertificateFilter(Object certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	public void setDisableSPE(String disableSPE) {
		this.disableSPE = disableSPE;
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	public void setPin(Secret pin) {
		this.pin = pin;
	}

}
