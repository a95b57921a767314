package com.rentatix.security.device.common.decryption;

import de.obvara.security.app.decryption.IDecryptor;

/**
 * A Decryptor for a stage. 
 */
public interface IStageDecryptor extends IDecryptor {

}
