/*
 * A session device that does not wrap another device. It registers generic signer and
 * authenticator factories for the matching descriptors. It lists principals by gathering them from
 * the applications that already exist in the current session. Descriptors of any other type get no
 * factory.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.authentication.IAuthenticator;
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

/**
 * A session based device that does not wrap another device.
 * 
 * It provides singleton {@link ISecurityApplication} instances in the context
 * of a session: Each session gets its own instance.
 * 
 */
@FactoredBy(factory = SessionDeviceProvider.class)
public class GenericSessionDevice
		extends CommonSessionDevice<GenericSessionDeviceProvider> {

	private final static ILogger Log = PACKAGE.Log;

	private final static IMessageBundle Msg = PACKAGE.Messages;

	protected GenericSessionDevice(
			GenericSessionDeviceProvider deviceProvider, String id) {
		super(deviceProvider, id);
	}

	protected String createLabel() {
		return Msg.getString("GenericSessionDevice.label"); //$NON-NLS-1$
	}

	@Override
	protected void initSecurityApplication(IApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		CommonSessionSecurityApplicationFactory factory;
		// The types are compared by identity, so only a descriptor whose type is exactly
		// ISigner.class or IAuthenticator.class gets a factory here.
		if (descriptor.getType() == ISigner.class) {
			factory = new GenericSessionSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		} else if (descriptor.getType() == IAuthenticator.class) {
			factory = new GenericSessionAuthenticatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IAuthenticator.class, factory);
		}
	}

	/**
	 * Collects the principals of the security applications in the current
	 * session.
	 */
	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		Set<IPrincipal> principals = new HashSet<IPrincipal>();
		// The cast relies on the factories map holding only session factories, which is all that
		// initSecurityApplication registers.
		for (IFactory factory : (Collection<IFactory>) (Collection) getFactories()
				.values()) {
			SessionSecurityApplications sessionApps = ((CommonSessionSecurityApplicationFactory) factory)
					.getSessionSecurityApplications();
			// A factory whose applications have not yet been created in the current session adds
			// nothing.
			if (sessionApps == null) {
				continue;
			}
			for (SessionSecurityApplication app : sessionApps.getApps()) {
				if (app instanceof IPrincipalSupport) {
					IPrincipal principal = ((IPrincipalSupport) app)
							.getPrincipal();
					// The set keeps only one copy of a principal that several applications return.
					principals.add(principal);
				}
			}
		}
		return principals.iterator();
	}
}
