package de.obvara.pdf.layout.pad;

import de.obvara.pdf.layout.element.PDLTab;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A definition for tab stops used in combination with {@link PDLTab} elements.
 * <p>
 * This is a helper class.
 * 
 */
public class PDLTabSet {

    private List tabStops = new ArrayList();

    public PDLTabSet() {
        super();
    }

    /**
     * Parses a '#'-separated definition; see define.
     */
    public PDLTabSet(String definition) {
        this();
        define(definition);
    }

    /**
     * Add a new {@link PDLTabStop} at <code>position</code>.
     * 
     * @param position
     */
    public void addTabStop(float position) {
        addTabStop(new PDLTabStop(position));
    }

    /**
     * Add a new {@link PDLTabStop} for this set.
     * 
     * @param tabStop
     */
    public void addTabStop(PDLTabStop tabStop) {
        tabStops.add(tabStop);
    }

    /**
     * Read tab stops from a string that contains tab stop definitions
     * separated by '#'.
     * 
     * @param string
     *            definition string
     */
    protected void define(String string) {
        // Each token is a position with an optional trailing l, c or r; a bare number is left
        // aligned. Example: "50#120r#200c" gives stops at 50 left, 120 right and 200 center.
        StringTokenizer tokens = new StringTokenizer(string, "#");
        int pos = 0;

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().trim();
            if (token.length() > 0) {
                char reference = Character.toLowerCase(token.charAt(token
                        .length() - 1));
                if (Character.isDigit(reference)) {
                    reference = 'l';
                } else {
                    token = token.substring(0, token.length() - 1);
                }
                try {
                    pos = Integer.parseInt(token);
                } catch (Exception e) {
                    pos += PDLTab.DEFAULT_TABWIDTH;
                }
                PDLTabStop tabStop = new PDLTabStop(pos);
                // An unknown suffix letter leaves the stop at its default left type.
                if (reference == 'l') {
                    tabStop.setLeftAligned();
                } else if (reference == 'c') {
                    tabStop.setCenterAligned();
                } else if (reference == 'r') {
                    tabStop.setRightAligned();
                }
                addTabStop(tabStop);
            }
        }

    }

    /**
     * Return the next {@link PDLTabStop} that is directly behind
     * <code>position</code>.
     * 
     * @param position
     * @return The tabStop or null, if no tabStop is found.
     */
    public PDLTabStop findNext(double position) {
        for (Iterator it = getTabStops().iterator(); it.hasNext();) {
            PDLTabStop tabStop = (PDLTabStop) it.next();
            // Stops are searched in insertion order, not sorted, and a stop must lie more than one
            // unit past position, so a stop at exactly position+1 is skipped.
            if (tabStop.getPosition() > position + 1) {
                return tabStop;
            }
        }
        return null;
    }

    /**
     * Return all tabStops as a list.
     * 
     * @return List A list of tab stops.
     */
    public List getTabStops() {
        return tabStops;
    }
}
