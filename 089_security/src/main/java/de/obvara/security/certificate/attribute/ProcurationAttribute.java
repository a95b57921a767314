/*
 * Presents a multi-valued procuration attribute, parsing each value by index as a
 * ProcurationSyntax. getStringValue builds one localized "label: value" line, ending in a newline,
 * for each of type of substitution, country and signing-for that yields a non-null value.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.certificate.CertificateTools;

public class ProcurationAttribute extends AbstractMultivalueAttribute {

	public static final String OID = "1.3.36.8.3.2"; //$NON-NLS-1$

	public ProcurationAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ProcurationAttribute.Label"); //$NON-NLS-1$
	}

	public ProcurationSyntax getProcurationSyntax(int index) {
		ASN1ValueHolder value = getAttribute().getAttrValue(index);
		return ProcurationSyntax.FACTORY.create(value);
	}

	@Override
	public String getStringValue(int index) {
		ProcurationSyntax proc = getProcurationSyntax(index);
		StringBuilder sb = new StringBuilder();
		// Type and country are optional and are simply skipped when absent, so the result can be
		// an empty string.
		String type = proc.getTypeOfSubstitution();
		if (type != null) {
			sb.append(Msg.getString("ProcurationAttribute.LabelType") + ": " + type).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String country = proc.getCountry();
		if (country != null) {
			sb.append( //
					Msg.getString("ProcurationAttribute.LabelCountry") //$NON-NLS-1$
							+ ": " + country).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String signingFor = null;
		// An issuer-serial is shown only as its serial number in decimal. Otherwise the general
		// name is rendered by CertificateTools.toString.
		if (proc.isSigningForIssuerSerial()) {
			IssuerSerial serial = proc.getSigningForIssuerSerial();
			signingFor = serial.getSerial().getValue().toString();
		} else {
			GeneralName name = proc.getSigningForGeneralName();
			signingFor = CertificateTools.toString(name);
		}
		if (signingFor != null) {
			sb.append( //
					Msg.getString("ProcurationAttribute.LabelSigningFor") //$NON-NLS-1$
							+ ": " + signingFor).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

}
