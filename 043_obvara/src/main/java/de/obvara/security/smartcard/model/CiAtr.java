/*
 * Holds one ATR pattern as hex strings for TS, T0, interface bytes and historical bytes, each with
 * a value and a mask. Callers set the string forms and then call init, which parses them into the
 * int and byte array forms that the numeric getters return. Calling init again re-derives every
 * parsed field from the current strings and replaces anything set directly through the int or byte
 * array setters.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.hex.HexTools;

/**
 * A helper class for supporting ATR detection via value/mask pairs.
 */
public class CiAtr {

	/**
	 * The string fields are read only by init, so changing one has no effect on the parsed forms
	 * until init runs again.
	 */
	private String strHistoricalMask;

	private String strHistoricalValue;

	private String strInterfaceMask;

	private String strInterfaceValue;

	private String strT0Mask;

	private String strT0Value;

	private String strTsMask;

	private String strTsValue;

	/**
	 * Parsed forms are valid only after init, or after being set directly.
	 */
	private int t0Value;

	private int t0Mask;

	private int tsValue;

	private int tsMask;

	private byte[] interfaceValue;

	private byte[] interfaceMask;

	private byte[] historicalValue;

	private byte[] historicalMask;

	/**
	 * These getters return the stored arrays themselves, and they return null before init or when
	 * the matching string is missing.
	 */
	public byte[] getHistoricalMask() {
		return historicalMask;
	}

	public byte[] getHistoricalValue() {
		return historicalValue;
	}

	public byte[] getInterfaceMask() {
		return interfaceMask;
	}

	public byte[] getInterfaceValue() {
		return interfaceValue;
	}

	public String getStrHistoricalMask() {
		return strHistoricalMask;
	}

	public String getStrHistoricalValue() {
		return strHistoricalValue;
	}

	public String getStrInterfaceMask() {
		return strInterfaceMask;
	}

	public String getStrInterfaceValue() {
		return strInterfaceValue;
	}

	public String getStrT0Mask() {
		return strT0Mask;
	}

	public String getStrT0Value() {
		return strT0Value;
	}

	public String getStrTsMask() {
		return strTsMask;
	}

	public String getStrTsValue() {
		return strTsValue;
	}

	public int getT0Mask() {
		return t0Mask;
	}

	public int getT0Value() {
		return t0Value;
	}

	public int getTsMask() {
		return tsMask;
	}

	public int getTsValue() {
		return tsValue;
	}

	public void init() {
		if (getStrTsValue() == null) {
			// A missing TS value is stored as -1, and a missing mask as 0xff, which has all eight
			// bits set. T0 follows the same rule below.
			tsValue = -1;
		} else {
			tsValue = HexTools.hexStringToInt(getStrTsValue());
		}
		if (getStrTsMask() == null) {
			tsMask = 0xff;
		} else {
			tsMask = HexTools.hexStringToInt(getStrTsMask());
		}
		if (getStrT0Value() == null) {
			t0Value = -1;
		} else {
			t0Value = HexTools.hexStringToInt(getStrT0Value());
		}
		if (getStrT0Mask() == null) {
			t0Mask = 0xff;
		} else {
			t0Mask = HexTools.hexStringToInt(getStrT0Mask());
		}
		if (getStrInterfaceValue() == null) {
			// Missing interface or historical strings leave the byte arrays null rather than
			// empty, so readers must check for null.
			interfaceValue = null;
		} else {
			interfaceValue = HexTools.hexStringToBytes(getStrInterfaceValue());
		}
		if (getStrInterfaceMask() == null) {
			interfaceMask = null;
		} else {
			interfaceMask = HexTools.hexStringToBytes(getStrInterfaceMask());
		}
		if (getStrHistoricalValue() == null) {
			historicalValue = null;
		} else {
			historicalValue = HexTools
					.hexStringToBytes(getStrHistoricalValue());
		}
		if (getStrHistoricalMask() == null) {
			historicalMask = null;
		} else {
			historicalMask = HexTools.hexStringToBytes(getStrHistoricalMask());
		}
	}

	/**
	 * Values set through this setter and the other byte array and int setters are replaced on the
	 * next init call.
	 */
	public void setHistoricalMask(byte[] historicalMask) {
		this.historicalMask = historicalMask;
	}

	public void setHistoricalValue(byte[] historicalValue) {
		this.historicalValue = historicalValue;
	}

	public void setInterfaceMask(byte[] interfaceMask) {
		this.interfaceMask = interfaceMask;
	}

	public void setInterfaceValue(byte[] interfaceValue) {
		this.interfaceValue = interfaceValue;
	}

	public void setStrHistoricalMask(String strHistoricalMask) {
		this.strHistoricalMask = strHistoricalMask;
	}

	public void setStrHistoricalValue(String strHistoricalValue) {
		this.strHistoricalValue = strHistoricalValue;
	}

	public void setStrInterfaceMask(String strInterfaceMask) {
		this.strInterfaceMask = strInterfaceMask;
	}

	public void setStrInterfaceValue(String strInterfaceValue) {
		this.strInterfaceValue = strInterfaceValue;
	}

	public void setStrT0Mask(String strT0Mask) {
		this.strT0Mask = strT0Mask;
	}

	public void setStrT0Value(String strT0Value) {
		this.strT0Value = strT0Value;
	}

	public void setStrTsMask(String strTsMask) {
		this.strTsMask = strTsMask;
	}

	public void setStrTsValue(String strTsValue) {
		this.strTsValue = strTsValue;
	}

	public void setT0Mask(int t0Mask) {
		this.t0Mask = t0Mask;
	}

	public void setT0Value(int t0Value) {
		this.t0Value = t0Value;
	}

	public void setTsMask(int tsMask) {
		this.tsMask = tsMask;
	}

	public void setTsValue(int tsValue) {
		this.tsValue = tsValue;
	}

}
