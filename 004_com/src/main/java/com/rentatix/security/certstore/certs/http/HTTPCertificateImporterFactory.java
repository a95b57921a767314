/*
 * Builds HTTPCertificateImporter instances from wizard arguments, copying the URL and turning the
 * hostname-verifier argument into a verifier object.
 */
package com.rentatix.security.certstore.certs.http;

import com.rentatix.security.certstore.certs.CommonCertificateImporterFactory;

import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import javax.net.ssl.HostnameVerifier;

public class HTTPCertificateImporterFactory extends CommonCertificateImporterFactory {

	static public final IMessageBundle Msg = PACKAGE.Messages;
	static public final String ID = HTTPCertificateImporterFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		HTTPCertificateImporter importer = new HTTPCertificateImporter(this);
		// With no URL argument the importer's URL stays null, and retrieveCertificate fails when
		// it builds the URL.
		importer.setUrl(ArgTools.getString(args, HTTPCertificateImporter.ARG_URL, null));
		importer.setHostnameVerifier(getHostnameVerifier(args));
		return importer;
	}

	@Override
	public ICategory getCategory() {
		return CategoryRegistry.get().lookupCategory("com.rentatix.category.security.certstore.cert.publiccertificate");
	}

	protected HostnameVerifier getHostnameVerifier(IArgs args) {
		// The argument may be a ready HostnameVerifier or a class name created with this factory's
		// class loader; anything else, absence included, gives null and so the connection's
		// default verifier.
		Object value = ArgTools.getObject(args, HTTPCertificateImporter.ARG_HOSTNAMEVERIFIER, null);
		if (value instanceof HostnameVerifier) {
			return (HostnameVerifier) value;
		}
		if (value instanceof String) {
			try {
				return ObjectTools.createObject((String) value,
						HostnameVerifier.class, getClassLoader());
			} catch (ObjectCreationException e) {
				// A class name that cannot be instantiated surfaces as IllegalArgumentException
				// wrapping the creation error.
				throw new IllegalArgumentException(e);
			}
		}
		if (value instanceof IArgs) {
			// verifier configuration given as args is not evaluated
		}
		return null;
	}
}
