/*
 * Represents an algorithm identifier as a holder whose child 0 is an object identifier and whose
 * optional child 1 holds the parameters. create builds a new instance, stores the dotted OID
 * string and fills the parameters with DER NULL. The getters return the OID text, the raw
 * parameter holder, or its encoded bytes.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;

public class AlgorithmIdentifier extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AlgorithmIdentifier> {
	};

	public static final Factory FACTORY = new Factory();

	public static AlgorithmIdentifier create(String algorithmId) {
		AlgorithmIdentifier result = FACTORY.createNew();
		result.setAlgorithm(algorithmId);
		// set default (empty or null) parameters
		result.setParameters(DERNull.INSTANCE);
		return result;
	}

	public String getAlgorithm() {
		ASN1ObjectIdentifier identifier = getValueHolder().getChild(0)
				.toDERObjectIdentifier();
		return identifier.getId();
	}

	public ASN1ValueHolder getParameters() {
		// Parameters are optional; when only the OID child exists, null is returned instead of
		// reading index 1.
		if (getValueHolder().size() > 1) {
			return getValueHolder().getChild(1);
		}
		return null;
	}

	public byte[] getParametersEncoded() throws IOException {
		if (getParameters() != null) {
			// The bytes are re-encoded through ASN1Tools on each call, and null rather than an
			// empty array signals missing parameters.
			return ASN1Tools.toByteArray(getParameters());
		}
		return null;
	}

	protected void setAlgorithm(ASN1ObjectIdentifier algorithmIdentifier) {
		getValueHolder().setChild(0, algorithmIdentifier);
	}

	public void setAlgorithm(String algorithmIdentifier) {
		setAlgorithm(new ASN1ObjectIdentifier(algorithmIdentifier));
	}

	public void setParameters(ASN1Encodable parameterObject) {
		getValueHolder().setChild(1, parameterObject);
	}

}
