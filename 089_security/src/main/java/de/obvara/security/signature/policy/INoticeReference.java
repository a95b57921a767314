package de.obvara.security.signature.policy;

/**
 * Interface of a notice reference.
 * 
 */
public interface INoticeReference {

	/**
	 * Organization that issued the numbered notices.
	 */
	String getOrganization();

	int[] getNoticeNumbers();

}
