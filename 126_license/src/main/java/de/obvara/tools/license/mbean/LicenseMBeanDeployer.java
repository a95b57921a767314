/*
 * Registers JMX beans for the license environment in the platform MBean server. perform walks the
 * globally authorized licenses and then the known license accounts, wraps each in a LicenseMBean
 * or LicenseAccountMBean, and registers it under the domain from mbeanGetDomain with the type and
 * id keys that mbeanDeclareProperties takes from the bean. Both hooks are protected, so subclasses
 * can change the naming.
 */
package de.obvara.tools.license.mbean;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.yalf.api.ILogger;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.ObjectName;

/**
 * A functor that deploys MBeans for the globally authorized licenses and the
 * known license accounts.
 * 
 */
public class LicenseMBeanDeployer implements IFunctor<Void> {

	final private static ILogger Log = PACKAGE.Log;

	public static final String JMX_PROP_ID = "id";

	public static final String JMX_PROP_TYPE = "type";

	protected void deployLicense(License license)
			throws FunctorExecutionException {

		// Any failure, such as a malformed name or a name already registered, is logged and
		// swallowed, so one bad license does not stop the remaining registrations.
		try {
			LicenseMBean licenseMBean = new LicenseMBean(license);
			javax.management.MBeanServer mbs = ManagementFactory
					.getPlatformMBeanServer();
			//
			// Register the MBean
			//
			String domain = mbeanGetDomain();
			Hashtable table = new Hashtable();
			mbeanDeclareProperties(table, licenseMBean);
			// Yields an object name such as de.obvara.license:type=License,id=P-0.
			ObjectName name = new ObjectName(domain, table);
			mbs.registerMBean(licenseMBean, name);
		} catch (Exception e) {
			Log.warn("license mbean deployment failed", e);
		}
	}

	protected void deployLicenseAccount(ILicenseAccount account)
			throws FunctorExecutionException {

		// Account ids are built only from property name and product id, so running perform again
		// finds the names taken; registerMBean throws and the warning below records it.
		try {
			LicenseAccountMBean accountMBean = new LicenseAccountMBean(account);
			javax.management.MBeanServer mbs = ManagementFactory
					.getPlatformMBeanServer();
			//
			// Register the MBean
			//
			String domain = mbeanGetDomain();
			Hashtable table = new Hashtable();
			mbeanDeclareProperties(table, accountMBean);
			ObjectName name = new ObjectName(domain, table);
			mbs.registerMBean(accountMBean, name);
		} catch (Exception e) {
			Log.warn("license mbean deployment failed", e);
		}
	}

	protected void mbeanDeclareProperties(Hashtable table,
			CommonMBean licenseMBeanCommon) {
		table.put(JMX_PROP_TYPE, licenseMBeanCommon.getType());
		table.put(JMX_PROP_ID, licenseMBeanCommon.getId());
	}

	protected String mbeanGetDomain() {
		return "de.obvara.license";
	}

	/**
	 * Returns null, as the Void result carries nothing; the work is done by the registrations.
	 */
	public Void perform(IFunctorCall call) throws FunctorException {
		Iterator iLicensesGlobal = LicenseEnvironment.get()
				.getLicensesAuthorizedGlobal().iterator();
		while (iLicensesGlobal.hasNext()) {
			License licenseGlobal = (License) iLicensesGlobal.next();
			deployLicense(licenseGlobal);
		}
		Iterator iLicenseAccounts = LicenseEnvironment.get()
				.getKnownLicenseAccounts(true).iterator();
		while (iLicenseAccounts.hasNext()) {
			ILicenseAccount licenseAccount = (ILicenseAccount) iLicenseAccounts
					.next();
			deployLicenseAccount(licenseAccount);
		}
		return null;
	}

}
