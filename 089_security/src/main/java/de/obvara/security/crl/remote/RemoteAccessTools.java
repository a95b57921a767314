package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;

import java.io.IOException;

public class RemoteAccessTools {

	public RemoteAccessTools() {
		super();
	}

	/**
	 * Create an {@link IRemoteAccessInfo} from the legacy uri specification.
	 * 
	 * @param url
	 * @return The {@link IRemoteAccessInfo} or <code>null</code>.
	 */
	public static IRemoteAccessInfo createAccessInfo(String url) {
		// The scheme check is case-insensitive, but the URL is kept with its original case. A
		// scheme other than http, https or ldap gives null, and so does a null input.
		if (url == null) {
			return null;
		}
		String lurl = url.toLowerCase();
		if (lurl.startsWith("http://") || lurl.startsWith("https://")) {
			return new RemoteAccessInfoHTTP(url);
		} else if (lurl.startsWith("ldap://")) {
			return new RemoteAccessInfoLDAP(url);
		}
		return null;
	}

	/**
	 * Return the (legacy) URL from the access info
	 * 
	 * @param accessInfo
	 * @return The URL or <code>null</code>.
	 */
	public static String getUrl(IRemoteAccessInfo accessInfo) {
		if (accessInfo == null) {
			return null;
		}
		// Dispatch goes by the type string, not by the class. The cast therefore only holds while
		// each type string belongs to exactly one class.
		if (RemoteAccessInfoHTTP.TYPE.equals(accessInfo.getType())) {
			return ((RemoteAccessInfoHTTP) accessInfo).getUrl();
		} else if (RemoteAccessInfoLDAP.TYPE.equals(accessInfo.getType())) {
			return ((RemoteAccessInfoLDAP) accessInfo).getUrl();
		}
		return null;
	}

	/**
	 * Download the contents pointed to by uri.
	 * 
	 * @param uri
	 * @return The downloaded content
	 * @throws IOException
	 */
	public byte[] downloadCRL(String uri) throws IOException {
		// An unsupported scheme yields a null access info, which is reported as an IOException.
		IRemoteAccessInfo accessInfo = createAccessInfo(uri);
		if (accessInfo == null) {
			throw new IOException("Unsupported remote access scheme: " + uri);
		}
		IRemoteAccessor accessor = RemoteAccessorRegistry.get().lookupAccessor(accessInfo);
		return accessor.download(accessInfo);
	}
}
