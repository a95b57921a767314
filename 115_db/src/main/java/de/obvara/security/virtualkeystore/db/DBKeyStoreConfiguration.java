/*
 * Spring configuration that brings the certificate and key tables up to date with a Liquibase
 * changelog and exposes the database keystore and its certificate provider as beans.
 * virtualKeyStore builds a DBKeyStore from the injected entity manager, repositories and private
 * key protection. certificateProvider wraps that store. The protection is
 * BuiltInPrivateKeyProtectionV1 unless a bean qualified "dbKeyStorePrivateKeyProtection" exists.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.file.DBNodeRepository;
import de.obvara.model.common.security.CertificateRepository;
import de.obvara.model.common.security.KeyRefRepository;
import de.obvara.model.common.security.KeyRepository;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;

import de.obvara.tools.liquibase.LiquibaseTools;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.PersistenceContext;

import liquibase.exception.LiquibaseException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DBKeyStoreConfiguration {

	/**
	 * The tables of the stored certificates and keys.
	 */
	public static final String CHANGELOG = "de/obvara/security/virtualkeystore/db/changelog.xml";

	@Autowired
	private EntityManagerFactory entityManagerFactory;

	/**
	 * A shared JPA EntityManager injected by the container, passed to the DBKeyStore.
	 */
	@PersistenceContext
	private EntityManager entityManager;

	@Autowired
	private DBNodeRepository nodeRepository;

	@Autowired
	private CertificateRepository certificateRepository;

	@Autowired
	private KeyRepository keyRepository;

	@Autowired
	private KeyRefRepository keyRefRepository;

	/**
	 * Because injection is optional, the field keeps this default when no qualified bean exists.
	 */
	@Autowired(required = false)
	@Qualifier("dbKeyStorePrivateKeyProtection")
	private IPrivateKeyProtection privateKeyProtection = new BuiltInPrivateKeyProtectionV1();

	/**
	 * Runs once when this configuration is initialized; a LiquibaseException propagates and stops
	 * startup.
	 */
	@PostConstruct
	public void updateDatabase() throws LiquibaseException {
		LiquibaseTools.updateDatabase(entityManagerFactory, CHANGELOG, null);
	}

	@Bean
	public ICertificateProvider certificateProvider() {
		// Within a @Configuration class, calling virtualKeyStore() returns the same singleton
		// bean, not a new store. The cast is needed because that method is declared as
		// IVirtualKeyStore.
		return new DBKeyStoreCertificateProvider((DBKeyStore) virtualKeyStore());
	}

	@Bean
	public IVirtualKeyStore virtualKeyStore() {
		return new DBKeyStore(entityManager, nodeRepository,
				certificateRepository, keyRepository, keyRefRepository,
				privateKeyProtection);
	}
}
