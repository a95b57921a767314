package de.obvara.security.standard.validation.commonpki;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * The name constraint rules (RFC 5280, 4.2.1.10) of the certificate path validation: checking a
 * name against the permitted and excluded subtrees, and narrowing the permitted (intersection) or
 * widening the excluded (union) subtrees by the constraints of a CA certificate.
 * <p>
 * A permitted set that is <code>null</code> means "no constraint" for that name type; an empty
 * permitted set of DNS names, email addresses or IP addresses permits none (for directory names
 * and URIs an empty set also means "no constraint");
 * excluded sets that are <code>null</code> or empty exclude nothing.
 * <p>
 * Email constraints are a mailbox ("user@host"), a host ("host", all mailboxes there) or a domain
 * (".domain", all mailboxes on hosts below it). URI constraints are a host or a domain
 * (".domain"). DNS constraints match the name itself and all names below it. IP constraints are
 * the address followed by the mask. Directory names match when the constraint is a prefix of the
 * name's RDN sequence.
 */
public class CommonPKICertificatePathValidatorTools {

	/**
	 * Returns true when the name is not excluded; a null or empty set excludes nothing.
	 */
	public static boolean checkExcludedDirName(Set excluded, ASN1Sequence dn) {
		if (excluded == null) {
			return true;
		}
		for (Iterator i = excluded.iterator(); i.hasNext();) {
			if (withinDNSubtree(dn, (ASN1Sequence) i.next())) {
				return false;
			}
		}
		return true;
	}

	public static boolean checkExcludedDNS(Set excluded, String dns) {
		if (excluded == null) {
			return true;
		}
		for (Iterator i = excluded.iterator(); i.hasNext();) {
			if (withinDNSDomain(dns, (String) i.next())) {
				return false;
			}
		}
		return true;
	}

	public static boolean checkExcludedEmail(Set excluded, String email) {
		if (excluded == null) {
			return true;
		}
		for (Iterator i = excluded.iterator(); i.hasNext();) {
			if (emailIsConstrained(email, (String) i.next())) {
				return false;
			}
		}
		return true;
	}

	public static boolean checkExcludedIP(Set excluded, byte[] ip) {
		if (excluded == null) {
			return true;
		}
		for (Iterator i = excluded.iterator(); i.hasNext();) {
			if (isIPConstrained(ip, (byte[]) i.next())) {
				return false;
			}
		}
		return true;
	}

