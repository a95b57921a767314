package de.obvara.security.certificate.creation;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.reflect.ObjectCreationException;

import java.math.BigInteger;

/**
 * Creates a {@link X509PublicKeyCertificateCreator} configured from the args: the name
 * attributes ("commonName", "givenName", "surname", "pseudonym", "title", "location", "state",
 * "organization", "organizationalUnit", "country", "email"), "validFrom", "validTo",
 * "serialNumber", "digestAlgorithm" and the "certificateSigner".
 */
public class X509PublicKeyCertificateCreatorFactory implements IFactory<X509PublicKeyCertificateCreator> {

	public static final String ID = X509PublicKeyCertificateCreatorFactory.class.getName();

	@Override
	public X509PublicKeyCertificateCreator createInstance(IArgs args) throws ObjectCreationException {
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		// The argument "commonName" goes to setName. Any name attribute absent from the args is
		// passed on as null.
		creator.setName(ArgTools.getString(args, "commonName", null));
		creator.setGivenName(ArgTools.getString(args, "givenName", null));
		creator.setSurname(ArgTools.getString(args, "surname", null));
		creator.setPseudonym(ArgTools.getString(args, "pseudonym", null));
		creator.setTitle(ArgTools.getString(args, "title", null));
		creator.setLocation(ArgTools.getString(args, "location", null));
		creator.setState(ArgTools.getString(args, "state", null));
		creator.setOrganization(ArgTools.getString(args, "organization", null));
		creator.setOrganizationalUnit(ArgTools.getString(args, "organizationalUnit", null));
		creator.setCountry(ArgTools.getString(args, "country", null));
		creator.setEmail(ArgTools.getString(args, "email", null));
		// Dates are read with ArgTools.getDate; absent ones stay null.
		creator.setValidFrom(ArgTools.getDate(args, "validFrom", null));
		creator.setValidTo(ArgTools.getDate(args, "validTo", null));
		String serial = ArgTools.getString(args, "serialNumber", null);
		if (serial != null) {
			try {
				// Whitespace is trimmed and the value is parsed as a decimal integer: " 4711 "
				// gives 4711, "0x12" fails with ObjectCreationException.
				creator.setSerialNumber(new BigInteger(serial.trim()));
			} catch (NumberFormatException e) {
				throw new ObjectCreationException("invalid serial number '" + serial + "'");
			}
		}
		String digestAlgorithm = ArgTools.getString(args, "digestAlgorithm", null);
		// An absent digest algorithm leaves the creator's default untouched.
		if (digestAlgorithm != null) {
			creator.setDigestAlgorithmName(digestAlgorithm);
		}
		Object signer = ArgTools.getObject(args, "certificateSigner", null);
		// A value of the wrong type fails creation; an absent signer is set as null.
		if (signer != null && !(signer instanceof ICertificateSigner)) {
			throw new ObjectCreationException("not a certificate signer: " + signer);
		}
		creator.setSigner((ICertificateSigner) signer);
		return creator;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public Class<? extends X509PublicKeyCertificateCreator> getResultType() {
		return X509PublicKeyCertificateCreator.class;
	}

}
