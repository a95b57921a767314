package de.obvara.pdf.layout.pad;

/**
 * A definition for a tab stop.
 * <p>
 * This is a helper class.
 * 
 */
public class PDLTabStop {

    /**
     * These constants are public and not final, so they can be reassigned at run time.
     */
    public static int TYPE_LEFT = 0;
    public static int TYPE_RIGHT = 1;
    public static int TYPE_CENTER = 2;

    private float position = 0;
    private int type = TYPE_LEFT;

    public PDLTabStop(float position) {
        super();
        this.position = position;
    }

    public float getPosition() {
        return position;
    }

    /**
     * Return the alignment type for the tab stop.
     * 
     * @see #TYPE_CENTER
     * @see #TYPE_LEFT
     * @see #TYPE_RIGHT
     * 
     * @return type of the tab stop.
     */
    public int getType() {
        return type;
    }

    public boolean isCenterAligned() {
        return getType() == TYPE_CENTER;
    }

    public boolean isLeftAligned() {
        return getType() == TYPE_LEFT;
    }

    public boolean isRightAligned() {
        return getType() == TYPE_RIGHT;
    }

    /**
     * Define the tab stop to align centered. All text advances to this stop
     * will be centered horizontally within the space to the next tab stop.
     * 
     */
    public void setCenterAligned() {
        setType(TYPE_CENTER);
    }

    /**
     * Define the tab stop to align left (default). All text advances to
     * this stop will be aligned to its left border.
     * 
     */
    public void setLeftAligned() {
        setType(TYPE_LEFT);
    }

    /**
     * Define the tab stop to align right. All text advances to this stop
     * will be aligned to its right border.
     * 
     */
    public void setRightAligned() {
        setType(TYPE_RIGHT);
    }

    /**
     * Set the type. Use this method with care because it allows to set
     * illegal types.
     * 
     * @see #TYPE_CENTER
     * @see #TYPE_LEFT
     * @see #TYPE_RIGHT
     * 
     * @param type
     *            One of the type constants.
     */
    public void setType(int type) {
        this.type = type;
    }
}
