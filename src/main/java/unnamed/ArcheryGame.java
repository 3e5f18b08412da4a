package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Arrow shooting timing minigame.
// States: 0 setup, 1 aiming (sweeping power), 2 shooting, 3 arrow returned, 4 time-out.
public final class ArcheryGame {

    /**
     * Owns screen size, frame time, sprites and the HUD painter used throughout.
     */
    private Game game;

    // arrows of each type still to be placed on the field, and hits per arrow type
    private byte[] ammo;
    /**
     * Bytes; each pickup returned to the launch point adds one.
     */
    private byte[] hits;

    private int attempts;          // decremented when a round ends
    private byte state;
    private short power;           // 20..160, sweeps back and forth while aiming
    private boolean powerRising;   // direction of the sweep
    private boolean blink;         // toggles while charging to blink the bow
    private boolean flying;        // an arrow is in flight
    private boolean fresh;         // the arrow is still travelling outward
    private boolean pending;       // a replacement arrow was spawned for the one just shot
    private byte selectedSlot;     // slot currently held / just grabbed (5 = none)
    private byte pendingSlot;      // index of the replacement arrow marked with the hand icon

    /**
     * Allocated only in state 0. An entry with y == 0 is a free slot for placeArrow.
     */
    private short[][] placedArrows; // arrows lying on the field: x, y, type (type 5 = gap)

    private byte rowCount;
    private byte columnCount;

    // round timer
    private long startTime;
    private short elapsedSeconds;
    private byte frameCounter;

    private short shotX;           // bow/arrow position in screen coords
    private short shotY;
    private short launchY;         // y the arrow was released at (flies back down to it)

    private static final byte arrowCost = 20;
    // percentage share of each arrow type, indexed by arrow type
    private byte[] quota;

    // swing vector per 5 power units,
    // indexed (power-20)/5, power 20..160 -> indexes 0..28
    private static final byte[][] swingTable = new byte[][] {
        {19, 7}, {18, 8}, {17, 10}, {16, 11}, {15, 13}, {14, 14}, {13, 15},
        {11, 16}, {10, 17}, {8, 18}, {7, 19}, {5, 19}, {4, 20}, {2, 20}, {0, 20},
        {-3, 20}, {-5, 20}, {-6, 19}, {-8, 19}, {-9, 18}, {-11, 17}, {-12, 16},
        {-14, 15}, {-15, 14}, {-16, 13}, {-17, 11}, {-18, 10}, {-19, 8}, {-20, 7}};

    private String[] messageLines;

    private Image attemptIcon;
    private Image[] arrowImages;

    // bow, strings and arrow tip offsets (relative to the bow position) and animation frames,
    // one row per power band, used while drawing the bow
    private static final byte[][] bowOffsets = new byte[][] {
        {-14, -1}, {-12, 2}, {-8, 4}, {-1, 1}, {0, 0}};
    private static final byte[][] stringOffsets = new byte[][] {
        {-13, -4, 0, 6}, {-13, -1, 2, 6}, {-11, 4, 5, 4}, {-3, 6, 7, -1}, {-3, 6, 7, -4}};
    private static final byte[][] stringOffsetsAlt = {
        {-12, -4, -3, 6}, {-11, 1, -1, 6}, {-9, 3, 5, 3}, {-4, 5, 7, -1}, {-3, 5, 7, -3}};
    private static final byte[][] tipOffsets = new byte[][] {
        {-6, -6, -1, -1}, {-7, -4, 0, -1}, {-7, -2, 0, -2}, {-6, -1, 1, -4}, {-5, -1, 0, -6}};
    private static final byte[][] lineFrames = new byte[][] {
        {4, 8, 3, 6}, {4, 8, 3, 6}, {3, 10, 0, 1}, {9, 5, 7, 10}, {9, 5, 7, 10}};

