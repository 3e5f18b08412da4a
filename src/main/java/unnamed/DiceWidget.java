package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The dice mini-game (Game state 50, item type 30005). Each press of 5 rolls the die; a face
 * counts when the server's table (GameConfig.stageData, six weights sent by 27000 type 3) still
 * has it. When GameConfig.frameLimit seconds have passed, or on -7, one round is used up and the
 * counts of each face go to the server (11221, index 3), as SlotMachine and ArcheryGame do; the
 * text of its answer (21460) is then shown.
 */
public final class DiceWidget {

    private static final byte WAITING = 0, READY = 1, SHOWN = 2, ENDED = 3;

    private Game game;
    private byte state;
    private int rounds;
    private long startTime;
    private short elapsed;
    private byte face = -1;
    private byte[] counts = new byte[6];
    private byte[] left;
    private String message;
    private Image titleIcon;

    public DiceWidget(Game game, int count) {
        this.game = game;
        this.rounds = count;
        this.startTime = game.frameStart;
        this.titleIcon = game.stringTable.getImage(30005);
        if (GameConfig.stageData != null && GameConfig.stageData.length == 6) {
            left = new byte[6];
            System.arraycopy(GameConfig.stageData, 0, left, 0, 6);
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -7:
                if (state == ENDED) {
                    finish();
                } else {
                    elapsed = GameConfig.frameLimit;
                }
                return;
            case -5:
            case -6:
            case '5':
                if (state == ENDED) {
                    finish();
                } else if (state != WAITING) {
                    roll();
                }
                return;
            default:
                return;
        }
    }

    /** A face counts only while the table still holds one of it. */
    private void roll() {
        face = (byte) TextUtils.randomInRange(0, 5);
        if (left[face] > 0) {
            left[face]--;
            counts[face]++;
            message = new StringBuffer(String.valueOf(Strings.texts[11])).append(face + 1).toString();
        } else {
            message = Strings.texts[10];
        }
        state = SHOWN;
    }

    public final void update() {
        // -7 sets elapsed to the limit, so the round ends here before elapsed is counted again.
        if (elapsed >= GameConfig.frameLimit && state != ENDED) {
            state = ENDED;
            rounds--;
            game.mapView.submitResults(3, counts);
            message = Strings.texts[132];
            game.busy = true;
        }
        if (state != ENDED) {
            elapsed = (short) ((game.frameStart - startTime) / 1000);
        }
        if (state == WAITING && left != null) {
            state = READY;
        }
    }

    private void finish() {
        if (game.playerState.active) {
            game.musicTrack = (byte) 2;
        } else if (GameConfig.netEnabled) {
            game.musicTrack = (byte) 1;
        } else {
            game.musicTrack = (byte) 0;
        }
        Game.stopMusic();
        game.playMusic(0);
        game.screenState = (byte) 4;
        game.npcDialog = null;
    }

    /** The server's text for the round (21460/21461, channel 3); a null text keeps the last one. */
    public final void setMessage(String text) {
        if (text != null) {
            message = text;
        }
    }

    public final void paint(Graphics g) {
        int cx = game.screenWidth >> 1, cy = game.screenHeight >> 1;
        g.setColor(0x102040);
        g.fillRect(cx - 80, cy - 75, 160, 150);
        if (titleIcon != null) g.drawImage(titleIcon, cx, cy - 70, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.fillRoundRect(cx - 20, cy - 20, 40, 40, 8, 8);
        g.setColor(0);
        if (face >= 0) {
            for (int i = 0; i <= face; i++) {
                g.fillArc(cx - 14 + (i % 3) * 11, cy - 10 + (i / 3) * 14, 6, 6, 0, 360);
            }
        }
        g.setColor(0xFFFFFF);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 6; i++) sb.append(i + 1).append(':').append(counts[i]).append(' ');
        g.drawString(sb.toString(), cx, cy + 30, Graphics.HCENTER | Graphics.TOP);
        g.drawString(String.valueOf(Math.max(0, GameConfig.frameLimit - elapsed)), cx, cy + 45, Graphics.HCENTER | Graphics.TOP);
        if (message != null) g.drawString(message, cx, cy + 60, Graphics.HCENTER | Graphics.TOP);
    }
}
