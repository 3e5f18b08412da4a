/*
 * Turns each key press into changes on the shared Game object and into requests sent through
 * game.mapView. dispatchKey picks a route from game.screenState. In state 4 it offers the key to a
 * fixed chain of handlers, each owning one hud layer (panelC, panelB, hudBottom, popup, subMenu,
 * menu, hudTop), and only a key none of them claims reaches the chat keys, the quick bar and
 * finally walking. Handlers pass work to each other through shared fields rather than return
 * values: a popup entry picked in handleResultKey acts on the InventoryManager.sharedItem or
 * scene.header an earlier handler stored, and a confirmation panel opened in one handler is
 * answered by its state number in another. Many requests also set game.busy, which makes
 * dispatchKey drop every later key except -7.
 */
package unnamed;

import java.util.Calendar;

public final class GameInputHandler {
	
	/**
	 * The one Game whose fields every handler reads and writes; apart from it the handler keeps
	 * only targetToggle and the public state field.
	 */
	private Game game;
	/**
	 * Counts attacks made by attackTarget since the last reset. With no sprite ahead, attackTarget
	 * attacks only while it is 0 and otherwise zeroes it, so calls without a reset alternate
	 * between attacking and skipping. handleMoveKey zeroes it before each fire-key attack, so the
	 * toggle never skips a fire-key press.
	 */
	private short targetToggle;

	public GameInputHandler(Game game) {
		this.game = game;
	}

	/**
	 * Gives each key one pass: the hud overlay check first, then the busy gate, then a route by
	 * screenState. State 0 goes to handleTitleKey, 1 waits for -6, 3 goes to handleSetupKey, 4
	 * runs the handler chain, 6 the record list, 40 the animator, and 50 to 53 forward to the
	 * screen object stored for that state; any other state ignores the key.
	 */
	public final void dispatchKey(int keyCode) {
		if (consumeDialogKey(keyCode)) {
			return;
		}

		// While busy and no overlay is up, every key but -7 is dropped, and -7 only lowers the
		// flag without sending anything. keyHeld is not touched in this branch, so it keeps its
		// value until a key arrives while not busy.
		if (game.busy) {
			if (keyCode == -7) {
				game.busy = false;
			}
		} else {
			switch (game.screenState) {
			case 0:
				handleTitleKey(keyCode);
				break;
			case 1:
				// State 1 waits for -6 alone and moves to state 2 with counter 14000 and loadStage
				// 1; handleSetupKey step 6 enters the same state 2 with loadStage 11 instead.
				if (keyCode == -6) {
					game.screenState = 2;
					game.counter = 14000;
					game.loadStage = 1;
				}
				break;
			case 3:
				handleSetupKey(keyCode);
				break;
			case 4:
				// Each handler returns true when its layer is open and it took the key, so the
				// first open layer in this order wins. Only a key that none of them claims reaches
				// handleSceneKey for walking, the waypoint list and the map. Changing the order
				// changes which layer gets keys when several are open at once.
				if (!handleTutorialKey(keyCode)
						&& !handleMenuActionKey(keyCode)
						&& !handleOptionActionKey(keyCode)
						&& !handleResultKey(keyCode)
						&& !handleListPanelKey(keyCode)
						&& !handleBattleKey(keyCode)
						&& !handleFieldKey(keyCode)
						&& !handleInfoKey(keyCode)
						&& !handleMainMenuKey(keyCode)
						&& !handleMoveKey(keyCode)) {
					handleSceneKey(keyCode);
				}
				break;
			case 6:
				// In the record list a visible panelC, such as the two-step confirmation that -7
				// opens there, takes keys before the list does.
				if (!handleMenuActionKey(keyCode)) {
					handleListKey(keyCode);
				}
				break;
			case 40:
				// 35 is tested before the animator sees the key, so the animator never receives
				// 35; the animator is dropped and state 4 resumes. In state 4 the same key 35 is
				// what creates the MiniMap animator in handleSceneKey.
				if (keyCode == 35) {
					game.animator = null;
					game.screenState = 4;
				} else if (game.animator != null) {
					game.animator.handleKey(keyCode);
				}
				break;
			case 50:
				// States 50, 51 and 52 are entered from panelB confirmations 231, 230 and 229;
				// while the matching screen object is still null, keys in that state are dropped.
				if (game.npcDialog != null) {
					game.npcDialog.handleKey(keyCode);
				}
				break;
			case 51:
				if (game.shopScreen != null) {
					game.shopScreen.handleKey(keyCode);
				}
				break;
			case 52:
				if (game.questScreen != null) {
					game.questScreen.handleKey(keyCode);
				}
				break;
			// handleKey returns true when the menu screen wants to close. The game goes back to
			// state 4, whose first frame disposes it.
			case 53:
				if (game.menuScreen != null && game.menuScreen.handleKey(keyCode)) {
					game.screenState = 4;
				}
			}

			// After the listed confirm, cancel and action keys keyHeld is cleared; direction keys
			// leave it as it is.
			if (keyCode == -5 || keyCode == -6 || keyCode == 53 || keyCode == -7 || keyCode == 42 || keyCode == 48
					|| keyCode == 35) {
				game.keyHeld = false;
			}
		}

	}

