// Stand-in for the native Wintab binding (Windows tablet API, wintab32.dll); no tablet driver exists here, so every query fails as on a machine without tablets.
package de.obvara.wintab.nativec;

/**
 * The Wintab LOGCONTEXT structure describing a context (options, packet data and the input,
 * output and system rectangles).
 */
public class _LOGCONTEXT {

	private int inExtX;

	private int inExtY;

	private int inOrgX;

	private int inOrgY;

	private int options;

	private int outExtX;

	private int outExtY;

	private int outOrgX;

	private int outOrgY;

	private int pktData;

	private int pktMode;

	private int sysExtX;

	private int sysExtY;

	private int sysOrgX;

	private int sysOrgY;

	public _LOGCONTEXT() {
		super();
	}

	public int getInExtX() {
		return inExtX;
	}

	public int getInExtY() {
		return inExtY;
	}

	public int getInOrgX() {
		return inOrgX;
	}

	public int getInOrgY() {
		return inOrgY;
	}

	public int getOptions() {
		return options;
	}

	public int getOutExtX() {
		return outExtX;
	}

	public int getOutExtY() {
		return outExtY;
	}

	public int getOutOrgX() {
		return outOrgX;
	}

	public int getOutOrgY() {
		return outOrgY;
	}

	public int getPktData() {
		return pktData;
	}

	public int getPktMode() {
		return pktMode;
	}

	public int getSysExtX() {
		return sysExtX;
	}

	public int getSysExtY() {
		return sysExtY;
	}

	public int getSysOrgX() {
		return sysOrgX;
	}

	public int getSysOrgY() {
		return sysOrgY;
	}

	public void setInExtX(int value) {
		inExtX = value;
	}

	public void setInExtY(int value) {
		inExtY = value;
	}

	public void setInOrgX(int value) {
		inOrgX = value;
	}

	public void setInOrgY(int value) {
		inOrgY = value;
	}

	public void setOptions(int value) {
		options = value;
	}

	public void setOutExtX(int value) {
		outExtX = value;
	}

	public void setOutExtY(int value) {
		outExtY = value;
	}

	public void setOutOrgX(int value) {
		outOrgX = value;
	}

	public void setOutOrgY(int value) {
		outOrgY = value;
	}

	public void setPktData(int value) {
		pktData = value;
	}

	public void setPktMode(int value) {
		pktMode = value;
	}
}
