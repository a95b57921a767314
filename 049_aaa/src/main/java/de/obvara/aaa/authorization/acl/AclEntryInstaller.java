/*
 * Bean that adds one access control entry to the injected ACL manager when the container calls
 * install after construction and injection. The resource and operation strings are parsed into
 * objects. The entry is appended to the list the manager returns for that resource, so entries
 * from several installers for one resource accumulate in installation order.
 */
package de.obvara.aaa.authorization.acl;

import de.obvara.aaa.resource.IOperation;
import de.obvara.aaa.resource.IResource;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A spring bean providing a single entry into the ACL list. The real installer
 * classes {@link Grant} and {@link Deny} are subclasses of this one.
 * 
 * 
 */
public class AclEntryInstaller {

	@Autowired
	private IAclManager manager;

	private String authority;

	private String resource;

	private String operation;

	/**
	 * Defaults to a grant rule; Deny sets it to false in its constructor.
	 */
	private boolean grant = true;

	public String getAuthority() {
		return authority;
	}

	public IAclManager getManager() {
		return manager;
	}

	public String getOperation() {
		return operation;
	}

	public String getResource() {
		return resource;
	}

	@PostConstruct
	public void install() {
		IResource tmpResource = SimpleObjectResource.parse(getResource());
		IOperation tmpOperation = SimpleOperation.parse(getOperation());
		String tmpAuthority = getAuthority();
		AccessControlEntry entry = new AccessControlEntry(tmpOperation,
				tmpAuthority, isGrant());
		getManager().getAccessControlList(tmpResource).addAccessControlEntry(
				entry);
	}

	public boolean isGrant() {
		return grant;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public void setGrant(boolean grant) {
		this.grant = grant;
	}

	public void setManager(SimpleAclManager manager) {
		this.manager = manager;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

}
