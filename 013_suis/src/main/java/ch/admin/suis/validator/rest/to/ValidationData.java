/*
 * Collects raw byte arrays for certificates, CRLs and OCSP responses as three lists. Each getter
 * creates an empty list when its field is null, even after a setter stored null, so callers can
 * add entries without a null check.
 */
package ch.admin.suis.validator.rest.to;

import java.util.ArrayList;
import java.util.List;

public class ValidationData {

  private List<byte[]> certificates;
  private List<byte[]> crl;
  private List<byte[]> ocsp;

  public List<byte[]> getCertificates() {
    if (certificates == null) {
      certificates = new ArrayList<>();
    }
    return certificates;
  }

  public List<byte[]> getCrl() {
    if (crl == null) {
      crl = new ArrayList<>();
    }
    return crl;
  }

  public List<byte[]> getOcsp() {
    if (ocsp == null) {
      ocsp = new ArrayList<>();
    }
    return ocsp;
  }

  public void setCertificates(List<byte[]> certificates) {
    this.certificates = certificates;
  }

  public void setCrl(List<byte[]> crlEntries) {
    this.crl = crlEntries;
  }

  public void setOcsp(List<byte[]> ocspEntries) {
    this.ocsp = ocspEntries;
  }
}
