package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Any display that can be drawn onscreen. Can be animated, can be
 * motionless. Can contain many frames to display in a single view.
 **/
public final class SceneView extends Panel {

    // Grid of repeated images.
    static final int GRID_BAND_TYPE = 0x3;
    // Static or animated frames.
    private Frame frames[];
    private int frameCount;
    // Bounds depend on the layout of the frames in the display.
    private Panel bounds = new Panel();
    // 1 - a still set of images,
    // 2 - an animated sequence of images,
    // 3 - a grid of repeated images,
    // 4 - a rectangle,
    // 5 - a text.
    private int type = 1;
    private int priority;

    private boolean paused;
    // A step in animation sequence from start to finish, must be less than
    // sequence length while the animation runs.
    private int sequenceStep;
    // Index of the frame that is currently drawn.
    private int currentFrame;
    // Length of the animation in discrete steps.
    private int sequenceLength;
    // Loop mode of the animation (2 loops it); rectangle type for rectangles.
    private int loopMode;
    // Timestamp when the current frame was started.
    private long lastFrameTime;
    // A delay of the current frame in ms.
    private long frameDelay;
    // array of frame delays in play order
    private int frameDelays[];
    // array of frame indices in play order
    private int sequence[];

    // used for rectangles
    private int color;
    private int lineWidth;

    // used for texts
    private String text;
    private Font font;
    private int align;

    // used for grids
    private ImageHolder sprite;
    private int columns;
    private int rows;
    private int gapX;
    private int gapY;
    private int stepX;
    private int stepY;

    // Depth as loaded, never negative.
    private int depth;
    private int tag;

    static {
        MultiME.classLoaded("jn");
    }

    /**
     * Allocates five frame slots, and addFrame never grows the array, so a sixth addFrame throws
     * ArrayIndexOutOfBoundsException.
     */
    public SceneView() {
        // Room for up to five frames.
        frames = new Frame[5];
    }

    public SceneView(int priority) {
        this();
        this.priority = priority;
    }

    /**
     * Only one slot, so this view holds exactly one frame.
     */
    public SceneView(Image image, int mode, int align) {
        frames = new Frame[1];
        Frame frame;

        frame = new Frame(image, mode);
        frame.setAlign(align);
        addFrame(frame);
    }

    /**
     * The frame alignment is fixed at 6, whatever value align has.
     */
    public SceneView(ImageHolder sprite, int align) {
        frames = new Frame[1];
        Frame frame;
        frame = new Frame(sprite);
        frame.setAlign(6);
        addFrame(frame);
    }

    /**
     * Displays can have a priority to pass to their users.
     **/
    public final int getPriority() {
        return priority;
    }

    /**
     * Get the type of the view. We return the type of the first frame as the
     * most important.
     **/
    public final int getType() {
        // A view with no frames yields 0, otherwise the type of frame 0.
        if (frames == null || frameCount <= 0) {
            return 0;
        }
        return frames[0].getType();
    }

