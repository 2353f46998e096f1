package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which MicroEmulator does not have: only the
 * member the game calls. A manipulation of 8192 (FLIP_HORIZONTAL) draws the image mirrored.
 */
public interface DirectGraphics {
   void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
