/*
 * Keeps the state of one modal game panel and draws it with MIDP Graphics. setState takes a
 * numeric state code, resets the cursor fields and prepares what that state needs: a NumberInput,
 * wrapped text in lines or wrappedLines, amounts, values, message or the textBuilder scratch
 * buffer. paint then switches on the same code every frame and calls one private draw method,
 * which reads shared cursor fields such as selected, scrollOffset, visibleRows, page, gridIndex
 * and subIndex that outside code moves between frames. Several draw methods write maxScroll back
 * from what they measured, so scroll limits are current only after a paint. States that consume
 * pendingText need it set before setState, and states whose draw method uses textBuilder, input,
 * amounts or values need setState to have run first.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
   /**
    * Picks both the setup branch in setState and the draw method in paint; a code with no case in
    * paint, or with an empty one such as 12 and 13, leaves the screen undrawn even while visible.
    */
   public short state;
   /**
    * Gates paint as a whole: while false nothing is drawn, whatever state holds.
    */
   public boolean visible;
   /**
    * Cursor whose meaning depends on state: an absolute list row that is compared with
    * scrollOffset to find its screen row, the field being edited on input pages, or which area of
    * a screen has focus. setState zeroes it, then states 4, 15, 19 and 175 start it at 1, 1, 2 and
    * 1.
    */
   public int selected;
   /**
    * Second cursor: the queue slot in drawStatSummary, the loadout column in drawEquipScreen, the
    * record shown in drawFormationPanel and the date field, 0 to 5, in drawStatsScreen. setState
    * zeroes it.
    */
   public byte subIndex;
   /**
    * Either a bound written by setState or a value measured while drawing. drawDialog,
    * drawMessageBox, drawHeader, drawHelpScreen, drawInfoScreen, drawFormationPanel,
    * drawListScreen and drawMessage overwrite it when they draw their text, while drawItemList and
    * drawTabHeader fill it only while it is 0. setState does not reset it, so a state without its
    * own value inherits the previous one.
    */
   public int maxScroll;
   /**
    * Holds 5 for state 504, the index of the last of its six date fields, and records.length - 1
    * after drawFormationPanel, the last record index; several other setState branches set it to 0.
    */
   public byte lastIndex;
   /**
    * Index of the first list row on screen; list draws place row i at (i - scrollOffset) rows
    * below the list top. setState zeroes it.
    */
   public int scrollOffset;
   /**
    * Rows that fit in the list window. Some states derive it from height: state 175 with
    * screenHeight 320 and lineHeight 16 gives (320 - 122) / 16 = 12. drawDialog and drawMessageBox
    * force it to 1, and drawItemList copies RecordInfo.kind into it. States that do not set it
    * keep the old value.
    */
   public byte visibleRows;
   /**
    * Copied from game once in the constructor and not refreshed; a few layouts read
    * game.screenWidth or game.screenHeight directly instead.
    */
   private int screenWidth;
   private int screenHeight;
   /**
    * Per-state integers: two percentages for state 115 that both start at -1, six date fields for
    * state 504, and null for states 502 and 503.
    */
   public int[] values;
   /**
    * Number entry field that setState creates fresh for states that edit a number; draw methods
    * show input.getValue() in their value box. Only drawOkPanel and drawCharacterDetail test it
    * for null, so every other drawing state that shows it must create it in its setup.
    */
   public NumberInput input;
   /**
    * Per-state long values: amounts[0] starts at 1 for states 15 and 16, and states 120 and 156
    * make two entries starting at 0. drawChoiceMenu, drawGoldBar, drawStatPage and
    * drawStatusWithCost read it.
    */
   public long[] amounts;
   /**
    * drawLevelPage uses it as a single index into itemNames, playerState.data and
    * playerState.flags; drawDetailList shows one heading text when it is 0 and another otherwise.
    */
   public int tabIndex;
   /**
    * Read only by drawLevelPage: 0 shows the endTime amount under one label, any other value shows
    * playerState.points under another.
    */
   public byte mode;
   public int itemCount;
   /**
    * One-line text composed in setState for states 4, 110 and 115 and drawn by drawStatSummary,
    * drawSettings and drawAttributes; state 150 builds it only to wrap it into lines and then sets
    * it back to null.
    */
   public String message;
   /**
    * Cursor within a 5 by 3 grid, read as column gridIndex % 5 and row gridIndex / 5, so 7 is
    * column 2, row 1. Paged grids add (page - 1) * 15 to reach the item. drawListPanel instead
    * uses it as the highlighted screen row.
    */
   public int gridIndex;
   /**
    * 1-based. The grids index with (page - 1) * 15, so page 1 starts at slot 0.
    */
   public int page = 1;
   public int result;
   /**
    * Scratch buffer reused by draw methods, each clearing it with delete before appending. It
    * exists only after a setState branch that creates it, so the states whose draw methods use it
    * must be entered through setState.
    */
   private StringBuffer textBuilder;
   /**
    * Text handed in before setState: the text states wrap it into lines or wrappedLines and then
    * set it to null, so each value is consumed by one setState.
    */
   public String pendingText;
   /**
    * Wrapped text produced by setText, one display line per entry; null when setText received null
    * text.
    */
   public String[] lines;
   /**
    * Wrapped text produced by wrapText as char arrays for uiPainter.drawWrappedText; states 11, 17
    * and 997 fill it.
    */
   private char[][] wrappedLines;
   public String title;
   /**
    * cursorX and cursorY are passed to drawBottomBar by drawTextPanel; drawDialog rewrites them
    * every frame from its scroll position.
    */
   public byte cursorX;
   public byte cursorY;
   public boolean active;
   /**
    * Entries for the list screens 502 and 503; each entry shows its text on one line and a signed
    * number on the next.
    */
   public StringIntPair[] items;
   private Game game;
   /**
    * Icon columns in buttonSheet for drawGrid's header; each index is multiplied by 11, the icon
    * width, to get the source x.
    */
   private byte[] tabIcons = new byte[]{31, 32, 14, 15};
   /**
    * Two icons per row for list kind 0, used by drawTabStrip and drawCharacterDetail; there are
    * eight rows, so row + scrollOffset or slot must stay below 8.
    */
   private final byte[][] frameSpritesA = new byte[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}, {10, 11}, {12, 13}, {14, 15}};
   /**
    * Two icons per row for list kind 1, laid out like frameSpritesA and indexed the same way.
    */
   private final byte[][] frameSpritesB = new byte[][]{{16, 17}, {18, 19}, {20, 21}, {22, 23}, {22, 24}, {25, 26}, {27, 28}, {14, 15}};
   /**
    * Icons for list kind 2: row 1 draws all three of its entries, while the other rows draw only
    * their first two.
    */
   private final byte[][] frameSpritesC = new byte[][]{{39, 40, 0}, {41, 42, 43}, {14, 15, 0}};
   /**
    * Three rows of four icons. drawSkillMenu picks a row by screen row, and drawItemPage picks one
    * by the object list's mode.
    */
   private final byte[][] frameSpritesD = new byte[][]{{29, 30, 35, 36}, {31, 32, 35, 36}, {33, 34, 35, 36}};

   /**
    * Every draw method goes through game.hud and game.stringTable, so both must exist before the
    * first paint.
    */
   public GameScreen(Game game) {
      this.game = game;
      this.screenWidth = game.screenWidth;
      this.screenHeight = game.screenHeight;
   }

   /**
    * Stores the pair that drawTextPanel passes to drawBottomBar.
    */
   public final void setCursor(byte x, byte y) {
      this.cursorX = x;
      this.cursorY = y;
   }

   /**
    * Zeroes the painter's first scroll offset on every call, whether the visibility actually
    * changes or not.
    */
   public final void setVisible(boolean visible) {
      this.visible = visible;
      this.game.hud.uiPainter.scrollOffsets[0] = 0;
   }

   /**
    * Resets selected, subIndex and scrollOffset for every state, then lets each case prepare its
    * own fields. maxScroll, visibleRows, lastIndex, page, lines, values and amounts keep their
    * earlier values unless the case sets them, so a draw method that reads them depends on its own
    * case having done so.
    */
   public final void setState(short newState) {
      this.state = newState;
      this.selected = 0;
      this.subIndex = 0;
      this.scrollOffset = 0;
      StringBuffer buffer;
      switch (this.state) {
         case 0:
         case 1:
            // States 0 and 1 list the eight rows of frameSpritesA or frameSpritesB: maxScroll 7 is
            // the last row index and six rows show, which leaves scroll offsets 0 to 2.
            this.maxScroll = 7;
            this.visibleRows = 6;
            break;
         case 2:
            // State 2 shows all three rows of frameSpritesC at once, so the window holds the whole
            // table.
            this.maxScroll = 2;
            this.visibleRows = 3;
            break;
         case 4:
            // Opens on the item grid rather than the queue row, and the heading puts 4 - itemCount
            // between texts 310 and 311; itemCount 1 gives 3, against the four top slots
            // drawStatSummary lays out.
            this.selected = 1;
            this.message = (new StringBuffer()).append(Strings.texts[310]).append(4 - this.game.objectList.itemCount).append(Strings.texts[311]).toString();
            break;
         case 5:
            this.input = new NumberInput(7, 0);
            this.input.editable = true;
            break;
         case 6:
            this.maxScroll = 2;
            break;
         case 11:
            // Builds one '^'-separated text: heading, then bonusTable[status - 1] with its suffix,
            // then text 320. status must be 1 or more here, as drawHeader also reads
            // headerNames[status - 1] for this state.
            buffer = new StringBuffer();
            buffer.append(Strings.texts[319]).append("(");
            buffer.append(Strings.texts[326]);
            buffer.append("):^");
            buffer.append(GameConfig.bonusTable[this.game.objectList.status - 1]);
            buffer.append(Strings.texts[0]).append("^");
            buffer.append(Strings.texts[320]);
            // The long text goes to wrappedLines for the scrolling body, and text 321 goes to
            // lines for the footer that drawHeader draws below it.
            this.wrapText(buffer.toString(), "^", this.screenWidth - 40);
            this.setText(Strings.texts[321], null, this.screenWidth - 42);
            // Body rows are what is left after 157 px of frame, title and footer: screenHeight 320
            // and lineHeight 16 give (320 - 157) / 16 = 10.
            this.visibleRows = (byte)((this.screenHeight - 157) / this.game.hud.lineHeight);
            break;
         case 14:
            this.title = Strings.texts[119];
            this.input = new NumberInput(9, 0);
            this.input.editable = true;
            // status 0 makes drawBattlePrompt pick text 259 instead of 260.
            this.game.objectList.status = 0;
            break;
         case 15:
            // drawChoiceMenu has three fields, 0 the choice, 1 the amount and 2 the number input;
            // this opens on the amount, with amounts[0] at 1 and status reset to 0.
            this.selected = 1;
            this.maxScroll = 2;
            this.amounts = new long[]{1L};
            this.input = new NumberInput(9, 0);
            this.input.editable = true;
            this.game.objectList.status = 0;
            break;
         case 16:
            // drawGoldBar multiplies amounts[0] by GameConfig.comboWindow for its total, so the
            // total starts at one comboWindow.
            this.maxScroll = 1;
            this.amounts = new long[]{1L};
            this.input = new NumberInput(9, 0);
            this.input.editable = true;
            break;
         case 17:
            // 126 px matches the text width drawMessageBox gives drawWrappedText when it draws
            // wrappedLines.
            this.wrapText(this.pendingText, "^", 126);
            this.pendingText = null;
            break;
         case 18:
            // drawGrid builds its title in textBuilder on every frame.
            this.textBuilder = new StringBuffer();
            break;
         case 19:
            this.input = new NumberInput(9, 0);
            this.input.editable = true;
            // Focus starts on the item grid, drawEquipScreen's selected 2, at its first cell on
            // the first page.
            this.selected = 2;
            this.gridIndex = 0;
            this.page = 1;
            this.title = Strings.texts[120];
            break;
         case 100:
            // drawMenuList shows itemNames 0 to 10, so maxScroll 10 is the last row, with five
            // rows on screen at once.
            this.maxScroll = 10;
            this.lastIndex = 0;
            this.visibleRows = 5;
            break;
         case 105:
            this.title = Strings.texts[119];
            this.lastIndex = 0;
            this.input = new NumberInput(9, 100);
            this.input.editable = true;
            this.textBuilder = new StringBuffer();
            break;
         case 110:
            this.title = Strings.texts[119];
            this.maxScroll = 1;
            this.lastIndex = 0;
            this.input = new NumberInput(9, 0);
            this.input.editable = true;
            // data[6] (the bank's level) is 1-based here, and the value is followed by the per-mille sign.
            this.message = (new StringBuffer()).append(Strings.texts[62]).append(GameConfig.speedSteps[this.game.playerState.data[6] - 1]).append("\u2030").toString();
            this.textBuilder = new StringBuffer();
            break;
         case 115:
            this.title = Strings.texts[119];
            this.maxScroll = 1;
            // Both percentages start at -1; drawAttributes shows values for whichever field is not
            // being edited.
            this.values = new int[]{-1, -1};
            this.input = new NumberInput(3, 0);
            this.input.editable = true;
            this.textBuilder = new StringBuffer();
            // The note under the fields reads text 68, GameConfig.trailLength, then a percent
            // sign.
            this.message = (new StringBuffer()).append(Strings.texts[68]).append(GameConfig.trailLength).append("%").toString();
            break;
         case 120:
            this.title = Strings.texts[119];
            this.maxScroll = 1;
            buffer = new StringBuffer();
            buffer.append(Strings.texts[70]).append(GameConfig.maxLives);
            buffer.append(Strings.texts[71]).append("(");
            buffer.append(Strings.texts[326]);
            buffer.append("):").append(GameConfig.startGold).append(Strings.texts[0]);
            // The text is wrapped to 144 px into lines, which drawStatPage shows under its two
            // amount fields; both amounts start at 0.
            this.setText(buffer.toString(), "^", 144);
            this.amounts = new long[2];
            this.input = new NumberInput(10, 0);
            this.input.editable = true;
            break;
         case 125:
            this.maxScroll = 2;
            this.lastIndex = 0;
            // Text 74 is wrapped for the top area drawTabs scrolls through; maxScroll 2 matches
            // its three title rows.
            this.setText(Strings.texts[74], null, 128);
            break;
         case 130:
         case 131:
         case 132:
         case 133:
            this.textBuilder = new StringBuffer();
            // The four ranking lists size their window from game.screenHeight less 119 px: 320 px
            // and lineHeight 16 give 12 rows.
            this.visibleRows = (byte)((this.game.screenHeight - 119) / this.game.hud.lineHeight);
            break;
         case 140:
            this.textBuilder = new StringBuffer();
            break;
         case 145:
            this.textBuilder = new StringBuffer();
            break;
         case 150:
            this.maxScroll = 2;
            // The message is composed only to be wrapped into lines for drawTabButtons and then
            // dropped, so message is null while this state shows.
            this.message = (new StringBuffer()).append(Strings.texts[94]).append(GameConfig.maxEnergy).append(Strings.texts[95]).toString();
            this.setText(this.message, null, 128);
            this.message = null;
            break;
         case 155:
            this.textBuilder = new StringBuffer();
            // The intro text depends on playerState.flagR: text 326 and text 97 when set, text 96
            // otherwise, wrapped 34 px narrower than the screen.
            this.setText(this.game.playerState.flagR ? (new StringBuffer()).append(Strings.texts[326]).append(Strings.texts[97]).toString() : Strings.texts[96], null, this.screenWidth - 34);
            break;
         case 156:
            this.title = Strings.texts[119];
            this.maxScroll = 1;
            this.lastIndex = 0;
            // Two amounts for drawStatusWithCost, which shows the stored value in whichever of its
            // two fields is not being edited.
            this.amounts = new long[2];
            this.input = new NumberInput(9, 0);
            this.input.editable = true;
            break;
         case 160:
            this.textBuilder = new StringBuffer();
            break;
         case 165:
            this.textBuilder = new StringBuffer();
            break;
         case 170:
            this.title = Strings.texts[119];
            this.lastIndex = 0;
            this.input = new NumberInput(9, 100);
            this.input.editable = true;
            break;
         case 175:
            this.textBuilder = new StringBuffer();
            // drawMessage centres its rows in the space left after 122 px; selected starts on row
            // 1, where the motto is drawn.
            this.visibleRows = (byte)((this.screenHeight - 122) / this.game.hud.lineHeight);
            this.selected = 1;
            break;
         case 180:
            this.title = Strings.texts[119];
            this.setText(Strings.texts[114], null, 130);
            this.input = new NumberInput(12, 0);
            this.input.editable = true;
            break;
         case 185:
            this.title = Strings.texts[119];
            this.setText(Strings.texts[115], null, 130);
            this.input = new NumberInput(9, 0);
            this.input.editable = true;
            break;
         case 190:
         case 201:
         case 202:
         case 203:
         case 210:
         case 211:
         case 212:
         case 213:
         case 214:
         case 215:
         case 216:
         case 219:
         case 221:
         case 222:
         case 223:
         case 224:
         case 225:
         case 226:
         case 227:
         case 228:
         case 229:
         case 230:
         case 231:
         case 232:
         case 300:
         case 301:
         case 302:
         case 303:
         case 304:
         case 305:
         case 306:
         case 307:
         case 308:
         case 309:
         case 505:
         case 506:
         case 991:
         case 992:
         case 993:
         case 994:
         case 995:
         case 998:
            // Plain text states share one setup: pendingText is split at '^', wrapped to the
            // screen width less 10 and then consumed. paint draws all of them through drawText
            // except 995, which goes through drawTextPanel to add the bottom bar.
            this.setText(this.pendingText, "^", this.game.screenWidth - 10);
            this.pendingText = null;
            break;
         case 195:
         case 999:
            // States 195 and 999 show their text in drawMessageBox's smaller panel, so they wrap
            // at 116 px.
            this.setText(this.pendingText, "^", 116);
            this.pendingText = null;
            break;
         case 220:
            this.title = Strings.texts[119];
            buffer = new StringBuffer();
            buffer.append(Strings.texts[198]);
            buffer.append(Strings.texts[328]);
            // The prompt is text 198, text 328, GameConfig.minSpeed with text 1, then text 165,
            // wrapped with no '^' split.
            buffer.append(GameConfig.minSpeed).append(Strings.texts[1]);
            buffer.append(Strings.texts[165]);
            this.setText(buffer.toString(), null, 130);
            this.input = new NumberInput(2, 0);
            this.input.editable = true;
            break;
         case 235:
            this.title = Strings.texts[119];
            this.setText(Strings.texts[114], null, 130);
            this.input = new NumberInput(12, 0);
            this.input.editable = true;
            break;
         case 298:
            this.title = Strings.texts[119];
            this.setText(Strings.texts[116], null, 130);
            this.input = new NumberInput(12, 0);
            this.input.editable = true;
            break;
         case 299:
            // drawCostBox reads objectList.extra directly, so this state prepares nothing.
            break;
         case 310:
            this.title = Strings.texts[119];
            this.setText(Strings.texts[113], null, 130);
            this.input = new NumberInput(9, 0);
            this.input.editable = true;
            break;
         case 500:
            this.setText(Strings.texts[4], null, this.screenWidth - 26);
            break;
         case 501:
            this.input = new NumberInput(2, 0);
            this.input.editable = true;
            this.setText(Strings.texts[6], "^", this.screenWidth - 26);
            break;
         case 502:
         case 503:
            // drawListScreen reads items, which is set from outside; values is dropped, a single
            // row is set and textBuilder is readied for each entry's second line.
            this.values = null;
            this.visibleRows = 1;
            this.textBuilder = new StringBuffer();
            break;
         case 504:
            // Calendar.get(1), get(2) and get(5) are YEAR, MONTH and DAY_OF_MONTH; MONTH counts
            // from 0, hence the + 1. Both triples, indices 0 to 2 and 3 to 5, start at today, and
            // lastIndex 5 is the last field.
            Calendar calendar = Calendar.getInstance();
            this.values = new int[6];
            this.values[3] = this.values[0] = calendar.get(1);
            this.values[4] = this.values[1] = calendar.get(2) + 1;
            this.values[5] = this.values[2] = calendar.get(5);
            this.lastIndex = 5;
            break;
         case 997:
            // Wraps 10 px narrower than the screenWidth - 50 text width that drawDialog gives
            // drawWrappedText.
            this.wrapText(this.pendingText, "^", this.screenWidth - 60);
            this.pendingText = null;
            break;
         // Any other state keeps all fields except the three reset at the top.
         default:
            break;
      }

   }

   /**
    * Dispatches on state once per call. States 989 and 990 have no setup branch in setState and
    * show whatever lines already holds.
    */
   public final void paint(Graphics graphics) {
      if (this.visible) {
         switch (this.state) {
            case 0:
            case 1:
            case 2:
               // The state code itself, 0 to 2, picks which icon table drawTabStrip uses.
               this.drawTabStrip(graphics, this.state);
               break;
            case 3:
               // storeMode 0 shows items as a paged grid (kind 0). Any other storeMode shows reserve,
               // which is not paged (kind 1).
               if (this.game.objectList.storeMode == 0) {
                  this.drawItemGrid(graphics, 0, this.game.objectList.items, this.game.objectList);
               } else {
                  this.drawItemGrid(graphics, 1, this.game.objectList.reserve, this.game.objectList);
               }
               break;
            case 4:
               this.drawStatSummary(graphics);
               break;
            case 5:
               // slotTag picks the icon table and slotFlag the row within it for the header icons.
               this.drawCharacterDetail(graphics, this.game.objectList.slotTag, this.game.objectList.slotFlag, this.game.objectList);
               break;
            case 6:
               this.drawSkillMenu(graphics);
               break;
            case 7:
               this.drawItemPage(graphics, this.game.objectList.extras);
               break;
            case 10:
               this.drawItemBag(graphics);
               break;
            case 11:
               // status - 1 indexes headerNames, so status must be at least 1 in this state.
               this.drawHeader(graphics, this.game.objectList.status - 1);
               break;
            case 12:
               break;
            case 13:
               break;
            case 14:
               this.drawBattlePrompt(graphics);
               // lines is wrapped again after drawBattlePrompt has drawn it, so each frame shows
               // the lines wrapped on the previous frame or left from before.
               this.setText(Strings.texts[261], null, 118);
               break;
            case 15:
               this.drawChoiceMenu(graphics);
               break;
            case 16:
               this.drawGoldBar(graphics);
               break;
            case 17:
               this.drawMessageBox(graphics, true);
               break;
            case 18:
               this.drawGrid(graphics);
               break;
            case 19:
               this.drawEquipScreen(graphics);
               break;
            case 100:
               this.drawMenuList(graphics);
               break;
            case 105:
               this.drawLevelPage(graphics);
               break;
            case 110:
               this.drawSettings(graphics);
               break;
            case 115:
               this.drawAttributes(graphics);
               break;
            case 120:
               this.drawStatPage(graphics);
               break;
            case 125:
               this.drawTabs(graphics);
               break;
            case 130:
               // The four ranking states map to tab kinds 0, 2, 1 and 3 in that order; kind 3
               // takes the grouped layout in drawTabHeader.
               this.drawTabHeader(graphics, (byte)0);
               break;
            case 131:
               this.drawTabHeader(graphics, (byte)2);
               break;
            case 132:
               this.drawTabHeader(graphics, (byte)1);
               break;
            case 133:
               this.drawTabHeader(graphics, (byte)3);
               break;
            case 140:
               this.drawMemberRows(graphics);
               break;
            case 145:
               this.drawMemberList(graphics);
               break;
            case 150:
               this.drawTabButtons(graphics);
               break;
            case 155:
               this.drawDetailList(graphics);
               break;
            case 156:
               this.drawStatusWithCost(graphics);
               break;
            case 160:
               this.drawItemList(graphics);
               break;
            case 165:
               this.drawFormationPanel(graphics);
               break;
            case 170:
               this.drawStatusPanel(graphics);
               break;
            case 175:
               this.drawMessage(graphics);
               break;
            case 180:
            case 185:
            case 220:
            case 235:
            case 298:
            case 310:
               this.drawOkPanel(graphics);
               break;
            case 190:
            case 201:
            case 202:
            case 203:
            case 210:
            case 211:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
            case 219:
            case 221:
            case 222:
            case 223:
            case 224:
            case 225:
            case 226:
            case 227:
            case 228:
            case 229:
            case 230:
            case 231:
            case 232:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 505:
            case 506:
            case 991:
            case 992:
            case 993:
            case 994:
            case 998:
               this.drawText(graphics);
               break;
            case 195:
            case 999:
               // false makes drawMessageBox draw lines with drawColoredLines, since setState
               // wrapped these states' text with setText.
               this.drawMessageBox(graphics, false);
               break;
            case 206:
               this.drawListPanel(graphics);
               break;
            case 299:
               this.drawCostBox(graphics);
               break;
            case 500:
               this.drawTitleScreen(graphics);
               break;
            case 501:
               this.drawMenuScreen(graphics);
               break;
            case 502:
               this.drawListScreen(graphics, 2);
               break;
            case 503:
               this.drawListScreen(graphics, 3);
               break;
            case 504:
               this.drawStatsScreen(graphics);
               break;
            case 989:
               this.drawHelpScreen(graphics);
               break;
            case 990:
               this.drawInfoScreen(graphics);
               break;
            case 995:
               this.drawTextPanel(graphics);
               break;
            case 997:
               this.drawDialog(graphics);
               break;
            default:
               break;
         }

      }
   }

   /**
    * Fills lines. With no delimiter the whole string is wrapped to maxWidth; with one, each part
    * is wrapped on its own and the results are joined, so every part starts a new line. For 'A^B'
    * where A needs two lines and B one, lines gets three entries. null text, or a split that
    * returns null, leaves lines null.
    */
   public final void setText(String string, String delimiter, int maxWidth) {
      this.lines = null;
      if (string != null) {
         if (delimiter == null) {
            this.lines = TextUtils.wrapText(string, this.game.hud.font, maxWidth, maxWidth);
         } else {
            String[] parts = TextUtils.splitByString(string, delimiter);
            if (parts != null) {
               if (parts.length == 1) {
                  this.lines = TextUtils.wrapText(parts[0], this.game.hud.font, maxWidth, maxWidth);
               } else {
                  // The first pass wraps each part and adds up the line count so lines can be
                  // sized exactly; the second pass copies the lines across in order.
                  String[][] wrapped = new String[parts.length][];
                  int total = 0;

                  for(int i = 0; i < parts.length; ++i) {
                     wrapped[i] = TextUtils.wrapText(parts[i], this.game.hud.font, maxWidth, maxWidth);
                     total += wrapped[i].length;
                  }

                  this.lines = new String[total];
                  int index = 0;

                  for(int part = 0; part < wrapped.length; ++part) {
                     for(int line = 0; line < wrapped[part].length; ++line) {
                        this.lines[index] = wrapped[part][line];
                        ++index;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Same splitting and wrapping as setText, but each line is stored as a char array in
    * wrappedLines for drawWrappedText; null text leaves wrappedLines null.
    */
   private void wrapText(String string, String delimiter, int maxWidth) {
      this.wrappedLines = null;
      if (string != null) {
         if (delimiter == null) {
            String[] wrapped = TextUtils.wrapText(string, this.game.hud.font, maxWidth, maxWidth);
            this.wrappedLines = new char[wrapped.length][];

            for(int i = 0; i < wrapped.length; ++i) {
               this.wrappedLines[i] = wrapped[i].toCharArray();
            }
         } else {
            String[] parts;
            if ((parts = TextUtils.splitByString(string, delimiter)).length == 1) {
               String[] wrapped = TextUtils.wrapText(parts[0], this.game.hud.font, maxWidth, maxWidth);
               this.wrappedLines = new char[wrapped.length][];

               for(int i = 0; i < wrapped.length; ++i) {
                  this.wrappedLines[i] = wrapped[i].toCharArray();
               }
            } else {
               String[][] wrapped = new String[parts.length][];
               int total = 0;

               for(int i = 0; i < parts.length; ++i) {
                  wrapped[i] = TextUtils.wrapText(parts[i], this.game.hud.font, maxWidth, maxWidth);
                  total += wrapped[i].length;
               }

               this.wrappedLines = new char[total][];
               int index = 0;

               for(int part = 0; part < wrapped.length; ++part) {
                  for(int line = 0; line < wrapped[part].length; ++line) {
                     this.wrappedLines[index] = wrapped[part][line].toCharArray();
                     ++index;
                  }
               }
            }
         }
      }

   }

   /**
    * Draws nothing until game.focusSprite is set, and casts it to NpcSprite2, so only such a
    * sprite may hold the focus while this state shows.
    */
   private void drawDialog(Graphics graphics) {
      if (this.game.focusSprite == null) {
         return;
      }
      NpcSprite2 sprite = (NpcSprite2)this.game.focusSprite;
      this.visibleRows = 1;
      // The box holds five text lines plus 60 px for the portrait and margins: lineHeight 16 gives
      // 140, and with screenHeight 320, top = (320 - 140 - 35) / 2 = 72.
      int height = 5 * this.game.hud.lineHeight + 60;
      int top = (this.screenHeight - height - 35) >> 1;
      this.game.hud.uiPainter.drawDialogFrame(graphics, 15, top, this.screenWidth - 30, height, (byte)0);
      if (sprite.image != null) {
         this.game.hud.uiPainter.drawPanel(graphics, 18, top + 16, 30, 28, 9);
         graphics.drawImage(sprite.image, 23, top + 20, 20);
      }

      if (sprite.name != null) {
         graphics.setColor(10229778);
         // The name sits beside the portrait, or further left when there is no image, and is
         // centred vertically in a 20 px band.
         graphics.drawString(sprite.name, sprite.image == null ? 28 : 53, top + 27 + ((20 - this.game.hud.lineHeight) >> 1), 20);
      }

      // The text area starts 50 px down and is height - 60 px tall, room for the five lines; the
      // overflow count returned becomes maxScroll.
      this.maxScroll = this.game.hud.uiPainter.drawWrappedText(graphics, this.wrappedLines, this.game.hud.font, 25, top + 50, this.screenWidth - 50, height - 60, this.scrollOffset, true);
      // While text remains below, that is maxScroll > 0 and the view is not scrolled to it,
      // cursorX is 0. At the end, or when all the text fits, it becomes 1; cursorY is 2 in both
      // cases.
      if (this.maxScroll > 0 && this.scrollOffset != this.maxScroll) {
         this.setCursor((byte)0, (byte)2);
      } else {
         this.setCursor((byte)1, (byte)2);
      }

   }

   /**
    * The same full-width text box as drawText, plus the bottom bar that receives cursorX and
    * cursorY.
    */
   private void drawTextPanel(Graphics graphics) {
      if (this.lines != null) {
         this.game.hud.uiPainter.drawTextBox(graphics, this.lines, 0, -1, this.screenWidth, 2, true);
      }

      this.game.hud.uiPainter.drawBottomBar(graphics, this.cursorX, this.cursorY, false);
   }

   private void drawText(Graphics graphics) {
      if (this.lines != null) {
         this.game.hud.uiPainter.drawTextBox(graphics, this.lines, 0, -1, this.screenWidth, 2, true);
      }

   }

   private void drawListPanel(Graphics graphics) {
      // The panel is 220 px wide on screens wider than 176 px, else 176 px, and is centred:
      // screenWidth 240 gives left = 120 - 110 = 10 and textX = 35.
      int panelWidth = this.screenWidth > 176 ? 220 : 176;
      int left = (this.screenWidth >> 1) - (panelWidth >> 1);
      int top = (this.screenHeight >> 1) - 104;
      int textX = this.screenWidth > 176 ? left + 25 : left + 20;
      this.game.hud.uiPainter.drawDialogFrame(graphics, left, top, panelWidth, 176, (byte)1);
      this.game.hud.uiPainter.drawPanel(graphics, left + 13, top + 33, panelWidth - 25, 130, 3);
      if (this.lines == null) {
         return;
      }
      // gridIndex is the highlighted screen row, not an index into lines; rows are 19 px apart,
      // starting 47 px below the top.
      this.game.hud.uiPainter.drawBox(graphics, left + 15, top + 47 + this.gridIndex * 19, panelWidth - 29, 18, 5983038, 5983038);
      // Six rows from scrollOffset. The highlighted row's text scrolls when wider than panelWidth
      // - 50, and the other rows are clipped to that width.
      this.drawScrollLines(graphics, textX, top + 48, 6, 19, 16615170, this.gridIndex, panelWidth - 50);
      // The marker is drawn only when waypointIndex lies in the visible window from scrollOffset to
      // scrollOffset + 5.
      if (this.game.followingWaypoints && this.scrollOffset <= this.game.waypointIndex && this.scrollOffset + 6 > this.game.waypointIndex) {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, textX - 14 + this.game.shzspeed, top + 52 + (this.game.waypointIndex - this.scrollOffset) * 19, 125);
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, (this.screenWidth >> 1) - 4, top + 27, 53);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, (this.screenWidth >> 1) - 4, top + 163, 52);
      if (this.game.areaPairs != null) {
         // rowFlags holds pairs of (row, flag)
         for(int i = 0; i < this.game.areaPairs.length; i += 2) {
            short row = this.game.areaPairs[i];
            // Only pairs whose row falls within the six visible rows get a marker; flag 1 picks
            // one sprite, and any other flag picks another drawn 2 px lower.
            if (this.scrollOffset <= row && this.scrollOffset + 6 > row) {
               if (this.game.areaPairs[i + 1] == 1) {
                  Painter.drawSprite(graphics, this.game.stringTable.uiSprites, left + panelWidth - 25, top + 48 + (row - this.scrollOffset) * 19, 107);
               } else {
                  Painter.drawSprite(graphics, this.game.stringTable.uiSprites, left + panelWidth - 25, top + 50 + (row - this.scrollOffset) * 19, 103);
               }
            }
         }
      }

      this.game.hud.resetClip();
   }

   private void drawMessageBox(Graphics graphics, boolean useWrappedLines) {
      // The 150 by 133 panel is centred in a 166 px slot, hence the + 8: screenWidth 240 gives x =
      // 37 + 8 = 45.
      int x = ((this.screenWidth - 166) >> 1) + 8;
      int y = ((this.screenHeight - 170 - 35) >> 1) + 29;
      this.visibleRows = 1;
      this.game.hud.uiPainter.drawPanel(graphics, x, y, 150, 133, 0);
      if (useWrappedLines) {
         // The painter returns how many lines overflow the window, which becomes maxScroll; the
         // scrollbar then gets maxScroll + 1 positions.
         this.maxScroll = this.game.hud.uiPainter.drawWrappedText(graphics, this.wrappedLines, this.game.hud.font, x + 13, y + 13, 126, 116, this.scrollOffset, false);
      } else {
         this.maxScroll = this.drawColoredLines(graphics, this.lines, this.game.hud.font, 16777215, 16777215, x + 10, y + 10, 116, this.scrollOffset);
      }

      this.game.hud.uiPainter.drawHorizontalScrollbar(graphics, x + 138, y + 20, 96, this.maxScroll + 1, this.scrollOffset);
   }

   private void drawOkPanel(Graphics graphics) {
      if (this.lines != null) {
         int lineTotal = this.lines.length;
         // The panel is 55 px tall plus one lineHeight per text line: two lines at lineHeight 16
         // give 87.
         int h = 55 + this.game.hud.lineHeight * lineTotal;
         int y = (this.screenHeight - h) >> 1;
         this.game.hud.uiPainter.drawPanel(graphics, (this.screenWidth - 150) >> 1, y, 150, h, 2);
         graphics.setColor(16777215);
         graphics.setFont(this.game.hud.font);
         // Several lines are left aligned at a common x, while a single line is centred on its own
         // width.
         if (lineTotal > 1) {
            for(int i = 0; i < lineTotal; ++i) {
               graphics.drawString(this.lines[i], ((this.screenWidth - 130) >> 1) + 2, y + this.game.hud.lineHeight * i + 15, 20);
            }
         } else {
            graphics.drawString(this.lines[0], (this.screenWidth - this.game.hud.font.stringWidth(this.lines[0])) >> 1, y + 15, 20);
         }

         this.game.hud.uiPainter.drawBorderStrip(graphics, (this.screenWidth - 106) >> 1, y + this.game.hud.lineHeight * lineTotal + 20, 106, (byte)1);
         // The caret blinks: it is drawn while frameStart % 800 is under 400, half of each
         // 800-unit cycle, one pixel right of the x used for the number.
         if (this.game.frameStart % 800L < 400L) {
            this.game.hud.uiPainter.drawBox(graphics, (this.screenWidth >> 1) + 43, y + this.game.hud.lineHeight * lineTotal + 26, 1, 9, 16777215, -1);
         }

         // Only the number needs input; the text, strip and caret are drawn without it.
         if (this.input != null) {
            this.game.hud.uiPainter.drawNumberAligned(graphics, this.input.getValue(), (this.screenWidth >> 1) + 42, y + this.game.hud.lineHeight * lineTotal + 26, (byte)2, (byte)8);
         }
      }

   }

   private void drawCostBox(Graphics graphics) {
      // The panel is 140 px wide unless text 262 is wider than 130 px, in which case it is the
      // text width plus 10. Both x and width repeat that test, so the panel stays centred.
      int w = this.game.hud.font.stringWidth(Strings.texts[262]);
      this.game.hud.uiPainter.drawPanel(graphics, (this.screenWidth - (w > 130 ? w + 10 : 140)) >> 1, (this.screenHeight - 60) >> 1, w > 130 ? w + 10 : 140, 60, 2);
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[262], (this.screenWidth - w) >> 1, ((this.screenHeight - 60 + 30 - this.game.hud.lineHeight) >> 1) + 5, 16777215, this.game.hud.font, false);
      // A small box centred below the text holds objectList.extra, with one sprite on each side of
      // it.
      this.game.hud.uiPainter.drawBox(graphics, (this.screenWidth - 16) >> 1, ((this.screenHeight - 60) >> 1) + 33, 16, 15, 8025970, -1);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, ((this.screenWidth - 16) >> 1) - 25, ((this.screenHeight - 60) >> 1) + 35, 44);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, ((this.screenWidth - 16) >> 1) + 16 + 5, ((this.screenHeight - 60) >> 1) + 35, 43);
      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)this.game.objectList.extra, ((this.screenWidth - 16) >> 1) + 8, ((this.screenHeight - 60) >> 1) + 36, (byte)1, (byte)8);
   }

   /**
    * Draws a list with fixed rows: rows 0, 2 and 4 are titleNames[0][2], [0][1] and [0][0] in
    * brackets, row 1 is the motto, row 3 the signature, and rows from 5 on are playerState.tags.
    * Each row sits at top + (row - scrollOffset) * lineHeight.
    */
   private void drawMessage(Graphics graphics) {
      int width = this.screenWidth - 12;
      int height = this.screenHeight - 59;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, -1, -1, (byte)1);
      this.game.hud.uiPainter.drawCenteredText(graphics, Strings.texts[108], 14731927, 14, 30, width - 16, 26, 7);
      this.game.hud.uiPainter.drawPanel(graphics, 11, 59, width - 16, height - 42, 1);
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, 6 + width - 9, 76, height - 68, this.maxScroll - this.visibleRows + 2, this.scrollOffset);
      if (this.game.loading) {
         return;
      }
      // Centres visibleRows rows in the panel's inner height: screenHeight 320 gives height 261,
      // and 12 rows of 16 px give top = 45 + (261 - 66 - 192) / 2 = 46.
      int top = 45 + ((height - 66 - this.visibleRows * this.game.hud.lineHeight) >> 1);
      this.game.hud.uiPainter.drawBox(graphics, 14, 26 + top + (this.selected - this.scrollOffset) * this.game.hud.lineHeight, width - 22, this.game.hud.lineHeight, 5983038, -1);
      this.textBuilder.delete(0, this.textBuilder.length());
      this.textBuilder.append("\u3010").append(this.game.stringTable.titleNames[0][2]).append("\u3011");
      // labelWidth is measured on the first label only and reused to centre the other two, so
      // those are placed as if they had its width.
      int labelWidth = this.game.hud.font.stringWidth(this.textBuilder.toString());
      // Rows 0 to 3 are checked only against being scrolled above the window, while row 4 is also
      // checked against visibleRows.
      if (0 - this.scrollOffset >= 0) {
         this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 21 + ((width - 35 - labelWidth) >> 1), 26 + top + (0 - this.scrollOffset) * this.game.hud.lineHeight, 16777215, this.game.hud.font, false);
      }

      this.textBuilder.delete(0, this.textBuilder.length());
      this.textBuilder.append("\u3010").append(this.game.stringTable.titleNames[0][1]).append("\u3011");
      if (2 - this.scrollOffset >= 0) {
         this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 21 + ((width - 35 - labelWidth) >> 1), 26 + top + (2 - this.scrollOffset) * this.game.hud.lineHeight, 16777215, this.game.hud.font, false);
      }

      this.textBuilder.delete(0, this.textBuilder.length());
      this.textBuilder.append("\u3010").append(this.game.stringTable.titleNames[0][0]).append("\u3011");
      if (4 - this.scrollOffset >= 0 && 4 - this.scrollOffset < this.visibleRows) {
         this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 21 + ((width - 35 - labelWidth) >> 1), 26 + top + (4 - this.scrollOffset) * this.game.hud.lineHeight, 16777215, this.game.hud.font, false);
      }

      String motto;
      // A motto or signature that isValidString rejects is replaced by text 109.
      if (GameConnection.isValidString(this.game.playerState.motto)) {
         motto = this.game.playerState.motto;
      } else {
         motto = Strings.texts[109];
      }

      if (1 - this.scrollOffset >= 0) {
         int textWidth;
         // Text narrower than the column is centred. Wider text scrolls when its row is selected
         // and is otherwise clipped to the column and drawn from the left edge. The same three-way
         // rule applies to every row below.
         if ((textWidth = this.game.hud.font.stringWidth(motto)) < width - 35) {
            this.game.hud.uiPainter.drawOutlinedText(graphics, motto, 21 + ((width - 35 - textWidth) >> 1), 26 + top + (1 - this.scrollOffset) * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
         } else if (this.selected - this.scrollOffset == 1) {
            this.game.hud.uiPainter.drawScrollingText(graphics, motto, 21, 26 + top + (1 - this.scrollOffset) * this.game.hud.lineHeight, 16432762, this.game.hud.font, width - 35, 0);
         } else {
            graphics.setClip(21, 26 + top + (1 - this.scrollOffset) * this.game.hud.lineHeight, width - 35, this.game.hud.lineHeight);
            this.game.hud.uiPainter.drawOutlinedText(graphics, motto, 21, 26 + top + (1 - this.scrollOffset) * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
            this.game.hud.resetClip();
         }
      }

      String signature;
      if (GameConnection.isValidString(this.game.playerState.signature)) {
         signature = this.game.playerState.signature;
      } else {
         signature = Strings.texts[109];
      }

      if (3 - this.scrollOffset >= 0) {
         int textWidth;
         if ((textWidth = this.game.hud.font.stringWidth(signature)) < width - 35) {
            this.game.hud.uiPainter.drawOutlinedText(graphics, signature, 21 + ((width - 35 - textWidth) >> 1), 26 + top + (3 - this.scrollOffset) * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
         } else if (this.selected - this.scrollOffset == 3) {
            this.game.hud.uiPainter.drawScrollingText(graphics, signature, 21, 26 + top + (3 - this.scrollOffset) * this.game.hud.lineHeight, 16432762, this.game.hud.font, width - 35, 0);
         } else {
            graphics.setClip(21, 26 + top + (3 - this.scrollOffset) * this.game.hud.lineHeight, width - 35, this.game.hud.lineHeight);
            this.game.hud.uiPainter.drawOutlinedText(graphics, signature, 21, 26 + top + (3 - this.scrollOffset) * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
            this.game.hud.resetClip();
         }
      }

      if (this.game.playerState.tags != null) {
         // maxScroll is the last row index: five fixed rows, 0 to 4, plus one per tag, so three
         // tags give 7.
         this.maxScroll = 4 + this.game.playerState.tags.length;

         for(int row = 0; row < this.visibleRows; ++row) {
            String note = null;
            // While scrollOffset is below 5 some fixed rows are still on screen, so the tags start
            // at screen row 5 - scrollOffset. With scrollOffset 2 and visibleRows 6, tags 0 to 2
            // go on screen rows 3 to 5. The test stops at the window's end and at the last tag.
            if (this.scrollOffset < 5) {
               if (row + 5 - this.scrollOffset < this.visibleRows && row + 5 <= this.maxScroll) {
                  note = this.game.playerState.tags[row];
               }
            } else {
               // From scrollOffset 5 on, loop row r shows tags[r + scrollOffset - 5] with no
               // length test, so scrollOffset + visibleRows - 5 must not exceed tags.length.
               note = this.game.playerState.tags[row + this.scrollOffset - 5];
            }

            if (note != null) {
               int textWidth;
               if ((textWidth = this.game.hud.font.stringWidth(note)) < width - 35) {
                  this.game.hud.uiPainter.drawOutlinedText(graphics, note, 21 + ((width - 35 - textWidth) >> 1), 26 + top + (row + (this.scrollOffset < 5 ? 5 - this.scrollOffset : 0)) * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
               } else if (this.selected - (this.scrollOffset < 5 ? 5 : this.scrollOffset) == row) {
                  this.game.hud.uiPainter.drawScrollingText(graphics, note, 21, 26 + top + (row + (this.scrollOffset < 5 ? 5 - this.scrollOffset : 0)) * this.game.hud.lineHeight, 16432762, this.game.hud.font, width - 35, 0);
               } else {
                  graphics.setClip(21, 26 + top + (row + (this.scrollOffset < 5 ? 5 - this.scrollOffset : 0)) * this.game.hud.lineHeight, width - 35, this.game.hud.lineHeight);
                  this.game.hud.uiPainter.drawOutlinedText(graphics, note, 21, 26 + top + (row + (this.scrollOffset < 5 ? 5 - this.scrollOffset : 0)) * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
                  this.game.hud.resetClip();
               }
            }
         }

         return;
      }

      // With no tags, the list ends with one placeholder row at index 5.
      this.maxScroll = 5;
      String note = Strings.texts[109];
      if (5 - this.scrollOffset >= 0 && 5 - this.scrollOffset < this.visibleRows) {
         int textWidth;
         if ((textWidth = this.game.hud.font.stringWidth(note)) < width - 35) {
            this.game.hud.uiPainter.drawOutlinedText(graphics, note, 21 + ((width - 35 - textWidth) >> 1), 26 + top + (5 - this.scrollOffset) * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
            return;
         }

         if (this.selected - this.scrollOffset == 5) {
            this.game.hud.uiPainter.drawScrollingText(graphics, note, 21, 26 + top + (5 - this.scrollOffset) * this.game.hud.lineHeight, 16432762, this.game.hud.font, width - 35, 0);
            return;
         }

         graphics.setClip(21, 26 + top + (5 - this.scrollOffset) * this.game.hud.lineHeight, width - 35, this.game.hud.lineHeight);
         this.game.hud.uiPainter.drawOutlinedText(graphics, note, 21, 26 + top + (5 - this.scrollOffset) * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
         this.game.hud.resetClip();
      }
   }

   private void drawStatusPanel(Graphics graphics) {
      // The 166 by 170 board, less a 35 px footer, is centred, and content starts 6 px in and 26
      // px down: screenWidth 240 and screenHeight 320 give boardX 43 and boardY 83.
      int boardX = ((this.screenWidth - 166) >> 1) + 6;
      int boardY = ((this.screenHeight - 170 - 35) >> 1) + 26;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      this.game.hud.uiPainter.drawPanel(graphics, boardX + 8, boardY + 2, 137, 48, 7);
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[110], boardX + 8 + ((137 - this.game.hud.font.stringWidth(Strings.texts[110])) >> 1), boardY + 2 + 24 - this.game.hud.lineHeight, 14731927, this.game.hud.font, false);
      String points = new StringBuffer(String.valueOf(this.game.playerState.points)).append(Strings.texts[0]).toString();
      // playerState.points and the text 0 suffix are centred in the 137 px header panel.
      this.game.hud.uiPainter.drawOutlinedText(graphics, points, boardX + 8 + ((137 - this.game.hud.font.stringWidth(points)) >> 1), boardY + 2 + 24, 14731927, this.game.hud.font, false);
      this.game.hud.resetClip();
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[111], boardX + 15, boardY + 50 + ((24 - this.game.hud.lineHeight) >> 1), 6172206, this.game.hud.font, false);
      this.game.hud.uiPainter.drawBox(graphics, boardX + 24, boardY + 74, 105, 15, 11772532, -1);
      // The endTime amount goes in a box below text 111, and the number being typed goes in a
      // second box below text 112.
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.game.worldMap.mapView.endTime, boardX + 125, boardY + 77, (byte)2, (byte)8);
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[112], boardX + 15, boardY + 90 + ((24 - this.game.hud.lineHeight) >> 1), 6172206, this.game.hud.font, false);
      this.game.hud.uiPainter.drawBorderStrip(graphics, boardX + 13, boardY + 115, 126, (byte)2);
      this.game.hud.uiPainter.drawBox(graphics, boardX + 34, boardY + 118, 85, 13, 0, -1);
      if (this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, boardX + 115, boardY + 120, 1, 9, 16777215, -1);
      }

      this.game.hud.uiPainter.drawNumberAligned(graphics, this.input.getValue(), boardX + 114, boardY + 120, (byte)2, (byte)8);
   }

   private void drawFormationPanel(Graphics graphics) {
      int boardX = ((this.screenWidth - 166) >> 1) + 6;
      int boardY = ((this.screenHeight - 170 - 35) >> 1) + 26;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      if (this.game.loading) {
         return;
      }
      // Needs scene.groups; until it arrives, only the frame is drawn.
      if (this.game.scene != null && this.game.scene.groups != null) {
         RecordInfo[] records = this.game.scene.groups;
         this.game.hud.uiPainter.drawBox(graphics, boardX + 5, boardY + 2, 144, 22, 11108629, -1);
         this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[105], boardX + 8, boardY + 2 + ((22 - this.game.hud.lineHeight) >> 1), 16777215, this.game.hud.font, false);
         this.game.hud.uiPainter.drawBox(graphics, boardX + 5, boardY + 26, 144, 22, 5984048, -1);
         this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[106], boardX + 8, boardY + 26 + ((22 - this.game.hud.lineHeight) >> 1), 16777215, this.game.hud.font, false);
         int labelWidth = this.game.hud.font.stringWidth(Strings.texts[105]);
         this.game.hud.uiPainter.drawBox(graphics, boardX + 10 + labelWidth, boardY + 5, 136 - labelWidth, 15, 0, -1);
         // Both values of the record at subIndex are drawn near the board's right margin, each
         // after a box sized to leave room for its label.
         this.game.hud.uiPainter.drawNumberAligned(graphics, records[this.subIndex].primaryValue, boardX + 166 - 12 - 11, boardY + 8, (byte)2, (byte)8);
         int secondLabelWidth = this.game.hud.font.stringWidth(Strings.texts[106]);
         this.game.hud.uiPainter.drawBox(graphics, boardX + 10 + secondLabelWidth, boardY + 29, 136 - secondLabelWidth, 15, 0, -1);
         this.game.hud.uiPainter.drawNumberAligned(graphics, records[this.subIndex].secondaryValue, boardX + 166 - 12 - 11, boardY + 32, (byte)2, (byte)8);
         this.game.hud.uiPainter.drawPanel(graphics, boardX + 5, boardY + 49, 144, 89, 3);
         // The description is built only while lines is null, so code that changes subIndex must
         // clear lines for the new record's text to appear. The text is category, text 107 and
         // detail in brackets, then '^' and the description, so the description starts on its own
         // line.
         if (this.lines == null) {
            this.textBuilder.delete(0, this.textBuilder.length());
            this.textBuilder.append("\u3010").append(records[this.subIndex].category).append(Strings.texts[107]).append(records[this.subIndex].detail).append("\u3011").append("^").append(records[this.subIndex].description);
            this.setText(this.textBuilder.toString(), "^", 128);
         }

         // The first line is drawn in one colour and the rest in another; the returned overflow
         // becomes maxScroll.
         this.maxScroll = this.drawColoredLines(graphics, this.lines, this.game.hud.font, 16229679, 16777215, boardX + 10, boardY + 61, 74, this.scrollOffset);
         this.lastIndex = (byte)(records.length - 1);
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 77 - 2, boardY + 57, 53);
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 77 - 2, boardY + 132, 52);
         // The side arrows show only when there is more than one record and RecordInfo.maxLevel is
         // not -1.
         if (records.length > 1 && RecordInfo.maxLevel != -1) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX - 15, boardY + 92, 44);
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 166 - 12 - 5, boardY + 92, 43);
         }
      }
   }

   private int drawColoredLines(Graphics graphics, String[] text, Font font, int firstColor, int color, int x, int y, int height, int offset) {
      int rows = height / this.game.hud.lineHeight;
      if (text == null) {
         return 0;
      }
      graphics.setColor(firstColor);
      graphics.setFont(font);
      int top = y + ((height - rows * this.game.hud.lineHeight) >> 1);
      // Text is indented 6 px inside the given x.
      x += 6;

      for(int i = 0; i < text.length; ++i) {
         if (i == 1) {
            graphics.setColor(color);
         }

         int rowY;
         // Lines above the window get a negative rowY, and lines past its foot fail the second
         // test, so only whole lines are drawn.
         if ((rowY = (i - offset) * this.game.hud.lineHeight) >= 0 && rowY + this.game.hud.lineHeight <= height) {
            graphics.drawString(text[i], x, top + rowY, 20);
         }
      }

      return text.length - rows;
   }

   private void drawItemList(Graphics graphics) {
      int boardX = ((this.screenWidth - 166) >> 1) + 6;
      int boardY = ((this.screenHeight - 170 - 35) >> 1) + 26;
      int lineHeight = this.game.hud.lineHeight;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      if (this.game.loading) {
         return;
      }
      if (this.game.scene == null || this.game.scene.groups == null) {
         return;
      }
      RecordInfo[] records = this.game.scene.groups;
      // Filled from the record count only while 0, so a nonzero maxScroll left by another state is
      // kept.
      if (this.maxScroll == 0) {
         this.maxScroll = records.length - 1;
      }

      this.visibleRows = RecordInfo.kind;
      // Centres visibleRows rows in 122 px, then adds 9: lineHeight 16 and 5 rows give (122 - 80)
      // / 2 + 9 = 30.
      int listTop = ((122 - lineHeight * this.visibleRows) >> 1) + 9;

      // Every record is drawn at i * lineHeight from listTop with no scrollOffset shift, while the
      // arrow sprites below use selected - scrollOffset.
      for(int i = 0; i < records.length; ++i) {
         this.textBuilder.delete(0, this.textBuilder.length());
         this.textBuilder.append(records[i].name).append("[ID:").append(records[i].recordId).append("]");
         if (this.selected == i) {
            this.game.hud.uiPainter.drawBox(graphics, boardX, boardY + listTop + i * lineHeight, 154, lineHeight - 1, 5851449, -1);
            // The selected row scrolls its label when the label is 108 px or wider; the other rows
            // are clipped to 108 px.
            if (this.game.hud.font.stringWidth(this.textBuilder.toString()) < 108) {
               this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), boardX + 23, boardY + listTop + i * lineHeight, 16777215, this.game.hud.font, false);
            } else {
               this.game.hud.uiPainter.drawScrollingText(graphics, this.textBuilder.toString(), boardX + 23, boardY + listTop + i * lineHeight, 16777215, this.game.hud.font, 108, 0);
            }
         } else {
            this.game.hud.uiPainter.drawBox(graphics, boardX + 2, boardY + listTop + i * lineHeight, 150, lineHeight - 1, 11108629, -1);
            graphics.setClip(boardX + 23, boardY + listTop + i * lineHeight, 108, lineHeight);
            this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), boardX + 23, boardY + listTop + i * lineHeight, 6172206, this.game.hud.font, false);
            this.game.hud.resetClip();
         }
      }

      // Eight border sprites run across the top, 16 px apart, followed by four corner sprites.
      for(int i = 0; i < 8; ++i) {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 17 + i * 16, boardY + 2, 22);
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 2, boardY + 2, 18);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 137, boardY + 2, 19);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 2, boardY + 125, 20);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 137, boardY + 125, 21);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX - 2, boardY + listTop + (this.selected - this.scrollOffset) * lineHeight + ((lineHeight - 11) >> 1), 43);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 166 - 12 - 18, boardY + listTop + (this.selected - this.scrollOffset) * lineHeight + ((lineHeight - 11) >> 1), 44);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 77 - 4, boardY + listTop - 7, 53);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 77 - 4, boardY + listTop + lineHeight * this.visibleRows + 2, 52);
      // The level is drawn with its own digit count, and the separator image moves 6 px left per
      // digit so that maxLevel + 1 fits before it; a two-digit level puts the separator at boardX
      // + 117.
      int digits = HudRenderer.countDigits(RecordInfo.level);
      this.game.hud.uiPainter.drawNumberWithDigits(graphics, (long)RecordInfo.level, boardX + 135, boardY + 130, (byte)2, (byte)7, digits);
      Painter.drawImageClipped(graphics, this.game.stringTable.digitsWide, boardX + 129 - digits * 6, boardY + 130, 4, 7, 40, 0);
      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)(RecordInfo.maxLevel + 1), boardX + 129 - digits * 6, boardY + 130, (byte)2, (byte)7);
   }

   private void drawDetailList(Graphics graphics) {
      int width = this.screenWidth - 12;
      int height = this.screenHeight - 59;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, -1, -1, (byte)1);
      // The wrapped intro lines fill a 48 px band at the top, and the heading below them depends
      // on tabIndex.
      this.game.hud.uiPainter.drawScrollableText(graphics, this.lines, 14731927, 12, 30, width - 12, 48, 0, 7);
      this.textBuilder.delete(0, this.textBuilder.length());
      this.textBuilder.append(this.tabIndex == 0 ? Strings.texts[98] : Strings.texts[99]).append(Strings.texts[100]);
      this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 6 + ((width - this.game.hud.font.stringWidth(this.textBuilder.toString())) >> 1), 78 + ((22 - this.game.hud.lineHeight) >> 1), 8672026, this.game.hud.font, false);
      this.game.hud.uiPainter.drawPanel(graphics, 11, 100, width - 18, height - 84, 1);
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, 6 + width - 10, 116, height - 110, this.maxScroll - this.visibleRows + 2, this.scrollOffset);
      if (this.game.scene != null && this.game.scene.stats != null) {
         // Centres the visible rows in the list panel, with height = screenHeight - 59: 320 px and
         // 10 rows of 16 px give top = 85 + (261 - 105 - 160) / 2 = 83.
         int top = 85 + ((height - 105 - this.visibleRows * this.game.hud.lineHeight) >> 1);
         this.game.hud.uiPainter.drawBox(graphics, 14, 26 + top + (this.selected - this.scrollOffset) * this.game.hud.lineHeight, width - 24, this.game.hud.lineHeight, 5983038, -1);

         for(int row = 0; row < this.visibleRows; ++row) {
            // Stops at the last stat, so a short list leaves the remaining rows empty.
            if (row + this.scrollOffset > this.game.scene.stats.length - 1) {
               return;
            }

            // Locked entries get a sprite beside their row number, and text 102 with their rank is
            // added to the row text.
            if (this.game.scene.stats[row + this.scrollOffset].locked) {
               Painter.drawSprite(graphics, this.game.stringTable.uiSprites, 31, 26 + top + row * this.game.hud.lineHeight + ((this.game.hud.lineHeight - 9) >> 1), 112);
            }

            this.game.hud.uiPainter.drawNumberAligned(graphics, (long)(row + this.scrollOffset + 1), 30, 26 + top + row * this.game.hud.lineHeight + ((this.game.hud.lineHeight - 9) >> 1), (byte)2, (byte)8);
            this.textBuilder.delete(0, this.textBuilder.length());
            // The row text is the name, then text 101 and the count in parentheses.
            this.textBuilder.append(this.game.scene.stats[row + this.scrollOffset].name).append("(").append(Strings.texts[101]);
            this.textBuilder.append(this.game.scene.stats[row + this.scrollOffset].count).append(")");
            if (this.game.scene.stats[row + this.scrollOffset].locked) {
               this.textBuilder.append(Strings.texts[102]).append(this.game.scene.stats[row + this.scrollOffset].rank);
            }

            int color;
            // Entries with level 0 get one colour and all others another.
            if (this.game.scene.stats[row + this.scrollOffset].level == 0) {
               color = 16568324;
            } else {
               color = 16615170;
            }

            // The selected row scrolls when its text is width - 57 px or wider; the other rows are
            // clipped to that width.
            if (this.selected - this.scrollOffset == row) {
               if (this.game.hud.font.stringWidth(this.textBuilder.toString()) < width - 57) {
                  this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 43, 26 + top + row * this.game.hud.lineHeight, color, this.game.hud.font, false);
               } else {
                  this.game.hud.uiPainter.drawScrollingText(graphics, this.textBuilder.toString(), 43, 26 + top + row * this.game.hud.lineHeight, color, this.game.hud.font, width - 57, 0);
               }
            } else {
               graphics.setClip(43, 26 + top + row * this.game.hud.lineHeight, width - 57, this.game.hud.lineHeight);
               this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 43, 26 + top + row * this.game.hud.lineHeight, color, this.game.hud.font, false);
               this.game.hud.resetClip();
            }
         }
      }
   }

   private void drawStatusWithCost(Graphics graphics) {
      int boardX = ((this.screenWidth - 166) >> 1) + 6;
      int boardY = ((this.screenHeight - 170 - 35) >> 1) + 26;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      this.game.hud.uiPainter.drawPanel(graphics, boardX + 8, boardY + 2, 137, 48, 7);
      String label = Strings.texts[111];
      this.game.hud.uiPainter.drawOutlinedText(graphics, label, boardX + 8 + ((137 - this.game.hud.font.stringWidth(label)) >> 1), boardY + 2 + 24 - this.game.hud.lineHeight, 14731927, this.game.hud.font, false);
      String gold = new StringBuffer(String.valueOf(this.game.worldMap.mapView.endTime)).append(Strings.texts[0]).toString();
      this.game.hud.uiPainter.drawOutlinedText(graphics, gold, boardX + 8 + ((137 - this.game.hud.font.stringWidth(gold)) >> 1), boardY + 2 + 24, 14731927, this.game.hud.font, false);
      this.game.hud.resetClip();
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[103], boardX + 15, boardY + 50 + ((22 - this.game.hud.lineHeight) >> 1), 6172206, this.game.hud.font, false);
      this.game.hud.uiPainter.drawBorderStrip(graphics, boardX + 13, boardY + 72, 126, (byte)2);
      // Two number fields: selected 0 edits the first and selected 1 the second. The edited field
      // shows the live input in a highlight colour, and the other shows its stored amount.
      this.game.hud.uiPainter.drawBox(graphics, boardX + 34, boardY + 75, 85, 13, this.selected == 0 ? 16581149 : 0, -1);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.selected != 0 ? this.amounts[0] : this.input.getValue(), boardX + 115, boardY + 77, (byte)2, (byte)8);
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[104], boardX + 15, boardY + 93 + ((22 - this.game.hud.lineHeight) >> 1), 6172206, this.game.hud.font, false);
      this.game.hud.uiPainter.drawBorderStrip(graphics, boardX + 13, boardY + 115, 126, (byte)2);
      this.game.hud.uiPainter.drawBox(graphics, boardX + 34, boardY + 118, 85, 13, this.selected != 0 ? 16581149 : 0, -1);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.selected == 0 ? this.amounts[1] : this.input.getValue(), boardX + 114, boardY + 120, (byte)2, (byte)8);
      if (this.game.frameStart % 800L < 400L) {
         // The caret moves 43 px down for the second field, to boardY + 77 or boardY + 120.
         this.game.hud.uiPainter.drawBox(graphics, boardX + 115, boardY + 77 + this.selected * 43, 1, 9, 16777215, -1);
      }
   }

   private void drawTabButtons(Graphics graphics) {
      int boardX = ((this.screenWidth - 166) >> 1) + 6;
      int boardY = ((this.screenHeight - 170 - 35) >> 1) + 26;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      this.game.hud.uiPainter.drawScrollableText(graphics, this.lines, 14731927, boardX + 8, boardY + 4, 138, 66, 0, 7);
      byte row = 0;

      // Lists the four factions except mapView.spriteIndex. row counts only the listed ones, so
      // selected matches the compacted position: spriteIndex 1 lists factions 0, 2 and 3 as rows 0
      // to 2.
      for(int faction = 0; faction < 4; ++faction) {
         if (this.game.worldMap.mapView.spriteIndex != faction) {
            this.game.hud.uiPainter.drawBorderStrip(graphics, boardX + 36, boardY + 72 + row * 22, 83, (byte)0);
            this.game.hud.uiPainter.drawIconPair(graphics, boardX + 55, boardY + 75 + row * 22, faction);
            if (this.selected == row) {
               Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX - 2, boardY + 77 + row * 22, 43);
               Painter.drawSprite(graphics, this.game.stringTable.uiSprites, boardX + 166 - 12 - 18, boardY + 77 + row * 22, 44);
               this.game.hud.resetClip();
            }

            ++row;
         }
      }
   }

   private void drawMemberList(Graphics graphics) {
      int width = this.screenWidth - 12;
      int height = this.screenHeight - 59;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, -1, -1, (byte)1);
      this.game.hud.uiPainter.drawPanel(graphics, 14, 31, width - 16, 46, 7);
      this.game.hud.uiPainter.drawPanel(graphics, 10, 81, width - 16, height - 64, 1);
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, 6 + width - 9, 96, height - 88, this.maxScroll - this.visibleRows + 2, this.scrollOffset);
      // Needs scene.friends and scene.pending; until both exist, only the loading title is drawn.
      SaveData[] members = this.game.scene != null ? this.game.scene.friends : null;
      NetRecord guild = this.game.scene != null ? this.game.scene.pending : null;
      if (this.game.scene != null && members != null && guild != null) {
         int nameWidth;
         // The header shows pending's name, centred or scrolled, then text 91 with its level and
         // text 90 with its kind, and the member count at the right.
         if ((nameWidth = this.game.hud.font.stringWidth(guild.name)) < width - 24) {
            this.game.hud.uiPainter.drawOutlinedText(graphics, guild.name, 18 + ((width - 24 - nameWidth) >> 1), 31 + ((46 - this.game.hud.lineHeight * 2) >> 1), 14731927, this.game.hud.font, false);
         } else {
            this.game.hud.uiPainter.drawScrollingText(graphics, guild.name, 18, 31 + ((46 - this.game.hud.lineHeight * 2) >> 1), 14731927, this.game.hud.font, width - 24, 1);
         }

         this.textBuilder.delete(0, this.textBuilder.length());
         this.textBuilder.append(Strings.texts[91]).append(guild.level).append("\uff0c");
         this.textBuilder.append(Strings.texts[90]).append(guild.kind);
         int infoWidth;
         if ((infoWidth = this.game.hud.font.stringWidth(this.textBuilder.toString())) < width - 20 - 36) {
            this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 18 + ((width - 20 - 36 - infoWidth) >> 1), 54, 14731927, this.game.hud.font, false);
         } else {
            this.game.hud.uiPainter.drawScrollingText(graphics, this.textBuilder.toString(), 18, 54, 14731927, this.game.hud.font, width - 20 - 36, 2);
         }

         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, 6 + width - 40, 56 + ((this.game.hud.lineHeight - 9) >> 1), 87);
         this.game.hud.uiPainter.drawNumber(graphics, (long)members.length, 6 + width - 30, 56 + ((this.game.hud.lineHeight - 11) >> 1), (byte)6);
         // Uses game.screenHeight directly: 320 px and 10 rows of 16 px give top = 66 + (320 - 145
         // - 160) / 2 = 73.
         int top = 66 + ((this.game.screenHeight - 145 - this.visibleRows * this.game.hud.lineHeight) >> 1);
         this.game.hud.uiPainter.drawBox(graphics, 13, 26 + top + (this.selected - this.scrollOffset) * this.game.hud.lineHeight, width - 21, this.game.hud.lineHeight, 5983038, -1);

         // Ends at visibleRows or at the last member, whichever comes first.
         for(int row = 0; row < this.visibleRows && row + this.scrollOffset <= members.length - 1; ++row) {
            int color;
            // The entry at index 0 gets one colour, inactive members another and active members a
            // third.
            if (row + this.scrollOffset == 0) {
               color = 16385412;
            } else if (!members[row + this.scrollOffset].active) {
               color = 16568324;
            } else {
               color = 16615170;
            }

            this.game.hud.uiPainter.drawNumberAligned(graphics, (long)(row + this.scrollOffset + 1), 33, 26 + top + row * this.game.hud.lineHeight + ((this.game.hud.lineHeight - 9) >> 1), (byte)2, (byte)8);
            this.textBuilder.delete(0, this.textBuilder.length());
            // flags must be a valid index into jobNames.
            this.textBuilder.append("[").append(this.game.stringTable.jobNames[members[row + this.scrollOffset].flags]).append("] ");
            this.textBuilder.append(members[row + this.scrollOffset].name).append(" [Lv");
            this.textBuilder.append(members[row + this.scrollOffset].level).append("]");
            if (this.selected - this.scrollOffset == row) {
               if (this.game.hud.font.stringWidth(this.textBuilder.toString()) < width - 61) {
                  this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 35, 26 + top + row * this.game.hud.lineHeight, color, this.game.hud.font, false);
               } else {
                  this.game.hud.uiPainter.drawScrollingText(graphics, this.textBuilder.toString(), 35, 26 + top + row * this.game.hud.lineHeight, color, this.game.hud.font, width - 61, 0);
               }
            } else {
               graphics.setClip(35, 26 + top + row * this.game.hud.lineHeight, width - 61, this.game.hud.lineHeight);
               this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 35, 26 + top + row * this.game.hud.lineHeight, color, this.game.hud.font, false);
               this.game.hud.resetClip();
            }

            // Active members also get a sprite at the right end of their row.
            if (this.game.scene.friends[row + this.scrollOffset].active) {
               Painter.drawSprite(graphics, this.game.stringTable.uiSprites, 6 + width - 27, 26 + top + row * this.game.hud.lineHeight + ((this.game.hud.lineHeight - 9) >> 1), 87);
            }
         }

         this.game.hud.resetClip();
         // While loading, the loading title is drawn over the list.
         if (this.game.loading) {
            this.game.hud.uiPainter.drawLoadingTitle(graphics, -1, -1);
         }

         return;
      }

      this.game.hud.uiPainter.drawLoadingTitle(graphics, -1, -1);
   }

   private void drawMemberRows(Graphics graphics) {
      int width = this.screenWidth - 12;
      int height = this.screenHeight - 59;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, -1, -1, (byte)1);
      this.game.hud.uiPainter.drawCenteredText(graphics, Strings.texts[89], 14731927, 14, 30, width - 16, 26, 7);
      this.game.hud.uiPainter.drawPanel(graphics, 11, 59, width - 16, height - 42, 1);
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, 6 + width - 9, 76, height - 68, this.maxScroll - this.visibleRows + 2, this.scrollOffset);
      if (this.game.loading) {
         return;
      }
      if (this.game.scene == null) {
         return;
      }
      NetRecord[] guilds;
      if ((guilds = this.game.scene.entries) == null) {
         return;
      }
      // screenHeight - 125 equals height - 66 for height = screenHeight - 59, the same centring
      // drawMessage uses.
      int top = 45 + ((this.screenHeight - 125 - this.visibleRows * this.game.hud.lineHeight) >> 1);
      this.game.hud.uiPainter.drawBox(graphics, 13, 26 + top + (this.selected - this.scrollOffset) * this.game.hud.lineHeight, width - 21, this.game.hud.lineHeight, 5983038, -1);

      for(int row = 0; row < this.visibleRows; ++row) {
         if (row + this.scrollOffset > guilds.length - 1) {
            return;
         }

         this.game.hud.uiPainter.drawNumberAligned(graphics, (long)(row + this.scrollOffset + 1), 31, 26 + top + row * this.game.hud.lineHeight + ((this.game.hud.lineHeight - 9) >> 1), (byte)2, (byte)8);
         this.textBuilder.delete(0, this.textBuilder.length());
         // The row text is '[LV', level and '] ', then the name with text 90 and the kind in
         // parentheses; memberCount follows a sprite near the right edge.
         this.textBuilder.append("[LV").append(guilds[row + this.scrollOffset].level).append("] ");
         this.textBuilder.append(guilds[row + this.scrollOffset].name).append("(").append(Strings.texts[90]);
         this.textBuilder.append(guilds[row + this.scrollOffset].kind).append(")");
         if (this.selected - this.scrollOffset == row) {
            if (this.game.hud.font.stringWidth(this.textBuilder.toString()) < width - 79) {
               this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 35, 26 + top + row * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
            } else {
               this.game.hud.uiPainter.drawScrollingText(graphics, this.textBuilder.toString(), 35, 26 + top + row * this.game.hud.lineHeight, 16432762, this.game.hud.font, width - 79, 0);
            }
         } else {
            graphics.setClip(35, 26 + top + row * this.game.hud.lineHeight, width - 79, this.game.hud.lineHeight);
            this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 35, 26 + top + row * this.game.hud.lineHeight, 16432762, this.game.hud.font, false);
            this.game.hud.resetClip();
         }

         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, 6 + width - 16 - 29, 26 + top + row * this.game.hud.lineHeight + ((this.game.hud.lineHeight - 9) >> 1), 87);
         this.game.hud.uiPainter.drawNumber(graphics, (long)guilds[row + this.scrollOffset].memberCount, 6 + width - 16 - 19, 26 + top + row * this.game.hud.lineHeight + ((this.game.hud.lineHeight - 9) >> 1), (byte)8);
      }
   }

   /**
    * Draws a 5 by 3 grid of cells filled from objectList.pending for the page on show, with the
    * page number in the footer.
    */
   private void drawGrid(Graphics graphics) {
      int x = (this.screenWidth - 166) >> 1;
      int y = (this.screenHeight - 170 - 35) >> 1;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)0);
      this.game.hud.uiPainter.drawBorderStrip(graphics, x + 20, y + 2, 60, (byte)1);

      for(int i = 0; i < 4; ++i) {
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 28 + i * 12, y + 7, 11, 11, this.tabIcons[i] * 11, 0);
      }

      this.game.hud.resetClip();
      x += 6;
      y += 26;
      graphics.setColor(11772532);
      graphics.fillRect(x, y + 38, 154, 77);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 36, 154);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 115, 154);
      this.textBuilder.delete(0, this.textBuilder.length());
      // The title is text 266 followed by GameConfig.selectedIndex.
      this.textBuilder.append(Strings.texts[266]).append(GameConfig.selectedIndex);
      this.game.hud.uiPainter.drawCenteredText(graphics, this.textBuilder.toString(), 14731927, x + 10, y + 6, 134, 26, 7);

      for(int col = 0; col < 5; ++col) {
         for(int row = 0; row < 3; ++row) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 18 + col * 23, y + 43 + row * 23, 39);
         }
      }

      this.game.hud.resetClip();
      // The scrollbar has objectList.page positions and marks page - 1, since page counts from 1.
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, x + 138, y + 42, 69, this.game.objectList.page, this.page - 1);
      if (this.game.objectList.pending != null && this.game.objectList.pending.length > 0) {
         if (this.game.objectList.pending != null && this.game.objectList.pending.length > 0) {
            // index starts at 0 and ignores page, so packItems holds only the items of the
            // page on show. Drawing stops after packItems.length entries or 15 cells, whichever
            // comes first.
            int index = 0;

            rows:
            for(byte row = 0; row < 3; ++row) {
               for(byte col = 0; col < 5; ++col) {
                  this.game.hud.uiPainter.drawItemBadges(graphics, x + 18 + col * 23 + 2, y + 43 + row * 23 + 2, this.game.objectList.pending[index++]);
                  if (index >= this.game.objectList.pending.length) {
                     break rows;
                  }
               }
            }
         }

         this.game.hud.resetClip();
         // The corners sit 1 px inside the 23 px cell that gridIndex picks. The item info reads
         // pending[gridIndex], so gridIndex must be below pending.length.
         this.game.hud.uiPainter.drawPulseCorners(graphics, x + 19 + this.gridIndex % 5 * 23, y + 44 + this.gridIndex / 5 * 23, 17, 17);
         if (this.game.objectList.pending != null && (this.game.hud.hudBottom == null || !this.game.hud.hudBottom.visible)) {
            this.game.hud.uiPainter.drawItemInfo(graphics, x + 18 - 1 + this.gridIndex % 5 * 23 + 10, y + 43 - 1 + this.gridIndex / 5 * 23 + 10, this.game.objectList.pending[this.gridIndex]);
         }

         // Footer: page, a separator image, then the constant 3.
         this.game.hud.uiPainter.drawNumberAligned(graphics, (long)this.page, x + 126, y + 124, (byte)2, (byte)7);
         Painter.drawImageClipped(graphics, this.game.stringTable.digitsWide, x + 126, y + 124, 4, 7, 40, 0);
         this.game.hud.uiPainter.drawNumber(graphics, 3L, x + 132, y + 124, (byte)7);
      }
   }

   private void drawTabHeader(Graphics graphics, byte tabKind) {
      int width = this.screenWidth - 12;
      int height = this.screenHeight - 59;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, -1, -1, (byte)1);
      int titleWidth;
      // The title box is the text width plus 20 px, capped at screenWidth - 30.
      if ((titleWidth = this.game.hud.font.stringWidth(this.game.stringTable.rankingTitles[tabKind]) + 20) > this.screenWidth - 30) {
         titleWidth = this.screenWidth - 30;
      }

      this.game.hud.uiPainter.drawCenteredText(graphics, this.game.stringTable.rankingTitles[tabKind], 14731927, 6 + ((width - titleWidth) >> 1), 30, titleWidth, 26, 7);
      this.game.hud.uiPainter.drawPanel(graphics, 11, 59, width - 16, height - 42, 1);
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, 6 + width - 9, 76, height - 68, this.maxScroll - this.visibleRows + 2, this.scrollOffset);
      if (this.game.loading) {
         return;
      }
      if (this.game.scene != null && this.game.scene.items != null && this.game.scene.items[tabKind] != null) {
         // Centres the rows in the panel's height - 60 px: height 261 and 12 rows of 16 px give
         // top = 43 + (201 - 192) / 2 = 47.
         int top = 43 + ((height - 60 - this.visibleRows * this.game.hud.lineHeight) >> 1);
         this.game.hud.uiPainter.drawBox(graphics, 14, 26 + top + (this.selected - this.scrollOffset) * this.game.hud.lineHeight, width - 22, this.game.hud.lineHeight, 5983038, -1);
         if (tabKind == 3) {
            // Four groups of six rows make rows 0 to 23, so 23 is the last row when maxScroll is
            // not yet set.
            if (this.maxScroll == 0) {
               this.maxScroll = 23;
            }

            // each group takes a header row plus five detail rows
            for(int group = 0; group < 4; ++group) {
               int rowY;
               // A group's header is row group * 6 and is drawn only when it lies inside the
               // window.
               if ((rowY = top + (group * 6 - this.scrollOffset) * this.game.hud.lineHeight) >= top && rowY + this.game.hud.lineHeight < height - 60 + top) {
                  this.game.hud.uiPainter.drawNumberAligned(graphics, (long)(group + 1), 23, 26 + rowY + ((this.game.hud.lineHeight - 9) >> 1), (byte)2, (byte)8);
                  int color = HudRenderer.gradientColors[this.game.scene.items[tabKind][group].kind];
                  this.textBuilder.delete(0, this.textBuilder.length());
                  this.textBuilder.append(this.game.scene.items[tabKind][group].label);
                  // selected is an absolute row: group * 6 for a header and group * 6 + field + 1
                  // for a field. Group 2, field 3 is row 15, drawn on screen row 5 when
                  // scrollOffset is 10.
                  if (this.selected == group * 6) {
                     if (this.game.hud.font.stringWidth(this.textBuilder.toString()) < width - 38) {
                        this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 25, 26 + rowY, color, this.game.hud.font, false);
                     } else {
                        this.game.hud.uiPainter.drawScrollingText(graphics, this.textBuilder.toString(), 25, 26 + rowY, color, this.game.hud.font, width - 38, 0);
                     }
                  } else {
                     graphics.setClip(25, 26 + rowY, width - 38, this.game.hud.lineHeight);
                     this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 25, 26 + rowY, color, this.game.hud.font, false);
                     this.game.hud.resetClip();
                  }
               }

               for(int field = 0; field < 5; ++field) {
                  int fieldY;
                  // Field rows 1 to 5 of a group each draw a label and, after it, the value for
                  // that field.
                  if ((fieldY = top + (group * 6 + field + 1 - this.scrollOffset) * this.game.hud.lineHeight) >= top && fieldY + this.game.hud.lineHeight <= height - 60 + top) {
                     int color = HudRenderer.gradientColors[this.game.scene.items[tabKind][group].kind];
                     String label = null;
                     switch (field) {
                        case 0:
                           label = Strings.texts[81];
                           break;
                        case 1:
                           label = Strings.texts[82];
                           break;
                        case 2:
                           label = Strings.texts[83];
                           break;
                        case 3:
                           label = Strings.texts[84];
                           break;
                        case 4:
                           label = Strings.texts[85];
                           break;
                        default:
                           break;
                     }

                     this.game.hud.uiPainter.drawOutlinedText(graphics, label, 25, 26 + fieldY, color, this.game.hud.font, false);
                     this.textBuilder.delete(0, this.textBuilder.length());
                     int labelWidth = this.game.hud.font.stringWidth(label);
                     switch (field) {
                        case 0:
                           this.textBuilder.append(this.game.scene.items[tabKind][group].levelId).append(Strings.texts[0]);
                           break;
                        case 1:
                           this.textBuilder.append(this.game.scene.items[tabKind][group].time).append(Strings.texts[0]);
                           break;
                        case 2:
                           // rank is 1-based for qualityLevels here, whereas the list layout below
                           // indexes categoryNames by rank directly.
                           this.textBuilder.append(this.game.stringTable.qualityLevels[this.game.scene.items[tabKind][group].rank - 1]);
                           break;
                        case 3:
                           this.textBuilder.append(this.game.scene.items[tabKind][group].score).append(Strings.texts[80]);
                           break;
                        case 4:
                           // The fifth field shows both positions with their suffixes, separated
                           // by ' / '.
                           this.textBuilder.append(this.game.scene.items[tabKind][group].positions[0]).append(Strings.texts[86]).append(" / ");
                           this.textBuilder.append(this.game.scene.items[tabKind][group].positions[1]).append(Strings.texts[87]);
                           break;
                        default:
                           break;
                     }

                     if (this.selected == group * 6 + field + 1) {
                        if (this.game.hud.font.stringWidth(this.textBuilder.toString()) < width - 38 - labelWidth) {
                           this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 25 + labelWidth, 26 + fieldY, color, this.game.hud.font, false);
                        } else {
                           this.game.hud.uiPainter.drawScrollingText(graphics, this.textBuilder.toString(), 25 + labelWidth, 26 + fieldY, color, this.game.hud.font, width - 38 - labelWidth, 0);
                        }
                     } else {
                        graphics.setClip(25 + labelWidth, 26 + fieldY, width - 38 - labelWidth, this.game.hud.lineHeight);
                        this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 25 + labelWidth, 26 + fieldY, color, this.game.hud.font, false);
                        this.game.hud.resetClip();
                     }
                  }
               }
            }

            return;
         }

         // The other kinds are plain lists with one row per item; maxScroll becomes the last index
         // when it is not set.
         if (this.maxScroll == 0) {
            this.maxScroll = this.game.scene.items[tabKind].length - 1;
         }

         for(int row = 0; row < this.visibleRows; ++row) {
            if (row + this.scrollOffset > this.game.scene.items[tabKind].length - 1) {
               return;
            }

            this.game.hud.uiPainter.drawNumberAligned(graphics, (long)(row + this.scrollOffset + 1), 27, 26 + top + row * this.game.hud.lineHeight + ((this.game.hud.lineHeight - 9) >> 1), (byte)2, (byte)8);
            this.textBuilder.delete(0, this.textBuilder.length());
            this.textBuilder.append(this.game.scene.items[tabKind][row + this.scrollOffset].label).append("(");
            // The suffix inside the parentheses depends on the kind: time with text 0 for 0,
            // categoryNames[rank] for 1, 'Lv' and score for 2. Kind 3 returned above.
            switch (tabKind) {
               case 0:
                  this.textBuilder.append(this.game.scene.items[tabKind][row + this.scrollOffset].time).append(Strings.texts[0]).append(")");
                  break;
               case 1:
                  this.textBuilder.append(this.game.stringTable.categoryNames[this.game.scene.items[tabKind][row + this.scrollOffset].rank]).append(")");
                  break;
               case 2:
                  this.textBuilder.append("Lv").append(this.game.scene.items[tabKind][row + this.scrollOffset].score).append(")");
                  break;
               default:
                  break;
            }

            if (this.selected - this.scrollOffset == row) {
               // A selected row scrolls only when it is at least width - 58 px wide, but scrolling
               // and clipping use width - 45 px.
               if (this.game.hud.font.stringWidth(this.textBuilder.toString()) < width - 58) {
                  this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 31, 26 + top + row * this.game.hud.lineHeight, HudRenderer.gradientColors[this.game.scene.items[tabKind][row + this.scrollOffset].kind], this.game.hud.font, false);
               } else {
                  this.game.hud.uiPainter.drawScrollingText(graphics, this.textBuilder.toString(), 31, 26 + top + row * this.game.hud.lineHeight, HudRenderer.gradientColors[this.game.scene.items[tabKind][row + this.scrollOffset].kind], this.game.hud.font, width - 45, 0);
               }
            } else {
               graphics.setClip(31, 26 + top + row * this.game.hud.lineHeight, width - 45, this.game.hud.lineHeight);
               this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), 31, 26 + top + row * this.game.hud.lineHeight, HudRenderer.gradientColors[this.game.scene.items[tabKind][row + this.scrollOffset].kind], this.game.hud.font, false);
               this.game.hud.resetClip();
            }
         }
      }
   }

   private void drawTabs(Graphics graphics) {
      // The dialog shrinks to 106 px when the player has no title, which leaves out the three
      // title rows.
      int height = this.game.playerState.hasTitle ? 170 : 106;
      int x = ((this.screenWidth - 166) >> 1) + 6;
      int y = ((this.screenHeight - height - 35) >> 1) + 26;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, height, (byte)1);
      this.game.hud.uiPainter.drawScrollableText(graphics, this.lines, 14731927, x + 8, y + 4, 138, 66, 0, 7);
      if (this.game.playerState.hasTitle) {
         for(int i = 0; i < 3; ++i) {
            // titleRank is 1-based, so it must be at least 1 whenever hasTitle is set.
            String name = this.game.stringTable.titleNames[this.game.playerState.titleRank - 1][i];
            this.game.hud.uiPainter.drawBorderStrip(graphics, x + 36, y + 72 + i * 22, 83, (byte)0);
            this.game.hud.uiPainter.drawOutlinedText(graphics, name, x + 36 + ((83 - this.game.hud.font.stringWidth(name)) >> 1), y + 72 + i * 22 + ((22 - this.game.hud.lineHeight) >> 1), 16777215, this.game.hud.font, false);
            if (this.selected == i) {
               Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x - 2, y + 77 + i * 22, 43);
               Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 166 - 12 - 18, y + 77 + i * 22, 44);
               this.game.hud.resetClip();
            }
         }
      }
   }

   private void drawStatPage(Graphics graphics) {
      int x = ((this.screenWidth - 166) >> 1) + 6;
      int y = ((this.screenHeight - 170 - 35) >> 1) + 26;

      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      this.game.hud.uiPainter.drawCenteredText(graphics, Strings.texts[69], 14731927, x + 8, y + 4, 138, 26, 7);
      // Panel style 4 marks the field being edited and style 5 the other one.
      this.game.hud.uiPainter.drawPanel(graphics, x + 69, y + 33, 80, 17, this.selected == 0 ? 4 : 5);
      this.game.hud.uiPainter.drawPanel(graphics, x + 69, y + 55, 80, 17, this.selected == 1 ? 4 : 5);

      // Both labels start at the x computed from text 72's width, so text 73 ends 3 px before its
      // field only when the two texts are the same width.
      int labelW = this.game.hud.font.stringWidth(Strings.texts[72]);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 69 - labelW - 25, y + 36 + this.selected * 22, 43);

      this.game.hud.resetClip();
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[72], x + 69 - labelW - 3, y + 31 + ((22 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[73], x + 69 - labelW - 3, y + 53 + ((22 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);
      if (this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, x + 69 + 75, y + 37 + this.selected * 22, 1, 9, 16777215, -1);
      }

      // Both fields show stored amounts; the live input is not drawn on this page.
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.amounts[0], x + 69 + 75, y + 37, (byte)2, (byte)8);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.amounts[1], x + 69 + 75, y + 59, (byte)2, (byte)8);

      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 76, 155);
      this.game.hud.uiPainter.drawBox(graphics, x, y + 78, 154, 61, 11772532, -1);
      // The lines wrapped by setState fill the area under the fields.
      this.game.hud.uiPainter.drawScrollableText(graphics, this.lines, 8672026, x, y + 79, 154, 60, 0, -1);
   }

   private void drawAttributes(Graphics graphics) {
      int x = ((this.screenWidth - 166) >> 1) + 6;
      int y = ((this.screenHeight - 170 - 35) >> 1) + 26;

      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      this.game.hud.uiPainter.drawCenteredText(graphics, Strings.texts[65], 14731927, x + 8, y + 4, 138, 26, 7);

      this.game.hud.uiPainter.drawPanel(graphics, x + 105, y + 33, 32, 17, this.selected == 0 ? 4 : 5);
      this.game.hud.uiPainter.drawPanel(graphics, x + 105, y + 55, 32, 17, this.selected == 1 ? 4 : 5);

      this.game.hud.uiPainter.drawOutlinedText(graphics, "%", x + 138, y + 31 + ((22 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);
      this.game.hud.uiPainter.drawOutlinedText(graphics, "%", x + 138, y + 53 + ((22 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);

      int labelW = this.game.hud.font.stringWidth(Strings.texts[66]);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 105 - labelW - 25, y + 36 + this.selected * 22, 43);

      this.game.hud.resetClip();
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[66], x + 105 - labelW - 3, y + 31 + ((22 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[67], x + 105 - labelW - 3, y + 53 + ((22 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);
      if (this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, x + 105 + 27, y + 37 + this.selected * 22, 1, 9, 16777215, -1);
      }

      // The field being edited shows the live input, and the other shows its stored entry in
      // values.
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.selected == 0 ? this.input.getValue() : this.values[0], x + 105 + 27, y + 37, (byte)2, (byte)8);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.selected == 1 ? this.input.getValue() : this.values[1], x + 105 + 27, y + 59, (byte)2, (byte)8);

      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 76, 155);
      this.game.hud.uiPainter.drawBox(graphics, x, y + 78, 154, 61, 11772532, -1);

      this.textBuilder.delete(0, this.textBuilder.length());
      // The area under the fields shows playerState.posX and posY, each as a percentage, and then
      // message.
      this.textBuilder.append(Strings.texts[66]).append(this.game.playerState.posX).append("%");

      String hpStr = this.textBuilder.toString();
      this.game.hud.uiPainter.drawOutlinedText(graphics, hpStr, x + 12, y + 79 + ((20 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);

      this.textBuilder.delete(0, this.textBuilder.length());
      this.textBuilder.append(Strings.texts[67]).append(this.game.playerState.posY).append("%");

      String mpStr = this.textBuilder.toString();
      this.game.hud.uiPainter.drawOutlinedText(graphics, mpStr, x + 12, y + 99 + ((20 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);
      this.game.hud.uiPainter.drawOutlinedText(graphics, this.message, x + 12, y + 119 + ((20 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);
   }

   private void drawSettings(Graphics graphics) {
      int x = ((this.screenWidth - 166) >> 1) + 6;
      int y = ((this.screenHeight - 170 - 35) >> 1) + 26;

      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      this.game.hud.uiPainter.drawCenteredText(graphics, Strings.texts[61], 14731927, x + 8, y + 3, 138, 26, 7);

      this.game.hud.uiPainter.drawPanel(graphics, x + 60, y + 32, 80, 17, this.selected == 0 ? 4 : 5);
      this.game.hud.uiPainter.drawPanel(graphics, x + 60, y + 51, 80, 17, this.selected == 1 ? 4 : 5);

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 17, y + 36 + this.selected * 19, 43);
      Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 42, y + 36, 11, 11, 407, 0);
      Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 42, y + 55, 11, 11, 418, 0);

      this.game.hud.resetClip();
      if (this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, x + 105 + 27, y + 36 + this.selected * 19, 1, 9, 16777215, -1);
      }

      // The edited field shows the input and the other shows 0; the two rows are 19 px apart.
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.selected == 0 ? this.input.getValue() : 0L, x + 105 + 27, y + 36, (byte)2, (byte)8);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.selected == 0 ? 0L : this.input.getValue(), x + 105 + 27, y + 55, (byte)2, (byte)8);

      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 70, 155);
      this.game.hud.uiPainter.drawBox(graphics, x, y + 72, 154, 67, 11772532, -1);
      this.game.hud.uiPainter.drawOutlinedText(graphics, this.message, x + 12, y + 73 + ((22 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);

      this.textBuilder.delete(0, this.textBuilder.length());
      // bankMoney and endTime follow texts 63 and 64, each with the text 0 suffix.
      this.textBuilder.append(Strings.texts[63]).append(this.game.worldMap.mapView.bankMoney).append(Strings.texts[0]);
      this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), x + 12, y + 95 + ((22 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);

      this.textBuilder.delete(0, this.textBuilder.length());
      this.textBuilder.append(Strings.texts[64]).append(this.game.worldMap.mapView.endTime).append(Strings.texts[0]);
      this.game.hud.uiPainter.drawOutlinedText(graphics, this.textBuilder.toString(), x + 12, y + 117 + ((22 - this.game.hud.lineHeight) >> 1), 6297600, this.game.hud.font, false);
   }

   private void drawLevelPage(Graphics graphics) {
      int x = ((this.screenWidth - 166) >> 1) + 6;
      int y = ((this.screenHeight - 170 - 35) >> 1) + 26;

      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      this.game.hud.uiPainter.drawPanel(graphics, x + 8, y + 2, 137, 48, 7);

      this.textBuilder.delete(0, this.textBuilder.length());
      // tabIndex indexes itemNames, data and flags alike, so it must be valid for all three.
      this.textBuilder.append(this.game.stringTable.itemNames[this.tabIndex]).append("(LV").append(this.game.playerState.data[this.tabIndex]).append(")");

      String title = this.textBuilder.toString();
      this.game.hud.uiPainter.drawOutlinedText(graphics, title, x + 8 + ((137 - this.game.hud.font.stringWidth(title)) >> 1), y + 5 + 24 - this.game.hud.lineHeight, 14731927, this.game.hud.font, false);

      // The gauge shows flags[tabIndex] against a maximum of 100.
      this.game.hud.uiPainter.drawGauge(graphics, x + 28, y + 35, 100, 5, this.game.playerState.flags[this.tabIndex], 100, (byte)2);

      // mode 0 shows endTime under text 111; any other mode shows playerState.points under text
      // 59.
      this.game.hud.uiPainter.drawOutlinedText(graphics, this.mode == 0 ? Strings.texts[111] : Strings.texts[59], x + 15, y + 50 + ((24 - this.game.hud.lineHeight) >> 1), 6172206, this.game.hud.font, false);

      this.game.hud.uiPainter.drawBox(graphics, x + 24, y + 74, 105, 15, 11772532, -1);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.mode == 0 ? this.game.worldMap.mapView.endTime : this.game.playerState.points, x + 125, y + 77, (byte)2, (byte)8);

      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[60], x + 15, y + 90 + ((24 - this.game.hud.lineHeight) >> 1), 6172206, this.game.hud.font, false);

      this.game.hud.uiPainter.drawBorderStrip(graphics, x + 13, y + 115, 126, (byte)2);
      this.game.hud.uiPainter.drawBox(graphics, x + 34, y + 118, 85, 13, 0, -1);

      if (this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, x + 115, y + 120, 1, 9, 16777215, -1);
      }

      this.game.hud.uiPainter.drawNumberAligned(graphics, this.input.getValue(), x + 114, y + 120, (byte)2, (byte)8);
   }

   private void drawMenuList(Graphics graphics) {
      int x = ((this.screenWidth - 166) >> 1) + 6;
      int y = ((this.screenHeight - 170 - 35) >> 1) + 26;

      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);

      // Centres visibleRows rows of 24 px in 140 px: five rows give (140 - 120) / 2 = 10.
      int startY = (140 - 24 * this.visibleRows) >> 1;

      this.game.hud.uiPainter.drawBox(graphics, x, y + startY + (this.selected - this.scrollOffset) * 24, 154, 24, 5983038, -1);

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x - 2, y + startY + (this.selected - this.scrollOffset) * 24 + 6, 43);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 166 - 12 - 18, y + startY + (this.selected - this.scrollOffset) * 24 + 6, 44);

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 77 - 4, y + startY - 7, 53);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 77 - 4, y + startY + 24 * this.visibleRows + 2, 52);

      this.game.hud.resetClip();

      for (int i = 0; i < this.visibleRows; ++i) {
         // Only itemNames 0 to 10 are drawn, the selected row's name in one colour and the others
         // in another.
         if (i + this.scrollOffset < 11) {
            this.game.hud.uiPainter.drawOutlinedText(graphics, this.game.stringTable.itemNames[i + this.scrollOffset],
               x + ((154 - this.game.hud.font.stringWidth(this.game.stringTable.itemNames[i + this.scrollOffset])) >> 1),
               y + startY + i * 24 + ((24 - this.game.hud.lineHeight) >> 1),
               i + this.scrollOffset == this.selected ? 16777215 : 6172206,
               this.game.hud.font, false);
         }
      }
   }

   /**
    * Draws 15 slots as a 5 by 3 grid. kind 0 reads slots starting at (page - 1) * 15, while kind 1
    * always reads from index 0.
    */
   private void drawItemGrid(Graphics graphics, int kind, ClientItem[] slots, InventoryManager inventory) {
      int x = (this.screenWidth - 166) >> 1;
      int y = (this.screenHeight - 170 - 35) >> 1;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)0);
      this.game.hud.uiPainter.drawBorderStrip(graphics, x + 20, y + 2, 60, (byte)1);
      if (kind == 0) {
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 45, y + 7, 11, 11, 506, 0);
      } else {
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 45, y + 7, 11, 11, 517, 0);
      }

      this.game.hud.resetClip();
      x += 6;
      y += 26;
      graphics.setColor(11772532);
      graphics.fillRect(x, y + 38, 154, 77);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 36, 154);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 115, 154);
      graphics.setColor(11772532);
      graphics.fillRect(x + 37, y + 4, 100, 13);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 20, y + 6, 95);
      // The header shows endTime, then pageCount against capacity with a separator image between
      // them.
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.game.worldMap.mapView.endTime, x + 130, y + 6, (byte)2, (byte)8);
      this.game.hud.uiPainter.drawPanel(graphics, x + 37, y + 19, 40, 15, 6);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 20, y + 20, 71);
      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)inventory.pageCount, x + 55, y + 23, (byte)2, (byte)10);
      Painter.drawImageClipped(graphics, this.game.stringTable.digitsTiny, x + 55, y + 23, 4, 7, 40, 0);
      this.game.hud.uiPainter.drawNumber(graphics, (long)inventory.capacity, x + 62, y + 23, (byte)10);

      for(int col = 0; col < 5; ++col) {
         for(int row = 0; row < 3; ++row) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 18 + col * 23, y + 43 + row * 23, 39);
         }
      }

      this.game.hud.resetClip();
      int pages;
      if (kind == 0) {
         // The page count is the ceiling of count / 15: pageCount 31 gives 2 + 1 = 3, and
         // pageCount 30 gives 2.
         pages = inventory.pageCount / 15 + (inventory.pageCount % 15 > 0 ? 1 : 0);
      } else {
         pages = inventory.stage / 15 + (inventory.stage % 15 > 0 ? 1 : 0);
      }

      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, x + 138, y + 42, 69, pages, this.page - 1);
      int count = 0;
      if (!this.game.loading && slots != null) {
         count = slots.length;

         for(byte row = 0; row < 3; ++row) {
            for(byte col = 0; col < 5; ++col) {
               int index;
               // A slot is drawn only when its index is below slots.length and the entry is not
               // null; page 2, row 1, column 3 reads index 8 + 15 = 23.
               if ((index = row * 5 + col + (kind == 0 ? (this.page - 1) * 15 : 0)) < count && slots[index] != null) {
                  this.game.hud.uiPainter.drawItemBadges(graphics, x + 18 + 2 + col * 23, y + 43 + 2 + row * 23, slots[index]);
               }
            }
         }
      }

      this.game.hud.resetClip();
      this.game.hud.uiPainter.drawPulseCorners(graphics, x + 19 + this.gridIndex % 5 * 23, y + 44 + this.gridIndex / 5 * 23, 17, 17);
      int selectedIndex;
      // Details for the item under the cursor are drawn only when it exists and the bottom HUD is
      // absent or hidden.
      if ((selectedIndex = this.gridIndex + (kind == 0 ? (this.page - 1) * 15 : 0)) < count && slots != null && slots[selectedIndex] != null && (this.game.hud.hudBottom == null || !this.game.hud.hudBottom.visible)) {
         this.game.hud.uiPainter.drawItemCell(graphics, x + 18 - 1 + this.gridIndex % 5 * 23 + 10, y + 43 - 1 + this.gridIndex / 5 * 23 + 10, slots[selectedIndex]);
      }

      // Footer: stage, a separator image, then phase.
      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)inventory.stage, x + 126, y + 124, (byte)2, (byte)7);
      Painter.drawImageClipped(graphics, this.game.stringTable.digitsWide, x + 126, y + 124, 4, 7, 40, 0);
      this.game.hud.uiPainter.drawNumber(graphics, (long)inventory.phase, x + 132, y + 124, (byte)7);
   }

   private void drawTabStrip(Graphics graphics, int kind) {
      // The height is 40 px plus 22 px per row, so six rows give 172.
      int height = 40 + this.visibleRows * 22;
      int x = (this.screenWidth - 114) >> 1;
      int y = (this.screenHeight - height - 33) >> 1;
      this.game.hud.uiPainter.drawDialogFrame(graphics, x, y, 114, height, (byte)1);
      x += 6;
      y += 26;

      for(int row = 0; row < this.visibleRows; ++row) {
         // Border style 4 marks the selected row and style 1 the rest; the icons come from the
         // table chosen by kind, at row + scrollOffset.
         this.game.hud.uiPainter.drawBorderStrip(graphics, x + 21 - 1, y + 5 + row * 22, 60, this.selected - this.scrollOffset == row ? (byte)4 : (byte)1);
         if (kind == 0) {
            Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 51 - 15, y + 5 + row * 22 + 5, 11, 11, this.frameSpritesA[row + this.scrollOffset][0] * 11, 0);
            Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 51 + 4, y + 5 + row * 22 + 5, 11, 11, this.frameSpritesA[row + this.scrollOffset][1] * 11, 0);
         } else if (kind == 1) {
            Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 51 - 15, y + 5 + row * 22 + 5, 11, 11, this.frameSpritesB[row + this.scrollOffset][0] * 11, 0);
            Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 51 + 4, y + 5 + row * 22 + 5, 11, 11, this.frameSpritesB[row + this.scrollOffset][1] * 11, 0);
         } else {
            // The three-icon test uses the screen row, so it matches frameSpritesC row 1 only
            // while scrollOffset is 0, as setState leaves it.
            if (row == 1) {
               for(int icon = 0; icon < 3; ++icon) {
                  Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 21 + 11 + icon * 13, y + 5 + row * 22 + 5, 11, 11, this.frameSpritesC[row + this.scrollOffset][icon] * 11, 0);
               }
               continue;
            }

            Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 51 - 15, y + 5 + row * 22 + 5, 11, 11, this.frameSpritesC[row + this.scrollOffset][0] * 11, 0);
            Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 51 + 4, y + 5 + row * 22 + 5, 11, 11, this.frameSpritesC[row + this.scrollOffset][1] * 11, 0);
         }
      }

      // The scroll arrows blink in the caret's cycle and show only when maxScroll is at least
      // visibleRows - 1. Up shows past the first row and down while scrollOffset <= maxScroll -
      // visibleRows; maxScroll 7 with six rows shows down at offsets 0 and 1.
      if (this.maxScroll >= this.visibleRows - 1 && this.game.frameStart % 800L < 400L) {
         if (this.scrollOffset > 0) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 47, y + 1, 53);
         }

         if (this.scrollOffset <= this.maxScroll - this.visibleRows) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 47, y + 5 + this.visibleRows * 22, 52);
         }
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x - 2, y + 5 + (this.selected - this.scrollOffset) * 22 + 5, 43);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 102 - 18, y + 5 + (this.selected - this.scrollOffset) * 22 + 5, 44);
      this.game.hud.resetClip();
   }

   private void drawBattlePrompt(Graphics graphics) {
      int x = ((this.screenWidth - 166) >> 1) + 6;
      int y = ((this.screenHeight - 170 - 35) >> 1) + 26;

      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      this.game.hud.uiPainter.drawCenteredText(graphics, Strings.texts[258], 14731927, x + 8, y + 6, 138, 30, 7);
      // status 0 shows text 259, and any other value shows text 260.
      this.game.hud.uiPainter.drawCenteredText(graphics, Strings.texts[this.game.objectList.status == 0 ? 259 : 260], 16777215, x + 27, y + 42, 100, 25, 4);
      this.game.hud.uiPainter.drawScrollableText(graphics, this.lines, 8672026, x + 13, y + 67, 128, 48, 0, -1);
      this.game.hud.uiPainter.drawBorderStrip(graphics, x + 13, y + 115, 128, (byte)2);
      this.game.hud.uiPainter.drawBox(graphics, x + 34, y + 118, 85, 13, 0, -1);
      if (this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, x + 115, y + 120, 1, 9, 16777215, -1);
      }

      this.game.hud.uiPainter.drawNumberAligned(graphics, this.input.getValue(), x + 114, y + 120, (byte)2, (byte)8);
   }

   /**
    * Draws a grid: kind and slot pick the two header icons, the header shows the currency chosen
    * from the offer under the cursor, and offers fills the 15 cells.
    */
   private void drawCharacterDetail(Graphics graphics, int kind, int slot, InventoryManager inventory) {
      int x = (this.screenWidth - 166) >> 1;
      int y = (this.screenHeight - 170 - 35) >> 1;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)0);
      this.game.hud.uiPainter.drawBorderStrip(graphics, x + 20, y + 2, 60, (byte)1);
      if (kind == 0) {
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 35, y + 7, 11, 11, this.frameSpritesA[slot][0] * 11, 0);
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 54, y + 7, 11, 11, this.frameSpritesA[slot][1] * 11, 0);
      } else if (kind == 1) {
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 35, y + 7, 11, 11, this.frameSpritesB[slot][0] * 11, 0);
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 54, y + 7, 11, 11, this.frameSpritesB[slot][1] * 11, 0);
      } else if (kind == 2) {
         if (slot == 1) {
            for(int icon = 0; icon < 3; ++icon) {
               Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 31 + icon * 13, y + 7, 11, 11, this.frameSpritesC[slot][icon] * 11, 0);
            }
         } else {
            Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 35, y + 7, 11, 11, this.frameSpritesC[slot][0] * 11, 0);
            Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 54, y + 7, 11, 11, this.frameSpritesC[slot][1] * 11, 0);
         }
      } else {
         // Any kind above 2 uses two fixed icons at source x 484 and 495.
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 35, y + 7, 11, 11, 484, 0);
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 54, y + 7, 11, 11, 495, 0);
      }

      this.game.hud.resetClip();
      x += 6;
      y += 26;
      graphics.setColor(11772532);
      graphics.fillRect(x, y + 38, 154, 77);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 36, 154);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 115, 154);
      graphics.setColor(11772532);
      graphics.fillRect(x + 37, y + 4, 100, 13);
      // The currency shown follows the selected shop item's priceType: 2 shows tmptimenum and
      // 1 shows honor. Other positive values draw nothing, while no item, or a priceType of 0 or
      // less, shows gold.
      if (inventory.offers != null && inventory.offers[this.gridIndex] != null && inventory.offers[this.gridIndex].price > 0) {
         if (inventory.offers[this.gridIndex].price == 2) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 21, y + 6, 93);
            this.game.hud.uiPainter.drawNumberAligned(graphics, this.game.tmptimenum, x + 130, y + 6, (byte)2, (byte)8);
         } else if (inventory.offers[this.gridIndex].price == 1) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 21, y + 6, 94);
            this.game.hud.uiPainter.drawNumberAligned(graphics, this.game.worldMap.mapView.faceTime, x + 130, y + 6, (byte)2, (byte)8);
         }
      } else {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 21, y + 6, 95);
         this.game.hud.uiPainter.drawNumberAligned(graphics, this.game.worldMap.mapView.endTime, x + 130, y + 6, (byte)2, (byte)8);
      }

      this.game.hud.uiPainter.drawPanel(graphics, x + 37, y + 19, 40, 15, 6);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 20, y + 20, 71);
      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)inventory.pageCount, x + 55, y + 23, (byte)2, (byte)10);
      Painter.drawImageClipped(graphics, this.game.stringTable.digitsTiny, x + 55, y + 23, 4, 7, 40, 0);
      this.game.hud.uiPainter.drawNumber(graphics, (long)inventory.capacity, x + 62, y + 23, (byte)10);

      for(int col = 0; col < 5; ++col) {
         for(int row = 0; row < 3; ++row) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 18 + col * 23, y + 43 + row * 23, 39);
         }
      }

      this.game.hud.resetClip();
      // The scrollbar has inventory.page positions and marks page - 1.
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, x + 138, y + 42, 69, inventory.page, this.page - 1);
      if (inventory.offers != null) {
         for(byte row = 0; row < 3; ++row) {
            for(byte col = 0; col < 5; ++col) {
               // offers is read by cell index alone, with no page offset, so it must have at least
               // 15 entries when set.
               this.game.hud.uiPainter.drawItemSlot(graphics, x + 18 + 2 + col * 23, y + 43 + 2 + row * 23, inventory.offers[row * 5 + col]);
            }
         }
      }

      // Only selected 0 draws the grid cursor and the details of offers[gridIndex].
      if (this.selected == 0) {
         this.game.hud.uiPainter.drawPulseCorners(graphics, x + 19 + this.gridIndex % 5 * 23, y + 44 + this.gridIndex / 5 * 23, 17, 17);
         if (inventory.offers != null && (this.game.hud.hudBottom == null || !this.game.hud.hudBottom.visible)) {
            this.game.hud.uiPainter.drawItemInfo(graphics, x + 18 - 1 + this.gridIndex % 5 * 23 + 10, y + 43 - 1 + this.gridIndex / 5 * 23 + 10, inventory.offers[this.gridIndex]);
         }
      }

      // The test reduces to slotTag == 2 and slot != 1, in which case only the page number shows.
      // Otherwise a label image is drawn and, when selected is 1, a highlighted input takes the
      // page number's place.
      if (this.game.objectList.slotTag == 2 && (this.game.objectList.slotTag != 2 || slot != 1)) {
         this.game.hud.uiPainter.drawNumberAligned(graphics, (long)this.page, x + 121, y + 124, (byte)2, (byte)7);
      } else {
         graphics.setColor(11108629);
         graphics.fillRect(x + 15, y + 121, 60, 13);
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 18, y + 122, 55, 11, 528, 0);
         this.game.hud.resetClip();
         if (this.selected == 1) {
            graphics.setColor(5984048);
            graphics.fillRect(x + 77, y + 121, 44, 13);
            if (this.game.frameStart % 800L < 400L) {
               this.game.hud.uiPainter.drawBox(graphics, x + 119, y + 124, 1, 7, 16777215, -1);
            }

            if (this.input != null) {
               this.game.hud.uiPainter.drawNumberAligned(graphics, this.input.getValue(), x + 121, y + 124, (byte)2, (byte)10);
            }
         } else {
            this.game.hud.uiPainter.drawNumberAligned(graphics, (long)this.page, x + 121, y + 124, (byte)2, (byte)7);
         }
      }

      Painter.drawImageClipped(graphics, this.game.stringTable.digitsWide, x + 121, y + 124, 4, 7, 40, 0);
      this.game.hud.uiPainter.drawNumber(graphics, (long)inventory.page, x + 127, y + 124, (byte)7);
   }

   /**
    * Draws the four queue slots above a paged 5 by 3 item grid. selected 0 puts the cursor on the
    * queue at subIndex, and any other value puts it on the grid at gridIndex.
    */
   private void drawStatSummary(Graphics graphics) {
      int x = (this.screenWidth - 166) >> 1;
      int y = (this.screenHeight - 170 - 35) >> 1;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);
      x += 6;
      y += 26;
      // The title bar behind message is the text width plus 20 px, centred in the 154 px content
      // area.
      int titleW = this.game.hud.font.stringWidth(this.message);
      graphics.setColor(11108629);
      graphics.fillRect(x + ((154 - titleW) >> 1) - 10, y + 2 + ((24 - this.game.hud.lineHeight) >> 1), titleW + 20, this.game.hud.lineHeight);
      this.game.hud.uiPainter.drawOutlinedText(graphics, this.message, x + ((154 - titleW) >> 1), y + 2 + ((24 - this.game.hud.lineHeight) >> 1), 16777215, this.game.hud.font, false);

      for(byte i = 0; i < 4; ++i) {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 22 + i * 31, y + 26, 39);
      }

      this.game.hud.resetClip();
      graphics.setColor(11772532);
      graphics.fillRect(x, y + 50, 154, 77);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 48, 154);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 127, 154);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 2, y + 60, 71);

      for(int col = 0; col < 5; ++col) {
         for(int row = 0; row < 3; ++row) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 18 + col * 23, y + 55 + row * 23, 39);
         }
      }

      this.game.hud.resetClip();
      // The scrollbar has pageCount / 15 + 1 positions: pageCount 15 gives 2 and 14 gives 1.
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, x + 138, y + 54, 69, this.game.objectList.pageCount / 15 + 1, this.page - 1);

      for(byte row = 0; row < 3; ++row) {
         for(byte col = 0; col < 5; ++col) {
            // items is read with a page offset, so it must hold at least page * 15 entries.
            this.game.hud.uiPainter.drawItemSlot(graphics, x + 18 + 2 + col * 23, y + 55 + 2 + row * 23, this.game.objectList.items[row * 5 + col + (this.page - 1) * 15]);
         }
      }

      // Only the first itemCount queue entries are drawn, so queue must hold that many whenever it
      // is set.
      for(int i = 0; i < this.game.objectList.itemCount; ++i) {
         if (this.game.objectList.queue != null) {
            this.game.hud.uiPainter.drawItemSlot(graphics, x + 22 + i * 31 + 2, y + 26 + 2, this.game.objectList.queue[i]);
         }
      }

      if (this.selected == 0) {
         this.game.hud.uiPainter.drawPulseCorners(graphics, x + 23 + this.subIndex * 31, y + 27, 17, 17);
         if (this.game.objectList.queue != null) {
            this.game.hud.uiPainter.drawItemInfo(graphics, x + 22 + this.subIndex * 31 + 10, y + 26 + 10, this.game.objectList.queue[this.subIndex]);
         }
      } else {
         this.game.hud.uiPainter.drawPulseCorners(graphics, x + 19 + this.gridIndex % 5 * 23, y + 56 + this.gridIndex / 5 * 23, 17, 17);
         // The item index adds (page - 1) * 15, like the grid cells above.
         int index = this.gridIndex + (this.page - 1) * 15;
         this.game.hud.uiPainter.drawItemCell(graphics, x + 18 - 1 + this.gridIndex % 5 * 23 + 10, y + 55 - 1 + this.gridIndex / 5 * 23 + 10, this.game.objectList.items[index]);
      }

      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)this.game.objectList.pageCount, x + 126, y + 130, (byte)2, (byte)7);
      Painter.drawImageClipped(graphics, this.game.stringTable.digitsWide, x + 126, y + 130, 4, 7, 40, 0);
      this.game.hud.uiPainter.drawNumber(graphics, (long)this.game.objectList.capacity, x + 132, y + 130, (byte)7);
   }

   private void drawChoiceMenu(Graphics graphics) {
      int x = ((this.screenWidth - 166) >> 1) + 6;
      int y = ((this.screenHeight - 170 - 35) >> 1) + 26;

      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);

      // Field 0 is a choice panel whose text follows objectList.status; it takes panel style 4
      // when selected.
      this.game.hud.uiPainter.drawCenteredText(graphics, Strings.texts[this.game.objectList.status == 0 ? 259 : 260], 13678262, x + 27, y + 6, 100, 25, this.selected == 0 ? 4 : 5);

      graphics.setColor(6172206);
      graphics.drawString(Strings.texts[308], x + ((154 - this.game.hud.font.stringWidth(Strings.texts[308])) >> 1), y + 36 + ((24 - this.game.hud.lineHeight) >> 1), 20);
      this.game.hud.uiPainter.drawPanel(graphics, x + 27, y + 60, 100, 25, this.selected == 1 ? 4 : 5);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.amounts[0], x + 77, y + 60 + 8, (byte)1, (byte)8);

      graphics.setColor(6172206);
      graphics.drawString(Strings.texts[307], x + ((154 - this.game.hud.font.stringWidth(Strings.texts[307])) >> 1), y + 88 + ((24 - this.game.hud.lineHeight) >> 1), 20);
      this.game.hud.uiPainter.drawBorderStrip(graphics, x + 13, y + 112, 128, (byte)2);
      // Arrows flank field 0 or field 1 when selected, while field 2, the input box, gets a
      // highlight colour and the blinking caret.
      this.game.hud.uiPainter.drawBox(graphics, x + 34, y + 115, 85, 13, this.selected == 2 ? 10561846 : 0, -1);

      if (this.selected == 0) {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 6, y + 6 + 7, 44);
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 154 - 25, y + 6 + 7, 43);
      } else if (this.selected == 1) {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 6, y + 60 + 7, 44);
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 154 - 25, y + 60 + 7, 43);
      } else if (this.selected == 2 && this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, x + 115, y + 117, 1, 9, 16777215, -1);
      }

      this.game.hud.uiPainter.drawNumberAligned(graphics, this.input.getValue(), x + 114, y + 117, (byte)2, (byte)8);
   }

   private void drawGoldBar(Graphics graphics) {
      int labelW;
      // The inner block is text 264's width plus 80 px, centred on the screen.
      int width = (labelW = this.game.hud.font.stringWidth(Strings.texts[264])) + 80;
      int x = (this.screenWidth - width) >> 1;
      int y = (this.screenHeight - 100) >> 1;
      this.game.hud.uiPainter.drawPanel(graphics, 0, y, this.screenWidth, 100, 2);

      graphics.setColor(5983038);
      graphics.fillRect(x, y + 36, width, 24);
      graphics.fillRect(x, y + 62, width, 24);

      graphics.setColor(12236470);
      // The total shown is amounts[0] times GameConfig.comboWindow, as a long: 3 and 20 would give
      // 60.
      long total = this.amounts[0] * GameConfig.comboWindow;

      graphics.drawString(new StringBuffer(String.valueOf(Strings.texts[263])).append(total).append(Strings.texts[0]).toString(), x + 35, y + 12 + ((24 - this.game.hud.lineHeight) >> 1), 20);
      graphics.drawString(Strings.texts[264], x + 5, y + 36 + ((24 - this.game.hud.lineHeight) >> 1), 20);
      graphics.drawString(Strings.texts[265], x + 5, y + 62 + ((24 - this.game.hud.lineHeight) >> 1), 20);

      graphics.setColor(0);
      graphics.fillRect(x + 22 + labelW, y + 40, 47, 15);
      graphics.fillRect(x + 5 + labelW, y + 66, 70, 15);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 14 + labelW, y + 44, 96);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 71 + labelW, y + 44, 97);

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 10, y + 14, 39);
      // InventoryManager.sharedItem must be set; its icon and value are drawn beside the total.
      Painter.drawImageClipped(graphics, InventoryManager.sharedItem.icon, x + 12, y + 16, 16, 16, 0, 0);
      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)InventoryManager.sharedItem.value, x + 32, y + 28, (byte)2, (byte)0);
      // The arrow marks row 0 or row 1, 26 px apart, and the caret follows to the x of amounts[0]
      // or of the input.
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x - 17, y + 42 + this.selected * 26, 43);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.amounts[0], x + 66 + labelW, y + 43, (byte)2, (byte)8);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.input.getValue(), x + 72 + labelW, y + 69, (byte)2, (byte)8);

      if (this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, x + labelW + (this.selected == 0 ? 66 : 72), y + 43 + this.selected * 26, 1, 9, 16777215, -1);
      }

   }

   private void drawEquipScreen(Graphics graphics) {
      int x = (this.screenWidth - 140) >> 1;
      int y = (this.screenHeight - 172 - 30) >> 1;
      // The top panel holds the portrait, taken from portraitIcons at avatar * 20, plus accum,
      // four loadout cells and a toggle. The lower panel holds lastTick, four more loadout cells,
      // the item grid, endTime and the input.
      this.game.hud.uiPainter.drawPanel(graphics, x, y, 140, 52, 10);
      this.game.hud.uiPainter.drawPanel(graphics, x, y + 52, 140, 120, 10);
      this.game.hud.uiPainter.drawPanel(graphics, x + 5, y + 4, 30, 28, 9);
      Painter.drawImageClipped(graphics, this.game.stringTable.portraitIcons, x + 10, y + 8, 20, 20, this.game.objectList.avatar * 20, 0);
      this.game.hud.uiPainter.drawBox(graphics, x + 38, y + 4, 86, 9, 11108629, -1);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 48, y + 5, 138);
      this.game.hud.uiPainter.drawNumber(graphics, this.game.objectList.accum, x + 64, y + 5, (byte)10);

      for(int i = 0; i < 4; ++i) {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 38 + i * 22, y + 14, 39);
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 134, y + 16, 39);
      // When paused, a boxed sprite is drawn; otherwise another sprite.
      if (this.game.objectList.paused) {
         this.game.hud.uiPainter.drawBox(graphics, x + 137, y + 18, 14, 14, 0, -1);
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 138, y + 21, 59);
      } else {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 139, y + 21, 60);
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 21, y + 37, 95);
      this.game.hud.uiPainter.drawBox(graphics, x + 38, y + 35, 86, 13, 5984048, -1);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.game.objectList.lastTick, x + 115, y + 37, (byte)2, (byte)8);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 18, y + 62, 71);

      for(int i = 0; i < 4; ++i) {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 38 + i * 22, y + 57, 39);
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 134, y + 68, 39);
      // When not dirty, a box is drawn with a sprite that blinks on the opposite half-cycle,
      // frameStart % 800 above 400; when dirty, a different sprite is drawn steadily.
      if (!this.game.objectList.dirty) {
         this.game.hud.uiPainter.drawBox(graphics, x + 137, y + 71, 14, 14, 0, -1);
         if (this.game.frameStart % 800L > 400L) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 138, y + 73, 59);
         }
      } else {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 138, y + 73, 142);
      }

      this.game.hud.uiPainter.drawBox(graphics, x + 3, y + 78, 128, 66, 11772532, -1);
      // The scrollbar has pageCount / 15 + 1 positions, as in drawStatSummary.
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, x + 123, y + 86, 53, this.game.objectList.pageCount / 15 + 1, this.page - 1);

      for(int col = 0; col < 5; ++col) {
         for(int row = 0; row < 3; ++row) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 11 + col * 22, y + 80 + row * 21, 39);
         }
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 21, y + 150, 95);
      this.game.hud.uiPainter.drawBox(graphics, x + 38, y + 145, 86, 9, 11108629, -1);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.game.worldMap.mapView.endTime, x + 83, y + 146, (byte)1, (byte)10);
      this.game.hud.uiPainter.drawBox(graphics, x + 38, y + 155, 86, 13, 5984048, -1);
      this.game.hud.uiPainter.drawNumberAligned(graphics, this.input.getValue(), x + 120, y + 157, (byte)2, (byte)8);
      if (this.game.objectList.loadout != null) {
         for(byte i = 0; i < 4; ++i) {
            // loadout[4] to loadout[7] fill the top row of cells and loadout[0] to loadout[3] the
            // second row; each index is checked against loadout.length.
            if (i + 4 < this.game.objectList.loadout.length && this.game.objectList.loadout[i + 4] != null) {
               this.game.hud.uiPainter.drawItemBadges(graphics, x + 40 + i * 22, y + 16, this.game.objectList.loadout[i + 4]);
            }

            if (i < this.game.objectList.loadout.length && this.game.objectList.loadout[i] != null) {
               this.game.hud.uiPainter.drawItemBadges(graphics, x + 40 + i * 22, y + 59, this.game.objectList.loadout[i]);
            }
         }
      }

      ClientItem item = null;
      if (this.game.objectList.items != null) {
         for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 5; ++col) {
               item = null;
               // Grid cells are 22 by 21 px here, and each item index adds (page - 1) * 15 and is
               // checked against items.length.
               if (row * 5 + col + (this.page - 1) * 15 < this.game.objectList.items.length) {
                  item = this.game.objectList.items[row * 5 + col + (this.page - 1) * 15];
               }

               if (item != null) {
                  this.game.hud.uiPainter.drawItemBadges(graphics, x + 13 + col * 22, y + 82 + row * 21, item);
               }
            }
         }
      }

      this.game.hud.resetClip();
      // selected 0 and 1 are the two loadout rows, 2 is the item grid and 3 is the input.
      if (this.selected < 2) {
         // A subIndex of 4 or more moves the cursor to the side box instead of a loadout cell.
         if (this.subIndex >= 4) {
            this.game.hud.uiPainter.drawBlinkCorners(graphics, x + 135, y + 69, 17, 17, 16777215);
            return;
         }

         this.game.hud.uiPainter.drawBlinkCorners(graphics, x + 39 + this.subIndex * 22, y + 15 + this.selected * 43, 17, 17, 16777215);
         if (this.game.objectList.loadout != null) {
            // Row 0 maps to loadout[subIndex + 4] and row 1 to loadout[subIndex]: selected 0 with
            // subIndex 2 reads loadout[6].
            int slot = this.subIndex;
            if (this.selected == 0) {
               slot += 4;
            }

            if (slot < this.game.objectList.loadout.length) {
               this.game.hud.uiPainter.drawItemInfo(graphics, x + 38 + this.subIndex * 22 + 10, y + 14 + this.selected * 43 + 10, this.game.objectList.loadout[slot]);
               return;
            }
         }
      } else if (this.selected == 2) {
         int index;
         // A page below 1 would make the index negative, so it is clamped to 0.
         if ((index = this.gridIndex + (this.page - 1) * 15) < 0) {
            index = 0;
         }

         this.game.hud.uiPainter.drawBlinkCorners(graphics, x + 12 + this.gridIndex % 5 * 22, y + 81 + this.gridIndex / 5 * 21, 17, 17, 16777215);
         if (this.game.objectList.items != null && index < this.game.objectList.items.length) {
            this.game.hud.uiPainter.drawItemCell(graphics, x + 11 + this.gridIndex % 5 * 22 + 10, y + 80 + this.gridIndex / 5 * 21 + 10, this.game.objectList.items[index]);
            return;
         }
      } else if (this.selected == 3 && this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, x + 120, y + 157, 1, 9, 16777215, -1);
         // The input field draws the caret and an outline box around itself while it blinks on.
         this.game.hud.uiPainter.drawBox(graphics, x + 37, y + 154, 88, 15, -1, 16711680);
      }
   }

   private void drawSkillMenu(Graphics graphics) {
      int x = (this.screenWidth - 114) >> 1;
      int y = (this.screenHeight - 106 - 33) >> 1;

      this.game.hud.uiPainter.drawDialogFrame(graphics, x, y, 114, 106, (byte)1);
      x += 6;
      y += 26;

      for(int row = 0; row < 3; ++row) {
         // Each of the three rows is drawn with border style 4 when selected equals its index.
         this.game.hud.uiPainter.drawBorderStrip(graphics, x + 21 - 1, y + 5 + row * 22, 60, this.selected == row ? (byte)4 : (byte)1);

         for(int icon = 0; icon < 4; ++icon) {
            Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 51 - 23 + icon * 12, y + 5 + row * 22 + 5, 11, 11, this.frameSpritesD[row][icon] * 11, 0);
         }
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x - 2, y + 5 + this.selected * 22 + 5, 43);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 102 - 18, y + 5 + this.selected * 22 + 5, 44);
      this.game.hud.resetClip();
   }

   private void drawItemPage(Graphics graphics, ClientItem[] slots) {
      int x = (this.screenWidth - 166) >> 1;
      int y = (this.screenHeight - 170 - 35) >> 1;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)0);
      this.game.hud.uiPainter.drawBorderStrip(graphics, x + 20, y + 2, 60, (byte)1);

      for(int i = 0; i < 4; ++i) {
         // mode indexes frameSpritesD, which has three rows, so it must be 0 to 2.
         Painter.drawImageClipped(graphics, this.game.stringTable.buttonSheet, x + 28 + i * 12, y + 7, 11, 11, this.frameSpritesD[this.game.objectList.mode][i] * 11, 0);
      }

      this.game.hud.resetClip();
      x += 6;
      y += 26;
      graphics.setColor(11772532);
      graphics.fillRect(x, y + 38, 154, 77);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 36, 154);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 115, 154);
      this.game.hud.uiPainter.drawCenteredText(graphics, Strings.texts[312], 14731927, x + 10, y + 6, 134, 26, 7);

      for(int col = 0; col < 5; ++col) {
         for(int row = 0; row < 3; ++row) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 18 + col * 23, y + 43 + row * 23, 39);
         }
      }

      this.game.hud.resetClip();
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, x + 138, y + 42, 69, this.game.objectList.page, this.page - 1);
      if (!this.game.loading) {
         for(byte row = 0; row < 3; ++row) {
            for(byte col = 0; col < 5; ++col) {
               // Icons are read by cell index alone, so slots must hold 15 entries whenever it is
               // not null; the details shown are those of slots[gridIndex].
               int index = row * 5 + col;
               if (slots != null && slots[index] != null) {
                  Painter.drawImageClipped(graphics, slots[index].icon, x + 18 + 3 + col * 23, y + 43 + 2 + row * 23, 16, 16, 0, 0);
               }
            }
         }

         this.game.hud.resetClip();
         this.game.hud.uiPainter.drawPulseCorners(graphics, x + 19 + this.gridIndex % 5 * 23, y + 44 + this.gridIndex / 5 * 23, 17, 17);
         if (slots != null && slots[this.gridIndex] != null && (this.game.hud.hudBottom == null || !this.game.hud.hudBottom.visible)) {
            this.game.hud.uiPainter.drawItemCell(graphics, x + 18 - 1 + this.gridIndex % 5 * 23 + 10, y + 43 - 1 + this.gridIndex / 5 * 23 + 10, slots[this.gridIndex]);
         }
      }

      // Footer: page, a separator image, then objectList.page.
      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)this.page, x + 126, y + 124, (byte)2, (byte)7);
      Painter.drawImageClipped(graphics, this.game.stringTable.digitsWide, x + 126, y + 124, 4, 7, 40, 0);
      this.game.hud.uiPainter.drawNumber(graphics, (long)this.game.objectList.page, x + 132, y + 124, (byte)7);
   }

   /**
    * Draws four choice slots and a result slot above a 5 by 3 grid of objectList.items that is
    * paged by sortKey.
    */
   private void drawItemBag(Graphics graphics) {
      int x = (this.screenWidth - 166) >> 1;
      int y = (this.screenHeight - 170 - 35) >> 1;

      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, 166, 170, (byte)1);

      x += 6;
      y += 26;

      int labelW = this.game.hud.font.stringWidth(Strings.texts[313]);
      graphics.setColor(11108629);
      graphics.fillRect(x + ((154 - labelW) >> 1) - 10, y + 2 + ((24 - this.game.hud.lineHeight) >> 1), labelW + 20, this.game.hud.lineHeight);
      this.game.hud.uiPainter.drawOutlinedText(graphics, Strings.texts[313], x + ((154 - labelW) >> 1), y + 2 + ((24 - this.game.hud.lineHeight) >> 1), 16777215, this.game.hud.font, false);

      for (byte i = 0; i < 4; ++i) {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 16 + i * 23, y + 26, 39);
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 110, y + 26 + 6, 97);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 118, y + 26, 39);

      this.game.hud.resetClip();
      graphics.setColor(11772532);
      graphics.fillRect(x, y + 50, 154, 77);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 48, 154);
      this.game.hud.uiPainter.drawRepeatedTile(graphics, x, y + 127, 154);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 2, y + 60, 71);

      for (int col = 0; col < 5; ++col) {
         for (int row = 0; row < 3; ++row) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 18 + col * 23, y + 55 + row * 23, 39);
         }
      }

      this.game.hud.resetClip();
      // sortKey is the 0-based page here, for both the scrollbar and the item offset; the footer
      // shows sortKey + 1.
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, x + 138, y + 54, 69, this.game.objectList.page, this.game.objectList.sortKey);

      // items is read without a null test, so it must be set while this state shows.
      int length = this.game.objectList.items.length;

      for (byte row = 0; row < 3; ++row) {
         for (byte col = 0; col < 5; ++col) {
            int index;
            if ((index = row * 5 + col + this.game.objectList.sortKey * 15) < length) {
               this.game.hud.uiPainter.drawItemBadges(graphics, x + 18 + 2 + col * 23, y + 55 + 2 + row * 23, this.game.objectList.items[index]);
            }
         }
      }

      if (this.game.objectList.choices != null) {
         for (int i = 0; i < this.game.objectList.choices.length; ++i) {
            if (this.game.objectList.choices[i] != null) {
               this.game.hud.uiPainter.drawItemBadges(graphics, x + 16 + i * 23 + 2, y + 26 + 2, this.game.objectList.choices[i]);
            }
         }
      }

      // While dirty, the four choice slots are covered in a flat colour whenever frameStart % 300
      // is 151 to 299, a flash just under half of each 300-unit cycle.
      if (this.game.objectList.dirty && this.game.frameStart % 300L > 150L) {
         graphics.setColor(13766929);

         for (int i = 0; i < 4; ++i) {
            graphics.fillRect(x + 16 + i * 23 + 2, y + 26 + 2, 16, 16);
         }
      }

      // kind 0 shows the chosen item in the result slot, kind 1 shows a sprite with
      // objectList.extra, and any other kind leaves the slot empty.
      if (this.game.objectList.kind == 0) {
         if (this.game.objectList.chosen != null) {
            this.game.hud.uiPainter.drawItemBadges(graphics, x + 118 + 2, y + 26 + 2, this.game.objectList.chosen);
         }
      } else if (this.game.objectList.kind == 1) {
         Painter.drawSprite(graphics, this.game.stringTable.uiSprites, x + 118 + 4, y + 26 + 5, 95);
         this.game.hud.uiPainter.drawNumberAligned(graphics, (long)this.game.objectList.extra, x + 118 + 20, y + 39, (byte)2, (byte)0);
      }

      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)(this.game.objectList.sortKey + 1), x + 126, y + 130, (byte)2, (byte)7);
      Painter.drawImageClipped(graphics, this.game.stringTable.digitsWide, x + 126, y + 130, 4, 7, 40, 0);
      this.game.hud.uiPainter.drawNumber(graphics, (long)this.game.objectList.page, x + 132, y + 130, (byte)7);
   }

   /**
    * Draws a titled scrolling body from wrappedLines above a footer from lines; titleIndex must be
    * a valid index into headerNames.
    */
   private void drawHeader(Graphics graphics, int titleIndex) {
      int width = this.screenWidth - 12;
      int height = this.screenHeight - 59;
      this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, -1, -1, (byte)1);
      int titleW;
      // The title box is the text width plus 20 px, capped at screenWidth - 30.
      if ((titleW = this.game.hud.font.stringWidth(this.game.stringTable.headerNames[titleIndex]) + 20) > this.screenWidth - 30) {
         titleW = this.screenWidth - 30;
      }

      this.game.hud.uiPainter.drawCenteredText(graphics, this.game.stringTable.headerNames[titleIndex], 14731927, 6 + ((width - titleW) >> 1), 29, titleW, 26, 7);
      this.game.hud.uiPainter.drawPanel(graphics, 11, 57, width - 10, height - 42, 1);
      // The body scrolls by selected, not scrollOffset, and its overflow becomes maxScroll for the
      // scrollbar.
      this.maxScroll = this.game.hud.uiPainter.drawWrappedText(graphics, this.wrappedLines, this.game.hud.font, 19, 67 + ((height - 98 - this.visibleRows * this.game.hud.lineHeight) >> 1), width - 28, height - 98, this.selected, false);
      this.game.hud.uiPainter.drawHorizontalScrollbar(graphics, 6 + width - 14, 74, height - 75, this.maxScroll + 1, this.selected);
      graphics.setColor(16748544);
      // A rule line separates the body from the footer lines below it.
      graphics.drawLine(16, 26 + height - 58, 6 + width - 20, 26 + height - 58);
      this.game.hud.uiPainter.drawScrollableText(graphics, this.lines, 16777215, 19, 26 + height - 58, width - 20, 44, 0, -1);
   }

   /**
    * Fills the screen and draws title 0, the wrapped lines, a hint line, an optional status line
    * and one corner sprite.
    */
   private void drawTitleScreen(Graphics graphics) {
      graphics.setColor(14666127);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      int titleW = this.game.hud.font.stringWidth(this.game.stringTable.screenTitles[0]);
      this.game.hud.uiPainter.drawCenteredText(graphics, this.game.stringTable.screenTitles[0], 14731927, (this.screenWidth - titleW - 20) >> 1, 5, titleW + 20, 26, 7);
      this.game.hud.uiPainter.drawPanel(graphics, 5, 35, this.screenWidth - 10, this.screenHeight - 50, 1);
      this.game.hud.uiPainter.drawScrollableText(graphics, this.lines, 16432762, 8, 47, this.screenWidth - 16, this.screenHeight - 124, 0, -1);
      graphics.setColor(16777215);
      int hintW = this.game.hud.font.stringWidth(Strings.texts[5]);
      graphics.drawString(Strings.texts[5], (this.screenWidth - hintW) >> 1, this.screenHeight - 76 + ((24 - this.game.hud.lineHeight) >> 1), 20);
      graphics.setColor(16777215);
      // The status line appears only when game.tmptimetxt is set.
      if (this.game.tmptimetxt != null) {
         String status = new StringBuffer(String.valueOf(this.game.tmptimetxt)).append(Strings.texts[1]).toString();
         graphics.drawString(status, (this.screenWidth - this.game.hud.font.stringWidth(status)) >> 1, this.screenHeight - 52 + ((24 - this.game.hud.lineHeight) >> 1), 20);
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, this.screenWidth - 13, this.screenHeight - 13, 61);
      this.game.hud.resetClip();
   }

   /**
    * Same page layout as drawTitleScreen, with a number entry row labelled by text 7 and a further
    * hint line.
    */
   private void drawMenuScreen(Graphics graphics) {
      graphics.setColor(14666127);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      int titleW = this.game.hud.font.stringWidth(this.game.stringTable.screenTitles[1]);
      this.game.hud.uiPainter.drawCenteredText(graphics, this.game.stringTable.screenTitles[1], 14731927, (this.screenWidth - titleW - 20) >> 1, 5, titleW + 20, 26, 7);
      this.game.hud.uiPainter.drawPanel(graphics, 5, 35, this.screenWidth - 10, this.screenHeight - 50, 1);
      this.game.hud.uiPainter.drawScrollableText(graphics, this.lines, 16432762, 8, 47, this.screenWidth - 16, this.screenHeight - 124, 0, -1);
      graphics.setColor(5983038);
      graphics.fillRect(8, this.screenHeight - 76, this.screenWidth - 16, 24);
      graphics.setColor(12434618);
      int labelW = this.game.hud.font.stringWidth(Strings.texts[7]);
      // The label is centred with 30 px kept for the input box after it; the number and the caret
      // both use x = labelX + labelW + 26, near the box's right side.
      int labelX = (this.screenWidth - labelW - 30) >> 1;
      graphics.drawString(Strings.texts[7], labelX, this.screenHeight - 76 + ((24 - this.game.hud.lineHeight) >> 1), 20);
      this.game.hud.uiPainter.drawBox(graphics, labelX + labelW + 6, this.screenHeight - 76 + 3, 26, 17, 0, -1);
      if (this.game.frameStart % 800L < 400L) {
         this.game.hud.uiPainter.drawBox(graphics, labelX + labelW + 26, this.screenHeight - 76 + 6, 1, 11, 16777215, -1);
      }

      this.game.hud.uiPainter.drawNumberAligned(graphics, this.input.getValue(), labelX + labelW + 26, this.screenHeight - 76 + 7, (byte)2, (byte)8);
      graphics.setColor(16777215);
      graphics.drawString(Strings.texts[8], (this.screenWidth - this.game.hud.font.stringWidth(Strings.texts[8])) >> 1, this.screenHeight - 52 + ((24 - this.game.hud.lineHeight) >> 1), 20);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, 2, this.screenHeight - 13, 59);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, this.screenWidth - 13, this.screenHeight - 13, 61);
      this.game.hud.resetClip();
   }

   /**
    * Draws items as two-line entries, text first and the signed number second, with a rule under
    * each entry.
    */
   private void drawListScreen(Graphics graphics, int titleIndex) {
      graphics.setColor(14666127);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      int titleW = this.game.hud.font.stringWidth(this.game.stringTable.screenTitles[titleIndex]);
      this.game.hud.uiPainter.drawCenteredText(graphics, this.game.stringTable.screenTitles[titleIndex], 14731927, (this.screenWidth - titleW - 20) >> 1, 5, titleW + 20, 26, 7);
      this.game.hud.uiPainter.drawPanel(graphics, 5, 35, this.screenWidth - 20, this.screenHeight - 50, 1);
      // The scrollbar is drawn before maxScroll is recomputed below, so it uses the value from the
      // previous frame or from setState.
      this.game.hud.uiPainter.drawVerticalScrollbar(graphics, this.screenWidth - 11, 47, this.screenHeight - 75, this.maxScroll + 1, this.scrollOffset);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, this.screenWidth - 13, this.screenHeight - 13, 61);
      this.game.hud.resetClip();
      if (!this.game.loading && this.items != null) {
         // every entry takes two text lines
         int rows = (this.screenHeight - 75) / this.game.hud.lineHeight / 2;
         // screenHeight 320 and lineHeight 16 give 245 / 16 / 2 = 7 entries, so 10 items make
         // maxScroll 3.
         this.maxScroll = this.items.length - rows;
         graphics.setColor(16437102);

         for(int row = 0; row < rows; ++row) {
            if (row + this.scrollOffset < this.items.length && this.items[row + this.scrollOffset] != null) {
               graphics.drawString(this.items[row + this.scrollOffset].text, 15, 47 + row * this.game.hud.lineHeight * 2, 20);
               // The colour changes for the second line and back for the rule, which also leaves
               // the first colour set for the next entry's text.
               graphics.setColor(16777215);
               this.textBuilder.delete(0, this.textBuilder.length());
               // Positive numbers follow text 127; zero and negative numbers follow text 128 with
               // the sign removed.
               if (this.items[row + this.scrollOffset].number > 0) {
                  this.textBuilder.append(Strings.texts[127]).append(this.items[row + this.scrollOffset].number).append(Strings.texts[1]);
               } else {
                  this.textBuilder.append(Strings.texts[128]).append(-this.items[row + this.scrollOffset].number).append(Strings.texts[1]);
               }

               graphics.drawString(this.textBuilder.toString(), 15, 47 + (row * 2 + 1) * this.game.hud.lineHeight, 20);
               graphics.setColor(16437102);
               graphics.fillRect(15, 46 + (row * 2 + 2) * this.game.hud.lineHeight, this.screenWidth - 40, 1);
            }
         }
      }
   }

   /**
    * Shows two date triples, values 0 to 2 on the left and 3 to 5 on the right, with arrow sprites
    * above and below the field at subIndex.
    */
   private void drawStatsScreen(Graphics graphics) {
      int titleIndex = 3;
      // titleIndex becomes 4 only when state is 503; the line under the title always uses
      // screenTitles[4].
      if (this.state == 503) {
         titleIndex = 4;
      }

      graphics.setColor(14666127);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      int titleW = this.game.hud.font.stringWidth(this.game.stringTable.screenTitles[titleIndex]);
      this.game.hud.uiPainter.drawCenteredText(graphics, this.game.stringTable.screenTitles[titleIndex], 14731927, (this.screenWidth - titleW - 20) >> 1, 5, titleW + 20, 26, 7);
      this.game.hud.uiPainter.drawPanel(graphics, 5, 35, this.screenWidth - 10, this.screenHeight - 50, 1);
      int centerY = this.screenHeight >> 1;
      int centerX = this.screenWidth >> 1;
      int lineHeight = this.game.hud.lineHeight;
      int hintW = this.game.hud.font.stringWidth(this.game.stringTable.screenTitles[4]);
      graphics.setColor(16777215);
      graphics.drawString(this.game.stringTable.screenTitles[4], (this.screenWidth - hintW) >> 1, centerY - 50, 20);
      graphics.setColor(12434618);
      graphics.drawString(this.game.stringTable.screenTitles[5], centerX - 71, centerY - lineHeight, 20);
      graphics.drawString(this.game.stringTable.screenTitles[6], centerX - 42, centerY - lineHeight, 20);
      graphics.drawString(this.game.stringTable.screenTitles[7], centerX - 23, centerY - lineHeight, 20);
      graphics.drawString(this.game.stringTable.screenTitles[5], centerX + 15, centerY - lineHeight, 20);
      graphics.drawString(this.game.stringTable.screenTitles[6], centerX + 44, centerY - lineHeight, 20);
      graphics.drawString(this.game.stringTable.screenTitles[7], centerX + 64, centerY - lineHeight, 20);
      graphics.setColor(5983038);
      graphics.fillRect(7, centerY, this.screenWidth - 14, 36);
      graphics.setColor(16777215);
      graphics.fillRect(centerX - 4, centerY + 17, 8, 2);
      graphics.setColor(0);
      graphics.fillRect(centerX - 25, centerY + 10, 18, 16);
      graphics.fillRect(centerX - 45, centerY + 10, 18, 16);
      graphics.fillRect(centerX - 79, centerY + 10, 32, 16);
      graphics.fillRect(centerX + 7, centerY + 10, 32, 16);
      graphics.fillRect(centerX + 41, centerY + 10, 18, 16);
      graphics.fillRect(centerX + 61, centerY + 10, 18, 16);
      // The year fields are drawn at their own width, while month and day always use two digits.
      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)this.values[0], centerX - 49, centerY + 13, (byte)2, (byte)8);
      this.game.hud.uiPainter.drawNumberWithDigits(graphics, (long)this.values[1], centerX - 29, centerY + 13, (byte)2, (byte)8, 2);
      this.game.hud.uiPainter.drawNumberWithDigits(graphics, (long)this.values[2], centerX - 9, centerY + 13, (byte)2, (byte)8, 2);
      this.game.hud.uiPainter.drawNumberAligned(graphics, (long)this.values[3], centerX + 37, centerY + 13, (byte)2, (byte)8);
      this.game.hud.uiPainter.drawNumberWithDigits(graphics, (long)this.values[4], centerX + 57, centerY + 13, (byte)2, (byte)8, 2);
      this.game.hud.uiPainter.drawNumberWithDigits(graphics, (long)this.values[5], centerX + 77, centerY + 13, (byte)2, (byte)8, 2);
      // Arrow x relative to the centre for each field: -67, -40, -20, +19, +46, +66. screenWidth
      // 240 with subIndex 4 gives 166, and a value outside 0 to 5 leaves the arrows at the centre.
      if (this.subIndex == 0) {
         centerX -= 67;
      } else if (this.subIndex == 1) {
         centerX -= 40;
      } else if (this.subIndex == 2) {
         centerX -= 20;
      } else if (this.subIndex == 3) {
         centerX += 19;
      } else if (this.subIndex == 4) {
         centerX += 46;
      } else if (this.subIndex == 5) {
         centerX += 66;
      }

      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, centerX, centerY + 3, 53);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, centerX, centerY + 29, 52);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, 2, this.screenHeight - 13, 59);
      Painter.drawSprite(graphics, this.game.stringTable.uiSprites, this.screenWidth - 13, this.screenHeight - 13, 61);
      this.game.hud.resetClip();
   }

   /**
    * Draws up to rows lines from scrollOffset, step px apart, stopping at the end of lines. The
    * screen row equal to center scrolls when wider than limit, and the others are clipped to
    * limit. lines must not be null.
    */
   private void drawScrollLines(Graphics graphics, int baseX, int baseY, int rows, int step, int color, int center, int limit) {
      graphics.setColor(color);

      for(int i = 0; i < rows; ++i) {
         if (this.scrollOffset + i >= this.lines.length) {
            return;
         }

         if (center == i) {
            if (this.game.hud.font.stringWidth(this.lines[this.scrollOffset + i]) > limit) {
               this.game.hud.uiPainter.drawScrollingText(graphics, this.lines[this.scrollOffset + i], baseX, baseY + i * step, color, this.game.hud.font, limit, 0);
            } else {
               // MIDP Graphics treats anchor 0 as top-left.
               graphics.drawString(this.lines[this.scrollOffset + i], baseX, baseY + i * step, 0);
            }
         } else {
            graphics.setClip(baseX, baseY + i * step, limit, this.game.hud.lineHeight);
            graphics.drawString(this.lines[this.scrollOffset + i], baseX, baseY + i * step, 0);
            this.game.hud.resetClip();
         }
      }

   }

   /**
    * drawStringLines returns the overflow that becomes maxScroll, and the scrollbar gets maxScroll
    * + 1 positions; nothing but the panel is drawn while lines is null.
    */
   private void drawHelpScreen(Graphics graphics) {
      this.game.hud.uiPainter.drawPanel(graphics, 0, 0, this.screenWidth, this.screenHeight - 33, 2);
      if (this.lines != null) {
         this.maxScroll = this.game.hud.uiPainter.drawStringLines(graphics, this.lines, 16777215, 5, 10, this.screenWidth - 15, this.screenHeight - 53, this.scrollOffset);
         this.game.hud.uiPainter.drawVerticalScrollbar(graphics, this.screenWidth - 10, 20, this.screenHeight - 73, this.maxScroll + 1, this.scrollOffset);
      }
   }

   /**
    * Same layout and scrolling as drawHelpScreen; only the state that leads here differs.
    */
   private void drawInfoScreen(Graphics graphics) {
      this.game.hud.uiPainter.drawPanel(graphics, 0, 0, this.screenWidth, this.screenHeight - 33, 2);
      if (this.lines != null) {
         this.maxScroll = this.game.hud.uiPainter.drawStringLines(graphics, this.lines, 16777215, 5, 10, this.screenWidth - 15, this.screenHeight - 53, this.scrollOffset);
         this.game.hud.uiPainter.drawVerticalScrollbar(graphics, this.screenWidth - 10, 20, this.screenHeight - 73, this.maxScroll + 1, this.scrollOffset);
      }
   }

   /** What the open panel carries between its steps; the bag panel drops it when it closes. */
   public Object attachment;
}
