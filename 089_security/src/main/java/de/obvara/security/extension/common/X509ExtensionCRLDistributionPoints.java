/*
 * Keeps a list of CRL distribution URLs and converts it to and from a CRL distribution points
 * extension value. create walks the decoded distribution points and keeps only URI names found
 * inside full names. getValue builds one distribution point per URL, with no reasons and no CRL
 * issuer, and DER-encodes them in list order. The extension is marked non-critical.
 */
package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class X509ExtensionCRLDistributionPoints extends CommonX509Extension {

	public static final String OID = "2.5.29.31";

	public static X509ExtensionCRLDistributionPoints create(byte[] encoded)
			throws IOException {
		X509ExtensionCRLDistributionPoints result = new X509ExtensionCRLDistributionPoints();
		CRLDistPoint crlDistPoints = CRLDistPoint.getInstance(ASN1Tools
				.create(encoded));
		DistributionPoint[] distPoints = crlDistPoints.getDistributionPoints();
		for (int i = 0; i < distPoints.length; i++) {
			DistributionPoint crlDistPoint = distPoints[i];
			DistributionPointName dp_name = crlDistPoint.getDistributionPoint();
			// Names relative to the issuer are skipped, so no URL is taken from them.
			if (dp_name.getType() == DistributionPointName.FULL_NAME) {
				GeneralName[] generalNames = GeneralNames.getInstance(
						dp_name.getName()).getNames();
				for (int j = 0; j < generalNames.length; j++) {
					// Other general name kinds, such as directory names, are dropped; a URI name
					// carries an IA5 string, hence the cast.
					if (generalNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
						String url = ((DERIA5String) generalNames[j].getName())
								.getString();
						result.addUrl(url);
					}
				}
			}
		}
		return result;
	}

	/**
	 * This list is shared by reference: getUrls returns it and setUrls replaces it, so edits by
	 * callers change what getValue encodes.
	 */
	private List<String> urls = new ArrayList<String>();

	public X509ExtensionCRLDistributionPoints() {
		super();
		setCritical(false);
	}

	public void addUrl(String url) {
		urls.add(url);
	}

	/**
	 * Builds a full distribution point name holding one URI general name; the reasons and CRL
	 * issuer are passed as null. Subclasses can override this to build points differently.
	 */
	protected DistributionPoint createDistributionPoint(String url) {
		GeneralName name = new GeneralName(
				GeneralName.uniformResourceIdentifier, url);

		GeneralNames names = new GeneralNames(name);
		DistributionPointName distributionPoint = new DistributionPointName(
				names);
		return new DistributionPoint(distributionPoint, null,
				null);
	}

	@Override
	public String getOid() {
		return OID;
	}

	public List<String> getUrls() {
		return urls;
	}

	@Override
	public byte[] getValue() throws IOException {
		List<DistributionPoint> distributionPoints = new ArrayList<DistributionPoint>();
		// FIXME CRL Issuer not used
		// create DistributionPoint for each url
		for (String url : getUrls()) {
			distributionPoints.add(createDistributionPoint(url));
		}
		// An empty URL list gives an empty sequence, not null.
		CRLDistPoint crlDistPoint = new CRLDistPoint(distributionPoints
				.toArray(new DistributionPoint[distributionPoints.size()]));
		return crlDistPoint.getEncoded("DER");
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

}
