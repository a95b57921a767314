/*
 * Abstract CommonProcessor base for key store device processors; it only passes the project
 * factory upward.
 */
package com.rentatix.security.device.keystore.common;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;

public abstract class KeyStoreDeviceProcessor extends CommonProcessor {

	public KeyStoreDeviceProcessor(IFactory projectFactory) {
		super(projectFactory);
	}
}
