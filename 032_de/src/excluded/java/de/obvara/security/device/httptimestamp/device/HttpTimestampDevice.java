/*
 * Represents one HTTP timestamp service endpoint as a device, holding its URL, connect and read
 * timeouts, credentials or TLS client certificate selector, hostname verifier and a per-device
 * request lock. configure fills these fields from a configuration element, and serialize writes
 * the URL, authentication and hostname verifier back under an element renamed "service". When the
 * base class initializes a security application descriptor of type ITimestampCreator, the device
 * registers an HttpTimestampCreatorFactory bound to itself and that descriptor.
 */
package de.obvara.security.device.httptimestamp.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.httptimestamp.timestamp.HttpTimestampCreatorFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import javax.net.ssl.HostnameVerifier;

/**
 * The representation of an URL physical device (i.e.
 * a HTTP server). This device may help to access the HTTP server, but
 * is also the anchor point for all timestamping related services.
 * 
 */
@FactoredBy(factory = HttpTimestampDeviceProvider.class)
public class HttpTimestampDevice extends
		CommonDevice<HttpTimestampDeviceProvider> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	public static final String TYPE_DEFAULT = "default";

	public static final String TYPE_BASIC_AUTH = "basic";

	public static final String TYPE_TLS_CLIENT = "tlsClient";

	/**
	 * Accepted by configure as a synonym for basic authentication, but serialize always writes
	 * TYPE_BASIC_AUTH instead.
	 */
	private static final String TYPE_BASIC_AUTH_DEPRECATED = "httpAuth";

	private String user;

	private String password;

	private IX509CertificateFilter tlsClientCertificateSelector;

	private String url;

	private HostnameVerifier hostnameVerifier;

	private int connectTimeout = 5000;

	/**
	 * 60 * 1000 gives 60000, the same default the provider applies when its arguments omit a read
	 * timeout.
	 */
	private int readTimeout = 60 * 1000;

	private boolean synchronizeRequests;

	/**
	 * Final and created once per device, so every caller of getRequestLock receives the same
	 * monitor object.
	 */
	private final Object requestLock = new Object();

	protected HttpTimestampDevice(HttpTimestampDeviceProvider provider,
			String deviceId) {
		super(provider, deviceId);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// A missing url attribute clears any previously set URL to null.
		setUrl(element.attributeValue("url", null));
		// The current value is passed as the fallback, so a missing attribute keeps it, which is
		// 5000 on a fresh device.
		setConnectTimeout(ElementTools.getInt(element, "connectTimeout",
				getConnectTimeout()));
		setReadTimeout(ElementTools.getInt(element, "readTimeout",
				getReadTimeout()));
		setSynchronizeRequests(ElementTools.getBoolean(element,
				"synchronizeRequests", isSynchronizeRequests()));

		String authType = TYPE_DEFAULT;
		IElement elAuth = element.element("auth");
		if (elAuth != null) {
			// A missing type attribute yields "default", which the switch ignores, leaving
			// credentials and selector untouched.
			String attributeValue = elAuth.attributeValue("type", authType);
			switch (attributeValue) {
				case TYPE_BASIC_AUTH_DEPRECATED:
				case TYPE_BASIC_AUTH:
					setUser(elAuth.attributeValue("user", null));
					setPassword(elAuth.attributeValue("password", null));
					break;
				case TYPE_TLS_CLIENT:
					// The certificate element is read from the outer element, not from the auth
					// element, matching where serialize writes it.
					IElement elCert = element.element("tlsClientCertificate");
					// Without this element the TLS type sets nothing, so getAuthType still reports
					// the default type unless credentials exist.
					if (elCert != null) {
						try {
							setTlsClientCertificateSelector((IX509CertificateFilter) ElementTools
									.createObject(elCert,
											IX509CertificateFilter.class, this,
											Args.create()));
						} catch (ObjectCreationException e) {
							throw new ConfigurationException(e);
						}
					}
					break;
				default:
					// ignore this
					break;
			}
		}
		try {
			// Runs whether or not an auth element exists.
			setHostnameVerifier((HostnameVerifier) ElementTools.createObject(
					element.element("hostnameVerifier"),
					HostnameVerifier.class, this, Args.create()));
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * Basic authentication wins when both apply, and needs both user and password; a user with a
	 * null password and no selector yields "default".
	 */
	public String getAuthType() {
		if (getUser() != null && getPassword() != null) {
			return TYPE_BASIC_AUTH;
		}
		if (getTlsClientCertificateSelector() != null) {
			return TYPE_TLS_CLIENT;
		}
		return TYPE_DEFAULT;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public String getPassword() {
		return password;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public Object getRequestLock() {
		return requestLock;
	}

	public String getTip() {
		// Same content as toString, but with spaces around the separator.
		return getLabel() + " @ " + getUrl();
	}

	public IX509CertificateFilter getTlsClientCertificateSelector() {
		return tlsClientCertificateSelector;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		// Class identity comparison, so only descriptors declaring exactly ITimestampCreator get
		// the HTTP creator factory; other types receive only the base handling.
		if (descriptor.getType() == ITimestampCreator.class) {
			CommonSecurityApplicationFactory factory = new HttpTimestampCreatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ITimestampCreator.class, factory);
		}
	}

	public boolean isSynchronizeRequests() {
		return synchronizeRequests;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setName("service");
		element.setAttributeValue("url", getUrl());
		String authType = TYPE_DEFAULT;
		// The auth element is always written, even for the default type, so configure on the
		// output sees an explicit type.
		IElement auth = element.newElement("auth");
		if ((getUser() != null) && (getPassword() != null)) {
			authType = TYPE_BASIC_AUTH;
			if (getUser() != null) {
				auth.setAttributeValue("user", getUser());
			}
			if (getPassword() != null) {
				auth.setAttributeValue("password", getPassword());
			}
		} else if (getTlsClientCertificateSelector() != null) {
			authType = TYPE_TLS_CLIENT;			
			IX509CertificateFilter certificateSelector = getTlsClientCertificateSelector();			
			IElement parent = element.newElement("tlsClientCertificate");
			// The selector is written by itself if it can serialize, otherwise by its factory if
			// that factory is a serialization handler; if neither applies the certificate element
			// stays empty.
			if (certificateSelector instanceof IElementSerializable) {
				((IElementSerializable) certificateSelector).serialize(parent);
			} else if (certificateSelector instanceof IFactorySupport) {
				IFactory<?> factory = ((IFactorySupport<?>) certificateSelector).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(
							certificateSelector, parent);
				}
			} 			
		}
		// Set after the branches because the type is only known once the credentials and selector
		// have been checked.
		auth.setAttributeValue("type", authType);

		ElementTools.serialize(getHostnameVerifier(), element,
				"hostnameVerifier");
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setSynchronizeRequests(boolean synchronizeRequests) {
		this.synchronizeRequests = synchronizeRequests;
	}

	public void setTlsClientCertificateSelector(IX509CertificateFilter tlsClientCertificateSelector) {
		this.tlsClientCertificateSelector = tlsClientCertificateSelector;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// Produces label@url, without the spaces used by getTip.
		return getLabel() + "@" + getUrl();
	}
}