    /**
     * Load all resources & layout information from an encoded display
     * description.
     **/
    public final void load(byte disp[]) {

        String line;
        Props props;

        // Decode the display description:
        if ((line = Widget3.decode(disp, 0, disp.length)) == null) {
            return;
        }

        galaxy.Log2.sout("VIEW data = " + line);

        props = new Props(line);

        // Types 1 to 5 are handled below. Any other value loads nothing, and drawFrame has no
        // branch for it.
        type = props.getIntValue("type");
        depth = props.getIntValue("depth");

        // Negative depths are clamped to 0, so getDepth never returns a negative value.
        if (depth < 0) {
            depth = 0;
        }

        // 1 = static set of images, 2 = animated sequence of images
        if (type == 1 || type == 2) {
            // IDs are image names for the frames:
            int ids[] = null;
            // Positions of the images, X1,Y1;X2,Y2 ...
            String strPositions;
            int positions[][] = null;
            // Each image has alignment defined as in Frame class:
            int alignments[] = null;
            // A list of frame delays, if loading animation:
            int time[] = null;
            // A list of indices of frames in the play order.
            int seq[] = null;
            // Loop mode of the animation.
            int code;

            strPositions = null;

            // Absent keys leave their arrays null. The "imgid" list must be present because both
            // loaders iterate over ids.length. Positions and alignments, when given, need at least
            // one entry per id.
            if ((line = props.getValue("imgid")) != null) {
                ids = Props.parseIntList(line);
            }

            if ((line = props.getValue("imgpos")) != null) {
                strPositions = line;
            }

            if ((line = props.getValue("align")) != null) {
                alignments = Props.parseIntList(line);
            }

            if ((line = props.getValue("time")) != null) {
                time = Props.parseIntList(line);
            }

            if ((line = props.getValue("seq")) != null) {
                seq = Props.parseIntList(line);
            }

            code = props.getIntValue("animType");

            if (strPositions == null) {
                positions = null;
            } else {
                // X1,Y1;X2,Y2 ...
                positions = galaxy.Draw.split2D(strPositions, ';', ',');
            }

            // A dynamic picture builds its animation, a static one just
            // keeps the images:
            if (type != 1) {
                loadAnimated(ids, positions, alignments, time, seq, code);
            } else {
                loadStatic(ids, positions, alignments);
            }
        } else if (type == 4) {
            // Rectangle
            int w = props.getIntValue("w");
            int h = props.getIntValue("h");
            // Width, height, grid position, dimensions and gaps all pass through HashUtil.scale
            // before use, like the frame offsets.
            int rectWidth = HashUtil.scale(w);
            int rectHeight = HashUtil.scale(h);
            int rectColor = 0;
            if ((line = props.getValue("color")) != null) {
                rectColor = galaxy.Draw.parseInt(line);
            }
            int rectType = props.getIntValue("rectType");
            int rectLineWidth;
            // A missing or non-positive line width falls back to 1, which drawFrame draws as a
            // plain outline.
            if ((rectLineWidth = props.getIntValue("lineWidth")) <= 0) {
                rectLineWidth = 1;
            }
            type = 4;
            // loopMode is reused to hold the rectangle type, and drawFrame fills the rectangle
            // when it is 1.
            loopMode = rectType;
            lineWidth = rectLineWidth;
            color = rectColor;
            setSize(rectWidth, rectHeight);
        } else if (type == 5) {
            // Text
            String str = props.getValue("text");
            int textAlign = props.getIntValue("align");
            int textColor = props.getIntValue("color");
            int fontId = props.getIntValue("font");
            type = 5;
            text = str;
            font = Text.getFont(textColor);
            font.setLeading(fontId);
            align = textAlign;
        } else if (type == 3) {
            // Grid
            int align = 0;
            // Defaults apply when a key is absent: position 0,0, one column and one row, no gaps
            // and no skew.
            int posArr[] = {0, 0};
            int dimArr[] = {1, 1};
            int dxyArr[] = {0, 0};
            int dxyArr1[] = {0, 0};
            int x, y;
            int cols, rows;
            int dx1, dy1, dx2, dy2;

            align = props.getIntValue("align");
            if ((line = props.getValue("pos")) != null) {
                posArr = Props.parseIntList(line);
            }
            if ((line = props.getValue("dim")) != null) {
                dimArr = Props.parseIntList(line);
            }
            if ((line = props.getValue("dxy")) != null) {
                dxyArr = Props.parseIntList(line);
            }
            if ((line = props.getValue("dxy1")) != null) {
                dxyArr1 = Props.parseIntList(line);
            }
            x = HashUtil.scale(posArr[0]);
            y = HashUtil.scale(posArr[1]);
            cols = HashUtil.scale(dimArr[0]);
            rows = HashUtil.scale(dimArr[1]);
            dx1 = HashUtil.scale(dxyArr[0]);
            dy1 = HashUtil.scale(dxyArr[1]);
            dx2 = HashUtil.scale(dxyArr1[0]);
            dy2 = HashUtil.scale(dxyArr1[1]);
            type = GRID_BAND_TYPE;
            // The grid image is looked up by the align value used as a name.
            sprite = Images.loadByName(String.valueOf(align));
            columns = cols;
            this.rows = rows;
            gapX = dx1;
            gapY = dy1;
            stepX = dx2;
            stepY = dy2;
            setPosition(x, y);
        }
    }

    /**
     * A quite easy method: all frames are stored in a single list. Draw each
     * when needed!
     **/
    private void loadStatic(int ids[], int[][] positions, int[] alignments) {
        type = 1;

        for (int i = 0; i < ids.length; i++) {
            galaxy.Log2.sout("view.load pic = " + ids[i]);
            Frame frame = new Frame("" + ids[i], true);
            if (positions != null) {
                // The stored Y is negated, so a positive Y in the description becomes a negative
                // offset.
                frame.setOffset(HashUtil.scale(positions[i][0]),
                        -HashUtil.scale(positions[i][1]));
            }
            if (alignments != null) {
                frame.setAlign(alignments[i]);
            }
            addFrame(frame);
        }
    }

