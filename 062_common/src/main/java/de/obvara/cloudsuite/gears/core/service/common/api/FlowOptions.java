/*
 * Typed static access to named flow options stored in any IOptionSupport. Getters treat a null
 * holder as absent and convert loosely stored values, such as Boolean or String flags; setters
 * write straight through to the holder. Logging settings sit in a nested map under the logging
 * key, and the internal-call flag is a private key holding a private marker object.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnoreType;

import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.lang.BooleanTools;
import de.obvara.tools.string.Converter;

import java.util.HashMap;
import java.util.Map;

public final class FlowOptions {

	/**
	 * Marker's only instance shown is VALUE_INTERNAL_CALL, and that instance's identity is what
	 * marks an internal call.
	 */
	public static class Marker extends TransientValue {
		//
	}

	@JsonIgnoreType
	public static abstract class TransientValue {
		//
	}

	public final static String AUTO_DISPOSE = "autoDispose";
	public final static String LOGGING = "logging";
	public final static String TRACE = "trace";
	public final static String RESTRICTED_IDENTIFICATION = "restrictedIdentification";
	public final static String PRINCIPAL = "principal";
	public final static String ASYNCH = "asynch";
	public final static String REDIRECT_URI = "redirectUri";
	public final static String LANG = "lang";
	public final static String CLIENT_DATA = "clientData";
	private final static String INTERNAL_CALL = "internalCall";

	private static final Object VALUE_INTERNAL_CALL = new Marker();

	/**
	 * A null holder yields null, and a stored value that fails conversion becomes an
	 * IllegalArgumentException.
	 */
	public static Boolean getAutoDispose(IOptionSupport os) {
		if (os == null) {
			return null;
		}
		Object option = os.getOption(AUTO_DISPOSE);
		try {
			return BooleanTools.toBooleanThreeState(option, null);
		} catch (ConversionException e) {
			throw new IllegalArgumentException("'autoDispose' invalid");
		}
	}

	/**
	 * Declared to return Object, but it gives back the stored value's toString result, or null.
	 */
	public static Object getClientData(IOptionSupport os) {
		if (os == null) {
			return null;
		}
		Object option = os.getOption(CLIENT_DATA);
		return option == null ? null : option.toString();
	}

	public static IntegrationOptions getIntegrationOptions(IOptionSupport os) {
		if (os == null) {
			return null;
		}
		// Any non-null holder gets a new IntegrationOptions, even when both options are unset; an
		// invalid autoDispose makes this throw as well.
		IntegrationOptions result = new IntegrationOptions();
		result.setRedirectUri(getRedirectUri(os));
		result.setAutoDispose(getAutoDispose(os));
		return result;
	}

	public static String getLang(IOptionSupport os) {
		if (os == null) {
			return null;
		}
		Object option = os.getOption(LANG);
		return option == null ? null : option.toString();
	}

	public static Object getPrincipal(IOptionSupport os) {
		if (os == null) {
			return null;
		}
		return os.getOption(PRINCIPAL);
	}

	public static String getRedirectUri(IOptionSupport os) {
		if (os == null) {
			return null;
		}
		Object option = os.getOption(REDIRECT_URI);
		if (option == null) {
			// Falls back to the callback key when redirectUri is unset; redirectUri wins when both
			// are set.
			option = os.getOption("callback"); //$NON-NLS-1$
		}
		return option == null ? null : option.toString();
	}

	public static String getRestrictedIdentification(IOptionSupport os) {
		if (os == null) {
			return null;
		}
		return (String) os.getOption(RESTRICTED_IDENTIFICATION);
	}

	public static boolean isAsynch(IOptionSupport os) {
		if (os == null) {
			return false;
		}
		Object optionValue = os.getOption(ASYNCH);
		if (optionValue == null) {
			return false;
		}
		// Booleans are used as they are, Strings go through Converter.asBoolean with false as the
		// default, and any other type counts as false.
		if (optionValue instanceof Boolean) {
			return (boolean) optionValue;
		}
		if (optionValue instanceof String) {
			String optionString = (String) optionValue;
			return Converter.asBoolean(optionString, false);
		}

		return false;
	}

	public static boolean isInternalCall(IOptionSupport os) {
		if (os == null) {
			return false;
		}
		Object optionValue = os.getOption(INTERNAL_CALL);
		// Compares by identity with the private marker, so a Boolean true or a new Marker never
		// counts; only the stored marker instance does.
		return optionValue == VALUE_INTERNAL_CALL;
	}

	public static boolean isLoggingTrace(IOptionSupport os) {
		if (os == null) {
			return false;
		}
		Object optionValue = os.getOption(LOGGING);
		// Expects logging to hold a map whose trace entry is read as a boolean from its
		// String.valueOf text; a logging value that is not a map gives false.
		if (optionValue instanceof Map) {
			Object optionLoggingTrace = ((Map<?, ?>) optionValue).get(TRACE);
			return Converter.asBoolean(String.valueOf(optionLoggingTrace), false);
		}
		return false;
	}

	/**
	 * Unlike the getters, setters don't check os, so a null holder throws NullPointerException.
	 */
	public static void setAsynch(IOptionSupport os, boolean value) {
		os.setOption(ASYNCH, value);
	}

	public static void setAutoDispose(IOptionSupport os, Boolean value) {
		os.setOption(AUTO_DISPOSE, value);
	}

	public static void setClientData(IOptionSupport os, Object data) {
		os.setOption(CLIENT_DATA, data);
	}

	public static void setLang(IOptionSupport os, String lang) {
		os.setOption(LANG, lang);
	}

	public static void setLoggingTrace(IOptionSupport os, boolean value) {
		Object optionValue = os.getOption(LOGGING);
		// Any logging value that is not a map is replaced by a new HashMap, so its old content is
		// lost; an existing map is updated in place.
		if (!(optionValue instanceof Map)) {
			optionValue = new HashMap<>();
			os.setOption(LOGGING, optionValue);
		}
		((Map<String, Boolean>) optionValue).put(TRACE, value);
	}

	public static void setPrincipal(IOptionSupport os, Object value) {
		os.setOption(PRINCIPAL, value);
	}

	public static void setRedirectUri(IOptionSupport os, Object value) {
		os.setOption(REDIRECT_URI, value);
	}

	public static void setRestrictedIdentification(IOptionSupport os,
			String value) {
		os.setOption(RESTRICTED_IDENTIFICATION, value);
	}

	public static void switchInternalCallFalse(IOptionSupport os) {
		os.setOption(INTERNAL_CALL, null);
	}

	public static void switchInternalCallTrue(IOptionSupport os) {
		os.setOption(INTERNAL_CALL, VALUE_INTERNAL_CALL);
	}

	private FlowOptions() {
		super();
	}
}
