package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.tools.infoset.IElement;

/**
 * Remote access description for a CRL reachable by an LDAP URL. It has the same element layout as
 * the HTTP variant and differs only in its type.
 */
public class RemoteAccessInfoLDAP implements IRemoteAccessInfo {

	public static final String TYPE = "LDAP";

	private static final String ELEM_URL = "url";

	private static final String ATTR_URL_VALUE = "value";


	/**
	 * Reads the "value" attribute of the "url" child element. A missing url element fails with a
	 * null dereference, while a missing attribute yields a null URL.
	 */
	public static RemoteAccessInfoLDAP parse(IElement eRemoteAccess) {
		RemoteAccessInfoLDAP httpInfo = new RemoteAccessInfoLDAP();
		IElement eUrl = eRemoteAccess.element(ELEM_URL);
		String urlValue = eUrl.attributeValue(ATTR_URL_VALUE, null);
		httpInfo.setUrl(urlValue);
		return httpInfo;
	}

	/**
	 * The LDAP URL to access.
	 */
	private String url;

	public RemoteAccessInfoLDAP() {
		super();
	}

	/**
	 * @param url
	 */
	public RemoteAccessInfoLDAP(String url) {
		super();
		this.url = url;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Write the data from {@link #getUrl()} to the element tree
	 * 
	 * @param eRemoteAccess
	 */
	public void serialize(IElement eRemoteAccess) {
		// Mirrors parse, so a serialized instance parses back to the same URL.
		IElement eUrl = eRemoteAccess.newElementMapped(ELEM_URL);
		eUrl.setAttributeValue(ATTR_URL_VALUE, getUrl());
	}

	/**
	 * @param url
	 *            The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