	/**
	 * Returns true while hud.overlay is set, which stops dispatchKey before the busy gate, so the
	 * overlay blocks every key even during a request. The only key with an effect is -6 on an
	 * overlay in state 995, which calls game.requestExit.
	 */
	private boolean consumeDialogKey(int keyCode) {
		boolean handled = false;
		GameScreen screen = game.hud.overlay;
		if (game.hud != null && screen != null) {
			if (keyCode == -6 && screen.state == 995) {
				game.requestExit();
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Drives the record list of state 6: game.scene.tabs holds one RecordEntry per row,
	 * hud.selectedIndex picks the row, and a null entry marks an empty row. Nothing here reacts
	 * while game.wasPaused is set.
	 */
	private void handleListKey(int keyCode) {
		if (game.wasPaused) {
			return;
		} else {
			RecordEntry record = game.scene.tabs[game.hud.selectedIndex];
			switch (keyCode) {
			// -7 on a filled row opens a panelC in state 992 with the record id in amounts[0].
			// handleMenuActionKey turns that panel into state 993 on the first confirmation and
			// sends sendLongAndFlag(id, true) only on the second, so this path needs two
			// confirmations, while the confirm keys below send with false at once.
			case -7:
				if (record != null) {
					StringBuffer buffer;
					(buffer = new StringBuffer()).append(Strings.texts[341]);
					buffer.append(Strings.texts[343]);
					GameScreen screen = game.hud.createLabeledPanel((short) 992, buffer.toString());
					screen.amounts = new long[] { record.id };
					game.hud.panelC = screen;
				}
				break;
			// Confirm on a filled row sends the id with false, puts the selection back on row 0
			// and waits on busy; on an empty row it opens the name form instead.
			case -6:
			case -5:
				if (record != null) {
					game.mapView.sendLongAndFlag(record.id, false);
					game.hud.selectedIndex = 0;
					game.hud.scrollOffset = 0;
					game.busy = true;
				} else {
					game.showNameForm(true);
				}

				return;
			case -2:
			case 56:
				// hud.scrollOffset serves as the last selectable row here, so down stops there
				// instead of wrapping. Any row change zeroes uiPainter.scrollOffsets[0] and [1].
				if (game.hud.selectedIndex < game.hud.scrollOffset) {
					game.hud.selectedIndex++;
					game.hud.uiPainter.scrollOffsets[0] = 0;
					game.hud.uiPainter.scrollOffsets[1] = 0;
				}
				break;
			case -1:
			case 50:
				if (game.hud.selectedIndex > 0) {
					game.hud.selectedIndex--;
					game.hud.uiPainter.scrollOffsets[0] = 0;
					game.hud.uiPainter.scrollOffsets[1] = 0;
				}
			}

		}
	}

	/**
	 * Runs the tutorial notice while game.showingNotice is set. game.cursorX is the step, 0 to 14;
	 * each step waits for one key, resets counter, shows the next entry of game.noticeTexts
	 * through showText and nulls it. Returning true swallows the key, but several steps set
	 * handled back to false so the key also reaches the later handlers and the player performs the
	 * action the notice describes. Steps that test counter > 10 or > 20 ignore their key until
	 * counter has passed that value since the previous step.
	 */
	private boolean handleTutorialKey(int keyCode) {
		boolean handled = false;
		if (game.showingNotice) {
			handled = true;
			switch (game.cursorX) {
			case 0:
				switch (keyCode) {
				case -6:
					// Step 0 advances on -6 only after hud.finished is set, which the down key
					// below does when selectedIndex reaches scrollOffset, so the whole text has to
					// be scrolled through first.
					if (game.hud.finished) {
						game.cursorX++;
						game.counter = 0;
						game.hud.finished = false;
						game.showText(game.noticeTexts[1], game.screenWidth - 14);
						game.noticeTexts[1] = null;
					}
					break;
				case -2:
				case 56:
					if (game.hud.selectedIndex < game.hud.scrollOffset) {
						game.hud.selectedIndex++;
					}

					if (game.hud.selectedIndex == game.hud.scrollOffset && !game.hud.finished) {
						game.hud.finished = true;
					}
					break;
				case -1:
				case 50:
					if (game.hud.selectedIndex > 0) {
						game.hud.selectedIndex--;
					}
				}
				break;
			case 1:
				// Step 1 arms step 2 and restarts the text selection at row 0.
				if (keyCode == -6 && game.hud.finished) {
					game.cursorX++;
					game.counter = 0;
					game.hud.finished = false;
					// cursorY becomes 1 | 16 | 256 | 4096 = 0x1111: one set nibble per direction,
					// bits 0 to 3 for -1/50, 4 to 7 for -4/54, 8 to 11 for -2/56 and 12 to 15 for
					// -3/52.
					game.cursorY = 1;
					game.cursorY |= 16;
					game.cursorY |= 256;
					game.cursorY |= 4096;
					game.hud.selectedIndex = 0;
					game.hud.scrollOffset = 0;
					game.showText(game.noticeTexts[2], game.screenWidth - 14);
					game.noticeTexts[2] = null;
				}
				break;
			case 2:
				switch (keyCode) {
				case -6:
					if (game.hud.finished) {
						game.cursorX++;
						game.counter = 0;
						game.hud.finished = false;
						game.showText(game.noticeTexts[3], game.screenWidth - 14);
						game.noticeTexts[3] = null;
					}
					break;
				case -4:
				case 54:
					// Step 2 lets each direction through once: while the nibble for -4/54 is still
					// set, handled turns false so the key reaches the later handlers. A second
					// press of the same direction finds the nibble cleared and is swallowed.
					if ((game.cursorY >> 4 & 15) > 0) {
						handled = false;
					}

					// 65295 is 0xFF0F and clears bits 4 to 7 only; the other directions use
					// 0x0FFF, 0xF0FF and 0xFFF0 the same way. When the last nibble goes, cursorY
					// is 0 and counter restarts.
					game.cursorY &= 65295;
					if (game.cursorY == 0) {
						game.counter = 0;
					}
					break;
				case -3:
				case 52:
					if ((game.cursorY >> 12 & 15) > 0) {
						handled = false;
					}

					game.cursorY &= 4095;
					if (game.cursorY == 0) {
						game.counter = 0;
					}
					break;
				case -2:
				case 56:
					if ((game.cursorY >> 8 & 15) > 0) {
						handled = false;
					}

					game.cursorY &= 61695;
					if (game.cursorY == 0) {
						game.counter = 0;
					}
					break;
				case -1:
				case 50:
					if ((game.cursorY & 15) > 0) {
						handled = false;
					}

					game.cursorY &= 65520;
					if (game.cursorY == 0) {
						game.counter = 0;
					}
				}
				break;
			case 3:
				if (keyCode == -6 && game.hud.finished) {
					game.cursorX++;
					game.counter = 0;
					game.hud.finished = false;
					game.showText(game.noticeTexts[4], game.screenWidth - 14);
					game.noticeTexts[4] = null;
				}
				break;
			case 4:
				if (keyCode == -6 && game.hud.finished) {
					game.cursorX++;
					game.counter = 0;
					game.hud.finished = false;
					game.showText(game.noticeTexts[5], game.screenWidth - 14);
					game.noticeTexts[5] = null;
				}
				break;
			case 5:
				if (keyCode == -6 && game.hud.finished) {
					game.cursorX++;
					game.counter = 0;
					game.cursorY = 1;
					game.showText(game.noticeTexts[6], game.screenWidth - 14);
					game.noticeTexts[6] = null;
				}
				break;
			case 6:
				// Step 5 left cursorY at 1, so the first -6 in step 6 shows noticeTexts[7], clears
				// cursorY and still passes -6 on. After that only -7, once counter exceeds 20,
				// moves to step 7, again passing the key through.
				if (game.cursorY > 0) {
					if (keyCode == -6) {
						game.counter = 0;
						game.cursorY = 0;
						handled = false;
						game.showText(game.noticeTexts[7], game.screenWidth - 14);
						game.noticeTexts[7] = null;
					}
				} else if (keyCode == -7 && game.counter > 20) {
					game.cursorX++;
					game.counter = 0;
					game.hud.finished = false;
					handled = false;
					game.showText(game.noticeTexts[8], game.screenWidth - 14);
					game.noticeTexts[8] = null;
				}
				break;
			case 7:
				// Steps 7 to 10 wait for 57 three times and then for 55, each passed through.
				// handleMainMenuKey uses 57 to cycle the chat phase and 55 to open the chat menu.
				if (keyCode == 57 && game.counter > 20) {
					game.cursorX++;
					game.counter = 0;
					game.hud.finished = false;
					handled = false;
					game.showText(game.noticeTexts[9], game.screenWidth - 14);
					game.noticeTexts[9] = null;
				}
				break;
			case 8:
				if (keyCode == 57 && game.counter > 10) {
					game.cursorX++;
					game.counter = 0;
					game.hud.finished = false;
					handled = false;
					game.showText(game.noticeTexts[10], game.screenWidth - 14);
					game.noticeTexts[10] = null;
				}
				break;
			case 9:
				if (keyCode == 57 && game.counter > 10) {
					game.cursorX++;
					game.counter = 0;
					game.hud.finished = false;
					handled = false;
					game.showText(game.noticeTexts[11], game.screenWidth - 14);
					game.noticeTexts[11] = null;
				}
				break;
			case 10:
				if (keyCode == 55 && game.counter > 10) {
					game.cursorX++;
					game.counter = 0;
					game.hud.finished = false;
					handled = false;
					game.showText(game.noticeTexts[12], game.screenWidth - 14);
					game.noticeTexts[12] = null;
				}
				break;
			case 11:
				// Step 11 drops hud.hudTop, which closes any chat menu the 55 passed on in step 10
				// opened.
				if (game.hud.finished) {
					if (keyCode == -6) {
						game.cursorX++;
						game.counter = 0;
						game.hud.hudTop = null;
						game.hud.finished = false;
						game.cursorY = 1;
						game.showText(game.noticeTexts[13], game.screenWidth - 14);
						game.noticeTexts[13] = null;
					}
				}
				break;
			case 12:
				switch (keyCode) {
				case -2:
				case 56:
					if (game.hud.selectedIndex < game.hud.scrollOffset) {
						game.hud.selectedIndex++;
					}

					// Steps 12 and 14 use cursorY as an unread flag: scrolling down to the last
					// row clears it, and only then does the closing key act (42 here, 53 in step
					// 14).
					if (game.hud.selectedIndex == game.hud.scrollOffset) {
						game.cursorY = 0;
					}
					break;
				case -1:
				case 50:
					if (game.hud.selectedIndex > 0) {
						game.hud.selectedIndex--;
					}
					break;
				// 42 leaves step 12 without showing new text and is passed on, so it can reach
				// handleSceneKey, which opens the waypoint panel on 42. noticeTexts[14] is never
				// shown by these steps.
				case 42:
					if (game.cursorY == 0) {
						game.cursorX++;
						game.counter = 0;
						game.idleTicks = 1;
						game.hud.finished = false;
						handled = false;
					}
				}
				break;
			case 13:
				switch (keyCode) {
				case -6:
					if (game.hud.finished) {
						// idleTicks, set to 1 by step 12, is reset only when tutorialTarget is
						// set. The scrolling keys of this step pass through as well.
						if (game.tutorialTarget != null) {
							game.idleTicks = 0;
						}

						game.cursorX++;
						game.counter = 0;
						game.hud.finished = false;
						game.cursorY = 1;
						game.showText(game.noticeTexts[15], game.screenWidth - 14);
						game.noticeTexts[15] = null;
						game.hud.selectedIndex = 0;
						game.hud.scrollOffset = 0;
						handled = false;
					}
					break;
				case -2:
				case -1:
				case 50:
				case 56:
					handled = false;
				}
				break;
			case 14:
				// Step 14 ignores every key until counter exceeds 20 and swallows every key it
				// gets. 53 after the text is read ends the tutorial: sendTutorialDone is sent and
				// showingNotice is lowered, so this method stops claiming keys.
				if (game.counter > 20) {
					switch (keyCode) {
					case -2:
					case 56:
						if (game.hud.selectedIndex < game.hud.scrollOffset) {
							game.hud.selectedIndex++;
						}

						if (game.hud.selectedIndex == game.hud.scrollOffset) {
							game.cursorY = 0;
						}
						break;
					case -1:
					case 50:
						if (game.hud.selectedIndex > 0) {
							game.hud.selectedIndex--;
						}
						break;
					case 53:
						if (game.cursorY == 0) {
							game.showText(null, 0);
							game.counter = 0;
							game.mapView.sendTutorialDone();
							game.showingNotice = false;
							game.noticeTexts = null;
						}
					}
				}
			}
		}

		return handled;
	}

	/**
	 * -6 and -7 both leave the title for state 1 and differ only in GameConfig.soundEnabled: -7
	 * turns sound off, -6 turns it on. counter becomes half of screenHeight minus 68; a height of
	 * 320 gives (320 - 68) >> 1 = 126.
	 */
	private void handleTitleKey(int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			game.screenState = 1;
			game.counter = game.screenHeight - 68 >> 1;
			game.showText(Strings.texts[130], game.screenWidth - 50);
			Strings.texts[130] = null;
			if (keyCode == -7) {
				GameConfig.soundEnabled = false;
				return;
			}
			GameConfig.soundEnabled = true;
		}
	}

	/**
	 * Walks setupStep from -1 to 6, using counter as the current choice and collecting picks into
	 * game.pendingData: index 5 from step -1, index 0 from step 0 and indexes 1 to 4 from steps 2
	 * to 5. Step 5 sends the whole array through sendCharacterSetup. Choices are stored modulo 4,
	 * 8 or 3, so counter may run past the choice range in steps -1 and 0, where left and right
	 * have no bounds.
	 */
	private void handleSetupKey(int keyCode) {
		switch (keyCode) {
		case -6:
		case -5:
		case 53:
			switch (game.setupStep) {
			case -1:
				// Each of the four bytes of viewX, minus 1, names an accepted choice. With viewX =
				// 0x00000302 the bytes are 2, 3, 0, 0, so counter % 4 of 1 or 2 is accepted; any
				// other confirm does nothing and the step stays.
				for (int i = 0; i < 4; ++i) {
					if ((game.viewX >> i * 8 & 255) - 1 == game.counter % 4) {
						game.pendingData[5] = (byte) (game.counter % 4);
						game.counter = 200000;
						++game.setupStep;
						return;
					}
				}
				return;
			case 0:
				game.pendingData[0] = (byte) (game.counter % 8);
				game.counter = 0;
				++game.setupStep;
				game.showText(game.optionLabels[2], game.screenWidth - 50);
				return;
			case 1:
				++game.setupStep;
				game.currentMap = -2;
				game.showText(game.optionLabels[3], game.screenWidth - 45);
				return;
			case 2:
				// Steps 2 to 5 take counter modulo 3. The up and down keys below keep counter
				// within 0 to 2 in just those steps, and each step restarts counter at 0 and sets
				// currentMap to -2.
				game.pendingData[1] = (byte) (game.counter % 3);
				game.counter = 0;
				game.currentMap = -2;
				++game.setupStep;
				game.showText(game.optionLabels[4], game.screenWidth - 45);
				return;
			case 3:
				game.pendingData[2] = (byte) (game.counter % 3);
				game.counter = 0;
				game.currentMap = -2;
				++game.setupStep;
				game.showText(game.optionLabels[5], game.screenWidth - 45);
				return;
			case 4:
				game.pendingData[3] = (byte) (game.counter % 3);
				game.counter = 0;
				game.currentMap = -2;
				++game.setupStep;
				game.showText(game.optionLabels[6], game.screenWidth - 45);
				return;
			case 5:
				// Step 5 sends the collected bytes, drops pendingData and waits on busy without
				// advancing setupStep; nothing in this method moves setupStep from 5 to 6.
				game.pendingData[4] = (byte) (game.counter % 3);
				game.mapView.sendCharacterSetup(game.pendingData);
				game.pendingData = null;
				game.busy = true;
				return;
			case 6:
				game.counter = 0;
				game.screenState = 2;
				game.loadStage = 11;
				return;
			default:
				return;
			}
		case -4:
		case 54:
			// Left and right act only while currentMap is negative and then set it to 0, so each
			// move waits until currentMap is negative again. The direction is swapped between the
			// steps: in step -1 -4/54 lowers counter, in step 0 it raises it. pendingExit is true
			// exactly when the move raised counter. Later steps ignore both keys.
			if (game.setupStep < 0) {
				if (game.currentMap < 0) {
					game.currentMap = 0;
					game.pendingExit = false;
					--game.counter;
					game.showText(null, 0);
					return;
				}
			} else if (game.setupStep == 0 && game.currentMap < 0) {
				game.currentMap = 0;
				game.pendingExit = true;
				++game.counter;
				return;
			}
			break;
		case -3:
		case 52:
			if (game.setupStep < 0) {
				if (game.currentMap < 0) {
					game.currentMap = 0;
					game.pendingExit = true;
					++game.counter;
					game.showText(null, 0);
					return;
				}
			} else if (game.setupStep == 0 && game.currentMap < 0) {
				game.currentMap = 0;
				game.pendingExit = false;
				--game.counter;
				return;
			}
			break;
		case -2:
		case 56:
			if (game.setupStep >= 2 && game.setupStep <= 5 && game.counter < 2) {
				++game.counter;
				game.currentMap = -2;
			}
			break;
		case -1:
		case 50:
			if (game.setupStep >= 2 && game.setupStep <= 5 && game.counter > 0) {
				--game.counter;
				game.currentMap = -2;
			}
		}

	}

	/**
	 * Handles the chat phase and the chat menu. 57 is always claimed; 55 in any phase and -6 in
	 * phase 2 open the menu; other keys are claimed only in phase 2.
	 */
	private boolean handleMainMenuKey(int keyCode) {
		boolean handled = false;
		if (keyCode == 57) {
			// 57 cycles phase 0, 1, 2 and back to 0. Chat mode is switched on when entering 1 and
			// off when wrapping to 0; the step from 1 to 2 sends nothing.
			++game.phase;
			if (game.phase > 2) {
				game.phase = 0;
				game.mapView.sendChatMode(false);
			} else if (game.phase == 1) {
				game.mapView.sendChatMode(true);
			}

			return true;
		} else if (keyCode != 55 && (keyCode != -6 && keyCode != 55 || game.phase != 2)) {
			if (game.phase == 2) {
				switch (keyCode) {
				case -7:
					game.phase = 0;
					game.mapView.sendChatMode(false);
					break;
				case -2:
				case 56:
					// autoSelect ends up true only when the selection lands on the last line;
					// moving up clears it.
					if (game.hud.uiPainter.selectedIndex < game.hud.uiPainter.visibleLines - 1) {
						++game.hud.uiPainter.selectedIndex;
						if (game.hud.uiPainter.selectedIndex == game.hud.uiPainter.visibleLines - 1
								|| game.hud.uiPainter.visibleLines == 0) {
							game.hud.uiPainter.autoSelect = true;
						} else {
							game.hud.uiPainter.autoSelect = false;
						}
					}
					break;
				case -1:
				case 50:
					if (game.hud.uiPainter.selectedIndex > 0) {
						--game.hud.uiPainter.selectedIndex;
						game.hud.uiPainter.autoSelect = false;
					}
					break;
				default:
					break;
				}

				handled = true;
			}

			return handled;
		} else {
			// Opening the menu from phase 0 also enters phase 1 and turns chat mode on, as 57
			// would.
			if (game.phase == 0) {
				++game.phase;
				game.mapView.sendChatMode(true);
			}

			game.keyHeld = false;
			PopupMenu menu;
			(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
			menu.addEntry(new ListItem(1200, (short) 90));
			// Entries 1200 and 1204 are always offered. 1201 to 1203 depend on the hero's flags.
			// Their ids map to showChatForm 0 to 4 in handleInfoKey.
			if (game.worldMap.mapView.hasBoost) {
				menu.addEntry(new ListItem(1201, (short) 91));
			}

			if (game.worldMap.mapView.partyIds[0] > 0L || game.worldMap.mapView.partyIds[1] > 0L) {
				menu.addEntry(new ListItem(1202, (short) 92));
			}

			if (game.worldMap.mapView.hasSpecial) {
				menu.addEntry(new ListItem(1203, (short) 93));
			}

			menu.addEntry(new ListItem(1204, (short) 94));
			menu.addEntry(new ListItem(1000, (short) 2));
			menu.show(true);
			game.hud.hudTop = menu;
			return true;
		}
	}

	/**
	 * Answers the hudBottom popup while it is visible and claims every key meanwhile. -7 drops the
	 * popup, up and down wrap through its entries, and -6, -5 and 53 run the action of the
	 * selected entry's id. Ids 2000 to 2031 act on scene.header, scene.focus or the hud.popup
	 * selection, ids 3001 to 3027 on InventoryManager.sharedItem, and 1000 closes.
	 */
	private boolean handleResultKey(int keyCode) {
		boolean handled = false;
		PopupMenu menu;
		if ((menu = game.hud.hudBottom) != null && menu.visible) {
			switch (keyCode) {
			case -7:
				game.hud.hudBottom = null;
				break;
			case -6:
			case -5:
			case 53:
				switch (menu.entries[menu.selectedIndex].id) {
				case 1000:
					game.hud.hudBottom = null;
					break;
				case 2000: {
					ItemInfo info;
					// Reading a message turns flags 0 into 1. The detail panel gets a title for
					// kind 1, and for kinds 3 and 4 only while flags is not 3, so an answered
					// invitation shows none. The item menu is made inactive while panelB is up;
					// handleOptionActionKey reactivates it on cancel, and on confirm unless the
					// kind is 1.
					if ((info = game.scene.header).flags == 0) {
						info.flags = 1;
					}

					game.hud.panelB = game.hud.createLabeledPanel((short) 195, SocialManager.describe(info));
					if (info.kind == 1) {
						game.hud.panelB.title = Strings.texts[117];
					} else if (info.kind != 3 && info.kind != 4) {
						game.hud.panelB.title = null;
					} else if (info.flags != 3) {
						game.hud.panelB.title = Strings.texts[118];
					} else {
						game.hud.panelB.title = null;
					}

					ItemMenu itemMenu;
					if ((itemMenu = game.hud.menu) != null) {
						itemMenu.active = false;
					}

					game.hud.panelB.setVisible(true);
					break;
				}
				case 2001: {
					// After entry subIndex - 1 is moved out, a selection now past the list is
					// pulled back by one, and spacing, the offset subtracted from subIndex as in
					// handleFieldKey kind 8, is lowered so the selection stays in view. subIndex 5
					// in a list left with 4 entries becomes 4, and a spacing of 4 then becomes 3.
					game.scene.moveToDone(ItemMenu.subIndex - 1);
					synchronized (game.scene.chatLock) {
						if (ItemMenu.subIndex > game.scene.activeList.size) {
							--ItemMenu.subIndex;
						}
					}

					ItemMenu itemMenu;
					if ((itemMenu = game.hud.menu) != null && ItemMenu.subIndex > 0
							&& ItemMenu.subIndex - itemMenu.state.spacing < 1) {
						itemMenu.state.spacing = ItemMenu.subIndex - 1;
					}

					game.hud.uiPainter.defaultText = null;
					game.hud.hudBottom = null;
					break;
				}
				case 2002: {
					// After the move the selection goes to row 1, or to row 0 when the list is
					// empty, and the menu offset returns to 0.
					game.scene.moveReadyToDone();
					synchronized (game.scene.chatLock) {
						if (game.scene.activeList.size > 0) {
							ItemMenu.subIndex = 1;
						} else {
							ItemMenu.subIndex = 0;
						}
					}

					ItemMenu itemMenu;
					if ((itemMenu = game.hud.menu) != null) {
						itemMenu.state.spacing = 0;
					}

					game.hud.uiPainter.defaultText = null;
					game.hud.hudBottom = null;
					break;
				}
				case 2003: {
					game.scene.finishAll();
					ItemMenu.subIndex = 0;
					ItemMenu itemMenu;
					if ((itemMenu = game.hud.menu) != null) {
						itemMenu.state.spacing = 0;
					}

					game.hud.uiPainter.defaultText = null;
					game.hud.hudBottom = null;
					break;
				}
				case 2004:
					// Accepting or declining sets flags to 3, which leaves 2004 and 2005 out the
					// next time handleFieldKey kind 9 builds this popup and stops panelB 195 from
					// answering again. header.kind 3 answers through answerFriendInvite, kind 4
					// through answerGuildInvite, both with header.timeout.
					game.scene.header.flags = 3;
					if (game.scene.header.kind == 3) {
						game.mapView.answerFriendInvite(game.scene.header.timeout, true);
					} else if (game.scene.header.kind == 4) {
						game.mapView.answerGuildInvite(game.scene.header.timeout, true);
					}

					game.hud.uiPainter.defaultText = null;
					game.hud.hudBottom = null;
					game.scene.sendSyncIds();
					break;
				case 2005:
					game.scene.header.flags = 3;
					if (game.scene.header.kind == 3) {
						game.mapView.answerFriendInvite(game.scene.header.timeout, false);
					} else if (game.scene.header.kind == 4) {
						game.mapView.answerGuildInvite(game.scene.header.timeout, false);
					}

					game.hud.uiPainter.defaultText = null;
					game.hud.hudBottom = null;
					game.scene.sendSyncIds();
					break;
				case 2006: {
					game.scene.header.flags = 1;
					String title = game.scene.header.title;
					StringBuffer buffer;
					(buffer = new StringBuffer()).append(Strings.texts[247]);
					// Names longer than 6 characters are cut to 6 and followed by "……", so
					// "abcdefgh" becomes "abcdef……"; every dialog here that is addressed to a name
					// uses the same cut.
					if (title.length() > 6) {
						buffer.append(title.substring(0, 6)).append("……");
					} else {
						buffer.append(title);
					}

					game.showDialog(buffer.toString(), "", game.scene.header.timeout, (byte) 10, 60, 0);
					game.hud.uiPainter.defaultText = null;
					game.hud.hudBottom = null;
					break;
				}
				case 2007:
					game.scene.header.flags = 1;
					game.mapView.requestProfile(game.scene.header.timeout);
					game.hud.uiPainter.defaultText = null;
					game.hud.hudBottom = null;
					break;
				case 2010:
				case 2021: {
					String name = game.scene.focus.name;
					StringBuffer buffer;
					(buffer = new StringBuffer()).append(Strings.texts[247]);
					if (name.length() > 6) {
						buffer.append(name.substring(0, 6)).append("……");
					} else {
						buffer.append(name);
					}

					game.showDialog(buffer.toString(), "", game.scene.focus.time, (byte) 10, 60, 0);
					game.hud.hudBottom = null;
					break;
				}
				case 2011: {
					// Player info leaves hudBottom set and only hides it, so closeSkillMenu can
					// show it again when the info page closes; page mode 3 is the mode
					// closeSkillMenu treats specially.
					game.scene.targetId = game.scene.focus.time;
					game.mapView.requestPlayerInfo(game.scene.targetId);
					game.hud.createSubMenu();
					ItemMenu skillMenu;
					if ((skillMenu = game.hud.subMenu) != null) {
						skillMenu.state.setPageMode(3);
						menu.show(false);
					}
					break;
				}
				case 2012:
					game.showDialog(Strings.texts[248], "", -1L, (byte) 12, 60, 0);
					game.hud.hudBottom = null;
					break;
				case 2013: {
					// After setOffline the selection goes to row 1, or 0 when rosterOnlineCount is
					// 0, and the menu's offset and slot map are reset, the slots under rosterLock.
					game.scene.setOffline(game.scene.focus.time);
					if (game.scene.rosterOnlineCount > 0) {
						ItemMenu.subIndex = 1;
					} else {
						ItemMenu.subIndex = 0;
					}

					ItemMenu itemMenu;
					if ((itemMenu = game.hud.menu) != null) {
						itemMenu.state.spacing = 0;
						itemMenu.state.slots[0] = -1;
						synchronized (game.scene.rosterLock) {
							itemMenu.state.resetSlots(true);
						}
					}

					game.hud.hudBottom = null;
					break;
				}
				case 2020: {
					game.scene.targetId = game.scene.focus.time;
					game.mapView.requestPlayerInfo(game.scene.targetId);
					game.hud.createSubMenu();
					ItemMenu skillMenu;
					if ((skillMenu = game.hud.subMenu) != null) {
						skillMenu.state.setPageMode(3);
						GameScreen subScreen;
						if ((subScreen = game.hud.popup) != null) {
							subScreen.setVisible(false);
						}

						menu.show(false);
					}
					break;
				}
				case 2022:
					game.mapView.requestProfile(game.scene.focus.time);
					game.hud.hudBottom = null;
					break;
				case 2023:
					game.hud.panelB = game.hud.createLabeledPanel((short) 201, Strings.texts[213]);
					game.hud.hudBottom = null;
					break;
				case 2024:
					game.hud.panelB = game.hud.createLabeledPanel((short) 202, Strings.texts[214]);
					game.hud.hudBottom = null;
					break;
				case 2025:
					game.hud.panelB = game.hud.createLabeledPanel((short) 203,
							(new StringBuffer(String.valueOf(Strings.texts[215]))).append(GameConfig.guildFee)
									.append(Strings.texts[0]).toString());
					game.hud.hudBottom = null;
					break;
				case 2026:
					game.showDialog(Strings.texts[248], "", -1L, (byte) 13, 60, 0);
					game.hud.hudBottom = null;
					break;
				case 2030: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null) {
						// The row comes from popup.selected indexing scene.stats, the list that
						// panel 155 shows.
						game.scene.targetId = game.scene.stats[subScreen.selected].time;
						game.mapView.requestPlayerInfo(game.scene.targetId);
						game.hud.createSubMenu();
						ItemMenu skillMenu;
						if ((skillMenu = game.hud.subMenu) != null) {
							skillMenu.state.setPageMode(3);
							subScreen.setVisible(false);
						}
					}
					break;
				}
				case 2031: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null) {
						game.mapView.sendPairRequest(subScreen.tabIndex, game.scene.stats[subScreen.selected].time);
						game.busy = true;
						game.hud.hudBottom = null;
					}
					break;
				}
				case 3001:
					// tab 19 is set by handleTradeKey, so inside the trade screen add and remove
					// go to the loadout, elsewhere to tryQuickAdd and tryReturnItem.
					if (game.objectList.tab != 19) {
						game.objectList.tryQuickAdd(InventoryManager.sharedItem);
					} else {
						game.objectList.addToLoadout(InventoryManager.sharedItem, game.objectList.extra);
					}

					game.hud.hudBottom = null;
					break;
				case 3002:
					if (game.objectList.tab != 19) {
						game.objectList.tryReturnItem(InventoryManager.sharedItem);
					} else {
						game.objectList.removeFromLoadout(InventoryManager.sharedItem);
					}

					game.hud.hudBottom = null;
					break;
				case 3003:
					game.objectList.checkUse(InventoryManager.sharedItem == null ? -1L
							: InventoryManager.sharedItem.itemId);
					game.hud.hudBottom = null;
					break;
				case 3004:
					game.objectList.sendDrop(InventoryManager.sharedItem == null ? -1L
							: InventoryManager.sharedItem.itemId);
					game.hud.hudBottom = null;
					break;
				case 3005:
					game.objectList.sendEquipSlot(InventoryManager.sharedItem == null ? -1L
							: InventoryManager.sharedItem.itemId);
					game.hud.hudBottom = null;
					break;
				case 3006:
					game.objectList.sendSelect(InventoryManager.sharedItem);
					game.hud.hudBottom = null;
					break;
				case 3007:
					if (InventoryManager.sharedItem != null) {
						// A bound stack of more than one opens quantity panel 299 with extra and
						// itemCount at the stack size; left and right then move extra between 1
						// and itemCount, and its confirm (handleOptionActionKey case 299 with tab
						// 3) sends the chosen count. The break skips clearing hudBottom, which is
						// only hidden below. Anything else sends a count of 1 at once.
						if (InventoryManager.sharedItem.bound && InventoryManager.sharedItem.value > 1) {
							game.objectList.extra = InventoryManager.sharedItem.value;
							game.objectList.itemCount = game.objectList.extra;
							game.objectList.tab = 3;
							game.hud.panelB = game.hud.createDefaultPanel((short) 299);
							break;
						}

						game.objectList.sendCount(InventoryManager.sharedItem.itemId, 1);
						game.hud.hudBottom = null;
					}
					break;
				case 3008:
					if (InventoryManager.sharedItem != null) {
						if (InventoryManager.sharedItem.bound && InventoryManager.sharedItem.value > 1) {
							game.objectList.extra = InventoryManager.sharedItem.value;
							game.objectList.itemCount = game.objectList.extra;
							game.objectList.tab = 3;
							game.hud.panelB = game.hud.createDefaultPanel((short) 299);
							break;
						}

						game.objectList.requestUse(InventoryManager.sharedItem.itemId,
								InventoryManager.sharedItem.itemType, 1);
						game.hud.hudBottom = null;
					}
					break;
				case 3009:
					game.hud.hudBottom = null;
					// The item comes from the market offers at the popup's gridIndex, or from the
					// item list at ItemMenu.scrollStep when slotTag is 4. An itemId of -1 is used
					// with a count of 1 instead of the item's value.
					if (game.objectList.slotTag != 4) {
						GameScreen subScreen;
						if ((subScreen = game.hud.popup) != null) {
							InventoryManager.sharedItem = game.objectList.offers[subScreen.gridIndex];
						}
					} else {
						InventoryManager.sharedItem = game.objectList.items[ItemMenu.scrollStep];
					}

					if (InventoryManager.sharedItem != null) {
						if (InventoryManager.sharedItem.itemId != -1L) {
							game.objectList.useItem(InventoryManager.sharedItem.itemId,
									InventoryManager.sharedItem.itemType, InventoryManager.sharedItem.value);
							break;
						}

						game.objectList.useItem(InventoryManager.sharedItem.itemId,
								InventoryManager.sharedItem.itemType, 1);
					}
					break;
				case 3010:
					game.hud.hudBottom = null;
					game.hud.setPopup(game.hud.createDefaultPanel((short) 15));
					break;
				case 3011:
					game.hud.hudBottom = null;
					if (InventoryManager.sharedItem != null) {
						game.objectList.requestEquip(InventoryManager.sharedItem.itemId,
								InventoryManager.sharedItem.itemType, InventoryManager.sharedItem.value);
						InventoryManager.sharedItem = null;
					}
					break;
				case 3012:
					game.hud.hudBottom = null;
					// With value above 0 the quantity panel opens with tab 301, whose confirm
					// opens panelC 301 and then calls notifyCount with the chosen extra; with
					// value 0 or less panelB 301 asks directly and its confirm calls notifyCount.
					if (InventoryManager.sharedItem.value > 0) {
						game.objectList.extra = InventoryManager.sharedItem.value;
						game.objectList.itemCount = game.objectList.extra;
						game.objectList.tab = 301;
						game.hud.panelB = game.hud.createDefaultPanel((short) 299);
						break;
					}

					game.hud.panelB = game.hud.createLabeledPanel((short) 301, Strings.texts[217]);
					break;
				case 3013:
					game.hud.hudBottom = null;
					game.hud.setPopup(game.hud.createDefaultPanel((short) 16));
					break;
				case 3014:
					game.hud.hudBottom = null;
					// The same two paths as 3012 with tab 299 and state 303, ending in
					// notifyEquip; the direct path still copies value into extra for that call.
					if (InventoryManager.sharedItem.value > 0) {
						game.objectList.extra = InventoryManager.sharedItem.value;
						game.objectList.itemCount = game.objectList.extra;
						game.objectList.tab = 299;
						game.hud.panelB = game.hud.createDefaultPanel((short) 299);
						break;
					}

					game.objectList.extra = InventoryManager.sharedItem.value;
					game.hud.panelB = game.hud.createLabeledPanel((short) 303, Strings.texts[219]);
					break;
				case 3015:
					game.hud.hudBottom = null;
					game.hud.panelB = game.hud.createLabeledPanel((short) 304, Strings.texts[220]);
					break;
				case 3016:
					game.objectList.useById(InventoryManager.sharedItem != null ? InventoryManager.sharedItem.itemId : -1L);
					game.hud.hudBottom = null;
					break;
				case 3017:
					if (InventoryManager.sharedItem != null) {
						// A cached description is shown at once. Otherwise requestItemInfo is
						// called with 3 and the itemId, or for itemLevel 6 with 6, the price and
						// the itemType.
						if (InventoryManager.sharedItem.description != null) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 17,
									InventoryManager.sharedItem.description);
							game.hud.hudBottom = null;
						} else if (InventoryManager.sharedItem.itemLevel != 6) {
							game.mapView.requestItemInfo(3, InventoryManager.sharedItem.itemId, 0);
						} else {
							game.mapView.requestItemInfo(6, (long) InventoryManager.sharedItem.price,
									InventoryManager.sharedItem.itemType);
						}
					}

					game.hud.hudBottom = null;
					break;
				case 3018:
					if (InventoryManager.sharedItem != null) {
						game.objectList.sendItemState(InventoryManager.sharedItem.itemType,
								InventoryManager.sharedItem.price);
					}

					game.hud.hudBottom = null;
					break;
				case 3019:
					game.hud.hudBottom = null;
					game.hud.panelB = game.hud.createLabeledPanel((short) 305, Strings.texts[221]);
					break;
				case 3020:
					game.objectList.sendDiscard(InventoryManager.sharedItem == null ? -1L
							: InventoryManager.sharedItem.itemId);
					game.hud.hudBottom = null;
					break;
				case 3021:
					game.useItemEntry(InventoryManager.sharedItem, false);
					game.hud.hudBottom = null;
					break;
				case 3022:
					game.useItemEntry(InventoryManager.sharedItem, true);
					game.hud.hudBottom = null;
					break;
				case 3023:
					game.hud.panelB = game.hud.createLabeledPanel((short) 306, Strings.texts[222]);
					game.hud.hudBottom = null;
					break;
				case 3024:
					game.objectList.sendFlag(InventoryManager.sharedItem.itemId);
					game.hud.hudBottom = null;
					break;
				case 3027:
					game.objectList.sendPair(InventoryManager.sharedItem.itemType,
							InventoryManager.sharedItem.itemId);
					game.hud.hudBottom = null;
					break;
				default:
					break;
				}

