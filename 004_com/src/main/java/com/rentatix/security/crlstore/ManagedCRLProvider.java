package com.rentatix.security.crlstore;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IUpdateResult;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.crl.common.CrlTools;
import de.obvara.security.tools.X500NameTools;
import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.Origin;
import de.obvara.tools.function.OnError;
import de.obvara.tools.function.Predicates;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * A {@link ICRLProvider} that uses the already existing crl store for lookup.
 * 
 * If no CRL can be matched by a {@link IX509CRLSelector}, the CRL is looked up
 * by its url. If no node holds that url, the url is added to a node in the
 * standard node, which is created if necessary.
 * 
 * If update of CRLs is allowed, expired instances will get updated.
 */
public class ManagedCRLProvider implements ICRLProvider,
		IOriginProvider<IX509CRL> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Add all nodes in a top down order
	 * 
	 * @param node
	 *            the root node
	 * @return
	 */
	protected Stream<ICRLNode> collectNodes(ICRLNode node) {
		// Pre-order walk: the node first, then each child subtree depth first, so parents are
		// matched before their descendants.
		return Stream.concat(
				Stream.of(node), 
				StreamingTools.safeStream(node.getChildren())
					.flatMap(this::collectNodes));
	}

	/**
	 * Return a reasonable display name for the crl.
	 * 
	 * @param selector
	 * 
	 * @return The display {@link String}
	 */
	protected String createName(IX509CRLSelector selector) {
		String result = null;
		Collection<X500Principal> certificateIssuers = selector.getIssuers();
		// Only the first issuer is used. Its CN is preferred, and the full principal string is the
		// fallback when there is no CN; with no issuers the result is null.
		if (certificateIssuers != null && certificateIssuers.size() > 0) {
			X500Principal principal = certificateIssuers.iterator().next();
			result = X500NameTools.getComponentString(principal, BCStyle.CN);
			if (result == null) {
				result = principal.toString();
			}
		}
		return result;
	}

	/**
	 * Try to create a new node with a given name. That new node should be
	 * included in the store. If update of crls is allowed, it must be populated
	 * with a fresh CRL instance.
	 * 
	 * @param selector
	 * @param url
	 * @return
	 */
	protected IX509CRLNode createNode(IX509CRLSelector selector, String url) {
		// Without a standard node no node can be created, and handleURL then yields no CRL.
		if (getStandardNode() == null) {
			return null;
		}
		IX509CRLNode crlNode = null;
		String name = createName(selector);
		if (name != null) {
			// A child with the same name is reused, so another URL for the same issuer CN is added
			// to the existing node.
			crlNode = (IX509CRLNode) getStandardNode().getChild(name);
		}
		if (crlNode == null) {
			crlNode = getStandardNode().createCRLNode();
			if (name != null) {
				crlNode.setName(name);
			}
		}
		if (crlNode == null) {
			return null;
		}
		crlNode.addURL(url);
		// update the CRL data from the url
		if (isUpdateCRLs() && crlNode.canUpdate() && crlNode.mayUpdate()) {
			try {
				update(crlNode, true);
				// adjustName runs only after a successful update, since an IOException skips it.
				crlNode.adjustName();
			} catch (IOException e) {
				// TODO report
			}
		}
		// Used only when adjustName left the node without a name; createUniqueName avoids clashing
		// with sibling names.
		if (crlNode.getName() == null && name != null) {
			// give the node a unique name within its parent
			String validName = crlNode.getParent().createUniqueName(name);
			if (validName != null)
				crlNode.setName(validName);
		}
		// The store is saved even when the update failed, so the new URL is kept.
		save();
		return crlNode;
	}

	/**
	 * The library to search for a CRL.
	 * 
	 * @return
	 */
	protected ICRLNode getLibrary() {
		return CRLStoreEnvironment.get().getCRLLibrary();
	}

	/**
	 * Return a single node starting at node that contains the url.
	 * 
	 * @param url
	 * @param startNode
	 * @return
	 * @throws IOException
	 */
	protected IX509CRLNode getMatchingCRLNode(String url, ICRLNode startNode)
			throws IOException {
		if (startNode == null) {
			return null;
		}

		// Returns the first node in pre-order that holds the URL, so a shallower node wins over a
		// deeper one.
		return collectNodes(startNode)
				// first filter instances of IX509CRLNode
				.filter(IX509CRLNode.class::isInstance)
				// then cast to that type
				.map(IX509CRLNode.class::cast)
				// need an instance with url
				.filter(node -> node.containsURL(url))
				// only return the first node
				.findFirst()
				// use null if nothing was found
				.orElse(null);
	}

	/**
	 * A stream of {@link IX509CRL} objects matching the {@link IX509CRLSelector}
	 * searching from the startNode.
	 * 
	 * @param selector
	 * @param acceptableIssuers
	 * @param startNode
	 * @return
	 */
	protected Stream<IX509CRL> getMatchingCRLs(IX509CRLSelector selector,
			Set<X500Principal> acceptableIssuers, ICRLNode startNode) {

		if (startNode == null) {
			return Stream.empty();
		}

		return collectNodes(startNode)
				// first filter instances of IX509CRLNode
				.filter(IX509CRLNode.class::isInstance)
				// then cast to that type
				.map(IX509CRLNode.class::cast)
				// need a matching node
				.filter(crlNode -> matchCRL(selector, crlNode, acceptableIssuers))
				// log failures and yield null instead
				.map(OnError.log(crlNode -> crlNode.getX509CRL(), Log, () -> null))
				// only return the non null CRLs
				.filter(Predicates.isNotNull());
	}

	/**
	 * {@link IX509CRL}s from this provider have the cache as their
	 * {@link IOrigin}.
	 */
	@Override
	public IOrigin getOrigin(IX509CRL crl) {
		return Origin.cache();
	}

	protected ICRLNode getStandardNode() {
		return CRLStoreEnvironment.get().getStandardNode();
	}

	/**
	 * Get an up to date {@link IX509CRL} for the node. This may include the
	 * reload of an expired {@link IX509CRL} from the provided location.
	 * 
	 * @param selector
	 * @param crlNode
	 * @return
	 */
	protected IX509CRL getUpdatedCRL(IX509CRLSelector selector,
			IX509CRLNode crlNode) {
		IX509CRL crl = null;
		try {
			crl = crlNode.getX509CRL();
		} catch (IOException e) {
			return null;
		} catch (CRLException e) {
			return null;
		}
		// A refresh is attempted only when updates are enabled globally and the node allows it.
		// Update or load failures are ignored, so the old CRL, or null, is returned.
		if (isUpdateCRLs() && crlNode.canUpdate() && crlNode.mayUpdate()) {
			if (crl == null) {
				// we have a crl node without a crl,
				// lets try to create a CRL from the node.
				try {
					update(crlNode, false);
					crl = crlNode.getX509CRL();
				} catch (IOException e) {
				} catch (CRLException e) {
				}
			} else {
				// The CRL counts as stale only when both the selector time and nextUpdate are set
				// and the time is strictly after nextUpdate. If either is null, the cached CRL is
				// used.
				if (selector.getDateAndTime() != null
						&& crl.getNextUpdate() != null
						&& selector.getDateAndTime().after(
								crl.getNextUpdate())) {
					try {
						update(crlNode, false);
						crl = crlNode.getX509CRL();
					} catch (IOException e) {
					} catch (CRLException e) {
					}
				}
			}
		}
		return crl;
	}

	/**
	 * Handle the {@link IX509CRL} for the given url. If no matching
	 * {@link IX509CRLNode} already exists, a new {@link IX509CRLNode} will be
	 * created. Otherwise an existing will be updated if possible.
	 * 
	 * @param selector
	 * @param url
	 * @return
	 * @throws IOException
	 * @throws CRLException
	 */
	protected IX509CRL handleURL(IX509CRLSelector selector, String url)
			throws IOException, CRLException {
		if (url == null)
			return null;

		IX509CRLNode node = getMatchingCRLNode(url,
				getLibrary());
		// An unknown URL creates or extends a node under the standard node; a known URL gets the
		// update path instead.
		if (node == null) {
			node = createNode(selector, url);
			return node == null ? null : node.getX509CRL();
		}
		return getUpdatedCRL(selector, node);
	}

	/**
	 * The state of the managed crl store is described by its environment.
	 * 
	 * @return
	 */
	protected boolean isUpdateCRLs() {
		return CRLStoreEnvironment.get().isUpdateCRLs();
	}

	/**
	 * A stream of {@link IX509CRL}s matching the issuers of the selector. If
	 * this yields no matching CRLs, a lookup using the url will be performed.
	 * This lookup may create a new {@link IX509CRLNode} in the managed store if
	 * necessary.
	 */
	@Override
	public Stream<IX509CRL> lookupCRLs(final IX509CRLSelector selector, final String url)
			throws IOException {
				
		// The issuer set joins the selector's issuers with the issuer of the certificate being
		// checked, so a CRL matches for either.
		Set<X500Principal> acceptableIssuers = new HashSet<X500Principal>();
		if (selector.getIssuers() != null) {
			acceptableIssuers.addAll(selector.getIssuers());
		}
		if (selector.getCertificateChecking() != null) {
			acceptableIssuers.add(selector.getCertificateChecking().getIssuerX500Principal());
		}
		
		// The URL fallback is supplied lazily and runs only if the library yields no matching CRL.
		// It may create nodes and save the store.
		return StreamingTools.concatIfEmpty(
			getMatchingCRLs(selector, acceptableIssuers, getLibrary()), 
			() -> { 
				try {
					final IX509CRL crl = handleURL(selector, url);				
					if (crl != null)
						return Stream.of(crl); 
				} catch (IOException | CRLException e) {
					// Errors in the fallback are logged and give an empty stream, so the caller
					// never sees an exception from the URL path.
					Log.log(Level.WARN, e.getMessage(), e);
				}
				return Stream.empty();
			})
			// attach this provider to each CRL
			.peek(CrlTools.attachProvider(this));
	}

	/**
	 * A crlNode matches if its CRLNode has one of the certificateIssuers and it
	 * contains a CRL that is not expired
	 * 
	 * @param selector
	 * @param crlNode
	 * @param acceptableIssuers
	 * @return
	 */
	protected boolean matchCRL(IX509CRLSelector selector,
			IX509CRLNode crlNode, Set<X500Principal> acceptableIssuers) {
		X500Principal[] issuers = crlNode.getIssuers();
		if (issuers == null) {
			return false;
		}
		boolean issuerMatch = false;
		for (int i = 0; i < issuers.length; i++) {
			if (acceptableIssuers.contains(issuers[i])) {
				// no need to search further
				issuerMatch = true;
				break;
			}
		}
		if (!issuerMatch) {
			return false;
		}
		// Matching may trigger a network update as a side effect, and a node counts only if a CRL
		// can actually be obtained.
		return getUpdatedCRL(selector, crlNode) != null;
	}

	protected void save() {
		CRLStoreEnvironment.get().save();
	}

	/**
	 * Update crlNode as immediate operation
	 * 
	 * @param crlNode
	 * @param provideProgress
	 * @throws IOException
	 */
	protected void update(IX509CRLNode crlNode, boolean provideProgress)
			throws IOException {
		IProgressMonitor progressMonitor = Reporter
				.get()
				.reportActivityStart(
						Msg.getMessage("ManagedCRLProvider.ActivityUpdatingCRL",
								crlNode.getName()), 2);
		try {
			IUpdateResult result = crlNode.update(provideProgress);
			if (!result.isSuccessful()) {
				// A failed update result is only logged; callers go on to read whatever CRL the
				// node then holds.
				Log.warn(crlNode.getName() + ":" + result.getErrorMessage());  //$NON-NLS-1$
			}
		} finally {
			progressMonitor.end();
		}
	}
}
