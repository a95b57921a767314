package de.obvara.security.method.ers;

import de.obvara.tools.digest.IDigest;

import java.util.List;

/**
 * A partial hash tree
 */
public interface IPartialHashTree {

	/**
	 * @return a list of {@link IDigest} digest values
	 */
	List<IDigest> getDigests();

	/**
	 * @return the parent PHT or null if there is none
	 */
	IPartialHashTree getParent();

}
