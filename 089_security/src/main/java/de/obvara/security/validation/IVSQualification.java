package de.obvara.security.validation;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;

public interface IVSQualification extends IValidationState {

    /**
     * Returns detected information about qualified certificates or certificate
     * profiles
     * 
     * @return QCInfo detected information about qualified certificates or
     *         certificate profiles
     */
    public IQCInfo getQcInfo();

    /**
     * Validity policy as a string; getValidityPolicyID returns it in typed form.
     */
    public String getValidityPolicy();

    public CommonPKIProfile getValidityPolicyID();

    /**
     * 
     * @return <code>true</code> if the digest algorithm meets the latest
     *         standards.
     */
    public boolean isDigestAlgorithmUpToDate();

    /**
     * 
     * @return <code>true</code> if the signature algorithm meets the latest
     *         standards.
     */
    public boolean isSignatureAlgorithmUpToDate();
}
