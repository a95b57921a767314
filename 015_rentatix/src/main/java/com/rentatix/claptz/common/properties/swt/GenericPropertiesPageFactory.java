/*
 * Adds no members and reuses its superclass of the same simple name.
 */
package com.rentatix.claptz.common.properties.swt;

public class GenericPropertiesPageFactory extends
        com.rentatix.claptz.common.properties.ui.GenericPropertiesPageFactory {
}
