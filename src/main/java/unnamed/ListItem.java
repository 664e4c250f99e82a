/*
 * Implements a one-line labelled text field in a form. An optional caption is drawn at the item's
 * top, with the field below it, built from left and right sprites and a tiled centre, and showing
 * only the text that fits. setPosition and arrange place and size bounds. wrapText recomputes
 * visibleText from scrollOffset whenever the text or width changes, and drawItem paints the
 * result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.ImageKeyIndex;
import multime.MultiME;

public final class ListItem extends FormItem {
  private Rect bounds = new Rect();
  private String caption = "";
  private String text = "";
  private String visibleText = "";
  /**
   * Vertical space reserved for the caption above the field: one line of font 3 plus one pixel.
   */
  private int gap = 1 + FontFactory.getFontHeight(3);

  static {
    MultiME.classLoaded("kd");
  }

  public ListItem(ItemOwner owner) {
    super(owner);
  }

  /**
   * Set item caption
   *
   * @param caption String
   */
  public final void setCaption(String caption) {
    this.caption = caption;
  }

  /**
   * Set item text
   *
   * @param text String
   */
  public final void setText(String text) {
    this.text = text;
    visibleText = text;
    // Sets the scroll limit to five characters before the end; it is negative for text shorter
    // than five characters.
    maxScrollOffset = this.text.length() - 5;
    wrapText();
  }

  /**
   * Cuts the visible part of the text to the item width
   *
   */
  public final void wrapText() {
    if(text == null) {
      return;
    }

    if(text.length() == 0) {
      return;
    }

    int width = 0;
    // scrollOffset must not exceed text.length(), or substring throws.
    visibleText = text.substring(scrollOffset);
    int count = visibleText.length();
    int sep = -1;

    // The 15 pixels held back match the left text inset used in drawItem.
    int availWidth = this.width - 15;

    // Example: with availWidth 40 and 8-pixel characters, the total reaches 48 at i = 5, so five
    // characters are kept; if every character fits, sep = count keeps them all.
    for(int i = 0;i < count;i++) {
      width = width + FontFactory.getCharWidth(visibleText.charAt(i), 3);

      if(width > availWidth) {
        sep = i;

        break;
      }

      if(i == count - 1) {
        sep = count;
      }
    }

    if(sep != -1) {
      visibleText = visibleText.substring(0, sep);
    }
  }

  /**
   * Set item position
   *
   * @param x int
   * @param y int
   */
  public final void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
    int captionY = this.y;

    // The field starts below the caption only when a caption exists.
    if(caption.length() > 0) {
      captionY += gap;
    }

    bounds.setPosition(this.x, captionY);
  }

  /**
   * Moves item vertically
   *
   * @param dx int not used
   * @param dy int
   */
  public final void shift(int dx, int dy) {
    y = y + dy;
    bounds.translate(0, dy);
  }

  public final void arrange(int pWidth) {
    int fieldHeight = BodyParts.getSprite(BodyParts.FIELD_CENTER).getHeight();

    bounds.setSize(pWidth, fieldHeight);
    width = bounds.getWidth();

    if(caption.length() == 0) {
      height = bounds.getHeight();
    } else {
      height = bounds.getHeight() + gap;
    }

    fullHeight = height;

    wrapText();
  }

  /**
   * @param gfx Graphics
   * @param selected boolean not used
   * @return int
   */
  public final int drawItem(Graphics gfx, boolean selected) {
    FontFactory.drawString(gfx, caption, x, y, 0, 2);
    // The field sprites are drawn 3 pixels below the field's top, while the text is drawn at the
    // top itself.
    int y1 = bounds.getTop() + 3;
    BodyParts.getSprite(BodyParts.FIELD_LEFT).draw(gfx, bounds.getLeft(), y1, 0);
    BodyParts.getSprite(BodyParts.FIELD_RIGHT).draw(gfx, bounds.getRight(), y1, 24);
    int offset = BodyParts.getSprite(BodyParts.FIELD_LEFT).getWidth();
    int width = bounds.getWidth() - offset * 2;
    ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FIELD_CENTER), bounds.getLeft() + offset, y1, width, 0, 0);
    FontFactory.drawString(gfx, visibleText, bounds.getLeft() + 15 + offset, bounds.getTop(), 0, 3);

    return 0;
  }

  public final boolean hitTest(int x, int y) {
    return bounds.containsPoint(x, y);
  }

  public final void applyBounds() {
    // Resizes bounds to cover the whole item, caption included, whereas setPosition starts bounds
    // below the caption.
    bounds.setBounds(x, y, width, height);
  }

  public final Rect getBounds() {
    return bounds;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("kd");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
