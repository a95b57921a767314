package de.obvara.cloudsuite.gears.flow.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;

class CoreFlowTest {

	/**
	 * setArtifact keeps one artifact per role, and one per value class for artifacts without role.
	 */
	@Test
	void setArtifactReplacesByRoleOrValueClass() {
		// An anonymous subclass with nothing overridden, so only CoreFlow's own setArtifact rules
		// are tested.
		CoreFlow flow = new CoreFlow() {
		};
		flow.setArtifact(new DtoArtifact("a", "first"));
		flow.setArtifact(new DtoArtifact("b", "second"));
		flow.setArtifact(new DtoArtifact(1));
		flow.setArtifact(new DtoArtifact("a", "third"));
		flow.setArtifact(new DtoArtifact(2));

		// A replacement keeps the old position: "third" sits where "first" was, and 2 sits where 1
		// was.
		assertEquals(3, flow.getArtifacts().size());
		assertEquals("third", flow.getArtifacts().get(0).getValue());
		assertEquals("second", flow.getArtifacts().get(1).getValue());
		assertEquals(2, flow.getArtifacts().get(2).getValue());
	}
}
