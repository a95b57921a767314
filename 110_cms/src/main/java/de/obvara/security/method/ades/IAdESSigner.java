package de.obvara.security.method.ades;

import de.obvara.security.method.common.signature.ISignatureContainerBuilder;

/**
 * A signer creating AdES signatures (CMS, PDF or XML based). It shares the arguments of all
 * signature container builders (signer, timestamp device, policy, commitment type...), and
 * post processors of its signatures receive it as their builder.
 */
public interface IAdESSigner extends ISignatureContainerBuilder {

}
