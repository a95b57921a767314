/*
 * Supplies an image parser that tries to turn each PDF image into an AWT buffered image and adds
 * the image's element to the container only when that conversion throws a RuntimeException.
 */
package com.rentatix.document.pdf.app.trusted.awt;

import com.rentatix.document.pdf.app.trusted.CSUnknownImageParser;

import de.obvara.pdf.content.element.CSImageElement;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.platform.cwt.image.awt.ImageConverterPdf2Awt;

public class CollectUnknown extends com.rentatix.document.pdf.app.trusted.CollectUnknown {

	public CollectUnknown() {
		super();
	}

	@Override
	protected CSUnknownImageParser createImageParser() {
   	    CSUnknownImageParser parser = new CSUnknownImageParser() {

			@Override
			protected void basicProcessImage(PDImage image) {
				CSImageElement element = new CSImageElement(image);
				try {
					ImageConverterPdf2Awt imageConverter = new ImageConverterPdf2Awt(image);
					// The converted image is discarded; the call only tests whether conversion
					// succeeds.
					imageConverter.getBufferedImage();
				} catch (RuntimeException e) {
					// images that cannot be converted are collected as unknown
					getContainer().add(element);
				}
			}
       		
       	};
       	return parser;
	}

}
