package de.obvara.html.impl.tagsoup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.html.IHtmlHandler;
import de.obvara.html.IHtmlTag;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Parses broken HTML through the TagSoup parser and checks the events reaching the handler.
 */
class TagSoupParserTest {

	/**
	 * Records every event as one line of text.
	 */
	static class RecordingHandler implements IHtmlHandler {

		/**
		 * Start tags are recorded by name, end tags with a leading "/" and text in single quotes,
		 * so one list shows the whole order of events.
		 */
		final List<String> events = new ArrayList<>();

		/**
		 * Start tags in arrival order. The parser adds html and body first, so index 2 is the
		 * first p and index 3 its b.
		 */
		final List<IHtmlTag> tags = new ArrayList<>();

		@Override
		public void endDocument() {
			events.add("endDocument");
		}

		@Override
		public void endTag(IHtmlTag tag) {
			events.add("/" + tag.getName());
		}

		@Override
		public void startDocument() {
			events.add("startDocument");
		}

		@Override
		public void startTag(IHtmlTag tag) {
			events.add(tag.getName());
			tags.add(tag);
		}

		@Override
		public void text(char[] ch, int start, int length) {
			events.add("'" + new String(ch, start, length) + "'");
		}
	}

	@Test
	void brokenHtmlGivesBalancedTagsInOrder() throws IOException {
		RecordingHandler handler = new RecordingHandler();
		// unclosed <b> and <p> (the <b> is reopened in the next paragraph), an uppercase attribute
		// without quotes and a stray end tag
		new TagSoupParser(handler).parse(new StringReader("<P ALIGN=center>one <b>two<p>three</table>"));

		assertEquals(List.of("startDocument", "html", "body", "p", "'one '", "b", "'two'", "/b", "/p", "p", "b",
				"'three'", "/b", "/p", "/body", "/html", "endDocument"), handler.events);
		IHtmlTag p = handler.tags.get(2);
		// Written as ALIGN=center in the source, the attribute is found under the lowercase name
		// and without quotes.
		assertEquals("center", p.getAttribute("align"));
		assertTrue(p.isBlock());
		assertFalse(handler.tags.get(3).isBlock());
	}

	@Test
	void handlerFailureIsTheCauseOfTheIOException() {
		IllegalStateException failure = new IllegalStateException("stop");
		RecordingHandler handler = new RecordingHandler() {
			@Override
			public void startTag(IHtmlTag tag) {
				throw failure;
			}
		};
		// The handler's exception reaches the caller wrapped in an IOException, not unwrapped.
		IOException e = assertThrows(IOException.class,
				() -> new TagSoupParser(handler).parse(new StringReader("<p>x</p>")));
		// The cause is the very instance thrown, not a copy.
		assertSame(failure, e.getCause());
	}

}
