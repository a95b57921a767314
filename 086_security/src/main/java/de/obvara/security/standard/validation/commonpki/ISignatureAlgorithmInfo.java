package de.obvara.security.standard.validation.commonpki;

/**
 * Facts about the signature algorithm a certificate's key is used with, as judged for its
 * suitability; the concrete type tells the algorithm family.
 */
public interface ISignatureAlgorithmInfo {

}
