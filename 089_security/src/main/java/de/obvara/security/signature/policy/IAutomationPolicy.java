package de.obvara.security.signature.policy;

import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * Combines the encoded policy data with extension access and the descriptive data the policy was
 * issued with.
 */
public interface IAutomationPolicy extends IPolicy, IExtensionSupport {

	/**
	 * Return the object identifier
	 *
	 * @return OID of this policy instance
	 */
	String getOID();

	ISignatureValidationPolicy getSignatureValidationPolicy();

	String getFieldOfApplication();

	X500Principal getIssuerX500Principal();

	Date getDateOfIssue();

}
