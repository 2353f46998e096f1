package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which MicroEmulator does not have: only the
 * members the game uses. A manipulation of FLIP_HORIZONTAL draws the image mirrored.
 */
public interface DirectGraphics {
   int FLIP_HORIZONTAL = 8192;

   void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
