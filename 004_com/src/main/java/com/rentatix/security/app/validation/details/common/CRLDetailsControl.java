/*
 * Describes one CRL as a table-style info set, through the createInfoSet and isTableStyle
 * overrides: this and next update times, issuer, version, signature algorithm and, when it can be
 * read, the CRL number. Dates pass through one shared default-locale date-time format.
 * getCRLNumber parses the CRL number extension, and a missing or unreadable number just drops that
 * row.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.InfoSetBasedControl;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.text.DateFormat;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A control to display details of a CRL
 * 
 */
public class CRLDetailsControl extends InfoSetBasedControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A default-locale date and time format, shared by all instances, used for both update times.
	 */
	private final static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

	private IX509CRL crl;

	/**
	 * @param parent
	 *            The SWT parent
	 * @param crl
	 *            The CRL to display
	 */
	public CRLDetailsControl(Composite parent, IX509CRL crl) {
		super(parent, SWT.NONE);
		this.crl = crl;
		initialize();
	}

	@Override
	protected IInfoSet createInfoSet() {
		InfoSet infoSet = new InfoSet();
		infoSet.setTitleLabel(Msg.getString("CRLDetailsControl.TableLabelTitle"));
		infoSet.setTextLabel(Msg.getString("CRLDetailsControl.TableLabelValue"));
		infoSet.addInfo(new de.obvara.security.standard.validation.Info(
				Msg.getString("CRLDetailsControl.LabelThisUpdate"), format(crl.getThisUpdate()))); //$NON-NLS-1$
		infoSet.addInfo(new de.obvara.security.standard.validation.Info(
				Msg.getString("CRLDetailsControl.LabelNextUpdate"), format(crl.getNextUpdate()))); //$NON-NLS-1$
		infoSet.addInfo(new de.obvara.security.standard.validation.Info(
				Msg.getString("CRLDetailsControl.LabelIssuer"),
				crl.getIssuerX500Principal().toString())); //$NON-NLS-1$
		infoSet.addInfo(new de.obvara.security.standard.validation.Info(
				Msg.getString("CRLDetailsControl.LabelVersion"), Msg.getString(
						"DetailsControl.TextVersion", crl.getVersion()))); //$NON-NLS-1$
		infoSet.addInfo(new de.obvara.security.standard.validation.Info(
				Msg.getString("CRLDetailsControl.LabelSignatureAlgorithm"), 
				crl.getSigAlgName())); //$NON-NLS-1$		
		
		// The CRL number row is added only when getCRLNumber returned a value, so it can be
		// missing from the table.
		BigInteger number = getCRLNumber();
		if (number != null) {
			infoSet.addInfo(new de.obvara.security.standard.validation.Info(
					Msg.getString("CRLDetailsControl.LabelCRLNumber"), 
					number.toString()));
		}
		return infoSet;
	}

	protected String format(Date date) {
		if (date == null) {
			return null;
		}
		return DATE_FORMAT.format(date);
	}

	/**
	 * @return the CRL
	 */
	public IX509CRL getCRL() {
		return crl;
	}

	
	// CRL number extension, RFC 5280 section 5.2.3
	protected BigInteger getCRLNumber() {
		BigInteger result = null;
		try {
	        ASN1Primitive encoded = CertificateTools.getExtensionValue(crl,
	                Extension.cRLNumber.getId());
	        // getPositiveValue reads the integer as unsigned; an IOException or a null crlNumber
	        // leaves result null.
	        ASN1Integer crlNumber = ASN1Integer.getInstance(encoded);
	        if (crlNumber != null) {
	        	result = crlNumber.getPositiveValue();
		      }
	    } catch (IOException e) {
	        // no readable CRL number
	    }		
		return result;		
	}
	
	/**
	 * Returns "" when there is no key, the key's toString when it has no encoding, and otherwise
	 * the encoded bytes as a hex string.
	 */
	protected String getPublicKey(IX509PublicKeyCertificate cert) {
		PublicKey publicKey = cert.getPublicKey();
		if (publicKey == null) {
			return ""; //$NON-NLS-1$
		}
		byte[] encoded = publicKey.getEncoded();
		if (encoded == null) {
			return publicKey.toString();
		}
		return HexTools.bytesToHexString(encoded);
	}

	@Override
	protected boolean isTableStyle() {
		return true;
	}

}
