/*
 * Request carrying one int index. It is zero until set, and the field is package-private.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

public class RequestRemoveFilterIndex {

    int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
