/*
 * Reads the whole source into memory and wraps those bytes, with version 0, in a Data structure
 * inside a new CMS object; no encryption or transformation takes place.
 */
package de.obvara.security.method.cms.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.Data;
import de.obvara.asn1.common.Version;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

public class PKCS7DataEncoder extends CommonPKCS7Encoder {

	@Override
	public CMS process(ILocator source) throws EncryptorException {
		CMS cms = CMS.FACTORY.createNew();
		Data data = Data.FACTORY.createNew();
		
		byte[] content = null;
		try {
			// The entire input is buffered, so a large source costs its full size in heap.
			content = StreamTools.toByteArray(source.getInputStream());
		}
		catch (IOException e) {
			throw new EncryptorException(e);
		}
		data.setContent(content);
		data.setVersion(Version.create(0));
		cms.setData(data);
		return cms;
	}

}
