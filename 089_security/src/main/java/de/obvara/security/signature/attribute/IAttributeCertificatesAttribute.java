/*
 * An attribute carrying an array of attribute certificates, identified by the dotted OID string in
 * its OID constant.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509AttributeCertificate;

public interface IAttributeCertificatesAttribute extends IAttribute {

	public static final String OID = "2.5.4.58";

	public IX509AttributeCertificate[] getAttributeCertificates();

}
