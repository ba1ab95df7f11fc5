// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
// game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /**
     * Draws img at x, y with the anchor, after the manipulation: 8192 flips it horizontally, 90
     * and 270 rotate it counter-clockwise by that many degrees.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
