/*
 * Holds the qualified-certificate properties of a certificate as a plain mutable bean: setters
 * fill each field and the IQCInfo getters read them back. Limit value and retention period default
 * to -1 while unset, booleans to false, and the type list starts empty. Only getQcTypes hands out
 * a copy; the ICCSN array and any list passed to setQcTypes are kept as given.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.QCType;
import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QCInfo implements IQCInfo, IPrettyPrintable {

	private Date generationDate;

	private String limitCurrency;

	/**
	 * Stays -1 until setLimitValue is called, so callers can tell an unset limit from a limit of
	 * zero.
	 */
	private double limitValue = -1;

	/**
	 * Uses the same -1 default as limitValue to mark the retention period as unset.
	 */
	private int retentionPeriod = -1;

	private byte[] iccsn;

	private boolean qcCompliant = false;

	private List<QCType> qcTypes = new ArrayList<QCType>();

	private boolean storedOnSSCD = false;

	private boolean liabilityLimited;

	@Override
	public Date getGenerationDate() {
		return generationDate;
	}

	@Override
	public byte[] getICCSN() {
		return iccsn;
	}

	@Override
	public String getLimitCurrency() {
		return limitCurrency;
	}

	@Override
	public double getLimitValue() {
		return limitValue;
	}

	@Override
	public List<QCType> getQcTypes() {
		// return an independent copy
		return new ArrayList<QCType>(qcTypes);
	}

	@Override
	public int getRetentionPeriod() {
		return retentionPeriod;
	}

	@Override
	public boolean isLiabilityLimited() {
		return liabilityLimited;
	}

	@Override
	public boolean isQcCompliant() {
		return qcCompliant;
	}

	@Override
	public boolean isStoredOnSSCD() {
		return storedOnSSCD;
	}

	public void setGenerationDate(Date generationDate) {
		this.generationDate = generationDate;
	}

	public void setICCSN(byte[] iccsn) {
		this.iccsn = iccsn;
	}

	/**
	 * @param liabilityLimited
	 *            The liabilityLimited to set.
	 */
	public void setLiabilityLimited(boolean liabilityLimited) {
		this.liabilityLimited = liabilityLimited;
	}

	public void setLimitCurrency(String limitCurrency) {
		this.limitCurrency = limitCurrency;
	}

	public void setLimitValue(double limitValue) {
		this.limitValue = limitValue;
	}

	public void setQcCompliant(boolean qcCompliant) {
		this.qcCompliant = qcCompliant;
	}

	/**
	 * Set the qcTypes.
	 * 
	 * @param qcTypes
	 *            The qcTypes to set.
	 */
	public void setQcTypes(List<QCType> qcTypes) {
		// Keeps the caller's list itself; getQcTypes copies it on each read, so later edits
		// through the caller's reference still show up there.
		this.qcTypes = qcTypes;
	}

	public void setRetentionPeriod(int retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}

	public void setStoredOnSSCD(boolean storedOnSSCD) {
		this.storedOnSSCD = storedOnSSCD;
	}

	/**
	 * Prints only generation date, liability flag and compliance flag; the other fields don't
	 * appear in the pretty-printed form.
	 */
	public void toString(PrettyPrinter printer) {
		printer.appendMember("generationDate", getGenerationDate(), null);
		printer.appendMember("liabilityLimited", isLiabilityLimited(), null);
		printer.appendMember("qcCompliant", isQcCompliant(), null);
	}

}
