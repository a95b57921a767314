/*
 * Lets scripts drive a card connection through transactions, control calls and APDU exchange, with
 * results wrapped as JResponse. All of the request overloads funnel into the six-argument form,
 * which builds a RequestAPDU; transmit accepts either a JRequest or a hex string. The card and
 * terminal getters hand back the cached JCard and JCardTerminal wrappers.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.hex.HexTools;

import java.util.concurrent.Future;

/**
 * I am a colleague of ICardConnection, offering script access. Script access
 * uses a set of simple api methods (i.e. not returning a ICard but a JCard).
 * One colleague is cached per target object, so its lifecycle is bound to the
 * target object lifecycle.
 */
public class JConnection {

	private static final Attribute ATTR_JS = new Attribute("js");

	public static JConnection create(ICardConnection connection) {
		if (connection == null) {
			return null;
		}
		JConnection result = (JConnection) connection.getAttribute(ATTR_JS);
		if (result == null) {
			result = new JConnection(connection);
			connection.setAttribute(ATTR_JS, result);
		}
		return result;
	}

	private final ICardConnection connection;

	protected JConnection(ICardConnection connection) {
		super();
		this.connection = connection;
	}

	/**
	 * Passed through unwrapped, since the Void result carries no card object.
	 */
	public Future<Void> beginTransaction(ITaskCallback<Void> callback) {
		return connection.beginTransaction(callback);
	}

	public void close(int mode) throws CardException {
		connection.close(mode);
	}

	public byte[] controlMapped(int controlCode, byte[] inBuffer,
			int inBufferOffset, int inBufferLength, int outBufferSize)
			throws CardException {
		return connection.controlMapped(controlCode, inBuffer, inBufferOffset,
				inBufferLength, outBufferSize);
	}

	public void endTransaction() throws CardException {
		connection.endTransaction();
	}

	public JCard getCard() {
		return JCard.create(connection.getCard());
	}

	public JCardTerminal getCardTerminal() {
		return JCardTerminal.create(connection.getCardTerminal());
	}

	protected ICardConnection getConnection() {
		return connection;
	}

	public int getProtocol() {
		return connection.getProtocol();
	}

	public void getStatus() throws CardException {
		// The status query's result is discarded, so a script only learns whether it throws.
		connection.getStatus();
	}

	public boolean isTransactionActive() {
		return connection.isTransactionActive();
	}

	public boolean isValid() {
		return connection.isValid();
	}

	public void reconnect(int mode) throws CardException {
		connection.reconnect(mode);
	}

	public JResponse request(int cla, int ins, int p1, int p2)
			throws CardException {
		// For example, request(cla, ins, p1, p2) behaves exactly like request(cla, ins, p1, p2,
		// null, 0).
		return request(cla, ins, p1, p2, null, 0);
	}

	public JResponse request(int cla, int ins, int p1, int p2, byte[] data)
			throws CardException {
		return request(cla, ins, p1, p2, data, 0);
	}

	public JResponse request(int cla, int ins, int p1, int p2, byte[] data,
			int le) throws CardException {
		// Every overload ends here, with null data for the forms without data and le 0 when none
		// was given. Each call builds a fresh RequestAPDU and a fresh JResponse, unlike the cached
		// connection wrapper.
		RequestAPDU request = new RequestAPDU(cla, ins, p1, p2, data, le, false);
		return JResponse.create(connection.transmit(request));
	}

	public JResponse request(int cla, int ins, int p1, int p2, int le)
			throws CardException {
		return request(cla, ins, p1, p2, null, le);
	}

	public JResponse transmit(JRequest request) throws CardException {
		// Unwraps the script request to the RequestAPDU it carries.
		return JResponse.create(connection.transmit(request.getRequest()));
	}

	public JResponse transmit(String hex) throws CardException {
		// Here the whole command comes as one hex string rather than as separate header fields,
		// data and le.
		byte[] bytes = HexTools.hexStringToBytes(hex);
		RequestAPDU request = new RequestAPDU(bytes);
		return JResponse.create(connection.transmit(request));
	}
}
