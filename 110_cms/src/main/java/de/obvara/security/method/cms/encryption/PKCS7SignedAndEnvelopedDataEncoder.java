/*
 * process wraps a fresh SignedAndEnvelopedData, with only its version set to 0, in a new CMS
 * object and returns it; this is the only structure it builds.
 */
package de.obvara.security.method.cms.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignedAndEnvelopedData;
import de.obvara.asn1.common.Version;
import de.obvara.tools.locator.ILocator;

public class PKCS7SignedAndEnvelopedDataEncoder extends CommonPKCS7Encoder {

	@Override
	public CMS process(ILocator source) throws EncryptorException {
		CMS cms = CMS.FACTORY.createNew();
		SignedAndEnvelopedData data = SignedAndEnvelopedData.FACTORY.createNew();
		data.setVersion(Version.create(0));
		cms.setSignedAndEnvelopedData(data);
		return cms;
	}
	
}
