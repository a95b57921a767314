/*
 * Read-only view of one extension's OID and name and its criticality, presence and processing
 * requirements.
 */
package de.obvara.security.app.validation.commonpki.qes;

public interface IExtensionProfile {

	public Requirement getCritical();

	public String getName();

	public String getOid();

	public Requirement getSupportGen();

	public Requirement getSupportProc();

}
