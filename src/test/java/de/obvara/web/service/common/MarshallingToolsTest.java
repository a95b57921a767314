package de.obvara.web.service.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

/**
 * A locator result sent through the service binding: marshalled into a {@link Map}, written as
 * XML and read back, and unmarshalled into plain arguments.
 */
class MarshallingToolsTest {

	@Test
	void locatorResultTravelsAsNameAndContent() throws Exception {
		byte[] content = "%PDF-1.7".getBytes(StandardCharsets.US_ASCII);
		// Name and extension are given apart; after the trip they come back joined as
		// "signed.pdf".
		Map wire = MarshallingTools.marshal(new ByteArrayLocator(content, "signed", "pdf"));

		JAXBContext jaxb = JAXBContext.newInstance(Map.class);
		StringWriter xml = new StringWriter();
		// The JAXBElement supplies the root element name, so the map needs no root annotation; it
		// is read back with the same declared type.
		jaxb.createMarshaller().marshal(new JAXBElement<>(new QName("result"), Map.class, wire), xml);
		Map received = jaxb.createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(xml.toString())), Map.class).getValue();

		IArgs result = MarshallingTools.unmarshal((IArgs) received);
		assertEquals("signed.pdf", ArgTools.getString(result, "name", null));
		assertArrayEquals(content, (byte[]) result.get("content"));
	}

	@Test
	void undefinedEntriesAreDroppedAndDottedNamesNested() {
		Map map = new Map();
		map.put("options.level", "B-LT");
		map.put("removed", "x");
		// An undefined entry must not reach the unmarshalled arguments.
		map.undefine("removed");

		IArgs result = MarshallingTools.unmarshal(map);

		assertEquals("B-LT", ArgTools.getString(result, "options.level", null));
		assertFalse(result.isDefined("removed"));
	}

	@Test
	void copiesKeepEveryPositionalEntry() {
		Args args = new Args();
		args.add("a");
		args.add("b");
		IArgs argsCopy = args.copy();
		assertEquals(2, argsCopy.size());
		assertEquals("a", argsCopy.get(0));

		Map map = new Map();
		map.put("name", "a");
		// A positional entry after a named one sits at index 1, as the named entry takes index 0.
		map.add("b");
		IArgs mapCopy = map.copy();
		assertEquals("a", mapCopy.get("name"));
		assertEquals("b", mapCopy.get(1));
	}
}
