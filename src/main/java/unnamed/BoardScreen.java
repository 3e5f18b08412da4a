/*
 * Runs a table-game screen in two stages: a paged list of six-row levels where the player picks a
 * row, then a table of up to four seats that shows cards, scores and turn timers. Server replies
 * come in through the on* and read* methods, which read a DataStream, update the slots array or
 * the shared SlotState, switch the mode byte and clear game.busy. handleKey sends requests through
 * game.mapView and sets game.busy, so input stays blocked until the matching reply arrives.
 * paintBack draws the footer tabs and paintFront draws the panel for the current mode, then the
 * message box, the toast and the loading title. Message and toast timers count down once per
 * paintFront call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen {
   /**
    * Seat and round state for the table. It is null until onBattleStart or onBattleRestore runs,
    * and the battle-mode paint and key paths dereference it without a null check.
    */
   public SlotState battle;
   /**
    * One row per list entry, holding {id, player count, state}. The list shows the count as "n/4",
    * and handleKey refuses a row whose count is 4 or more, or whose state is nonzero.
    */
   public byte[][] slots;
   /**
    * Selected row in slots. paintSlotList uses it to pick the highlighted row and the arrow
    * positions.
    */
   public byte cursor;
   /**
    * Current list page. handleKey raises it only while it is at most 16 and lowers it only while
    * it is above 1, so it stays within 1..17.
    */
   public byte level = 1;
   public byte rowCount = 6;
   private Image sprites = null;
   private Game game;
   /**
    * Gain value shown as plain text on the table while it is above zero. It is set for the own
    * seat by onAttackPhase and onEnemyAction, and zeroed when a round or turn ends.
    */
   private byte pendingGain = 0;
   /**
    * Set by onEnemyAction for the own seat. It is read once at the end of the locked card
    * animation in paintTable, which then sends a discard.
    */
   public boolean confirmFlag = false;
   /**
    * Holds one of the MODE_ constants and selects the branch used in paintFront and handleKey. The
    * constructor replaces the initial hub value with level select.
    */
   public byte mode = MODE_HUB;
   /**
    * Own coin total. Selecting a row refreshes it from objectList, round and turn results add
    * their change to it, and both selection checks need at least 6.
    */
   public int coins = 0;
   private boolean hasMessage = false;
   private String[] messageLines = null;
   /**
    * When true, the select key dismisses the current message before acting. Only the constructor
    * sets it.
    */
   private boolean waiting = false;
   /**
    * Counts paintFront calls until the message clears itself. A value of 0 means the message stays
    * until it is replaced or dismissed.
    */
   private int messageTimer = 0;
   private int toastTimer = 0;
   private String[] toastLines = null;
   /**
    * A value of -1 means no player is set, and row selection is then refused with texts[16].
    */
   private long playerId = -1L;
   private boolean restricted = false;
   /**
    * Set when back is pressed at the table and cleared only by onTurnResult. While it is set,
    * input is ignored, and paintFront shows a loading title once game.busy has been cleared.
    */
   private boolean busy = false;

   /**
    * The mode values are arbitrary distinct bytes. Only equality is ever tested, never their
    * order.
    */
   private static final byte MODE_HUB = 101;
   private static final byte MODE_LEVEL_SELECT = 102;
   private static final byte MODE_SLOTS = 103;
   private static final byte MODE_BATTLE_IDLE = 104;
   private static final byte MODE_BATTLE_SELF = 105;
   private static final byte MODE_BATTLE_ALLY = 106;
   private static final byte MODE_ROUND_SUMMARY = 107;
   /**
    * Stores the id and flag that handleKey checks before it allows a row selection.
    */
   public final void setPlayerState(long playerId, boolean restricted) {
      this.playerId = playerId;
      this.restricted = restricted;
   }

   /**
    * The tile images and the text table are loaded first, because setMessage reads Strings.texts
    * and the hud font right after. The screen opens in level select with a prompt that waits for
    * the select key.
    */
   public BoardScreen(Game game) {
      this.game = game;
      game.stringTable.loadBoardTiles();
      game.stringTable.loadText();
      this.sprites = game.stringTable.getImage(30018);
      this.slots = new byte[this.rowCount][3];
      // The "^" separator splits the prompt into paragraphs, and each paragraph is wrapped on its
      // own.
      this.setMessage(Strings.texts[13], "^");
      this.waiting = true;
      this.mode = MODE_LEVEL_SELECT;
      game.busy = false;
   }

   /**
    * A null text clears any toast at once. Otherwise the single line stays for 10 paintFront
    * calls.
    */
   private void showToast(String text) {
      if (text == null) {
         this.toastTimer = 0;
         this.toastLines = null;
         return;
      }
      this.toastTimer = 10;
      this.toastLines = new String[]{text};
   }


   /**
    * Always clears the old message first, so a null text just hides the box. Lines are wrapped to
    * the screen width minus 45. For example, a 176-pixel screen gives 131 pixels.
    */
   private void setMessage(String text, String separator) {
      this.messageLines = null;
      this.hasMessage = false;
      int maxWidth = this.game.screenWidth - 45;
      if(text != null) {
         this.hasMessage = true;
         if(separator == null) {
            this.messageLines = TextUtils.wrapText(text, this.game.hud.font, maxWidth, maxWidth);
            return;
         }

         String[] parts;
         // With no separator in the text, the split returns one part, and it is wrapped like the
         // plain case above.
         if((parts = TextUtils.splitByString(text, separator)).length == 1) {
            this.messageLines = TextUtils.wrapText(parts[0], this.game.hud.font, maxWidth, maxWidth);
            return;
         }

         // Two passes are needed. The first wraps each part and sums the line counts to size the
         // array, and the second copies the lines in order. For example, "A^B", where A wraps to 2
         // lines and B to 1, gives 3 lines.
         String[][] wrapped = new String[parts.length][];
         int total = 0;

         int idx;
         for(idx = 0; idx < parts.length; ++idx) {
            wrapped[idx] = TextUtils.wrapText(parts[idx], this.game.hud.font, maxWidth, maxWidth);
            total += wrapped[idx].length;
         }

         this.messageLines = new String[total];
         idx = 0;

         for(int part = 0; part < wrapped.length; ++part) {
            for(int line = 0; line < wrapped[part].length; ++line) {
               this.messageLines[idx] = wrapped[part][line];
               ++idx;
            }
         }

      }
   }

   /**
    * The table modes draw the window and then the grid. Only the two turn modes advance the battle
    * by calling tick once per frame.
    */
   public final void paintFront(Graphics g) {
      switch(this.mode) {
      case MODE_SLOTS:
         this.paintSlotList(g);
         break;
      case MODE_BATTLE_IDLE:
      case MODE_ROUND_SUMMARY:
         this.paintWindow(g);
         this.paintGrid(g);
         break;
      case MODE_BATTLE_SELF:
      case MODE_BATTLE_ALLY:
         this.paintWindow(g);
         this.paintGrid(g);
         this.battle.tick();
      }

      if(this.hasMessage) {
         this.game.hud.uiPainter.drawTextBox(g, this.messageLines, -1, -1, -1, 2, true);
         // A timer of 10 hides the message after the tenth paint and also clears waiting, so the
         // select key no longer needs to dismiss it.
         if(this.messageTimer > 0) {
            --this.messageTimer;
            if(this.messageTimer == 0) {
               this.hasMessage = false;
               this.waiting = false;
               this.messageLines = null;
            }
         }
      }

      if(this.toastTimer > 0) {
         // The timer is decremented before the draw, so a toast set to 10 is drawn for exactly 10
         // frames.
         --this.toastTimer;
         this.game.hud.uiPainter.drawTextBox(g, this.toastLines, -1, -1, -1, 2, true);
      }

      // The title covers the wait that starts when the back key sets both busy flags. It shows
      // only after game.busy has been cleared and before onTurnResult clears this flag.
      if(this.busy && !this.game.busy) {
         this.game.hud.uiPainter.drawLoadingTitle(g, -1, -1);
      }

   }

   /**
    * Drops the tile and digit images and the rows. After this, readShopStock allocates new rows,
    * and onSlotUpdate ignores updates.
    */
   public final void dispose() {
      this.game.stringTable.tiles = null;
      this.game.stringTable.digits = null;
      this.slots = null;
   }

   /**
    * Returns true only when back is pressed in level select or in the list. Every other path
    * returns false, including the ones that send a request.
    */
   public final boolean handleKey(int key) {
      // Ignore input while UI/server is busy or while timing animation is locked.
      if (this.game.busy || this.busy) return false;
      if (this.battle != null && this.battle.locked) return false;

      // Keys -6, 53 and -5 go to the select handling at the end. Keys -7 and 52 go to the back
      // handling. Any other key goes to the switch on the mode.
      if (key != -6 && key != 53 && key != -5) {
         if (key != -7 && key != 52) {
            switch (this.mode) {
            case MODE_SLOTS:
               switch (key) {
               case -4:
               case 54:
                  if (this.level <= 16) {
                     ++this.level;
                     this.cursor = 0;
                     // The page request sets game.busy, which blocks input until readShopStock
                     // delivers the new rows and clears it.
                     this.game.mapView.selectLevel(this.level, this.rowCount, false);
                     this.game.busy = true;
                  }
                  break;

               case -3:
               case 52:
                  if (this.level > 1) {
                     --this.level;
                     this.cursor = 0;
                     this.game.mapView.selectLevel(this.level, this.rowCount, false);
                     this.game.busy = true;
                  }
                  break;

               case -2:
               case 56:
                  // Moving down from the last row goes to the next page with the cursor on row 0.
                  // For example, from level 3 with the cursor on row 5, the result is level 4 with
                  // the cursor on row 0.
                  if (this.cursor + 1 == this.rowCount) {
                     if (this.level > 16) {
                        ++this.cursor;
                        break;
                     }

                     ++this.level;
                     this.cursor = 0;
                     this.game.mapView.selectLevel(this.level, this.rowCount, false);
                     this.game.busy = true;
                  } else {
                     ++this.cursor;
                     // Level 17 lists only four rows (see paintSlotList), so the cursor stops at
                     // row 3 there.
                     if (this.level == 17 && this.cursor > 3) {
                        this.cursor = 3;
                     }
                  }
                  break;

               case -1:
               case 50:
                  // Moving up from row 0 goes back one page and puts the cursor on row 5, the last
                  // of six rows. On level 1 nothing happens.
                  if (this.cursor - 1 < 0) {
                     if (this.level > 1) {
                        --this.level;
                        this.cursor = 5;
                        this.game.mapView.selectLevel(this.level, this.rowCount, false);
                        this.game.busy = true;
                     }
                  } else {
                     --this.cursor;
                  }
                  break;
               }
               break;

            case MODE_BATTLE_SELF:
               // Acts only when it is this player's turn and the timing window is open.
               if (this.battle.lastSlot != this.battle.index && this.battle.current == this.battle.index && this.battle.timeLeft > 0) {
                  // --- 1: use ---
                  if (key == 49) {
                     this.game.mapView.onUseItem(this.battle.code, this.battle.index);
                     this.battle.setTiming(false);
                     this.game.busy = true;
                     break;
                  }

                  // --- 2: discard ---
                  if (key == 50) {
                     this.game.mapView.onDiscard(this.battle.code, this.battle.index);
                     this.battle.setTiming(false);
                     this.game.busy = true;
                     break;
                  }

                  // --- 3: equip ---
                  if (key == 51) {
                     this.game.mapView.onEquip(this.battle.code, this.battle.index);
                     // Equip also raises the own score and flag on screen before any reply
                     // arrives. Setting active makes paintTable draw the flag.
                     ++this.battle.scores[this.battle.index];
                     this.battle.flagged[this.battle.index] = true;
                     this.battle.active = true;
                     this.battle.setTiming(false);
                     this.game.busy = true;
                  }
               }
               break;

            case MODE_BATTLE_ALLY:
               if (this.battle.lastSlot == this.battle.index && this.battle.current == this.battle.index && this.battle.timeLeft > 0) {
                  // --- 1: use (ally phase) ---
                  if (key == 49) {
                     this.game.mapView.onUseItem(this.battle.code, this.battle.index);
                     this.battle.setTiming(false);
                     this.game.busy = true;
                     break;
                  }

                  // --- 2: discard (ally phase) ---
                  if (key == 50) {
                     this.game.mapView.onDiscard(this.battle.code, this.battle.index);
                     this.battle.setTiming(false);
                     this.game.busy = true;
                     break;
                  }

                  // --- 3: equip (ally phase) ---
                  if (key == 51) {
                     this.game.mapView.onEquip(this.battle.code, this.battle.index);
                     ++this.battle.scores[this.battle.index];
                     this.battle.flagged[this.battle.index] = true;
                     this.battle.active = true;
                     this.battle.setTiming(false);
                     this.game.busy = true;
                  }
               }
               break;
            }

            return false;
         }

         // Back key
         if (this.toastTimer > 0) {
            this.toastTimer = 0;
            this.toastLines = null;
         }
         switch (this.mode) {
         case MODE_LEVEL_SELECT:
            return true;
         case MODE_SLOTS:
            this.game.mapView.sendCommand((byte) -100, (byte) 0);
            return true;
         case MODE_BATTLE_IDLE:
         case MODE_BATTLE_SELF:
         case MODE_BATTLE_ALLY:
         case MODE_ROUND_SUMMARY:
            // At the table, back sends the battle code and own index and stops the timer. Both
            // busy flags stay set until onTurnResult clears them.
            this.game.mapView.sendCommand(this.battle.code, this.battle.index);
            this.battle.setTiming(false);
            this.game.busy = true;
            this.busy = true;
         }

         return false;
      }

      // Select key
      if (this.hasMessage && this.waiting) {
         this.hasMessage = false;
         this.waiting = false;
         this.messageTimer = 0;
      }
      if (this.toastTimer > 0) {
         this.toastTimer = 0;
         this.toastLines = null;
      }

      switch (this.mode) {
      case MODE_LEVEL_SELECT:
         this.setMessage(null, null);
         // The true flag here differs from the paging calls, which pass false. Either way the
         // reply arrives through readShopStock.
         this.game.mapView.selectLevel(this.level, this.rowCount, true);
         this.game.busy = true;
         break;

      case MODE_SLOTS:
         if (this.restricted) {
            this.setMessage(Strings.texts[31], "^");
            this.messageTimer = 10;
            break;
         }

         // Refresh coins from persisted values
         this.coins = this.game.objectList.countType(GameConfig.versionCode);

         // Both a known player id and at least 6 coins are required. Otherwise texts[16] shows for
         // 10 frames.
         if (this.playerId == -1L || this.coins < 6) {
            this.setMessage(Strings.texts[16], "^");
            this.messageTimer = 10;
            break;
         }

         if (this.slots[this.cursor][1] >= 4) {
            this.setMessage(Strings.texts[15], (String) null);
            this.messageTimer = 10;
            break;
         }
         // A nonzero state gets texts[24], the same label the list draws for that row.
         if (this.slots[this.cursor][2] != 0) {
            this.setMessage(Strings.texts[24], (String) null);
            this.messageTimer = 10;
            break;
         }

         // Sends the id stored in the selected row, not the cursor position.
         this.game.mapView.sendSelect(this.slots[this.cursor][0]);
         this.game.busy = true;
         break;

      case MODE_ROUND_SUMMARY:
         if (this.restricted) {
            this.setMessage(Strings.texts[31], "^");
            break;
         }
         // Unlike the list check, this one uses the stored coin total without reading objectList
         // again, and the message has no timer.
         if (this.coins < 6) {
            this.setMessage(Strings.texts[16], "^");
            break;
         }

         // A passing check returns to idle at the table and rebuilds the hint for the next round.
         this.mode = MODE_BATTLE_IDLE;
         this.updateHint();
         break;

      case MODE_BATTLE_IDLE:
         // ready is true only when updateHint found more than one seat and the own seat not yet
         // held.
         if (this.battle.ready) {
            this.game.mapView.sendBuild(this.battle.code, this.battle.index);
            this.game.busy = true;
         }
         break;
      }

      return false;
   }

   private void paintSlotList(Graphics g) {
      // The window is a fixed 166x170. Subtraction binds tighter than the shift, so on a 176-wide
      // screen x = ((176 - 166) >> 1) + 6 = 11.
      int windowWidth = 166;
      int windowHeight = 170;
      int x = (this.game.screenWidth - windowWidth >> 1) + 6;
      int y = (this.game.screenHeight - windowHeight - 35 >> 1) + 26;
      int rowHeight = this.game.hud.lineHeight;
      this.game.hud.uiPainter.drawDialogFrame(g, -1, -1, windowWidth, windowHeight, (byte)1);
      StringBuffer sb = new StringBuffer();
      int listHeight = rowHeight * 6;
      // Centres six rows in a 122-pixel band. For example, with a 15-pixel line height, listTop =
      // ((122 - 90) >> 1) + 9 = 25.
      int listTop = (122 - listHeight >> 1) + 9;
      int visibleRows = 6;
      if(this.level == 17) {
         visibleRows = 4;
      }

      int i;
      for(i = 0; i < visibleRows; ++i) {
         // Each row reads "[id] [n/4] " followed by a label that depends on the state byte, 0 or
         // nonzero.
         sb.append("[").append(this.slots[i][0]).append("] [").append(this.slots[i][1]).append("/4] ");
         if(this.slots[i][2] == 0) {
            sb.append(Strings.texts[23]);
         } else {
            sb.append(Strings.texts[24]);
         }

         // The selected row gets a wider box drawn 2 pixels further left and white text. The other
         // rows get an inset box and darker text.
         if(i == this.cursor) {
            this.game.hud.uiPainter.drawBox(g, x, y + listTop + this.cursor * rowHeight, windowWidth - 12, rowHeight - 1, 5851449, -1);
            this.game.hud.uiPainter.drawOutlinedText(g, sb.toString(), x + 23, y + listTop + i * rowHeight, 16777215, this.game.hud.font, false);
         } else {
            this.game.hud.uiPainter.drawBox(g, x + 2, y + listTop + i * rowHeight, windowWidth - 16, rowHeight - 1, 11108629, -1);
            this.game.hud.uiPainter.drawOutlinedText(g, sb.toString(), x + 23, y + listTop + i * rowHeight, 6172206, this.game.hud.font, false);
         }

         // The buffer is emptied so the next row starts fresh.
         sb.delete(0, sb.length());
      }

      // The top edge is drawn as 8 sprites spaced 16 pixels apart, with corner sprites at the four
      // corners of the 135-by-123 inner area.
      for(i = 0; i < 8; ++i) {
         Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 17 + i * 16, y + 2, (byte)22);
      }

      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 2, y + 2, (byte)18);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 137, y + 2, (byte)19);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 2, y + 125, (byte)20);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 137, y + 125, (byte)21);
      // The two pointer sprites are vertically centred on the cursor row, assuming 11-pixel-tall
      // sprites.
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x - 2, y + listTop + this.cursor * rowHeight + (rowHeight - 11 >> 1), (byte)43);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + windowWidth - 12 - 18, y + listTop + this.cursor * rowHeight + (rowHeight - 11 >> 1), (byte)44);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 77 - 4, y + listTop - 7, (byte)53);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 77 - 4, y + listTop + listHeight + 2, (byte)52);
      // The footer draws 17, the highest page handleKey allows, and the current level, separated
      // by a slice taken from digitsWide.
      this.game.hud.uiPainter.drawNumberAligned(g, 17L, x + 135, y + 130, (byte)2, (byte)7);
      Painter.drawImageClipped(g, this.game.stringTable.digitsWide, x + 117, y + 130, 4, 7, 40, 0);
      this.game.hud.uiPainter.drawNumberAligned(g, (long)this.level, x + 117, y + 130, (byte)2, (byte)7);
   }

   public final void paintBack(Graphics g) {
      this.paintBoard(g);
   }

   /**
    * Four footer tabs are placed at fixed offsets from the screen centre, 2 pixels above the
    * bottom 23-pixel strip. Each tab gets an icon and a number from 1 to 4.
    */
   private void paintBoard(Graphics g) {
      this.game.hud.uiPainter.drawBackground(g, this.game.hud.bgX, this.game.hud.bgY, this.game.hud.bgWidth, this.game.hud.bgHeight, this.game.hud.bgColor, this.game.hud.bgTint, this.game.hud.bgMode);
      int[] offsets = new int[]{-60, -30, 1, 31};
      int y = this.game.screenHeight - 23;
      int centerX = this.game.screenWidth / 2;

      for(int i = 0; i < 4; ++i) {
         this.paintHeader(g, centerX + offsets[i], y);
      }

      this.game.hud.resetClip();
      Painter.drawSprite(g, this.game.stringTable.tiles, centerX + offsets[0] + 6, y + 2, (byte)1);
      this.game.hud.uiPainter.drawNumberAligned(g, 1L, centerX + offsets[0] + 22, y + 11, (byte)0, (byte)1);
      Painter.drawSprite(g, this.game.stringTable.tiles, centerX + offsets[1] + 8, y + 1, (byte)2);
      this.game.hud.uiPainter.drawNumberAligned(this.game.hud.graphics, 2L, centerX + offsets[1] + 22, y + 11, (byte)0, (byte)1);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, centerX + offsets[2] + 6, y + 7, (byte)86);
      // The third tab stacks two tile sprites, 7 pixels apart, on top of a UI sprite.
      Painter.drawSprite(g, this.game.stringTable.tiles, centerX + offsets[2] + 14, y + 3, (byte)4);
      Painter.drawSprite(g, this.game.stringTable.tiles, centerX + offsets[2] + 14, y + 10, (byte)3);
      this.game.hud.uiPainter.drawNumberAligned(g, 3L, centerX + offsets[2] + 22, y + 11, (byte)0, (byte)1);
      Painter.drawSprite(g, this.game.stringTable.tiles, centerX + offsets[3] + 8, y + 2, (byte)5);
      this.game.hud.uiPainter.drawNumberAligned(g, 4L, centerX + offsets[3] + 22, y + 11, (byte)0, (byte)1);
      this.game.hud.resetClip();
   }

   /**
    * Draws a 19x24 white card with the value's glyph in the top-left and bottom-right corners.
    * Glyphs are 6 pixels wide in the digits strip, so the value is 1-based. For example, a value
    * of 3 reads from x = 12, the top row for the first corner and the row at y = 10 for the
    * second.
    */
   private void paintCard(int x, int y, int value, Graphics g) {
      g.setColor(16777215);
      g.fillRect(x, y, 19, 24);
      g.setColor(6973027);
      g.drawRect(x, y, 19, 24);
      Painter.drawImageClipped(g, this.game.stringTable.digits, x + 1, y + 2, 6, 10, (value - 1) * 6, 0);
      Painter.drawImageClipped(g, this.game.stringTable.digits, x + 19 - 7, y + 24 - 11, 6, 10, (value - 1) * 6, 10);
      this.game.hud.resetClip();
   }

   private void paintHeader(Graphics g, int x, int y) {
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x, y, (byte)24);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 8, y, (byte)25);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 16, y, (byte)25);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 21, y, (byte)26);
   }

   /**
    * Screens up to 208 pixels tall get the sprite-tiled frame. Taller screens wider than 176 get a
    * centred 176x185 dialog. Any other screen gets a full-screen dialog.
    */
   private void paintWindow(Graphics g) {
      if(this.game.screenHeight <= 208) {
         this.paintFrame(g, 0, -12, this.game.screenWidth, this.game.screenHeight - 23, (byte)1);
      } else if(this.game.screenWidth > 176) {
         this.game.hud.uiPainter.drawDialogFrame(g, (this.game.screenWidth >> 1) - 88, (this.game.screenHeight >> 1) - 92, 176, 185, (byte)1);
      } else {
         this.game.hud.uiPainter.drawDialogFrame(g, 0, 0, this.game.screenWidth, this.game.screenHeight, (byte)1);
      }
   }

   /**
    * Places the table to match paintWindow. For example, on 240x320 the table origin is (32, 80),
    * 12 pixels below the dialog top at 68.
    */
   private void paintGrid(Graphics g) {
      if(this.game.screenHeight <= 208) {
         this.paintTable(g, 0, 0);
      } else if(this.game.screenWidth <= 176) {
         this.paintTable(g, 0, 12);
      } else {
         this.paintTable(g, (this.game.screenWidth >> 1) - 88, (this.game.screenHeight >> 1) - 92 + 12);
      }
   }

   /**
    * Fills the interior and then tiles 10-pixel edge sprites. For example, a width of 176 gives
    * (176 - 10) / 10 = 16 tiles on the top and bottom edges.
    */
   private void paintFrame(Graphics g, int x, int y, int width, int height, byte style) {
      g.setColor(14666127);
      g.fillRect(x + 10, y + 33, width - 20, height - 43);

      int i;
      for(i = 0; i < (width - 10) / 10; ++i) {
         Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 10 + i * 10, y + 23, (byte)11);
         Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 10 + i * 10, y + height - 10, (byte)16);
      }

      for(i = 0; i < (height - 33) / 10; ++i) {
         Painter.drawSprite(g, this.game.stringTable.uiSprites, x, y + 33 + i * 10, (byte)13);
         Painter.drawSprite(g, this.game.stringTable.uiSprites, x + width - 10, y + 33 + i * 10, (byte)14);
      }

      Painter.drawSprite(g, this.game.stringTable.uiSprites, x, y + 23, (byte)10);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + width - 10, y + 23, (byte)12);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x, y + height - 10, (byte)15);
      Painter.drawSprite(g, this.game.stringTable.uiSprites, x + width - 10, y + height - 10, (byte)17);
      if(style == 1) {
         // The ornament row uses width >> 5 pairs of 16-pixel sprites spreading out from the
         // centre. For example, a width of 176 gives 5 pairs, 160 pixels in all.
         i = width >> 5;

         for(int j = 0; j < i; ++j) {
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + (width >> 1) - 16 - (j << 4), y + 15, (byte)9);
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + (width >> 1) + (j << 4), y + 15, (byte)9);
         }

         Painter.drawSprite(g, this.game.stringTable.uiSprites, x + (width - 32 >> 1), y + 11, (byte)5);
         Painter.drawSprite(g, this.game.stringTable.uiSprites, x + width - 20, y, (byte)1);
      }

      Painter.drawSprite(g, this.game.stringTable.uiSprites, x, y, (byte)0);
      this.game.hud.resetClip();
   }

   private void paintTable(Graphics g, int x, int y) {
      // Each table holds per-seat coordinates, indexed by seat 0..3: seat 0 bottom right, seat 1
      // top left, seat 2 top right and seat 3 bottom left. The tables are rebuilt on every call,
      // so the in-place card fan offsets never build up across frames.
      short[][] seatPos = new short[][]{{89, 142}, {8, 17}, {89, 17}, {8, 142}};
      short[][] avatarPos = new short[][]{{146, 144}, {10, 19}, {146, 19}, {10, 144}};
      short[][] scoreIconPos = new short[][]{{124, 144}, {32, 19}, {124, 19}, {32, 144}};
      short[][] scoreTextPos = new short[][]{{114, 151}, {57, 26}, {114, 26}, {57, 151}};
      short[][] dealerPos = new short[][]{{102, 151}, {66, 26}, {102, 26}, {66, 151}};
      short[][] flagPos = new short[][]{{93, 149}, {77, 24}, {93, 24}, {77, 149}};
      short[][] cardPos = new short[][]{{94, 107}, {13, 52}, {94, 52}, {13, 107}};
      short[][] arrowPos = new short[][]{{88, 118}, {76, 61}, {88, 61}, {76, 118}};
      short[][] heldPos = new short[][]{{131, 113}, {37, 52}, {131, 52}, {37, 113}};
      short[][] timerPos = new short[][]{{125, 97}, {39, 79}, {125, 79}, {39, 97}};
      this.game.hud.uiPainter.drawPanel(g, 8 + x, 43 + y, 160, 97, 1);

      int seat;
      // Six overlapping tiles, 3 pixels apart, form the deck pile in the centre.
      for(seat = 0; seat < 6; ++seat) {
         Painter.drawSprite(g, this.game.stringTable.tiles, 67 + seat * 3 + x, 79 + y, (byte)0);
      }

      this.game.hud.resetClip();
      g.setColor(11772532);

      // Seats 1 to 3 get one background colour, and seat 0 gets a different one.
      for(seat = 1; seat < 4; ++seat) {
         g.fillRect(seatPos[seat][0] + x, seatPos[seat][1] + y, 79, 24);
      }

      g.setColor(11108629);
      g.fillRect(seatPos[0][0] + x, seatPos[0][1] + y, 79, 24);

      for(seat = 0; seat < 4; ++seat) {
         byte player;
         // slots maps a seat position to a player index. A negative entry means the seat is empty
         // and nothing is drawn for it.
         if((player = this.battle.slots[seat]) > -1) {
            // The portrait is cut from a strip of 20-pixel cells, indexed by the player's avatar
            // value.
            Painter.drawImageClipped(g, this.game.stringTable.portraitIcons, avatarPos[seat][0] + x, avatarPos[seat][1] + y, 20, 20, this.battle.idsA[player] * 20, 0);
            this.game.hud.resetClip();
            if(this.battle.scores[player] > 0) {
               Painter.drawSprite(g, this.game.stringTable.uiSprites, scoreIconPos[seat][0] + x, scoreIconPos[seat][1] + y, (byte)39);
               this.game.hud.resetClip();
               g.drawImage(this.sprites, scoreIconPos[seat][0] + 2 + x, scoreIconPos[seat][1] + y + 2, 0);
               this.game.hud.uiPainter.drawNumberAligned(g, (long)this.battle.scores[player], scoreTextPos[seat][0] + x, scoreTextPos[seat][1] + y, (byte)0, (byte)1);
            }

            if(this.battle.pending[player] > 0) {
               for(int card = 0; card < this.battle.pending[player]; ++card) {
                  if(card == 0) {
                     // Other players' first card is shown face down.
                     if(this.battle.index != this.battle.slots[seat]) {
                        Painter.drawSprite(g, this.game.stringTable.tiles, cardPos[seat][0] + x, cardPos[seat][1] + y, (byte)0);
                        this.game.hud.resetClip();
                     } else {
                        this.paintCard(cardPos[seat][0] + x, cardPos[seat][1] + y, this.battle.history[player][card], g);
                     }
                  } else {
                     this.paintCard(cardPos[seat][0] + x, cardPos[seat][1] + y, this.battle.history[player][card], g);
                  }

                  // Each card is drawn 8 pixels to the right of the previous one.
                  cardPos[seat][0] += 8;
               }
            }

            if(this.battle.timing && this.battle.current == this.battle.slots[seat]) {
               this.game.hud.uiPainter.drawNumberAligned(g, (long)this.battle.timeLeft, timerPos[seat][0] + x, timerPos[seat][1] + y, (byte)0, (byte)6);
            }

            if(this.battle.ready && this.battle.held[player]) {
               Painter.drawSprite(g, this.game.stringTable.tiles, heldPos[seat][0] + x, heldPos[seat][1] + y, (byte)2);
               this.game.hud.resetClip();
            }

            if(this.battle.active && this.battle.flagged[player]) {
               Painter.drawSprite(g, this.game.stringTable.tiles, flagPos[seat][0] + x, flagPos[seat][1] + y, (byte)4);
               this.game.hud.resetClip();
            }

            if(player == this.battle.lastSlot) {
               Painter.drawSprite(g, this.game.stringTable.uiSprites, dealerPos[seat][0] + x, dealerPos[seat][1] + y, (byte)87);
               this.game.hud.resetClip();
            }

            // The turn arrow shows only while the battle is not enabled. Its x offset is
            // battle.level, which flips sign every fourth frame through extraA, so the arrow bobs
            // from side to side.
            if(this.battle.current == player && !this.battle.enabled) {
               if(seat != 1 && seat != 3) {
                  Painter.drawSprite(g, this.game.stringTable.uiSprites, arrowPos[seat][0] + this.battle.level + x, arrowPos[seat][1] + y, (byte)97);
               } else {
                  Painter.drawSprite(g, this.game.stringTable.uiSprites, arrowPos[seat][0] + this.battle.level + x, arrowPos[seat][1] + y, (byte)96);
               }

               this.game.hud.resetClip();
               ++this.battle.extraA;
               if(this.battle.extraA > 3) {
                  this.battle.extraA = 0;
                  this.battle.level = (byte)(-this.battle.level);
               }
            }
         }
      }

      if(this.battle != null && this.battle.held[this.battle.index]) {
         // The coin number ends near the seat 0 icon by shifting left 6 pixels per digit. For
         // example, 120 coins gives 20 - 18 = 2 pixels past the icon's x.
         this.game.hud.uiPainter.drawNumberAligned(g, (long)this.coins, scoreIconPos[0][0] + 20 - String.valueOf(this.coins).length() * 6 + x, scoreIconPos[0][1] + y + 13, (byte)0, (byte)0);
      }

      if(this.battle.locked) {
         this.game.hud.resetClip();
         // extraB counts frames of the dealt-card animation, starting at 1. Frames 1 to 9 show
         // card extraC in the centre. Frame 10 appends the card to seat extraD's hand if there is
         // room. Frames 11 to 14 draw nothing. Frame 15 ends the animation and unlocks input.
         ++this.battle.extraB;
         if(this.battle.extraB < 10) {
            this.paintCard(85 + x, 79 + y, this.battle.extraC, g);
         } else if(this.battle.extraB == 10) {
            if(this.isSeat(this.battle.extraD) && this.battle.pending[this.battle.extraD] >= 0
                  && this.battle.pending[this.battle.extraD] < this.battle.history[this.battle.extraD].length) {
               this.battle.history[this.battle.extraD][this.battle.pending[this.battle.extraD]] = this.battle.extraC;
               ++this.battle.pending[this.battle.extraD];
            }
         } else if(this.battle.extraB >= 15) {
            // The confirm flag from onEnemyAction is used once here to send a discard, after the
            // animation and not when the message arrived.
            if(this.confirmFlag) {
               this.confirmFlag = false;
               this.game.mapView.onDiscard(this.battle.code, this.battle.index);
               this.game.busy = true;
            }

            this.battle.locked = false;
            this.battle.extraB = 0;
            this.battle.setTiming(true);
         }
      }

      if(this.pendingGain > 0) {
         g.setColor(16777215);
         g.drawString("" + this.pendingGain, 150 + x, 114 + y, 0);
      }

   }

   /**
    * The payload is a count followed by three bytes per row. Rows past the array are still read,
    * so the stream stays aligned, but they are dropped.
    */
   public final void readShopStock(DataStream stream) {
      if(this.slots == null) {
         this.slots = new byte[6][3];
      }

      byte count = stream.readByte();

      for(int i = 0; i < count; i++) {
         byte id = stream.readByte();
         byte players = stream.readByte();
         byte state = stream.readByte();
         if(i < this.slots.length) {
            this.slots[i][0] = id;
            this.slots[i][1] = players;
            this.slots[i][2] = state;
         }
      }

      this.mode = MODE_SLOTS;
      this.game.busy = false;
   }

   /**
    * Changes one row's player count and state, but only when the update names the page being shown
    * and a row inside the array. game.busy is left as it is.
    */
   public final void onSlotUpdate(DataStream stream) {
      if(this.slots == null) {
         return;
      }

      byte slotLevel = stream.readByte();
      byte row = stream.readByte();
      if(slotLevel == this.level) {
         byte players = stream.readByte();
         byte state = stream.readByte();
         if(row >= 0 && row < this.slots.length) {
            this.slots[row][1] = players;
            this.slots[row][2] = state;
         }
      }
   }

   /**
    * The index must fall inside every per-seat array of the battle, so later direct indexing with
    * it cannot go out of bounds. With no battle, the result is false.
    */
   private boolean isSeat(byte index) {
      SlotState s = this.battle;
      return s != null && index >= 0 && index < s.idsA.length && index < s.counters.length && index < s.held.length
            && index < s.scores.length && index < s.flagged.length && index < s.pending.length && index < s.history.length;
   }

   /**
    * Starts a single-player battle with the own player in seat 0. The avatar value is the map
    * view's x position, plus 8 when the view type is nonzero.
    */
   public final void onBattleStart(DataStream stream) {
      byte code = stream.readByte();
      long id = stream.readLong();
      this.battle = new SlotState(this.game, code, (byte)1, (byte)0);
      this.battle.counters[0] = id;
      this.battle.index = 0;
      this.battle.idsA[0] = (short)(this.game.worldMap.mapView.posX + (this.game.worldMap.mapView.type == 0 ? 0 : 8));
      this.battle.addSlot(this.battle.index, true);
      this.mode = MODE_BATTLE_IDLE;
      this.pendingGain = 0;
      this.game.busy = false;
      this.updateHint();
   }

   /**
    * Reads the own index and id, then one record for each other player: index, id, avatar and held
    * flag. An exception is printed and swallowed, which skips the mode switch and leaves game.busy
    * set.
    */
   public final void onBattleRestore(DataStream stream) {
      try {
         this.pendingGain = 0;
         byte code = stream.readByte();
         byte ownIndex = stream.readByte();
         long ownId = stream.readLong();
         byte playerCount = stream.readByte();
         this.battle = new SlotState(this.game, code, playerCount, (byte)0);
         this.battle.counters[ownIndex] = ownId;
         this.battle.index = ownIndex;
         this.battle.addSlot(ownIndex, true);
         this.battle.idsA[ownIndex] = (short)(this.game.worldMap.mapView.posX + (this.game.worldMap.mapView.type == 0 ? 0 : 8));

         for(int i = 0; i < playerCount - 1; ++i) {
            byte index = stream.readByte();
            long id = stream.readLong();
            short avatar = stream.readShort();
            boolean held = stream.readBoolean();
            this.battle.counters[index] = id;
            this.battle.setHeld(index, held);
            this.battle.addSlot(index, false);
            this.battle.idsA[index] = avatar;
         }

         this.mode = MODE_BATTLE_IDLE;
         this.game.busy = false;
         this.updateHint();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * All three fields are read before the index check, so an invalid record is still fully
    * consumed. Each accepted join raises limit, which updateHint compares with count.
    */
   public final void onItemGained(DataStream stream) {
      byte index = stream.readByte();
      long id = stream.readLong();
      short avatar = stream.readShort();
      if(!this.isSeat(index)) {
         return;
      }
      ++this.battle.limit;
      this.battle.counters[index] = id;
      this.battle.addSlot(index, false);
      this.battle.idsA[index] = avatar;
      if(this.mode == MODE_BATTLE_IDLE) {
         this.updateHint();
      }

      this.showToast(id + Strings.texts[19]);
   }

   /**
    * Picks the prompt from the seat state. A lone player gets texts[26]. An own seat not yet held
    * gets texts[14] and becomes ready. With some seats still not held, the prompt is texts[27].
    * When all seats are held, the message is cleared.
    */
   private void updateHint() {
      if(this.battle.limit == 1) {
         this.setMessage(Strings.texts[26], (String)null);
         this.battle.ready = false;

      } else if(!this.battle.held[this.battle.index]) {
         this.battle.ready = true;
         this.setMessage(Strings.texts[14], (String)null);
      } else if(this.battle.count != this.battle.limit) {
         this.battle.ready = false;
         this.setMessage(Strings.texts[27], (String)null);
      } else {
         this.battle.ready = false;
         this.setMessage((String)null, (String)null);
      }

   }

   public final void onUnlock(DataStream stream) {
      byte index = stream.readByte();
      // The held check makes a repeated unlock for the same seat a no-op, so count cannot go past
      // the number of held seats.
      if(this.isSeat(index) && !this.battle.held[index]) {
         this.battle.held[index] = true;
         this.battle.scores[index] = 1;
         ++this.battle.count;
      }

      if(this.mode == MODE_BATTLE_IDLE) {
         this.updateHint();
      }

      this.game.busy = false;
   }

   public final void onSelectItem(DataStream stream) {
      byte index = stream.readByte();
      if(!this.isSeat(index)) {
         this.game.busy = false;
         return;
      }
      // lastSlot decides which turn mode accepts the own keys, and which seat shows the dealer
      // marker.
      this.battle.lastSlot = index;
      this.showToast(this.battle.counters[index] + Strings.texts[18]);
      this.game.busy = false;
   }

   public final void onAttackPhase(DataStream stream) {
      byte current = stream.readByte();
      byte count = stream.readByte();

      // Each record writes two cards into the first two hand positions and adds 2 to the pending
      // count. A gain byte is kept only for the own seat.
      for(int i = 0; i < count; i++) {
         byte index = stream.readByte();
         byte first = stream.readByte();
         byte second = stream.readByte();
         byte gain = stream.readByte();
         if(this.isSeat(index) && this.battle.history[index].length >= 2) {
            this.battle.history[index][0] = first;
            this.battle.history[index][1] = second;
            this.battle.pending[index] += 2;
         }
         if(index == this.battle.index) {
            this.pendingGain = gain;
         }
      }

      // Switches to the own-turn mode with the timer running, and clears any prompt.
      this.mode = MODE_BATTLE_SELF;
      this.battle.mode = (byte)1;
      this.battle.ready = false;
      this.battle.current = current;
      this.battle.setTiming(true);
      this.setMessage((String)null, (String)null);

      System.gc();
      this.game.busy = false;
   }

   public final void onTurnChange(DataStream stream) {
      byte current = stream.readByte();
      this.battle.current = current;
      // The ally mode starts only when the turn passes to lastSlot. Otherwise the current mode is
      // kept and only the timer restarts.
      if(this.battle.lastSlot == current) {
         this.mode = MODE_BATTLE_ALLY;
         this.battle.mode = (byte)2;
      }

      this.battle.setTiming(true);
      this.game.busy = false;
   }

   public final void onEnemyAction(DataStream stream) {
      byte index = stream.readByte();
      byte card = stream.readByte();
      byte gain = stream.readByte();
      boolean confirm = stream.readBoolean();
      if(!this.isSeat(index)) {
         this.game.busy = false;
         return;
      }
      // Setting locked starts the card animation in paintTable, and handleKey ignores input until
      // frame 15 clears it.
      this.battle.locked = true;
      if(index == this.battle.index) {
         this.pendingGain = gain;
         this.confirmFlag = confirm;
      }

      this.battle.extraC = card;
      this.battle.extraD = index;
      this.game.busy = false;
   }

   // Payload: String message, byte coin change, boolean restricted flag.
   public final void onRoundEnd(DataStream stream) {
      String text = stream.readString();
      // The summary text stays on screen until replaced, because messageTimer is zeroed below.
      this.setMessage(text, "^");
      byte change = stream.readByte();
      this.restricted = stream.readBoolean();
      // A zero change skips the saved-count write. Otherwise the new total is written through
      // objectList for playerId.
      if(change != 0) {
         this.coins += change;
         this.game.objectList.removeCount(this.playerId, this.coins);
      }

      this.pendingGain = 0;
      this.battle.setTiming(false);
      this.mode = MODE_ROUND_SUMMARY;
      this.battle.reset();
      this.messageTimer = 0;
      this.game.busy = false;
   }

   /**
    * Applies another seat's equip the same way handleKey applies the own one, then shows a toast
    * with that seat's id.
    */
   public final void onItemUsed(DataStream stream) {
      byte index = stream.readByte();
      if(!this.isSeat(index)) {
         this.game.busy = false;
         return;
      }
      ++this.battle.scores[index];
      this.battle.flagged[index] = true;
      this.battle.active = true;
      this.showToast(this.battle.counters[index] + Strings.texts[21]);
      this.game.busy = false;
   }

   /**
    * The change and restricted fields are present only when battle.mode is nonzero, so the stream
    * is read only in that case. Both busy flags are cleared at the end, whichever branch runs.
    */
   public final void onTurnResult(DataStream stream) {
      byte index = stream.readByte();
      byte change;
      if(this.battle.index == index) {
         if(this.battle.mode != 0) {
            change = stream.readByte();
            this.restricted = stream.readBoolean();
            this.coins += change;
            this.game.objectList.removeCount(this.playerId, this.coins);
            // Shows the size of the change with no sign. For example, a change of -3 shows 3
            // between texts[28] and texts[29].
            this.setMessage(Strings.texts[28] + Math.abs(change) + Strings.texts[29], "^");
            this.messageTimer = 10;
         } else {
            this.setMessage((String)null, (String)null);
            this.messageTimer = 0;
         }

         this.pendingGain = 0;
         // When the result is for the own seat, the battle is cleared and the screen goes back to
         // the row list.
         this.battle.clearAll();
         this.mode = MODE_SLOTS;
      } else if(this.isSeat(index)) {
         if(this.battle.mode != 0) {
            change = stream.readByte();
            this.restricted = stream.readBoolean();
            this.coins += change;
            this.game.objectList.removeCount(this.playerId, this.coins);
            if(this.battle.limit != 1) {
               // Other seats are reported with a fixed 1 in the message, and nothing is shown when
               // only one player is left.
               this.setMessage(this.battle.counters[index] + Strings.texts[30] + 1 + Strings.texts[29], "^");
               this.messageTimer = 10;
            }
         } else if(this.mode != MODE_SLOTS) {
            this.showToast(this.battle.counters[index] + Strings.texts[20]);
         }

         // After the seat is released, a single remaining player sends the table back to idle with
         // a fresh hint.
         this.battle.releaseSlot(index);
         if(this.battle.limit == 1) {
            this.battle.reset();
            this.pendingGain = 0;
            this.mode = MODE_BATTLE_IDLE;
            this.updateHint();
            this.messageTimer = 0;
         }
      }

      this.game.busy = false;
      this.busy = false;
   }
}