    public ArcheryGame(Game game, int attempts) {
        hits = new byte[5];
        selectedSlot = 5; // none held
        pendingSlot = -1; // no hand cursor
        state = 0;
        this.game = game;
        this.attempts = attempts;
        startTime = game.frameStart;
        game.stringTable.loadImages();
        attemptIcon = game.stringTable.getImage(30004);
        arrowImages = new Image[5];

        int i = 0;
        while (i < arrowImages.length) {
            arrowImages[i] = game.stringTable.getImage(20006 + i);
            i++;
        }

        quota = GameConfig.stageData;
        initAmmo();
        // Columns round up so the last partial tile is still drawn. Example: width 176 gives 7 + 1
        // = 8.
        columnCount = (byte) ((game.screenWidth / 24) + ((game.screenWidth % 24) > 0 ? 1 : 0));
        // Rows below the y = 70 band, plus one to cover the remainder. Example: height 208 gives
        // 138/24 + 1 = 6.
        rowCount = (byte) ((((game.screenHeight - 70) / 24) + 1));
        powerRising = true;
    }

    public final void handleKey(int button) {
        switch (button) {
            case -7: // cancel/back
                // Forcing the timer to its limit makes the next update end the round as a
                // time-out; in state 4 the key exits at once.
                elapsedSeconds = GameConfig.respawnTime;
                frameCounter = 0;
                if (state == 4) {
                    exitToMenu();
                }
                break;
            case -6:
            case -5:
            case 53:
                if (state == 1) {
                    // release the bow: fire started from the power-dependent launch point
                    state = 2;
                    // The arrow starts at the tip of the aim line drawn in paint, so the shot
                    // leaves where the bow was shown.
                    shotX = (short) ((game.screenWidth >> 1) + swingTable[(power - 20) / 5][0]);
                    shotY = (short) (70 + swingTable[(power - 20) / 5][1]);
                    // The return leg ends when shotY climbs back to this value.
                    launchY = shotY;
                    flying = true;
                    fresh = true;
                } else if (state == 4) {
                    exitToMenu(); // any select key backs out after a time-out
                }
                break;
        }
    }

    private void exitToMenu() {
        // Picks the music to resume before leaving this screen.
        if (game.playerState.active) {
            game.musicTrack = 2;
        } else if (GameConfig.netEnabled) {
            game.musicTrack = 1;
        } else {
            game.musicTrack = 0;
        }
        Game.stopMusic();
        game.playMusic(0);
        game.screenState = 4;
        game.questScreen = null;
        clearMessage();
    }

