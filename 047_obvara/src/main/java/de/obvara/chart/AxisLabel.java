/*
 * Label subtype that Axis.setLabel accepts; it only forwards the text.
 */
package de.obvara.chart;

public class AxisLabel extends Label {

	public AxisLabel(String text) {
		super(text);
	}
}
