package de.obvara.security.certificate.info;

import javax.security.auth.x500.X500Principal;

/**
 * The display information of an X.500 principal: its name and its well known attributes.
 */
public class X500PrincipalInfo {

	private final X500Principal principal;

	private final X500SimpleName simpleName;

	/**
	 * A null principal is accepted; every getter then returns null, and so does toString.
	 */
	public X500PrincipalInfo(X500Principal principal) {
		super();
		this.principal = principal;
		this.simpleName = new X500SimpleName(principal);
	}

	public String getCommonName() {
		return simpleName.getCommonName();
	}

	/**
	 * The keys are attribute names for BCStyle, resolved through X500SimpleName.getByKey.
	 */
	public String getCountry() {
		return simpleName.getByKey("C");
	}

	public String getEMail() {
		return simpleName.getByKey("E");
	}

	public String getGivenName() {
		return simpleName.getByKey("GIVENNAME");
	}

	public String getLocality() {
		return simpleName.getByKey("L");
	}

	/**
	 * @return The whole name (RFC 2253) or null.
	 */
	public String getName() {
		return principal == null ? null : principal.getName();
	}

	public String getOrganization() {
		return simpleName.getByKey("O");
	}

	public String getOrganizationalUnit() {
		return simpleName.getByKey("OU");
	}

	public String getPseudonym() {
		return simpleName.getPseudonym();
	}

	public String getState() {
		return simpleName.getByKey("ST");
	}

	public String getSurname() {
		return simpleName.getByKey("SURNAME");
	}

	@Override
	public String toString() {
		return getName();
	}

}
