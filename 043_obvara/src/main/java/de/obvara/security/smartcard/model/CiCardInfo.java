/*
 * Holds the description of one smart card: its applications keyed by class, certificates, PIN and
 * private key records, string properties, a file system, and naming and PKCS#15 data. The basicGet
 * methods hand out the live collections so that a builder can fill them. The public collection
 * getters return fresh copies, so callers cannot change the card's lists through them. Lookup
 * methods search by id or key and return null when nothing matches. The extended APDU flag is a
 * nullable Boolean that the boolean accessors read as false when it is null.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CiCardInfo implements ICardInfo {

	/**
	 * Keyed by the application class, so each class maps to at most one info, and
	 * lookupCardApplicationInfo only matches the exact class object used as key.
	 */
	private final Map<Class<?>, ICardApplicationInfo> cardApplicationInfos = new HashMap<Class<?>, ICardApplicationInfo>();

	private final List<ICardCertificateInfo> cardCertificateInfos = new ArrayList<ICardCertificateInfo>();

	private final ICardFileSystem fileSystem;

	private String label;

	/**
	 * Cached reference to the MessageBundle describing this CardInfo
	 * structure.
	 */
	private IMessageBundle messageBundle;

	private final List<IPinInfo> pinInfos = new ArrayList<IPinInfo>();

	private final List<IPrivateKeyInfo> privateKeyInfos = new ArrayList<IPrivateKeyInfo>();

	private final Map<String, String> properties = new HashMap<String, String>();

	// the name of the pkcs15 structure
	private String pkcs15Name;

	private Pkcs15Structure pkcs15Structure;

	/**
	 * Starts as false, but the setter accepts null, which is why isSupportsExtendedApdu checks for
	 * null before unboxing.
	 */
	private Boolean supportsExtendedApdu = false;

	private String applicationName;

	public CiCardInfo() {
		super();
		// Created once here and never replaced, since the field is final; lookupFileSelector
		// resolves names through it.
		fileSystem = new CiFileSystem();
	}

	protected Map<Class<?>, ICardApplicationInfo> basicGetCardApplicationInfos() {
		return cardApplicationInfos;
	}

	/**
	 * Returns the live list, not a copy, so entries added here show up in every later getter
	 * result.
	 */
	public List<ICardCertificateInfo> basicGetCardCertificateInfos() {
		return cardCertificateInfos;
	}

	public List<IPinInfo> basicGetPinInfos() {
		return pinInfos;
	}

	protected List<IPrivateKeyInfo> basicGetPrivateKeyInfos() {
		return privateKeyInfos;
	}

	protected Map<String, String> basicGetProperties() {
		return properties;
	}

	public String getApplicationName() {
		return applicationName;
	}

	@Override
	public Collection<ICardApplicationInfo> getCardApplicationInfos() {
		// Copies the map's values into a new list in the HashMap's iteration order, which is not
		// insertion order.
		return new ArrayList<ICardApplicationInfo>(cardApplicationInfos
				.values());
	}

	@Override
	public Collection<ICardCertificateInfo> getCardCertificateInfos() {
		return new ArrayList<ICardCertificateInfo>(cardCertificateInfos);
	}

	/**
	 * Return a list of all available certificates. Include only
	 * {@link ICardHolderCertificateInfo}.
	 * 
	 * @return Returns a list of all available certificates. Include
	 *         only {@link ICardHolderCertificateInfo}.
	 */
	@Override
	public Collection<ICardHolderCertificateInfo> getCardHolderCertificateInfos() {
		Collection<ICardCertificateInfo> infos = getCardCertificateInfos();
		List<ICardHolderCertificateInfo> result = new ArrayList<ICardHolderCertificateInfo>();
		for (ICardCertificateInfo info : infos) {
			if (info instanceof ICardHolderCertificateInfo) {
				result.add((ICardHolderCertificateInfo) info);
			}
		}
		return result;
	}

	@Override
	public ICardFileSystem getFileSystem() {
		return fileSystem;
	}

	/**
	 * Always returns null in this class; the method is protected, so a subclass can override it.
	 */
	protected byte[] getHistoricalBytes(ICardConnection connection) {
		return null;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public IMessageBundle getMessageBundle() {
		return messageBundle;
	}

	@Override
	public Collection<IPinInfo> getPinInfos() {
		return new ArrayList<IPinInfo>(pinInfos);
	}

	public String getPkcs15Name() {
		return pkcs15Name;
	}

	public Pkcs15Structure getPkcs15Structure() {
		return pkcs15Structure;
	}

	@Override
	public Collection<IPrivateKeyInfo> getPrivateKeyInfos() {
		return new ArrayList<IPrivateKeyInfo>(privateKeyInfos);
	}

	public Map<String, String> getProperties() {
		return new HashMap<String, String>(properties);
	}

	@Override
	public Set<String> getPropertyNames() {
		// Unlike the other getters, this returns the map's live key set, so removing a name from
		// it also removes that property.
		return properties.keySet();
	}

	public Boolean getSupportsExtendedApdu() {
		return supportsExtendedApdu;
	}

	public boolean isSupportsExtendedApdu() {
		// For example, after setSupportsExtendedApdu(null) this returns false instead of throwing
		// on unboxing.
		if (supportsExtendedApdu == null) {
			return false;
		}
		return supportsExtendedApdu;
	}

	@Override
	public ICardApplicationInfo lookupCardApplicationInfo(
			Class<? extends ICardApplication> cardAppClass) {
		return basicGetCardApplicationInfos().get(cardAppClass);
	}

	@Override
	public ICardCertificateInfo lookupCardCertificateInfo(String name) {
		if (name == null) {
			return null;
		}
		// Iterates a copy of the list; with duplicate ids the first matching entry wins, and a
		// null name has already returned null above.
		for (ICardCertificateInfo info : getCardCertificateInfos()) {
			if (name.equals(info.getId())) {
				return info;
			}
		}
		return null;
	}

	@Override
	public CardFileSelector lookupFileSelector(String name) {
		// Null when the file system has no file under that name; otherwise the file turns itself
		// into a selector.
		ICardFile file = getFileSystem().lookupFile(name);
		if (file == null) {
			return null;
		}
		return file.asSelector();
	}

	@Override
	public IPinInfo lookupPinInfo(String name) {
		if (name == null) {
			return null;
		}
		for (IPinInfo info : basicGetPinInfos()) {
			if (name.equals(info.getId())) {
				return info;
			}
		}
		return null;
	}

	@Override
	public IPrivateKeyInfo lookupPrivateKeyInfo(String name) {
		if (name == null) {
			return null;
		}
		for (IPrivateKeyInfo info : basicGetPrivateKeyInfos()) {
			if (name.equals(info.getId())) {
				return info;
			}
		}
		return null;
	}

	@Override
	public String lookupProperty(String name) {
		return properties.get(name);
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMessageBundle(IMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

	public void setPkcs15Name(String pkcs15Name) {
		this.pkcs15Name = pkcs15Name;
	}

	public void setPkcs15Structure(Pkcs15Structure pkcs15Structure) {
		this.pkcs15Structure = pkcs15Structure;
	}

	public void setSupportsExtendedApdu(Boolean supportsExtendedApdu) {
		this.supportsExtendedApdu = supportsExtendedApdu;
	}

	@Override
	public boolean supportsExtendedApdu() {
		// Delegates to the null-safe accessor, so a null flag counts as no support.
		return isSupportsExtendedApdu();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CiCardInfo ");
		// A null label is printed as "CiCardInfo null".
		sb.append(getLabel());
		return sb.toString();
	}

}
