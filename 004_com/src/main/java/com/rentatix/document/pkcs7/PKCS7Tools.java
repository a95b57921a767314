/*
 * Maps CMS content to a file extension. Signed data gives p7m when it has encapsulated content
 * info and p7s when it does not, and enveloped data gives p7m. Anything else gives null, as does a
 * read error in the byte or locator entry points.
 */
package com.rentatix.document.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Supporting tools for dealing with PKCS#7 structured files.
 */
public class PKCS7Tools {

	public static String getFileExtension(byte[] data) {
		ByteArrayInputStream bin = null;
		try {
			bin = new ByteArrayInputStream(data);
			// For example, bytes holding enveloped CMS return p7m, while bytes that fail to parse
			// as CMS return null.
			return getFileExtension(CMS.createFromInputStream(bin));
		} catch (IOException e) {
			return null;
		} finally {
			StreamTools.close(bin);
		}
	}

	public static String getFileExtension(CMS cms) {
		if (cms == null) {
			return null;
		}
		if (cms.isSignedData()) {
			if (cms.getSignedData().getEncapContentInfo() == null) {
				return "p7s"; //$NON-NLS-1$
			} else {
				return "p7m"; //$NON-NLS-1$
			}
		} else if (cms.isEnvelopedData()) {
			return "p7m"; //$NON-NLS-1$
		}
		return null;
	}

	public static String getFileExtension(ILocator locator) {
		try {
			return getFileExtension(CMS.createFromLocator(locator));
		} catch (IOException e) {
			return null;
		}
	}
}
