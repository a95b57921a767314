/*
 * Describes a trust service bound to one certificate by a name and a type URI, stored in
 * t_serviceinformation. The type defaults to the unspecified service type. The static select finds
 * a record by type. Every setter goes through willChange and skips the assignment when it returns
 * false.
 */
package de.obvara.model.common.security;

import de.obvara.jpa.common.IdObject;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Query;
import jakarta.persistence.Table;

import java.util.List;

@Entity
@Table(name = "t_serviceinformation")
public class ServiceInformation extends IdObject {

	public static final String TYPE_UNSPECIFIED = "http://uri.etsi.org/TrstSvc/Svctype/unspecified";

	/**
	 * Returns the first row whose type matches exactly, or null when none does. The query has no
	 * ORDER BY, so when several rows share a type, the database decides which one comes back.
	 */
	public static ServiceInformation select(EntityManager em, String type) {
		Query query = em.createQuery("SELECT o FROM ServiceInformation o WHERE o.type = :type"); //$NON-NLS-1$
		query.setParameter("type", type); //$NON-NLS-1$
		List<ServiceInformation> objects = query.getResultList();
		if (objects.size() > 0) {
			return objects.get(0);
		}
		return null;
	}

	/**
	 * Lazy and without cascade, so the certificate must already be persisted when this record is
	 * saved.
	 */
	@OneToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "fk_certificate", nullable = false)
	private Certificate certificate;

	@Column(name = "c_type", nullable = false)
	private String type = TYPE_UNSPECIFIED;

	@Column(name = "c_name", nullable = false)
	private String name;

	public ServiceInformation() {
		// nothing to do
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setCertificate(Certificate certificate) {
		if (willChange("certificate", null, null)) { //$NON-NLS-1$
			this.certificate = certificate;
		}
	}

	public void setName(String name) {
		if (!willChange("name", null, null)) { //$NON-NLS-1$
			return;
		}
		this.name = name;
	}

	public void setType(String type) {
		if (!willChange("type", null, null)) { //$NON-NLS-1$
			return;
		}
		this.type = type;
	}

}
