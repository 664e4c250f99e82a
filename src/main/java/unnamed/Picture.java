package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A skin picture drawn at an anchor point; nothing is drawn while its image is missing.
 */
final class Picture {

    private final Image image;

    Picture(Image image) {
        this.image = image;
    }

    int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    void draw(Graphics g, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }
}
