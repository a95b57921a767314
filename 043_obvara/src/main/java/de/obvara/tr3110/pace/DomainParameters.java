package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;

/**
 * The standardized PACE domain parameters (TR-03110, selected by parameter id): the elliptic
 * curves of ids 8 to 18; creates the key agreement function on them.
 */
public class DomainParameters {

	/**
	 * The standardized curves by parameter id minus 8 (ids 8 to 18).
	 */
	private static final String[] CURVES = { "secp192r1", "brainpoolP192r1", "secp224r1",
			"brainpoolP224r1", "secp256r1", "brainpoolP256r1", "brainpoolP320r1", "secp384r1",
			"brainpoolP384r1", "brainpoolP512r1", "secp521r1" };

	/**
	 * The domain parameters with the standardized id <code>parameterId</code>.
	 * 
	 * @throws CardApplicationException
	 *             if the id denotes no supported parameters
	 */
	public static DomainParameters create(int parameterId) throws CardApplicationException {
		// The MODP groups (ids 0 to 2) are not supported.
		if (parameterId >= 8 && parameterId - 8 < CURVES.length) {
			// Index is id - 8, e.g. id 13 gives CURVES[5], brainpoolP256r1. The id >= 8 check
			// comes first so the index never goes negative.
			X9ECParameters curve = ECNamedCurveTable.getByName(CURVES[parameterId - 8]);
			// A name unknown to the curve table gives null and falls through to the exception.
			if (curve != null) {
				return new DomainParameters(parameterId, curve);
			}
		}
		// Ids below 8, above 18, and curves missing from the table all end here.
		throw new CardApplicationException("PACE domain parameters " + parameterId
				+ " not supported");
	}

	private final X9ECParameters curve;

	private final int parameterId;

	protected DomainParameters(int parameterId, X9ECParameters curve) {
		this.parameterId = parameterId;
		this.curve = curve;
	}

	/**
	 * A new key agreement function (generic mapping) on these parameters.
	 */
	public KeyAgreementFunction createKeyAgreementFunction() {
		// Each call gives a new function with its own fresh mapping key.
		return new KeyAgreementFunction.ECDH(curve);
	}

	/**
	 * The elliptic curve.
	 */
	public X9ECParameters getCurve() {
		return curve;
	}

	public int getParameterId() {
		return parameterId;
	}
}