    public final void update() {
        // Runs before the timer is recomputed below, so a limit forced by the cancel key is seen
        // in this same frame.
        if (elapsedSeconds >= GameConfig.respawnTime && state != 4) {
            state = 4; // time ran out, lose an attempt
            frameCounter = 0;
            // Only a time-out costs an attempt; hits alone never change the count.
            attempts--;
            game.mapView.submitResults(4, hits);
            setMessage(Strings.texts[132]);
            game.busy = true;
            game.hud.uiPainter.resetAnimation();
        }

        // Once timed out the clock stops, so the timer keeps showing its final value.
        if (state != 4) {
            elapsedSeconds = (short) ((game.frameStart - startTime) / 1000L);
        }

        switch (state) {
            case 0: // setup: spawn up to 5 random-type arrows on the field
                // Without ammo the game stays in setup; initAmmo leaves it null for a missing or
                // wrong-length quota.
                if (quota != null && ammo != null) {
                    placedArrows = new short[5][3];
                    byte n = 0;

                    byte type;
                    // Always five tries; once ammo runs out, fewer than five arrows are placed.
                    do {
                        type = 5;
                        if (!noAmmoLeft()) {
                            type = pickRandomSlot();
                        }

                        if (type != 5) {
                            placeArrow(type);
                        }

                        ++n;
                    } while (n < placedArrows.length);

                    // No hand cursor until a replacement arrow is spawned.
                    pendingSlot = -1;
                    state = 1;
                    power = 160;
                }
                break;

            case 1: // aiming: sweep power, clear the highlight after a few frames, blink the bow
                // After a pickup the HUD highlight stays for 6 frames, then clears.
                if (selectedSlot != 5) {
                    ++frameCounter;
                    if (frameCounter > 5) {
                        selectedSlot = 5;
                        frameCounter = 0;
                        game.hud.uiPainter.resetAnimation();
                    }
                }

                if (powerRising) {
                    power = (short) (power + 5);
                    if (power >= 160) {
                        power = 160;
                        powerRising = false;
                    }
                } else {
                    power = (short) (power - 5);
                    if (power <= 20) {
                        power = 20;
                        powerRising = true;
                    }
                }

                // Power moves by 5, so this toggles every other frame.
                if (power % 10 == 0) {
                    blink = !blink;
                }
                break;

            case 2: // flying: move outward while fresh, then return to the launch point
                if (flying) {
                    if (fresh) {
                        // Half the swing vector per frame. At power 160 the vector {-20, 7} gives
                        // steps of -10, 3.
                        shotX = (short) (shotX + (swingTable[(power - 20) / 5][0] >> 1));
                        shotY = (short) (shotY + (swingTable[(power - 20) / 5][1] >> 1));
                        selectedSlot = takeArrowAt(shotX, shotY);

                        // Outward travel ends on the first arrow touched.
                        if (selectedSlot != 5) {
                            fresh = false; // hit an arrow; replacement arrow comes on the way back
                        } else if (shotX < 0 || shotX > game.screenWidth || shotY > game.screenHeight - 35) {
                            fresh = false;
                        }
                    } else {
                        // At most one replacement per shot; pending blocks the rest of the return
                        // frames.
                        if (selectedSlot != 5 && !pending) {
                            byte type = 5;
                            if (!noAmmoLeft()) {
                                type = pickRandomSlot();
                            }

                            if (type != 5) {
                                pendingSlot = placeArrow(type);
                            }

                            pending = true;
                        }

                        // Retraces the outward steps exactly. Every y step is positive, so shotY
                        // falls back to launchY.
                        shotX = (short) (shotX - (swingTable[(power - 20) / 5][0] >> 1));
                        shotY = (short) (shotY - (swingTable[(power - 20) / 5][1] >> 1));
                        if (shotY <= launchY) {
                            flying = false;
                            state = 3;
                        }
                    }
                }
                break;

            case 3: // return: count the pickup as a hit and go again
                if (selectedSlot != 5) {
                    // selectedSlot holds the caught arrow's type, 0..4, which indexes hits.
                    ++hits[selectedSlot];
                }
                pending = false;
                pendingSlot = -1;
                game.hud.uiPainter.resetAnimation();
                state = 1;
                break;
        }
    }

    /**
     * Board first, then HUD and arrows, then the bow on top, and the status bar last.
     */
    public final void paint(Graphics g) {
        paintBoard(g);
        paintHud(g, 5);
        paintArrows(g);
        g.setColor(0x7DD343);

        switch (state) {
            case 1: // bow pivoted at the shooting point
                paintBow(g, (game.screenWidth >> 1) + swingTable[(power - 20) / 5][0],
                        70 + swingTable[(power - 20) / 5][1], !blink);
                g.setColor(0x7DD343);
                g.drawLine(game.screenWidth >> 1, 70,
                        (game.screenWidth >> 1) + swingTable[(power - 20) / 5][0],
                        70 + swingTable[(power - 20) / 5][1]);
                break;

            case 2:
            case 3: // bow following the flying arrow
                paintBow(g, shotX, shotY, true);
                g.setColor(0x7DD343);
                g.drawLine(game.screenWidth >> 1, 70, shotX, shotY);
                break;

            case 4: // time-out message
                if (messageLines != null) {
                    game.hud.uiPainter.drawTextBox(g, messageLines, 0, -1,
                            game.screenWidth, 3, true);
                }
                break;
        }

        paintStatus(g);
    }

    private void initAmmo() {
        if (quota == null || quota.length != 5) {
            return;
        }

        ammo = new byte[5];
        int i = 0;
        while (i < ammo.length) {
            // Share of a 20-arrow pool, truncated. Example: quota 25 gives 5; quota 12 gives
            // 240/100 = 2.
            ammo[i] = (byte) ((arrowCost * quota[i]) / 100);
            ++i;
        }
    }

    /**
     * Callers check this before pickRandomSlot, which would recurse forever with every count at 0.
     */
    private boolean noAmmoLeft() {
        int i = 0;
        while (i < ammo.length) {
            if (ammo[i] > 0) {
                return false;
            }
            ++i;
        }
        return true;
    }

