package de.obvara.widget.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.widget.json.WidgetModule;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.IWidgetItem;
import de.obvara.widget.model.WidgetDefinition;
import de.obvara.widget.model.WidgetItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A widget definition read from JSON (as a flow configuration holds it) is built into widget
 * items, whose tree is then visited.
 */
class WidgetItemFactoryTest {

	/**
	 * Builds the impl of each item as the path of its definition ids.
	 */
	static class PathFactory extends CommonWidgetItemFactory {

		/**
		 * Maps each impl back to its item; the paths here are unique, so no entry replaces
		 * another.
		 */
		final Map<Object, WidgetItem> items = new HashMap<>();

		@Override
		protected Object basicCreateImpl(WidgetItem widgetItem, Object parentImpl) {
			// For example "toolbar", "toolbar/zoom", then "toolbar/zoom/in".
			return (parentImpl == null ? "" : parentImpl + "/") + widgetItem.getWidgetDefinition().getId();
		}

		@Override
		protected void basicDisposeImpl(WidgetItem widgetItem) {
		}

		@Override
		protected WidgetItem getWidgetItem(Object impl) {
			return items.get(impl);
		}

		@Override
		protected void setWidgetItem(Object impl, WidgetItem widgetItem) {
			items.put(impl, widgetItem);
		}
	}

	@Test
	void definitionFromJsonBuiltAndVisited() throws Exception {
		String json = "{ \"id\": \"toolbar\", \"label\": \"Tools\", \"children\": ["
				+ "{ \"id\": \"open\", \"on-select\": { \"ref\": \"DocumentOpen\" } },"
				+ "{ \"id\": \"hidden\", \"properties\": { \"visible\": false } },"
				+ "{ \"id\": \"zoom\", \"children\": [ { \"id\": \"in\" } ] } ] }";
		ObjectMapper mapper = new ObjectMapper().registerModule(new WidgetModule());
		WidgetDefinition definition = mapper.readValue(json, WidgetDefinition.class);
		// The JSON key "on-select" is read as the callback "select".
		assertEquals("DocumentOpen", ((ActionSpec) definition.getWidgetDefinition("open").getCallback("select")).getRef());

		PathFactory factory = new PathFactory();
		IWidgetItem root = factory.createWidgetItem(null, null, definition, null);

		List<Object> visited = new ArrayList<>();
		root.accept(new CommonWidgetItemVisitor() {
			@Override
			protected void basicVisitBefore(IWidgetItem item) {
				visited.add(item.getImpl());
			}
		});
		// an item whose "visible" is false gets no impl and no children
		assertEquals(Arrays.asList("toolbar", "toolbar/open", null, "toolbar/zoom", "toolbar/zoom/in"), visited);
		// Item paths start below the root, and lookup returns the very item stored by
		// setWidgetItem.
		assertSame(factory.items.get("toolbar/zoom/in"), root.getWidgetItem("zoom/in"));
		// The hidden item still exists, only without an impl.
		assertNull(root.getWidgetItem("hidden").getImpl());

		// written back to JSON, the definition keeps its children and callbacks
		String written = mapper.writeValueAsString(definition);
		WidgetDefinition read = mapper.readValue(written, WidgetDefinition.class);
		assertEquals("Tools", read.getLabel());
		assertTrue(read.getWidgetDefinition("zoom/in") != null);
		assertEquals("DocumentOpen", ((ActionSpec) read.getWidgetDefinition("open").getCallback("select")).getRef());
	}
}
