package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignedData;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that pick a file extension from the CMS content type.
 */
public class PKCS7DocumentTools {

	/**
	 * try to determine a "good" extension for CMS content, may return null
	 * 
	 * @param content
	 * @return a file extension
	 */
	public static String getFileExtension(byte[] content) {
		// Any content that fails to parse as CMS yields null instead of an exception.
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(content);
			CMS cms = CMS.createFromInputStream(is);
			return getFileExtension(cms);
		} catch (IOException e) {
			// ignore
		} finally {
			StreamTools.close(is);
		}
		return null;
	}

	/**
	 * try to determine a "good" extension for CMS content type, may return
	 * null.
	 * 
	 * @param cms
	 *            the cms structure
	 * @return a file extension
	 */
	public static String getFileExtension(CMS cms) {
		if (cms == null) {
			return null;
		}
		if (cms.isSignedData()) {
			SignedData signedData = cms.getSignedData();
			// Signed data without encapsulated content info is a detached signature, hence "p7s";
			// with it, "p7m".
			if (signedData.getEncapContentInfo() == null) {
				return "p7s";
			}
			return "p7m";
		} else if (cms.isEnvelopedData()) {
			return "p7m";
		}
		return null;
	}

	/**
	 * try to determine a "good" extension for CMS file content type, may return
	 * null.
	 * 
	 * @param locator
	 *            the locator of the cms file
	 * @return a file extension
	 */
	public static String getFileExtension(ILocator locator) {
		try {
			CMS cms = CMS.createFromLocator(locator);
			return getFileExtension(cms);
		} catch (IOException e) {
			// ignore
		}
		return null;
	}

	private PKCS7DocumentTools() {
		// tool class
	}

}
