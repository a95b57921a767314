/*
 * Runs at startup only while the activation preference asks for a check. It looks for any license
 * that has no end date or is still valid now. When none is found, it shows an acknowledgement
 * dialog with a toggle, and a ticked toggle turns the check off and flushes that setting to the
 * preferences store.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.application.activation.ActivationEnvironment;

import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

import java.util.Date;
import java.util.prefs.BackingStoreException;

@BeanComponent(role = "application.welcome")
public class ActivationWelcome implements IFunctor<Void> {

	@Override
	public Void perform(IFunctorCall call) throws FunctorException {
		if (ActivationEnvironment.get().isCheckOnStartup()) {
			Date now = DateEnvironment.get().now();
			// Stays true when the license list is empty, so having no licenses counts as expired.
			boolean expired = true;
			for (License license : LicenseEnvironment.get().getLicenses()) {
				if (license.getValidTo() == null) {
					expired = false;
					break;
				}
				// The check is strict, so a license valid to exactly now counts as expired.
				if (license.getValidTo().after(now)) {
					expired = false;
					break;
				}
			}
			if (expired) {
				// Starts false; the dialog writes the toggle state into this holder.
				IValueHolder<Boolean> holder = new ObjectHolder<Boolean>(
						Boolean.FALSE);
				RequestConfirmation.requestAcknowledge(
						null,
						PACKAGE.Messages.getMessage("ActivationWelcome.title"),
						PACKAGE.Messages.getMessage("ActivationWelcome.message"),
						10,
						PACKAGE.Messages
								.getMessage("ActivationWelcome.toggleMessage"),
						holder);
				if (holder.get()) {
					ActivationEnvironment.get().setCheckOnStartup(false);
					try {
						// Flush writes the changed setting to the store right away; a store
						// failure is only logged as a warning.
						ActivationEnvironment.get().getPreferences().flush();
					} catch (BackingStoreException e) {
						PACKAGE.Log.warn(e.getMessage(), e);
					}
				}
			}
		}
		return null;
	}
}
