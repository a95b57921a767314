/*
 * Declares the license attributes JMX publishes for LicenseMBean; its id and type appear only in
 * the object name.
 */
package de.obvara.tools.license.mbean;

/**
 * The MBean interface definition
 * 
 */
public interface LicenseMBeanMBean {

	public java.lang.String getKey();

	public java.lang.String getOwner();

	public java.lang.String getProductId();

	public java.lang.String getProductVersion();

	public java.lang.String[] getProperties();

	public java.lang.String getValidFrom();

	public java.lang.String getValidTo();

}
