/*
 * Flattens a certificate validation state into display strings for a report, all filled in the
 * constructor. Every field first gets a placeholder text and is then overwritten in four
 * independent steps. The X.509 certificate supplies issuer, serial, validity and attributes; the
 * first digest of the signature state supplies the hash; OCSP or CRL supplies the revocation
 * method and result; and the certificate path state supplies the validation model.
 * createAttributes and getLabel serve these steps, and state keeps the source object.
 */
package de.obvara.stage.report.model;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

/**
 * Bei der Zeichenkette {@code hash} handelt es sich um den Hash des verwendeten Zertifikats im Zustands-Objekt
 * {@code IVSCertificate}.
 * 
 */
public abstract class Certificate {

  private static final IMessageBundle Msg = PACKAGE.Messages;

  public IVSCertificate state;

  /**
   * Serial and issuer stay empty strings, not the not-available text, when the state has no
   * validation target.
   */
  public String serial;

  public String issuer;

  /**
   * This is the digest value of the certificate
   */
  public String hash;

  /**
   * This is the algorithm used to create this digest
   */
  public String hashAlg;

  public String validFrom;

  public String validTo;

  /**
   * Holds "OCSP", "CRL" or, when neither check qualifies, the no-method text;
   * revocationCheckResult holds the matching result label.
   */
  public String revocationCheck;

  public String revocationCheckResult;

  /**
   * This is the model used for the certificate path
   */
  public String validationModel;

  /**
   * Selected attributes of contained certificate (if any)
   * 
   */
  public Attribute[] attributes;

  public Certificate(IVSCertificate certificateState) {
    super();
    this.state = certificateState;
    this.serial = "";
    this.issuer = "";
    this.hash = Msg.getString("report.NotAvailable");
    this.hashAlg = Msg.getString("report.NotAvailable");
    this.validFrom = Msg.getString("report.NotAvailable");
    this.validTo = Msg.getString("report.NotAvailable");
    this.revocationCheck = Msg.getString("report.NoMethod");
    this.revocationCheckResult = Msg.getString("report.NotAvailable");
    this.validationModel = Msg.getString("report.NotAvailable");
    // Stays null, not an empty array, when there is no validation target or the certificate
    // returns no attribute array.
    this.attributes = null;

    // Schritt 1: Zertifikat und Seriennummer ermitteln
    IVTCertificate certState = (IVTCertificate) certificateState.getValidationTarget();
    // Without a validation target, this step leaves the empty serial and issuer, the date
    // placeholders and null attributes.
    if (certState != null) {
      IX509Certificate certificate = (IX509Certificate) certState.getImpl();
      this.issuer = certificate.getIssuerX500Principal().toString();
      this.serial = certificate.getSerialNumber().toString();
      try {
        // If the first date formats but the second throws, validFrom keeps its formatted value
        // while validTo keeps the placeholder.
        this.validFrom = Report.DATE_FORMAT.format(certificate.getNotBefore());
        this.validTo = Report.DATE_FORMAT.format(certificate.getNotAfter());
      } catch (Exception e) {
        // do nothing
      }
      // create the attribute entries
      this.attributes = createAttributes(certificate.getX509Attributes());
    }

    // Schritt 2: Hash des Zertifikates ermitteln
    IVSSignature signature = certificateState.getSignatureState();
    if (signature != null) {
      IVSDigest digest = null;
      // A null list and an empty list both leave digest null; only the first digest state counts,
      // and any others are ignored.
      if ((signature.getDigestStates() != null) && (signature.getDigestStates().size() > 0)) {
        digest = signature.getDigestStates().get(0);
      }
      if (digest != null) {
        this.hashAlg = digest.getAlgorithmName();
        // The reference digest is preferred and the calculated one is used only when it is null.
        // If both are null, hash keeps its placeholder even though hashAlg is already set.
        byte[] hash = digest.getReferenceDigest();
        if (hash == null) {
          hash = digest.getCalculatedDigest();
        }
        if (hash != null) {
          this.hash = HexTools.bytesToHexString(hash);
        }
      }
    }

    // Schritt 3: Revokierungs Check
    IVSOCSP ocspState = certificateState.getOCSPState();
    // OCSP wins over CRL; a check counts only when defined and its severity is SEVERITY_ERROR. If
    // neither qualifies, the "no method" text stays.
    if ((ocspState != null) && !ocspState.isUndefined()
        && (ocspState.getSeverity() == IValidationState.SEVERITY_ERROR)) {
      this.revocationCheck = "OCSP";
      // The label comes from the successful request state, not from the OCSP state whose severity
      // was checked above.
      this.revocationCheckResult = this.getLabel(ocspState.getSuccessfulRequestState());
    } else {
      IVSCRL crlState = certificateState.getCRLState();
      if ((crlState != null) && !crlState.isUndefined()
          && (crlState.getSeverity() == IValidationState.SEVERITY_ERROR)) {
        this.revocationCheck = "CRL";
        this.revocationCheckResult = this.getLabel(crlState.getSuccessfulRequestState());
      }
    }

    // Schritt 4: Validation Model bestimmen
    IVSCertificatePath pathState = certificateState.getCertificatePathState();
    // A path state whose model is null keeps the placeholder.
    if ((pathState != null) && (pathState.getValidationModel() != null)) {
      this.validationModel = pathState.getValidationModel();
    }
  }

  /**
   * Maps each X.509 attribute to a report Attribute at the same index; a null array gives null and
   * an empty array gives an empty array.
   */
  protected Attribute[] createAttributes(IX509Attribute[] attributes) {
    if (attributes == null) {
      return null;
    }
    Attribute[] result = new Attribute[attributes.length];
    for (int i = 0; i < attributes.length; i++) {
      result[i] = new Attribute(attributes[i]);
    }
    return result;
  }

  /**
   * Checks valid, unknown and invalid in that order and returns the first match's text; a null
   * state, or one matching none of the three, gives the not-available text.
   */
  protected String getLabel(IValidationState validationState) {
    if (validationState == null) {
      return Msg.getString("report.NotAvailable");
    }
    if (validationState.isValid()) {
      return Msg.getString("report.Valid");
    } else if (validationState.isUnknown()) {
      return Msg.getString("report.Unknown");
    } else if (validationState.isInvalid()) {
      return Msg.getString("report.Invalid");
    } else {
      return Msg.getString("report.NotAvailable");
    }
  }

}
