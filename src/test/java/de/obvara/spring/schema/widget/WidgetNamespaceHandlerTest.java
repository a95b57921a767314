package de.obvara.spring.schema.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.WidgetDefinition;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.xml.NamespaceHandler;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/**
 * Widget definitions declared in a Spring XML context with the widget namespace become
 * {@link WidgetDefinition} beans with their children, properties and callbacks.
 */
class WidgetNamespaceHandlerTest {

	static final String NS = "urn:test:widget";

	@Test
	void widgetDeclaredInXmlBecomesDefinitionBean() {
		// "open" is nested in "toolbar" and is reached through it below.
		String xml = "<beans xmlns='http://www.springframework.org/schema/beans' xmlns:w='" + NS + "'>"
				+ "<w:widget id='toolbar' label='Tools' register='de.obvara.widget.toolbar'>"
				+ "<w:property name='fa.spin' value='true'/>"
				+ "<w:widget id='open' icon='file'><w:on event='select' ref='DocumentOpen'/></w:widget>"
				+ "</w:widget></beans>";
		NamespaceHandler handler = new WidgetNamespaceHandler();
		// The custom resolver bypasses Spring's own initialisation of the handler, so its parsers
		// are registered here.
		handler.init();
		try (GenericApplicationContext ctx = new GenericApplicationContext()) {
			XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(ctx);
			// The test namespace has no schema, so the document is not validated.
			reader.setValidating(false);
			// Only the test namespace gets this handler; the beans namespace needs no resolver.
			reader.setNamespaceHandlerResolver(uri -> NS.equals(uri) ? handler : null);
			reader.loadBeanDefinitions(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
			// Beans are created only on refresh, so getBean works after this.
			ctx.refresh();

			WidgetDefinition toolbar = ctx.getBean("toolbar", WidgetDefinition.class);
			assertEquals("Tools", toolbar.getLabel());
			assertEquals("de.obvara.widget.toolbar", toolbar.getRegisterName());
			assertEquals("true", toolbar.getValue("fa.spin"));
			IWidgetDefinition open = toolbar.getWidgetDefinition("open");
			assertEquals("file", open.getIconName());
			assertEquals("DocumentOpen", ((ActionSpec) open.getCallback("select")).getRef());
		}
	}
}
