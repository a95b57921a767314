/*
 * Answers CRL lookups from a cached library of CRL nodes obtained through CRLStoreEnvironment,
 * with a lookup by distribution URL as the fallback. lookupCRLs walks the whole library tree for
 * nodes whose issuers match the selector's issuers or the checked certificate's issuer, refreshing
 * stale CRLs on the way. The URL path is handed to concatIfEmpty as a supplier. That path is
 * handleURL: it finds or creates a node for the URL, downloads into it when updates are enabled
 * and allowed, and saves the environment. Every CRL in the result has this provider attached, and
 * getOrigin reports it as coming from the cache.
 */
package de.obvara.security.crlstore;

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

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * CRLProvider that reuses and maintains a library of cached revocation lists.
 */
public class ManagedCRLProvider implements ICRLProvider, IOriginProvider<IX509CRL> {

	final private static IMessageBundle Msg = PACKAGE.Messages;

	final private static Logger Log = LoggerFactory
			.getLogger(ManagedCRLProvider.class);

	public ManagedCRLProvider() {
		super();
	}

	/**
	 * Collect all ICRLNodes below (and including) the arg node.
	 * 
	 * @param scope
	 */
	protected Stream<ICRLNode> collectNodes(ICRLNode scope) {
		// Pre-order depth-first: the scope comes first, then each child's subtree in turn,
		// produced lazily as the stream is consumed.
		return Stream.concat(Stream.of(scope),
				StreamingTools.safeStream(scope.getChildren())
						.flatMap(this::collectNodes));
	}

	/**
	 * The name that will be used for a new CRL node.
	 * 
	 * @param selector
	 * 
	 * @return
	 */
	protected String createName(IX509CRLSelector selector) {
		// Only the first issuer counts. Its CN is preferred, otherwise the full principal string:
		// an issuer "CN=Root CA, O=X" gives "Root CA". With no issuers the result is null.
		String name = null;
		Collection<X500Principal> issuers = selector.getIssuers();
		if (issuers != null && issuers.size() > 0) {
			X500Principal issuer = issuers.iterator().next();
			name = X500NameTools.getComponentString(issuer, BCStyle.CN);
			if (name == null) {
				name = issuer.toString();
			}
		}
		return name;
	}

