package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * A generic command that allows to create arbitrary requests to the card.
 * 
 * <p>
 * This way we can keep the "externalAuthenticate" API and similar low level
 * commands relative small, because we have a "universal joker" command to
 * access all card features and deal with experimental extensions.
 * </p>
 * 
 * 
 */
public class GenericCommand extends AbstractCmd {

	/**
	 * Defaults to false, so requests are not marked as sensitive unless the caller sets this
	 * explicitly.
	 */
	private boolean sensitiveContent = false;

	private int cla;

	private int ins;

	private int p1;

	private int p2;

	private byte[] data;

	private String label;

	public GenericCommand(int cla, int ins, int p1, int p2) {
		super();
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		// No data by default; create() then passes a null body to the request.
		data = null;
	}

	public GenericCommand(int cla, int ins, int p1, int p2, byte[] data) {
		super();
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.data = data;
	}

	/**
	 * Builds a new request from the current field values each time, so setter calls after
	 * construction affect later requests but not ones already built.
	 */
	public RequestAPDU create() {
		RequestAPDU apdu = new RequestAPDU(getCla(), getIns(), getP1(), getP2(),
				getData(), false);
		apdu.setLabel(getLabel());
		apdu.setSensitiveContent(isSensitiveContent());
		return apdu;
	}

	@Override
	public int getCla() {
		return cla;
	}

	@Override
	public Class getCommandType() {
		return ICommand.class;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public int getIns() {
		return ins;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public int getP1() {
		return p1;
	}

	public int getP2() {
		return p2;
	}

	public boolean isSensitiveContent() {
		return sensitiveContent;
	}

	public void setCla(int cla) {
		this.cla = cla;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setIns(int ins) {
		this.ins = ins;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setP1(int p1) {
		this.p1 = p1;
	}

	public void setP2(int p2) {
		this.p2 = p2;
	}

	public void setSensitiveContent(boolean sensitiveContent) {
		this.sensitiveContent = sensitiveContent;
	}

}
