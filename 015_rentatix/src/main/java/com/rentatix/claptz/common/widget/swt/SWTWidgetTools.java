package com.rentatix.claptz.common.widget.swt;

import com.rentatix.claptz.common.widget.IWidgetDefinition;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTWidgetTools {

    /**
     * Compute(or retrieve from the cache) an {@link Image} that is bound to <code>wd</code>
     * 
     * @param wd
     *            the {@link IWidgetDefinition} to bind the {@link Image} to
     * @param size
     *            the size to render the image for
     * @param display
     *            the display to render the image on
     * @param cache
     *            <code>true</code> if the image should be cached
     * @return a new {@link Image} or <code>null</code> if the handed over {@link IWidgetDefinition}
     *         does not define this kind of image.
     */
    public static Image getImage(IWidgetDefinition wd, EnumIconSize size, Display display,
            boolean cache) {
        String iconName = wd.getIconName();
        // An empty icon name counts as having no icon.
        if (iconName == null || iconName.length() == 0) {
            return null;
        }
        ClassLoader cl = wd.getClassLoader();
        // The definition's class and class loader are both passed to SWTTools.getImage for finding
        // the icon.
        return SWTTools.getImage(iconName, wd.getClass(), cl, size, display, cache);
    }

    /**
     * Compute(or retrieve from the cache) an disabled {@link Image} that is bound to
     * <code>wd</code>
     * 
     * @param wd
     *            the {@link IWidgetDefinition} to bind the {@link Image} to
     * @param size
     *            the size to render the image for
     * @param display
     *            the display to render the image on
     * @param cache
     *            <code>true</code> if the image should be cached
     * @return a new {@link Image} or <code>null</code> if the handed over {@link IWidgetDefinition}
     *         does not define this kind of image.
     */
    public static Image getImageDisabled(IWidgetDefinition wd, EnumIconSize size, Display display,
            boolean cache) {
        String iconName = wd.getIconName();
        if (iconName == null || iconName.length() == 0) {
            return null;
        }
        ClassLoader cl = wd.getClassLoader();
        // Uses the same lookup as getImage, but returns the disabled version of the icon.
        return SWTTools.getImageDisabled(iconName, wd.getClass(), cl, size, display, cache);
    }
}
