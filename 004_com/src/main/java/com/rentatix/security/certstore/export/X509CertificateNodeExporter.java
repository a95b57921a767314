/*
 * Export processor for X.509 certificate nodes. Before the device processor runs, it puts the
 * node's certificate and a key accessor into the device args. The accessor looks up the node's
 * private key support only when getKey is called. So filling the args does not fail for a node
 * without an exportable key; only a later getKey call does.
 */
package com.rentatix.security.certstore.export;

import com.rentatix.security.certificate.export.IKeyAccess;
import com.rentatix.security.certstore.CertificateNodeTools;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IPrivateKeySupport;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

import java.security.PrivateKey;

public class X509CertificateNodeExporter extends CommonCertificateNodeExporter {

	public X509CertificateNodeExporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void fillDeviceArgs(IArgs args) throws Exception {
		args.put("certificate", getCertificate()); //$NON-NLS-1$
		args.put("privateKey", getPrivateKey()); //$NON-NLS-1$
	}

	protected IX509Certificate getCertificate() throws Exception {
		return getNode().getCertificate();
	}

	@Override
	public IX509CertificateNode getNode() {
		// The cast fails with ClassCastException if the node set on this exporter is not an
		// IX509CertificateNode.
		return (IX509CertificateNode)super.getNode();
	}

	protected IKeyAccess getPrivateKey() throws Exception {
		return new IKeyAccess() {

			public PrivateKey getKey(Secret secret) throws Exception {
				IPrivateKeySupport privateKeySupport = CertificateNodeTools
						.getPrivateKeySupport(getNode());
				if (privateKeySupport == null
						|| !privateKeySupport.canExportKey()) {
					throw new IllegalStateException("No key available."); //$NON-NLS-1$
				}
				return privateKeySupport.getPrivateKey(secret);
			}

			public boolean verifyPassword(Secret secret) {
				try {
					// Any exception from getKey, such as the missing-key IllegalStateException,
					// yields false, and so does a null key.
					return getKey(secret) != null;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}

}
