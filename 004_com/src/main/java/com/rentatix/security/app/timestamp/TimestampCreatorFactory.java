/*
 * Processor factory that creates a TimestampCreator for each call and copies the "data" locator
 * and "serviceName" string from the call arguments into it. Other settings, such as digest,
 * digester and device, are read by the creator through its own arguments.
 */
package com.rentatix.security.app.timestamp;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class TimestampCreatorFactory extends CommonProcessorFactory {

	public static final String ID = TimestampCreatorFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	public TimestampCreatorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs locatorDevice) {
		TimestampCreator timestampCreator = new TimestampCreator(this);
		timestampCreator.setData(ArgTools.getLocator(locatorDevice,
				TimestampCreator.ARG_DATA, null, null));
		// Stays null when absent; the creator uses it only in its missing-device error text.
		timestampCreator.setServiceName(ArgTools.getString(locatorDevice,
				TimestampCreator.ARG_SERVICENAME, null));
		return timestampCreator;
	}

}
