package de.obvara.cloudsuite.gears.core.service.common.jackson;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportFolder;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;

class TransportItemDeserializerTest {

	/**
	 * Items of a folder's array get the folder as parent, also those with no field after the name.
	 */
	@Test
	void nestedItemsWithOnlyANameAreLinkedToTheirFolder() throws Exception {
		TransportFolder folder = (TransportFolder) new ObjectMapper().readValue(
				"{\"type\":\"f\",\"name\":\"top\",\"items\":[{\"type\":\"d\",\"name\":\"a.pdf\"},{\"type\":\"f\",\"name\":\"sub\"}]}",
				TransportItem.class);

		assertSame(folder, folder.getItems().get(0).getParent());
		assertSame(folder, folder.getItems().get(1).getParent());
	}
}