				// Every dialogMenu action ends here, so the menu is hidden even for cases that did
				// not clear it themselves. A menu left set stays so it can be shown again.
				if (menu != null) {
					menu.show(false);
				}
				break;
			case -2:
			case 56:
				// Down from the last entry wraps to entry 0 and up from entry 0 wraps to the last,
				// so the popup has no ends.
				if (menu.selectedIndex < menu.entryCount - 1) {
					++menu.selectedIndex;
				} else {
					menu.selectedIndex = 0;
				}
				break;
			case -1:
			case 50:
				if (menu.selectedIndex > 0) {
					--menu.selectedIndex;
				} else {
					menu.selectedIndex = (byte) (menu.entryCount - 1);
				}
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Answers the hudTop popup while visible, with the same -7, wrap and confirm layout as
	 * handleResultKey. Ids 1001 to 1050 come from showNpcMenu and read the NPC in game.focusSprite
	 * cast to NpcSprite2; ids 1101 to 1107 come from showEntityMenu and act on game.hoverSprite;
	 * ids 1200 to 1204 come from the chat menu. Many actions open a panel through setPopup and
	 * leave hudTop set but hidden, so closing that panel can show it again.
	 */
	private boolean handleInfoKey(int keyCode) {
		Object placeholder = null;
		boolean handled = false;
		PopupMenu menu;
		if ((menu = game.hud.hudTop) != null && menu.visible) {
			switch (keyCode) {
			case -7:
				game.hud.hudTop = null;
				break;
			case -6:
			case -5:
			case 53: {
				int action;
				switch (action = menu.entries[menu.selectedIndex].id) {
				case 1000:
					game.hud.hudTop = null;
					break;
				case 1001: {
					GameScreen screen;
					if ((screen = game.hud.createDefaultPanel((short) 105)) != null) {
						byte direction;
						// Directions below 11 become the tab as they are and higher ones drop by
						// 5. showNpcMenu offers 1001 for directions 0 to 6 and 16 to 20, giving
						// tabs 0 to 6 and 11 to 15; direction 18 gives tab 13.
						if ((direction = ((NpcSprite2) game.focusSprite).direction) < 11) {
							screen.tabIndex = direction;
						} else {
							screen.tabIndex = direction - 5;
						}

						screen.mode = 0;
						screen.title = Strings.texts[119];
						game.mapView.requestData((byte) screen.tabIndex);
						game.busy = true;
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1002: {
					game.objectList.compactItems();
					GameScreen screen = game.hud.createDefaultPanel((short) 4);
					game.hud.setPopup(screen);
					byte direction;
					// Directions 0, 1 and 3 map to slot tags 0, 1 and 2, any other to 3, and the
					// list page for that tag is requested.
					if ((direction = ((NpcSprite2) game.focusSprite).direction) == 0) {
						game.objectList.slotTag = 0;
					} else if (direction == 1) {
						game.objectList.slotTag = 1;
					} else if (direction == 3) {
						game.objectList.slotTag = 2;
					} else {
						game.objectList.slotTag = 3;
					}

					game.mapView.requestListPage(game.objectList.slotTag);
					break;
				}
				case 1003: {
					byte direction = ((NpcSprite2) game.focusSprite).direction;
					game.objectList.slotFlag = 0;
					// Directions 0, 1 and 3 open panel 0, 1 or 2 by the slot tag, which
					// handleListPanelKey answers as a category choice; direction 2 sets tag 3 and
					// goes straight to price entry panel 14.
					if (direction == 0) {
						game.objectList.slotTag = 0;
					} else if (direction == 1) {
						game.objectList.slotTag = 1;
					} else {
						if (direction != 3) {
							game.objectList.slotTag = 3;
							GameScreen screen = game.hud.createDefaultPanel((short) 14);
							game.hud.setPopup(screen);
							break;
						}

						game.objectList.slotTag = 2;
					}

					game.hud.hudBottom = null;
					GameScreen screen = game.hud.createDefaultPanel(game.objectList.slotTag);
					game.hud.setPopup(screen);
					break;
				}
				case 1004: {
					game.objectList.compactItems();
					GameScreen screen;
					if ((screen = game.hud.createDefaultPanel((short) 3)) != null) {
						screen.title = (new StringBuffer(String.valueOf(Strings.texts[309]))).append(GameConfig.storeFee)
								.append(Strings.texts[0]).toString();
						game.objectList.storeMode = 0;
						game.objectList.compactItems();
						// page is the page count rounded up: a pageCount of 31 gives 31 / 15 = 2,
						// plus 1 for the remainder, 3 pages.
						game.objectList.page = game.objectList.pageCount / 15
								+ (game.objectList.pageCount % 15 > 0 ? 1 : 0);
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1005: {
					game.mapView.requestStorePage(1);
					GameScreen screen = game.hud.createDefaultPanel((short) 3);
					game.hud.setPopup(screen);
					game.objectList.storeMode = 1;
					game.busy = true;
					break;
				}
				case 1006: {
					game.hud.hudBottom = null;
					GameScreen screen = game.hud.createDefaultPanel((short) 6);
					game.hud.setPopup(screen);
					break;
				}
				case 1007: {
					game.hud.hudBottom = null;
					GameScreen screen;
					if ((screen = game.hud.createDefaultPanel((short) 120)) != null) {
						screen.title = Strings.texts[119];
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1008: {
					GameScreen screen;
					if ((screen = game.hud.createDefaultPanel((short) 110)) != null) {
						screen.title = Strings.texts[119];
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1009: {
					GameScreen screen;
					// The checks run in order and the first failure shows its message in a 998
					// panel: already registered, level below GameConfig.minLevel, endTime below
					// requiredMoney, a pending trade, an open stall. Only when all pass does panel
					// 213 offer the registration, which handleListPanelKey confirms.
					if (game.worldMap.mapView.registered) {
						screen = game.hud.createLabeledPanel((short) 998, Strings.texts[133]);
					} else if (game.worldMap.mapView.level < GameConfig.minLevel) {
						screen = game.hud.createLabeledPanel((short) 998, Strings.texts[134]);
					} else if (game.worldMap.mapView.endTime < GameConfig.requiredMoney) {
						screen = game.hud.createLabeledPanel((short) 998, Strings.texts[204]);
					} else if (game.objectList.hasPendingTrade()) {
						screen = game.hud.createLabeledPanel((short) 998, Strings.texts[135]);
					} else if (game.objectList.isStallOpen()) {
						screen = game.hud.createLabeledPanel((short) 998, Strings.texts[348]);
					} else {
						StringBuffer buffer;
						(buffer = new StringBuffer()).append(Strings.texts[136]).append(game.worldMap.mapView.level);
						buffer.append(Strings.texts[137]);
						buffer.append(Strings.texts[326]);
						buffer.append(GameConfig.requiredMoney).append(Strings.texts[0]);
						screen = game.hud.createLabeledPanel((short) 213, buffer.toString());
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1010: {
					game.mapView.requestEstateInfo();
					game.busy = true;
					GameScreen screen = game.hud.createDefaultPanel((short) 125);
					game.hud.setPopup(screen);
					break;
				}
				case 1011: {
					game.playerState.tags = null;
					game.mapView.requestEstateLog();
					game.busy = true;
					GameScreen screen = game.hud.createDefaultPanel((short) 175);
					game.hud.setPopup(screen);
					break;
				}
				case 1012: {
					GameScreen screen = game.hud.createDefaultPanel((short) 140);
					game.hud.setPopup(screen);
					game.mapView.requestGuildList();
					game.busy = true;
					break;
				}
				case 1013:
					if (game.worldMap.mapView.targetId != -1L) {
						GameScreen screen = game.hud.createLabeledPanel((short) 998, Strings.texts[153]);
						game.hud.setPopup(screen);
						break;
					}

					game.showGuildNameForm();
					game.hud.hudTop = null;
					break;
				case 1014: {
					GameScreen screen = game.hud.createDefaultPanel((short) 145);
					game.hud.setPopup(screen);
					game.mapView.requestMembers();
					break;
				}
				case 1015: {
					game.mapView.requestMailPage(1);
					GameScreen screen = game.hud.createDefaultPanel((short) 18);
					game.hud.setPopup(screen);
					game.busy = true;
					break;
				}
				case 1016: {
					GameScreen screen = game.hud.createDefaultPanel((short) 170);
					game.hud.setPopup(screen);
					break;
				}
				case 1017: {
					GameScreen screen = game.hud.createDefaultPanel((short) 150);
					game.hud.setPopup(screen);
					break;
				}
				case 1018: {
					GameScreen screen = game.hud.createDefaultPanel((short) 100);
					game.hud.setPopup(screen);
					break;
				}
				case 1019: {
					GameScreen screen = game.hud.createDefaultPanel((short) 115);
					game.hud.setPopup(screen);
					break;
				}
				case 1020: {
					GameScreen screen = game.hud.createDefaultPanel((short) 12);
					game.hud.setPopup(screen);
					break;
				}
				case 1021: {
					GameScreen screen;
					if ((screen = game.hud.createDefaultPanel((short) 155)) != null) {
						screen.tabIndex = 0;
						game.mapView.requestCountryInfo(0);
						game.busy = true;
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1022: {
					GameScreen screen;
					if ((screen = game.hud.createDefaultPanel((short) 155)) != null) {
						screen.tabIndex = 1;
						game.mapView.requestCountryInfo(1);
						game.busy = true;
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1023: {
					GameScreen screen = game.hud.createDefaultPanel((short) 130);
					game.hud.setPopup(screen);
					// Ranking lists are kept in scene.items, index 0 to 3 for ids 1023 to 1026
					// (panels 130, 132, 131 and 133). A list already present is reused without a
					// request, and closing its panel with -7 drops it, so the next opening fetches
					// it again.
					if (game.scene.items != null && game.scene.items[0] != null) {
						break;
					}

					game.mapView.requestRanking((byte) 0);
					game.busy = true;
					break;
				}
				case 1024: {
					GameScreen screen = game.hud.createDefaultPanel((short) 132);
					game.hud.setPopup(screen);
					if (game.scene.items != null && game.scene.items[1] != null) {
						break;
					}

					game.mapView.requestRanking((byte) 1);
					game.busy = true;
					break;
				}
				case 1025: {
					GameScreen screen = game.hud.createDefaultPanel((short) 131);
					game.hud.setPopup(screen);
					if (game.scene.items != null && game.scene.items[2] != null) {
						break;
					}

					game.mapView.requestRanking((byte) 2);
					game.busy = true;
					break;
				}
				case 1026: {
					GameScreen screen = game.hud.createDefaultPanel((short) 133);
					game.hud.setPopup(screen);
					if (game.scene.items != null && game.scene.items[3] != null) {
						break;
					}

					game.mapView.requestRanking((byte) 3);
					game.busy = true;
					break;
				}
				case 1027: {
					GameScreen screen;
					if (game.worldMap.mapView.ownerId == -1L) {
						StringBuffer buffer;
						(buffer = new StringBuffer()).append(Strings.texts[139]);
						buffer.append(Strings.texts[326]);
						buffer.append(GameConfig.houseCost).append(Strings.texts[0]);
						screen = game.hud.createLabeledPanel((short) 216, buffer.toString());
					} else {
						screen = game.hud.createLabeledPanel((short) 998, Strings.texts[141]);
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1028:
				case 1029:
				case 1030:
				case 1031:
				case 1032: {
					int index = 0;
					GameScreen screen;
					if ((screen = game.hud.createDefaultPanel((short) 220)) != null) {
						// Ids 1028 to 1032 give tabs 0 to 4 of panel 220, whose confirm builds its
						// code from the tab.
						screen.tabIndex = action - 1028;
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1033:
					game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[314]);
					game.hud.hudTop = null;
					break;
				case 1034:
					// State 53 makes dispatchKey hand keys to game.menuScreen until its handleKey
					// returns true.
					game.screenState = 53;
					game.hud.hudTop = null;
					break;
				case 1035:
					game.hud.panelB = game.hud.createLabeledPanel((short) 308, Strings.texts[223]);
					game.hud.hudTop = null;
					break;
				case 1036: {
					game.mapView.requestAuctionList();
					game.objectList.sortKey = 0;
					game.objectList.page = game.objectList.pageCount / 15
							+ (game.objectList.pageCount % 15 > 0 ? 1 : 0);
					GameScreen screen = game.hud.createDefaultPanel((short) 10);
					game.hud.setPopup(screen);
					game.hud.hudTop = null;
					break;
				}
				case 1037:
					game.mapView.requestSellerList();
					game.hud.hudTop = null;
					break;
				case 1038: {
					game.objectList.status = 1;
					GameScreen screen = game.hud.createDefaultPanel((short) 11);
					game.hud.setPopup(screen);
					break;
				}
				case 1039: {
					game.objectList.status = 2;
					GameScreen screen = game.hud.createDefaultPanel((short) 11);
					game.hud.setPopup(screen);
					break;
				}
				case 1040: {
					game.objectList.status = 3;
					GameScreen screen = game.hud.createDefaultPanel((short) 11);
					game.hud.setPopup(screen);
					break;
				}
				case 1041:
					// Refused when endTime is below transferFee or when findIndexByType(20042)
					// finds nothing; both checks come before openTransfer.
					if (game.worldMap.mapView.endTime < GameConfig.transferFee) {
						GameScreen screen = game.hud.createLabeledPanel((short) 998,
								(new StringBuffer(String.valueOf(Strings.texts[206])))
										.append(GameConfig.transferFee)
										.append(Strings.texts[0]).append("！").append(Strings.texts[204])
										.toString());
						game.hud.setPopup(screen);
						break;
					}

					if (game.objectList.findIndexByType(20042) < 0) {
						GameScreen screen = game.hud.createLabeledPanel((short) 998, Strings.texts[207]);
						game.hud.setPopup(screen);
						break;
					}

					game.openTransfer();
					game.hud.hudTop = null;
					break;
				case 1042: {
					GameScreen screen = game.hud.createDefaultPanel((short) 185);
					game.hud.setPopup(screen);
					break;
				}
				case 1043: {
					GameScreen screen = game.hud.createDefaultPanel((short) 160);
					game.hud.setPopup(screen);
					if (game.scene.groups == null) {
						game.mapView.requestListPage(0);
						game.busy = true;
					}
					break;
				}
				case 1044: {
					StringBuffer buffer;
					(buffer = new StringBuffer()).append(Strings.texts[345]).append(GameConfig.resetCost);
					buffer.append(Strings.texts[0]);
					buffer.append(Strings.texts[326]);
					buffer.append(Strings.texts[346]);
					GameScreen screen = game.hud.createLabeledPanel((short) 991, buffer.toString());
					game.hud.setPopup(screen);
					break;
				}
				case 1045: {
					GameScreen screen;
					(screen = game.hud.createDefaultPanel((short) 989)).setCursor((byte) 0, (byte) 2);
					game.hud.setPopup(screen);
					game.mapView.requestLotteryNumbers();
					game.busy = true;
					break;
				}
				case 1046: {
					GameScreen screen;
					(screen = game.hud.createDefaultPanel((short) 990)).setCursor((byte) 0, (byte) 2);
					game.hud.setPopup(screen);
					game.mapView.requestLotteryResults();
					game.busy = true;
					break;
				}
				case 1050: {
					GameScreen screen;
					if (game.worldMap.mapView.ownerId == -1L) {
						screen = game.hud.createLabeledPanel((short) 998, Strings.texts[143]);
					} else {
						StringBuffer buffer;
						(buffer = new StringBuffer()).append(Strings.texts[138]);
						buffer.append(Strings.texts[326]);
						buffer.append(GameConfig.houseCost).append(Strings.texts[0]);
						screen = game.hud.createLabeledPanel((short) 214, buffer.toString());
					}

					game.hud.setPopup(screen);
					break;
				}
				case 1101: {
					SpriteActor target;
					// The hovered sprite is used only if worldMap still finds a sprite under its
					// lastTime, so an actor that has left the map is ignored; the popup closes
					// either way. 1102 to 1107 check the same way.
					if ((target = game.hoverSprite) != null && game.worldMap.findSprite(target.lastTime) != null) {
						String name = ((SpriteEntity) target).name;
						StringBuffer buffer;
						(buffer = new StringBuffer()).append(Strings.texts[247]);
						if (name.length() > 6) {
							buffer.append(name.substring(0, 6)).append("……");
						} else {
							buffer.append(name);
						}

						game.showDialog(buffer.toString(), "", target.lastTime.longValue(), (byte) 10, 60, 0);
					}

					game.hud.hudTop = null;
					break;
				}
				case 1102: {
					SpriteActor target;
					if ((target = game.hoverSprite) != null && game.worldMap.findSprite(target.lastTime) != null) {
						game.scene.targetId = target.lastTime;
						game.mapView.requestPlayerInfo(game.scene.targetId);
						game.hud.createSubMenu();
						ItemMenu skillMenu;
						if ((skillMenu = game.hud.subMenu) != null) {
							skillMenu.state.setPageMode(3);
						}
					}

					game.hud.hudTop = null;
					break;
				}
				case 1103: {
					SpriteActor target;
					if ((target = game.hoverSprite) != null && game.worldMap.findSprite(target.lastTime) != null) {
						game.mapView.requestProfile(target.lastTime.longValue());
					}

					game.hud.hudTop = null;
					break;
				}
				case 1105: {
					SpriteActor target;
					if ((target = game.hoverSprite) != null && game.worldMap.findSprite(target.lastTime) != null) {
						game.mapView.inviteToGuild(target.lastTime.longValue());
					}

					game.hud.hudTop = null;
					break;
				}
				case 1106: {
					SpriteActor target;
					if ((target = game.hoverSprite) != null && game.worldMap.findSprite(target.lastTime) != null) {
						long targetId = target.lastTime;
						// Refused with texts[158] when the target is one of the two ids in
						// partyIds; otherwise removePartner is sent.
						if (game.worldMap.mapView.partyIds[0] == targetId || game.worldMap.mapView.partyIds[1] == targetId) {
							GameScreen screen = game.hud.createLabeledPanel((short) 998, Strings.texts[158]);
							game.hud.setPopup(screen);
							break;
						}

						game.mapView.removePartner(targetId);
					}

					game.hud.hudTop = null;
					break;
				}
				case 1107: {
					SpriteActor target;
					if ((target = game.hoverSprite) != null && game.worldMap.findSprite(target.lastTime) != null) {
						long targetId;
						// Refused when the target is already in partyIds, when both party slots
						// are taken (neither is -1), or when the target sprite is not visible;
						// each refusal opens a 998 panel and keeps hudTop.
						if ((targetId = target.lastTime.longValue()) == game.worldMap.mapView.partyIds[0]
								|| targetId == game.worldMap.mapView.partyIds[1]) {
							GameScreen screen = game.hud.createLabeledPanel((short) 998, Strings.texts[159]);
							game.hud.setPopup(screen);
							break;
						}

						if (game.worldMap.mapView.partyIds[0] != -1L && game.worldMap.mapView.partyIds[1] != -1L) {
							GameScreen screen = game.hud.createLabeledPanel((short) 998, Strings.texts[160]);
							game.hud.setPopup(screen);
							break;
						}

						if (!((SpriteEntity) game.worldMap.findSprite(target.lastTime)).visible) {
							GameScreen screen = game.hud.createLabeledPanel((short) 998, Strings.texts[161]);
							game.hud.setPopup(screen);
							break;
						}

						game.mapView.addPartner(target.lastTime.longValue());
					}

					game.hud.hudTop = null;
					break;
				}
				case 1200:
					game.showChatForm((byte) 0);
					game.hud.hudTop = null;
					break;
				case 1201:
					game.showChatForm((byte) 1);
					game.hud.hudTop = null;
					break;
				case 1202:
					game.showChatForm((byte) 2);
					game.hud.hudTop = null;
					break;
				case 1203:
					game.showChatForm((byte) 3);
					game.hud.hudTop = null;
					break;
				case 1204:
					game.showChatForm((byte) 4);
					game.hud.hudTop = null;
					break;
				default:
					break;
				}

				PopupMenu current;
				// After any action, a popup still held in hudTop is hidden rather than dropped.
				if ((current = game.hud.hudTop) != null) {
					current.show(false);
				}
				break;
			}
			case -2:
			case 56:
				if (menu.selectedIndex < menu.entryCount - 1) {
					++menu.selectedIndex;
				} else {
					menu.selectedIndex = 0;
				}
				break;
			case -1:
			case 50:
				if (menu.selectedIndex > 0) {
					--menu.selectedIndex;
				} else {
					menu.selectedIndex = (byte) (menu.entryCount - 1);
				}
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Waypoint list showing 6 rows. The entry is gridIndex + scrollOffset. Entries below areaType
	 * resume waypoint following from that index. A waypoint value of -100 is a separator that the
	 * cursor skips over.
	 */
	private void handleGridKey(int keyCode, GameScreen screen) {
		switch (keyCode) {
		case -7:
			// -7 closes the list without touching waypoint following.
			game.hud.setPopup(null);
			return;
		case -6:
		case -5:
			int index;
			// Entries before areaType need no lookup; following simply restarts at that index.
			if ((index = screen.gridIndex + screen.scrollOffset) < game.areaType) {
				game.followingWaypoints = true;
				game.waypointIndex = index;
				game.hud.setPopup(null);
				return;
			}

			// A separator or an index past the waypoint array does nothing and leaves the list
			// open.
			if (index < game.waypoints.length && game.waypoints[index] != -100) {
				// each waypoint packs the tile x in the high 16 bits and the tile y in the low 16 bits
				int tileX = game.waypoints[index] >> 16;
				int tileY = game.waypoints[index] & 0xffff;
				SpriteActor target;
				// With no sprite on that tile, following resumes from this waypoint locally. With
				// one there, sendFollow is sent with its lastTime, local following stops and the
				// list closes while waiting on busy.
				if ((target = game.findSpriteAt(tileX, tileY)) == null) {
					game.followingWaypoints = true;
					game.waypointIndex = index;
					game.hud.setPopup(null);
				} else {
					game.mapView.sendFollow(target.lastTime.longValue());
					game.followingWaypoints = false;
					game.waypointIndex = index;
					game.hud.setPopup(null);
					game.busy = true;
				}

				return;
			}
			break;
		case -2:
		case 56:
			// With fewer than 6 entries all rows fit, so down wraps from the last row to the first
			// without scrolling or separator checks.
			if (screen.itemCount < 6) {
				++screen.gridIndex;
				if (screen.gridIndex >= screen.itemCount) {
					screen.gridIndex = 0;
				}
				break;
			} else {
				// At the very last entry, down wraps to the top of the list.
				if (screen.scrollOffset == screen.itemCount - 6
						&& screen.gridIndex == screen.itemCount - screen.scrollOffset - 1) {
					screen.gridIndex = 0;
					screen.scrollOffset = 0;
					return;
				}

				// Inside the 6-row window the cursor moves down; landing on a separator moves it
				// once more, and if that leaves the window the list scrolls by one instead.
				if (screen.gridIndex < 5) {
					++screen.gridIndex;
					index = screen.gridIndex + screen.scrollOffset;
					if (game.waypoints[index] == -100) {
						++screen.gridIndex;
						if (screen.gridIndex > 5) {
							screen.gridIndex = 5;
							++screen.scrollOffset;
						}
					}
				} else if (screen.scrollOffset + 5 < screen.itemCount - 1) {
					++screen.scrollOffset;
					index = screen.gridIndex + screen.scrollOffset;
					if (game.waypoints[index] == -100) {
						++screen.scrollOffset;
					}
				}
				break;
			}
		case -1:
		case 50:
			// Up from the first entry wraps to the last: with 10 entries scrollOffset becomes 4
			// and gridIndex 5, pointing at index 9; with 4 entries scrollOffset stays 0 and
			// gridIndex becomes 3.
			if (screen.gridIndex == 0 && screen.scrollOffset == 0) {
				screen.scrollOffset = screen.itemCount - 6;
				if (screen.scrollOffset < 0) {
					screen.scrollOffset = 0;
				}

				screen.gridIndex = screen.itemCount - screen.scrollOffset - 1;
			} else if (screen.gridIndex > 0) {
				--screen.gridIndex;
				index = screen.gridIndex + screen.scrollOffset;
				if (game.waypoints[index] == -100) {
					--screen.gridIndex;
					if (screen.gridIndex < 0) {
						screen.gridIndex = 0;
						--screen.scrollOffset;
					}
				}
			} else if (screen.scrollOffset > 0) {
				--screen.scrollOffset;
				index = screen.gridIndex + screen.scrollOffset;
				if (game.waypoints[index] == -100) {
					--screen.scrollOffset;
				}
			}
		}

	}

	/**
	 * Answers panelC while visible and claims every key meanwhile. -7 sends the declining answer
	 * for states 221, 222, 224 and 228 and closes; -6 or -5 sends the accepting answer or the
	 * state's action and closes unless step is set to 0; up and down scroll its lines.
	 */
	private boolean handleMenuActionKey(int keyCode) {
		int step = 1;
		boolean handled = false;
		GameScreen dialog;
		if ((dialog = game.hud.panelC) != null && dialog.visible) {
			switch (keyCode) {
			case -7:
				switch (dialog.state) {
				case 221:
					game.mapView.sendChoice(dialog.amounts[0], false);
					break;
				case 222:
					game.mapView.answerFriendInvite(dialog.amounts[0], false);
					break;
				case 224:
					game.mapView.answerMarriage(false);
					break;
				case 228:
					game.mapView.answerGuildInvite(dialog.amounts[0], false);
					break;
				default:
					break;
				}

				game.hud.panelC = null;
				break;
			case -6:
			case -5:
				switch (dialog.state) {
				case 221:
					game.mapView.sendChoice(dialog.amounts[0], true);
					break;
				case 222:
					game.mapView.answerFriendInvite(dialog.amounts[0], true);
					break;
				case 224:
					game.mapView.answerMarriage(true);
					break;
				// 225 replaces the popup with input panel 156, whose amounts handleListPanelKey
				// checks before panelB 226 sends them through createRedPacket.
				case 225:
					game.hud.setPopup(null);
					game.hud.setPopup(game.hud.createDefaultPanel((short) 156));
					break;
				case 228:
					game.mapView.answerGuildInvite(dialog.amounts[0], true);
					break;
				case 232:
					game.mapView.confirmLeave();
					break;
				case 301:
					if (InventoryManager.sharedItem != null) {
						game.objectList.notifyCount(InventoryManager.sharedItem.itemId, game.objectList.extra);
						InventoryManager.sharedItem = null;
					}
					break;
				case 303:
					if (InventoryManager.sharedItem != null) {
						game.objectList.notifyEquip(InventoryManager.sharedItem.itemId, game.objectList.extra);
						InventoryManager.sharedItem = null;
					}
					break;
				// 992 turns into 993 in place with new text, and step 0 keeps the panel, giving
				// the second confirmation of the record action started in handleListKey.
				case 992:
					dialog.setVisible(false);
					dialog.pendingText = Strings.texts[344];
					dialog.setState((short) 993);
					dialog.setVisible(true);
					step = 0;
					break;
				case 993:
					game.mapView.sendLongAndFlag(dialog.amounts[0], true);
					game.busy = true;
					break;
				default:
					break;
				}

				if (step != 0) {
					game.hud.panelC = null;
				}
				break;
			case -2:
			case 56:
				// selected moves between 0 and maxScroll, and scrollOffset follows so the
				// selection stays inside visibleRows rows: with 4 visible rows at offset 0, moving
				// from row 3 to row 4 makes the offset 1.
				if (dialog.selected < dialog.maxScroll) {
					++dialog.selected;
					if (dialog.selected - dialog.scrollOffset > dialog.visibleRows - 1) {
						dialog.scrollOffset = dialog.selected - (dialog.visibleRows - 1);
					}
				}
				break;
			case -1:
			case 50:
				if (dialog.selected > 0) {
					--dialog.selected;
					if (dialog.selected - dialog.scrollOffset < 0) {
						dialog.scrollOffset = dialog.selected;
					}
				}
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Answers panelB while visible and claims every key meanwhile. Its confirm cases carry out
	 * what earlier panels checked, reading their values from hud.popup, objectList.extra or
	 * InventoryManager.sharedItem. Only state 310 sets step to 0 and stays open after confirm;
	 * every other confirm removes panelB.
	 */
	private boolean handleOptionActionKey(int keyCode) {
		boolean handled = false;
		int step = 1;
		long amount = 0L;
		Object pending = null;
		GameScreen dialog;
		if ((dialog = game.hud.panelB) != null && dialog.visible) {
			// State 310 is a number entry inside panelB itself, so every key goes to its input
			// before the key's own meaning below.
			if (dialog.state == 310) {
				dialog.input.pressDigit(keyCode);
			}

			switch (keyCode) {
			case -7: {
				// Cancelling clears the prompt strings, reactivates the item menu and shows
				// hudBottom again if one is set, handing focus back to what the panel covered.
				GameConfig.promptText = null;
				GameConfig.promptTitle = null;
				if (dialog.state == 310) {
					dialog.title = null;
				}

				dialog.setVisible(false);
				game.hud.panelB = null;
				ItemMenu itemMenu;
				if ((itemMenu = game.hud.menu) != null) {
					itemMenu.active = true;
				}

				if (game.hud.hudBottom != null) {
					game.hud.hudBottom.show(true);
				}
				break;
			}
			case -6:
			case -5:
				switch (dialog.state) {
				case 190:
					game.mapView.clearMessages();
					ItemMenu.subIndex = 0;
					game.busy = true;
					break;
				// Kind 1 opens a message dialog to the sender, with the same 6-character cut as
				// elsewhere, and leaves the item menu inactive. Kinds 3 and 4 accept the
				// invitation once, with flags 3 preventing a repeat; for every kind other than 1
				// the menu is reactivated.
				case 195: {
					ItemInfo info;
					if ((info = game.scene.header) == null) {
						break;
					}

					if (info.kind == 1) {
						String title = info.title;
						StringBuffer buffer;
						(buffer = new StringBuffer()).append(Strings.texts[247]);
						if (title.length() > 6) {
							buffer.append(title.substring(0, 6)).append("……");
						} else {
							buffer.append(title);
						}

						game.showDialog(buffer.toString(), "", info.timeout, (byte) 10, 60, 0);
					} else if (info.kind == 3) {
						if (info.flags != 3) {
							game.mapView.answerFriendInvite(info.timeout, true);
							info.flags = 3;
						}
					} else if (info.kind == 4 && info.flags != 3) {
						game.mapView.answerGuildInvite(info.timeout, true);
						info.flags = 3;
					}

					ItemMenu itemMenu;
					if ((itemMenu = game.hud.menu) != null) {
						if (info.kind == 1) {
							itemMenu.active = false;
						} else {
							itemMenu.active = true;
						}
					}

					game.hud.hudBottom = null;
					break;
				}
				case 201: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null) {
						game.scene.removeFriendAt(subScreen.selected);
						game.mapView.sendSellId(game.scene.focus.time);
						game.hud.hudBottom = null;
					}
					break;
				}
				case 202:
					game.mapView.leaveGuild();
					game.busy = true;
					game.hud.hudBottom = null;
					break;
				case 203:
					game.mapView.dissolveGuild();
					break;
				// sendExchange takes tabIndex and mode from the popup: handleListPanelKey sets
				// mode 1 when panel 100 turns into 105, and handleInfoKey 1001 sets mode 0.
				case 210: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null) {
						long value = subScreen.input.getValue();
						game.mapView.sendExchange((byte) subScreen.tabIndex, subScreen.mode, value);
						game.busy = true;
					}
					break;
				}
				case 211: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null) {
						long value = subScreen.input.getValue();
						game.mapView.sendDonation(value);
						game.busy = true;
					}
					break;
				}
				case 212: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null) {
						long value = subScreen.input.getValue();
						// Row 0 of panel 110 was checked against endTime and row 1 against
						// bankMoney; the row picks the first argument of sendBankTransfer.
						if (subScreen.selected == 0) {
							game.mapView.sendBankTransfer(0, value);
						} else {
							game.mapView.sendBankTransfer(1, value);
						}

						game.busy = true;
					}
					break;
				}
				case 215: {
					ItemMenu itemMenu;
					if ((itemMenu = game.hud.menu) != null) {
						game.mapView.submitAmount(itemMenu.state.screenData.getValue());
						game.busy = true;
					}
					break;
				}
				case 219: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null) {
						game.mapView.upgradeEstate(subScreen.selected);
						game.busy = true;
					}
					break;
				}
				case 223:
					game.mapView.moveCountry((byte) dialog.tabIndex);
					game.busy = true;
					break;
				case 226: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null) {
						game.mapView.createRedPacket(subScreen.amounts[0], subScreen.amounts[1]);
						game.busy = true;
					}
					break;
				}
				case 227:
					game.requestExit();
					break;
				case 229:
					// 229, 230 and 231 switch screenState to 52, 51 and 50, whose keys dispatchKey
					// forwards to questScreen, shopScreen and npcDialog.
					game.screenState = 52;
					game.mapView.openService(4);
					break;
				case 230:
					game.screenState = 51;
					game.mapView.openService(5);
					break;
				case 231:
					game.screenState = 50;
					game.mapView.openService(3);
					break;
				case 298:
					break;
				// What 299 does depends on the tab set when the quantity panel opened. Tab 3 sends
				// the count with sendCount when storeMode is 0 and with requestUse otherwise; tab
				// 5 uses the whole stack; tabs 299 and 301 open panelC 303 or 301, whose confirm
				// in handleMenuActionKey reports the chosen extra. hudBottom is dropped in every
				// case.
				case 299:
					if (game.objectList.tab == 3) {
						if (InventoryManager.sharedItem != null) {
							if (game.objectList.storeMode == 0) {
								game.objectList.sendCount(InventoryManager.sharedItem.itemId, game.objectList.extra);
							} else {
								game.objectList.requestUse(InventoryManager.sharedItem.itemId,
										InventoryManager.sharedItem.itemType, game.objectList.extra);
							}
						}
					} else if (game.objectList.tab == 5) {
						if (InventoryManager.sharedItem != null) {
							game.objectList.useItem(InventoryManager.sharedItem.itemId,
									InventoryManager.sharedItem.itemType, InventoryManager.sharedItem.value);
						}
					} else if (game.objectList.tab == 299) {
						game.hud.panelC = game.hud.createLabeledPanel((short) 303, Strings.texts[219]);
					} else if (game.objectList.tab == 301) {
						game.hud.panelC = game.hud.createLabeledPanel((short) 301, Strings.texts[217]);
					}

					game.hud.hudBottom = null;
					break;
				case 300:
					if (InventoryManager.sharedItem != null) {
						game.objectList.requestItemAction(InventoryManager.sharedItem.itemId,
								game.objectList.slotTag, game.objectList.sortOrder, game.objectList.price,
								game.objectList.extra);
					}
					break;
				case 301:
					if (InventoryManager.sharedItem != null) {
						game.objectList.notifyCount(InventoryManager.sharedItem.itemId, game.objectList.extra);
					}
					break;
				case 302: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null && InventoryManager.sharedItem != null) {
						long value = subScreen.input.getValue();
						game.objectList.sendAction(InventoryManager.sharedItem.itemId, (int) subScreen.amounts[0], value);
					}

					game.hud.setPopup(null);
					break;
				}
				case 303:
					if (InventoryManager.sharedItem != null) {
						game.objectList.notifyEquip(InventoryManager.sharedItem.itemId, game.objectList.extra);
					}
					break;
				case 304:
					game.objectList.sendReturn(InventoryManager.sharedItem == null ? -1L
							: InventoryManager.sharedItem.itemId);
					break;
				case 305:
					if (InventoryManager.sharedItem != null) {
						game.objectList.sendRemove(InventoryManager.sharedItem.itemType);
					}
					break;
				case 306:
					game.objectList.sendRetire(InventoryManager.sharedItem == null ? -1L
							: InventoryManager.sharedItem.itemId);
					break;
				case 307: {
					GameScreen subScreen;
					if ((subScreen = game.hud.popup) != null) {
						game.busy = true;
						game.objectList.handleTimed(null, subScreen.amounts[0], game.objectList.price, false);
					}
					break;
				}
				case 308:
					game.mapView.sendReport();
					break;
				case 309:
					game.mapView.sendFeedback();
					break;
				// The amount is used only when above 0, and step 0 keeps the panel open for
				// another entry.
				case 310: {
					long value;
					if ((value = dialog.input.getValue()) > 0L) {
						game.objectList.useItem(InventoryManager.sharedItem.itemId,
								InventoryManager.sharedItem.itemType, (int) value);
					}

					step = 0;
					break;
				}
				// The count checked by handleListPanelKey case 501, 1 to 50, comes back in
				// amounts[0].
				case 505: {
					long count = dialog.amounts[0];
					game.busy = true;
					game.mapView.sendLotteryCount((int) count);
					break;
				}
				case 506:
					game.mapView.requestRecords(-1, -1L, (byte) 1);
					break;
				case 994:
					game.mapView.resetStats();
					game.busy = true;
					break;
				// Message panels and any unlisted state only hand focus back: the item menu is
				// active again and hudBottom is shown.
				case 998:
				case 999: {
					ItemMenu itemMenu;
					if ((itemMenu = game.hud.menu) != null) {
						itemMenu.active = true;
					}

					if (game.hud.hudBottom != null) {
						game.hud.hudBottom.show(true);
					}
					break;
				}
				default: {
					ItemMenu itemMenu;
					if ((itemMenu = game.hud.menu) != null) {
						itemMenu.active = true;
					}

					if (game.hud.hudBottom != null) {
						game.hud.hudBottom.show(true);
					}
					break;
				}
				}

				if (step != 0) {
					game.hud.panelB = null;
				}
				break;
			case -4:
			case 54:
				// On quantity panel 299 left lowers and right raises extra, kept between 1 and
				// itemCount; with itemCount 5, extra runs from 1 to 5.
				if (dialog.state == 299 && game.objectList.extra > 1) {
					--game.objectList.extra;
				}
				break;
			case -3:
			case 52:
				if (dialog.state == 299 && game.objectList.extra < game.objectList.itemCount) {
					++game.objectList.extra;
				}
				break;
			case -2:
			case 56:
				if (dialog.selected < dialog.maxScroll) {
					++dialog.selected;
					if (dialog.selected - dialog.scrollOffset > dialog.visibleRows - 1) {
						dialog.scrollOffset = dialog.selected - (dialog.visibleRows - 1);
					}
				}
				break;
			case -1:
			case 50:
				if (dialog.selected > 0) {
					--dialog.selected;
					if (dialog.selected - dialog.scrollOffset < 0) {
						dialog.scrollOffset = dialog.selected;
					}
				}
				break;
			case 35:
				if (dialog.state == 310) {
					game.hud.panelB.input.backspace();
				}
				break;
			default:
				break;
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Handles the open hud.popup panel while it is visible and claims every key meanwhile. Some
	 * states have their own handler; the rest share a generic layout where -7 closes, confirm acts
	 * on the state and the arrows move selected, subIndex and scrollOffset with per-state extras.
	 * Afterwards, states that hold a number input get the key forwarded to it, so in those states
	 * digit keys type instead of moving.
	 */
	private boolean handleListPanelKey(int keyCode) {
		boolean handled = false;
		GameScreen panel;
		if ((panel = game.hud.popup) != null && panel.visible) {
			switch (panel.state) {
			case 3:
				handleShopKey(3, keyCode, panel);
				break;
			case 4:
				handleBagKey(keyCode, panel);
				break;
			case 5:
				handleShopKey(5, keyCode, panel);
				break;
			case 7:
				handleShopKey(7, keyCode, panel);
				break;
			case 10:
				handleAuctionKey(keyCode);
				break;
			case 12:
			case 13:
				break;
			case 18:
				handleMailKey(keyCode, panel);
				break;
			case 19:
				handleTradeKey(keyCode, panel);
				break;
			case 120:
				handleOrderKey(keyCode, panel);
				break;
			case 206:
				handleGridKey(keyCode, panel);
				break;
			default:
				switch (keyCode) {
				case -7:
					// Closing a list drops the data it showed, so the next opening requests it
					// again; the ranking slots are the scene.items entries that handleInfoKey
					// checks.
					switch (panel.state) {
					case 130:
						if (game.scene.items != null) {
							game.scene.items[0] = null;
						}
						break;
					case 131:
						if (game.scene.items != null) {
							game.scene.items[2] = null;
						}
						break;
					case 132:
						if (game.scene.items != null) {
							game.scene.items[1] = null;
						}
						break;
					case 133:
						if (game.scene.items != null) {
							game.scene.items[3] = null;
						}
						break;
					case 140:
						game.scene.entries = null;
						break;
					case 145:
						game.scene.pending = null;
						game.scene.friends = null;
						break;
					case 155:
						game.scene.stats = null;
						break;
					case 160:
						game.scene.groups = null;
						break;
					case 165:
						if (RecordInfo.maxLevel == -1) {
							game.scene.groups = null;
						}
						break;
					case 185:
						game.scene.groups = null;
						break;
					case 997:
						// Closing a 997 question with an answer pending sends answerQuestion with
						// 0, confirming sends 1; the second argument is true when pendingAnswer
						// was 1 and false when it was 2. A plain 997 in mode 0 reopens the NPC
						// menu of focusSprite on close.
						if (game.worldMap.mapView.pendingAnswer == 2) {
							game.worldMap.mapView.pendingAnswer = 0;
							game.mapView.answerQuestion(0, false);
							game.busy = true;
							break;
						}

						if (game.worldMap.mapView.pendingAnswer == 1) {
							game.worldMap.mapView.pendingAnswer = 0;
							game.mapView.answerQuestion(0, true);
							game.busy = true;
							break;
						}

						if (panel.mode == 0) {
							showNpcMenu(game.focusSprite);
						}
						break;
					default:
						break;
					}

					// In 165 with a page loaded (maxLevel not -1), -7 goes back to the 160 list at
					// the column it came from instead of closing.
					if (panel.state == 165 && RecordInfo.maxLevel != -1) {
						panel.lines = null;
						byte column = panel.subIndex;
						panel.setState((short) 160);
						panel.selected = column;
						panel.subIndex = 0;
						panel.maxScroll = game.scene.groups.length - 1;
						panel.visibleRows = (byte) game.scene.groups.length;
						game.hud.uiPainter.scrollOffsets[0] = 0;
						break;
					}

					// In 105 reached from panel 100 (mode 1), -7 goes back to 100 and restores the
					// row and offset saved in tabIndex and result.
					if (panel.state == 105 && panel.mode == 1) {
						panel.setVisible(false);
						panel.setState((short) 100);
						panel.selected = panel.tabIndex;
						panel.scrollOffset = panel.result;
						panel.setVisible(true);
						break;
					}

					// Any other close hides the panel and shows hudTop again.
					panel.setVisible(false);
					game.hud.setPopup(null);
					if (game.hud.hudTop != null) {
						game.hud.hudTop.show(true);
					}
					break;
				case -6:
				case -5:
					switch (panel.state) {
					case 0:
					case 1:
					case 2: {
						// The chosen row becomes slotFlag. Because && binds tighter than ||, the
						// last row (maxScroll) always searches at once, and so does row 0 when
						// slotTag is 2; these search with price 0 and open results panel 5, other
						// rows ask for a price first in panel 14.
						game.objectList.slotFlag = (byte) panel.selected;
						if (game.objectList.slotTag == 2 && panel.selected == 0 || panel.selected == panel.maxScroll) {
							game.objectList.sortKey = 1;
							game.mapView.searchMarket(game.objectList.slotTag, game.objectList.slotFlag, (byte) 0, 0);
							game.busy = true;
							GameScreen next = game.hud.createDefaultPanel((short) 5);
							game.hud.setPopup(next);
							break;
						}

						GameScreen next = game.hud.createDefaultPanel((short) 14);
						game.hud.setPopup(next);
						break;
					}
					case 6:
						game.objectList.bagIndex = (byte) panel.selected;
						game.objectList.handleStatus(game.objectList.bagIndex, null, false);
						break;
					case 11:
						game.mapView.openService(game.objectList.status);
						break;
					case 14: {
						long entered;
						if ((entered = panel.input.getValue()) <= 0L) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[267]);
							break;
						}

						// The price must be above 0; it becomes objectList.price and the search
						// also uses the current sortOrder.
						game.objectList.price = (int) entered;
						game.objectList.sortKey = 1;
						game.mapView.searchMarket(game.objectList.slotTag, game.objectList.slotFlag,
								game.objectList.sortOrder, game.objectList.price);
						game.busy = true;
						GameScreen next = game.hud.createDefaultPanel((short) 5);
						game.hud.setPopup(next);
						break;
					}
					case 15:
						// Panel 15 checks a price above 0, a count other than 0 and a count no
						// larger than the stack, in that order, before confirmation 300 sends
						// requestItemAction.
						game.objectList.price = (int) panel.input.getValue();
						game.objectList.extra = (int) panel.amounts[0];
						if (game.objectList.price <= 0) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[267]);
							break;
						}

						if (game.objectList.extra == 0) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[272]);
							break;
						}

						if (game.objectList.extra > InventoryManager.sharedItem.value) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[273]);
							break;
						}

						game.hud.panelB = game.hud.createLabeledPanel((short) 300, Strings.texts[216]);
						break;
					case 16:
						if (panel.amounts[0] < 1L) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[269]);
							break;
						}

						// The cost is amounts[0] times unitPrice: with endTime 500 and unitPrice
						// 120, 5 units need 600 and are refused, 4 units need 480 and pass.
						if (game.worldMap.mapView.endTime - panel.amounts[0] * GameConfig.unitPrice < 0L) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[268]);
							break;
						}

						if (panel.input.getValue() < 1L) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[275]);
							break;
						}

						game.hud.panelB = game.hud.createLabeledPanel((short) 302, Strings.texts[218]);
						break;
					case 100:
						// Choosing a row of 100 turns the same panel into 105 in mode 1, saving
						// the row in tabIndex and the offset in result for the way back.
						panel.setVisible(false);
						panel.tabIndex = panel.selected;
						panel.mode = 1;
						panel.result = panel.scrollOffset;
						panel.setState((short) 105);
						panel.setVisible(true);
						game.mapView.requestData((byte) panel.tabIndex);
						game.busy = true;
						break;
					case 105: {
						long entered = panel.input.getValue();
						// 105 refuses a tab already set in enabledFlags, amounts below 100, and
						// amounts above points in mode 1 or above endTime otherwise, before
						// confirmation 210.
						if (game.playerState.enabledFlags[panel.tabIndex]) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998,
									panel.tabIndex < 11 ? Strings.texts[156] : Strings.texts[157]);
							break;
						}

						if (entered < 100L) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[201]);
							break;
						}

