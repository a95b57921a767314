package de.obvara.model.common.security;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.PrimaryKeyJoinColumn;
import jakarta.persistence.Query;
import jakarta.persistence.Table;

import java.util.List;

/**
 * A credential based on a {@link Certificate}.
 * 
 * 
 */
@Entity
@Table(name = "t_credentialcertificate")
@DiscriminatorValue("C")
@PrimaryKeyJoinColumn(name = "fk_credential")
public class CertificateCredential extends Credential {

	/**
	 * @param em
	 * @param context
	 * @param serial
	 * @return The first credential matching context and certificate serial or
	 *         null
	 */
	public static CertificateCredential select(EntityManager em,
			String context, String serial) {
		// Matches on both context and certificate serial. Returns null if nothing matches,
		// otherwise the first result.
		Query query = em
				.createQuery("SELECT o FROM CertificateCredential o WHERE (o.context = :context) and (o.certificate.serial = :serial)");
		query.setParameter("context", context);
		query.setParameter("serial", serial);
		List<CertificateCredential> objects = query.getResultList();
		if (objects.size() > 0) {
			return objects.get(0);
		}
		return null;
	}

	@OneToOne(optional = false, cascade = CascadeType.ALL)
	@JoinColumn(name = "fk_certificate", nullable = false)
	private Certificate certificate;

	/**
	 * 
	 * @return The certificate of this credential
	 */
	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Set the certificate of this credential.
	 * 
	 * @param certificate
	 */
	public void setCertificate(Certificate certificate) {
		if (!willChange("certificate", null, null)) {
			return;
		}
		this.certificate = certificate;
	}

}
