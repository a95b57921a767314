package de.obvara.cloudsuite.gears.core.service.signer.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A signer create request as the gears client sends it: one document by value, one by handle,
 * and the flow options, written to JSON and read back by the service side.
 */
class RequestSignerCreateTest {

	@Test
	void documentsAndOptionsSurviveTheWire(@TempDir Path dir) throws Exception {
		// A real file on disk, so the handle read back can be compared by URI with the file
		// written here.
		File linked = Files.writeString(dir.resolve("linked.pdf"), "linked").toFile();
		TransportDocument inline = new TransportDocument("contract.pdf");
		inline.setContentType("application/pdf");
		// This content travels by value; its bytes are compared after the round trip.
		inline.setContent(new ByteArrayLocator("%PDF-1.7".getBytes(StandardCharsets.US_ASCII), "contract.pdf"));
		inline.setProperty("signature.targetName", "contract.pdf");
		TransportDocument link = new TransportDocument("linked.pdf");
		link.setHandle(new FileLocator(linked));

		RequestSignerCreate request = new RequestSignerCreate();
		request.getDocuments().add(inline);
		request.getDocuments().add(link);
		request.setConfiguration("default");
		FlowOptions.setLang(request, "de");

		ObjectMapper mapper = new ObjectMapper();
		String json = mapper.writeValueAsString(request);
		// The document JSON starts with the type tag "d" and then the name, so this check pins
		// both the tag and the field order.
		assertTrue(json.contains("{\"type\":\"d\",\"name\":\"contract.pdf\""), json);

		// Only the JSON string goes between writing and reading; the object read back shares
		// nothing with the request.
		RequestSignerCreate read = mapper.readValue(json, RequestSignerCreate.class);
		assertEquals("default", read.getConfiguration());
		assertEquals("de", FlowOptions.getLang(read));
		assertEquals(2, read.getDocuments().size());

		TransportDocument readInline = read.getDocuments().get(0);
		assertEquals("contract.pdf", readInline.getName());
		assertEquals("application/pdf", readInline.getContentType());
		assertEquals("contract.pdf", readInline.getProperty("signature.targetName"));
		assertFalse(readInline.isLink());
		assertArrayEquals("%PDF-1.7".getBytes(StandardCharsets.US_ASCII), LocatorTools.getBytes(readInline.getLocator()));

		TransportDocument readLink = read.getDocuments().get(1);
		// isLink tells a document sent by handle from one sent by value; the handle must still
		// point to the same file URI.
		assertTrue(readLink.isLink());
		assertEquals(linked.toURI(), readLink.getLocator().toURI());
	}
}
