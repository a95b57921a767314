/*
 * Builds a DigestedData CMS object. The plain data encoder first wraps the source as Data; the
 * source is then read a second time to compute a digest with the configured digester. The digest
 * bytes and the OID looked up from the digest's algorithm name are stored next to the wrapped
 * content.
 */
package de.obvara.security.method.cms.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.Digest;
import de.obvara.asn1.cms.DigestedData;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

public class PKCS7DigestedDataEncoder extends CommonPKCS7Encoder {

	private final IDigester digester;

	public PKCS7DigestedDataEncoder(IDigester digester) {
		this.digester = digester;
	}

	public IDigester getDigester() {
		return digester;
	}

	@Override
	public CMS process(ILocator locator) throws EncryptorException {
		PKCS7DataEncoder wrapper = new PKCS7DataEncoder();
		CMS contentInfo = wrapper.process(locator);

		IDigest digest = null;
		InputStream is = null;
		try {
			is = locator.getInputStream();
			digest = DigestTools.digest(getDigester(), is);
		}
		catch (IOException e) {
			throw new EncryptorException(e);
		}finally{
			StreamTools.close(is);
		}

		CMS cms = CMS.FACTORY.createNew();
		DigestedData data = DigestedData.FACTORY.createNew();
		data.setContentInfo(contentInfo);
		data.setDigest(Digest.create(digest.getBytes()));
		String oid = DigestAlgorithm.lookupOID(digest.getAlgorithmName());
		data.setDigestAlgorithm(AlgorithmIdentifier.create(oid));
		data.setVersion(Version.create(0));

		cms.setDigestedData(data);
		return cms;
	}

}
