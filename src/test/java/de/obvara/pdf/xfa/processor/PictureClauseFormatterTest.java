package de.obvara.pdf.xfa.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PictureClauseFormatterTest {

	@Test
	void dateTokenThatNoFormatReadsIsWrittenAsItIs() throws Exception {
		PictureClauseFormatter formatter = new PictureClauseFormatter();
		assertEquals("soon", formatter.format("soon", "date{DD.MM.YYYY}"));
	}
}
