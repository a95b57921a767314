package de.obvara.security.validation;

import java.util.Date;
import java.util.List;

/**
 * Details of a qualified certificate (ETSI 101 862) and its properties.
 * <p>
 * Supported are:
 * <ul>
 * <li>generationDate
 * <li>issuerCountry
 * <li>qcCompliant
 * <li>qcLimitValue
 * <li>qcRetentionPeriod
 * <li>qcSSCD
 * </ul>
 */
public interface IQCInfo {

	/**
	 * @return Returns the generationDate.
	 */
	public Date getGenerationDate();

	/**
	 * @return Returns the ICCSN (ISO Country Code and Serial Number)
	 */
	public byte[] getICCSN();

	/**
	 * @return Returns the ISO code for the limit currency.
	 */
	public String getLimitCurrency();

	/**
	 * @return Returns the limitValue.
	 */
	public double getLimitValue();

	/**
	 * @return Returns { {@link QCType}} of this Certificate.
	 */
	public List<QCType> getQcTypes();

	/**
	 * @return Returns the retentionPeriod.
	 */
	public int getRetentionPeriod();

	/**
	 * @return Returns the qcCompliant.
	 */
	public boolean isQcCompliant();

	/**
	 * @return true if a limitValue is declared
	 */
	public boolean isLiabilityLimited();

	/**
	 * @return true if this certificate is stored on a secure certificate
	 *         device.
	 */
	public boolean isStoredOnSSCD();

}
