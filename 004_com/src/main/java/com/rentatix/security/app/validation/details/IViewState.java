/*
 * Attribute map type holding a control's saved view state, such as the selected tab.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.tools.attribute.IAttributeSupport;

public interface IViewState extends IAttributeSupport {
}
