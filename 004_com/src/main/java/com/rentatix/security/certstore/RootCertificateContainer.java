/*
 * Container node whose children are the trusted root certificates of the security environment's
 * trust repository. The children are built on first access and then cached, so later changes to
 * the repository are not picked up by this instance. Each certificate becomes an immutable,
 * trusted DefaultCertificateNode parented to this container.
 */
package com.rentatix.security.certstore;

import com.rentatix.security.environment.SecurityEnvironment;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A container that manages trusted root certificates.
 * 
 * 
 */
public class RootCertificateContainer extends CommonCertificateContainerNode {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private List<ICertificateNode> nodes;

	public RootCertificateContainer() {
		super(true);
		// Only the no-argument constructor sets a display name; the match variant does not call
		// setName.
		setName(Msg.getString("CertificateStoreInstrument.LabelTrustedRootCertificates"));
	}

	public RootCertificateContainer(boolean match) {
		super(match);
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		if (nodes == null) {
			nodes = createNodes();
		}
		return nodes;
	}

	protected List<ICertificateNode> createNodes() {
		List<ICertificateNode> result = new ArrayList<ICertificateNode>();
		ICertificateProvider provider = SecurityEnvironment.get()
				.getTrustRepository().getRootCertificates();
		// Without a root provider the result is empty, and the empty list is cached like any
		// other.
		if (provider != null) {
			Iterator<IX509Certificate> i = provider
					.lookupCertificates(AllCertificateFilter.UNIQUE);
			while (i.hasNext()) {
				IX509Certificate cert = i.next();
				DefaultCertificateNode node = new DefaultCertificateNode(cert);
				node.setImmutable(true);
				node.setTrusted(true);
				node.setParent(this);
				result.add(node);
			}
		}
		return result;
	}

}
