/*
 * Checks the product license and asks or warns the user when a feature tier is not authorized. The
 * cli methods throw CLIException or keep an automation handle on a processor attribute. The mark
 * methods ask a yes/no question and remember approved codes in one static set that they all share.
 * The report methods only show a notice.
 */
package com.rentatix.claptz.common.license;

import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.message.IMessageBundle;

import java.util.HashSet;
import java.util.Set;

public final class ClaptzLicenseTools {

	/**
	 * Raw set of the codes the user has approved. All mark methods and markQuery share it, so a
	 * code approved in one check passes every other check without a question.
	 */
	private static final Set accessOK = new HashSet();

	private static IMessageBundle Msg = PACKAGE.Messages;

	public static final String PROP_AUTOMATION = "account_automation";

	private static final Attribute ATTR_LICENSEHANDLE = new Attribute("licenseHandle");

	public static final String LICPROP_AUTOMATION_CLI = "account_automation_cli";

	/**
	 * Shows the basic-tier notice first, then throws with the usage terms filled into the message.
	 * This method reads PACKAGE.Messages directly, so a bundle set with setBundle does not change
	 * its text.
	 */
	public static void cliCheckBasic(String usageTerms) throws CLIException {
		reportIfUnauthorizedBasic();
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			String string = PACKAGE.Messages.getString("ClaptzLicenseTools.ErrorLicenseBasic", usageTerms); //$NON-NLS-1$
			throw new CLIException(string);
		}
	}

	public static void cliCheckProfessional(String usageTerms) throws CLIException {
		reportIfUnauthorizedProfessional();
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			String string = Msg.getString("ClaptzLicenseTools.ErrorLicenseProfessional", usageTerms); //$NON-NLS-1$
			throw new CLIException(string);
		}
	}

	/**
	 * Starts automation only once per processor: the handle is kept in a processor attribute, so a
	 * second perform run on the same processor reuses it.
	 */
	public static void cliStartAutomation(IAttributeSupport processor) {
		Object handle = processor.getAttribute(ATTR_LICENSEHANDLE);
		if (handle == null) {
			handle = LicenseEnvironment.get().startAutomation(LICPROP_AUTOMATION_CLI);
			processor.setAttribute(ATTR_LICENSEHANDLE, handle);
		}
	}

	/**
	 * Stops the stored automation but leaves the handle in the attribute; without a handle it does
	 * nothing.
	 */
	public static void cliStopAutomation(IAttributeSupport processor) {
		Object handle = processor.getAttribute(ATTR_LICENSEHANDLE);
		if (handle != null) {
			LicenseEnvironment.get().stopAutomation(handle);
		}
	}

	public static IMessageBundle getBundle() {
		return Msg;
	}

	/**
	 * Uses the name meta info of the registered instrument and falls back to the product id when
	 * no instrument matches; a null name becomes an empty string.
	 */
	public static String getProductName(License license) {

		IInstrument instrument = InstrumentTools.lookupInstrument(InstrumentRegistry.get(), license.getProductId());
		String name;
		if (instrument == null) {
			name = license.getProductId();
		} else {
			name = instrument.getMetaInfo("name"); //$NON-NLS-1$
		}
		return name == null ? "" : name; //$NON-NLS-1$
	}

	/**
	 * Returns true for an approved code or an authorized license. Otherwise it asks with yes as
	 * the default, and only a yes records the code, so a no asks again on the next call.
	 * Authorized calls do not record the code.
	 */
	public static final boolean markIfUnauthorizedAutomation(Object code) {
		if (accessOK.contains(code)) {
			return true;
		}

		if (!LicenseEnvironment.get().isAuthorizedAutomation()) {
			int rc = RequestConfirmation.requestYesNo(null,
					Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionTitleAutomation"), //$NON-NLS-1$
					Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionMessageWatermarkAutomation"), //$NON-NLS-1$
					RequestConfirmation.OPTION_YES);
			if (rc == RequestConfirmation.OPTION_YES) {
				accessOK.add(code);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Same flow as the automation check, for the basic tier.
	 */
	public static final boolean markIfUnauthorizedBasic(Object code) {
		if (accessOK.contains(code)) {
			return true;
		}

		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			int rc = RequestConfirmation.requestYesNo(null, Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionTitleBasic"), //$NON-NLS-1$
					Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionMessageWatermarkBasic"), //$NON-NLS-1$
					RequestConfirmation.OPTION_YES);
			if (rc == RequestConfirmation.OPTION_YES) {
				accessOK.add(code);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Same flow, for the professional tier.
	 */
	public static final boolean markIfUnauthorizedProfessional(Object code) {
		if (accessOK.contains(code)) {
			return true;
		}

		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			int rc = RequestConfirmation.requestYesNo(null,
					Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionTitleProfessional"), //$NON-NLS-1$
					Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionMessageWatermarkProfessional"), //$NON-NLS-1$
					RequestConfirmation.OPTION_YES);
			if (rc == RequestConfirmation.OPTION_YES) {
				accessOK.add(code);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Asks whatever the license state, with no as the default answer.
	 */
	@Deprecated
	public static boolean markQuery(Object code) {
		if (accessOK.contains(code)) {
			return true;
		}
	
		int rc = RequestConfirmation.requestYesNo(null, Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionTitle"), //$NON-NLS-1$
				Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionMessageWatermark"), //$NON-NLS-1$
				RequestConfirmation.OPTION_NO);
		if (rc == RequestConfirmation.OPTION_YES) {
			accessOK.add(code);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only shows an acknowledge notice when automation is not authorized; the caller always goes
	 * on.
	 */
	public static final void reportIfUnauthorizedAutomation() {
		if (!LicenseEnvironment.get().isAuthorizedAutomation()) {
			RequestConfirmation.requestAcknowledge(null,
					Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionTitleAutomation"), //$NON-NLS-1$
					Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionMessageRestrictionAutomation"),
					10);
		}
	}

	public static final void reportIfUnauthorizedBasic() {
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			RequestConfirmation.requestAcknowledge(null, Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionTitleBasic"), //$NON-NLS-1$
					Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionMessageRestrictionBasic"), //$NON-NLS-1$
					10);
		}
	}

	public static final void reportIfUnauthorizedProfessional() {
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			RequestConfirmation.requestAcknowledge(null, Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionTitleProfessional"), //$NON-NLS-1$
					Msg.getMessage("ClaptzLicenseTools.LicenseRestrictionMessageRestrictionProfessional"), //$NON-NLS-1$
					10);
		}
	}

	/**
	 * Replaces the bundle that getBundle returns and that most messages here use.
	 */
	public static void setBundle(IMessageBundle bundle) {
		Msg = bundle;
	}
}
