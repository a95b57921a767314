package de.obvara.security.smartcard.card;

import java.io.ByteArrayOutputStream;

/**
 * Transmits over T=1: the APDU is passed as is; remaining response data announced by 61xx is
 * fetched with GET RESPONSE.
 */
public class T1CardTransmitter implements ICardTransmitter {

	private final ICardTransmitter connection;

	public T1CardTransmitter(ICardTransmitter connection) {
		this.connection = connection;
	}

	public ICardTransmitter getConnection() {
		return connection;
	}

	@Override
	public ResponseAPDU transmit(RequestAPDU request) throws CardException {
		ResponseAPDU response = connection.transmit(request);
		// Any other status is returned unchanged, including 6Cxx, which only T0CardTransmitter
		// repeats.
		if (response.getSw1() != 0x61) {
			return response;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(response.getData(), 0, response.getDataLength());
		// Parts are appended in order; the result carries the status word of the last GET
		// RESPONSE.
		while (response.getSw1() == 0x61) {
			RequestAPDU getResponse = new RequestAPDU(request.getCla() & 0x03,
					0xC0, 0, 0, response.getSw2(), false);
			getResponse.setLabel("get response"); //$NON-NLS-1$
			response = connection.transmit(getResponse);
			data.write(response.getData(), 0, response.getDataLength());
		}
		return new ResponseAPDU(data.toByteArray(), response.getSw1(),
				response.getSw2());
	}
}
