/*
 * A factory for wizards that also exposes attributes, notifications and a target factory;
 * WizardTools matches wizard factories to processors by that target's id.
 */
package com.rentatix.claptz.common.wizard;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactory;

public interface IWizardFactory<W extends IWizard> extends IFactory<W>, IAttributeSupport, INotificationSupport {
	IFactory getTargetFactory();
}
