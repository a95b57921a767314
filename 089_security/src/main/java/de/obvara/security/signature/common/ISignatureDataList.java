package de.obvara.security.signature.common;

import java.util.List;

/**
 * The result of a batch signature operation: one {@link ISignatureData} per signature task, in
 * task order.
 */
public interface ISignatureDataList {

	/**
	 * @return The signatures of the batch, in task order
	 */
	public List<ISignatureData> getSignatures();

}
