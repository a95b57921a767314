package de.obvara.pentablet.wintab;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;

/**
 * An activity yielding the currently active window component.
 *
 */
public class GetActiveWindowActivity extends CommonActivity<IComponent, IActivity<?>> {
}
