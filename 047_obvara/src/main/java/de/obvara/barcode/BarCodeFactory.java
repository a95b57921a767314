package de.obvara.barcode;

import java.util.Map;

/**
 * Factory for barcodes.
 * <p>
 * A factory is used to programmatically "generate" barcode object which
 * then can be used by an application.
 * <p>
 * The static "unique" factory can be changed in an application to provide
 * customized implementations (if necessary).
 * 
 */

public class BarCodeFactory {

	/**
	 * One shared instance; setUnique replaces it for every later caller of getUnique.
	 */
	static private BarCodeFactory Unique = new BarCodeFactory();

	protected BarCodeFactory() {
		// empty in base
	}

	/**
	 * Set the static singleton instance.
	 * 
	 * @param factory
	 */
	static public void setUnique(BarCodeFactory factory) {
		Unique = factory;
	}

	/**
	 * Get the static singleton instance.
	 * 
	 * @return
	 */
	static public BarCodeFactory getUnique() {
		return Unique;
	}

	/**
	 * Create and configure a barcode instance.
	 * 
	 * @param codecName
	 *            Name of the codec, case is ignored. e.g. "CODE11".
	 * @param props
	 *            propert map to be passed to the barcode instance.
	 * @return
	 * @throws BarCodeException
	 */
	public BarCode createBarCode(String codecName, Map props)
			throws BarCodeException {
		BarCode code = null;
		//
		// prepare codetype
		//
		String strCodeTypeTmp = codecName.toUpperCase();
		if (strCodeTypeTmp.equals("CODABAR")) {
			code = new BarCodeCODABAR();
		}

		if (strCodeTypeTmp.equals("CODE11")) {
			code = new BarCode11();
		}

		if (strCodeTypeTmp.equals("CODE128")) {
			code = new BarCode128();
		}

		if (strCodeTypeTmp.equals("CODE39")) {
			code = new BarCode39();
		}

		if (strCodeTypeTmp.equals("CODE39EXT")) {
			code = new BarCode39Ext();
		}

		if (strCodeTypeTmp.equals("CODE93")) {
			code = new BarCode93();
		}

		if (strCodeTypeTmp.equals("CODE93EXT")) {
			code = new BarCode93Ext();
		}

		if (strCodeTypeTmp.equals("EAN13")) {
			code = new BarCodeEAN13();
		}

		if (strCodeTypeTmp.equals("EAN8")) {
			code = new BarCodeEAN8();
		}

		if (strCodeTypeTmp.equals("IND25")) {
			code = new BarCodeIndustrial2Of5();
		}

		if (strCodeTypeTmp.equals("INTERLEAVED25")) {
			code = new BarCodeInterleaved2Of5();
		}

		if (strCodeTypeTmp.equals("MAT25")) {
			code = new BarCodeMatrix2Of5();
		}

		if (strCodeTypeTmp.equals("MSI")) {
			code = new BarCodeMSI();
		}

		if (strCodeTypeTmp.equals("PDF417")) {
			code = new BarCodePDF417();
		}

		if (strCodeTypeTmp.equals("POSTNET")) {
			code = new BarCodePOSTNET();
		}

		if (strCodeTypeTmp.equals("UPCA")) {
			code = new BarCodeUPCA();
		}

		if (strCodeTypeTmp.equals("UPCE")) {
			code = new BarCodeUPCE();
		}
		// Any name not matched above, including an empty one, ends here as a checked exception
		// rather than a null result.
		if (code == null) {
			throw new BarCodeException("unknown codec");
		}
		// Properties are applied only after the type is known, so a bad name never reaches
		// setProperties.
		code.setProperties(props);
		return code;
	}

}
