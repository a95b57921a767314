package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;

import java.util.HashMap;
import java.util.Map;

/**
 * A basic class to implement full coverage of a {@link ResponseAPDU} status word
 * range.
 * <p>
 * Like a lot of APDUs may return additional data even if the status word is not
 * 0x9000 the framework relies on having an exception to catch the problem. But
 * instead of catching and refactoring the status words for each APDU
 * individually (and maybe finding different semantics in the description) one
 * can use the error mapping API to refactor the initial, anonymous
 * CardApplicationException to a named exception class without the need to catch
 * and throw for the whole application logic.
 * <p>
 * A mapping can be registered for a specific command and/or (in case of short
 * response codes) a generic mapping for several commands ("*-xx-xx").
 * <p>
 * A default mapping will be "*-*-*" that is applied in case none of the other
 * refactorers match.
 * <p>
 */
public class CardResponseHandler {

	private Map<String, CardResponseMap> responseMaps = new HashMap<String, CardResponseMap>();

	/**
	 * Add a new response map to the handler. This will map a status word to a
	 * CardStatusCodeException class and an optional associated message. The
	 * wildcard "*" can be used for each of <code>ins|sw1|sw2</code>
	 * 
	 * @param ins
	 * @param sw1
	 * @param sw2
	 * @param exceptionClass
	 * @param message
	 */
	public void addResponseMap(String ins, String sw1, String sw2,
			Class<? extends CardStatusCodeException> exceptionClass,
			String message) {
		String key = (ins + "-" + sw1 + "-" + sw2).toLowerCase();
		responseMaps.put(key,
				CardResponseMap.create(ins, sw1, sw2, exceptionClass, message));
	}

	/**
	 * Check the "status word" of a {@link ResponseAPDU}. If an exception is
	 * found it is thrown immediately.
	 * 
	 * @param req
	 * @param resp
	 */
	public void checkResponse(RequestAPDU req, ResponseAPDU resp)
			throws CardApplicationException {
		// A missing request is looked up as ins 0.
		int ins = req == null ? 0 : req.getIns();
		// first search for "exact" match with/without ins
		String key = hex(ins) + "-" + hex(resp.getSw1()) + "-"
				+ hex(resp.getSw2());
		CardResponseMap map = lookupResponseMap(key);
		// then search for wildcard match on the low nibble of sw2
		if (map == null) {
			key = hex(ins) + "-" + hex(resp.getSw1()) + "-"
					+ hex(resp.getSw2() >> 4) + "*";
			map = lookupResponseMap(key);
		}
		// search for catch all with/without ins
		if (map == null) {
			key = hex(ins) + "-" + hex(resp.getSw1()) + "-*";
			map = lookupResponseMap(key);
		}
		if (map == null) {
			key = "*-" + hex(resp.getSw1()) + "-" + hex(resp.getSw2());
			map = lookupResponseMap(key);
		}
		if (map == null) {
			key = "*-" + hex(resp.getSw1()) + "-" + hex(resp.getSw2() >> 4)
					+ "*";
			map = lookupResponseMap(key);
		}
		if (map == null) {
			key = "*-" + hex(resp.getSw1()) + "-*";
			map = lookupResponseMap(key);
		}
		// finally search for the default (catch all)
		if (map == null) {
			key = "*-*-*";
			map = lookupResponseMap(key);
		}
		// check and throw exception
		if (map != null) {
			map.checkResponse(req, resp);
		}
	}

	protected String hex(int value) {
		return Integer.toHexString(value);
	}

	protected CardResponseMap lookupResponseMap(String key) {
		// Keys are stored lower-cased, so matching ignores case.
		return responseMaps.get(key.toLowerCase());
	}
}
