package de.obvara.security.crl.common;

import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.crl.IUpdateResult;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.remote.RemoteAccessInfoHTTP;
import de.obvara.security.crl.remote.RemoteAccessInfoLDAP;
import de.obvara.security.crl.remote.RemoteAccessorRegistry;
import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * A {@link ICRL} stored in a directory of a {@link CRLContainer}: "crl.xml" holds the name and
 * the remote locations, "crl.crl" the encoded CRL.
 */
public class CRL implements ICRL {

	/**
	 * The plain {@link IUpdateResult}.
	 */
	protected static class UpdateResult implements IUpdateResult {

		private final String errorMessage;

		/**
		 * Set when the result is created, i.e. right after the attempt ends.
		 */
		private final Date time = new Date();

		public UpdateResult(String errorMessage) {
			super();
			this.errorMessage = errorMessage;
		}

		@Override
		public String getErrorMessage() {
			return errorMessage;
		}

		@Override
		public Date getTime() {
			return time;
		}

		@Override
		public boolean isSuccessful() {
			// A failure must always carry a non-null message; update guarantees this.
			return errorMessage == null;
		}

	}

	private static final String NAME_CONFIG_FILE = "crl.xml";

	private static final String NAME_CRL_FILE = "crl.crl";

	private static final String ELEM_CRL = "crl";

	private static final String ATTR_NAME = "name";

	private static final String ELEM_REMOTE_ACCESS = "remoteAccess";

	private static final String ATTR_TYPE = "type";

	/**
	 * Load the CRL stored in the directory.
	 */
	public static CRL createFromLocator(ILocator locator) throws IOException {
		// Only crl.xml is read here; the encoded CRL is read lazily by getX509CRL.
		CRL crl = new CRL(locator);
		crl.load();
		return crl;
	}

	/**
	 * A new, empty CRL to be stored in the directory.
	 */
	public static CRL createNew(ILocator locator) {
		return new CRL(locator);
	}

	private final ILocator locator;

	private String name;

	private final List<IRemoteAccessInfo> accessInfos = new ArrayList<IRemoteAccessInfo>();

	private IX509CRL x509CRL;

	/**
	 * Kept apart from x509CRL being null: a missing crl.crl leaves x509CRL null but still counts
	 * as loaded, so the file is not probed again.
	 */
	private boolean crlLoaded;

	protected CRL(ILocator locator) {
		super();
		this.locator = locator;
	}

	@Override
	public List<IRemoteAccessInfo> getAccessInfos() {
		return accessInfos;
	}

	protected ILocator getConfigFile() {
		return getLocator().getChild(NAME_CONFIG_FILE);
	}

	protected ILocator getCRLFile() {
		return getLocator().getChild(NAME_CRL_FILE);
	}

	@Override
	public X500Principal[] getIssuers() {
		try {
			IX509CRL crl = getX509CRL();
			if (crl != null) {
				Set<X500Principal> issuers = crl.getCertificateIssuers();
				// getCertificateIssuers also holds the certificate issuers of an indirect CRL.
				return issuers.toArray(new X500Principal[issuers.size()]);
			}
		} catch (IOException | CRLException e) {
			// no usable CRL
		}
		// An unreadable or missing CRL yields an empty array, never null.
		return new X500Principal[0];
	}

	public ILocator getLocator() {
		return locator;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public synchronized IX509CRL getX509CRL() throws IOException, CRLException {
		// Synchronized with the block in update, so the flag and the CRL always change together.
		if (!crlLoaded) {
			ILocator crlFile = getCRLFile();
			if (crlFile.exists()) {
				x509CRL = X509CertificateFactory.get().createCRL(crlFile.getInputStream());
			}
			// Set even when the file is absent; a file that appears later is not read unless
			// update stores a CRL.
			crlLoaded = true;
		}
		return x509CRL;
	}

	protected void load() throws IOException {
		ILocator configFile = getConfigFile();
		if (!configFile.exists()) {
			throw new IOException("no CRL configuration in " + getLocator().getPath());
		}
		IDocument doc = DocumentTools.parse(configFile);
		IElement eRoot = doc.getRootElement();
		// Without a name attribute the directory name is used.
		name = eRoot.attributeValue(ATTR_NAME, getLocator().getName());
		// Cleared so that loading again does not duplicate the locations.
		accessInfos.clear();
		Iterator<IElement> i = eRoot.elementIterator(ELEM_REMOTE_ACCESS);
		while (i.hasNext()) {
			IElement eRemoteAccess = i.next();
			// Types other than HTTP and LDAP, and a missing type, are dropped, so a later save no
			// longer writes them.
			String type = eRemoteAccess.attributeValue(ATTR_TYPE, null);
			if (RemoteAccessInfoHTTP.TYPE.equals(type)) {
				accessInfos.add(RemoteAccessInfoHTTP.parse(eRemoteAccess));
			} else if (RemoteAccessInfoLDAP.TYPE.equals(type)) {
				accessInfos.add(RemoteAccessInfoLDAP.parse(eRemoteAccess));
			}
		}
	}

	@Override
	public synchronized void save() throws IOException {
		IElement eRoot = ElementFactory.get().createElement(ELEM_CRL);
		IDocument doc = ElementFactory.get().createDocument();
		doc.setRootElement(eRoot);
		// Without a name no attribute is written, so a later load falls back to the directory
		// name.
		if (name != null) {
			eRoot.setAttributeValue(ATTR_NAME, name);
		}
		for (IRemoteAccessInfo accessInfo : accessInfos) {
			IElement eRemoteAccess = eRoot.newElement(ELEM_REMOTE_ACCESS);
			eRemoteAccess.setAttributeValue(ATTR_TYPE, accessInfo.getType());
			// Other access info types get only their type attribute.
			if (accessInfo instanceof RemoteAccessInfoHTTP) {
				((RemoteAccessInfoHTTP) accessInfo).serialize(eRemoteAccess);
			} else if (accessInfo instanceof RemoteAccessInfoLDAP) {
				((RemoteAccessInfoLDAP) accessInfo).serialize(eRemoteAccess);
			}
		}
		DocumentTools.save(doc, getConfigFile());
		// Without a CRL an existing crl.crl is left as it is.
		if (x509CRL != null) {
			try {
				LocatorTools.putBytes(getCRLFile(), x509CRL.getEncoded());
			} catch (CRLException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IUpdateResult update() {
		if (accessInfos.isEmpty()) {
			return new UpdateResult("no remote location");
		}
		String errorMessage = null;
		// Iterates over a copy because getAccessInfos hands out the live list.
		for (IRemoteAccessInfo accessInfo : new ArrayList<IRemoteAccessInfo>(accessInfos)) {
			try {
				IRemoteAccessor accessor = RemoteAccessorRegistry.get().lookupAccessor(accessInfo);
				if (accessor == null) {
					errorMessage = "no accessor for " + accessInfo.getType();
					// Only the message of the last failed location is reported.
					continue;
				}
				byte[] bytes = accessor.download(accessInfo);
				IX509CRL crl = X509CertificateFactory.get().createCRL(new ByteArrayInputStream(bytes));
				// Only the assignment is locked, so a slow download does not block getX509CRL.
				synchronized (this) {
					x509CRL = crl;
					crlLoaded = true;
				}
				// If saving throws, the exception is caught below and the next location is tried,
				// although the CRL in memory is already replaced.
				save();
				return new UpdateResult(null);
			} catch (IOException | CRLException | RuntimeException e) {
				// Some exceptions have no message; toString keeps the result's message non-null,
				// so isSuccessful stays false.
				errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
			}
		}
		return new UpdateResult(errorMessage);
	}

}
