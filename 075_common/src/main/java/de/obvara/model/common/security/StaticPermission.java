/*
 * A permission whose rule is a required definition string, stored in the shared permission table
 * under discriminator StaticPermission. setDefinition writes only when willChange allows it.
 */
package de.obvara.model.common.security;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

@Entity
@DiscriminatorValue("StaticPermission")
public class StaticPermission extends Permission {

	@Column(name = "c_definition", nullable = false)
	private String definition;

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String permission) {
		if (!willChange("definition", null, null)) {
			return;
		}
		this.definition = permission;
	}

}
