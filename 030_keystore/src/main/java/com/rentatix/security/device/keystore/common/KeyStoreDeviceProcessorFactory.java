/*
 * Abstract CommonProcessorFactory base for key store device processors; its only member is a
 * package logger field.
 */
package com.rentatix.security.device.keystore.common;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.yalf.api.ILogger;

public abstract class KeyStoreDeviceProcessorFactory extends CommonProcessorFactory {

	private static final ILogger Log = PACKAGE.Log;

}
