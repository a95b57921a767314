package de.obvara.security.certstore.library.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certstore.node.CertStoreNodeTools;
import de.obvara.security.certstore.node.DefaultCertificateNode;
import de.obvara.security.certstore.node.ICertStoreContainerNode;
import de.obvara.security.certstore.node.ICertStoreNode;
import de.obvara.security.certstore.node.IMutableCertStoreContainerNode;
import de.obvara.security.certstore.node.ListCertStoreContainerNode;
import de.obvara.security.certstore.node.MutableListCertStoreContainerNode;
import de.obvara.security.virtualkeystore.TestIdentity;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The certificate store as a tree. A provider contributes a group to the
 * {@link DefaultCertificateLibrary}; a certificate is imported through the library root, found by
 * certificate and by path, and removed again.
 */
class DefaultCertificateLibraryTest {

	@Test
	void certificateImportedFoundAndRemoved() throws Exception {
		IX509Certificate certificate = TestIdentity.create("Library Test").getCertificate();
		// A null parent: the node is placed by the library when it is added.
		MutableListCertStoreContainerNode custom = new MutableListCertStoreContainerNode(null);
		custom.setName("Custom");
		DefaultCertificateLibrary library = new DefaultCertificateLibrary();
		// The provider returns a container whose only child is the "Custom" group.
		library.addCertStoreNodeProvider(() -> new ListCertStoreContainerNode(null, new ArrayList<>(List.of(custom))));

		IMutableCertStoreContainerNode root = library.getCertStoreNode();
		DefaultCertificateNode node = new DefaultCertificateNode(null, certificate);
		// Added at the library root, not at the group. The library picks the provider's group as
		// the parent.
		root.addChild(node);

		// the certificate went into the provider's group
		assertSame(custom, node.getParent());
		// No name was set, so the name comes from the certificate.
		assertEquals("Library Test", node.getName());
		ICertStoreContainerNode top = library.getCertStoreNode();
		assertSame(node, CertStoreNodeTools.findNode(top, certificate));
		// A path is the group name and the node name, joined by "/".
		assertSame(node, top.get("Custom/Library Test"));
		assertTrue(CertStoreNodeTools.getCertificates(top).contains(certificate));
		// a key search does not take a plain certificate
		assertNull(CertStoreNodeTools.findNode(top, certificate, true));

		root.removeChild(node);
		// Fetched again from the library after removal, so the library is actually updated and no
		// old view is being checked.
		ICertStoreNode gone = CertStoreNodeTools.findNode(library.getCertStoreNode(), certificate);
		assertNull(gone);
		// The removal also empties the provider's group.
		assertEquals(0, custom.size());
	}
}
