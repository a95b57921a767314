/*
 * Holds two string keys for qualification arguments: one for the severity and one for the profile.
 */
package de.obvara.security.app.validation.commonpki.qes;

public interface IQualificationArgs {
	public final static String ARG_QUALIFICATION_SEVERITY = "qualificationSeverity";

	public final static String ARG_QUALIFICATION_PROFILE = "qualificationProfile";
}
