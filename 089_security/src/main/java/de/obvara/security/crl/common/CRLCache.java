package de.obvara.security.crl.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.Origin;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * A CRL cache supporting incremental lookup.
 */
@SingletonProvider
public class CRLCache implements ICRLCache, IOriginProvider<IX509CRL> {

	/**
	 * @return The singleton/default ICRLCache instance registered with the
	 *         {@link ServiceLocator}.
	 */
	public static ICRLCache get() {
		return ServiceLocator.get().get(ICRLCache.class);
	}

	/**
	 * A comparator to establish a total order over a set of {@link IX509CRL}
	 * instances. The comparison is based on the
	 * {@link X509Extensions#CRLNumber} if available or {@link IX509CRL#getNextUpdate()} and finally
	 * {@link IX509CRL#getThisUpdate()}.
	 * <p>
	 * Note: while this comparator has a total ordering, it is not consistent to equals!
	 */
	private final static Comparator<IX509CRL> crlComparator = new Comparator<IX509CRL>() {

		@Override
		public int compare(IX509CRL crl1, IX509CRL crl2) {
			try {
				// A CRL without the CRLNumber extension yields null here, so the comparison falls
				// back to the update dates below.
				ASN1Integer crlNumber1 = ASN1Integer.getInstance(CertificateTools.getExtensionValue(crl1,
						X509Extensions.CRLNumber.getId()));
				ASN1Integer crlNumber2 = ASN1Integer.getInstance(CertificateTools.getExtensionValue(crl2,
						X509Extensions.CRLNumber.getId()));
				// The CRL number is used only when both CRLs carry one; with one missing, the date
				// rules decide instead.
				if (crlNumber1 != null && crlNumber2 != null) {
					return crlNumber1.getValue().compareTo(crlNumber2.getValue());
				}
			} catch (IOException e) {
				// fallthrough
			}
			
			// nextUpdate is only set if there are more updates to come
			// -> more updates, higher priority 
			Date nextUpdate1 = crl1.getNextUpdate();
			Date nextUpdate2 = crl2.getNextUpdate();
			
			// A missing nextUpdate ranks lower than any present one, so a CRL announcing further
			// updates is preferred.
			if (nextUpdate1 == null) {
				if (nextUpdate2 != null)
				{
					return -1;
				}
				
				// no more updates for both, compare thisUpdate
				Date thisUpdate1 = crl1.getThisUpdate();
				Date thisUpdate2 = crl2.getThisUpdate();
				
				// A missing thisUpdate ranks lowest; two missing dates compare as equal.
				if (thisUpdate1 == null) {
					if (thisUpdate2 != null)
					{
						return -1;
					}
					return 0;
				}
				if (thisUpdate2 == null)
				{
					return 1;
				}
				return thisUpdate1.compareTo(thisUpdate2);
			} else if (nextUpdate2 == null)
			{
				return 1;
			}
			return nextUpdate1.compareTo(nextUpdate2);
		}
	};

	private SoftReference<Set<IX509CRL>> cache;

	public CRLCache() {
		super();
	}

	@Override
	public void addCRL(IX509CRL crl) {
		// keep only the latest CRL per issuer
		X509CRLSelector selector = new X509CRLSelector();
		selector.addIssuer(crl.getIssuerX500Principal());

		Collection<IX509CRL> containedCrls = getCRLs(selector);
		ArrayList<IX509CRL> list = new ArrayList<IX509CRL>(containedCrls);
		
		// Folds the new CRL together with all cached ones of the same issuer; the seed crl wins
		// ties only when it is the left operand, since maxBy keeps the first argument on equality.
		IX509CRL latest = list.stream().reduce(crl, BinaryOperator.maxBy(crlComparator));
		
		basicAddCRL(latest);
		// remove all savely, even if newly added is not present at this point
		// (concurrent modification)
		list.remove(latest);
		// Everything except the winner is evicted one by one; if the new CRL lost, it was never
		// added, so an older CRL stays cached.
		removeCRLs(list);
	}

	public void addCRLs(Collection<IX509CRL> crls) {
		for (IX509CRL crl : crls) {
			addCRL(crl);
		}
	}

	protected void basicAddCRL(IX509CRL crl) {
		synchronized (getCache()) {
			getCache().get().add(crl);
		}
	}

	protected Stream<IX509CRL> basicGetCRLs(IX509CRLSelector selector, String url) {
		synchronized (getCache()) {
			// The stream is built over a snapshot taken under the lock, so the caller may consume
			// it later without touching the live set.
			return CrlTools.selectCRLs(selector,
					new ArrayList<IX509CRL>(getCache().get()).stream());
		}
	}

	protected void clear() {
		synchronized (getCache()) {
			getCache().get().clear();
		}
	}

	protected SoftReference<Set<IX509CRL>> getCache() {
		// The soft reference may be cleared by the garbage collector under memory pressure; a
		// fresh empty set is then created and all cached CRLs are lost.
		if (cache == null || cache.get() == null) {
			cache = new SoftReference<Set<IX509CRL>>(new HashSet<IX509CRL>());
		}
		return cache;
	}

	public Collection<IX509CRL> getCRLs() {
		synchronized (getCache()) {
			// Returns a copy so callers can iterate without holding the cache lock.
			return new HashSet(getCache().get());
		}
	}

	public Collection<IX509CRL> getCRLs(IX509CRLSelector selector) {
		return basicGetCRLs(selector, null).collect(Collectors.toList());
	}

	@Override
	public IOrigin getOrigin(IX509CRL element) {
		return Origin.cache();
	}

	@Override
	public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String url) {
		synchronized (getCache()) {
			// Each CRL that passes through the stream gets this cache attached as its provider, so
			// getOrigin reports it as cached.
			return basicGetCRLs(selector, url).peek(CrlTools.attachProvider(this));
		}
	}

	public void removeCRL(IX509CRL crl) {
		synchronized (getCache()) {
			getCache().get().remove(crl);
		}
	}

	public void removeCRLs(Collection<IX509CRL> crls) {
		for (IX509CRL crl : crls) {
			removeCRL(crl);
		}
	}

}
