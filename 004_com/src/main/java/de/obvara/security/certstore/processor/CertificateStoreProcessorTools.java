/*
 * Static helpers that put certificates and private keys into the certificate library's node tree.
 * Group paths are slash-separated and are found or created one segment at a time. Each import is
 * an argument map whose "device" InstanceSpec names an importer factory, run through
 * FunctorTools.perform under CertificateImporterFactory.ID. importAll loads a keystore from a
 * locator, skips certificates already under the target node, and imports entries with private keys
 * and plain certificates as two separate batches.
 */
package de.obvara.security.certstore.processor;

import com.rentatix.security.certstore.certs.CertificateImporterFactory;
import com.rentatix.security.certstore.certs.entity.SimpleCertificateImporterFactory;
import com.rentatix.security.certstore.certs.entity.SimpleKeyImporterFactory;
import com.rentatix.security.certstore.certs.keystore.KeystoreCertificateImporterFactory;
import com.rentatix.security.certstore.certs.keystore.KeystoreIDCertificateImporterFactory;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.certstore.library.core.CertificateLibrary;
import de.obvara.security.certstore.node.CertStoreNodeFactory;
import de.obvara.security.certstore.node.CertStoreNodeTools;
import de.obvara.security.certstore.node.ICertStoreContainerNode;
import de.obvara.security.certstore.node.ICertStoreNode;
import de.obvara.security.certstore.node.IMutableCertStoreContainerNode;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateStoreProcessorTools {

	private static final Logger Log = LoggerFactory
			.getLogger(CertificateStoreProcessorTools.class);

	/**
	 * Recurses one segment per call: for "a/b" it finds or creates group "a" under parent, then
	 * resolves "b" under "a" and returns that node. Empty segments, as in "/a" or "a//b", stay on
	 * the current node, and a trailing slash ("a/") returns "a". An existing child with the
	 * segment's name that is not a mutable container raises IllegalArgumentException.
	 */
	protected static IMutableCertStoreContainerNode createGroupNode(
			IMutableCertStoreContainerNode parent, String path) {
		String localName = null;
		String tail = null;

		int delimIndex = path.indexOf("/");
		if (delimIndex < 0) {
			localName = path;
		} else {
			localName = path.substring(0, delimIndex);
			tail = path.substring(delimIndex + 1);
		}

		IMutableCertStoreContainerNode node = null;
		if (StringTools.isEmpty(localName)) {
			node = parent;
		} else {
			ICertStoreNode child = parent.getChild(localName);
			if ((child != null) && !(child instanceof IMutableCertStoreContainerNode)) {
				throw new IllegalArgumentException("invalid node name - no group: "
						+ localName);
			}
			node = (IMutableCertStoreContainerNode) child;
			if (node == null) {
				IMutableCertStoreContainerNode group = CertStoreNodeFactory.get(parent)
						.createContainerNode();
				group.setName(localName);
				parent.addChild(group);
				node = group;
			}
		}

		if (StringTools.isEmpty(tail)) {
			return node;
		} else {
			return createGroupNode(node, tail);
		}
	}

	public static ICertStoreContainerNode getCertificateContainerNode(
			ICertStoreContainerNode parent, String nodePath, boolean create) {
		// The lookup result is cast to a container, so a path naming a non-container node fails
		// here with a ClassCastException.
		ICertStoreContainerNode node = (ICertStoreContainerNode) parent.get(nodePath);
		// A missing node is created only when create is true and the parent is mutable; in all
		// other cases the result is null.
		if ((node == null) && create) {
			if (parent instanceof IMutableCertStoreContainerNode) {
				node = createGroupNode((IMutableCertStoreContainerNode) parent, nodePath);
			}
		}
		return node;
	}

	public static ICertStoreContainerNode getCertificateContainerNode(String nodePath,
			boolean create) {
		ICertStoreContainerNode library = CertificateLibrary.get().getCertStoreNode();
		return getCertificateContainerNode(library, nodePath, create);
	}

	public static List<ICertStoreNode> importAll(ILocator locator,
			final IMutableCertStoreContainerNode parentNode) throws KeyStoreException,
			IOException {
		// Certificates already under parentNode form the exclusion set, so importing the same
		// keystore again brings in only new entries.
		final Set<IX509Certificate> excluded = CertStoreNodeTools.getCertificates(
				parentNode);
		IX509CertificateFilter filter = new IX509CertificateFilter() {

			@Override
			public boolean accept(IX509Certificate certificate) {
				return !excluded.contains(certificate);
			}

			@Override
			public boolean isX509NonRepudiation() {
				return false;
			}
		};
		IKeyStore facade = KeyStoreFactory.get().create(locator);
		// The keystore must be loaded before its certificate provider is queried.
		facade.load();
		List<IX509Certificate> keySelectors = new ArrayList<IX509Certificate>();
		List<IX509Certificate> certSelectors = new ArrayList<IX509Certificate>();
		for (Iterator<IX509Certificate> i = facade
				.getCertificateProvider()
				.lookupCertificates(filter); i.hasNext();) {
			IX509Certificate entity = i.next();
			// Public key certificates that have a private key go to the key import; every other
			// entry is imported as a plain certificate.
			if ((entity instanceof IX509PublicKeyCertificate)
					&& PrivateKeyTools.hasPrivateKey((IX509PublicKeyCertificate) entity)) {
				keySelectors.add(entity);
			} else {
				certSelectors.add(entity);
			}
		}
		List<ICertStoreNode> result = new ArrayList<ICertStoreNode>();
		// Key nodes are added before certificate nodes, so the returned list holds keys first,
		// then certificates.
		result
				.addAll(importKeys(locator, keySelectors,
						parentNode));
		result.addAll(importCertificates(locator, certSelectors,
				parentNode));
		return result;
	}

	public static List<ICertStoreNode> importAll(ILocator locator, String parentPath)
			throws KeyStoreException, IOException {
		// The parent path is created if missing, and the result is cast to a mutable container for
		// the import.
		IMutableCertStoreContainerNode parentNode = (IMutableCertStoreContainerNode) getCertificateContainerNode(
				parentPath, true);
		return importAll(locator, parentNode);
	}

	/**
	 * Name, destination and trust flag go on the outer args, while the certificate rides on the
	 * SimpleCertificateImporterFactory device spec. Returns the first created node, or null when
	 * the importer yields nothing; importer exceptions propagate to the caller.
	 */
	public static ICertStoreNode importCertificate(IX509Certificate certificate,
			String name, Object parentNodeOrPath, boolean trusted) throws Exception {
		Args args = Args.create();
		args.put("nodeName", name);
		args.put("destinationNode", parentNodeOrPath);
		args.put("trusted", trusted);

		InstanceSpec<?> specDevice = InstanceSpec.createFromFactory(Object.class,
				SimpleCertificateImporterFactory.ID, Args.create());
		specDevice.getArgs().put("certificate", certificate);
		InstanceSpec.put(
				args,
				"device",
				specDevice);

		List<ICertStoreNode> result = FunctorTools.perform(
				CertificateImporterFactory.ID,
				args);
		if ((result != null) && !result.isEmpty()) {
			return result.get(0);
		}
		return null;
	}

	private static List<ICertStoreNode> importCertificates(ILocator locator,
			List<IX509Certificate> selectors, IMutableCertStoreContainerNode parentNode) {
		// An empty batch returns at once without running the importer.
		if (selectors.isEmpty()) {
			return Collections.emptyList();
		}
		Args args = Args.create();
		args.put("destinationNode", parentNode);

		InstanceSpec<?> specDevice = InstanceSpec.createFromFactory(Object.class,
				KeystoreCertificateImporterFactory.ID, Args.create());
		specDevice.getArgs().put("locator", locator);
		specDevice.getArgs().put("selectors", selectors);
		// Plain certificates are imported with copy false, while importKeys passes true.
		specDevice.getArgs().put("copy", Boolean.FALSE);
		InstanceSpec.put(
				args,
				"device",
				specDevice);

		try {
			return FunctorTools.perform(CertificateImporterFactory.ID,
					args);
		} catch (FunctorException e) {
			Log.warn(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	public static ICertStoreNode importKey(PrivateKey key, Secret password,
			IX509PublicKeyCertificate certificate,
			String name, Object parentNodeOrPath, boolean trusted)
			throws Exception {
		Args args = Args.create();
		args.put("nodeName", name);
		args.put("destinationNode", parentNodeOrPath);
		args.put("trusted", trusted);

		InstanceSpec<?> specDevice = InstanceSpec.createFromFactory(Object.class,
				SimpleKeyImporterFactory.ID, Args.create());
		// The single certificate is passed under "certificateChain" beside the key and its
		// password; the result is reduced to the first node as in importCertificate.
		specDevice.getArgs().put("certificateChain", certificate);
		specDevice.getArgs().put("privateKey", key);
		specDevice.getArgs().put("password", password);
		InstanceSpec.put(
				args,
				"device",
				specDevice);

		List<ICertStoreNode> result = FunctorTools.perform(
				CertificateImporterFactory.ID,
				args);
		if ((result != null) && !result.isEmpty()) {
			return result.get(0);
		}
		return null;
	}

	private static List<ICertStoreNode> importKeys(ILocator locator,
			List<IX509Certificate> selectors, IMutableCertStoreContainerNode parentNode) {
		if (selectors.isEmpty()) {
			return Collections.emptyList();
		}
		Args args = Args.create();
		args.put("destinationNode", parentNode);

		InstanceSpec<?> specDevice = InstanceSpec.createFromFactory(Object.class,
				KeystoreIDCertificateImporterFactory.ID, Args.create());
		specDevice.getArgs().put("locator", locator);
		specDevice.getArgs().put("selectors", selectors);
		specDevice.getArgs().put("copy", Boolean.TRUE);
		InstanceSpec.put(
				args,
				"device",
				specDevice);

		try {
			return FunctorTools.perform(CertificateImporterFactory.ID,
					args);
		} catch (FunctorException e) {
			Log.warn(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Resolves the group path with create set to true, so a missing group is created as a side
	 * effect of the check; any exception yields false.
	 */
	public static boolean isValidLocation(String groupName) {
		boolean ret = false;

		try {
			ICertStoreContainerNode node = CertificateStoreProcessorTools.getCertificateContainerNode(
					groupName, true);
			ret = node != null;
		} catch (Exception e) {
			//can't do nothing
		}
		return ret;
	}
}
