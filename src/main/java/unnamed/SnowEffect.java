/*
 * Animates falling particles over a screen area in one of two modes, with 0 meaning off. Mode 1
 * draws swaying 2×2 flakes that pile up in 3-pixel ground columns, and mode 2 draws fast short
 * slanted streaks. setState allocates the particle arrays, update adds batches of particles, moves
 * them, recycles any that pass the bottom and changes the wind at random times. paintBack and
 * paint draw two separate sets of particles, so a caller can draw scenery between the two calls.
 * The particle arrays and wind are static, so every instance shares them, while each instance
 * keeps its own area and mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.Game;
import galaxy.Painter;
import galaxy.Viewport;
import multime.MultiME;

public final class SnowEffect {
    private long lastSpawnMs;
    private long spawnIntervalMs = 500L;
    private int areaWidth;
    private int areaHeight;
    private int areaY;
    /**
     * 0 is off, 1 is piling flakes and 2 is streaks; -1 only until setState is first called.
     */
    private int state = -1;

    private static int[] sineTable;

    /**
     * Particles flagged true are drawn by paintBack in a darker color, and the others are drawn by
     * paint.
     */
    private static boolean[] playerFront;
    private static int[] flakeX;
    private static int[] flakeYBase;
    private static int[] flakeDrift;
    private static int[] flakeSpeed;
    private static int[] flakeAge;
    private static int[] flakePhase;
    private static int[] flakeWidth;
    private static int flakeCount;
    private static int wind;
    private static long lastWindChangeMs;
    private static long windDuration;
    // accumulated snow height per 3-pixel column
    private static int[] snowCol;
    private static int maxSnowCol;
    // cumulative chances (percent) of each wind strength
    private static int[] windChances;
    private static int[] windStrengths;

    /**
     * Set to a fifth of the capacity when arrays are allocated, e.g. 48 for 240 particles.
     */
    private int spawnPerUpdate = 0;

    static {
        MultiME.classLoaded("fs");
        sineTable = new int[]{0, 98, 195, 290, 382, 471, 555, 634, 707, 772, 831, 881, 923, 956, 980, 995, 999, 995,
                980, 956, 923, 881, 831, 773, 707, 634, 555, 471, 382, 290, 195, 98};
        maxSnowCol = 80;
        windChances = new int[]{0, 40, 60, 75, 85, 91, 95, 98, 100, 300};
        windStrengths = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    public final void setArea(int x, int y, int w, int h) {
        this.areaY = y;
        this.areaWidth = w;
        this.areaHeight = h;
    }

    public final void setState(int newState) {
        // release runs first and sets state to 0 and flakeX to null, so the early return only
        // happens for a new state of 0, and states 1 and 2 always get freshly allocated arrays and
        // a new first batch.
        release();

        if (state == newState) {
            return;
        }
        state = newState;
        if (state == 1 || state == 2) {
            if (flakeX == null) {
                // Capacity is three times the number of 3-pixel columns across the screen, with 80
                // columns as the minimum: a width of 240 gives 80×3 = 240 particles, and a width
                // of 90 gives 30, which becomes 80 and so 240.
                maxSnowCol = Game.game.getWidth() / 3;
                if (maxSnowCol < 40) {
                    maxSnowCol = 80;
                }
                maxSnowCol *= 3;
                flakeX = new int[maxSnowCol];
                flakeYBase = new int[maxSnowCol];
                flakeDrift = new int[maxSnowCol];
                flakeSpeed = new int[maxSnowCol];
                flakePhase = new int[maxSnowCol];
                flakeAge = new int[maxSnowCol];
                flakeWidth = new int[maxSnowCol];
                playerFront = new boolean[maxSnowCol];
                // Two extra slots beyond the capacity; update picks a column from the area width,
                // not from this length, so it reduces the index by this length as well.
                snowCol = new int[maxSnowCol + 2];
                spawnPerUpdate = maxSnowCol / 5;
                flakeCount = 0;
                spawnBatch();
            }
            lastWindChangeMs = 0L;
        }
    }

    /**
     * Setting state to 0 first makes setState treat the old mode as new, so the particles are
     * rebuilt and the piles cleared.
     */
    public final void reset() {
        int prevState = state;
        state = 0;
        setState(prevState);
    }

    /**
     * Piles are zeroed before the arrays are dropped, since clearAccumulation only acts while
     * state is still 1 or 2.
     */
    public final void release() {
        clearAccumulation();
        flakeX = null;
        flakeYBase = null;
        flakeDrift = null;
        flakeSpeed = null;
        flakePhase = null;
        flakeAge = null;
        flakeWidth = null;
        playerFront = null;
        snowCol = null;
        state = 0;
    }

    public final void clearAccumulation() {
        if ((this.state != 1 && this.state != 2) || snowCol == null) {
            return;
        }
        for (int x = 0; x < snowCol.length; x++) {
            snowCol[x] = 0;
        }
    }

    public final void paint(Graphics graphics) {
        if (state == 0) {
            return;
        }

        drawFlakes(graphics, false, state);

        if (state == 1) {
            // Each column spans 3 pixels, and its stored count is divided by 3 to give a height.
            // The outer pixels move halfway toward the neighbouring heights: counts 30, 12 and 0
            // give a middle height of 4 with a left height of 4+(10−4)/2 = 7 and a right height of
            // 4+(0−4)/2 = 2.
            int baseY = areaY + areaHeight;
            Graphics g = graphics;
            g.setColor(0xFEFEFE);
            for (int x = 0; x < snowCol.length; x++) {
                if (snowCol[x] > 0) {
                    int h = snowCol[x] / 3;
                    int leftH = h;
                    int rightH = h;
                    if (x > 0) {
                        leftH = h + (snowCol[x - 1] / 3 - h) / 2;
                    }
                    if (x < snowCol.length - 1) {
                        rightH = h + (snowCol[x + 1] / 3 - h) / 2;
                    }
                    g.drawLine(x * 3, baseY, x * 3, baseY - leftH);
                    // The middle pixel is capped at one above the taller outer pixel so a lone
                    // high column does not stick up as a spike; in the example above, 4 stays
                    // under the cap of 8.
                    if (h > Math.max(rightH, leftH) + 1) {
                        h = Math.max(rightH, leftH) + 1;
                    }
                    g.drawLine(x * 3 + 1, baseY, x * 3 + 1, baseY - h);
                    g.drawLine(x * 3 + 2, baseY, x * 3 + 2, baseY - rightH);
                }
            }
        }
    }

    public final void paintBack(Graphics graphics) {
        if (state == 0) {
            return;
        }
        drawFlakes(graphics, true, state);
    }

    public final void update() {
        if (state == 0) {
            return;
        }
        if (state != 1 && state != 2) {
            return;
        }
        // A batch is added at most every spawnIntervalMs, so particles fill in over several
        // batches instead of all appearing at once.
        if (flakeCount < maxSnowCol && (System.currentTimeMillis() - lastSpawnMs) >= spawnIntervalMs) {
            spawnBatch();
            lastSpawnMs = System.currentTimeMillis();
        }

        for (int i = 0; i < flakeCount; i++) {
            // The phase runs over twice the table length (0 to 63), because drawFlakes mirrors the
            // table for the second half.
            flakePhase[i] = (flakePhase[i] + 1) % (2 * sineTable.length);
            flakeAge[i]++;

            // Drift moves one step per update toward the current wind, so a change of wind eases
            // in instead of jumping.
            if (flakeDrift[i] != wind) {
                if (flakeDrift[i] > wind) {
                    flakeDrift[i]--;
                } else {
                    flakeDrift[i]++;
                }
            }
            if (flakeDrift[i] != 0) {
                flakeX[i] += flakeDrift[i];
            }

            // Particles that fall 10 pixels past the bottom of the area are recycled, and in mode
            // 1 they first add to the pile under them.
            if (flakeYBase[i] + flakeAge[i] * flakeSpeed[i] / 100 > areaY + areaHeight + 10) {
                if (state == 1) {
                    // Adding areaWidth keeps a flake slightly left of the edge on a non-negative
                    // column. Each snowCol entry covers 3 pixels.
                    int col = (flakeX[i] + areaWidth) % areaWidth / 3;
                    col %= snowCol.length;

                    // A column above 24 is compared against a roll under 20 + 3 × height (95 at
                    // height 25). On that roll it loses 6 + 3·random(3) + 6·random(2) units
                    // instead of growing, which keeps piles from growing without bound.
                    if (snowCol[col] > 24) {
                        if (Painter.random(100) < 20 + snowCol[col] * 3) {
                            int removed = 6 + Painter.random(3) * 3 + Painter.random(2) * 6;
                            snowCol[col] -= removed;
                        } else {
                            snowCol[col]++;
                        }
                    } else {
                        snowCol[col]++;
                    }
                }
                respawn(i);
            }

            // Particles that drift off either side of the screen come back on the other side, with
            // a 20-pixel margin.
            if (flakeX[i] < -20) {
                flakeX[i] += Viewport.screenWidth + 40;
            }
            if (flakeX[i] > Viewport.screenWidth + 20) {
                flakeX[i] = -20;
            }
        }

        if (System.currentTimeMillis() > lastWindChangeMs + windDuration) {
            int roll = Painter.random(100);
            int windLevel;
            // windChances is cumulative: this loop stops at the first level whose next threshold
            // is above the roll. A roll of 65 passes 40 and 60 but not 75, giving level 2. The 300
            // at the end stops the loop at level 8 for any higher roll.
            for (windLevel = 0; windChances[windLevel + 1] <= roll; windLevel++) {}
            // In mode 2, levels above 4 are replaced with a random level from 1 up, so streaks do
            // not get the strongest gusts.
            if (state == 2 && windLevel > 4) {
                windLevel = 1 + Painter.random(4);
            }

            if (Painter.random(100) > 50) {
                wind = windStrengths[windLevel];
            } else {
                wind = -windStrengths[windLevel];
            }
            lastWindChangeMs = System.currentTimeMillis();
            // Each wind setting lasts at least 7000 ms before the next roll.
            windDuration = 7000 + Painter.random(12000);
        }
    }

    private void respawn(int idx) {
        // x spreads 10 pixels past both edges of the area, so particles can drift in from the
        // sides.
        flakeX[idx] = Painter.random(areaWidth + 20) - 10;
        flakePhase[idx] = Painter.random(sineTable.length);
        flakeWidth[idx] = 70 + Painter.random(60);
        flakeAge[idx] = 0;
        flakeDrift[idx] = 0;

        if (state == 1) {
            // Speed is in hundredths of a pixel per update, so 150 moves 1.5 pixels each tick;
            // mode 1 starts near the top of the area and falls slowly, while mode 2 starts up to
            // 50 pixels above it and falls several pixels per tick.
            flakeYBase[idx] = areaY + Painter.random(20) - 30;
            flakeSpeed[idx] = 50 + Painter.random(100);
        } else if (state == 2) {
            flakeYBase[idx] = areaY - Painter.random(50);
            flakeSpeed[idx] = 540 + Painter.random(60);
        }
    }

    private void drawFlakes(Graphics graphics, boolean backPass, int mode) {
        if (backPass) {
            if (mode == 1) {
                graphics.setColor(0x777777);
            } else if (mode == 2) {
                graphics.setColor(0x3C7396);
            }
        } else if (mode == 1) {
            graphics.setColor(0xFFFFFF);
        } else if (mode == 2) {
            graphics.setColor(0x85D0FF);
        }

        for (int i = 0; i < flakeCount; i++) {
            // Each call draws only the particles whose flag matches the pass, so every particle is
            // drawn once per frame, in either the back pass or the front pass.
            if (playerFront[i] != backPass) {
                continue;
            }
            int x = flakeX[i];
            int y = flakeYBase[i] + flakeSpeed[i] * flakeAge[i] / 100;
            int phase = flakePhase[i] % (2 * sineTable.length);

            if (mode == 1) {
                // horizontal sway: second half of the period mirrors the table
                if (phase >= sineTable.length) {
                    // The sway is the table value divided by the particle's width: a value of 999
                    // with width 100 moves it 9 pixels, and the second half of the phase moves it
                    // the other way.
                    x -= sineTable[phase - sineTable.length] / flakeWidth[i];
                } else {
                    x += sineTable[phase] / flakeWidth[i];
                }
            }
            if (y > areaY) {
                if (mode == 1) {
                    graphics.fillRect(x, y, 2, 2);
                } else if (mode == 2) {
                    // The streak is one pixel tall per 100 speed units, up to 3 pixels, and leans
                    // sideways by its current drift.
                    int len = flakeSpeed[i] / 100;
                    if (len > 3) {
                        len = 3;
                    }
                    graphics.drawLine(x, y, x + flakeDrift[i], y + len);
                }
            }
        }
    }

    private void spawnBatch() {
        Game.sout("fnSnowCreateByPart()");
        // The batch stops at capacity, so with 240 particles and 48 per batch the fifth batch
        // fills the arrays and the spawn check in update stops adding more.
        int until = flakeCount + spawnPerUpdate;
        if (until > maxSnowCol) {
            until = maxSnowCol;
        }
        for (int i = flakeCount; i < until; i++) {
            respawn(i);
            // Every third new particle is flagged for the back pass.
            if (i % 3 == 0) {
                playerFront[i] = true;
            }
        }
        flakeCount = until;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fs");
        sineTable = new int[]{0, 98, 195, 290, 382, 471, 555, 634, 707, 772, 831, 881, 923, 956, 980, 995, 999, 995,
                980, 956, 923, 881, 831, 773, 707, 634, 555, 471, 382, 290, 195, 98};
        maxSnowCol = 80;
        windChances = new int[]{0, 40, 60, 75, 85, 91, 95, 98, 100, 300};
        windStrengths = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    /**
     * This sets maxSnowCol to 0 and drops all arrays; staticClinitSuperClone restores the tables
     * and the default of 80, and a later setState of 1 or 2 allocates the arrays again.
     */
    public static void staticSuperCleaningRoutine() {
        playerFront = null;
        flakeX = null;
        flakeYBase = null;
        flakeDrift = null;
        flakeSpeed = null;
        flakeAge = null;
        flakePhase = null;
        flakeWidth = null;
        flakeCount = 0;
        wind = 0;
        lastWindChangeMs = 0L;
        windDuration = 0L;
        snowCol = null;
        maxSnowCol = 0;
    }
}
