package de.obvara.aaa.authorization.acl;

import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthority;
import de.obvara.aaa.authenticate.impl.CommonAuthentication;
import de.obvara.aaa.authenticate.impl.SimpleAuthority;
import de.obvara.aaa.authorization.api.AccessDenied;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The scan order of {@link AclAuthorization}: instance, type, then everything.
 */
class AclAuthorizationTest {

	private static final SimpleObjectResource DOCUMENT = SimpleObjectResource.createFromString("document", "42");

	private static final SimpleOperation READ = new SimpleOperation("read");

	/**
	 * The authorities and the authenticated flag are fixed for the whole test.
	 */
	private static void authenticate(boolean authenticated, String... authorities) {
		AuthenticationProvider.get().setAuthentication(new CommonAuthentication() {
			@Override
			public Collection<? extends IAuthority> getAuthorities() {
				return List.of(authorities).stream().map(SimpleAuthority::new).toList();
			}

			@Override
			public boolean isAuthenticated() {
				return authenticated;
			}
		});
	}

	/**
	 * The operation is always "read", matching READ.
	 */
	private static void install(AclEntryInstaller installer, SimpleAclManager manager, String resource,
			String authority) {
		installer.setManager(manager);
		installer.setResource(resource);
		installer.setOperation("read");
		installer.setAuthority(authority);
		installer.install();
	}

	@AfterEach
	void clearAuthentication() {
		AuthenticationProvider.get().setAuthentication(null);
	}

	@Test
	void grantForTheTypeOverridesDenialForTheInstance() {
		SimpleAclManager manager = new SimpleAclManager();
		// The denial on the instance is scanned first but does not end the scan, and the grant on
		// the type decides.
		install(new Deny(), manager, "document:42", "users");
		install(new Grant(), manager, "document:*", "users");
		authenticate(true, "users");
		// Passes only if checkAccess throws no AccessDenied.
		new AclAuthorization(manager, true).checkAccess(DOCUMENT, READ);
	}

	@Test
	void entryWithoutOperationDoesNotMatchAnOperation() {
		SimpleAclManager manager = new SimpleAclManager();
		// an entry configured without an operation, ahead of the grant for reading
		AclEntryInstaller installer = new Deny();
		// No setOperation call, so this entry must not match "read". Otherwise the denial would
		// win, since it comes ahead of the grant.
		installer.setManager(manager);
		installer.setResource("document:42");
		installer.setAuthority("users");
		installer.install();
		install(new Grant(), manager, "document:42", "users");
		authenticate(true, "users");
		new AclAuthorization(manager, true).checkAccess(DOCUMENT, READ);
	}

	@Test
	void denialWithoutGrantAndUnauthenticatedAreDenied() {
		SimpleAclManager manager = new SimpleAclManager();
		// Denial for every resource and authority, with no grant to outweigh it.
		install(new Deny(), manager, "*:*", "*");
		authenticate(true, "users");
		// no grant anywhere: the denial for all resources counts, even with denyIfNotFound off
		assertThrows(AccessDenied.class, () -> new AclAuthorization(manager, false).checkAccess(DOCUMENT, READ));
		// no entry at all is granted unless denyIfNotFound is set
		new AclAuthorization(new SimpleAclManager(), false).checkAccess(DOCUMENT, READ);
		assertThrows(AccessDenied.class,
				() -> new AclAuthorization(new SimpleAclManager(), true).checkAccess(DOCUMENT, READ));
		// An unauthenticated caller is denied even where an empty ACL would otherwise grant.
		authenticate(false, "users");
		assertThrows(AccessDenied.class,
				() -> new AclAuthorization(new SimpleAclManager(), false).checkAccess(DOCUMENT, READ));
	}

}
