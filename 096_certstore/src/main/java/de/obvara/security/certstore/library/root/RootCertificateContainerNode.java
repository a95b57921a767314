/*
 * Lists every unique certificate from the TrustRepository's root certificate provider as a child
 * node. The children are built on first access and kept in a field. Every child is a
 * DefaultCertificateNode marked immutable and trusted, and parented to this container.
 */
package de.obvara.security.certstore.library.root;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.trustrepository.TrustRepository;
import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.security.certstore.node.CommonCertStoreContainerNode;
import de.obvara.security.certstore.node.DefaultCertificateNode;
import de.obvara.security.certstore.node.ICertStoreNode;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Node representing the trusted root certificates in {@link TrustRepository}.
 * 
 * 
 */
public class RootCertificateContainerNode extends CommonCertStoreContainerNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Filled once and never cleared in this class, so a refresh does not reload certificates added
	 * to the repository later.
	 */
	private List<ICertStoreNode> nodes;

	/**
	 * Marks the container immutable, which every child inherits through isImmutable, and sets the
	 * localized display name.
	 */
	public RootCertificateContainerNode(ICertStoreNodeProvider nodeProvider) {
		super(nodeProvider, true);
		setName(Msg.getString("CertificateStoreInstrument.LabelTrustedRootCertificates")); //$NON-NLS-1$
	}

	/**
	 * Leaves the name unset, so getName returns null until setName is called.
	 */
	public RootCertificateContainerNode(ICertStoreNodeProvider nodeProvider,
			boolean immutable) {
		super(nodeProvider, immutable);
	}

	@Override
	protected List<ICertStoreNode> basicGetChildren() {
		if (nodes == null) {
			nodes = createNodes();
		}
		return nodes;
	}

	/**
	 * Returns an empty list when the repository has no root certificate provider.
	 */
	protected List<ICertStoreNode> createNodes() {
		List<ICertStoreNode> result = new ArrayList<>();
		ICertificateProvider rootCertificates = TrustRepository.get()
				.getRootCertificates();
		if (rootCertificates != null) {
			// The AllCertificateFilter.UNIQUE filter passed to lookupCertificates selects the
			// certificates that become nodes.
			for (Iterator<IX509Certificate> i = rootCertificates
					.lookupCertificates(AllCertificateFilter.UNIQUE); i
					.hasNext();) {
				IX509Certificate certificate = i.next();
				DefaultCertificateNode node = new DefaultCertificateNode(
						getNodeProvider(), certificate);
				// Children are also immutable on their own, so they stay immutable even if
				// re-parented under a mutable container.
				node.setImmutable(true);
				node.setTrusted(true);
				node.setParent(this);
				result.add(node);
			}
		}
		return result;
	}

}
