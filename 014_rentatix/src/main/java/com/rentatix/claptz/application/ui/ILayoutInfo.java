/*
 * Serializable marker type with no methods, implemented by TileLayoutInfo.
 */
package com.rentatix.claptz.application.ui;

import java.io.Serializable;

public interface ILayoutInfo extends Serializable {

}
