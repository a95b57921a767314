/*
 * Spring configuration that, once its fields are injected, runs two Liquibase changelogs through
 * the JPA entity manager factory and then exposes a CertificateLibrarian bean built on the three
 * library repositories.
 */
package de.obvara.security.certstore.store.db;

import de.obvara.security.certstore.store.db.manage.CertificateLibrarian;
import de.obvara.security.certstore.store.db.manage.SimpleCertificateLibrarian;
import de.obvara.security.certstore.store.db.model.CLCertificateRepository;
import de.obvara.security.certstore.store.db.model.CLFolderRepository;
import de.obvara.security.certstore.store.db.model.CLKeyRepository;
import de.obvara.security.virtualkeystore.db.DBKeyStoreConfiguration;
import de.obvara.tools.liquibase.LiquibaseTools;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.EntityManagerFactory;

import liquibase.exception.LiquibaseException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DBCertStoreConfiguration {

	/**
	 * The tables of the certificate library, on top of those of the stored certificates.
	 */
	public static final String CHANGELOG = "de/obvara/security/certstore/store/db/changelog.xml";

	@Autowired
	private EntityManagerFactory entityManagerFactory;

	@Autowired
	private CLCertificateRepository certificateItemRepository;

	@Autowired
	private CLKeyRepository keyItemRepository;

	@Autowired
	private CLFolderRepository folderRepository;

	@PostConstruct
	public void updateDatabase() throws LiquibaseException {
		// The key store changelog runs first, so the tables that library entries point at exist
		// before this module's own changelog is applied.
		LiquibaseTools.updateDatabase(entityManagerFactory, DBKeyStoreConfiguration.CHANGELOG, null);
		LiquibaseTools.updateDatabase(entityManagerFactory, CHANGELOG, null);
	}

	/**
	 * The librarian shares the injected repositories; the entity manager factory is used only for
	 * the schema update above.
	 */
	@Bean
	public CertificateLibrarian certificateLibrarian() {
		return new SimpleCertificateLibrarian(certificateItemRepository, keyItemRepository, folderRepository);
	}
}
