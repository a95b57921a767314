/*
 * A session device built around another IDevice. Attributes, values, notices and state are read
 * from and written to the wrapped device, so an attribute set here lands on that device.
 * Credentials and principals listed by the wrapped device are converted one at a time, as they are
 * iterated, into session wrappers through createCredential and createPrincipal. Session signer and
 * authenticator factories are registered for the matching descriptors.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.session.app.SessionAuthenticatorFactory;
import de.obvara.security.device.session.app.SessionSignerFactory;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Iterator;
import java.util.List;

/**
 * A {@link SessionDevice} wraps another {@link IDevice} instance taken from a
 * wrapped {@link IDeviceProvider}.
 * 
 */
@FactoredBy(factory = SessionDeviceProvider.class)
public class SessionDevice
		extends CommonSessionDevice<SessionDeviceProvider> {

	private final static ILogger Log = PACKAGE.Log;

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final IDevice device;

	protected SessionDevice(SessionDeviceProvider deviceProvider, String id,
			IDevice device) {
		super(deviceProvider, id);
		this.device = device;
	}

	protected String createLabel() {
		String label;
		// The label of the wrapped device is used where it offers one, otherwise its toString, and
		// it is inserted into the message text.
		if (device instanceof IPresentationSupport) {
			label = ((IPresentationSupport) device).getLabel();
		} else {
			label = device.toString();
		}
		String text = Msg.getString("SessionDevice.label", label); //$NON-NLS-1$
		return text;
	}

	@Override
	public Object getAttribute(Object key) {
		return device.getAttribute(key);
	}

	protected EnumDeviceState getCurrentState() {
		return device.getState();
	}

	protected IDevice getDevice() {
		return device;
	}

	/**
	 * Will delegate to the wrapped {@link IDevice}.
	 */
	@Override
	public List<INotice> getNotices() {
		return device.getNotices();
	}

	/**
	 * Will delegate to the wrapped {@link IDevice}.
	 */
	@Override
	public Object getValue(String name) throws FieldException {
		return device.getValue(name);
	}

	@Override
	protected void initSecurityApplication(IApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		CommonSessionSecurityApplicationFactory factory;
		// The type is compared by identity, as in the generic device; other descriptor types get
		// no factory.
		if (descriptor.getType() == ISigner.class) {
			factory = new SessionSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		} else if (descriptor.getType() == IAuthenticator.class) {
			factory = new SessionAuthenticatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IAuthenticator.class, factory);
		}
	}

	@Override
	public Iterator<ICredential> listCredentials(ICredentialFilter filter) {
		Iterator result = device
				.listCredentials(filter);
		// Each credential is wrapped only when the iterator reaches it, and a credential met again
		// gets the wrapper cached on it.
		return new ConversionIterator<ICredential, ICredential>(result) {
			@Override
			protected ICredential createTargetObject(ICredential input) {
				return createCredential(input);
			}
		};
	}

	/**
	 * Will delegate to the wrapped {@link IDevice}.
	 */
	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		Iterator result = device.listPrincipals(filter);

		// A principal that is not an IX509Principal and has no cached wrapper makes
		// createPrincipal throw IllegalArgumentException while the caller iterates.
		return new ConversionIterator<IPrincipal, IPrincipal>(result) {
			@Override
			protected IPrincipal createTargetObject(IPrincipal input) {
				return createPrincipal(input);
			}
		};
	}

	@Override
	public Object removeAttribute(Object key) {
		return device.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return device.setAttribute(key, value);
	}

	@Override
	public Object setValue(String name, Object value) throws FieldException {
		return device.setValue(name, value);
	}
}
