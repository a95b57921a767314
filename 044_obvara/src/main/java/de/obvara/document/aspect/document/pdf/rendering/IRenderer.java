/*
 * Single-method contract that the rendering provider calls to get the finished image.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import java.awt.image.BufferedImage;

public interface IRenderer {

	public BufferedImage createImage();

}
