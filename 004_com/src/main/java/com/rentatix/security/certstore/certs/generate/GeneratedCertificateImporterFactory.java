/*
 * Builds a GeneratedCertificateImporter by copying each setting from args into its setters.
 * Missing subject fields and dates become null, the password becomes Secret.EMPTY, the digest
 * becomes "SHA256", key usage becomes digitalSignature plus dataEncipherment, and both flags
 * become false. The extended-key-usage list is taken from args as it stands. The digest signer is
 * resolved last and can throw ObjectCreationException. getCategory files the factory under the
 * identity certificate category.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.security.certstore.certs.CommonCertificateImporterFactory;

import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import org.bouncycastle.jce.X509KeyUsage;

public class GeneratedCertificateImporterFactory extends CommonCertificateImporterFactory {

	public static final String ID = GeneratedCertificateImporterFactory.class.getName();

	public static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		GeneratedCertificateImporter importer = new GeneratedCertificateImporter(this);

		importer.setCountry(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_COUNTRY, null));

		importer.setLocation(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_LOCATION, null));

		importer.setName(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_NAME, null));

		importer.setGivenName(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_GIVENNAME, null));
		
		importer.setSurname(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_SURNAME, null));
		
		importer.setPseudonym(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_PSEUDONYM, null));
		
		importer.setOrganization(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_ORGANIZATION, null));
		
		importer.setOrganizationalUnit(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_ORGANIZATIONAL_UNIT, null));

		importer.setState(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_STATE, null));

		// A missing ID password gives Secret.EMPTY, not null, so importEntry always has a password
		// object.
		importer.setPassword(
				ArgTools.getSecretHide(args, GeneratedCertificateImporter.ARG_IDPASSWORD, Secret.EMPTY));

		importer.setEmail(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_EMAIL, null));

		importer.setValidFrom(
				ArgTools.getDate(args, GeneratedCertificateImporter.ARG_VALID_FROM, null));

		importer.setValidTo(
				ArgTools.getDate(args, GeneratedCertificateImporter.ARG_VALID_TO, null));

		// The digest name is handed to the certificate creator as its digest algorithm name.
		importer.setDigester(
				ArgTools.getString(args, GeneratedCertificateImporter.ARG_DIGESTER,
						"SHA256"));

		// The two flags are distinct single bits, so the sum equals their OR. This default applies
		// only when the key is missing; CertificateUsagePage always stores a value, even 0.
		importer.setKeyUsage(ArgTools
				.getInt(args, GeneratedCertificateImporter.ARG_KEY_USAGE,
						X509KeyUsage.digitalSignature + X509KeyUsage.dataEncipherment));

		// Unchecked cast: the value must be a List of purpose strings or missing; null leaves the
		// importer without an extended-key-usage extension.
		importer.setExtendedKeyUsage(
				(List<String>) args.get(GeneratedCertificateImporter.ARG_EXTENDED_KEY_USAGE));

		importer.setExtendedKeyUsageCritical(
				ArgTools.getBool(args,
						GeneratedCertificateImporter.
								ARG_EXTENDED_KEY_USAGE_CRITICAL,
						false));

		importer.setCa(ArgTools.getBool(args,
				GeneratedCertificateImporter.ARG_CA, false));

		// Looks up the signer chosen under the "digestSigner" role.
		importer.setDigestSigner(GeneratedCertificateImporter.resolveDigestSigner(args));
		return importer;
	}

	@Override
	public ICategory getCategory() {
		return CategoryRegistry.get().lookupCategory(
				"com.rentatix.category.security.certstore.cert.identity");
	}
	 
}
