package de.obvara.document.aspect.common;

import com.fasterxml.jackson.annotation.JsonValue;

import de.obvara.document.aspect.IAspectType;

/**
 * Aspect types are identified by class, so two instances of the same subclass always share one id.
 */
public abstract class CommonAspectType implements IAspectType {

    /**
     *
     * @return The String used to uniquely identify the aspect.
     *
     *         The class name of that aspect type is used as type id.
     */
    @JsonValue
    @Override
    public String getId() {
        // Serialized through JsonValue, so renaming or moving a subclass changes the id seen by
        // JSON clients.
        return this.getClass().getName();
    }

}
