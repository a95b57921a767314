package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.preferences.PreferencesPageOutlet;
import com.rentatix.claptz.common.settings.ui.CommonSettingsPageFactory;
import com.rentatix.claptz.stage.main.Stage;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Open a preferences page together with its child pages. The id of the
 * preferences page is passed as the source of the code exit.
 * 
 */
public class PreferencesTreeCodeExitHandler extends CommonCodeExitHandler {

	/**
	 * Walks up the parent-id chain of pf and answers whether pf is the factory with the given id
	 * or one of its descendants. Only CommonSettingsPageFactory instances expose a parent id, so
	 * other factories match only by their own id. Example: C has parent B, B has parent A; for id
	 * "A", C fails, moves to B, fails, moves to A and matches.
	 */
	protected boolean isFactoryOrChild(IPreferencesPageFactory pf, String id) {
		if (pf == null) {
			return false;
		}
		if (id.equals(pf.getId())) {
			return true;
		}
		if (pf instanceof CommonSettingsPageFactory) {
			String parentId = ((CommonSettingsPageFactory) pf).getParentId();
			// A parent id that the outlet cannot resolve ends the walk via the null check at the
			// top.
			if (parentId != null) {
				IPreferencesPageFactory parent = PreferencesPageOutlet.get()
						.lookupPreferencesPageFactory(parentId);
				return isFactoryOrChild(parent, id);
			}
		}
		return false;
	}

	public Object perform(CodeExit call, IFunctorCall functorCall)
			throws FunctorException {
		// The source holds the id of the root page to show.
		String id = call.getSource();
		List<IPreferencesPageFactory> list = new ArrayList<IPreferencesPageFactory>();
		// Registration order is kept, so it also decides the order of pages and which one is
		// selected first.
		for (IPreferencesPageFactory pageFactory : PreferencesPageOutlet.get()
				.getPreferencesPageFactories()) {
			if (isFactoryOrChild(pageFactory, id)) {
				list.add(pageFactory);
			}
		}
		PreferencesTools.openPreferences(null, Stage.get().getName(),
				list.toArray(new IPreferencesPageFactory[list.size()]));
		return null;
	}
}
