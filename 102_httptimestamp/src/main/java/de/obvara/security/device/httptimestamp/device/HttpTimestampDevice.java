/*
 * Holds the endpoint, timeout and authentication settings of an HTTP timestamp service as a
 * device. configure reads these settings from an infoset element, serialize writes them back as a
 * "service" element, and the provider fills the same fields from factory arguments. The
 * authentication type is never stored. getAuthType and serialize derive it from which fields are
 * set, and a complete user and password pair wins over a TLS client certificate selector. The
 * request lock and the synchronizeRequests flag are only exposed here; this class never locks on
 * them itself.
 */
package de.obvara.security.device.httptimestamp.device;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.common.CommonDevice;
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

import javax.net.ssl.HostnameVerifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP Timestamp Device
 * 
 */
@FactoredBy(factory = HttpTimestampDeviceProvider.class)
public class HttpTimestampDevice extends CommonDevice<HttpTimestampDeviceProvider> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(HttpTimestampDevice.class);

	/**
	 * Values of the auth element's type attribute; TYPE_DEFAULT is also what getAuthType reports
	 * when neither credentials nor a selector are set.
	 */
	public static final String TYPE_DEFAULT = "default";
	public static final String TYPE_BASIC_AUTH = "basic";
	public static final String TYPE_TLS_CLIENT = "tlsClient";

	/**
	 * Older spelling that configure still accepts as basic auth; serialize always writes
	 * TYPE_BASIC_AUTH instead.
	 */
	private static final String TYPE_BASIC_AUTH_DEPRECATED = "httpAuth";

	private String user;

	private String password;

	private IX509CertificateFilter tlsClientCertificateSelector;

	private String url;

	private HostnameVerifier hostnameVerifier;

	/**
	 * Same defaults as the provider's fallbacks, and configure keeps them when the element lacks
	 * the attribute.
	 */
	private int connectTimeout = 5000;
	private int readTimeout = 60000;

	private boolean synchronizeRequests;

	/**
	 * Final per-instance monitor handed out by getRequestLock, so all callers of one device lock
	 * the same object.
	 */
	private final Object requestLock = new Object();

	protected HttpTimestampDevice(HttpTimestampDeviceProvider provider, String deviceId) {
		super(provider, deviceId);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// A missing url attribute sets the url to null, overwriting any earlier value.
		setUrl(element.attributeValue("url", null));
		// Current values serve as defaults, so absent attributes leave timeouts and the flag
		// unchanged.
		setConnectTimeout(ElementTools.getInt(element, "connectTimeout",
				getConnectTimeout()));
		setReadTimeout(ElementTools.getInt(element, "readTimeout", getReadTimeout()));
		setSynchronizeRequests(ElementTools.getBoolean(element, "synchronizeRequests",
				isSynchronizeRequests()));
		IElement eAuth = element.element("auth");
		String type = TYPE_DEFAULT;
		// Without an auth element, user, password and selector keep whatever values they already
		// had.
		if (eAuth != null) {
			type = eAuth.attributeValue("type", type);
			// An unrecognised type falls into default and configures nothing.
			switch (type) {
				case TYPE_BASIC_AUTH_DEPRECATED :
				case TYPE_BASIC_AUTH :
					// Missing attributes become null; basic auth is only reported later when both
					// values are non-null.
					setUser(eAuth.attributeValue("user", null));
					setPassword(eAuth.attributeValue("password", null));
					break;
				case TYPE_TLS_CLIENT :
					// The selector is read from a sibling of auth on the outer element, not from a
					// child of auth; if it is absent the previous selector stays.
					IElement certificateSelectorElement = element
							.element("tlsClientCertificate");
					if (certificateSelectorElement != null) {
						try {
							setTlsClientCertificateSelector(ElementTools
									.createObject(certificateSelectorElement,
											IX509CertificateFilter.class,
											this, Args.create()));
						} catch (ObjectCreationException e) {
							throw new ConfigurationException(e);
						}
					}
					break;
				default :
					break;
			}
		}
		try {
			// Runs whether or not an auth element was present.
			setHostnameVerifier(ElementTools.createObject(
					element.element("hostnameVerifier"),
					HostnameVerifier.class, this, Args.create()));
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * For example, a user with a null password yields tlsClient if a selector is set, and default
	 * otherwise.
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
		return getLabel() + " @ " + getUrl(); //$NON-NLS-1$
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

	public boolean isSynchronizeRequests() {
		return synchronizeRequests;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Renamed after the superclass has written into the element, so the output is always named
		// service.
		element.setName("service");
		element.setAttributeValue("url", getUrl());
		// The auth element is always written, carrying type default when no credentials or
		// selector are set.
		IElement eAuth = element.newElementMapped("auth");
		String type = TYPE_DEFAULT;
		if (getUser() != null && getPassword() != null) {
			type = TYPE_BASIC_AUTH;
			if (getUser() != null) {
				eAuth.setAttributeValue("user", getUser());
			}
			if (getPassword() != null) {
				eAuth.setAttributeValue("password", getPassword());
			}
		} else if (getTlsClientCertificateSelector() != null) {
			type = TYPE_TLS_CLIENT;
			IX509CertificateFilter selector = getTlsClientCertificateSelector();
			// Placed as a sibling of auth, matching where configure looks for it.
			IElement tempElement = element
					.newElementMapped("tlsClientCertificate");
			// Prefers the selector's own serialization, then its factory's if that factory is a
			// serialization handler; otherwise tempElement stays empty.
			if (selector instanceof IElementSerializable) {
				((IElementSerializable) selector).serialize(tempElement);
			} else if (selector instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) selector).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(
							selector, tempElement);
				}
			}
		}
		eAuth.setAttributeValue("type", type);
		ElementTools.putObject(element, "hostnameVerifier",
				getHostnameVerifier());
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

	public void setTlsClientCertificateSelector(
			IX509CertificateFilter sslClientCertificateSelector) {
		this.tlsClientCertificateSelector = sslClientCertificateSelector;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// Unlike getTip, no spaces surround the @.
		return getLabel() + "@" + getUrl();
	}

}