    /**
     * Load an animation of frames. This one creates a sequence of images to be
     * later played.
     **/
    private void loadAnimated(int ids[],
            int[][] positions,
            int[] alignments,
            int time[],
            int seq[],
            int code) {
        Frame[] frames;
        Frame frame;
        int i;

        // setFrames replaces this with the length of the play sequence.
        sequenceLength = ids.length;
        frames = new Frame[sequenceLength];
        for (i = 0; i < sequenceLength; i++) {
            galaxy.Log2.sout("view.load pic = " + ids[i]);
            frame = new Frame("" + ids[i], true);
            if (positions != null) {
                frame.setOffset(HashUtil.scale(positions[i][0]),
                        -HashUtil.scale(positions[i][1]));
            }
            if (alignments != null) {
                frame.setAlign(alignments[i]);
            }
            frames[i] = frame;
        }
        setFrames(frames, time, seq, code);
    }

    /**
     * Add a new frame to the display. All frames are stacked over each other
     * from the lowest (0) index.
     **/
    public final Frame addFrame(Frame frame) {
        // Throws when the array is full. Bounds and size are recomputed after every add.
        frames[frameCount] = frame;

        frameCount++;
        updateBounds();
        return frame;
    }

    /**
     * Set an array of frames to play. Frames have delays (in ms) and the order
     * of displaying is defined by 'seq' parameter (if it is set).
     * If seq parameter is null then the sequence of playing frames is
     * 0,1,2,3...
     * The animation stays paused until all frames are loaded.
     **/
    public final void setFrames(Frame frames[], int time[], int seq[], int code) {
        // The view stays paused until update finds every frame finished; drawFrame draws nothing
        // meanwhile.
        paused = true;
        this.frames = frames;
        frameCount = frames.length;
        updateBounds();
        frameDelays = time;
        if (seq == null) {
            // A sequence is simply 0, 1, 2,... - a default playing order:
            int i;
            // The default order is built from the delay list, so time must not be null. It must
            // also have no more entries than there are frames: for example 3 delays give 0,1,2.
            seq = new int[time.length];
            for (i = 0; i < seq.length; i++) {
                seq[i] = i;
            }
        }
        this.sequence = seq;
        // update and restart index frameDelays by step, so time needs at least as many entries as
        // seq.
        sequenceLength = seq.length;
        type = 2;
        loopMode = code;
    }

    /**
     * Draw myself at defined location.
     **/
    public final void draw(Graphics gc, int x, int y) {
        drawFrame(gc, x, y, -1);
    }

    /**
     * Draw the display; the last argument is passed on to the drawn frames.
     **/
    public final void drawFrame(Graphics gc, int x, int y, int frame) {
        // Do not draw while waiting for the frames to be loaded:
        if (paused) {
            return;
        }
        if (type == 1) {
            // Drawn from the last frame down, so frame 0 is painted last and ends up on top.
            for (int i = frameCount - 1; i >= 0; i--) {
                frames[i].draw(gc, x + offsetX, y + offsetY, frame);
            }
        } else if (type == 2 && sequenceStep < sequenceLength) {
            // Anim: draw only the current frame:
            frames[currentFrame].draw(gc, x + offsetX, y + offsetY, frame);
        } else if (type == 4) {
            gc.setColor(color);
            if (loopMode == 1) {
                gc.fillRect(x + offsetX, y + offsetY, width, height);
            } else if (lineWidth == 1) {
                gc.drawRect(x + offsetX, y + offsetY, width, height);
            } else {
                // A thick border is four filled strips inside width by height. For example 40x20
                // with lineWidth 3 gives top and bottom strips of 40x3 and side strips of 3x20.
                int rx = x + offsetX;
                int ry = y + offsetY;
                gc.fillRect(rx, ry, width, lineWidth);
                gc.fillRect(rx, ry + height - lineWidth, width, lineWidth);
                gc.fillRect(rx, ry, lineWidth, height);
                gc.fillRect(rx + width - lineWidth, ry, lineWidth, height);
            }
        } else if (type == 5) {
            if (font != null) {
                font.drawString(gc, text, x + offsetX, y + offsetY, align);
            }
        } else if (type == GRID_BAND_TYPE) {
            if (sprite != null && sprite.isLoaded()) {
                int tw = sprite.getFrameWidth();
                int th = sprite.getFrameHeight();
                for (int j = 0; j < rows; j++) {
                    for (int i = 0; i < columns; i++) {
                        // Each column moves right by tile width plus gapX and down by stepY; each
                        // row moves down by tile height plus gapY and right by stepX. With tw 16,
                        // gapX 2 and stepX 4, column 2 of row 1 starts at x+offsetX+40.
                        int ix = x + offsetX + (tw + gapX) * i + stepX * j;
                        int iy = y + offsetY + (th + gapY) * j + stepY * i;
                        sprite.draw(gc, ix, iy, 0);
                    }
                }
            }
        }
    }

