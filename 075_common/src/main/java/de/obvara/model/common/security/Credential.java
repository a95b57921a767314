package de.obvara.model.common.security;

import de.obvara.jpa.common.TrackedPersistentObject;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

/**
 * A class for system verification information.
 * 
 * This instance may be used as a root instance for concrete credential
 * implementations.
 * 
 * 
 */
@Entity
@Table(name = "t_credential")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "c_type", discriminatorType = DiscriminatorType.CHAR)
public class Credential extends TrackedPersistentObject {

	/**
	 * A conventional context constant that represents an authentication proof.
	 * 
	 */
	public final static String CONTEXT_AUTHENTICATE = "authenticate";

	/**
	 * A user is required, so a credential cannot be stored without one.
	 */
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "fk_user", nullable = false)
	@Deprecated
	private User user;

	/**
	 * Begin of the validity period of this credential.
	 * 
	 * The credential is not valid until at least this timestamp.
	 * 
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "c_valid_from", nullable = true)
	private Date validFrom;

	/**
	 * End of the validity period of this credential.
	 * 
	 * The credential is not valid from this timestamp onwards.
	 * 
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "c_valid_to", nullable = true)
	private Date validTo;

	@Column(name = "c_context")
	private String context;

	protected Credential() {
		super();
	}

	/**
	 * Sets only this side of the link. Use setUser to keep the user's credential list in step.
	 */
	public void basicSetUser(User pUser) {
		if (!willChange("user", null, null)) {
			return;
		}
		this.user = pUser;
	}

	public String getContext() {
		return context;
	}

	/**
	 * @return Returns the user.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @return Returns the validFrom.
	 */
	public Date getValidFrom() {
		return validFrom;
	}

	/**
	 * @return Returns the validTo.
	 */
	public Date getValidTo() {
		return validTo;
	}

	public void setContext(String context) {
		if (!willChange("context", null, null)) {
			return;
		}
		this.context = context;
	}

	/**
	 * Moves this credential from the old user's list to the new one before and after updating the
	 * field.
	 */
	public void setUser(User pUser) {
		if (user == pUser) {
			return;
		}

		if (user != null) {
			user.basicRemoveCredential(this);
		}
		basicSetUser(pUser);
		if (user != null) {
			user.basicAddCredential(this);
		}
	}

	/**
	 * @param validFrom
	 *            The validFrom to set.
	 */
	public void setValidFrom(Date validFrom) {
		if (!willChange("validFrom", null, null)) {
			return;
		}
		this.validFrom = validFrom;
	}

	/**
	 * @param pValidTo
	 *            The validTo to set.
	 */
	public void setValidTo(Date pValidTo) {
		if (!willChange("validTo", null, null)) {
			return;
		}
		this.validTo = pValidTo;
	}

}
