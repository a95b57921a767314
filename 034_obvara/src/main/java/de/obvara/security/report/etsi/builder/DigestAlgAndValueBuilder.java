/*
 * Builds a XAdES digest algorithm and value pair, either from a computed digest or from a digest
 * validation state. The last with-call that supplied data wins, and build returns null if no
 * digest value was ever set.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.validation.IVSDigest;
import de.obvara.tools.digest.IDigest;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.w3._2000._09.xmldsig.DigestMethodType;

public class DigestAlgAndValueBuilder extends AbstractBuilder<DigestAlgAndValueType> {

	private byte[] digestValue;

	private String digestAlgo;

	public DigestAlgAndValueBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	public DigestAlgAndValueType build() throws BuilderException {
		if (digestValue == null) {
			return null;
		}
		DigestAlgAndValueType digestAlgAndValue = XadesOF.createDigestAlgAndValueType();

		digestAlgAndValue.setDigestValue(digestValue);

		DigestMethodType digestMethod = XmlDSigOF.createDigestMethodType();
		// The stored algorithm string is resolved to a digest algorithm, whose name becomes the
		// method's Algorithm attribute. That string is a name after withDigest and an OID after
		// withDigestState.
		DigestAlgorithm algo = XMLDSigTools.lookupDigestAlgorithm(digestAlgo);
		String algoUri = algo.getName();
		digestMethod.setAlgorithm(algoUri);

		digestAlgAndValue.setDigestMethod(digestMethod);
		return digestAlgAndValue;
	}

	public DigestAlgAndValueBuilder withDigest(IDigest digest) {
		digestValue = digest.getBytes();
		digestAlgo = digest.getAlgorithmName();
		return this;
	}

	public DigestAlgAndValueBuilder withDigestState(IVSDigest digestState) {
		// Data is copied only when both the calculated digest and the algorithm spec are present;
		// otherwise the earlier values stay unchanged.
		if (digestState.getCalculatedDigest() != null && digestState.getAlgorithmSpec() != null) {
			digestValue = digestState.getCalculatedDigest();
			digestAlgo = digestState.getAlgorithmSpec().getAlgorithm().getOid();
		}
		return this;
	}

}
