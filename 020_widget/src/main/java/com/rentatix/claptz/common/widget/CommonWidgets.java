/*
 * Declares an empty public class with no fields or methods.
 */
package com.rentatix.claptz.common.widget;

public class CommonWidgets {
}
