/*
 * Authenticator that keeps a certificate path whose first entry is treated as the signing
 * certificate, and derives key sizes from that entry. buildCertificatePath starts from the current
 * first entry, so it only extends a path already given through setCertificatePath; with none set,
 * it leaves an empty array. Signing goes through sign, which calls the subclass's basicSign and
 * counts a use only after it returns, so a failed signature does not count toward the use-count
 * restriction.
 */
package de.obvara.security.app.authentication;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;

/**
 * Common base for authenticators, independent of the concrete device implementation.
 */
public abstract class CommonAuthenticator extends CommonSecurityApplication implements IAuthenticator {

  private IX509PublicKeyCertificate[] certificatePath;

  protected CommonAuthenticator(CommonDevice device) {
    super(device);
  }

  protected abstract byte[] basicSign(byte[] data) throws SecurityApplicationException;

  @Override
  public void buildCertificatePath() {
    if (getCertificate() == null) {
      certificatePath = new IX509PublicKeyCertificate[0];
    } else {
      // The local array shadows the field; each entry must be an IX509PublicKeyCertificate, or
      // System.arraycopy throws ArrayStoreException.
      IX509Certificate[] certificatePath = ValidationTools.getCertificatePath(getCertificate());
      if (certificatePath == null || certificatePath.length == 0) {
        // When no chain is found, the path holds just the certificate itself.
        this.certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
      } else {
        this.certificatePath = new IX509PublicKeyCertificate[certificatePath.length];
        System.arraycopy(certificatePath, 0, this.certificatePath, 0, certificatePath.length);
      }
    }
  }

  protected IX509PublicKeyCertificate getCertificate() {
    // The path is null until built or set, so callers must handle a null certificate.
    if (getCertificatePath() == null || getCertificatePath().length == 0) {
      return null;
    }
    return getCertificatePath()[0];
  }

  @Override
  public IX509PublicKeyCertificate[] getCertificatePath() {
    return certificatePath;
  }

  @Override
  public String getIconName() {
    return "security/authenticator";
  }

  protected int getKeyBitSize() {
    if (getCertificate() == null) {
      return 0;
    }
    return getCertificate().getKeyBitSize();
  }

  protected int getKeyByteSize() {
    if (getCertificate() == null) {
      return 0;
    }
    int bits = getCertificate().getKeyBitSize();
    // Rounds up to whole bytes, e.g. 2049 bits give (2049 + 7) / 8 = 257.
    return (bits + 7) / 8;
  }

  @Override
  public String getLabel() {
    return "Authentication application"; //$NON-NLS-1$
  }

  protected void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
    this.certificatePath = certificatePath;
  }

  /*
   * Delegate to basicSign and count the use.
   */
  @Override
  public final byte[] sign(byte[] data) throws SecurityApplicationException {
    byte[] result = basicSign(data);
    incUseCount();
    return result;
  }
}
