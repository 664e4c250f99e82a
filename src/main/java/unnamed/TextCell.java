/*
 * Provides a blank layout widget for a browser: either a spacer that only reserves space or a
 * coloured block that fills its bounds. Font metrics are cached in statics shared by all instances
 * and filled lazily by initMetrics. setFontSize clears them and drops the shared spacer returned
 * by getInstance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class TextCell extends Widget {
  private static int lineHeight = 0;
  private static int charWidth = 0;
  private static int defaultColor;
  private static int fontSize;
  private static TextCell instance;

  static {
    MultiME.classLoaded("kc");
    defaultColor = 0xCACACA;
    fontSize = -1;
  }

  public static TextCell getInstance(Browser browser) {
    if(instance == null) {
      instance = new TextCell(browser);
    }

    return instance;
  }

  private TextCell(Browser view) {
    super(view);
    initMetrics();
    // The shared spacer has zero width and a height of two-thirds of a line; for example, a
    // 15-pixel line gives 10 pixels.
    bounds.setSize(0, lineHeight * 2 / 3);
    sized = true;
  }

  public TextCell(Browser browser, int width, int height, boolean fromTag) {
    super(browser);
    initMetrics();

    if(!fromTag) {
      bounds.setSize(width, height);
    } else {
      // Width is counted in space characters and height in percent of the line height; for
      // example, width 4 and height 50, with an 8-pixel space and a 16-pixel line, gives 32 × 8.
      bounds.setSize(width * charWidth, height * lineHeight / 100);
    }

    if(height > 0) {
      sized = true;
    }
  }

  /**
   * Does not call initMetrics. A background of -1 selects the default grey.
   */
  public TextCell(Browser browser, int width, int height, int bgColor) {
    super(browser);
    bounds.setSize(width, height);

    if(bgColor == -1) {
      bgColor = defaultColor;
    }

    color = bgColor;
    colored = true;
  }

  private static void initMetrics() {
    if(fontSize < 0) {
      fontSize = 2;
    }

    if(lineHeight == 0) {
      lineHeight = FontFactory.getFontHeight(fontSize);
    }

    if(charWidth == 0) {
      charWidth = FontFactory.getCharWidth(' ', fontSize);
    }
  }

  /**
   * True only for a TextCell created with a positive or explicit height.
   */
  public static boolean isSized(Widget sibling) {
    if((sibling instanceof TextCell) && ((TextCell)sibling).sized) {
      return true;
    }

    return false;
  }

  private boolean sized = false;
  private boolean colored = false;

  public final void layoutItems(int x, int y, int availableWidth) {
    bounds.setPosition(x, y);

    // Only coloured cells are clamped to the available width; spacers keep their set width.
    if(!colored) {
      return;
    }

    int w = Math.min(bounds.getWidth(), availableWidth);
    bounds.setWidth(w);
  }

  public final void paint(Graphics g) {
    if(!colored) {
      return;
    }

    bounds.fill(g, color);
  }

  public static void setFontSize(int size) {
    if(fontSize != size) {
      fontSize = size;
      lineHeight = 0;
      charWidth = 0;
      initMetrics();

      // force the shared instance to be recreated
      instance = null;
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("kc");
    defaultColor = 0xCACACA;
    fontSize = -1;
  }

  public static void staticSuperCleaningRoutine() {
    lineHeight = 0;
    charWidth = 0;
    defaultColor = 0;
    fontSize = 0;
    instance = null;
  }
}
