package de.obvara.security.certstore.store.db;

import de.obvara.security.certstore.store.db.manage.CertificateLibrarian;
import de.obvara.security.certstore.store.db.manage.SimpleCertificateLibrarian;
import de.obvara.security.certstore.store.db.model.CLCertificateRepository;
import de.obvara.security.certstore.store.db.model.CLFolderRepository;
import de.obvara.security.certstore.store.db.model.CLKeyRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Exposes the certificate librarian as a Spring bean built from the three JPA repositories, so
 * callers share one librarian wired to the same persistence context.
 */
@Configuration
public class DBCertStoreConfiguration {

	@Autowired
	private CLCertificateRepository certificateItemRepository;

	@Autowired
	private CLKeyRepository keyItemRepository;

	@Autowired
	private CLFolderRepository folderRepository;

	@Bean
	public CertificateLibrarian certificateLibrarian() {
		return new SimpleCertificateLibrarian(certificateItemRepository, keyItemRepository, folderRepository);
	}
}