	public static boolean checkExcludedURI(Set excluded, String uri) {
		if (excluded == null) {
			return true;
		}
		// Constraints are matched against the host part only, extracted once before the loop.
		String host = extractHost(uri);
		for (Iterator i = excluded.iterator(); i.hasNext();) {
			if (hostIsConstrained(host, (String) i.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For directory names, null and empty both mean no constraint, unlike the DNS, email and IP
	 * checks.
	 */
	public static boolean checkPermittedDirName(Set permitted, ASN1Sequence dn) {
		if (permitted == null || permitted.isEmpty()) {
			return true;
		}
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			if (withinDNSubtree(dn, (ASN1Sequence) i.next())) {
				return true;
			}
		}
		// an empty subject is not constrained
		return dn.size() == 0;
	}

	/**
	 * A null set means no constraint, but an empty set permits no name, because the loop finds no
	 * match.
	 */
	public static boolean checkPermittedDNS(Set permitted, String dns) {
		if (permitted == null) {
			return true;
		}
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			if (withinDNSDomain(dns, (String) i.next())) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkPermittedEmail(Set permitted, String email) {
		if (permitted == null) {
			return true;
		}
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			if (emailIsConstrained(email, (String) i.next())) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkPermittedIP(Set permitted, byte[] ip) {
		if (permitted == null) {
			return true;
		}
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			if (isIPConstrained(ip, (byte[]) i.next())) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkPermittedURI(Set permitted, String uri) {
		if (permitted == null || permitted.isEmpty()) {
			return true;
		}
		String host = extractHost(uri);
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			if (hostIsConstrained(host, (String) i.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the mailbox is within the email constraint.
	 */
	protected static boolean emailIsConstrained(String email, String constraint) {
		// A constraint containing '@' is a whole mailbox, compared ignoring case. Otherwise the
		// part after the '@' is matched as a host; without an '@' the whole string is taken as the
		// host.
		if (constraint.indexOf('@') >= 0) {
			return email.equalsIgnoreCase(constraint);
		}
		String host = email.substring(email.indexOf('@') + 1);
		return hostIsConstrained(host, constraint);
	}

	/**
	 * The host of an URI, without user info and port.
	 */
	protected static String extractHost(String uri) {
		String host = uri;
		int schemeEnd = host.indexOf("://");
		if (schemeEnd >= 0) {
			host = host.substring(schemeEnd + 3);
		} else if (host.indexOf(':') >= 0) {
			host = host.substring(host.indexOf(':') + 1);
		}
		int pathStart = host.indexOf('/');
		if (pathStart >= 0) {
			host = host.substring(0, pathStart);
		}
		int at = host.lastIndexOf('@');
		if (at >= 0) {
			host = host.substring(at + 1);
		}
		// An IPv6 literal is kept with its brackets, because its inner colons would otherwise be
		// cut off as a port.
		if (host.startsWith("[")) {
			int end = host.indexOf(']');
			return end > 0 ? host.substring(0, end + 1) : host;
		}
		int port = host.indexOf(':');
		if (port >= 0) {
			host = host.substring(0, port);
		}
		return host;
	}

	/**
	 * @return true if the host is within the host (exact) or domain (".domain", below only)
	 *         constraint.
	 */
	protected static boolean hostIsConstrained(String host, String constraint) {
		// ".b.de" matches "a.b.de" but not "b.de" itself; the length test makes the match strictly
		// below the domain.
		if (constraint.startsWith(".")) {
			return host.length() > constraint.length()
					&& host.toLowerCase().endsWith(constraint.toLowerCase());
		}
		return host.equalsIgnoreCase(constraint);
	}

	/**
	 * Each old subtree adds whichever of the pair is narrower; subtrees that do not overlap the
	 * new name add nothing.
	 */
	public static Set intersectDirName(Set permitted, ASN1Sequence dn) {
		Set result = new HashSet();
		if (permitted == null || permitted.isEmpty()) {
			result.add(dn);
			return result;
		}
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			ASN1Sequence subtree = (ASN1Sequence) i.next();
			if (withinDNSubtree(dn, subtree)) {
				result.add(dn);
			} else if (withinDNSubtree(subtree, dn)) {
				result.add(subtree);
			}
		}
		return result;
	}

	/**
	 * A null set yields the new name alone, while an empty set stays empty. Example: {"b.de"} with
	 * "a.b.de" gives {"a.b.de"}.
	 */
	public static Set intersectDNS(Set permitted, String dns) {
		Set result = new HashSet();
		if (permitted == null) {
			result.add(dns);
			return result;
		}
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			String current = (String) i.next();
			if (withinDNSDomain(dns, current)) {
				result.add(dns);
			} else if (withinDNSDomain(current, dns)) {
				result.add(current);
			}
		}
		return result;
	}

	public static Set intersectEmail(Set permitted, String email) {
		Set result = new HashSet();
		if (permitted == null) {
			result.add(email);
			return result;
		}
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			String current = (String) i.next();
			String intersection = intersectMailOrHost(email, current);
			if (intersection != null) {
				result.add(intersection);
			}
		}
		return result;
	}

	/**
	 * The set holds byte[] by identity, so equal ranges in different arrays count as separate
	 * entries.
	 */
	public static Set intersectIP(Set permitted, byte[] ip) {
		Set result = new HashSet();
		if (permitted == null) {
			result.add(ip);
			return result;
		}
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			byte[] current = (byte[]) i.next();
			if (ipRangeWithin(ip, current)) {
				result.add(ip);
			} else if (ipRangeWithin(current, ip)) {
				result.add(current);
			}
		}
		return result;
	}

	/**
	 * The narrower of two email (or host) constraints if one is within the other, else null.
	 */
	protected static String intersectMailOrHost(String c1, String c2) {
		if (mailOrHostWithin(c1, c2)) {
			return c1;
		}
		if (mailOrHostWithin(c2, c1)) {
			return c2;
		}
		return null;
	}

	/**
	 * Null or empty means unconstrained here, so the new URI constraint becomes the only entry.
	 */
	public static Set intersectURI(Set permitted, String uri) {
		Set result = new HashSet();
		if (permitted == null || permitted.isEmpty()) {
			result.add(uri);
			return result;
		}
		for (Iterator i = permitted.iterator(); i.hasNext();) {
			String current = (String) i.next();
			String intersection = intersectMailOrHost(uri, current);
			if (intersection != null) {
				result.add(intersection);
			}
		}
		return result;
	}

	/**
	 * @return true if the address matches the address and mask of the constraint.
	 */
	protected static boolean isIPConstrained(byte[] ip, byte[] constraint) {
		// The constraint is the address followed by its mask, so it is twice as long as the
		// address. An IPv4 name (4 bytes) therefore never matches an IPv6 constraint (32 bytes).
		int length = ip.length;
		if (length * 2 != constraint.length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			int mask = constraint[length + i];
			if ((ip[i] & mask) != (constraint[i] & mask)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if the address range (address and mask) ip1 lies within ip2.
	 */
	protected static boolean ipRangeWithin(byte[] ip1, byte[] ip2) {
		// Both ranges must be address-plus-mask pairs of the same IP version.
		if (ip1.length != ip2.length || ip1.length % 2 != 0) {
			return false;
		}
		int length = ip1.length / 2;
		for (int i = 0; i < length; i++) {
			int mask1 = ip1[length + i] & 0xff;
			int mask2 = ip2[length + i] & 0xff;
			// the range of ip1 must not be wider than the one of ip2
			if ((mask1 & mask2) != mask2) {
				return false;
			}
			if ((ip1[i] & mask2) != (ip2[i] & mask2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if every name allowed by constraint c1 is allowed by c2.
	 */
	protected static boolean mailOrHostWithin(String c1, String c2) {
		// A mailbox is within whatever would accept it, and a mailbox constraint contains only
		// itself. A host contains only itself, a domain lies within a domain above it, and a host
		// lies within a domain it is below.
		if (c1.equalsIgnoreCase(c2)) {
			return true;
		}
		if (c1.indexOf('@') >= 0) {
			return emailIsConstrained(c1, c2);
		}
		if (c2.indexOf('@') >= 0) {
			return false;
		}
		if (!c2.startsWith(".")) {
			return false;
		}
		if (c1.startsWith(".")) {
			return c1.length() > c2.length() && c1.toLowerCase().endsWith(c2.toLowerCase());
		}
		return hostIsConstrained(c1, c2);
	}

	/**
	 * Old subtrees under dn are dropped because dn covers them, and dn is not added when an old
	 * subtree already covers it. The result is never empty.
	 */
	public static Set unionDirName(Set excluded, ASN1Sequence dn) {
		Set result = new HashSet();
		if (excluded == null || excluded.isEmpty()) {
			result.add(dn);
			return result;
		}
		boolean covered = false;
		for (Iterator i = excluded.iterator(); i.hasNext();) {
			ASN1Sequence subtree = (ASN1Sequence) i.next();
			if (withinDNSubtree(subtree, dn)) {
				continue;
			}
			if (withinDNSubtree(dn, subtree)) {
				covered = true;
			}
			result.add(subtree);
		}
		if (!covered) {
			result.add(dn);
		}
		return result;
	}

	public static Set unionDNS(Set excluded, String dns) {
		Set result = new HashSet();
		if (excluded == null || excluded.isEmpty()) {
			result.add(dns);
			return result;
		}
		boolean covered = false;
		for (Iterator i = excluded.iterator(); i.hasNext();) {
			String current = (String) i.next();
			if (withinDNSDomain(current, dns)) {
				continue;
			}
			if (withinDNSDomain(dns, current)) {
				covered = true;
			}
			result.add(current);
		}
		if (!covered) {
			result.add(dns);
		}
		return result;
	}

	public static Set unionEmail(Set excluded, String email) {
		return unionMailOrHost(excluded, email);
	}

	public static Set unionIP(Set excluded, byte[] ip) {
		Set result = new HashSet();
		if (excluded == null || excluded.isEmpty()) {
			result.add(ip);
			return result;
		}
		boolean covered = false;
		for (Iterator i = excluded.iterator(); i.hasNext();) {
			byte[] current = (byte[]) i.next();
			// An entry equal to ip is kept, not dropped, and marks ip as covered so that no second
			// equal array is added.
			if (ipRangeWithin(current, ip) && !Arrays.equals(current, ip)) {
				continue;
			}
			if (ipRangeWithin(ip, current)) {
				covered = true;
			}
			result.add(current);
		}
		if (!covered) {
			result.add(ip);
		}
		return result;
	}

	protected static Set unionMailOrHost(Set excluded, String constraint) {
		Set result = new HashSet();
		if (excluded == null || excluded.isEmpty()) {
			result.add(constraint);
			return result;
		}
		boolean covered = false;
		for (Iterator i = excluded.iterator(); i.hasNext();) {
			String current = (String) i.next();
			// A constraint equal to the new one, ignoring case, is kept as the existing entry
			// instead of being replaced.
			if (mailOrHostWithin(current, constraint) && !current.equalsIgnoreCase(constraint)) {
				continue;
			}
			if (mailOrHostWithin(constraint, current)) {
				covered = true;
			}
			result.add(current);
		}
		if (!covered) {
			result.add(constraint);
		}
		return result;
	}

	public static Set unionURI(Set excluded, String uri) {
		return unionMailOrHost(excluded, uri);
	}

	/**
	 * @return true if the DNS name is the constraint or a name below it.
	 */
	protected static boolean withinDNSDomain(String dns, String constraint) {
		// Without a leading '.', "b.de" matches "b.de" and "a.b.de"; ".b.de" matches only
		// "a.b.de". An empty domain matches every name.
		String domain = constraint.startsWith(".") ? constraint.substring(1) : constraint;
		if (domain.isEmpty()) {
			return true;
		}
		if (dns.equalsIgnoreCase(domain)) {
			return !constraint.startsWith(".");
		}
		return dns.toLowerCase().endsWith("." + domain.toLowerCase());
	}

	/**
	 * @return true if the RDN sequence of the name starts with all RDNs of the subtree.
	 */
	protected static boolean withinDNSubtree(ASN1Sequence dn, ASN1Sequence subtree) {
		// An empty subtree never matches, and neither does one with more RDNs than the name. RDNs
		// are compared with the ASN.1 objects' equals, without any name normalization.
		if (subtree.size() < 1 || subtree.size() > dn.size()) {
			return false;
		}
		for (int j = subtree.size() - 1; j >= 0; j--) {
			if (!subtree.getObjectAt(j).equals(dn.getObjectAt(j))) {
				return false;
			}
		}
		return true;
	}

	private CommonPKICertificatePathValidatorTools() {
		super();
	}

}
