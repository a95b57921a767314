/*
 * A session-based device that registers session application factories when its security
 * applications are initialised. It adds a session signer factory for ISigner descriptors and a
 * session authenticator factory for IAuthenticator descriptors, and ignores other types. The
 * device stores no principals itself: listPrincipals gathers them from the session applications
 * that each registered factory currently holds.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IPrincipalSupport;
import de.obvara.security.device.session.app.GenericSessionAuthenticatorFactory;
import de.obvara.security.device.session.app.GenericSessionSignerFactory;
import de.obvara.security.device.session.app.SessionSecurityApplication;
import de.obvara.security.device.session.app.SessionSecurityApplications;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@FactoredBy(factory = SessionDeviceProvider.class)
public class GenericSessionDevice extends
		CommonSessionDevice<GenericSessionDeviceProvider> {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected GenericSessionDevice(GenericSessionDeviceProvider provider,
			String id) {
		super(provider, id);
	}

	protected String createLabel() {
		// The label text comes from the package message bundle under this key.
		return Msg.getString("GenericSessionDevice.label");
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		// Types are compared by identity, so a descriptor whose type is a subtype of ISigner or
		// IAuthenticator gets no factory here.
		if (descriptor.getType() == ISigner.class) {
			// Each factory is bound to this device and the descriptor, then registered under the
			// interface type that basicLookupApplication later uses as the key.
			CommonSecurityApplicationFactory factory = new GenericSessionSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		} else if (descriptor.getType() == IAuthenticator.class) {
			CommonSecurityApplicationFactory factory = new GenericSessionAuthenticatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IAuthenticator.class, factory);
		}
	}

	/**
	 * Returns the principal of every session application that implements IPrincipalSupport, across
	 * all registered factories; the filter argument is not read by this method.
	 */
	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		// A set, so a principal returned by several applications appears once, going by its
		// equals.
		Set<IPrincipal> result = new HashSet<IPrincipal>();
		Collection<IFactory> values = (Collection) getFactories().values();
		for (IFactory iFactory : values) {
			// Every registered factory is cast, so this method expects that all factories on this
			// device are CommonSessionSecurityApplicationFactory instances; any other type throws
			// ClassCastException.
			CommonSessionSecurityApplicationFactory appFactory = (CommonSessionSecurityApplicationFactory) iFactory;
			SessionSecurityApplications sessionSecurityApplications = appFactory
					.getSessionSecurityApplications();
			// A factory that holds no session applications adds nothing.
			if (sessionSecurityApplications != null) {
				for (SessionSecurityApplication app : sessionSecurityApplications
						.getApps()) {
					if (app instanceof IPrincipalSupport) {
						result.add(((IPrincipalSupport)app).getPrincipal());
					}
				}
			}
		}
		return result.iterator();
	}
}
