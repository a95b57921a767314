/*
 * Decides whether a candidate X.500 name fits a template. Both names are flattened into maps from
 * attribute type to the set of that type's values across all RDNs. matches requires every expected
 * type to be present in the candidate, and each expected value to match at least one candidate
 * value of the same type. Candidate attributes beyond the template are ignored, and an empty
 * template matches any name. Values are compared as text through one shared WildcardMatch, with
 * the expected text passed first.
 */
package de.obvara.security.tools;

import de.obvara.tools.file.WildcardMatch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * Match a given X500Name against templates with * wildcards.
 */
public class X500NameWildcardMatcher {
	
	private static WildcardMatch wildcardMatch = new WildcardMatch();

	/**
	 * Multi-valued RDNs are split into their parts, so RDN boundaries and order are lost.
	 * Duplicate values of one type collapse into one set entry.
	 */
	private static Map<ASN1ObjectIdentifier, Set<ASN1Encodable>> collectTypesAndValues(
			RDN[] rdns) {
		Map<ASN1ObjectIdentifier, Set<ASN1Encodable>> map = new HashMap<>();
		Arrays.stream(rdns).flatMap(rdn -> Arrays.stream(rdn.getTypesAndValues()))
				.forEach(typeAndValue -> {
					ASN1ObjectIdentifier type = typeAndValue.getType();
					Set<ASN1Encodable> set = map.get(type);
					if ( set == null ) {
						set = new HashSet<>();
						map.put(type, set);
					}
					set.add(typeAndValue.getValue());
				});
		return map;
	}

	private static Map<ASN1ObjectIdentifier, Set<ASN1Encodable>> collectTypesAndValues(
			X500Name x500Name) {
		return collectTypesAndValues(x500Name.getRDNs());
	}

	private Map<ASN1ObjectIdentifier, Set<ASN1Encodable>> expectedTypesAndValues;


	public X500NameWildcardMatcher(Map<ASN1ObjectIdentifier, Set<ASN1Encodable>> expectedTypesAndValues) {
		super();
		// The map is kept by reference, so later changes to it change what this matcher accepts.
		this.expectedTypesAndValues = expectedTypesAndValues;
	}

	public X500NameWildcardMatcher(RDN[] expectedTypesAndValues) {
		this(collectTypesAndValues(expectedTypesAndValues));
	}

	public X500NameWildcardMatcher(X500Name expectedTypesAndValues) {
		this(collectTypesAndValues(expectedTypesAndValues));
	}
	
	protected boolean hasMatchingValue(Set<ASN1Encodable> candidateValues, ASN1Encodable expectedValue) {
		// a candidate lacking the attribute type has no matching value
		return candidateValues != null && candidateValues.stream().anyMatch( candidateValue -> matchesValue(candidateValue, expectedValue) );
	}

	public boolean matches(X500Name candidate) {
		Map<ASN1ObjectIdentifier, Set<ASN1Encodable>> candidateTypesAndValues = collectTypesAndValues(candidate);
		// For example, template CN=build-*, O=Dev matches CN=build-01, O=Dev, OU=Ci. It does not
		// match CN=build-01 alone, because O is then missing and get returns null.
		return expectedTypesAndValues.entrySet().stream().allMatch(expectedTypeAndValue -> {
			return matchesValues(candidateTypesAndValues.get(expectedTypeAndValue.getKey()), expectedTypeAndValue.getValue());
		});
	}

	protected boolean matchesValue(ASN1Encodable candidateValue, ASN1Encodable expectedValue) {
		// Compares the toString text of the two values, so ASN.1 string types that differ but hold
		// equal text compare equal.
		return wildcardMatch.match(expectedValue.toString(), candidateValue.toString());
	}

	protected boolean matchesValues(Set<ASN1Encodable> candidateValues, Set<ASN1Encodable> expectedValues) {
		return expectedValues.stream().allMatch(expectedValue -> hasMatchingValue(candidateValues, expectedValue));
	}
	

}
