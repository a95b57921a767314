/*
 * Turns a list of X.509 certificates into virtual key store certificate entries, one per
 * certificate and in list order. The list is set through setCertificatesToImport, which its
 * factory calls when it creates the processor. importCertificates walks the list through
 * importEntry, and the first IOException or GeneralSecurityException stops the loop and
 * propagates.
 */
package de.obvara.stage.security.device.smartcard.certs;

import com.rentatix.security.certstore.certs.CommonCertificateImporter;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.stage.security.device.smartcard.certs.ui.ISmartcardCertificateProcessor;
import de.obvara.tools.factory.IFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports certificates from Smartcards
 */
public class SmartcardCertificateImporter extends CommonCertificateImporter
		implements ISmartcardCertificateProcessor {

	/**
	 * Must be set before importCertificates runs, since the loop iterates it directly; an empty
	 * list yields an empty result.
	 */
	private List<IX509Certificate> certificatesToImport;

	public SmartcardCertificateImporter(IFactory factory) {
		super(factory);
	}

	public List<IX509Certificate> getCertificatesToImport() {
		return certificatesToImport;
	}

	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		List<IVirtualKeyStoreEntry> toImport = new ArrayList<IVirtualKeyStoreEntry>();
		for (IX509Certificate x509Certificate : getCertificatesToImport()) {
			toImport.add(importEntry(x509Certificate));
		}
		return toImport;
	}

	/**
	 * Each entry is created by the shared VirtualKeyStoreEnvironment instance; subclasses can
	 * override this hook to build entries differently.
	 */
	protected IVirtualKeyStoreEntry importEntry(IX509Certificate certificate)
			throws IOException, GeneralSecurityException {
		return VirtualKeyStoreEnvironment.get().createCertificateEntry(
				certificate);
	}

	public void setCertificatesToImport(
			List<IX509Certificate> certificatesToImport) {
		this.certificatesToImport = certificatesToImport;
	}

}
