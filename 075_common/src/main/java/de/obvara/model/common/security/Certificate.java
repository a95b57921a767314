package de.obvara.model.common.security;

import de.obvara.jpa.common.IdObject;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.FetchType;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Query;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.util.List;

/**
 * A certificate object.
 * 
 * 
 */
@Entity
@Table(name = "t_certificate")
public class Certificate extends IdObject implements IAttributeSupport {
	/**
	 * This field is static and not final, so reassigning it changes the default type for every
	 * Certificate created after that.
	 */
	static public String TYPE_X509 = "X509";

	/**
	 * @param em
	 * @param serial
	 * @return The first certificate with this serial or null
	 */
	public static Certificate select(EntityManager em, String serial) {
		// Serials are not unique in this query, and if several match, which one comes first is not
		// defined.
		Query query = em
				.createQuery("SELECT o FROM Certificate o WHERE o.serial = :serial");
		query.setParameter("serial", serial);
		List<Certificate> objects = query.getResultList();
		if (objects.size() > 0) {
			return objects.get(0);
		}
		return null;
	}

	@Column(name = "c_type", nullable = false)
	private String type = TYPE_X509;

	@Column(name = "c_subject", nullable = false)
	private String subject;

	@Column(name = "c_issuer", nullable = false)
	private String issuer;

	@Column(name = "c_serial", nullable = false)
	private String serial;

	@Column(name = "c_subjectkeyidentifier")
	private String subjectKeyIdentifier;

	/**
	 * Holds the encoded certificate bytes as given. The array is stored and returned by reference.
	 */
	@Column(name = "c_certificate", nullable = false)
	private byte[] certificate;

	/**
	 * The service information that uses this certificate (may be null).
	 * 
	 * The owner of this information is {@link ServiceInformation}.
	 */
	@OneToOne(mappedBy = "certificate", fetch = FetchType.LAZY, cascade = {
			CascadeType.ALL }, orphanRemoval = true)
	private ServiceInformation serviceInformation;

	/**
	 * Attributes are not persisted and are lost when the entity is reloaded.
	 */
	@Transient
	private AttributeMap attributes = new AttributeMap();

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.attribute.IAttributeSupport#getAttribute(java.lang.
	 * Object)
	 */
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public String getIssuer() {
		return issuer;
	}

	/**
	 * A string that represents the serial of the certificate uniquely.
	 * 
	 * @return a string that represents the serial of the certificate uniquely.
	 */
	public String getSerial() {
		return serial;
	}

	/**
	 * The service information that uses this certificate (may be null).
	 * 
	 * The owner of this information is {@link ServiceInformation}.
	 * 
	 * @return The service information that uses this certificate (may be null).
	 */
	public ServiceInformation getServiceInformation() {
		return serviceInformation;
	}

	public String getSubject() {
		return subject;
	}

	public String getSubjectKeyIdentifier() {
		return subjectKeyIdentifier;
	}

	public String getType() {
		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.attribute.IAttributeSupport#removeAttribute(java.lang
	 * .Object)
	 */
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.attribute.IAttributeSupport#setAttribute(java.lang.
	 * Object, java.lang.Object)
	 */
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setCertificate(byte[] data) {
		if (!willChange("certificate", null, null)) {
			return;
		}
		this.certificate = data;
	}

	public void setIssuer(String issuer) {
		if (!willChange("issuer", null, null)) {
			return;
		}
		this.issuer = issuer;
	}

	public void setSerial(String serial) {
		if (!willChange("serial", null, null)) {
			return;
		}
		this.serial = serial;
	}

	/**
	 * The service information that uses this certificate (may be null).
	 * 
	 * The owner of this information is {@link ServiceInformation}.
	 * 
	 * @param serviceInformation
	 *            a new value for the service information that uses this
	 *            certificate (may be null)
	 */
	public void setServiceInformation(ServiceInformation serviceInformation) {
		// Also sets the back reference on the owning ServiceInformation. Passing null clears only
		// this side.
		if (!willChange("serviceInformation", null, null)) {
			return;
		}
		this.serviceInformation = serviceInformation;
		if (serviceInformation != null) {
			serviceInformation.setCertificate(this);
		}
	}

	public void setSubject(String subject) {
		if (!willChange("subject", null, null)) {
			return;
		}
		this.subject = subject;
	}

	public void setSubjectKeyIdentifier(String subjectKeyIdentifier) {
		// Unlike the other setters, this one skips the willChange check, so the change is never
		// vetoed.
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

	public void setType(String type) {
		if (!willChange("type", null, null)) {
			return;
		}
		this.type = type;
	}

}
