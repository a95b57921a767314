package de.obvara.security.method.ers;

import java.util.List;

/**
 * A chain of timestamps
 */
public interface IArchiveTimeStampChain {

	/**
	 * @return The timestamps in the sequence
	 */
	List<IArchiveTimeStamp> getArchiveTimeStamps();

}
