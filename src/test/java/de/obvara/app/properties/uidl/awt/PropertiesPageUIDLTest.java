package de.obvara.app.properties.uidl.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.uidl.io.UIDLIO;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLUI;

import java.awt.GridBagLayout;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * A UIDL description rendered as a Swing properties page: the bean values are shown, edits go
 * back into the bean.
 */
class PropertiesPageUIDLTest {

	/**
	 * The object the page edits.
	 */
	public static class Settings {
		/**
		 * These initial values are what the update view must show.
		 */
		private boolean enabled = true;

		private String name = "alpha";

		public String getName() {
			return name;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	private static UIDLUI read(String xml) throws IOException {
		return new UIDLIO().deserialize(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void pageShowsAndWritesBackTheBean() throws Exception {
		// Three elements yield three components, and the layout element adds none. "bean:" binds a
		// widget to a property of the scope's bean.
		UIDLUI ui = read("<ui><panel><layout columns='[][grow]'/>"
				+ "<label id='title' text='Name' constraint=''/>"
				+ "<textfield id='name' text='bean:name' constraint='growx, wrap'/>"
				+ "<checkbox id='enabled' text='Enabled' selected='bean:enabled' constraint='span'/>"
				+ "</panel></ui>");
		JPanel host = new JPanel(new GridBagLayout());
		PropertiesPageRenderer renderer = new PropertiesPageRenderer();
		// The renderer needs a host container before the UI is visited.
		renderer.setContainer(host);
		JPanel page = (JPanel) ui.accept(renderer);
		assertEquals(3, page.getComponentCount());

		Settings settings = new Settings();
		PropertiesPageUpdateView view = new PropertiesPageUpdateView();
		// Bean to widgets. The renderer's components are found by the ids in the description.
		view.setScope(new UIDLScope(null, settings, null));
		ui.accept(view);
		assertEquals("Name", ((JLabel) renderer.getComponent("title")).getText());
		JTextField name = (JTextField) renderer.getComponent("name");
		JCheckBox enabled = (JCheckBox) renderer.getComponent("enabled");
		assertEquals("alpha", name.getText());
		assertTrue(enabled.isSelected());

		name.setText("beta");
		enabled.setSelected(false);
		// Widgets to bean. Edits reach Settings only when this visitor runs.
		PropertiesPageUpdateModel model = new PropertiesPageUpdateModel();
		model.setScope(new UIDLScope(null, settings, null));
		ui.accept(model);
		assertEquals("beta", settings.getName());
		assertFalse(settings.isEnabled());
	}

	@Test
	void malformedDescriptionsAreRejected() {
		// unknown element, unknown attribute, and a non-ui root each fail with an IOException
		assertThrows(IOException.class, () -> read("<ui><slider/></ui>"));
		assertThrows(IOException.class, () -> read("<ui><label colour='red'/></ui>"));
		assertThrows(IOException.class, () -> read("<panel/>"));
	}

}
