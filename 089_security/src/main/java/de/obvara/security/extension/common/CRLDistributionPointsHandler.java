package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.ReasonFlags;

/**
 * The {@link IX509ExtensionHandler} for the OID 2.5.29.31
 * (id-ce-cRLDistributionPoints)
 * <p>
 * 
 */
public class CRLDistributionPointsHandler extends CommonX509ExtensionHandler {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("CRLDistributionPointsHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.31"; //$NON-NLS-1$
	}

	/**
	 * Tests the reason bits one by one against the ReasonFlags constants and collects the matching
	 * names in this fixed order, not in bit order. The list is empty when no known bit is set, and
	 * it holds only Strings.
	 */
	protected List getReasons(ReasonFlags flags) {
		List result = new ArrayList();
		int value = flags.intValue();
		if ((value & ReasonFlags.aACompromise) != 0) {
			result.add("aaCompromise"); //$NON-NLS-1$
		}
		if ((value & ReasonFlags.affiliationChanged) != 0) {
			result.add("affiliationChanged"); //$NON-NLS-1$
		}
		if ((value & ReasonFlags.cACompromise) != 0) {
			result.add("caCompromise"); //$NON-NLS-1$
		}
		if ((value & ReasonFlags.certificateHold) != 0) {
			result.add("certificateHold"); //$NON-NLS-1$
		}
		if ((value & ReasonFlags.cessationOfOperation) != 0) {
			result.add("cessationOfOperation"); //$NON-NLS-1$
		}
		if ((value & ReasonFlags.keyCompromise) != 0) {
			result.add("keyCompromise"); //$NON-NLS-1$
		}
		if ((value & ReasonFlags.privilegeWithdrawn) != 0) {
			result.add("privilegeWithdrawn"); //$NON-NLS-1$
		}
		if ((value & ReasonFlags.superseded) != 0) {
			result.add("superseded"); //$NON-NLS-1$
		}
		if ((value & ReasonFlags.unused) != 0) {
			result.add("unused"); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(object,
				getOID());
		CRLDistPoint crlDistPoints = CRLDistPoint.getInstance(value);
		// A null parse result returns null; an extension with zero distribution points returns an
		// empty string.
		if (crlDistPoints == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		DistributionPoint[] distPoints = crlDistPoints.getDistributionPoints();
		for (int i = 0; i < distPoints.length; i++) {
			DistributionPoint crlDistPoint = distPoints[i];
			DistributionPointName dp_name = crlDistPoint.getDistributionPoint();
			// the distribution point name is optional
			if (dp_name != null
					&& dp_name.getType() == DistributionPointName.FULL_NAME) {
				// Only a full name is read; a name relative to the CRL issuer is skipped. Among
				// the general names, only URIs are printed, so a directory name entry, for
				// example, yields no line.
				GeneralNames generalNames = GeneralNames.getInstance(dp_name
						.getName());
				GeneralName[] generalNames2 = generalNames.getNames();
				for (int j = 0; j < generalNames2.length; j++) {
					if (generalNames2[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
						// A URI general name carries an IA5String, which is why the name is cast
						// to DERIA5String before its text is read.
						String url = ((DERIA5String) generalNames2[j].getName())
								.getString();
						sb.append("URL: ").append(url).append(StringTools.LS); //$NON-NLS-1$
					}
				}
			}
			// Each principal parsed from the CRL issuer names gets its own 'Issuer: ' line.
			if (crlDistPoint.getCRLIssuer() != null) {
				GeneralNames issuer = crlDistPoint.getCRLIssuer();
				if (issuer != null) {
					X500Principal[] p = CertificateTools
							.parsePrincipals(issuer);
					if (p != null) {
						for (int j = 0; j < p.length; j++) {
							X500Principal principal = p[j];
							sb.append("Issuer: ") //$NON-NLS-1$
									.append(principal.toString())
									.append(System.getProperty("line.separator")); //$NON-NLS-1$
						}
					}
				}
			}
			ReasonFlags reasons = crlDistPoint.getReasons();
			if (reasons != null) {
				sb.append("Reasons: "); //$NON-NLS-1$
				List reasonsList = getReasons(reasons);
				// Names are joined with ', ' and no trailing separator. For example, the
				// keyCompromise and superseded bits give 'Reasons: keyCompromise, superseded'.
				Iterator j = reasonsList.iterator();
				while (j.hasNext()) {
					String r = (String) j.next();
					sb.append(r);
					if (j.hasNext()) {
						sb.append(", "); //$NON-NLS-1$
					}
				}
				sb.append(StringTools.LS);
			}
			// This blank line separates this point's block from the next one.
			sb.append(StringTools.LS);
		}
		return sb.toString();
	}
}
