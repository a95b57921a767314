package de.obvara.security.crl;

import java.io.IOException;
import java.util.List;

/**
 * A stored library of named {@link ICRL}s.
 */
public interface ICRLContainer {

	public boolean containsCRL(ICRL crl);

	/**
	 * Lets a caller check a name before createCRL, which picks a free name when given null.
	 */
	public boolean containsName(String name);

	/**
	 * Create and add a new CRL; a null name selects a free default name.
	 */
	public ICRL createCRL(String name);

	/**
	 * @return The CRL with this name or null.
	 */
	public ICRL getCRL(String name);

	/**
	 * @return A copy of the list of {@link ICRL}s.
	 */
	public List getCRLs();

	/**
	 * Reflects the container's "modify" permission, see Permissions.
	 */
	public boolean hasPermissionModify();

	/**
	 * Reflects the container's "update" permission.
	 */
	public boolean hasPermissionUpdate();

	public void removeCRL(ICRL crl);

	public void save() throws IOException;

	/**
	 * Update all CRLs from their remote locations.
	 */
	public void update() throws IOException;

}
