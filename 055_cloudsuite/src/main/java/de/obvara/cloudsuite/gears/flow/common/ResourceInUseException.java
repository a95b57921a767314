/*
 * Unchecked exception raised when a resource that an action invocation asks for is already held by
 * another invocation of the same flow. The message names the holder's label, and both the holder
 * and the resource are kept.
 */
package de.obvara.cloudsuite.gears.flow.common;

import de.obvara.cloudsuite.gears.action.ActionInvocation;

/**
 * A resource is already in use by another {@link ActionInvocation}.
 */
public class ResourceInUseException extends RuntimeException {

        @SuppressWarnings("unused")
        private final ActionInvocation execution;

        @SuppressWarnings("unused")
        private final Object resource;

        /**
         * The holder must not be null, since its label is read to build the message.
         */
        public ResourceInUseException(ActionInvocation execution, Object resource) {
                super("Resource already in use: " + execution.getLabel());
                this.execution = execution;
                this.resource = resource;
        }
}
