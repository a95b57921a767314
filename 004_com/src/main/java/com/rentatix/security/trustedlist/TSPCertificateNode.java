/*
 * A certificate tree node for one trust service provider, named after it and immutable. Its
 * children are built on first request and cached: when the provider is also an
 * ICertificateProvider, each certificate it returns under the UNIQUE filter becomes an immutable,
 * trusted leaf node with this node as parent; otherwise there are no children. Children are sorted
 * by CertificateNodeTools, and equality adds a provider comparison to the inherited test.
 */
package com.rentatix.security.trustedlist;

import com.rentatix.security.certstore.CertificateNodeTools;
import com.rentatix.security.certstore.CommonCertificateContainerNode;
import com.rentatix.security.certstore.DefaultCertificateNode;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.tl.ITrustServiceProvider;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class TSPCertificateNode extends CommonCertificateContainerNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private List<ICertificateNode> children;

	private final ITrustServiceProvider provider;

	public TSPCertificateNode(ITrustServiceProvider provider) {
		setImmutable(true);
		this.provider = provider;
	}

	private void addCertificateChildNode(List<ICertificateNode> list,
			ITrustServiceProvider provider) {
		list.add(null);
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		if (children == null) {
			children = createChildren();
		}
		return children;
	}

	protected List<ICertificateNode> createChildren() {
		final List<ICertificateNode> list = new ArrayList<ICertificateNode>();
		// A provider that offers no certificates yields an empty list, which is still cached.
		if (getProvider() instanceof ICertificateProvider) {
			for (IX509Certificate cert : IterableTools
					.in(((ICertificateProvider) getProvider())
							.lookupCertificates(AllCertificateFilter.UNIQUE))) {
				DefaultCertificateNode node = new DefaultCertificateNode(cert);
				node.setImmutable(true);
				node.setTrusted(true);
				node.setParent(this);
				list.add(node);
			}
		}
		CertificateNodeTools.sort(list);
		return list;
	}

	/**
	 * Equal only if the inherited test passes and both nodes wrap providers that safeEquals finds
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof TSPCertificateNode)) {
			return false;
		}
		TSPCertificateNode other = (TSPCertificateNode) obj;
		if (!safeEquals(getProvider(), other.getProvider()))
			return false;
		return true;
	}

	@Override
	public String getName() {
		return getProvider().getName();
	}

	public ITrustServiceProvider getProvider() {
		return provider;
	}

}
