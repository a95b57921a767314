/*
 * Generic adapter that gives an attribute an empty label and shows the whole attribute's DER
 * encoding as Base64 text.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

import java.io.IOException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Adapter for the Unknown attribute.
 * 
 */
public class UnknownAttribute extends AbstractSingleValueAttribute {

	private static final Logger Log = LoggerFactory
			.getLogger(UnknownAttribute.class);

	public static final String OID = ""; //$NON-NLS-1$

	public UnknownAttribute(Attribute attr) {
		super(attr);
	}

	@Override
	public String getLabel() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * The whole attribute is encoded, not only its value. An IOException is logged as a warning,
	 * and the literal "unknown" is returned instead.
	 */
	@Override
	public String getStringValue() {
		try {
			return Base64.getEncoder().encodeToString(
					getAttribute().getDEREncoded());
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
			return "unknown"; //$NON-NLS-1$
		}
	}

}
