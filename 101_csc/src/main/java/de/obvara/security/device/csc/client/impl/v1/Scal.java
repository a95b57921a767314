/*
 * Gives a credential's SCAL level, which Jackson writes as the strings "1" and "2".
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Scal {
    SCAL1("1"), SCAL2("2");

    private final String id;

    Scal(String id) {
        this.id = id;
    }

    @JsonValue
    public String id() {
        return id;
    }

}
