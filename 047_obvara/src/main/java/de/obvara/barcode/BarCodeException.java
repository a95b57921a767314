package de.obvara.barcode;

/**
 * Exception which is thrown by the API.
 * 
 */
public class BarCodeException extends Exception {

	public BarCodeException() {
		super();
	}

	/**
	 * The message is passed unchanged to Exception.
	 */
	public BarCodeException(String strMsg) {
		super(strMsg);
	}

}
