package com.rentatix.security.app.timestamp;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * A generic timestamp creator performs the timestamp creation process and
 * allows its configuration.
 */
public class TimestampCreator extends CommonProcessor {
	public static final String ARG_DIGEST = "digest";

	public static final String ARG_DATA = "data";

	public static final String ARG_DIGESTER = "digester";

	public static final String ARG_SERVICENAME = "serviceName";

	public static final String ARG_DEVICE = "device";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Accepts either a digester object or a plain algorithm name under ARG_DIGESTER; any other
	 * value, or none, yields null.
	 */
	public static String getDigestAlgorithmName(IArgs locatorDevice) {
		Object digester = locatorDevice.get(ARG_DIGESTER);
		if (digester instanceof IDigester) {
			return ((IDigester) digester).getAlgorithmName();
		} else if (digester instanceof String) {
			return (String) digester;
		}
		return null;
	}

	/** the data to be timestamped */
	private ILocator data;

	/** the resulting timestamp */
	private ITimestampToken timestamp;

	/**
	 * the name of the timestamp device.
	 */
	private String serviceName;

	/**
	 * A {@link TimestampCreator} takes the configuration data from it's
	 * {@link IFactory}.
	 *
	 * @param factory
	 */
	public TimestampCreator(IFactory factory) {
		super(factory);
	}

	@Override
	protected Object basicGetResult() {
		return getTimestamp();
	}

	@Override
	protected void basicRun() throws Exception {
		// The result is stored before ok() so it is available once the processor reports success.
		timestamp = createTimestamp();
		ok();
	}

	protected ITimestampToken createTimestamp() throws Exception {
		ITimestampCreator creator = de.obvara.security.device.timestamp.device.TimestampTools
				.createTimestampCreator(getTimestampDevice());
		// A missing device or an unknown service name both end here.
		if (creator == null) {
			throw new IOException("No such timestamp device: " + getServiceName());
		}
		IDigest digest = getDigest();
		// A precomputed digest wins; the data is read and hashed only when no digest argument was
		// given, and the stream is closed afterwards.
		if (digest == null) {
			try (InputStream in = getData().getInputStream()) {
				digest = DigestTools.digest(getDigester(), in);
			}
		}
		return creator.createTimestamp(new PlainTimestampRequest(digest)).getTimestamp();
	}

	/**
	 * The data to be timestamped or null to use the digest instead.
	 */
	public ILocator getData() {
		return data;
	}

	/**
	 * The pre computed digest to be timestamped or null to use data instead.
	 */
	public IDigest getDigest() {
		return (IDigest) getArgs().get(ARG_DIGEST);
	}

	public IDigester getDigester() {
		Object digesterObj = getArgs().get(ARG_DIGESTER);
		if (digesterObj instanceof IDigester) {
			return (IDigester) digesterObj;
		} else {
			// A missing argument becomes the text "null", which fails the lookup and takes the
			// SHA1 fallback below.
			String da = String.valueOf(digesterObj);

			try {
				return DigestTools.createDigester(da);
			} catch (NoSuchAlgorithmException e) {
				// An unknown algorithm does not abort; it is logged and the timestamp is made over
				// a SHA1 digest instead.
				Log.log(Level.SEVERE, "Digest algorithm '" + da
						+ "' not supported. Using SHA1.", e);
				try {
					return DigestTools.createDigester("SHA1");
				} catch (NoSuchAlgorithmException ee) {
					// can't happen
					throw new IllegalStateException();
				}
			}
		}
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * The resulting timestamp.
	 */
	public ITimestampToken getTimestamp() {
		return timestamp;
	}

	/**
	 * The device. Maybe given directly or lookup via the serviceName
	 * attribute.
	 *
	 * @return The resulting timestamp device
	 */
	protected Object getTimestampDevice() {
		Object device = getArgs().get(ARG_DEVICE);
		// An explicit device argument takes precedence; the service name is looked up only when
		// none is given, and an empty name leaves the device null.
		if (device == null) {
			String tsa = ArgTools.getString(getArgs(), ARG_SERVICENAME, null);
			if (!StringTools.isEmpty(tsa)) {
				device = de.obvara.security.device.timestamp.device.TimestampTools.lookupDevice(tsa);
			}
		}
		return device;
	}

	public void setData(ILocator locator) {
		this.data = locator;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

}
