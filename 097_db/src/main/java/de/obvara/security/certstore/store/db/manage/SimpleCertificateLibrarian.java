/*
 * Keeps the certificate library in step with stored certificates and key references. Each new
 * value becomes one named entry appended to a root folder, and each deletion unlinks its entry
 * from its folder before removing it. The root folder is looked up by name and created on first
 * use, so no setup call is needed.
 */
package de.obvara.security.certstore.store.db.manage;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certstore.store.db.model.CLCertificate;
import de.obvara.security.certstore.store.db.model.CLCertificateRepository;
import de.obvara.security.certstore.store.db.model.CLFolder;
import de.obvara.security.certstore.store.db.model.CLFolderRepository;
import de.obvara.security.certstore.store.db.model.CLKey;
import de.obvara.security.certstore.store.db.model.CLKeyRepository;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;

/**
 * A simple implementation that hooks into the persistence API
 */
public class SimpleCertificateLibrarian implements CertificateLibrarian {

	/**
	 * Identifies the root folder; findRoot matches this name only among folders without a parent.
	 */
	private static final String ROOT_NAME = "Certificate Library Root";

	private CLCertificateRepository certificateItemRepository;

	private CLKeyRepository keyItemRepository;

	private CLFolderRepository folderRepository;

	public SimpleCertificateLibrarian(CLCertificateRepository certificateItemRepository,
			CLKeyRepository keyItemRepository, CLFolderRepository folderRepository) {
		super();
		this.certificateItemRepository = certificateItemRepository;
		this.keyItemRepository = keyItemRepository;
		this.folderRepository = folderRepository;
	}

	@Override
	public void addCertificate(Certificate certificate) {
		// Skips duplicates, so adding the same certificate twice leaves one entry;
		// updateCertificate relies on this.
		if (certificateItemRepository.existsByCertificate(certificate)) {
			return;
		}
		CLCertificate entry = new CLCertificate();
		entry.setName(computeLabel(certificate));
		entry.setCertificate(certificate);
		entry = certificateItemRepository.save(entry);
		CLFolder folder = getOrCreateRoot();
		folder.addChild(entry);
	}

	@Override
	public void addKey(KeyRef keyRef) {
		Certificate certificate = keyRef.getCertificate();
		// Duplicates are judged by the key reference, so two references that share one certificate
		// get two entries with the same label.
		if (keyItemRepository.existsByKeyRef(keyRef)) {
			return;
		}
		CLKey entry = new CLKey();
		entry.setName(computeLabel(certificate));
		entry.setKeyRef(keyRef);
		entry = keyItemRepository.save(entry);
		CLFolder folder = getOrCreateRoot();
		folder.addChild(entry);
	}

	/**
	 * Parses the stored bytes as an X.509 certificate to derive the entry name; unparsable data
	 * does not abort the add but yields a fixed placeholder label.
	 */
	private String computeLabel(Certificate certificate) {
		byte[] data = certificate.getCertificate();
		try (InputStream input = new ByteArrayInputStream(data)) {
			IX509Certificate x509Certificate = X509CertificateFactory.get().createCertificate(input);
			return CertificateTools.getSubjectLabel(x509Certificate);
		} catch (CertificateException | IOException exception) {
			return "Malformed certificate";
		}
	}

	@Override
	public void deleteCertificate(Certificate certificate) {
		certificateItemRepository.findByCertificate(certificate).ifPresent(entry -> {
			CLFolder parent = entry.getParent();
			// An entry without a parent is deleted directly; an entry inside a folder is removed
			// first so its siblings are renumbered, e.g. removing index 1 of three leaves indices
			// 0 and 1.
			if (parent != null) {
				parent.removeChild(entry);
			}
			certificateItemRepository.delete(entry);
		});

	}

	@Override
	public void deleteKey(KeyRef keyRef) {
		keyItemRepository.findByKeyRef(keyRef).ifPresent(entry -> {
			CLFolder parent = entry.getParent();
			if (parent != null) {
				parent.removeChild(entry);
			}
			keyItemRepository.delete(entry);
		});
	}

	private CLFolder getOrCreateRoot() {
		// If no parentless folder with this name exists, one is saved and returned.
		return folderRepository.findRoot(ROOT_NAME).orElseGet(() -> {
			CLFolder root = new CLFolder();
			root.setName(ROOT_NAME);
			return folderRepository.save(root);
		});
	}

	@Override
	public void updateCertificate(Certificate certificate) {
		// just add it (if not already present...)
		addCertificate(certificate);
	}

}
