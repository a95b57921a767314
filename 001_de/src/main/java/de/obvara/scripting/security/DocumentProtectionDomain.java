package de.obvara.scripting.security;

/**
 * A {@link IProtectionDomain} representing a script in a document.
 * 
 */
public class DocumentProtectionDomain implements IProtectionDomain {

	/**
	 * One shared type for all document scripts, so one policy list covers them all.
	 */
	public static final String TYPE = "document";

	public DocumentProtectionDomain() {
	}

	public String getType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return "Document script";
	}
}
