/*
 * Export wizard for X.509 certificate nodes that prepares the arguments for the nested device
 * selection wizard. fillDeviceArgs always adds the certificate and a key accessor. When the node
 * has no private key support, or its key cannot be exported, it also adds a selector that hides
 * every exporter factory implementing IKeyExporterFactory. The accessor resolves the key support
 * again on each getKey call.
 */
package com.rentatix.security.certstore.export;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.IProcessorFactorySelector;
import com.rentatix.security.certificate.export.ICertificateExporter;
import com.rentatix.security.certificate.export.IKeyAccess;
import com.rentatix.security.certificate.export.IKeyExporterFactory;
import com.rentatix.security.certstore.CertificateNodeTools;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IPrivateKeySupport;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

public class X509CertificateNodeExporterWizard extends
		CommonCertificateNodeExporterWizard {

	public X509CertificateNodeExporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	protected void fillDeviceArgs(IArgs args) throws Exception {
		IPrivateKeySupport privateKeySupport = CertificateNodeTools
				.getPrivateKeySupport(getNode());
		if (privateKeySupport == null || !privateKeySupport.canExportKey()) {
			// allow only exporters that do not need the private key
			args.put("availableCertificateExporters", //$NON-NLS-1$
					new IProcessorFactorySelector() {
						public IFactory[] getProcessorFactories() {
							// The lookup happens on each call to getProcessorFactories rather than
							// once in fillDeviceArgs.
							IFactory[] factories = Outlet.get()
									.lookupFactories(
											ICertificateExporter.class);
							List<IFactory> filtered = new ArrayList<IFactory>();
							for (IFactory factory : factories) {
								// For example, with three exporter factories found, one of which
								// implements IKeyExporterFactory, the selector returns the other
								// two in lookup order.
								if (!(factory instanceof IKeyExporterFactory)) {
									filtered.add(factory);
								}
							}
							return filtered
									.toArray(new IFactory[filtered.size()]);
						}
					});
		}
		args.put("certificate", getCertificate()); //$NON-NLS-1$
		// The key accessor is added even when the key cannot be exported. Its getKey then throws
		// IllegalStateException and verifyPassword returns false.
		args.put("privateKey", getPrivateKey()); //$NON-NLS-1$
	}

	protected IX509Certificate getCertificate() throws Exception {
		return getNode().getCertificate();
	}

	@Override
	public IX509CertificateNode getNode() {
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
					// A null key counts as a failed check, just like an exception.
					return getKey(secret) != null;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
}