    // draws a random arrow type that still has ammo left
    // and retries (recursively) when that type is used up
    private byte pickRandomSlot() {
        byte slot = (byte) TextUtils.randomInRange(0, 4);
        if (ammo[slot] == 0) {
            slot = pickRandomSlot();
        } else {
            --ammo[slot];
        }

        return slot;
    }

    // places an arrow of the given type at a random spot
    // in the first free entry of placedArrows; returns its index or -1
    private byte placeArrow(byte type) {
        if (type == 5) {
            return -1;
        }

        // 16 px is the arrow image width, so the arrow stays fully on screen.
        short x = (short) TextUtils.randomInRange(0, game.screenWidth - 16);
        // arrow types above 2 spawn lower
        short y = (short) TextUtils.randomInRange(type > 2 ? 140 : 110, game.screenHeight - (type > 2 ? 30 : 40));

        byte i = 0;
        while (i < placedArrows.length) {
            if (placedArrows[i][1] == 0) {
                placedArrows[i][0] = x;
                placedArrows[i][1] = y;
                placedArrows[i][2] = type;
                return i;
            }
            ++i;
        }

        return -1;
    }

    // get the arrow slot from the field array.
    // called frequently when shooting to see if the arrow got a hit
    // non-hit returns type 5. Type 5 is just a non-entity, a gap in the array
    private byte takeArrowAt(int x, int y) {
        byte slot = 5;

        for (int i = 0; i < placedArrows.length; ++i) {
            // Hit when x is in (ax-6, ax+22) and y is in (ay-4, ay+18), where ax, ay is the
            // arrow's top-left. The image is 16x16.
            if ((x + 6) <= placedArrows[i][0] || (x - 6) >= placedArrows[i][0] + 16 ||
                    (y + 4) <= placedArrows[i][1] || (y - 2) >= placedArrows[i][1] + 16) {
                continue;
            }

            slot = (byte) placedArrows[i][2];
            // Zeroing y frees the slot for placeArrow and hides it from paintArrows.
            placedArrows[i][0] = 0; // remove
            placedArrows[i][1] = 0; // remove
            placedArrows[i][2] = 5; // type 5 = non-entity
            break;
        }

        return slot;
    }

    private void clearMessage() {
        game.stringTable.gameSprites = null;
    }

    private void paintArrows(Graphics g) {
        // draw the arrows on the field if not at start or time out.
        if (state != 0 && state != 4) {
            for (int i = 0; i < placedArrows.length; ++i) {
                if (placedArrows[i][1] != 0) {
                    // Anchor 20 is Graphics.TOP | LEFT.
                    g.drawImage(arrowImages[placedArrows[i][2]], placedArrows[i][0], placedArrows[i][1], 20);
                }
            }
        }

        // mark the newly spawned arrow with the hand cursor
        if (pendingSlot != -1) {
            game.hud.uiPainter.drawBlinkAnimation(g, placedArrows[pendingSlot][0] - 5, placedArrows[pendingSlot][1] - 3, (byte) 1);
        }
    }

    // draws the bow at the given point, its pose picked by the current power
    private void paintBow(Graphics g, int x, int y, boolean main) {
        // Power bands choose the pose row: below 40 is row 4, 40..69 row 3, 70..109 row 2,
        // 110..139 row 1, 140 and up row 0.
        int vector = 0;
        if (power < 40) {
            vector = 4;
        } else if (power < 70) {
            vector = 3;
        } else if (power < 110) {
            vector = 2;
        } else if (power < 140) {
            vector = 1;
        }

        // draw the caught arrow while it flies back
        if (!fresh && state != 1 && selectedSlot != 5) {
            g.drawImage(arrowImages[selectedSlot], x + bowOffsets[vector][0], y + bowOffsets[vector][1], 20);
            main = false;
        }

        if (main) {
            Painter.drawSprite(g, game.stringTable.gameSprites, x + stringOffsets[vector][0], y + stringOffsets[vector][1], lineFrames[vector][0]);
            Painter.drawSprite(g, game.stringTable.gameSprites, x + stringOffsets[vector][2], y + stringOffsets[vector][3], lineFrames[vector][1]);
        } else {
            Painter.drawSprite(g, game.stringTable.gameSprites, x + stringOffsetsAlt[vector][0], y + stringOffsetsAlt[vector][1], lineFrames[vector][2]);
            Painter.drawSprite(g, game.stringTable.gameSprites, x + stringOffsetsAlt[vector][2], y + stringOffsetsAlt[vector][3], lineFrames[vector][3]);
        }

        // a tip on the string's end
        Painter.drawSprite(g, game.stringTable.gameSprites, x + tipOffsets[vector][0], y + tipOffsets[vector][1], 2);
        Painter.drawSprite(g, game.stringTable.gameSprites, x + tipOffsets[vector][2], y + tipOffsets[vector][3], 2);

        game.hud.resetClip();
    }

