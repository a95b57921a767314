/*
 * Code exit handler that opens the preferences dialog for the current stage, either with all
 * registered pages or with the pages named in the exit's source.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.preferences.PreferencesPageOutlet;
import com.rentatix.claptz.stage.main.Stage;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;

public class PreferencesCodeExitHandler extends CommonCodeExitHandler {

	public Object perform(CodeExit call, IFunctorCall functorCall)
			throws FunctorException {
		// An empty source means no selection, so every registered page factory is shown.
		if (StringTools.isEmpty(call.getSource())) {
			PreferencesTools.openPreferences(null, Stage.get().getName());
		} else {
			// The source is a ";"-separated id list; for "a;b" both ids are looked up in order,
			// and unknown ids are silently dropped.
			String[] ids = call.getSource().split(";");
			List<IPreferencesPageFactory> list = new ArrayList<IPreferencesPageFactory>();
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				IPreferencesPageFactory pageFactory = PreferencesPageOutlet.get()
						.lookupPreferencesPageFactory(id);
				if (pageFactory != null) {
					list.add(pageFactory);
				}
			}
			// List order is kept, so the first id that resolves becomes the selected node through
			// the three-argument openPreferences.
			PreferencesTools.openPreferences(null, Stage.get().getName(), list.toArray(new IPreferencesPageFactory[list.size()]));
		}
		return null;
	}

}