    /**
     * Update own bounds from the frames. Does nothing if there are no frames.
     **/
    private void updateBounds() {
        // With no frames the previous bounds and size stay as they were.
        if (frameCount == 0) {
            return;
        }
        int left = frames[0].getMinX();
        int top = frames[0].getMinY();
        int right = frames[0].getMaxX();
        int bottom = frames[0].getMaxY();

        for (int i = 1; i < frameCount; i++) {
            if (frames[i].getMinX() < left) {
                left = frames[i].getMinX();
            }
            if (frames[i].getMinY() < top) {
                top = frames[i].getMinY();
            }
            if (frames[i].getMaxX() > right) {
                right = frames[i].getMaxX();
            }
            if (frames[i].getMaxY() > bottom) {
                bottom = frames[i].getMaxY();
            }
        }

        // The bounds are the union of all frame extents, and the view size is set to match.
        bounds.setBounds(left, top, right - left, bottom - top);
        setSize(bounds.getWidth(), bounds.getHeight());
    }

    /**
     * The argument is not used. The same Panel instance is returned on every call, so callers
     * share it.
     */
    public final Panel getBounds(boolean frame) {
        updateBounds();
        return bounds;
    }

    /**
     * Reload all images used in the display by their names.
     **/
    public final void refreshSprites() {
        ImageHolder sprite;
        for (int i = 0; i < frameCount; i++) {
            sprite = frames[i].getSprite();
            // Every frame must have a sprite, because its name is used to reload it.
            sprite = Images.loadByName(sprite.getName());
            frames[i].setSprite(sprite);
        }
    }

    /**
     * Get the amount of frames in the display.
     **/
    public final int getFrameCount() {
        return frameCount;
    }

    /**
     * Get access to a frame in the display, or null if the index is out of
     * range.
     **/
    public final Frame getFrame(int index) {
        if (index < 0 || index > frameCount - 1) {
            return null;
        }
        return frames[index];
    }

    /**
     * Get the sprite of the first frame.
     **/
    public final ImageHolder getFirstSprite() {
        if (frameCount == 0) {
            return null;
        }
        return frames[0].getSprite();
    }

    /**
     * Advance the animation. While paused, wait for all frames to finish
     * loading and then start from the beginning.
     **/
    public final void update() {
        if (type != 2) {
            return;
        }

        // While paused, each call only polls loading. The animation starts from step 0 on the call
        // that finds all frames finished, and that call does not advance.
        if (paused) {
            boolean loaded = true;

            for (int i = 0; i < frameCount; i++) {
                if (!frames[i].isFinished()) {
                    loaded = false;
                    break;
                }
            }

            if (loaded == true) {
                paused = false;
                // Start animation from beginning!
                restart();
            }
            return;
        }

        // When the frame delay passes move to the next frame and restart the
        // timer:
        if (frameDelay > 0 && System.currentTimeMillis() - lastFrameTime >= frameDelay) {
            sequenceStep++;
            // For example with length 4, step 3 moves to 4, which wraps to 0.
            if (loopMode == 2) {
                // Reset animation step to beginning to repeat it again:
                sequenceStep %= sequenceLength;
            }
            if (sequenceStep < sequenceLength) {
                // Next frame in sequence:
                currentFrame = sequence[sequenceStep];
                frameDelay = frameDelays[sequenceStep];
                lastFrameTime = System.currentTimeMillis();
                return;
            }
            // Animation has ended:
            frameDelay = 0;
        }
    }

    /**
     * Restart animation from beginning, reset its playing sequence counter.
     **/
    public final void restart() {
        // An empty sequence leaves the animation state unchanged.
        if (sequenceLength > 0) {
            lastFrameTime = System.currentTimeMillis();
            frameDelay = frameDelays[0];
            sequenceStep = 0;
            currentFrame = sequence[sequenceStep];
        }
    }

    /**
     * Check whether the animation is paused waiting for its frames.
     **/
    public final boolean isPaused() {
        return paused;
    }

    /**
     * Get the display depth.
     **/
    public final int getDepth() {
        return depth;
    }

    public final void setTag(int tag) {
        this.tag = tag;
    }

    public final int getTag() {
        return tag;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("jn");
    }

    public static void staticSuperCleaningRoutine() {}
}