    private void paintBoard(Graphics g) {
        // Tiles are 24 px square.
        final int widthTile = 24;
        int y = 0;

        // top band, 3 rows of tiles
        for (int h = 0; h < 3; ++h) {
            for (int w = 0; w < columnCount; ++w) {
                Painter.drawSprite(g, game.stringTable.gameSprites, w * widthTile, y, 12);
            }

            y += widthTile;
        }

        // The lower area starts at y = 70, leaving a gap after the 72 px top band.
        y = 70;

        // lower area starting at y = 70
        for (int h = 0; h < rowCount; ++h) {
            for (int w = 0; w < columnCount; ++w) {
                Painter.drawSprite(g, game.stringTable.gameSprites, w * widthTile, y, 11);
            }

            y += widthTile;
        }

        // divider row with alternating sprites
        for (int w = 0; w < columnCount; ++w) {
            // Even columns use sprite 13, odd columns 14. This row overdraws the third top row at
            // y = 48.
            int middle = 12 + (w % 2 == 0 ? 1 : 2);
            Painter.drawSprite(g, game.stringTable.gameSprites, w * widthTile, 2 * widthTile, middle);
        }

        game.worldMap.mapView.grid.drawFrame(g, (game.screenWidth >> 1) - 10,
                70, game.worldMap.mapView.grid.getFrame(5));
        game.hud.resetClip();
    }

    // paints the 5 arrow types at the top with the hit count of each
    private void paintHud(Graphics g, int lower) {
        int x;
        for (int i = 0; i < 5; ++i) {
            // Five 24 px slots starting 58 px left of centre.
            x = (game.screenWidth >> 1) - 58 + (i * 24);
            Painter.drawSprite(g, game.stringTable.uiSprites, x, 2 + lower, 39);
            game.hud.resetClip();
            g.drawImage(arrowImages[i], (game.screenWidth >> 1) - 56 + (i * 24), 4 + lower, 20);
            game.hud.uiPainter.drawNumberAligned(g, (long) hits[i], (game.screenWidth >> 1) - 38 + (i * 24),
                    15 + lower, (byte) 2, (byte) 0);
        }

        if (state == 1 && selectedSlot != 5) {
            // Highlights the type just picked up, and only while aiming.
            game.hud.uiPainter.drawBlinkAnimation(g, (game.screenWidth >> 1) - 62 + (selectedSlot * 24), lower, (byte) 0);
        }
    }

    private void paintStatus(Graphics g) {
        final int y = game.screenHeight - 22;
        game.hud.uiPainter.drawBottomBar(g, 1, 2, true);
        Painter.drawSprite(g, game.stringTable.uiSprites, 32, y, 39);
        game.hud.resetClip();
        g.drawImage(attemptIcon, 34, y + 2, 20);
        game.hud.uiPainter.drawNumberAligned(g, (long) attempts, 52, y + 12, (byte) 2, (byte) 1);
        Painter.drawSprite(g, game.stringTable.uiSprites, 60, y + 4, 146);
        game.hud.resetClip();
        game.hud.uiPainter.drawHealthBar(g, elapsedSeconds, GameConfig.respawnTime);
    }

    public final void setMessage(String message) {
        if (message != null) {
            // Leaves a 5 px margin on each side.
            messageLines = TextUtils.wrapText(message, game.hud.font, game.screenWidth - 10, game.screenWidth - 10);
        }
    }
}
