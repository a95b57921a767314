package de.obvara.cwt.image.svg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.tools.locator.StringLocator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class CwtSvgImageTest {

	@Test
	void strokeWidthIsScaledFromViewBoxToSize() throws Exception {
		Svg svg = Svg.createFromLocator(new StringLocator("<svg xmlns='http://www.w3.org/2000/svg' width='100'"
				+ " height='100' viewBox='0 0 10 10'><line x1='0' y1='5' x2='10' y2='5' stroke='black'"
				+ " stroke-width='1'/></svg>", "line.svg"));
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 100);
		new CwtSvgImage(svg).drawGraphics(new CwtAwtGraphicsContext(g), 0, 0);
		g.dispose();
		// one user unit is ten pixels: the line covers y 45 to 55
		assertEquals(Color.BLACK.getRGB(), image.getRGB(50, 47));
		assertEquals(Color.WHITE.getRGB(), image.getRGB(50, 40));
	}
}