						if (panel.mode == 1) {
							if (entered > game.playerState.points) {
								game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[204]);
								break;
							}
						} else if (entered > game.worldMap.mapView.endTime) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[204]);
							break;
						}

						StringBuffer buffer;
						(buffer = new StringBuffer()).append(Strings.texts[208]);
						buffer.append(entered).append(Strings.texts[0]).append("，");
						buffer.append(Strings.texts[212]);
						game.hud.panelB = game.hud.createLabeledPanel((short) 210, buffer.toString());
						break;
					}
					case 110: {
						long entered;
						if ((entered = panel.input.getValue()) > 0L) {
							if (entered > (panel.selected == 0 ? game.worldMap.mapView.endTime : game.worldMap.mapView.bankMoney)) {
								game.hud.panelB = game.hud.createLabeledPanel((short) 998,
										panel.selected == 0 ? Strings.texts[204] : Strings.texts[205]);
							} else {
								game.hud.panelB = game.hud.createLabeledPanel((short) 212,
										(new StringBuffer(String.valueOf(Strings.texts[208]))).append(entered)
												.append(Strings.texts[0]).append("，").append(Strings.texts[212])
												.toString());
							}
						}
						break;
					}
					case 115: {
						// Each field takes the input when its row is selected and the value saved
						// on the last row change otherwise. The short cast keeps the low 16 bits,
						// so 40000 becomes -25536. Nothing happens when both are 0 or less, and
						// either above GameConfig.maxPoints is refused.
						short first = (short) (int) (panel.selected == 0 ? panel.input.getValue() : panel.values[0]);
						short second = (short) (int) (panel.selected == 1 ? panel.input.getValue() : panel.values[1]);
						if (first <= 0 && second <= 0) {
							break;
						}

						if (first <= GameConfig.maxPoints && second <= GameConfig.maxPoints) {
							game.mapView.allocatePoints(first, second);
							game.busy = true;
							break;
						}

						game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[144]);
						break;
					}
					case 125:
						// Without an upgrade available, confirm only closes the panel and shows
						// hudTop.
						if (game.playerState.upgradable) {
							StringBuffer buffer;
							(buffer = new StringBuffer()).append(Strings.texts[200]);
							buffer.append(Strings.texts[326]);
							if (panel.selected == 0) {
								buffer.append(GameConfig.smallUpgradeCost);
							} else {
								buffer.append(GameConfig.largeUpgradeCost);
							}

							buffer.append(Strings.texts[0]).append("，");
							buffer.append(Strings.texts[212]);
							game.hud.panelB = game.hud.createLabeledPanel((short) 219, buffer.toString());
							break;
						}

						game.hud.setPopup(null);
						game.hud.hudTop.show(true);
						break;
					case 130:
						if (game.scene != null && game.scene.items != null && game.scene.items[0] != null) {
							// Opens player info for the selected row's levelId and hides the panel
							// once the info page exists.
							game.scene.targetId = game.scene.items[0][panel.selected].levelId;
							game.mapView.requestPlayerInfo(game.scene.targetId);
							game.hud.createSubMenu();
							ItemMenu skillMenu;
							if ((skillMenu = game.hud.subMenu) != null) {
								skillMenu.state.setPageMode(3);
								panel.setVisible(false);
							}
						}
						break;
					case 131:
						if (game.scene != null && game.scene.items != null && game.scene.items[2] != null) {
							game.scene.targetId = game.scene.items[2][panel.selected].levelId;
							game.mapView.requestPlayerInfo(game.scene.targetId);
							game.hud.createSubMenu();
							ItemMenu skillMenu;
							if ((skillMenu = game.hud.subMenu) != null) {
								skillMenu.state.setPageMode(3);
								panel.setVisible(false);
							}
						}
						break;
					case 132:
						if (game.scene != null && game.scene.items != null && game.scene.items[1] != null) {
							game.scene.targetId = game.scene.items[1][panel.selected].levelId;
							game.mapView.requestPlayerInfo(game.scene.targetId);
							game.hud.createSubMenu();
							ItemMenu skillMenu;
							if ((skillMenu = game.hud.subMenu) != null) {
								skillMenu.state.setPageMode(3);
								panel.setVisible(false);
							}
						}
						break;
					case 140: {
						NetRecord[] guilds = game.scene.entries;
						NetRecord guild = null;
						// A selection past the list leaves guild null, which ends in the same
						// texts[153] message as a non -1 targetId.
						if (panel.selected < guilds.length) {
							guild = game.scene.entries[panel.selected];
						}

						if (game.worldMap.mapView.targetId == -1L && guild != null) {
							// PlayerRecord keeps the guild ids already applied to: a repeat shows
							// texts[154], and a first application is recorded before the request
							// goes out.
							if (!PlayerRecord.isMonsterListHas(guild.id)) {
								if (game.worldMap.mapView.level < GameConfig.minJoinLevel) {
									game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[151]);
									break;
								}

								// capacities is indexed by guild level minus 1: a level 2 guild is
								// full once memberCount reaches capacities[1].
								if (guild.memberCount >= GameConfig.capacities[guild.level - 1]) {
									game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[152]);
									break;
								}

								game.busy = true;
								PlayerRecord.addMonsterList(guild.id);
								game.mapView.applyToGuild(guild.id);
								break;
							}

							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[154]);
							break;
						}

						game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[153]);
						break;
					}
					case 145:
						if (game.scene != null && game.scene.friends != null && game.scene.pending != null) {
							game.scene.focus = game.scene.friends[panel.selected];
							PopupMenu popup = new PopupMenu(game, (byte) 0);
							// On the hero's own row only 2024 (leaders) or 2025 is offered; other
							// rows get 2020 to 2022, plus 2023, 2024 and 2026 for leaders or 2025
							// otherwise.
							if (game.worldMap.mapView.lastTime.longValue() == game.scene.focus.time) {
								if (game.worldMap.mapView.isLeader) {
									popup.addEntry(new ListItem(2024, (short) 38));
									popup.addEntry(new ListItem(1000, (short) 2));
								} else {
									popup.addEntry(new ListItem(2025, (short) 35));
									popup.addEntry(new ListItem(1000, (short) 2));
								}
							} else {
								popup.addEntry(new ListItem(2020, (short) 5));
								popup.addEntry(new ListItem(2021, (short) 52));
								popup.addEntry(new ListItem(2022, (short) 51));
								if (game.worldMap.mapView.isLeader) {
									popup.addEntry(new ListItem(2023, (short) 37));
									popup.addEntry(new ListItem(2024, (short) 38));
									popup.addEntry(new ListItem(2026, (short) 53));
								} else {
									popup.addEntry(new ListItem(2025, (short) 35));
								}

								popup.addEntry(new ListItem(1000, (short) 2));
							}

							popup.show(true);
							game.hud.hudBottom = popup;
						}
						break;
					case 150: {
						byte country;
						// The list leaves out the hero's own spriteIndex, so rows at or past it
						// shift up by one: with spriteIndex 2, rows 0, 1 and 2 mean 0, 1 and 3.
						if ((country = (byte) panel.selected) >= game.worldMap.mapView.spriteIndex) {
							country++;
						}

						if (game.playerState.status >= 0 && game.playerState.status < 4) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[147]);
							break;
						}

						if (game.playerState.points < GameConfig.minFunds) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998,
									(new StringBuffer(String.valueOf(Strings.texts[148]))).append(GameConfig.minFunds)
											.append(Strings.texts[0]).toString());
							break;
						}

						game.hud.panelB = game.hud.createLabeledPanel((short) 223,
								(new StringBuffer(String.valueOf(Strings.texts[145]))).append(GameConfig.baseFee)
										.append(Strings.texts[146]).append(GameConfig.minFunds)
										.append(Strings.texts[0]).toString());
						game.hud.panelB.tabIndex = country;
						break;
					}
					case 155:
						if (game.scene != null && game.scene.stats != null) {
							PopupMenu popup;
							(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(2030, (short) 5));
							popup.addEntry(new ListItem(2031, (short) 81));
							// The closing entry here has id 0, not 1000; handleResultKey has no
							// case for 0, so it only hides the popup and leaves hudBottom set.
							popup.addEntry(new ListItem(0, (short) 2));
							popup.show(true);
							game.hud.hudBottom = popup;
						}
						break;
					case 156: {
						long entered = panel.input.getValue();
						// The typed amount is stored for the selected row, negatives as 0, before
						// both rows are checked: amounts[0] within endTime and above 0, amounts[1]
						// no larger than amounts[0] and above 0.
						panel.amounts[panel.selected] = entered < 0L ? 0L : entered;
						if (panel.amounts[0] > game.worldMap.mapView.endTime) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[204]);
							break;
						}

						if (panel.amounts[0] <= 0L) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[193]);
							break;
						}

						if (panel.amounts[1] > panel.amounts[0]) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[195]);
							break;
						}

						if (panel.amounts[1] <= 0L) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[194]);
							break;
						}

						StringBuffer buffer;
						(buffer = new StringBuffer()).append(Strings.texts[196]);
						buffer.append(Strings.texts[326]);
						buffer.append(panel.amounts[0]);
						buffer.append(Strings.texts[0]);
						buffer.append(Strings.texts[197]);
						buffer.append(Strings.texts[326]);
						buffer.append(panel.amounts[1]);
						buffer.append(Strings.texts[0]).append("!");
						buffer.append(Strings.texts[212]);
						game.hud.panelB = game.hud.createLabeledPanel((short) 226, buffer.toString());
						break;
					}
					case 160:
						if (game.scene.groups != null) {
							// Choosing a column turns the same panel into 165 with one row
							// visible, keeping the column in subIndex for the way back.
							byte column = (byte) panel.selected;
							panel.lines = null;
							panel.setState((short) 165);
							panel.subIndex = column;
							panel.selected = 0;
							panel.visibleRows = 1;
						}
						break;
					case 170: {
						long entered;
						if ((entered = panel.input.getValue()) < 100L) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[201]);
							break;
						}

						if (entered > game.worldMap.mapView.endTime) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[204]);
							break;
						}

						StringBuffer buffer;
						(buffer = new StringBuffer()).append(Strings.texts[208]);
						buffer.append(entered).append(Strings.texts[0]).append("，");
						buffer.append(Strings.texts[212]);
						game.hud.panelB = game.hud.createLabeledPanel((short) 211, buffer.toString());
						break;
					}
					case 180: {
						long entered;
						if ((entered = panel.input.getValue()) > 0L) {
							game.mapView.buyHouse(entered);
							game.busy = true;
						}
						break;
					}
					case 185: {
						long entered;
						if ((entered = panel.input.getValue()) > 0L) {
							if (game.scene.groups != null) {
								byte found = -1;
								// A code already among the loaded groups opens at its column
								// without a request; otherwise searchListing is sent and targetId
								// keeps the code.
								for (byte i = 0; i < game.scene.groups.length; i++) {
									if (game.scene.groups[i].recordId == entered) {
										found = i;
										break;
									}
								}

								if (found >= 0) {
									GameScreen next;
									(next = game.hud.createDefaultPanel((short) 165)).subIndex = found;
									next.visibleRows = 1;
									game.hud.setPopup(next);
									break;
								}
							}

							game.mapView.searchListing(entered);
							game.scene.targetId = entered;
							game.busy = true;
						}
						break;
					}
					case 213:
						// registered is set at once, so a second confirm only closes the panel.
						if (!game.worldMap.mapView.registered) {
							game.mapView.register();
							game.worldMap.mapView.registered = true;
							game.busy = true;
						} else {
							game.hud.setPopup(null);
						}

						game.hud.hudTop = null;
						break;
					case 214:
						if (game.objectList.findIndexByType(20040) < 0) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[142]);
							game.hud.setPopup(null);
							game.hud.hudTop = null;
							break;
						}

						if (game.worldMap.mapView.endTime < GameConfig.houseCost) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[204]);
							game.hud.setPopup(null);
							game.hud.hudTop = null;
							break;
						}

						game.mapView.buyLicense();
						game.busy = true;
						break;
					case 216: {
						if (game.objectList.findIndexByType(20041) < 0) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[140]);
							game.hud.setPopup(null);
							game.hud.hudTop = null;
							break;
						}

						if (game.worldMap.mapView.endTime < GameConfig.houseCost) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[204]);
							game.hud.setPopup(null);
							game.hud.hudTop = null;
							break;
						}

						GameScreen next = game.hud.createDefaultPanel((short) 180);
						game.hud.setPopup(next);
						break;
					}
					case 220: {
						long entered;
						// Entries 1 to 99 make the code tab * 100 + 1000 + entry, so tab 2 with 7
						// gives 1207. Entries 100 to 103 get texts[167], anything else, 0
						// included, gets texts[166], and the input is cleared after a refusal.
						if ((entered = panel.input.getValue()) > 0L && entered < 100L) {
							int code = (int) (panel.tabIndex * 100 + 1000 + entered);
							game.mapView.submitCode(code);
							game.busy = true;
							break;
						}

						if (entered > 99L && entered < 104L) {
							game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[167]);
							panel.input.clear();
							break;
						}

						game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[166]);
						panel.input.clear();
						break;
					}
					case 235:
						// Only values above 10000 are sent.
						if (panel.input.getValue() > 10000L) {
							game.mapView.sendPairRequest(panel.input.getValue(), InventoryManager.sharedItem.itemId);
							break;
						}

						game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[275]);
						break;
					case 501: {
						long entered;
						if ((entered = panel.input.getValue()) > 0L) {
							// 1 to 50 go to confirmation 505 with the count in amounts; 0 or less
							// does nothing.
							if (entered > 50L) {
								game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[210]);
							} else {
								game.hud.panelB = game.hud.createLabeledPanel((short) 505,
										(new StringBuffer(String.valueOf(Strings.texts[209]))).append(entered).toString());
								game.hud.panelB.amounts = new long[] { entered };
							}
						}
						break;
					}
					case 504: {
						StringBuffer buffer;
						(buffer = new StringBuffer()).append(panel.values[0]).append("-");
						buffer.append(panel.values[1]).append("-");
						buffer.append(panel.values[2]);
						String from = buffer.toString();
						buffer.delete(0, buffer.length());
						buffer.append(panel.values[3]).append("-");
						buffer.append(panel.values[4]).append("-");
						buffer.append(panel.values[5]);
						if (panel.tabIndex == 502) {
							game.mapView.queryHistory(from, buffer.toString(), 1);
						} else {
							game.mapView.queryTrades(from, buffer.toString(), 1);
						}

						game.busy = true;
						break;
					}
					case 991:
						if (game.worldMap.mapView.endTime < GameConfig.resetCost) {
							GameScreen next = game.hud.createLabeledPanel((short) 998, Strings.texts[204]);
							game.hud.setPopup(next);
							break;
						}

						// Checks money, a level that is a multiple of 10 (30 passes, 35 is
						// refused), no pending trade and no open stall before resetAttributes.
						if (game.worldMap.mapView.level % 10 != 0) {
							GameScreen next = game.hud.createLabeledPanel((short) 998, Strings.texts[347]);
							game.hud.setPopup(next);
							break;
						}

						if (game.objectList.hasPendingTrade()) {
							GameScreen next = game.hud.createLabeledPanel((short) 998, Strings.texts[135]);
							game.hud.setPopup(next);
							break;
						}

						if (game.objectList.isStallOpen()) {
							GameScreen next = game.hud.createLabeledPanel((short) 998, Strings.texts[348]);
							game.hud.setPopup(next);
							break;
						}

						game.mapView.resetAttributes();
						game.busy = true;
						break;
					case 997:
						// The answer is taken only after the text is scrolled to its end: with
						// maxScroll above 0, the key is ignored until scrollOffset equals
						// maxScroll.
						if (panel.maxScroll > 0 && (panel.maxScroll <= 0 || panel.maxScroll != panel.scrollOffset)) {
							break;
						}

						if (game.worldMap.mapView.pendingAnswer == 2) {
							game.worldMap.mapView.pendingAnswer = 0;
							game.mapView.answerQuestion(1, false);
							game.hud.setPopup(null);
							game.busy = true;
							break;
						}

						if (game.worldMap.mapView.pendingAnswer == 1) {
							game.worldMap.mapView.pendingAnswer = 0;
							game.mapView.answerQuestion(1, true);
							game.hud.setPopup(null);
							game.busy = true;
							break;
						}

						game.hud.setPopup(null);
						if (panel.mode == 0) {
							showNpcMenu(game.focusSprite);
						}
						break;
					case 998:
						game.hud.setPopup(null);
						if (game.hud.hudTop != null) {
							game.hud.hudTop.show(true);
						}
						break;
					default:
						break;
					}
					break;
				case -4:
				case 54:
					// Right is taken from -4 in every state, but from 54 only outside the listed
					// number-entry states, so there 54 reaches the input forwarding at the end and
					// types.
					if (panel.visible && (keyCode != 54 || panel.state != 170 && panel.state != 105 && panel.state != 115
							&& panel.state != 110 && panel.state != 185 && panel.state != 180 && panel.state != 14
							&& panel.state != 16 && (panel.state != 15 || panel.selected != 2) && panel.state != 220
							&& panel.state != 235 && panel.state != 156)) {
						byte column = panel.subIndex;
						// subIndex, the column, stops at lastIndex; column keeps the old value for
						// the change tests below.
						if (panel.subIndex < panel.lastIndex) {
							panel.subIndex++;
						}

						switch (panel.state) {
						case 15:
							if (panel.selected == 0) {
								// In panel 15 row 0 flips sortOrder on left and right alike, and
								// row 1 changes the count in amounts[0], lowered here and raised
								// by -3/52 up to the stack value.
								if (game.objectList.sortOrder == 0) {
									game.objectList.sortOrder = 1;
									break;
								}

								game.objectList.sortOrder = 0;
								break;
							}

							if (panel.selected == 1 && panel.amounts[0] > 0L) {
								panel.amounts[0] -= 1L;
							}
							break;
						case 16:
							if (panel.selected == 0 && panel.amounts[0] > 1L) {
								panel.amounts[0] -= 1L;
							}
							break;
						case 165:
							if (column != panel.subIndex) {
								panel.selected = 0;
								panel.scrollOffset = 0;
								panel.lines = null;
							}

							// Moving right from the last loaded column asks for the next page
							// while maxLevel < level - 1 and restarts at column 0.
							if (game.scene.groups != null && column == game.scene.groups.length - 1
									&& RecordInfo.maxLevel < RecordInfo.level - 1) {
								game.mapView.requestListPage(RecordInfo.maxLevel + 1);
								panel.subIndex = 0;
								game.busy = true;
							}
							break;
						case 989:
							// Panel 989 in mode 1 takes digit keys as number picks: each code is
							// 48 plus the number, so 54 picks 6, and only numbers up to tabIndex
							// count.
							if (keyCode == 54 && panel.mode == 1 && panel.tabIndex >= 6) {
								game.mapView.pickNumber(6);
							}
							break;
						default:
							break;
						}
					}
					break;
				case -3:
				case 52:
					if (panel.visible && (keyCode != 52 || panel.state != 170 && panel.state != 105 && panel.state != 115
							&& panel.state != 110 && panel.state != 185 && panel.state != 180 && panel.state != 14
							&& panel.state != 16 && (panel.state != 15 || panel.selected != 2) && panel.state != 220
							&& panel.state != 235 && panel.state != 156)) {
						byte column = panel.subIndex;
						if (panel.subIndex > 0) {
							panel.subIndex--;
						}

						switch (panel.state) {
						case 15:
							if (panel.selected == 0) {
								if (game.objectList.sortOrder == 0) {
									game.objectList.sortOrder = 1;
									break;
								}

								game.objectList.sortOrder = 0;
								break;
							}

							if (panel.selected == 1 && panel.amounts[0] < InventoryManager.sharedItem.value) {
								panel.amounts[0] += 1L;
							}
							break;
						case 16:
							if (panel.selected == 0 && panel.amounts[0] < InventoryManager.sharedItem.value) {
								panel.amounts[0] += 1L;
							}
							break;
						case 165:
							if (column != panel.subIndex) {
								panel.selected = 0;
								panel.scrollOffset = 0;
								panel.lines = null;
							}

							// Left from column 0 asks for the previous page while maxLevel is
							// above 0 and moves to its last column, kind - 1.
							if (column == 0 && game.scene.groups != null && RecordInfo.maxLevel > 0) {
								game.mapView.requestListPage(RecordInfo.maxLevel - 1);
								panel.subIndex = (byte) (RecordInfo.kind - 1);
								game.busy = true;
							}
							break;
						case 989:
							if (keyCode == 52 && panel.mode == 1 && panel.tabIndex >= 4) {
								game.mapView.pickNumber(4);
							}
							break;
						default:
							break;
						}
					}
					break;
				case -2:
				case 56:
					// As with left and right, 56 and 50 move the selection only outside the
					// number-entry states; -2 and -1 move in every state.
					if (panel.visible && (keyCode != 56 || panel.state != 115 && panel.state != 110 && panel.state != 185
							&& panel.state != 180 && panel.state != 14 && panel.state != 16
							&& (panel.state != 15 || panel.selected != 2) && panel.state != 220 && panel.state != 235
							&& panel.state != 156)) {
						int previous = panel.selected;
						if (panel.selected < panel.maxScroll) {
							panel.selected++;
							if (panel.selected - panel.scrollOffset > panel.visibleRows - 1) {
								panel.scrollOffset = panel.selected - (panel.visibleRows - 1);
							}
						}

						switch (panel.state) {
						case 15:
							if (panel.selected == 2) {
								panel.title = Strings.texts[119];
							}
							break;
						case 16:
							panel.title = Strings.texts[119];
							break;
						case 110:
							if (previous != panel.selected) {
								panel.input.clear();
							}
							break;
						case 115:
							if (previous != panel.selected) {
								// Leaving a row by down stores what was typed into values[0],
								// negatives as 0, and clears the input; leaving by up stores into
								// values[1].
								panel.values[0] = (int) panel.input.getValue();
								if (panel.values[0] < 0) {
									panel.values[0] = 0;
								}

								panel.input.clear();
							}
							break;
						case 130:
						case 131:
						case 132:
						case 133:
						case 140:
						case 145:
						case 155:
							if (previous != panel.selected) {
								game.hud.uiPainter.scrollOffsets[0] = 0;
							}
							break;
						case 156:
							if (previous != panel.selected) {
								long entered = panel.input.getValue();
								// Down stores the input as amounts[0] and loads amounts[1] into
								// it; up does the reverse, so each row keeps its own number.
								panel.amounts[0] = entered > 0L ? entered : 0L;
								panel.input.setValue((long) (int) panel.amounts[1]);
							}
							break;
						case 160:
							// At the last visible row, down fetches the next page while more
							// remain and restarts at row 0; on the final page the row stays and
							// the scroll is kept.
							if (previous == panel.visibleRows - 1 && game.scene.groups != null
									&& RecordInfo.maxLevel < RecordInfo.level - 1) {
								game.mapView.requestListPage(RecordInfo.maxLevel + 1);
								panel.selected = 0;
								game.busy = true;
							}

							if (previous == panel.visibleRows - 1 && RecordInfo.maxLevel == RecordInfo.level - 1) {
								break;
							}

							game.hud.uiPainter.scrollOffsets[0] = 0;
							break;
						case 175:
							// Down skips rows 2 and 4, and up never lands on 0, 2 or 4, so the
							// keys only select rows 1, 3 and 5.
							if (panel.selected == 2) {
								panel.selected = 3;
							} else if (panel.selected == 4) {
								panel.selected = 5;
							}

							if (panel.selected - panel.scrollOffset > panel.visibleRows - 1) {
								panel.scrollOffset = panel.selected - (panel.visibleRows - 1);
							}

							if (previous != panel.selected) {
								game.hud.uiPainter.scrollOffsets[0] = 0;
							}
							break;
						case 504: {
							int offset = 0;
							// fields hold the range start (year, month, day) followed by the range end
							int[] date = panel.values;
							Calendar now = Calendar.getInstance();
							// Panel 504 edits a date range: subIndex picks the field, 0 to 2 for
							// the start and 3 to 5 for the end, in values. Down lowers the field
							// and up raises it. Calendar fields 1, 2 and 5 are YEAR, zero-based
							// MONTH and DAY_OF_MONTH, so now.get(2) + 1 is the current month.
							// Edits keep the start no later than today and the end no earlier than
							// the start, with days clamped by daysInMonth.
							switch (panel.subIndex) {
							case 0:
								// The start year does not go below 2000.
								if (date[0] > 2000) {
									date[0]--;
								}
								break;
							case 1: {
								// In a past year the month wraps from 1 to 12; in the current year
								// it wraps to the current month, so the start never lies in the
								// future.
								if (date[0] < now.get(1)) {
									date[1]--;
									if (date[1] <= 0) {
										date[1] = 12;
									}
								} else {
									date[1]--;
									if (date[1] <= 0) {
										date[1] = now.get(2) + 1;
									}
								}

								// The day is clamped to the new month; day 31 moved into a 30-day
								// month becomes 30.
								int days = daysInMonth(date[0], date[1]);
								if (date[2] > days) {
									date[2] = days;
								}

								// Within one year, an end month or day that the start has passed
								// is raised to match it.
								if (date[0] == date[3]) {
									if (date[1] > date[4]) {
										date[4] = date[1];
										int endDays = daysInMonth(date[3], date[4]);
										if (date[5] > endDays) {
											date[5] = endDays;
										}
									}

									if (date[1] == date[4] && date[2] > date[5]) {
										date[5] = date[2];
									}
								}
								break;
							}
							case 2:
								// In the current month the day wraps from 1 to today, elsewhere to
								// the month's length.
								if (date[0] == now.get(1) && date[1] == now.get(2) + 1) {
									date[2]--;
									if (date[2] <= 0) {
										date[2] = now.get(5);
									}
								} else {
									date[2]--;
									if (date[2] <= 0) {
										date[2] = daysInMonth(date[0], date[1]);
									}
								}

								if (date[0] == date[3] && date[1] == date[4] && date[2] > date[5]) {
									date[5] = date[2];
								}
								break;
							case 3:
								// The end year drops only while it stays above the start year; on
								// reaching it, the end month and day are raised to the start where
								// needed.
								if (date[3] > date[0]) {
									date[3]--;
									if (date[3] == date[0]) {
										if (date[1] > date[4]) {
											date[4] = date[1];
											int days = daysInMonth(date[3], date[4]);
											if (date[5] > days) {
												date[5] = days;
											}
										}

										if (date[4] == date[1] && date[2] > date[5]) {
											date[5] = date[2];
										}
									}
								}
								break;
							case 4: {
								// In the start's year the end month stops at the start month; in a
								// later year it wraps from 1 to 12.
								if (date[3] == date[0]) {
									if (date[4] > date[1]) {
										date[4]--;
									}
								} else {
									date[4]--;
									if (date[4] <= 0) {
										date[4] = 12;
									}
								}

								int days = daysInMonth(date[3], date[4]);
								if (date[5] > days) {
									date[5] = days;
								}

								if (date[3] == date[0] && date[4] == date[1] && date[2] > date[5]) {
									date[5] = date[2];
								}
								break;
							}
							case 5:
								// In the start's month the end day stops at the start day;
								// otherwise it wraps from 1 to the month's length.
								if (date[3] == date[0] && date[4] == date[1]) {
									if (date[5] > date[2]) {
										date[5]--;
									}
									break;
								}

								date[5]--;
								if (date[5] <= 0) {
									date[5] = daysInMonth(date[3], date[4]);
								}
								break;
							default:
								break;
							}
							break;
						}
						case 989:
							if (keyCode == 56 && panel.mode == 1 && panel.tabIndex >= 8) {
								game.mapView.pickNumber(8);
							}
							break;
						default:
							break;
						}
					}
					break;
				case -1:
				case 50:
					if (panel.visible && (keyCode != 50 || panel.state != 115 && panel.state != 110 && panel.state != 185
							&& panel.state != 180 && panel.state != 14 && panel.state != 16
							&& (panel.state != 15 || panel.selected != 2) && panel.state != 220 && panel.state != 235
							&& panel.state != 156)) {
						int previous = panel.selected;
						if (panel.selected > 0) {
							panel.selected--;
							if (panel.selected - panel.scrollOffset < 0) {
								panel.scrollOffset = panel.selected;
							}
						}

						switch (panel.state) {
						case 15:
							// Up in panel 15 never lands on row 0, and the title set for row 2 is
							// removed on the other rows.
							if (panel.selected == 0) {
								panel.selected = 1;
							}

							if (panel.selected != 2) {
								panel.title = null;
							}
							break;
						case 16:
							if (panel.selected == 0) {
								panel.title = null;
							}
							break;
						case 110:
							if (previous != panel.selected) {
								panel.input.clear();
							}
							break;
						case 115:
							if (previous != panel.selected) {
								panel.values[1] = (int) panel.input.getValue();
								if (panel.values[1] < 0) {
									panel.values[1] = 0;
								}

								panel.input.clear();
							}
							break;
						case 130:
						case 131:
						case 132:
						case 133:
						case 140:
						case 145:
						case 155:
							if (previous != panel.selected) {
								game.hud.uiPainter.scrollOffsets[0] = 0;
							}
							break;
						case 156:
							if (previous != panel.selected) {
								long entered = panel.input.getValue();
								panel.amounts[1] = entered > 0L ? entered : 0L;
								panel.input.setValue((long) (int) panel.amounts[0]);
							}
							break;
						case 160:
							// At row 0, up fetches the previous page while maxLevel is above 0 and
							// moves to its last row, kind - 1; on the first page the row stays and
							// the scroll is kept.
							if (previous == 0 && game.scene.groups != null && RecordInfo.maxLevel > 0) {
								game.mapView.requestListPage(RecordInfo.maxLevel - 1);
								game.busy = true;
								panel.selected = RecordInfo.kind - 1;
							}

							if (previous == 0 && RecordInfo.maxLevel == 0) {
								break;
							}

							game.hud.uiPainter.scrollOffsets[0] = 0;
							break;
						case 175:
							if (panel.selected != 0 && panel.selected != 2) {
								if (panel.selected == 4) {
									panel.selected = 3;
								}
							} else {
								panel.selected = 1;
							}

							if (panel.selected - panel.scrollOffset < 0) {
								// The offset goes one above the selection, keeping the row before
								// it in view.
								panel.scrollOffset = panel.selected - 1;
							}

							if (previous != panel.selected) {
								game.hud.uiPainter.scrollOffsets[0] = 0;
							}
							break;
						case 504: {
							int offset = 0;
							int[] date = panel.values;
							Calendar now = Calendar.getInstance();
							switch (panel.subIndex) {
							case 0: {
								// The start year rises up to the current year; in the current year
								// a month past the current one is pulled back and the day set to
								// today.
								int year = now.get(1);
								if (date[0] < year) {
									date[0]++;
								}

								if (date[0] == year) {
									int month = now.get(2) + 1;
									if (date[1] > month) {
										date[1] = month;
										date[2] = now.get(5);
									}
								}

								// A start year at or past the end year pulls the end year up to
								// it, then the end month and day as in the month edit.
								if (date[0] >= date[3]) {
									date[3] = date[0];
									if (date[1] > date[4]) {
										date[4] = date[1];
										int days = daysInMonth(date[3], date[4]);
										if (date[5] > days) {
											date[5] = days;
										}
									}

									if (date[1] == date[4] && date[2] > date[5]) {
										date[5] = date[2];
									}
								}
								break;
							}
							case 1: {
								// The start month wraps from 12 to 1 in past years and stops at
								// the current month in the current year.
								if (date[0] < now.get(1)) {
									date[1]++;
									if (date[1] > 12) {
										date[1] = 1;
									}
								} else if (date[1] < now.get(2) + 1) {
									date[1]++;
								}

								int days = daysInMonth(date[0], date[1]);
								if (date[2] > days) {
									date[2] = days;
								}

								if (date[0] == date[3]) {
									if (date[1] > date[4]) {
										date[4] = date[1];
										int endDays = daysInMonth(date[3], date[4]);
										if (date[5] > endDays) {
											date[5] = endDays;
										}
									}

									if (date[1] == date[4] && date[2] > date[5]) {
										date[5] = date[2];
									}
								}
								break;
							}
							case 2:
								// The start day wraps to 1 after the month's length, but in the
								// current month it stops at today.
								if (date[0] < now.get(1)) {
									date[2]++;
									if (date[2] > daysInMonth(date[0], date[1])) {
										date[2] = 1;
									}
								} else if (date[1] < now.get(2) + 1) {
									date[2]++;
									if (date[2] > daysInMonth(date[0], date[1])) {
										date[2] = 1;
									}
								} else if (date[2] < now.get(5)) {
									date[2]++;
								}

								if (date[0] == date[3] && date[1] == date[4] && date[2] > date[5]) {
									date[5] = date[2];
								}
								break;
							case 3:
								// The end year rises up to 2999 without touching the other fields.
								if (date[3] < 2999) {
									date[3]++;
								}
								break;
							case 4: {
								// With the end in a later year the month wraps from 12 to 1; in
								// the start's year it wraps back to the start month.
								if (date[0] < date[3]) {
									date[4]++;
									if (date[4] > 12) {
										date[4] = 1;
									}
								} else {
									date[4]++;
									if (date[4] > 12) {
										date[4] = date[1];
									}
								}

								int days = daysInMonth(date[3], date[4]);
								if (date[5] > days) {
									date[5] = days;
								}

								if (date[0] == date[3] && date[1] == date[4] && date[2] > date[5]) {
									date[5] = date[2];
								}
								break;
							}
							case 5:
								// The end day wraps to 1 and is then raised to the start day when
								// both lie in the same month.
								date[5]++;
								if (date[5] > daysInMonth(date[3], date[4])) {
									date[5] = 1;
								}

								if (date[0] == date[3] && date[1] == date[4] && date[2] > date[5]) {
									date[5] = date[2];
								}
								break;
							default:
								break;
							}
							break;
						}
						case 989:
							if (keyCode == 50 && panel.mode == 1 && panel.tabIndex >= 2) {
								game.mapView.pickNumber(2);
							}
							break;
						default:
							break;
						}
					}
					break;
				case 35:
					// 35 deletes the last typed digit in the number-entry states; in panel 15 only
					// on row 2, and in panel 16 only on rows past 0.
					switch (panel.state) {
					case 14:
					case 105:
					case 110:
					case 115:
					case 156:
					case 170:
					case 180:
					case 185:
					case 220:
					case 235:
					case 501:
						panel.input.backspace();
						break;
					case 15:
						if (panel.selected == 2) {
							panel.input.backspace();
						}
						break;
					case 16:
						if (panel.selected > 0) {
							panel.input.backspace();
						}
						break;
					default:
						break;
					}
					break;
				case 49:
					// 49 picks 1 when tabIndex is at least 1; 51, 53, 55 and 57 pick 3, 5, 7 and 9
					// the same way.
					if (panel.state == 989 && panel.mode == 1 && panel.tabIndex >= 1) {
						game.mapView.pickNumber(1);
					}
					break;
				case 51:
					if (panel.state == 989 && panel.mode == 1 && panel.tabIndex >= 3) {
						game.mapView.pickNumber(3);
					}
					break;
				case 53:
					if (panel.state == 989 && panel.mode == 1 && panel.tabIndex >= 5) {
						game.mapView.pickNumber(5);
					}
					break;
				case 55:
					if (panel.state == 989 && panel.mode == 1 && panel.tabIndex >= 7) {
						game.mapView.pickNumber(7);
					}
					break;
				case 57:
					if (panel.state == 989 && panel.mode == 1 && panel.tabIndex >= 9) {
						game.mapView.pickNumber(9);
					}
					break;
				default:
					break;
				}
				break;
			}

			GameScreen current;
			// Runs after the key's own handling, for whatever popup is open now. Number-entry
			// states forward every key to input.pressDigit, some only on the row holding the
			// field: row 1 of 5, row 2 of 15, rows past 0 of 16, row 3 of trade screen 19 unless
			// paused. Panel 120 also copies the value into amounts[selected] as it is typed, which
			// handleOrderKey checks on confirm.
			if ((current = game.hud.popup) != null && current.input != null) {
				switch (current.state) {
				case 5:
					if (current.selected == 1) {
						current.input.pressDigit(keyCode);
					}
					break;
				case 14:
				case 105:
				case 110:
				case 115:
				case 156:
				case 170:
				case 180:
				case 185:
				case 220:
				case 235:
				case 501:
					current.input.pressDigit(keyCode);
					break;
				case 15:
					if (current.selected == 2) {
						current.input.pressDigit(keyCode);
					}
					break;
				case 16:
					if (current.selected > 0) {
						current.input.pressDigit(keyCode);
					}
					break;
				case 19:
					if (game.objectList.paused || current.selected != 3) {
						break;
					}

					current.input.pressDigit(keyCode);
					break;
				case 120: {
					current.input.pressDigit(keyCode);
					long entered = current.input.getValue();
					current.amounts[current.selected] = entered < 0L ? 0L : entered;
					break;
				}
				default:
					break;
				}
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * While subMenu is active it takes every key: -7 closes it through closeSkillMenu, -6 and -5
	 * are swallowed, and the rest go to subMenu.handleKey.
	 */
	private boolean handleBattleKey(int keyCode) {
		boolean handled = false;
		ItemMenu skillMenu;
		if ((skillMenu = game.hud.subMenu) != null && skillMenu.active) {
			switch (keyCode) {
			case -7:
				closeSkillMenu();
				break;
			case -6:
			case -5:
				break;
			default:
				skillMenu.handleKey(keyCode);
				break;
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Undoes what opening the subMenu did: the item menu is reactivated with subStep 0 and
	 * subIndex set from ItemMenu.tick, and the popup and hudBottom hidden by the caller are shown
	 * again. The sprite that handleFieldKey kind 2 loaded for the page is released, and page mode
	 * 3, the one set for player info, also applies the frame of slots[3] and drops that slot.
	 */
	public final void closeSkillMenu() {
		ItemMenu menu = game.hud.menu;
		ItemMenu skillMenu = game.hud.subMenu;
		GameScreen subScreen = game.hud.popup;
		PopupMenu dialogMenu = game.hud.hudBottom;
		if (menu != null) {
			menu.active = true;
			ItemMenu.subStep = 0;
			ItemMenu.subIndex = ItemMenu.tick;
			game.objectList.loadStaged(null, (byte) 0, false);
		}

		if (subScreen != null) {
			subScreen.setVisible(true);
		}

		if (dialogMenu != null) {
			dialogMenu.show(true);
		}

		UnitInfo[] tabs;
		if ((tabs = game.scene.slots) != null && skillMenu != null) {
			UnitInfo tab;
			if ((tab = tabs[skillMenu.state.pageMode]) != null) {
				game.stringTable.releaseSprite(tab.extra);
			}

			if (skillMenu.state.pageMode == 3) {
				UnitInfo last;
				if ((last = tabs[3]) != null) {
					last.applyFrame();
				}

				tabs[3] = null;
			}
		}

		game.hud.subMenu = null;
	}

	/**
	 * Answers the item menu (hud.menu) while active and claims every key meanwhile. sharedItem is
	 * cleared first, so each confirm picks its own item. The confirm keys act by menu.state.kind,
	 * often by building a hudBottom popup whose ids handleResultKey carries out; other keys go to
	 * menu.handleKey.
	 */
	private boolean handleFieldKey(int keyCode) {
		boolean handled = false;
		ItemMenu menu;
		if ((menu = game.hud.menu) != null && menu.active) {
			InventoryManager.sharedItem = null;
			switch (keyCode) {
			case -7:
				// -7 closes the menu only when objectList.releaseChoices returns true; otherwise
				// the key is swallowed and the menu stays.
				if (!game.objectList.releaseChoices()) {
					break;
				}

				closeMenu();
				break;
			case -6:
			case -5:
				switch (menu.state.kind) {
				case 0:
					InventoryManager.sharedItem = null;
					// Kind 0 needs a selected row (subIndex above 0) and an item at scrollStep.
					if (game.objectList.items != null && ItemMenu.scrollStep < game.objectList.items.length
							&& (InventoryManager.sharedItem = game.objectList.items[ItemMenu.scrollStep]) != null
							&& ItemMenu.subIndex > 0) {
						PopupMenu popup;
						(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
						popup.addEntry(new ListItem(3009, (short) 17));
						popup.addEntry(new ListItem(1000, (short) 2));
						popup.show(true);
						game.hud.hudBottom = popup;
					}
					break;
				case 1: {
					GameScreen screen = null;
					// Rows 1 to 4 open panels 500, 501 and 504 twice; 504 gets tabIndex 502 or
					// 503, which its confirm uses to pick the query. The opened panel starts
					// inactive.
					if (ItemMenu.subIndex == 1) {
						screen = game.hud.createDefaultPanel((short) 500);
						game.hud.setPopup(screen);
						game.mapView.requestMailbox();
					} else if (ItemMenu.subIndex == 2) {
						screen = game.hud.createDefaultPanel((short) 501);
						game.hud.setPopup(screen);
					} else if (ItemMenu.subIndex == 3) {
						(screen = game.hud.createDefaultPanel((short) 504)).tabIndex = 502;
						game.hud.setPopup(screen);
					} else if (ItemMenu.subIndex == 4) {
						(screen = game.hud.createDefaultPanel((short) 504)).tabIndex = 503;
						game.hud.setPopup(screen);
					}

					if (screen != null) {
						screen.active = false;
					}
					break;
				}
				case 2: {
					UnitInfo[] tabs;
					if ((tabs = game.scene.slots) != null && ItemMenu.subIndex > 0 && tabs[1] != null) {
						// Valid rows are 1, and 2 when slots[2] exists. A valid row requests its
						// data, loads the sprite that closeSkillMenu later releases and opens the
						// subMenu on that page; any other selected row shows panelB 190.
						int limit = tabs[2] == null ? 1 : 2;
						UnitInfo tab;
						if ((tab = tabs[ItemMenu.subIndex]) != null && ItemMenu.subIndex <= limit) {
							game.mapView.requestData(tab.extraLevel);
							game.scene.icon = game.stringTable.loadSprite(tab.extra);
							game.hud.createSubMenu();
							ItemMenu skillMenu;
							if ((skillMenu = game.hud.subMenu) != null) {
								skillMenu.state.setPageMode(ItemMenu.subIndex);
							}

							game.hud.uiPainter.scrollOffsets[0] = 0;
							game.hud.uiPainter.scrollOffsets[1] = 0;
							game.hud.uiPainter.scrollOffsets[2] = 0;
						} else {
							game.hud.panelB = game.hud.createLabeledPanel((short) 190, Strings.texts[52]);
						}
					}
					break;
				}
				case 4: {
					int total = 0;
					// The points spread over scene.counters are committed only when their sum is
					// above 0 and at most actionid; counters 2, 1 and 0 sum to 3.
					for (int i = 0; i < game.scene.counters.length; i++) {
						total += game.scene.counters[i];
					}

					if (total > 0 && total <= game.worldMap.mapView.actionid) {
						game.mapView.commitPoints();
						game.busy = true;
					}
					break;
				}
				case 5:
					InventoryManager.sharedItem = null;
					if (ItemMenu.subIndex > 0) {
						// Row 3 with subStep 1 is quick slot (3 - 1) * 2 + 1 = 5.
						int slot;
						// two skill items are shown per row
						if (game.objectList.quickSlots != null && (slot = (ItemMenu.subIndex - 1 << 1) + ItemMenu.subStep) >= 0
								&& slot < game.objectList.quickSlots.length) {
							InventoryManager.sharedItem = game.objectList.quickSlots[slot];
						}

						if (InventoryManager.sharedItem != null) {
							game.hud.hudBottom = new PopupMenu(game, (byte) 0);
							game.hud.hudBottom.addEntry(new ListItem(3017, (short) 5));
							// Bound items are offered 3004, others 3003.
							if (InventoryManager.sharedItem.bound) {
								game.hud.hudBottom.addEntry(new ListItem(3004, (short) 64));
							} else {
								game.hud.hudBottom.addEntry(new ListItem(3003, (short) 11));
							}

							game.hud.hudBottom.addEntry(new ListItem(1000, (short) 2));
							game.hud.hudBottom.show(true);
						}
					}
					break;
				case 6: {
					game.objectList.tab = -1;
					InventoryManager.sharedItem = null;
					int count = 0;
					// Row 1 is the tray: subStep 4 submits the group, subStep 5 maps to tray slot
					// 4, and lower steps map to the same slot. Rows below it index the item list
					// with 15 items per page.
					if (ItemMenu.subIndex == 1) {
						if (ItemMenu.subStep == 4) {
							game.objectList.submitGroup();
							break;
						}

						byte slot;
						if (ItemMenu.subStep == 5) {
							slot = 4;
						} else {
							slot = ItemMenu.subStep;
						}

						if (slot < game.objectList.tray.length
								&& (InventoryManager.sharedItem = game.objectList.tray[slot]) != null) {
							PopupMenu popup;
							(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3002, (short) 20));
							popup.addEntry(new ListItem(1000, (short) 2));
							popup.show(true);
							game.hud.hudBottom = popup;
						}
						break;
					}

					int index;
					// scrollStep 4 on pageIndex 2 is item 4 + 2 * 15 = 34.
					if (ItemMenu.subIndex > 1 && (index = ItemMenu.scrollStep + ItemMenu.pageIndex * 15) < game.objectList.items.length
							&& (InventoryManager.sharedItem = game.objectList.items[index]) != null) {
						PopupMenu popup = new PopupMenu(game, (byte) 0);
						if (!InventoryManager.sharedItem.selected) {
							// Unselected items build their popup from attributes, pairs of entry
							// id and label; 3012 is inserted before the last pair when the item's
							// level is not 6 or 8 and it is neither visible nor bound.
							for (int i = 0; i < InventoryManager.sharedItem.attributes.length; i++) {
								if (i == InventoryManager.sharedItem.attributes.length - 1) {
									if (InventoryManager.sharedItem.itemLevel != 6 && InventoryManager.sharedItem.itemLevel != 8
											&& !InventoryManager.sharedItem.visible && !InventoryManager.sharedItem.bound) {
										popup.addEntry(new ListItem(3012, (short) 79));
									}

									popup.addEntry(new ListItem(InventoryManager.sharedItem.attributes[i][0],
											InventoryManager.sharedItem.attributes[i][1]));
								} else {
									popup.addEntry(new ListItem(InventoryManager.sharedItem.attributes[i][0],
											InventoryManager.sharedItem.attributes[i][1]));
								}
							}
						} else {
							popup.addEntry(new ListItem(3024, (short) 88));
							popup.addEntry(new ListItem(3017, (short) 5));
							popup.addEntry(new ListItem(3014, (short) 6));
							popup.addEntry(new ListItem(1000, (short) 2));
						}

						popup.show(true);
						game.hud.hudBottom = popup;
					}
					break;
				}
				case 7:
					// In mode 0 the row opens a category and switches to mode 1 at row 1; in mode
					// 1 the row uses the group at subIndex - 1.
					if (menu.state.mode == 0) {
						menu.state.mode = 1;
						menu.state.spacing = 0;
						game.mapView.openCategory(ItemMenu.subIndex - 1);
						ItemMenu.subIndex = 1;
						ItemMenu.subStep = 0;
						game.hud.uiPainter.defaultText = Strings.texts[121];
						break;
					}

					game.objectList.useGroup(ItemMenu.subIndex - 1);
					break;
				case 8:
					synchronized (game.scene.rosterLock) {
						if (ItemMenu.subIndex <= 0) {
							break;
						}

						game.hud.hudBottom = new PopupMenu(game, (byte) 0);
						// The roster row comes through the menu's slot map: subIndex 5 with
						// spacing 2 reads slots[2]. Both are read under rosterLock.
						int index = ItemMenu.subIndex - menu.state.spacing - 1;
						game.scene.focus = game.scene.roster[menu.state.slots[index]];
					}

					game.hud.hudBottom.addEntry(new ListItem(2010, (short) 52));
					game.hud.hudBottom.addEntry(new ListItem(2011, (short) 5));
					game.hud.hudBottom.addEntry(new ListItem(2012, (short) 53));
					game.hud.hudBottom.addEntry(new ListItem(2013, (short) 55));
					game.hud.hudBottom.addEntry(new ListItem(0, (short) 2));
					game.hud.hudBottom.show(true);
					break;
				case 9:
					synchronized (game.scene.chatLock) {
						if (ItemMenu.subIndex <= 0) {
							break;
						}

						game.hud.hudBottom = new PopupMenu(game, (byte) 0);
						// Row subIndex is activeList entry subIndex - 1, read under chatLock; the
						// popup entries then depend on header.kind.
						game.scene.header = (ItemInfo) game.scene.activeList.get(ItemMenu.subIndex - 1);
					}

					if (game.scene.header.kind == 1) {
						game.hud.hudBottom.addEntry(new ListItem(2000, (short) 5));
						game.hud.hudBottom.addEntry(new ListItem(2006, (short) 54));
						game.hud.hudBottom.addEntry(new ListItem(2007, (short) 51));
						game.hud.hudBottom.addEntry(new ListItem(2001, (short) 55));
						game.hud.hudBottom.addEntry(new ListItem(2002, (short) 56));
						game.hud.hudBottom.addEntry(new ListItem(2003, (short) 57));
						game.hud.hudBottom.addEntry(new ListItem(0, (short) 2));
					} else if (game.scene.header.kind != 3 && game.scene.header.kind != 4) {
						if (game.scene.header.kind >= 2) {
							game.hud.hudBottom.addEntry(new ListItem(2000, (short) 5));
							game.hud.hudBottom.addEntry(new ListItem(2001, (short) 55));
							game.hud.hudBottom.addEntry(new ListItem(2002, (short) 56));
							game.hud.hudBottom.addEntry(new ListItem(2003, (short) 57));
							game.hud.hudBottom.addEntry(new ListItem(0, (short) 2));
						}
					} else {
						game.hud.hudBottom.addEntry(new ListItem(2000, (short) 5));
						if (game.scene.header.flags != 3) {
							game.hud.hudBottom.addEntry(new ListItem(2004, (short) 48));
							game.hud.hudBottom.addEntry(new ListItem(2005, (short) 49));
						}

						game.hud.hudBottom.addEntry(new ListItem(2001, (short) 55));
						game.hud.hudBottom.addEntry(new ListItem(2002, (short) 56));
						game.hud.hudBottom.addEntry(new ListItem(2003, (short) 57));
						game.hud.hudBottom.addEntry(new ListItem(0, (short) 2));
					}

					game.hud.hudBottom.show(true);
					break;
				case 10:
					// Sound (toggles[2]) is applied locally at once, starting or stopping music.
					// The other toggles are compared with the hero's current settings, and
					// saveSettings is sent only when one differs.
					if (game.scene.toggles[2] != GameConfig.soundEnabled) {
						GameConfig.soundEnabled = game.scene.toggles[2];
						if (GameConfig.soundEnabled) {
							game.playMusic(0);
						} else {
							Game.stopMusic();
						}

						game.hud.uiPainter.defaultText = Strings.texts[53];
					}

					if (game.scene.toggles[0] == game.worldMap.mapView.pvpEnabled
							&& game.scene.toggles[1] == game.worldMap.mapView.acceptsRequests
							&& game.scene.toggles[3] == game.worldMap.mapView.hasSpecial
							&& game.scene.toggles[4] == game.worldMap.mapView.hasBoost
							&& game.scene.toggles[5] == game.worldMap.mapView.chatEnabled
							&& game.scene.toggles[6] == game.worldMap.mapView.hintsEnabled) {
						break;
					}

					game.mapView.saveSettings(game.scene.toggles);
					game.busy = true;
					break;
				case 11:
					// Sends the choice for the selected row, records the row in counters at flag
					// (which is then raised) and returns to row 1.
					if (ItemMenu.subIndex > 0 && game.scene.dirty && game.scene.names != null) {
						game.mapView.sendChoice(game.scene.ids[ItemMenu.subIndex - 1], false);
						menu.state.spacing = 0;
						menu.state.counters[menu.state.flag++] = ItemMenu.subIndex;
						ItemMenu.subIndex = 1;
						game.busy = true;
					}
					break;
				default:
					break;
				}
				break;
			default:
				if (menu.active) {
					menu.handleKey(keyCode);
				}
				break;
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Drops the item menu and clears what it built: ItemMenu statics, scene state, the caches, the
	 * grid and sharedItem. The cleanup after the null check runs even when no menu was open.
	 */
	public final void closeMenu() {
		ItemMenu menu;
		if ((menu = game.hud.menu) != null) {
			ItemMenu.resetStatics();
			game.hud.menu = null;
		}

		game.hud.uiPainter.defaultText = null;
		game.scene.clearState();
		game.hud.uiPainter.scrollOffsets[0] = 0;
		game.objectList.clearCaches(false);
		game.objectList.clearGrid();
		game.objectList.compactItems();
		InventoryManager.sharedItem = null;
	}

	/**
	 * Two zones: selected 0 is the queue row walked by subIndex, selected 1 a grid of 15 cells per
	 * page, 5 per row, walked by gridIndex and page. Confirm builds a hudBottom popup for the item
	 * under the cursor; -7 clears the queue and closes.
	 */
	private void handleBagKey(int keyCode, GameScreen screen) {
		switch (keyCode) {
		case -7:
			if (game.hud.hudTop != null) {
				game.hud.hudTop.show(true);
			}

			game.objectList.loadQueue(null, (byte) 0, false);
			game.hud.setPopup(null);
			return;
		case -6:
		case -5:
			if (screen.selected == 0) {
				if ((InventoryManager.sharedItem = game.objectList.queue[screen.subIndex]) != null) {
					PopupMenu popup;
					(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
					popup.addEntry(new ListItem(3011, (short) 19));
					popup.addEntry(new ListItem(1000, (short) 2));
					popup.show(true);
					game.hud.hudBottom = popup;
					return;
				}
				break;
			}

			// Page 2, cell 7 is item 7 + (2 - 1) * 15 = 22.
			if ((InventoryManager.sharedItem = game.objectList.items[screen.gridIndex + (screen.page - 1) * 15]) != null) {
				PopupMenu popup;
				(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
				boolean usable = true;
				// The 3010 and 3012 entries are added only if the level checks pass (level 3 or 0
				// while visible, and level 1 or 2 while bound, are refused) and isValidTransition
				// accepts the NPC's direction with the item's level.
				if (InventoryManager.sharedItem.itemLevel == 3 && InventoryManager.sharedItem.visible) {
					usable = false;
				}

				if (usable && (InventoryManager.sharedItem.itemLevel == 1 || InventoryManager.sharedItem.itemLevel == 2)
						&& InventoryManager.sharedItem.bound) {
					usable = false;
				}

				if (usable && InventoryManager.sharedItem.itemLevel == 0 && InventoryManager.sharedItem.visible) {
					usable = false;
				}

				if (usable) {
					usable = InventoryManager.isValidTransition(((NpcSprite2) game.focusSprite).direction,
							InventoryManager.sharedItem.itemLevel);
				}

				if (usable) {
					popup.addEntry(new ListItem(3010, (short) 18));
					popup.addEntry(new ListItem(3012, (short) 79));
				}

				popup.addEntry(new ListItem(1000, (short) 2));
				popup.show(true);
				game.hud.hudBottom = popup;
				return;
			}
			break;
		case -4:
		case 54:
			if (screen.selected == 0) {
				if (screen.subIndex < game.objectList.itemCount - 1) {
					screen.subIndex++;
					return;
				}
				break;
			}

			if (screen.gridIndex < 14) {
				screen.gridIndex++;
				return;
			}

			// Right from the last cell moves to the next page while page < pageCount / 15.
			if (screen.page < game.objectList.pageCount / 15) {
				screen.page++;
				screen.gridIndex = 0;
			}
			break;
		case -3:
		case 52:
			if (screen.selected == 0) {
				if (screen.subIndex > 0) {
					screen.subIndex--;
					return;
				}
				break;
			}

			if (screen.gridIndex > 0) {
				screen.gridIndex--;
				return;
			}

			screen.gridIndex = 0;
			if (screen.page > 1) {
				screen.page--;
				return;
			}
			break;
		case -2:
		case 56:
			if (screen.selected == 0) {
				screen.selected = 1;
				screen.subIndex = 0;
				return;
			}

			// Down jumps a row of 5 within the first two rows, then moves to the next page, with
			// the page count rounded up: a pageCount of 31 allows page 3.
			if (screen.gridIndex < 10) {
				screen.gridIndex += 5;
				return;
			}

			if (screen.page < game.objectList.pageCount / 15 + (game.objectList.pageCount % 15 > 0 ? 1 : 0)) {
				screen.page++;
				screen.gridIndex = 0;
				return;
			}
			break;
		case -1:
		case 50:
			// Up from the grid's top row goes to the previous page, and from page 1 back to the
			// queue row.
			if (screen.selected == 1) {
				if (screen.gridIndex > 4) {
					screen.gridIndex -= 5;
					return;
				}

				screen.gridIndex = 0;
				if (screen.page > 1) {
					screen.page--;
					return;
				}

				screen.selected = 0;
				screen.subIndex = 0;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Four zones in selected: 0 reads loadout slots 4 to 7, 1 reads loadout slots 0 to 3 plus a
	 * fifth position (subIndex 4) that submits, 2 is the item grid of 15 per page, and 3 is the
	 * money input. Arrow keys and 35 are ignored while busy; -7 closes and resets the trade state.
	 */
	private void handleTradeKey(int keyCode, GameScreen screen) {
		switch (keyCode) {
		case -7:
			game.hud.setPopup(null);
			game.objectList.enterMode(0L, 0, null, false);
			game.objectList.handleServerReply((String) null, false);
			return;
		case -6:
		case -5:
			if (screen.selected == 0) {
				// Zone 0 offers only the info entry; its items cannot be removed here.
				InventoryManager.sharedItem = game.objectList.loadout[screen.subIndex + 4];
				if (InventoryManager.sharedItem != null) {
					PopupMenu popup;
					(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
					popup.addEntry(new ListItem(1000, (short) 2));
					popup.show(true);
					game.hud.hudBottom = popup;
					return;
				}
				return;
			}

			if (screen.selected == 1) {
				// Loadout slots 0 to 3 get the 3002 entry; tab 19 routes that id to
				// removeFromLoadout.
				if (screen.subIndex < 4) {
					InventoryManager.sharedItem = game.objectList.loadout[screen.subIndex];
					if (InventoryManager.sharedItem != null) {
						game.objectList.tab = 19;
						PopupMenu popup;
						(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3002, (short) 20));
						popup.addEntry(new ListItem(3017, (short) 5));
						popup.addEntry(new ListItem(1000, (short) 2));
						popup.show(true);
						game.hud.hudBottom = popup;
						return;
					}
					return;
				}

				// With ownerId above 0, the money input becomes budget, negatives as 0. Submitting
				// needs at least one item or a budget above 0, and a budget within endTime.
				if (game.objectList.ownerId > 0L) {
					long money;
					if ((money = screen.input.getValue()) < 0L) {
						money = 0L;
					}

					int changed = 0;
					if (game.objectList.budget != money) {
						game.objectList.budget = money;
						changed = 1;
					}

					if (game.objectList.loadout[0] == null && game.objectList.loadout[1] == null
							&& game.objectList.loadout[2] == null && game.objectList.loadout[3] == null
							&& game.objectList.budget <= 0L) {
						game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[277]);
						return;
					}

					if (game.objectList.budget > game.worldMap.mapView.endTime) {
						game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[268]);
						return;
					}

					// The loadout is sent as changed when the budget changed just now or
					// objectList.changed is set.
					boolean resend = changed != 0 || game.objectList.changed;
					game.objectList.submitLoadout(resend);
					return;
				}

				// Without an owner, the submit position confirms the trade, but only when paused
				// and dirty are both set.
				if (game.objectList.paused && game.objectList.dirty) {
					game.mapView.confirmTrade();
					return;
				}
				return;
			}

			if (screen.selected == 2) {
				if ((InventoryManager.sharedItem = game.objectList.items[(screen.page - 1) * 15 + screen.gridIndex]) != null) {
					game.objectList.tab = 19;
					PopupMenu popup;
					(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
					if (InventoryManager.sharedItem.itemLevel != 8 && InventoryManager.sharedItem.itemLevel != 6) {
						popup.addEntry(new ListItem(3001, (short) 3));
					}

					popup.addEntry(new ListItem(1000, (short) 2));
					popup.show(true);
					game.hud.hudBottom = popup;
					return;
				}
				return;
			}

			// Confirm in the money zone with a value above 0 breaks to the end of the method,
			// which moves to the submit position.
			if (screen.selected == 3 && screen.input.getValue() > 0L) {
				break;
			}
			return;
		case -4:
		case 54:
			if (game.busy) {
				return;
			}

			if (screen.selected == 0) {
				if (screen.subIndex < 3) {
					screen.subIndex++;
					return;
				}
				return;
			}

			if (screen.selected == 1) {
				if (screen.subIndex < 4) {
					screen.subIndex++;
					return;
				}
				return;
			}

			if (screen.selected == 2) {
				if (screen.gridIndex < 14) {
					screen.gridIndex++;
					return;
				}

				if (screen.page < game.objectList.pageCount / 15 - 1) {
					screen.gridIndex = 0;
					screen.page++;
					return;
				}

				// Right from the last cell of the last page enters the money zone.
				screen.selected = 3;
				return;
			}
			return;
		case -3:
		case 52:
			if (game.busy) {
				return;
			}

			if (screen.selected < 2) {
				if (screen.subIndex > 0) {
					screen.subIndex--;
					return;
				}
				return;
			}

			if (screen.selected == 2) {
				if (screen.gridIndex > 0) {
					screen.gridIndex--;
					return;
				}

				if (screen.page > 1) {
					screen.gridIndex = 0;
					screen.page--;
					return;
				}

				screen.selected = 1;
				screen.subIndex = 0;
				return;
			}
			return;
		case -2:
		case 56:
			if (game.busy) {
				return;
			}

			if (screen.selected == 0) {
				screen.selected = 1;
				screen.subIndex = 0;
				return;
			}

			if (screen.selected == 1) {
				screen.selected = 2;
				screen.gridIndex = 0;
				screen.page = 1;
				return;
			}

			if (screen.selected == 2) {
				if (screen.gridIndex < 10) {
					screen.gridIndex += 5;
					return;
				}

				if (screen.page < game.objectList.pageCount / 15 + 1) {
					screen.gridIndex = 0;
					screen.page++;
					return;
				}

				screen.selected = 3;
				return;
			}

			if (screen.selected == 3) {
				// In the money zone 56 and 50 are swallowed so the forwarding in
				// handleListPanelKey types them; -2 wraps to zone 0.
				if (keyCode == 56) {
					return;
				}

				screen.selected = 0;
				screen.subIndex = 0;
				return;
			}
			return;
		case -1:
		case 50:
			if (game.busy) {
				return;
			}

			if (screen.selected == 0) {
				// Up from zone 0 wraps to the money zone.
				screen.selected = 3;
				return;
			}

			if (screen.selected == 1) {
				screen.selected = 0;
				screen.subIndex = 0;
				return;
			}

			if (screen.selected == 2) {
				if (screen.gridIndex >= 5) {
					screen.gridIndex -= 5;
					return;
				}

				screen.gridIndex = 0;
				if (screen.page > 1) {
					screen.page--;
					if (screen.page < 1) {
						screen.page = 1;
						return;
					}
					return;
				}

				screen.selected = 1;
				screen.subIndex = 0;
				return;
			}

			if (screen.selected == 3) {
				if (keyCode == 50) {
					return;
				}

				screen.selected = 2;
				screen.gridIndex = 0;
				screen.page = 1;
				return;
			}
			return;
		case 35:
			if (game.busy) {
				return;
			}

			if (screen.selected == 3) {
				screen.input.backspace();
				return;
			}
			return;
		case 42:
			// 42 jumps forward: zones 0 and 1 go to the grid, the grid goes to the money zone, and
			// the money zone goes to the submit position.
			if (screen.selected < 2) {
				screen.selected = 2;
				screen.gridIndex = 0;
				screen.page = 1;
				return;
			}

			if (screen.selected == 2) {
				screen.selected = 3;
				return;
			}
			break;
		default:
			return;
		}

		screen.selected = 1;
		screen.subIndex = 4;
	}

	/**
	 * Shared by panels 3, 5 and 7, passed as panelType: a 15-cell grid, 5 per row, paged through
	 * objectList, with panel 5 also having a page-number row (selected 1). Paging requests the new
	 * page and clears the loaded list; sortKey follows the requested page for panels 5 and 7.
	 * sharedItem is cleared after every navigation key.
	 */
	private void handleShopKey(int panelType, int keyCode, GameScreen screen) {
		switch (keyCode) {
		case -7:
			if (panelType == 3) {
				// Cancel clears the list and closes; panel 5 reopens the category panel of slotTag
				// unless it is 3, and panel 7 reopens panel 6. hudTop is dropped in every case.
				game.objectList.loadReserve(false, null);
				game.hud.setPopup(null);
			} else if (panelType == 5) {
				game.hud.setPopup(null);
				game.objectList.loadList(null, false, (byte) 0, 0, 0, null);
				if (game.objectList.slotTag != 3) {
					game.hud.setPopup(game.hud.createDefaultPanel(game.objectList.slotTag));
				}
			} else if (panelType == 7) {
				game.objectList.loadExtras(null, false, 0, 0);
				game.hud.setPopup(game.hud.createDefaultPanel((short) 6));
			}

			game.hud.hudTop = null;
			break;
		case -6:
		case -5:
			if (panelType == 3) {
				if (game.objectList.storeMode == 0) {
					int index = screen.gridIndex + (screen.page - 1) * 15;
					if (game.objectList.items != null && index < game.objectList.items.length
							&& (InventoryManager.sharedItem = game.objectList.items[index]) != null) {
						PopupMenu popup;
						(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
						if (InventoryManager.sharedItem.itemLevel != 6) {
							popup.addEntry(new ListItem(3007, (short) 68));
						}

						popup.addEntry(new ListItem(1000, (short) 2));
						popup.show(true);
						game.hud.hudBottom = popup;
						return;
					}
					return;
				}

				// With storeMode 1 the cell reads the reserve page, which has no page offset.
				if (game.objectList.reserve != null
						&& (InventoryManager.sharedItem = game.objectList.reserve[screen.gridIndex]) != null) {
					PopupMenu popup;
					(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
					popup.addEntry(new ListItem(3008, (short) 69));
					popup.addEntry(new ListItem(1000, (short) 2));
					popup.show(true);
					game.hud.hudBottom = popup;
					return;
				}
				return;
			}

			if (panelType == 5) {
				if (screen.selected == 0) {
					int cell = screen.gridIndex;
					if (game.objectList.offers != null && (InventoryManager.sharedItem = game.objectList.offers[cell]) != null) {
						PopupMenu popup;
						(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
						popup.addEntry(new ListItem(3009, (short) 17));
						popup.addEntry(new ListItem(1000, (short) 2));
						popup.show(true);
						game.hud.hudBottom = popup;
						return;
					}
					return;
				}

				// Row 1 jumps to a typed page. A page beyond the page count is refused and the current
				// page restored.
				screen.page = (int) screen.input.getValue();
				if (screen.page > game.objectList.page) {
					screen.page = game.objectList.sortKey;
					game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[276]);
					return;
				}

				game.mapView.requestSalePage(screen.page);
				game.objectList.sortKey = screen.page;
				screen.selected = 0;
				return;
			}

			if (panelType == 7 && game.objectList.extras != null
					&& (InventoryManager.sharedItem = game.objectList.extras[screen.gridIndex]) != null) {
				PopupMenu popup;
				(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
				popup.addEntry(new ListItem(3018, (short) 21));
				popup.addEntry(new ListItem(1000, (short) 2));
				popup.show(true);
				game.hud.hudBottom = popup;
				return;
			}
			return;
		case -4:
		case 54:
			// On the page-number row -4 deletes a digit and 54 is left for the input to type.
			if (screen.selected == 1) {
				if (keyCode == 54) {
					return;
				}

				screen.input.backspace();
			} else if (screen.gridIndex < 14) {
				screen.gridIndex++;
			}

			InventoryManager.sharedItem = null;
			return;
		case -3:
		case 52:
			if (screen.selected == 0 && screen.gridIndex > 0) {
				screen.gridIndex--;
			}

			InventoryManager.sharedItem = null;
			return;
		case -2:
		case 56:
			if (screen.selected == 0) {
				// Down past the last row fetches the next page while page < objectList.page; panel
				// 3 fetches only in storeMode 1.
				if (screen.gridIndex + 5 < 15) {
					screen.gridIndex += 5;
				} else if (screen.page < game.objectList.page) {
					screen.page++;
					screen.gridIndex = 0;
					if (panelType == 7) {
						game.mapView.sendStatus(game.objectList.bagIndex, ++game.objectList.sortKey);
						game.objectList.loadExtras(null, false, 0, 0);
						game.busy = true;
					} else if (panelType == 5) {
						game.mapView.requestMarketPage(++game.objectList.sortKey);
						game.objectList.loadList(null, false, (byte) 0, 0, 0, null);
					} else if (panelType == 3 && game.objectList.storeMode == 1) {
						game.mapView.requestStorePage(screen.page);
						game.objectList.loadReserve(false, null);
					}
				}
			}

			InventoryManager.sharedItem = null;
			return;
		case -1:
		case 50:
			if (screen.selected == 0) {
				if (screen.gridIndex > 4) {
					screen.gridIndex -= 5;
				} else {
					screen.gridIndex = 0;
					if (screen.page > 1) {
						screen.page--;
						if (panelType == 7) {
							game.mapView.sendStatus(game.objectList.bagIndex, --game.objectList.sortKey);
							game.objectList.loadExtras(null, false, 0, 0);
							game.busy = true;
						} else if (panelType == 5) {
							game.mapView.requestMarketPage(--game.objectList.sortKey);
							game.objectList.loadList(null, false, (byte) 0, 0, 0, null);
						} else if (panelType == 3 && game.objectList.storeMode == 1) {
							game.mapView.requestStorePage(screen.page);
							game.objectList.loadReserve(false, null);
						}
					}
				}
			}

			InventoryManager.sharedItem = null;
			return;
		case 35:
			screen.input.backspace();
			return;
		case 42:
			// 42 switches panel 5 between the grid and the page-number row when slotTag is not 2
			// or slotFlag is 1, clearing the input and title on the way back.
			if (panelType == 5 && (game.objectList.slotTag != 2
					|| game.objectList.slotTag == 2 && game.objectList.slotFlag == 1)) {
				if (screen.selected == 0) {
					screen.selected = 1;
					screen.title = Strings.texts[119];
					break;
				}

				screen.selected = 0;
				screen.input.clear();
				screen.title = null;
			}
			break;
		default:
			return;
		}

		InventoryManager.sharedItem = null;
	}

	/**
	 * Two-row form: row 0 edits amounts[0] and row 1 amounts[1], both filled by handleListPanelKey
	 * as digits are typed. Only -2 and -1 switch rows and load that row's stored value into the
	 * input, so 56 and 50 still type. Confirm needs both values above 0, stores amounts[1] as
	 * price and opens confirmation 307.
	 */
	private void handleOrderKey(int keyCode, GameScreen screen) {
		switch (keyCode) {
		case -7:
			game.hud.setPopup(null);
			if (game.hud.hudTop != null) {
				game.hud.hudTop.show(true);
				return;
			}
			break;
		case -6:
		case -5:
			if (screen.amounts[0] <= 0L) {
				game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[275]);
				return;
			}

			if (screen.amounts[1] <= 0L) {
				game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[267]);
				return;
			}

			game.objectList.price = (int) screen.amounts[1];
			game.hud.panelB = game.hud.createLabeledPanel((short) 307, Strings.texts[224]);
			return;
		case -2:
			if (screen.selected == 0) {
				screen.selected = 1;
				screen.input.setValue(screen.amounts[1]);
				return;
			}
			break;
		case -1:
			if (screen.selected == 1) {
				screen.selected = 0;
				screen.input.setValue(screen.amounts[0]);
				return;
			}
			break;
		case 35:
			screen.input.backspace();
			break;
		default:
			break;
		}
	}

	/**
	 * Auction pages are 0-based here: sortKey runs 0 to page - 1.
	 */
	private void handleAuctionKey(int keyCode) {
		switch (keyCode) {
		case -7:
			game.objectList.loadChoices(null, false);
			game.objectList.active = false;
			game.hud.setPopup(null);
			game.hud.hudTop = null;
			return;
		case -6:
		case 53:
			// Confirm or 53 asks for a fresh auction list without changing the page.
			game.mapView.refreshAuction();
			return;
		case -2:
		case 56:
			if (game.objectList.sortKey < game.objectList.page - 1) {
				game.objectList.sortKey++;
			}
			break;
		case -1:
		case 50:
			if (game.objectList.sortKey > 0) {
				game.objectList.sortKey--;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Attacks toward the hero's facing once scene.cooldown is 0. The sprite ahead becomes
	 * hoverSprite, even when null; an offset 1 sprite or a player that passes the fight rule is
	 * attacked and sets autoMoving, while an empty tile or an offset 3 sprite is attacked only on
	 * alternate calls through targetToggle.
	 */
	public final void attackTarget() {
		if (game.scene.cooldown == 0) {
			PlayerRecord hero = game.worldMap.mapView;
			SpriteActor target = entityInDirection(hero.state.dir);
			game.hoverSprite = target;
			SpriteEntity entity = null;
			int canAttack = 0;
			if (target != null && target.offset == 0) {
				entity = (SpriteEntity) target;
			}

			if (target != null && (target == null || target.offset != 3)) {
				// A player (offset 0) qualifies only when the hero is flipped and of kind 0, the
				// target is not in partyIds, the target is kind 0, and either the hero allows PK
				// and the target is above pkLevel or the target is flipped; selectIfTarget applies
				// the same rule.
				if (target != null && (target.offset == 1 || target.offset == 0 && hero.flipped && hero.kind == 0
						&& hero.partyIds[0] != target.lastTime.longValue() && hero.partyIds[1] != target.lastTime.longValue()
						&& entity.kind == 0 && (hero.pkAllowed && entity.level > GameConfig.pkLevel || entity.flipped))) {
					game.autoMoving = true;
					canAttack = 1;
				} else {
					game.autoMoving = false;
				}
			} else {
				// with nothing in front, every second press attacks the empty tile
				if (targetToggle == 0) {
					canAttack = 1;
				} else {
					targetToggle = 0;
				}

				game.autoMoving = false;
			}

			if (canAttack != 0 && hero.isAlive() && !hero.healthBar.active) {
				// The cooldown is attackInterval / 100; 800 gives 8, and no new attack starts
				// until it is 0 again.
				game.scene.cooldown = GameConfig.attackInterval / 100;
				// The attack is applied locally through processState as action 3 with sign 21
				// before sendAttack reports it.
				game.actionPacket.action = 3;
				game.actionPacket.dir = hero.state.dir;
				game.actionPacket.x = game.worldMap.mapView.cellX;
				game.actionPacket.y = hero.cellY;
				game.actionPacket.walkSpeed = hero.state.walkSpeed;
				game.actionPacket.setSign(21);
				game.worldMap.processState(game.actionPacket, true);
				game.mapView.sendAttack(3L, 1);
				targetToggle++;
			}
		}
	}

	/**
	 * Casts the skill of quick slot slot once scene.delays[slot] is 0. The 13 listed item ids are
	 * support skills, sent as action 50 instead of 3; against a player they skip the PK and
	 * target-kind checks but still need the hero flipped and of kind 0.
	 */
	private void castSkill(int slot, ClientItem skill) {
		PlayerRecord hero = game.worldMap.mapView;
		if (game.scene.delays[slot] == 0) {
			SpriteActor target = game.hoverSprite;
			SpriteEntity entity = null;
			if (target != null && target.offset == 0) {
				entity = (SpriteEntity) target;
			}

			int support = 0;
			if (skill.itemId == 40003 || skill.itemId == 40004 || skill.itemId == 40005 || skill.itemId == 40008 || skill.itemId == 40009
					|| skill.itemId == 40013 || skill.itemId == 40014 || skill.itemId == 40015 || skill.itemId == 40018
					|| skill.itemId == 40019 || skill.itemId == 40020 || skill.itemId == 40023 || skill.itemId == 40024) {
				support = 1;
			}

			// No target, an offset 1 or 3 sprite, or a player that qualifies is allowed. The hero
			// must also be alive with healthBar not active, and have round of at least manaCost
			// and attribute[5] of at least requiredValue.
			if ((target == null || target != null && (target.offset == 1 || target.offset == 3
					|| target.offset == 0 && hero.flipped && hero.kind == 0 && (support != 0
							|| (hero.pkAllowed && entity.level > GameConfig.pkLevel || entity.flipped) && entity.kind == 0)))
					&& hero.isAlive() && !hero.healthBar.active && hero.round >= skill.manaCost
					&& hero.attribute[5] >= skill.requiredValue) {
				hero.round -= skill.manaCost;
				// The delay is cooldown * 10, so 3 gives 30, stored as both the maximum and the
				// current value.
				game.scene.maxDelays[slot] = (short) (skill.cooldown * 10);
				game.scene.delays[slot] = game.scene.maxDelays[slot];
				if (support != 0) {
					game.actionPacket.action = 50;
				} else {
					game.actionPacket.action = 3;
				}

				game.actionPacket.dir = hero.state.dir;
				game.actionPacket.x = hero.cellX;
				game.actionPacket.y = hero.cellY;
				game.actionPacket.walkSpeed = hero.state.walkSpeed;
				// The packet's cooldown field carries the skill's itemType, which healthBar.start
				// receives next.
				game.actionPacket.cooldown = skill.itemType;
				game.actionPacket.setSign(22);
				game.worldMap.processState(game.actionPacket, true);
				hero.healthBar.start(game.actionPacket.cooldown, hero.posX, hero.posY, hero.state.dir);
				game.objectList.refreshQuickBar();
			}
		}
	}

	/**
	 * Returns the sprite on the neighbouring cell: 0 is y - 1, 1 is y + 1, 2 is x - 1 and 3 is x +
	 * 1; any other direction gives null.
	 */
	private SpriteActor entityInDirection(int direction) {
		SpriteActor hero = game.worldMap.mapView;
		SpriteActor entity = null;
		switch (direction) {
		case 0:
			entity = game.worldMap.spriteAt(hero.cellX, hero.cellY - 1);
			break;
		case 1:
			entity = game.worldMap.spriteAt(hero.cellX, hero.cellY + 1);
			break;
		case 2:
			entity = game.worldMap.spriteAt(hero.cellX - 1, hero.cellY);
			break;
		case 3:
			entity = game.worldMap.spriteAt(hero.cellX + 1, hero.cellY);
			break;
		default:
			break;
		}

		return entity;
	}

	/**
	 * Looks for something to attack in order: the current hoverSprite, the cell ahead, then the
	 * other neighbours in direction order 0 to 3. selectIfTarget stores a hit in hoverSprite, and
	 * a neighbour found off the facing turns the hero toward it, which is the cell the following
	 * attackTarget checks.
	 */
	private SpriteActor findAttackTarget() {
		SpriteActor hero = game.worldMap.mapView;
		Object found = null;
		if (selectIfTarget(game.hoverSprite)) {
			return game.hoverSprite;
		}

		byte direction = hero.state.dir;
		SpriteActor ahead = entityInDirection(direction);
		if (selectIfTarget(ahead)) {
			return ahead;
		}

		if (direction != 0) {
			SpriteActor neighbour = game.worldMap.spriteAt(hero.cellX, hero.cellY - 1);
			if (selectIfTarget(neighbour)) {
				hero.state.dir = 0;
				return neighbour;
			}
		}

		if (direction != 1) {
			SpriteActor neighbour = game.worldMap.spriteAt(hero.cellX, hero.cellY + 1);
			if (selectIfTarget(neighbour)) {
				hero.state.dir = 1;
				return neighbour;
			}
		}

		if (direction != 2) {
			SpriteActor neighbour = game.worldMap.spriteAt(hero.cellX - 1, hero.cellY);
			if (selectIfTarget(neighbour)) {
				hero.state.dir = 2;
				return neighbour;
			}
		}

		if (direction != 3) {
			SpriteActor neighbour = game.worldMap.spriteAt(hero.cellX + 1, hero.cellY);
			if (selectIfTarget(neighbour)) {
				hero.state.dir = 3;
				return neighbour;
			}
		}

		return null;
	}

	/**
	 * Accepts offset 1 sprites and players that pass the fight rule, making them hoverSprite;
	 * anything else, null included, is rejected without touching hoverSprite.
	 */
	private boolean selectIfTarget(SpriteActor candidate) {
		if (candidate != null) {
			PlayerRecord hero = game.worldMap.mapView;
			SpriteEntity entity = null;
			if (candidate.offset == 0) {
				entity = (SpriteEntity) candidate;
			}

			if (candidate.offset == 0 && hero.flipped && hero.kind == 0 && hero.partyIds[0] != candidate.lastTime.longValue()
					&& hero.partyIds[1] != candidate.lastTime.longValue() && entity.kind == 0
					&& (hero.pkAllowed && entity.level > GameConfig.pkLevel || entity.flipped)) {
				game.hoverSprite = candidate;
				return true;
			}

			if (candidate.offset == 1) {
				game.hoverSprite = candidate;
				return true;
			}
		}

		return false;
	}

	/**
	 * Handles the quick bar and the remaining soft keys in state 4. selectedRow runs 0 to 6 with
	 * row 3 the plain attack, and 49 and 51 move it down and up with wrap between 0 and 6. Fire
	 * (53 or -5) uses the row, -6 and 48 open item menus 3 and 9 after refreshing the slots, and
	 * -7 sets showingHint.
	 */
	private boolean handleMoveKey(int keyCode) {
		boolean handled = false;
		if (keyCode != 53 && keyCode != -5) {
			if (keyCode == 49) {
				game.objectList.selectedRow--;
				if (game.objectList.selectedRow < 0) {
					game.objectList.selectedRow = 6;
				}

				handled = true;
			} else if (keyCode == 51) {
				game.objectList.selectedRow++;
				if (game.objectList.selectedRow > 6) {
					game.objectList.selectedRow = 0;
				}

				handled = true;
			} else if (keyCode == -6) {
				game.scene.refreshSlots();
				game.hud.createMenu(3);
				handled = true;
			} else if (keyCode == -7) {
				game.showingHint = true;
				handled = true;
			} else if (keyCode == 48) {
				game.scene.refreshSlots();
				game.hud.createMenu(9);
				handled = true;
			}
		} else if (game.objectList.selectedRow == 3) {
			// the middle quick slot is the plain attack
			if (!game.autoMoving) {
				// Fire does nothing while autoMoving but is still claimed. findAttackTarget may
				// turn the hero toward a target, and zeroing targetToggle lets attackTarget strike
				// even an empty tile.
				findAttackTarget();
				targetToggle = 0;
				attackTarget();
			}

			handled = true;
		} else {
			int slot;
			// Rows above 3 map one lower since row 3 has no slot: rows 0 to 2 use slots 0 to 2,
			// and row 5 uses slot 4.
			if ((slot = game.objectList.selectedRow) > 3) {
				slot--;
			}

			if (game.objectList.quickSlots[slot] != null) {
				// Only itemLevel 3 items are cast, at whatever stands ahead; other slot items only
				// refresh the bar.
				if (game.objectList.quickSlots[slot].itemLevel == 3) {
					game.hoverSprite = entityInDirection(game.worldMap.mapView.state.dir);
					castSkill(slot, game.objectList.quickSlots[slot]);
				} else {
					game.objectList.refreshQuickBar();
				}

				handled = true;
			}

			// After any slot use the bar returns to row 3, so the next fire is a plain attack.
			game.objectList.selectedRow = 3;
		}

		return handled;
	}

	/**
	 * A 15-cell grid of objectList.pending, 5 per row. Paging past the grid requests the new mail
	 * page, clears pending and waits on busy.
	 */
	private void handleMailKey(int keyCode, GameScreen screen) {
		switch (keyCode) {
		case -7:
			if (game.hud.hudTop != null) {
				game.hud.hudTop.show(true);
			}

			game.hud.setPopup(null);
			game.objectList.loadPending(null, false);
			return;
		case -6:
		case -5:
			if ((InventoryManager.sharedItem = game.objectList.pending[screen.gridIndex]) != null) {
				PopupMenu popup;
				(popup = new PopupMenu(game, (byte) 0)).addEntry(new ListItem(3017, (short) 5));
				popup.addEntry(new ListItem(3027, (short) 86));
				popup.addEntry(new ListItem(1000, (short) 2));
				popup.show(true);
				game.hud.hudBottom = popup;
				return;
			}
			break;
		case -4:
		case 54:
			if (screen.gridIndex < 14) {
				screen.gridIndex++;
			}
			break;
		case -3:
		case 52:
			if (screen.gridIndex > 0) {
				screen.gridIndex--;
				return;
			}
			break;
		case -2:
		case 56:
			if (screen.gridIndex + 5 < 15) {
				screen.gridIndex += 5;
				return;
			}

			if (screen.page < game.objectList.page) {
				screen.page++;
				screen.gridIndex = 0;
				game.mapView.requestMailPage(screen.page);
				game.objectList.loadPending(null, false);
				game.busy = true;
				return;
			}
			break;
		case -1:
		case 50:
			if (screen.gridIndex - 5 >= 0) {
				screen.gridIndex -= 5;
				return;
			}

			screen.gridIndex = 0;
			if (screen.page > 1) {
				screen.page--;
				game.mapView.requestMailPage(screen.page);
				game.objectList.loadPending(null, false);
				game.busy = true;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Last stop for a state 4 key. moveDir is reset to -1 first, so an unhandled key leaves no
	 * direction set, and the direction keys set moveDir with the numbering of entityInDirection.
	 */
	private void handleSceneKey(int keyCode) {
		switch (game.screenState) {
		case 4:
			game.moveDir = -1;
			switch (keyCode) {
			case -4:
			case 54:
				game.moveDir = 3;
				game.moving = true;
				return;
			case -3:
			case 52:
				game.moveDir = 2;
				game.moving = true;
				return;
			case -2:
			case 56:
				game.moveDir = 1;
				game.moving = true;
				return;
			case -1:
			case 50:
				game.moveDir = 0;
				game.moving = true;
				return;
			case 35:
				game.busy = true;
				// 35 opens the MiniMap in state 40 and requests the map; serverTime is cut to int
				// for it.
				game.animator = new MiniMap(game, (int) game.serverTime);
				game.screenState = 40;
				game.mapView.requestMap();
				return;
			case 42: {
				GameScreen screen;
				(screen = game.hud.createDefaultPanel((short) 206)).lines = null;
				// 42 opens waypoint panel 206 with no lines and requests the waypoints that
				// handleGridKey navigates.
				game.hud.setPopup(screen);
				game.mapView.requestWaypoints();
				game.busy = true;
				return;
			}
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Opens the menu for a sprite the player picked, except during the tutorial notice. Players
	 * (offset 0) get the 1101 to 1107 menu only when the hero has pvpEnabled off, status 0 and the
	 * target is kind 0. NPCs (offset 2) become focusSprite and get question panel 997 in mode 1,
	 * which does not reopen the NPC menu on close; other offsets do nothing.
	 */
	public final void showEntityMenu(SpriteActor entity) {
		if (game.showingNotice) {
			return;
		}

		if (entity.offset == 0) {
			if (!game.worldMap.mapView.pvpEnabled && game.worldMap.mapView.status == 0 && ((SpriteEntity) entity).kind == 0) {
				PopupMenu menu;
				(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
				menu.addEntry(new ListItem(1101, (short) 82));
				menu.addEntry(new ListItem(1102, (short) 5));
				menu.addEntry(new ListItem(1103, (short) 51));
				menu.addEntry(new ListItem(1105, (short) 83));
				menu.addEntry(new ListItem(1106, (short) 84));
				menu.addEntry(new ListItem(1107, (short) 85));
				menu.addEntry(new ListItem(1000, (short) 2));
				menu.show(true);
				game.hud.hudTop = menu;
				game.menuSource = 1;
				return;
			}
		} else if (entity.offset == 2) {
			game.focusSprite = entity;
			GameScreen screen;
			(screen = game.hud.createLabeledPanel((short) 997, Strings.texts[332])).mode = 1;
			game.hud.setPopup(screen);
			game.menuSource = 1;
		}
	}

	/**
	 * Builds the hudTop menu of an NPC from its direction field; many entries appear only when the
	 * hero's spriteIndex equals the NPC's nameColorIndex. When no menu is built, hudTop becomes
	 * null, so an older hudTop popup is dropped.
	 */
	public final void showNpcMenu(SpriteActor entity) {
		if (game.showingNotice) {
			return;
		}

		if (entity != null && entity.offset == 2) {
			NpcSprite2 npc = (NpcSprite2) entity;
			SpriteEntity hero = game.worldMap.mapView;
			PopupMenu menu = null;
			switch (npc.direction) {
			case 0:
			case 1:
			case 2:
			case 3:
				(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
				if (hero.spriteIndex == npc.nameColorIndex) {
					menu.addEntry(new ListItem(1001, (short) 16));
					menu.addEntry(new ListItem(1002, (short) 18));
				}

				menu.addEntry(new ListItem(1003, (short) 17));
				menu.addEntry(new ListItem(1000, (short) 2));
				break;
			case 4:
				if (hero.spriteIndex == npc.nameColorIndex) {
					(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
					menu.addEntry(new ListItem(1001, (short) 16));
					menu.addEntry(new ListItem(1004, (short) 68));
					menu.addEntry(new ListItem(1005, (short) 69));
					menu.addEntry(new ListItem(1000, (short) 2));
				}
				break;
			case 5:
				if (hero.spriteIndex == npc.nameColorIndex) {
					(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
					menu.addEntry(new ListItem(1001, (short) 16));
					menu.addEntry(new ListItem(1006, (short) 95));
					menu.addEntry(new ListItem(1007, (short) 62));
					menu.addEntry(new ListItem(1000, (short) 2));
				}
				break;
			case 6:
				if (hero.spriteIndex == npc.nameColorIndex) {
					(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
					menu.addEntry(new ListItem(1001, (short) 16));
					menu.addEntry(new ListItem(1008, (short) 24));
					menu.addEntry(new ListItem(1000, (short) 2));
				}
				break;
			case 7:
				(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
				menu.addEntry(new ListItem(1038, (short) 65));
				menu.addEntry(new ListItem(1039, (short) 66));
				menu.addEntry(new ListItem(1040, (short) 67));
				menu.addEntry(new ListItem(1000, (short) 2));
				break;
			case 8:
				(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
				menu.addEntry(new ListItem(1036, (short) 23));
				menu.addEntry(new ListItem(1037, (short) 7));
				// 1045 and 1046 are offered only while GameConfig.dirty is set.
				if (GameConfig.dirty) {
					menu.addEntry(new ListItem(1045, (short) 97));
					menu.addEntry(new ListItem(1046, (short) 98));
				}

				menu.addEntry(new ListItem(1000, (short) 2));
				break;
			case 9:
				if (hero.spriteIndex == npc.nameColorIndex) {
					(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
					menu.addEntry(new ListItem(1009, (short) 26));
					menu.addEntry(new ListItem(1044, (short) 96));
					menu.addEntry(new ListItem(1010, (short) 25));
					menu.addEntry(new ListItem(1011, (short) 27));
					menu.addEntry(new ListItem(1000, (short) 2));
				}
				break;
			case 10:
				if (hero.spriteIndex == npc.nameColorIndex) {
					(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
					menu.addEntry(new ListItem(1016, (short) 28));
					// Rank 3 gets 1017 and 1018, rank 2 gets 1019, other ranks neither.
					if (game.worldMap.mapView.rank == 3) {
						menu.addEntry(new ListItem(1017, (short) 29));
						menu.addEntry(new ListItem(1018, (short) 30));
					} else if (game.worldMap.mapView.rank == 2) {
						menu.addEntry(new ListItem(1019, (short) 32));
					}

					menu.addEntry(new ListItem(1000, (short) 2));
				}
				break;
			case 11:
				if (hero.spriteIndex == npc.nameColorIndex) {
					(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
					menu.addEntry(new ListItem(1012, (short) 5));
					// A negative targetId offers 1013, otherwise 1014 and 1015; handleInfoKey also
					// refuses 1013 when targetId is not -1.
					if (game.worldMap.mapView.targetId < 0L) {
						menu.addEntry(new ListItem(1013, (short) 25));
					} else {
						menu.addEntry(new ListItem(1014, (short) 36));
						menu.addEntry(new ListItem(1015, (short) 39));
					}

					menu.addEntry(new ListItem(1000, (short) 2));
				}
				break;
			case 12:
				if (hero.spriteIndex == npc.nameColorIndex) {
					(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
					menu.addEntry(new ListItem(1021, (short) 40));
					menu.addEntry(new ListItem(1022, (short) 41));
					menu.addEntry(new ListItem(1000, (short) 2));
				}
				break;
			case 13:
				(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
				menu.addEntry(new ListItem(1023, (short) 42));
				menu.addEntry(new ListItem(1024, (short) 43));
				menu.addEntry(new ListItem(1025, (short) 44));
				menu.addEntry(new ListItem(1026, (short) 45));
				menu.addEntry(new ListItem(1000, (short) 2));
				break;
			case 14:
				(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
				menu.addEntry(new ListItem(1027, (short) 46));
				menu.addEntry(new ListItem(1050, (short) 47));
				menu.addEntry(new ListItem(1000, (short) 2));
				break;
			case 15:
				(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
				menu.addEntry(new ListItem(1028, (short) 70));
				menu.addEntry(new ListItem(1029, (short) 71));
				menu.addEntry(new ListItem(1030, (short) 72));
				menu.addEntry(new ListItem(1031, (short) 73));
				menu.addEntry(new ListItem(1032, (short) 74));
				menu.addEntry(new ListItem(1000, (short) 2));
				break;
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				if (hero.spriteIndex == npc.nameColorIndex) {
					(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
					menu.addEntry(new ListItem(1001, (short) 16));
					menu.addEntry(new ListItem(1000, (short) 2));
				}
				break;
			case 21:
				(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
				menu.addEntry(new ListItem(1041, (short) 58));
				menu.addEntry(new ListItem(1042, (short) 59));
				menu.addEntry(new ListItem(1043, (short) 15));
				menu.addEntry(new ListItem(1000, (short) 2));
				break;
			case 25:
				(menu = new PopupMenu(game, (byte) 0)).setKeys((byte) 1, (byte) 2);
				menu.addEntry(new ListItem(1033, (short) 75));
				menu.addEntry(new ListItem(1034, (short) 76));
				menu.addEntry(new ListItem(1035, (short) 77));
				menu.addEntry(new ListItem(1000, (short) 2));
				break;
			default:
				// Unlisted directions, such as 22 to 24, build no menu.
				game.hud.hudTop = null;
				break;
			}

			if (menu != null) {
				menu.show(true);
			}

			game.hud.hudTop = menu;
		}
	}

	/**
	 * Returns the number of days of month 1 to 12 in year, and 0 for any other month.
	 */
	private static int daysInMonth(int year, int month) {
		int days = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 2:
			days = 28;
			// Leap rule: a year divisible by 4 gives month 2 29 days, except a year divisible by
			// 100 but not by 400.
			if (year % 4 == 0) {
				days = 29;
				if (year % 100 == 0 && year % 400 != 0) {
					days = 28;
				}
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		default:
			break;
		}

		return days;
	}

	/** The key mode of the open list screen. */
	public int state;

	public final void setState(int state) {
		this.state = state;
	}

	/** Opens the tree list at an entry (0 is its root); up goes back to the entry holding it. */
	public final void setPage(int entry, boolean up) {
		// Passes entry and up unchanged to mapView.sendChoice, the same request that panelC state
		// 221 and menu kind 11 send.
		game.mapView.sendChoice(entry, up);
	}
}