	/**
	 * Create a new CRL node for the current library.
	 * 
	 * @param selector
	 * @param url
	 * @return
	 */
	protected IX509CRLNode createNode(IX509CRLSelector selector, String url) {
		// Without a standard node there is nowhere to put a new CRL, so nothing is created or
		// saved.
		ICRLNode parentNode = getStandardNode();
		if (parentNode == null) {
			return null;
		}
		IX509CRLNode crlNode = null;
		String selectorName = createName(selector);
		// An existing child with the same name is reused, so a second URL for an equally named
		// issuer becomes another access info of that node.
		if (selectorName != null) {
			crlNode = (IX509CRLNode) getStandardNode().getChild(selectorName);
		}
		if (crlNode == null) {
			crlNode = getStandardNode().createCRLNode();
			if (selectorName != null) {
				crlNode.setName(selectorName);
			}
		}
		if (crlNode == null) {
			return null;
		}
		// The URL is added even to a reused node, which lets later getMatchingCRLNode calls for
		// this URL find it.
		crlNode.addURL(url);
		if (isUpdateCRLs() && crlNode.canUpdate()) {
			if (crlNode.mayUpdate()) {
				try {
					// Passing true forces the update past the node's own throttling of failed
					// updates. adjustName then renames the node from the downloaded CRL's issuer.
					// On an IOException the node stays in the library without a CRL.
					update(crlNode, true);
					crlNode.adjustName();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		String newName = crlNode.getName();
		// A node still nameless after the update gets the selector-derived name, passed through
		// the parent's createUniqueName.
		if (newName == null && selectorName != null) {
			String uniqueName = crlNode.getParent()
					.createUniqueName(selectorName);
			if (uniqueName != null) {
				crlNode.setName(uniqueName);
			}
		}
		// Saved even when the download failed, so the URL-to-node mapping persists.
		save();
		return crlNode;
	}

	protected ICRLNode getLibrary() {
		final CRLStoreEnvironment env = CRLStoreEnvironment.get();
		return env.getCRLLibrary();
	}

	protected IX509CRLNode getMatchingCRLNode(String url, ICRLNode scope)
			throws IOException {
		if (scope == null) {
			return null;
		}
		// Returns the first node in walk order whose access infos hold the exact URL string, or
		// null when none does.
		return collectNodes(scope)
				.filter(node -> node instanceof IX509CRLNode)
				.map(IX509CRLNode.class::cast)
				.filter(node -> node.containsURL(url)).findFirst().orElse(null);
	}

	protected Stream<IX509CRL> getMatchingCRLs(IX509CRLSelector selector,
			Set targetIssuers, ICRLNode scope) {
		if (scope == null) {
			return Stream.empty();
		}
		// matchCRL may download as a side effect. A node whose CRL then fails to load is logged by
		// OnError and mapped to null, and the final filter drops it.
		return collectNodes(scope)
				.filter(node -> node instanceof IX509CRLNode)
				.map(IX509CRLNode.class::cast)
				.filter(node -> matchCRL(selector, node, targetIssuers))
				.map(
						OnError.log(node -> {
							return node.getX509CRL();
						}, Log, () -> null))
				.filter(Predicates.isNotNull());

	}

	@Override
	public IOrigin getOrigin(IX509CRL element) {
		// the element comes from our own library. no external access.
		return Origin.cache();
	}

	protected ICRLNode getStandardNode() {
		final CRLStoreEnvironment env = CRLStoreEnvironment.get();
		return env.getStandardNode();
	}

	/**
	 * Check if the arg CRL is fresh for the given selector. update the crl if
	 * needed and possible.
	 * 
	 * @param selector
	 * @param node
	 * @return The updated or unmodified crl or null if it could not be read.
	 */
	protected IX509CRL getUpdatedCRL(IX509CRLSelector selector,
			IX509CRLNode node) {
		// A read failure returns null without trying an update. A missing CRL is fetched if
		// updating is enabled and allowed. An existing CRL is refetched only when the selector's
		// date lies after its next update: nextUpdate 10:00 and a selector date of 11:00 trigger a
		// refresh, while a selector without a date never does. A failed refresh keeps the value
		// read before.
		IX509CRL crl = null;
		try {
			crl = node.getX509CRL();
		} catch (IOException e) {
			return null;
		} catch (CRLException e) {
			return null;
		}
		if (isUpdateCRLs() && node.canUpdate()) {
			if (node.mayUpdate()) {
				if (crl == null) {
					try {
						update(node, false);
						crl = node.getX509CRL();
					} catch (IOException | CRLException e) {
						// ignored
					}
				} else if (selector.getDateAndTime() != null
						&& crl.getNextUpdate() != null) {
					if (selector.getDateAndTime().after(crl.getNextUpdate())) {
						try {
							update(node, false);
							crl = node.getX509CRL();
						} catch (IOException | CRLException e) {
							// ignored
						}
					}
				}
				return crl;
			}
		}
		return crl;
	}

	protected IX509CRL handleURL(IX509CRLSelector selector, String url)
			throws IOException, CRLException {
		if (url == null) {
			return null;
		}
		// A known URL reuses its node and refreshes it as needed. An unknown URL creates a node,
		// and its CRL is read without a further freshness check.
		IX509CRLNode crlNode = getMatchingCRLNode(url, getLibrary());
		if (crlNode == null) {
			crlNode = createNode(selector, url);
			return crlNode == null ? null : crlNode.getX509CRL();
		} else {
			return getUpdatedCRL(selector, crlNode);
		}
	}

	protected boolean isUpdateCRLs() {
		final CRLStoreEnvironment env = CRLStoreEnvironment.get();
		return env.isUpdateCRLs();
	}

	@Override
	public Stream<IX509CRL> lookupCRLs(final IX509CRLSelector selector,
			String url) throws IOException {
		// A raw set of X500Principal holding the selector's issuers plus the issuer of the
		// certificate being checked, so a selector naming only a certificate still matches library
		// CRLs from that certificate's issuer.
		Set targetIssuers = new HashSet();
		if (selector.getIssuers() != null) {
			targetIssuers.addAll(selector.getIssuers());
		}
		if (selector.getCertificateChecking() != null) {
			targetIssuers.add(selector.getCertificateChecking()
					.getIssuerX500Principal());
		}
		Stream<IX509CRL> result = getMatchingCRLs(selector, targetIssuers,
				getLibrary());
		result = StreamingTools.concatIfEmpty(result, () -> {
			// I/O and CRL errors on the URL path are logged and yield an empty stream, so they do
			// not fail the whole lookup.
			try {
				IX509CRL crl = handleURL(selector, url);
				if (crl != null) {
					return Stream.of(crl);
				}
			} catch (IOException | CRLException e) {
				Log.warn(e.getMessage(), e);
			}
			return Stream.empty();
		});
		// peek is lazy, so the provider is attached to each CRL only as the caller consumes the
		// stream.
		result = result.peek(CrlTools.attachProvider(this));
		return result;
	}

	/**
	 * Match if the arg CRL node is from one of the target issuers and its CRL
	 * (updated if needed and possible) is available.
	 * 
	 * @param selector
	 * @param node
	 */
	protected boolean matchCRL(IX509CRLSelector selector, IX509CRLNode node,
			Set targetIssuers) {
		// A node with no issuer list never matches. Otherwise one shared principal is enough, and
		// the node's CRL must also be readable after any refresh.
		X500Principal[] issuers = node.getIssuers();
		if (issuers == null) {
			return false;
		}
		boolean acceptIssuer = false;
		for (int i = 0; i < issuers.length; i++) {
			X500Principal issuer = issuers[i];
			if (targetIssuers.contains(issuer)) {
				acceptIssuer = true;
				break;
			}
		}
		if (!acceptIssuer) {
			return false;
		}
		return (getUpdatedCRL(selector, node) != null);
	}

	protected void save() {
		final CRLStoreEnvironment env = CRLStoreEnvironment.get();
		env.save();
	}

	protected void update(IX509CRLNode node, boolean force) throws IOException {
		// A failed result is only logged, and monitor.end runs in finally even if node.update
		// throws.
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("ManagedCRLProvider.ActivityUpdatingCRL",
						node.getName()), 2);
		try {
			IUpdateResult result = node.update(force);
			if (!result.isSuccessful()) {
				Log.warn(node.getName() + ":" + result.getErrorMessage());
			}
		} finally {
			monitor.end();
		}
	}
}
