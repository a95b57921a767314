/*
 * Static helpers that resolve or build slash-separated group paths in the certificate library, and
 * import certificates and keys into a group node. Each import builds an argument map with a
 * destination node and a "device" instance spec that names a concrete importer factory. It then
 * runs the functor registered under CertificateImporterFactory.ID and reads back the created
 * nodes. A bulk import from a keystore locator skips certificates already under the target group,
 * imports certificates that have private keys before the plain ones, and then saves the
 * environment.
 */
package com.rentatix.security.certstore;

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
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CertificateStoreImplTools {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Splits off the first path segment, finds or creates that container, then recurses on the
	 * rest, returning the deepest node. Example "a/b/": target "a" and child "b/", then target "b"
	 * and child "", so the node for b is returned. An empty first segment, as in "/a", keeps
	 * parent and recurses with "a".
	 */
	protected static IMutableCertificateContainerNode createGroupNode(IMutableCertificateContainerNode parent, String groupName) {
		String target = null;
		String child = null;

		// A name without a slash is taken whole as the target, and child stays null.
		int ix = groupName.indexOf("/"); //$NON-NLS-1$
		if (ix < 0) {
			target = groupName;
		} else {
			target = groupName.substring(0, ix);
			child = groupName.substring(ix + 1);
		}
		// pointer to successor
		IMutableCertificateContainerNode p = null;
		IMutableCertificateContainerNode successor = null;

		if (StringTools.isEmpty(target)) {
			// [] / [child]
			p = parent;
		} else {
			ICertificateNode targetNode = parent.getChild(target);
			if (targetNode != null) {
				if (targetNode instanceof IMutableCertificateContainerNode) {
					p = (IMutableCertificateContainerNode) targetNode;
				} else {
					// A segment that names an existing child which is not a mutable container
					// stops the walk with IllegalArgumentException.
					throw new IllegalArgumentException("invalid node name - no group: " + target); //$NON-NLS-1$
				}
			} else {
				// target does not exists, create
				p = CertificateNodeFactory.get(parent).createContainerNode();
				// The new container comes from the node factory for parent; it is named and
				// attached before the walk continues below it.
				p.setName(target);
				parent.addChild(p);
			}
		}

		if (StringTools.isEmpty(child)) {
			successor = p;
		} else {
			// we need to create a successor
			successor = createGroupNode(p, child);
		}

		return successor;
	}

	/**
	 * Find the node that holds the given certificate
	 * 
	 * @param root
	 *            The root node for the search
	 * @param certificate
	 *            The certificate to search for
	 * @return The node that holds the certificate
	 */
	public static ICertificateNode findNode(ICertificateNode root, IX509Certificate certificate) {
		return CertificateStoreUtil.findNode(root, certificate, CertificateStoreUtil.NODETYPE_ANYCERTIFICATE);
	}

	public static IMutableCertificateContainerNode getCertificateContainerNode(IMutableCertificateContainerNode startNode, String groupName, boolean create) {
		// Tries a direct lookup of the whole path first. The path is built only when the lookup
		// fails and create is true; with create false, a missing group gives null.
		IMutableCertificateContainerNode node = (IMutableCertificateContainerNode) startNode.get(groupName);
		if (node == null && create) {
			node = createGroupNode(startNode, groupName);
		}

		return node;
	}

	public static IMutableCertificateContainerNode getCertificateContainerNode(String groupName, boolean create) {
		IMutableCertificateContainerNode startNode = CertificateStoreEnvironment.get().getCertificateLibrary();

		return getCertificateContainerNode(startNode, groupName, create);
	}

	private static IVirtualKeyStore getKeystore() {
		return CertificateStoreEnvironment.get().getVirtualKeystore();
	}

	private static IMutableCertificateContainerNode getLibrary() {
		return CertificateStoreEnvironment.get().getCertificateLibrary();
	}

	/**
	 * Iterative variant: splits on slashes and skips empty segments, so "/a//b" walks a and then
	 * b, creating containers as needed. A null library returns null before the null-name check.
	 */
	private static IMutableCertificateContainerNode getLocation(String groupName) {
		IMutableCertificateContainerNode node = getLibrary();
		if (node == null) {
			return null;
		}

		if (groupName == null) {
			throw new IllegalArgumentException("parentName must not be null"); //$NON-NLS-1$
		}

		// create all nodes as specified by the group path
		for (String name : groupName.split("/")) { //$NON-NLS-1$
			if (StringTools.isEmpty(name)) {
				continue;
			}
			ICertificateNode child = node.getChild(name);
			if (child == null) {
				child = CertificateNodeFactory.get(node).createContainerNode();
				child.setName(name);

				node.addChild(child);
			}
			if (child instanceof IMutableCertificateContainerNode) {
				node = (IMutableCertificateContainerNode) child;
			} else {
				throw new IllegalArgumentException("groupName points to a certificate"); //$NON-NLS-1$
			}
		}

		return node;
	}

	public static List<ICertificateNode> importAll(ILocator locator, IMutableCertificateContainerNode parent) throws KeyStoreException, IOException {
		// filter out certificates that are already in the store
		final Set<IX509Certificate> excluded = CertificateStoreUtil.getCertificates(parent);

		IX509CertificateFilter filter = new IX509CertificateFilter() {
			@Override
			public boolean accept(IX509Certificate certificate) {
				return !excluded.contains(certificate);
			}

			public boolean isX509NonRepudiation() {
				return false;
			}
		};

		// The same locator is later handed to both importers, which read from it themselves.
		IKeyStore keystore = KeyStoreFactory.get().create(locator);
		keystore.load();

		List<IX509Certificate> directs = new ArrayList<IX509Certificate>();
		List<IX509Certificate> indirects = new ArrayList<IX509Certificate>();

		for (Iterator<IX509Certificate> it = keystore.getCertificateProvider().lookupCertificates(filter); it.hasNext();) {
			IX509Certificate c = it.next();
			// A certificate counts as a key entry only when it is a public key certificate with a
			// private key; all others go to the certificate-only list.
			if (c instanceof IX509PublicKeyCertificate && PrivateKeyTools.hasPrivateKey((IX509PublicKeyCertificate) c)) {
				directs.add(c);
			} else {
				indirects.add(c);
			}
		}

		List<ICertificateNode> result = new ArrayList<ICertificateNode>();

		// first import all direct key certificates with the helper
		result.addAll(importKeys(locator, directs, parent));

		// import all the remaining certificates as "cert only"
		result.addAll(importCertificates(locator, indirects, parent));

		// Saves once, after both imports. A failing importer only logs and adds an empty list, so
		// the save still runs.
		save();
		return result;
	}

	public static List<ICertificateNode> importAll(ILocator locator, String groupName) throws KeyStoreException, IOException {
		// Creates any missing groups along the path before importing.
		IMutableCertificateContainerNode node = getCertificateContainerNode(groupName, true);

		return importAll(locator, node);
	}

	/**
	 * Imports one certificate through the simple certificate importer, passing the alias as node
	 * name and the trusted flag. Exceptions from the importer propagate to the caller.
	 */
	public static ICertificateNode importCertificate(IX509Certificate certificate, String alias, Object destination, boolean bTrusted) throws Exception {
		IArgs args = Args.create();

		args.put("nodeName", alias); //$NON-NLS-1$
		args.put("destinationNode", destination); //$NON-NLS-1$
		args.put("trusted", bTrusted); //$NON-NLS-1$

		InstanceSpec iSpec = InstanceSpec.createFromFactory(Object.class, SimpleCertificateImporterFactory.ID, Args.create());
		iSpec.getArgs().put("certificate", certificate); //$NON-NLS-1$
		InstanceSpec.put(args, "device", iSpec); //$NON-NLS-1$

		@SuppressWarnings("unchecked")
		List<ICertificateNode> nodes = (List<ICertificateNode>) FunctorTools.perform(CertificateImporterFactory.ID, args);
		// Only the first created node is returned. The result is null when the importer returns
		// null or an empty list.
		if (nodes == null || nodes.isEmpty()) {
			return null;
		}
		return nodes.get(0);
	}

	private static List<ICertificateNode> importCertificates(ILocator locator, List<IX509Certificate> certificates, IMutableCertificateContainerNode parent) {
		// An empty selection returns at once, without running the importer.
		if (certificates.isEmpty()) {
			return Collections.<ICertificateNode> emptyList();
		}

		IArgs args = Args.create();
		args.put("destinationNode", parent); //$NON-NLS-1$

		InstanceSpec iSpec = InstanceSpec.createFromFactory(Object.class, KeystoreCertificateImporterFactory.ID,
				Args.create());
		iSpec.getArgs().put("locator", locator);
		iSpec.getArgs().put("selectors", certificates);
		// Differs from importKeys only in the importer factory and in passing copy as false.
		iSpec.getArgs().put("copy", false);
		InstanceSpec.put(args, "device", iSpec);

		// A functor failure is logged and turned into an empty list, so importAll goes on.
		try {
			@SuppressWarnings("unchecked")
			List<ICertificateNode> result = (List<ICertificateNode>) FunctorTools.perform(CertificateImporterFactory.ID, args);
			return result;
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return Collections.<ICertificateNode> emptyList();
		}
	}

	/**
	 * Imports a private key with its certificate chain and password through the simple key
	 * importer. It returns the first created node, or null when none was created.
	 */
	public static ICertificateNode importKey(PrivateKey privateKey, Secret password, IX509PublicKeyCertificate certificateChain,
			String alias, Object destination, boolean bTrusted) throws Exception {
		IArgs args = Args.create();

		args.put("nodeName", alias); //$NON-NLS-1$
		args.put("destinationNode", destination); //$NON-NLS-1$
		args.put("trusted", bTrusted); //$NON-NLS-1$

		InstanceSpec iSpec = InstanceSpec.createFromFactory(Object.class, SimpleKeyImporterFactory.ID, Args.create());
		iSpec.getArgs().put("certificateChain", certificateChain);
		iSpec.getArgs().put("privateKey", privateKey);
		iSpec.getArgs().put("password", password);
		InstanceSpec.put(args, "device", iSpec);

		@SuppressWarnings("unchecked")
		List<ICertificateNode> nodes = (List<ICertificateNode>) FunctorTools.perform(CertificateImporterFactory.ID, args);
		if (nodes == null || nodes.isEmpty()) {
			return null;
		}
		return nodes.get(0);
	}

	private static List<ICertificateNode> importKeys(ILocator locator, List<IX509Certificate> certificates, IMutableCertificateContainerNode parent) {
		if (certificates.isEmpty()) {
			return Collections.<ICertificateNode> emptyList();
		}

		IArgs args = Args.create();
		args.put("destinationNode", parent); //$NON-NLS-1$

		InstanceSpec iSpec = InstanceSpec.createFromFactory(Object.class, KeystoreIDCertificateImporterFactory.ID,
				Args.create());
		iSpec.getArgs().put("locator", locator);
		iSpec.getArgs().put("selectors", certificates);
		// Key entries are passed with copy set to true, unlike certificate-only entries.
		iSpec.getArgs().put("copy", true);
		InstanceSpec.put(args, "device", iSpec);

		try {
			@SuppressWarnings("unchecked")
			List<ICertificateNode> result = (List<ICertificateNode>) FunctorTools.perform(CertificateImporterFactory.ID, args);
			return result;
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return Collections.<ICertificateNode> emptyList();
		}
	}

	/**
	 * Resolving a path creates any missing groups as a side effect. Any exception, such as a
	 * segment that names a certificate, gives false.
	 */
	public static boolean isValidLocation(String groupName) {
		boolean result = false;
		try {
			IMutableCertificateContainerNode node = getCertificateContainerNode(groupName, true);
			if (node != null) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	private static void save() {
		// Goes through the environment's save, which runs under its lock.
		CertificateStoreEnvironment.get().save();
	}
}
