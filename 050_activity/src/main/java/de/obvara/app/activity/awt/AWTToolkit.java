package de.obvara.app.activity.awt;

import de.obvara.app.activity.common.DialogMapper;
import de.obvara.tools.ui.CommonToolkit;

/**
 * The AWT toolkit of the activity dialogs: routes {@link DialogMapper} to an {@link AWTDialogMapper}
 * on this toolkit.
 */
public class AWTToolkit extends CommonToolkit {

	public AWTToolkit() {
		super();
		// Building a toolkit installs its dialog mapper through the static DialogMapper.set.
		DialogMapper.set(new AWTDialogMapper(this));
	}

}
