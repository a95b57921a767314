package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.Collection;
import java.util.Set;

/**
 * The {@link ICardInfo} is the static description of a card implementation.
 * 
 */
public interface ICardInfo {

	/**
	 * A list of descriptions for supported card applications.
	 * 
	 */
	Collection<ICardApplicationInfo> getCardApplicationInfos();

	/**
	 * The list of the {@link ICardCertificateInfo} description objects
	 * supported by the card.
	 */
	Collection<ICardCertificateInfo> getCardCertificateInfos();

	/**
	 * The list of the {@link ICardHolderCertificateInfo} description objects
	 * supported by the card.
	 */
	Collection<ICardHolderCertificateInfo> getCardHolderCertificateInfos();

	/**
	 * The filesystem description of the card structure.
	 */
	ICardFileSystem getFileSystem();

	/**
	 * A human readable label for the card product.
	 * 
	 */
	String getLabel();

	/**
	 * The list of the {@link IPinInfo} description objects supported by the
	 * card.
	 * 
	 */
	Collection<IPinInfo> getPinInfos();

	/**
	 * The list of the {@link IPrivateKeyInfo} description objects supported by
	 * the card.
	 */
	Collection<IPrivateKeyInfo> getPrivateKeyInfos();

	/**
	 * A set of names of well known properties
	 * 
	 */
	Set<String> getPropertyNames();

	/**
	 * Each lookup below finds a description by its type or id. The lookup methods are the per-id
	 * counterparts of the collection getters above.
	 */
	ICardApplicationInfo lookupCardApplicationInfo(Class<? extends ICardApplication> clazz);

	ICardCertificateInfo lookupCardCertificateInfo(String certId);

	/**
	 * Resolves an id path in the file system to a card selector.
	 */
	CardFileSelector lookupFileSelector(String idPath);

	IPinInfo lookupPinInfo(String pinId);

	IPrivateKeyInfo lookupPrivateKeyInfo(String keyId);

	/**
	 * A lookup function for card/product properties.
	 * 
	 */
	String lookupProperty(String name);

	/**
	 * True if the card supports extended APDUs
	 * 
	 */
	boolean supportsExtendedApdu();

}
