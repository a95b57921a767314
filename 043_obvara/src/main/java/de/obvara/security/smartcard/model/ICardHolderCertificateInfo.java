/*
 * Certificate info that also names attribute and CA certificate infos as arrays, plus PIN and
 * private key infos.
 */
package de.obvara.security.smartcard.model;

public interface ICardHolderCertificateInfo extends ICardCertificateInfo {

	ICardCertificateInfo[] getAttributeCertificateInfos();

	ICardCertificateInfo[] getCACertificateInfos();

	IPinInfo getPinInfo();

	IPrivateKeyInfo getPrivateKeyInfo();

}
