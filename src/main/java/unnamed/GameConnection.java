/*
 * Turns server packets into changes on the shared Game object, and turns client requests into
 * numbered packets. onMessage loads each payload into the reusable inbound stream and routes it by
 * id range. Ids below 25000 update the world map, the player, the scene and the HUD. Ids 25000 to
 * 29999 go to the object list and the NPC exchanges, 30000 to 49999 go to the menu screen or the
 * animator, and 50000 upward go to a few list, reward and notice handlers. Every sender rewinds
 * the one outbound stream, writes its fields in wire order and hands the stream to sendPacket.
 * Many senders set game2.busy, and many reply handlers clear it again.
 */
package unnamed;

/**
 * Holds the Game reference, two reusable streams and three public team fields. Besides
 * isValidString, its behaviour is onMessage and the sending methods.
 */
public final class GameConnection extends NetworkSession {
    /**
     * The Game that every handler reads and writes. The constructor also passes it to the
     * superclass, so both refer to the same instance.
     */
    private Game game2;
    /**
     * Reused for every incoming packet. onMessage rewinds it and sets the new payload as its
     * buffer, so it only ever holds the packet being decoded.
     */
    private DataStream inbound;
    /**
     * Scratch buffer shared by every sender. Each sender rewinds it before writing, so one sender
     * must finish its writes and reach sendPacket before another sender starts filling it.
     */
    private DataStream outbound;

    /**
     * Hands both arguments to NetworkSession and keeps the game for the handlers. Both streams
     * come from ObjectFactory.newReader, one per direction.
     */
    public GameConnection(Game gs, MapLayer mp) {
        super(gs, mp);
        this.game2 = gs;
        this.inbound = ObjectFactory.newReader();
        this.outbound = ObjectFactory.newReader();
    }

    /**
     * True only for a non-empty string that is not literally "null" or "isNull". For example "Bob"
     * passes, while null, "", "null" and "isNull" fail. The comparison is case-sensitive, so
     * "NULL" passes.
     */
    public static boolean isValidString(String s) {
        return s != null && s.length() > 0 && !s.equals("isNull") && !s.equals("null");
    }

    /**
     * Sends packet 100 with no payload, then packet 10005 carrying game2.mode as an int. Both go
     * out on every call, in that order.
     */
    public final void startThread() {
        PacketRequest request = ObjectFactory.createPacket(100);
        request.send();
        outbound.rewind();
        outbound.writeInt(game2.mode);
        sendPacket(10005, outbound);
    }

    /**
     * Sends packet 101 with no payload. No local state is changed.
     */
    public final void sendQuit() {
        PacketRequest request = ObjectFactory.createPacket(101);
        request.send();
    }

    /**
     * Decodes one server packet completely before returning. Each case reads its fields in the
     * exact order the server wrote them. Dropping, adding or reordering a read shifts every later
     * field and usually ends in an exception. Every case in the switches returns, so no packet is
     * handled by two ranges.
     */
    public final void onMessage(PacketRequest packet) {
        try {
            int packetId = packet.getRequestId();
            // Rewinding before setBuffer resets the read position, so decoding starts at the first
            // byte of the new payload rather than where the previous packet stopped.
            inbound.rewind();
            byte[] packetData = packet.getPayload();
            inbound.setBuffer(packetData);
            // menu and dialog are read once, before any case runs. Cases that test them see the
            // HUD as it was when the packet arrived, even after they replace the popup themselves.
            ItemMenu menu = this.game2.hud.menu;
            GameScreen dialog = this.game2.hud.popup;
            // Ids below 25000 are handled by this switch. Ids in this range that have no case are
            // ignored by the default branch without reading anything.
            if (packetId < 25000) {
                switch (packetId) {
                    case 200: {
                        // The key is always stored in lastTime, boxed as a Long. Only a positive
                        // key moves loadStage to 11; zero or a negative key leaves loadStage where
                        // it was.
                        long entityKey = inbound.readLong();
                        this.game2.worldMap.mapView.lastTime = new Long(entityKey);
                        if (entityKey > 0L) {
                            this.game2.loadStage = 11;
                        }
                        return;
                    }
                    case 20000: {
                        // applyData reads the rest of the payload itself. loadStage becomes 21
                        // only if it returns without throwing.
                        this.game2.worldMap.mapView.applyData(inbound);
                        this.game2.loadStage = 21;
                        return;
                    }
                    case 20010: {
                        // Opens the name form with false and reads nothing from the payload.
                        this.game2.showNameForm(false);
                        return;
                    }
                    case 20011: {
                        // Layout: key long, level byte, viewX int, label count int, then one
                        // string per label.
                        long entityKey = inbound.readLong();
                        this.game2.worldMap.mapView.lastTime = new Long(entityKey);
                        this.game2.worldMap.mapView.level = inbound.readByte();
                        this.game2.viewX = inbound.readInt();
                        // The label count is checked at one byte per label before the array is
                        // allocated. A count of 200 in a 50-byte payload throws, and the catch at
                        // the end drops the packet. By then lastTime, level and viewX are already
                        // updated.
                        this.game2.optionLabels = new String[checkCount(inbound.readInt(), 1, packetData)];
                        for (int i = 0; i < this.game2.optionLabels.length; ++i) {
                            this.game2.optionLabels[i] = inbound.readString();
                        }
                        // The key read at the start is passed on to showMessage. busy is cleared
                        // last, so any failure while reading the labels leaves busy set.
                        this.game2.showMessage("OK", entityKey, 15);
                        this.game2.showText(null, 0);
                        this.game2.busy = false;
                        return;
                    }
                    case 20012: {
                        // Resets the name form; the payload is not read.
                        this.game2.nameForm.reset();
                        return;
                    }
                    case 20015: {
                        // readTabs takes the whole payload. The next case reuses it inside a
                        // larger layout.
                        this.game2.scene.readTabs(inbound);
                        return;
                    }
                    case 20016: {
                        // Two flags lead the payload. Only serverFlag false together with
                        // extraFlag true takes the else branch. The other three combinations read
                        // tabs and a save message; for example false,false and true,true both read
                        // tabs.
                        boolean serverFlag = inbound.readBoolean();
                        boolean extraFlag = inbound.readBoolean();
                        if (serverFlag || !extraFlag) {
                            this.game2.scene.readTabs(inbound);
                            String saveInfo = inbound.readString();
                            // The message goes into panelC with type 998 and replaces whatever
                            // panelC held.
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, saveInfo);
                        } else {
                            // This branch reads only a key. It moves loadStage to 11 and
                            // screenState to 2, the same stage that packet 200 sets for a positive
                            // key.
                            long savedKey = inbound.readLong();
                            this.game2.worldMap.mapView.lastTime = new Long(savedKey);
                            this.game2.showText(null, 0);
                            this.game2.loadStage = 11;
                            this.game2.screenState = 2;
                        }
                        // Both branches end by clearing busy and wasPaused. sendLongAndFlag sets
                        // wasPaused when it sends 10015.
                        this.game2.busy = false;
                        this.game2.wasPaused = false;
                        return;
                    }
                    case 20020: {
                        // applyState reads its own layout. setupStep becomes 6 and busy is
                        // released only after it succeeds.
                        this.game2.worldMap.mapView.applyState(inbound);
                        this.game2.busy = false;
                        this.game2.setupStep = 6;
                        return;
                    }
                    case 20040: {
                        // battleType is used directly as an index into stringTable.names. A
                        // negative byte or a value past the table throws and drops the packet,
                        // after setPlayerFlag has already run.
                        byte battleType = inbound.readByte();
                        this.game2.setPlayerFlag(battleType);
                        StringBuffer stringBuffer = new StringBuffer();
                        // The text is texts[176], then the name, then texts[177], joined with no
                        // separators.
                        stringBuffer.append(Strings.texts[176]).append(this.game2.stringTable.names[battleType]).append(Strings.texts[177]);
                        String result = stringBuffer.toString();
                        // While showingNotice is set the text is built but not shown. The music
                        // change below still happens.
                        if (!this.game2.showingNotice) {
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, result);
                        }
                        // Track 2 is stored before stopMusic and playMusic(0) run.
                        this.game2.musicTrack = 2;
                        Game.stopMusic();
                        this.game2.playMusic(0);
                        return;
                    }
                    case 20041: {
                        // Layout: two target bytes, a duration long, a damage byte and the
                        // richEmbed flag.
                        byte targetA = inbound.readByte();
                        byte targetB = inbound.readByte();
                        long duration = inbound.readLong();
                        byte damageVal = inbound.readByte();
                        boolean richEmbed = inbound.readBoolean();
                        // adjustPlayerCounter receives the raw values before the -1 test below, so
                        // it runs for every result, including the pair that selects the fixed
                        // text.
                        this.game2.adjustPlayerCounter(targetA, targetB, duration, richEmbed);
                        StringBuffer battleResult = new StringBuffer();
                        // Only the pair -1,-1 selects texts[178]. Any other pair takes the else
                        // branch, where each byte is used as an index into stringTable.names. For
                        // example 2,-1 reaches the names lookup with -1 for the second target.
                        if (targetA == -1 && targetB == -1) {
                            battleResult.append(Strings.texts[178]);
                        } else {
                            // timeStr is the duration followed by texts[0], and it appears once
                            // per side. The damage byte is appended as a number, not looked up as
                            // a name.
                            String timeStr = new StringBuffer(String.valueOf(duration)).append(Strings.texts[0]).toString();
                            battleResult.append(Strings.texts[179]).append(this.game2.stringTable.names[targetA]).append(Strings.texts[180]);
                            battleResult.append(timeStr).append(Strings.texts[181]).append(damageVal).append(Strings.texts[182]);
                            battleResult.append(this.game2.stringTable.names[targetB]).append(Strings.texts[183]).append(timeStr);
                            battleResult.append(Strings.texts[184]).append(damageVal).append(Strings.texts[185]);
                        }
                        String combatLog = battleResult.toString();
                        // As with 20040, the panel is skipped while showingNotice is set, but the
                        // music is still switched.
                        if (!this.game2.showingNotice) {
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, combatLog);
                        }
                        // The track goes back to 1 or 0 according to GameConfig.netEnabled, which
                        // case 20105 sets.
                        if (GameConfig.netEnabled) {
                            this.game2.musicTrack = 1;
                        } else {
                            this.game2.musicTrack = 0;
                        }
                        Game.stopMusic();
                        this.game2.playMusic(0);
                        return;
                    }
                    case 20042: {
                        // Two ints are read in order: count first, then total.
                        this.game2.playerState.count = inbound.readInt();
                        this.game2.playerState.total = inbound.readInt();
                        return;
                    }
                    case 20050: {
                        // 20050 to 20053 each hand the whole payload to one reader, on the world
                        // map or on the string table.
                        this.game2.worldMap.readMapData(inbound);
                        return;
                    }
                    case 20051: {
                        this.game2.stringTable.readStrings(inbound);
                        return;
                    }
                    case 20052: {
                        this.game2.stringTable.readStringList(inbound);
                        return;
                    }
                    case 20053: {
                        this.game2.worldMap.readBackground(inbound);
                        return;
                    }
                    case 20060: {
                        // Same guard as the option labels: at most one notice per payload byte. A
                        // 10-byte payload accepts counts 0 to 10, and 11 throws before any notice
                        // is replaced.
                        this.game2.noticeTexts = new String[checkCount(inbound.readInt(), 1, packetData)];
                        for (int noticeCount = 0; noticeCount < this.game2.noticeTexts.length; ++noticeCount) {
                            this.game2.noticeTexts[noticeCount] = inbound.readString();
                        }
                        return;
                    }
                    case 20100: {
                        // loadConfig fills static configuration. loadStage becomes 23 only if it
                        // returns, and 20101 and 20102 advance the stage to 25 and 27 the same
                        // way.
                        GameConfig.loadConfig(inbound);
                        this.game2.loadStage = 23;
                        return;
                    }
                    case 20101: {
                        // readFrom consumes the player block.
                        this.game2.playerState.readFrom(inbound);
                        this.game2.loadStage = 25;
                        return;
                    }
                    case 20102: {
                        // The full roster replaces the scene's roster through readRosterFull.
                        this.game2.scene.readRosterFull(inbound);
                        this.game2.loadStage = 27;
                        return;
                    }
                    case 20104: {
                        // Only the names are read into the scene here. 20102 carries the whole
                        // roster.
                        this.game2.scene.readNames(inbound);
                        return;
                    }
                    case 20105: {
                        // The flag is stored globally in GameConfig, so it also decides the track
                        // that 20041 picks after a battle result.
                        GameConfig.netEnabled = inbound.readBoolean();
                        if (GameConfig.netEnabled) {
                            this.game2.musicTrack = 1;
                            // reload runs unless serverTime lies strictly between 1900 and 1921.
                            // For whole values that skips 1901 through 1920, while 1900 and 1921
                            // still reload.
                            boolean weekendCheck = this.game2.serverTime > 1900L && this.game2.serverTime < 1921L;
                            if (!weekendCheck) {
                                this.game2.stringTable.reload();
                            }
                        } else {
                            this.game2.musicTrack = 0;
                            // Turning the flag off clears lightMask and selects track 0. Nothing
                            // is reloaded.
                            this.game2.stringTable.lightMask = null;
                        }
                        Game.stopMusic();
                        this.game2.playMusic(0);
                        return;
                    }
                    case 21000: {
                        // appendLog takes the remaining payload as a log entry.
                        this.game2.scene.appendLog(inbound);
                        return;
                    }
                    case 21002: {
                        // clearState always runs. busy is released only when a menu is open and
                        // its state kind is 2.
                        this.game2.worldMap.mapView.clearState();
                        if (menu != null && menu.state.kind == 2) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21004: {
                        // The long is read before the guard, so it is consumed even when no panel
                        // appears.
                        long eventId = inbound.readLong();
                        if (!this.game2.showingNotice) {
                            // The text is read only inside the guard. It is the last field, so
                            // skipping it while a notice is showing loses nothing that later reads
                            // need.
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 222, inbound.readString());
                            // The event id travels with panel type 222 in its amounts array. 21200
                            // and 21027 use the same shape with types 221 and 228.
                            this.game2.hud.panelC.amounts = new long[]{eventId};
                        }
                        return;
                    }
                    case 21005: {
                        // setKey reads the long. The invite text follows, and sendStart then
                        // answers with packet 11000.
                        this.game2.worldMap.mapView.setKey(inbound.readLong());
                        String inviteMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, inviteMsg);
                        sendStart();
                        return;
                    }
                    case 21006: {
                        // The view is marked visible before its text is read. 21206 sets the same
                        // flag from the payload instead.
                        this.game2.worldMap.mapView.visible = true;
                        String flavorText = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, flavorText);
                        return;
                    }
                    case 21007: {
                        // The long read here is passed to removeEffect as the key of the effect to
                        // remove.
                        this.game2.scene.removeEffect(inbound.readLong());
                        return;
                    }
                    case 21008: {
                        // Answers at once with packet 11000 and reads nothing.
                        sendStart();
                        return;
                    }
                    case 21010: {
                        // readExtra updates the map view first, so that slot 0 reloads from the
                        // new values.
                        this.game2.worldMap.mapView.readExtra(inbound);
                        if (menu != null) {
                            // slots may be null or have an empty first entry, and either case
                            // skips the reload.
                            UnitInfo selectedUnit = this.game2.scene.slots != null ? this.game2.scene.slots[0] : null;
                            if (selectedUnit != null) {
                                selectedUnit.loadFromInfo(this.game2.worldMap.mapView);
                            }
                            // Menu kind 4 also clears the scene counters, releases busy and
                            // restores texts[53] as the painter's default text.
                            if (menu.state.kind == 4) {
                                this.game2.scene.clearCounters();
                                this.game2.busy = false;
                                this.game2.hud.uiPainter.defaultText = Strings.texts[53];
                            }
                        }
                        return;
                    }
                    case 21011: {
                        // Same cleanup as menu kind 4 in 21010, but unconditional and with
                        // texts[54]. No payload is read.
                        this.game2.scene.clearCounters();
                        this.game2.busy = false;
                        this.game2.hud.uiPainter.defaultText = Strings.texts[54];
                        return;
                    }
                    case 21014: {
                        // The count goes to the map view. The slots refresh whenever a menu is
                        // open.
                        this.game2.worldMap.mapView.applyCount(inbound.readInt());
                        if (menu != null) {
                            this.game2.scene.refreshSlots();
                            // Here menu kind 10 releases busy, where 21010 uses kind 4. Both
                            // restore texts[53].
                            if (menu.state.kind == 10) {
                                this.game2.busy = false;
                                this.game2.hud.uiPainter.defaultText = Strings.texts[53];
                            }
                        }
                        return;
                    }
                    case 21016: {
                        // readRecords, readEffects and readIcon each take the payload in their own
                        // format.
                        this.game2.scene.readRecords(inbound);
                        return;
                    }
                    case 21020: {
                        this.game2.scene.readEffects(inbound);
                        return;
                    }
                    case 21021: {
                        // readEffects receives null instead of the stream, so the payload is not
                        // read at all.
                        this.game2.scene.readEffects(null);
                        return;
                    }
                    case 21022: {
                        // Chat and plain message cases like this read one string and put it in
                        // panelC with type 998, replacing the previous panelC.
                        String chatMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, chatMsg);
                        return;
                    }
                    case 21023: {
                        this.game2.scene.readIcon(inbound);
                        return;
                    }
                    case 21024: {
                        // Clears offline entries from the scene; the payload is not read.
                        this.game2.scene.clearOffline();
                        return;
                    }
                    case 21025: {
                        // The long read here is passed to removeRosterEntry as the key of the
                        // roster entry to drop.
                        this.game2.scene.removeRosterEntry(inbound.readLong());
                        return;
                    }
                    case 21026: {
                        // addRosterEntry must read exactly its own fields, because the message
                        // string is read right after it from the same stream.
                        this.game2.scene.addRosterEntry(inbound);
                        String entryMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, entryMsg);
                        return;
                    }
                    case 21027: {
                        // The amount is consumed before the guard, just like the event id in
                        // 21004.
                        long rewardAmount = inbound.readLong();
                        if (!this.game2.showingNotice) {
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 228, inbound.readString());
                            this.game2.hud.panelC.amounts = new long[]{rewardAmount};
                        }
                        return;
                    }
                    case 21028: {
                        String challengeResult = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, challengeResult);
                        return;
                    }
                    case 21029: {
                        // targetId and extraText are reset to -1 and null by 21100 and 21102.
                        // requestMembers sends targetId back to the server.
                        this.game2.worldMap.mapView.targetId = inbound.readLong();
                        this.game2.worldMap.mapView.extraText = inbound.readString();
                        // The slot reload needs both an open menu and a non-null slots array. The
                        // same pattern recurs in most map-view updates below.
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo targetUnit = this.game2.scene.slots[0];
                            if (targetUnit != null) {
                                targetUnit.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21030: {
                        // Owner, name and partner are read in that order. refreshView runs only
                        // after all three are stored.
                        this.game2.worldMap.mapView.ownerId = inbound.readLong();
                        this.game2.worldMap.mapView.nameText = inbound.readString();
                        this.game2.worldMap.mapView.partnerId = inbound.readLong();
                        this.game2.worldMap.mapView.refreshView();
                        return;
                    }
                    case 21031: {
                        // Saves the scene toggles; nothing is read.
                        this.game2.scene.saveToggles();
                        return;
                    }
                    case 21040: {
                        // Six fields in fixed order feed setPlayerState. 21042 ends with the same
                        // layout, with its leading byte taken from before the branch.
                        byte statusByte = inbound.readByte();
                        long nextLevelXp = inbound.readLong();
                        byte characterRank = inbound.readByte();
                        boolean hasStatus = inbound.readBoolean();
                        byte stageNum = inbound.readByte();
                        long totalXp = inbound.readLong();
                        this.game2.setPlayerState(statusByte, nextLevelXp, characterRank, hasStatus, stageNum, totalXp);
                        // busy is released only when the open dialog has state 105. With another
                        // dialog, or none, busy stays set.
                        if (dialog != null && dialog.state == 105) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21042: {
                        // rankA is read first but used only at the end, as the first
                        // setPlayerState argument.
                        byte rankA = inbound.readByte();
                        byte saveType = inbound.readByte();
                        // saveType 0 carries the money, kindCode and a message. Any other value
                        // carries the funds (points) and a message.
                        if (saveType == 0) {
                            this.game2.worldMap.mapView.endTime = inbound.readLong();
                            this.game2.worldMap.mapView.kindCode = inbound.readByte();
                            String statusMsg = inbound.readString();
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, statusMsg);
                        } else {
                            this.game2.playerState.points = inbound.readLong();
                            String saveResult = inbound.readString();
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, saveResult);
                        }
                        // Java evaluates arguments left to right, so the five reads happen in wire
                        // order (long, byte, boolean, byte, long) after whichever branch ran.
                        this.game2.setPlayerState(rankA, inbound.readLong(), inbound.readByte(), inbound.readBoolean(), inbound.readByte(), inbound.readLong());
                        if (dialog != null && dialog.state == 105) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21043: {
                        // The type byte is consumed first so that the message that follows is read
                        // from the right position.
                        byte exportType = inbound.readByte();
                        if (exportType == 0) {
                        }
                        String exportMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, exportMsg);
                        if (dialog != null && dialog.state == 105) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21045: {
                        // Carries both the fields of the saveType 0 branch of 21042 and the points
                        // of the other branch, and releases busy for dialog state 170.
                        this.game2.worldMap.mapView.endTime = inbound.readLong();
                        this.game2.worldMap.mapView.kindCode = inbound.readByte();
                        this.game2.playerState.points = inbound.readLong();
                        String remoteSaveMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, remoteSaveMsg);
                        if (dialog != null && dialog.state == 170) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21046: {
                        // Failure counterpart of 21045: same dialog state, with only a message.
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 170) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21050: {
                        // endTime and bankMoney come before the message. busy is released for
                        // dialog state 110, shared with 21051.
                        this.game2.worldMap.mapView.endTime = inbound.readLong();
                        this.game2.worldMap.mapView.bankMoney = inbound.readLong();
                        String fusionResult = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, fusionResult);
                        if (dialog != null && dialog.state == 110) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21051: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 110) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21055: {
                        // The message comes first and readPending reads after it, so the order of
                        // these two steps must match the payload.
                        String bindMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, bindMsg);
                        this.game2.worldMap.mapView.readPending(inbound);
                        // Dialog state 213 both releases busy and closes the popup.
                        if (dialog != null && dialog.state == 213) {
                            this.game2.busy = false;
                            this.game2.hud.setPopup(null);
                        }
                        return;
                    }
                    case 21056: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        // Unlike 21055, nothing follows the message. The pending flag is simply
                        // cleared.
                        this.game2.worldMap.mapView.pendingFlag = false;
                        if (dialog != null && dialog.state == 213) {
                            this.game2.busy = false;
                            this.game2.hud.setPopup(null);
                        }
                        return;
                    }
                    case 21060: {
                        // extraG is stored first, then a change byte is read.
                        this.game2.worldMap.mapView.extraG = inbound.readLong();
                        byte equipChanged = inbound.readByte();
                        // Panel 225 with texts[189] needs both a positive extraG and a positive
                        // change byte. For example extraG 0 with change 1 gives the 998 panel with
                        // texts[188].
                        if (this.game2.worldMap.mapView.extraG > 0L && equipChanged > 0) {
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 225, Strings.texts[189]);
                        } else {
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, Strings.texts[188]);
                        }
                        if (dialog != null && dialog.state == 125) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21061: {
                        String questDone = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, questDone);
                        if (dialog != null && dialog.state == 125) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21065: {
                        // Motto, signature and a tag string are read in order. parseTags turns the
                        // tag string into playerState.tags.
                        this.game2.playerState.motto = inbound.readString();
                        this.game2.playerState.signature = inbound.readString();
                        this.game2.playerState.parseTags(inbound.readString());
                        if (dialog != null && dialog.state == 175) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21066: {
                        this.game2.playerState.motto = inbound.readString();
                        this.game2.playerState.signature = inbound.readString();
                        // tags is cleared here, and requestEstateLog sends only while tags is
                        // null.
                        this.game2.playerState.tags = null;
                        if (dialog != null && dialog.state == 175) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21070: {
                        // The panel text is built from GameConfig.maxEnergy before anything is
                        // read. The only payload field is the rank byte.
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, new StringBuffer(String.valueOf(Strings.texts[186])).append(GameConfig.maxEnergy).append(Strings.texts[187]).toString());
                        this.game2.playerState.rank = inbound.readByte();
                        if (dialog != null && dialog.state == 150) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21071: {
                        String tradeMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, tradeMsg);
                        if (dialog != null && dialog.state == 150) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21075: {
                        // Position comes as two shorts, x then y, before the message. 21076 has
                        // the same layout.
                        this.game2.playerState.posX = inbound.readShort();
                        this.game2.playerState.posY = inbound.readShort();
                        String location = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, location);
                        if (dialog != null && dialog.state == 115) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21076: {
                        this.game2.playerState.posX = inbound.readShort();
                        this.game2.playerState.posY = inbound.readShort();
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 115) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21080: {
                        // Two flags precede the member list. 21540 sets the same two flags without
                        // a list.
                        this.game2.playerState.flagQ = inbound.readBoolean();
                        this.game2.playerState.flagR = inbound.readBoolean();
                        this.game2.scene.readMembers(inbound);
                        if (dialog != null && dialog.state == 155) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21085: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 155) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21086: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 155) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21087: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        // Dialog state 156 closes the popup through setPopup(null) and also nulls
                        // hud.popup directly. 21088 does the same.
                        if (dialog != null && dialog.state == 156) {
                            this.game2.busy = false;
                            this.game2.hud.setPopup(null);
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21088: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 156) {
                            this.game2.busy = false;
                            this.game2.hud.setPopup(null);
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21090: {
                        // busy is cleared only after readItems returns, so a failed read leaves
                        // busy set.
                        this.game2.scene.readItems(inbound);
                        this.game2.busy = false;
                        return;
                    }
                    case 21095: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        // Dialog state 180 closes the popup and releases busy. 21096 only releases
                        // busy.
                        if (dialog != null && dialog.state == 180) {
                            this.game2.hud.setPopup(null);
                            this.game2.busy = false;
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21096: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 180) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21100: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        // A successful 21100 clears the target fields. 21101 shows its message and
                        // closes dialog 214 without touching them.
                        this.game2.worldMap.mapView.targetId = -1L;
                        this.game2.worldMap.mapView.extraText = null;
                        if (dialog != null && dialog.state == 214) {
                            this.game2.hud.setPopup(null);
                            this.game2.busy = false;
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21101: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 214) {
                            this.game2.hud.setPopup(null);
                            this.game2.busy = false;
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21102: {
                        // Clears the target without reading anything and reloads slot 0 from the
                        // view, as 21029 does after setting it.
                        this.game2.worldMap.mapView.targetId = -1L;
                        this.game2.worldMap.mapView.extraText = null;
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo selected = this.game2.scene.slots[0];
                            if (selected != null) {
                                selected.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21105: {
                        // The groups are read before the check, so they are replaced even when no
                        // panel opens.
                        this.game2.scene.readGroups(inbound);
                        if (dialog == null) {
                            // A group panel of type 160 opens only when no dialog is up. Its
                            // result field is taken from RecordInfo.status.
                            GameScreen created = this.game2.hud.createPanel((short) 160, (byte) 1, (byte) 2);
                            created.result = RecordInfo.status;
                            this.game2.hud.setPopup(created);
                        }
                        return;
                    }
                    case 21106: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        return;
                    }
                    case 21107: {
                        this.game2.scene.readGroups(inbound);
                        // Unlike 21105, the panel opens only over a dialog in state 185, replaces
                        // it and releases busy.
                        if (dialog != null && dialog.state == 185) {
                            GameScreen created = this.game2.hud.createPanel((short) 160, (byte) 1, (byte) 2);
                            created.result = RecordInfo.status;
                            this.game2.hud.setPopup(created);
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21108: {
                        // Clearing groups before the message means a failure leaves no stale group
                        // list.
                        this.game2.scene.groups = null;
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 185) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21110: {
                        this.game2.scene.readGroups(inbound);
                        if (dialog != null) {
                            if (dialog.state == 160) {
                                // The newest group is assumed to be last. Three groups give index
                                // 2 and an empty list gives -1. State 160 stores the index in
                                // selected. State 165 stores it as a byte in subIndex and drops
                                // lines.
                                dialog.selected = this.game2.scene.groups.length - 1;
                                this.game2.busy = false;
                            } else if (dialog.state == 165) {
                                dialog.subIndex = (byte) (this.game2.scene.groups.length - 1);
                                this.game2.busy = false;
                                dialog.lines = null;
                            }
                        }
                        return;
                    }
                    case 21111: {
                        this.game2.scene.groups = null;
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        // Either group dialog state, 160 or 165, releases busy after the failure
                        // message.
                        if (dialog != null && (dialog.state == 160 || dialog.state == 165)) {
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21112: {
                        // The two longs are stored for any menu kind. Only kind 1 gets the reset
                        // below.
                        this.game2.worldMap.mapView.extraE = inbound.readLong();
                        this.game2.worldMap.mapView.extraF = inbound.readLong();
                        // Kind 1 zeroes the static ItemMenu.subIndex, shows texts[55] and clears
                        // the menu's screen data. 21113 does the same with texts[56] and reads
                        // nothing.
                        if (menu != null && menu.state.kind == 1) {
                            ItemMenu.subIndex = 0;
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, Strings.texts[55]);
                            menu.state.screenData.clear();
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21113: {
                        if (menu != null && menu.state.kind == 1) {
                            ItemMenu.subIndex = 0;
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, Strings.texts[56]);
                            menu.state.screenData.clear();
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21116: {
                        // Slots and friends are read into the scene by their own readers.
                        this.game2.scene.readSlots(inbound);
                        return;
                    }
                    case 21117: {
                        this.game2.scene.readFriends(inbound);
                        return;
                    }
                    case 21118: {
                        // The key, a message and a name are read in that order. Owner and name are
                        // stored only after the message is shown.
                        long monsterKey = inbound.readLong();
                        String arenaMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, arenaMsg);
                        this.game2.worldMap.mapView.ownerId = monsterKey;
                        this.game2.worldMap.mapView.nameText = inbound.readString();
                        this.game2.worldMap.mapView.hasName = true;
                        // hasName is raised and the scene's pending value is cleared once the
                        // owner is set.
                        this.game2.scene.pending = null;
                        return;
                    }
                    case 21119: {
                        String sellItemMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, sellItemMsg);
                        return;
                    }
                    case 21120: {
                        // The key is read so that the message after it is read from the right
                        // position.
                        long recipeKey = 0L;
                        recipeKey = inbound.readLong();
                        String craftMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, craftMsg);
                        // Dialog state 140 releases busy and drops the popup reference. 21121 does
                        // the same with one assignment.
                        if (dialog != null && dialog.state == 140) {
                            this.game2.busy = false;
                            this.game2.hud.popup = null;
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21121: {
                        String itemUseMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, itemUseMsg);
                        if (dialog != null && dialog.state == 140) {
                            this.game2.busy = false;
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21126: {
                        // 21126, 21131 and 21136 share one shape: a message, then release busy and
                        // drop the popup for dialog state 145.
                        String showTextMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, showTextMsg);
                        if (dialog != null && dialog.state == 145) {
                            this.game2.busy = false;
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21130: {
                        String disposeMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, disposeMsg);
                        // Scene reset and view refresh happen whatever the dialog. Only closing
                        // the popup depends on state 145, and here busy is left as it is.
                        this.game2.scene.reset();
                        if (dialog != null && dialog.state == 145) {
                            this.game2.hud.setPopup(null);
                            this.game2.hud.popup = null;
                            this.game2.hud.popup = null;
                        }
                        this.game2.worldMap.mapView.refreshView();
                        return;
                    }
                    case 21131: {
                        String stoneMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, stoneMsg);
                        if (dialog != null && dialog.state == 145) {
                            this.game2.busy = false;
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21135: {
                        // Unlike 21130, this case also releases busy for state 145, and it
                        // refreshes the view before resetting the scene.
                        String summonMsg = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, summonMsg);
                        if (dialog != null && dialog.state == 145) {
                            this.game2.busy = false;
                            this.game2.hud.setPopup(null);
                            this.game2.hud.popup = null;
                            this.game2.hud.popup = null;
                        }
                        this.game2.worldMap.mapView.refreshView();
                        this.game2.scene.reset();
                        return;
                    }
                    case 21136: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        if (dialog != null && dialog.state == 145) {
                            this.game2.busy = false;
                            this.game2.hud.popup = null;
                        }
                        return;
                    }
                    case 21137: {
                        // States 145 and 18 both close the popup. The view refresh and scene reset
                        // always run, and no payload is read.
                        if (dialog != null && (dialog.state == 145 || dialog.state == 18)) {
                            this.game2.hud.setPopup(null);
                            this.game2.hud.popup = null;
                            this.game2.hud.popup = null;
                        }
                        this.game2.worldMap.mapView.refreshView();
                        this.game2.scene.reset();
                        return;
                    }
                    case 21200: {
                        // Same shape as 21004, with panel type 221.
                        long eventId = inbound.readLong();
                        if (!this.game2.showingNotice) {
                            this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 221, inbound.readString());
                            this.game2.hud.panelC.amounts = new long[]{eventId};
                        }
                        return;
                    }
                    case 21201: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        // A message raises hasShield. 21205 sets hasShield from a flag and 21450
                        // raises it when locking.
                        this.game2.worldMap.mapView.hasShield = true;
                        return;
                    }
                    case 21202: {
                        String message = inbound.readString();
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        return;
                    }
                    case 21205: {
                        this.game2.worldMap.mapView.hasShield = inbound.readBoolean();
                        return;
                    }
                    case 21206: {
                        // visible comes straight from the payload here, whereas 21006 always sets
                        // it to true.
                        this.game2.worldMap.mapView.visible = inbound.readBoolean();
                        return;
                    }
                    case 21300: {
                        // The score int comes first, then a flag.
                        this.game2.worldMap.mapView.score = inbound.readInt();
                        boolean hasBonus;
                        // The three bonus fields are present only when the flag is true. Otherwise
                        // bonusScore, bonusLow and bonusHigh keep their earlier values.
                        if (hasBonus = inbound.readBoolean()) {
                            this.game2.worldMap.mapView.bonusScore = inbound.readInt();
                            this.game2.worldMap.mapView.bonusLow = inbound.readShort();
                            this.game2.worldMap.mapView.bonusHigh = inbound.readShort();
                        }
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo selected = this.game2.scene.slots[0];
                            if (selected != null) {
                                selected.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21310: {
                        // keyHeld is cleared before the index is read, so a short payload still
                        // releases the key.
                        this.game2.keyHeld = false;
                        this.game2.playerState.serverIndex = inbound.readByte();
                        if (!this.game2.showingNotice) {
                            // The popup is texts[190], texts[191] and the index as a number; index
                            // 7 ends the text in "7". It is suppressed while a notice is showing.
                            this.game2.showPopup(new StringBuffer(String.valueOf(Strings.texts[190])).append(Strings.texts[191]).append(this.game2.playerState.serverIndex).toString());
                        }
                        return;
                    }
                    case 21311: {
                        this.game2.keyHeld = false;
                        this.game2.playerState.serverIndex = inbound.readByte();
                        // The notice uses the index before the two strings are read. The index
                        // byte precedes them in the payload.
                        this.game2.showText(new StringBuffer(String.valueOf(Strings.texts[190])).append(Strings.texts[191]).append(this.game2.playerState.serverIndex).toString(), this.game2.screenWidth - 20);
                        this.game2.lastMessage = inbound.readString();
                        this.game2.lastTitle = inbound.readString();
                        this.game2.stringTable.refresh();
                        // screenState 5, mapInstalled false, counter 0 and then resetSession make
                        // up the teardown that 21312, 21420 and move type 0 of 27000 also run.
                        this.game2.screenState = 5;
                        this.game2.mapInstalled = false;
                        this.game2.counter = 0;
                        resetSession();
                        return;
                    }
                    case 21312: {
                        // Same teardown as 21311, but with the fixed texts[192].
                        this.game2.keyHeld = false;
                        this.game2.showText(Strings.texts[192], this.game2.screenWidth - 20);
                        // The byte is skipped so that the two strings are read from the right
                        // position.
                        inbound.readByte();
                        this.game2.lastMessage = inbound.readString();
                        this.game2.lastTitle = inbound.readString();
                        this.game2.stringTable.refresh();
                        this.game2.screenState = 5;
                        this.game2.mapInstalled = false;
                        this.game2.counter = 0;
                        resetSession();
                        return;
                    }
                    case 21400: {
                        // areaPairs is cleared before the flag, so it ends up null whenever the
                        // new pair count is zero or negative.
                        this.game2.areaPairs = null;
                        if (inbound.readBoolean()) {
                            this.game2.areaId = inbound.readInt();
                            String areaText = inbound.readString();
                            // Area names arrive as one string that TextUtils.splitByChar splits on
                            // '^'.
                            this.game2.areaNames = TextUtils.splitByChar(areaText, '^');
                            // Each waypoint is an int of four bytes, so the count is capped at
                            // payload length / 4. A 100-byte payload allows at most 25, and a
                            // larger count throws before waypoints is replaced.
                            int areaCount = checkCount(inbound.readInt(), 4, packetData);
                            this.game2.waypoints = new int[areaCount];
                            for (int i = 0; i < areaCount; i++) {
                                this.game2.waypoints[i] = inbound.readInt();
                            }
                            // The area type byte follows the waypoint list, and the pair block
                            // comes after it.
                            this.game2.areaType = inbound.readByte();
                            byte pairCount = inbound.readByte();
                            this.game2.areaPairs = null;
                            if (pairCount > 0) {
                                // Each pair is a short followed by a byte widened into the short
                                // array. pairCount 3 gives six slots, shorts at 0, 2, 4 and bytes
                                // at 1, 3, 5. Counts above 127 arrive negative and leave areaPairs
                                // null.
                                this.game2.areaPairs = new short[pairCount * 2];
                                for (int i = 0; i < this.game2.areaPairs.length; i += 2) {
                                    this.game2.areaPairs[i] = inbound.readShort();
                                    this.game2.areaPairs[i + 1] = inbound.readByte();
                                }
                            }
                        } else {
                            // Without the area block, areaId, areaNames and waypoints keep the
                            // values from an earlier 21400. Only the pairs are replaced.
                            byte pairCount = inbound.readByte();
                            this.game2.areaPairs = null;
                            if (pairCount > 0) {
                                this.game2.areaPairs = new short[pairCount * 2];
                                for (int i = 0; i < this.game2.areaPairs.length; i += 2) {
                                    this.game2.areaPairs[i] = inbound.readShort();
                                    this.game2.areaPairs[i + 1] = inbound.readByte();
                                }
                            }
                        }
                        // Only dialog state 206 is refreshed from the area fields and then
                        // released. Other dialogs leave busy set.
                        if (dialog != null && dialog.state == 206) {
                            dialog.lines = this.game2.areaNames;
                            dialog.itemCount = this.game2.waypoints.length;
                            if (this.game2.followingWaypoints) {
                                // scroll so that the last position stays in view
                                dialog.scrollOffset = this.game2.waypointIndex - 5;
                                // For example, waypointIndex 12 gives scrollTop 7 and cursorOffset
                                // 5. waypointIndex 3 clamps scrollTop to 0, leaving cursorOffset at
                                // 3.
                                if (dialog.scrollOffset < 0) {
                                    dialog.scrollOffset = 0;
                                }
                                dialog.gridIndex = this.game2.waypointIndex - dialog.scrollOffset;
                            }
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21405: {
                        // Stores the zone code byte; nothing else is read.
                        this.game2.zoneCode = inbound.readByte();
                        return;
                    }
                    case 21410: {
                        int idCount;
                        // A positive count allocates a new idList, capped at payload length / 4.
                        // Zero or a negative count keeps the previous list and reads no ids, but
                        // the seed is still read.
                        if ((idCount = inbound.readInt()) > 0) {
                            this.game2.idList = new int[checkCount(idCount, 4, packetData)];
                            int i = idCount;
                            // The list is filled from the end. With count 3 the first int read
                            // lands in idList[2] and the last in idList[0].
                            while (--i >= 0) {
                                this.game2.idList[i] = inbound.readInt();
                            }
                        }
                        // resetSession zeroes seed again, so it holds this value only until the
                        // next teardown.
                        this.game2.seed = inbound.readLong();
                        return;
                    }
                    case 21420: {
                        // The popup text is present only when the flag is true. The two strings,
                        // the shown text and extraF follow in every case.
                        if (inbound.readBoolean()) {
                            this.game2.showPopup(inbound.readString());
                        }
                        this.game2.lastMessage = inbound.readString();
                        this.game2.lastTitle = inbound.readString();
                        this.game2.showText(inbound.readString(), this.game2.screenWidth - 20);
                        // extraF is stored before the teardown. stringTable.refresh then runs as
                        // in the other move cases.
                        this.game2.worldMap.mapView.extraF = inbound.readLong();
                        this.game2.stringTable.refresh();
                        this.game2.screenState = 5;
                        this.game2.mapInstalled = false;
                        this.game2.counter = 0;
                        resetSession();
                        return;
                    }
                    case 21421: {
                        // Result 1 picks texts[166], result 2 picks texts[202], and anything else
                        // texts[203].
                        byte resultType = inbound.readByte();
                        Object none = null;
                        String message;
                        if (resultType == 1) {
                            message = Strings.texts[166];
                        } else if (resultType == 2) {
                            message = Strings.texts[202];
                        } else {
                            message = Strings.texts[203];
                        }
                        // With an animator present, the result goes there instead of to a panel
                        // and busy is cleared regardless of the dialog. Result 1 shows texts[37]
                        // there rather than texts[166].
                        if (this.game2.animator != null) {
                            this.game2.busy = false;
                            this.game2.animator.showMessage(1000, resultType == 1 ? Strings.texts[37] : message);
                            return;
                        }
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, message);
                        // The dialog is closed only when it is of type 220.
                        if (dialog != null && dialog.state == 220) {
                            this.game2.busy = false;
                            this.game2.hud.setPopup(null);
                        }
                        return;
                    }
                    case 21423: {
                        // 21423 and 21424 show fixed texts and read nothing.
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, Strings.texts[168]);
                        return;
                    }
                    case 21424: {
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, Strings.texts[169]);
                        return;
                    }
                    case 21425: {
                        // Sets markedFlag; there is no payload.
                        this.game2.worldMap.mapView.markedFlag = true;
                        return;
                    }
                    case 21430: {
                        // readStats takes the payload into the map view.
                        this.game2.worldMap.mapView.readStats(inbound);
                        return;
                    }
                    case 21435: {
                        // A grade byte and the primary value short are read before slot 0 reloads.
                        this.game2.worldMap.mapView.grade = inbound.readByte();
                        this.game2.worldMap.mapView.primaryValue = inbound.readShort();
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo selected = this.game2.scene.slots[0];
                            if (selected != null) {
                                selected.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21440: {
                        // The arguments are read left to right: a long, then two shorts.
                        this.game2.scene.updateEffect(inbound.readLong(), inbound.readShort(), inbound.readShort());
                        return;
                    }
                    case 21445: {
                        // Only the secondary value changes, and slot 0 reloads from the view.
                        this.game2.worldMap.mapView.secondaryValue = inbound.readShort();
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo selected = this.game2.scene.slots[0];
                            if (selected != null) {
                                selected.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21446: {
                        this.game2.worldMap.mapView.secondaryValue = inbound.readShort();
                        // baseValues[1] goes with secondaryValue here; 21447 pairs baseValues[0]
                        // with primaryValue.
                        this.game2.worldMap.mapView.baseValues[1] = inbound.readShort();
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo selected = this.game2.scene.slots[0];
                            if (selected != null) {
                                selected.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21447: {
                        this.game2.worldMap.mapView.primaryValue = inbound.readShort();
                        this.game2.worldMap.mapView.baseValues[0] = inbound.readShort();
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo selected = this.game2.scene.slots[0];
                            if (selected != null) {
                                selected.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21450: {
                        // Locking also raises hasShield. Unlocking leaves hasShield as it was.
                        boolean locked = inbound.readBoolean();
                        this.game2.worldMap.mapView.locked = locked;
                        if (locked) {
                            this.game2.worldMap.mapView.hasShield = true;
                        }
                        return;
                    }
                    case 21460: {
                        byte channel = inbound.readByte();
                        // extraG is stored before the channel is acted on.
                        this.game2.worldMap.mapView.extraG = inbound.readLong();
                        String text = inbound.readString();
                        // busy is cleared before dispatch, so it is released even when the target
                        // screen is absent or the channel is unknown.
                        this.game2.busy = false;
                        // Channels 3, 4 and 5 are the dice, archery and slot screens, the indexes
                        // that submitResults sends. Text on any other channel, or for a screen that
                        // is not open, is dropped. busy is cleared in every case.
                        switch (channel) {
                            case 3:
                                if (this.game2.npcDialog != null) {
                                    this.game2.npcDialog.setMessage(text);
                                }
                                break;
                            case 4:
                                if (this.game2.questScreen != null) {
                                    this.game2.questScreen.setMessage(text);
                                }
                                break;
                            case 5:
                                if (this.game2.shopScreen != null) {
                                    this.game2.shopScreen.setMessage(text);
                                }
                                break;
                            default:
                                break;
                        }
                        // A trailing flag, read after the text for every channel, decides whether
                        // handleMerge reads more of the payload.
                        if (inbound.readBoolean()) {
                            this.game2.objectList.handleMerge(inbound);
                        }
                        return;
                    }
                    case 21461: {
                        // Same routing as 21460, without extraG or the merge flag. Each branch
                        // returns directly.
                        byte channel = inbound.readByte();
                        String text = inbound.readString();
                        this.game2.busy = false;
                        switch (channel) {
                            case 3:
                                if (this.game2.npcDialog != null) {
                                    this.game2.npcDialog.setMessage(text);
                                }
                                return;
                            case 4:
                                if (this.game2.questScreen != null) {
                                    this.game2.questScreen.setMessage(text);
                                }
                                return;
                            case 5:
                                if (this.game2.shopScreen != null) {
                                    this.game2.shopScreen.setMessage(text);
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    case 21470: {
                        // focusSprite is cleared first so that a stale match never survives.
                        // 28000, 28003 and 28004 repeat this lookup step for step.
                        this.game2.focusSprite = null;
                        long targetKey = inbound.readLong();
                        // Lookup order: hoverSprite when its key equals the packet key, then
                        // worldMap.findSprite. If both fail, hoverSprite is used even though its
                        // key differs.
                        if (this.game2.hoverSprite != null && this.game2.hoverSprite.lastTime.longValue() == targetKey) {
                            this.game2.focusSprite = this.game2.hoverSprite;
                        }
                        if (this.game2.focusSprite == null) {
                            this.game2.focusSprite = this.game2.worldMap.findSprite(new Long(targetKey));
                            if (this.game2.focusSprite == null) {
                                this.game2.focusSprite = this.game2.hoverSprite;
                            }
                        }
                        // Only a sprite whose offset is 2 gets the answer. Otherwise the answer
                        // byte is never read and only busy is cleared.
                        if (this.game2.focusSprite != null && this.game2.focusSprite.offset == 2) {
                            this.game2.updateWaypoint();
                            byte answer;
                            // Answer 2 opens the NPC menu for the sprite and closes the popup. Any
                            // other value reads a message and shows it in a 997 panel.
                            if ((answer = inbound.readByte()) == 2) {
                                this.game2.inputHandler.showNpcMenu(this.game2.focusSprite);
                                this.game2.hud.setPopup(null);
                            } else {
                                // pendingAnswer 0 here. 28000 sets 1, while 28002 and 28003 set 2.
                                this.game2.worldMap.mapView.pendingAnswer = 0;
                                String message = inbound.readString();
                                this.game2.hud.setPopup(this.game2.hud.createLabeledPanel((short) 997, message));
                            }
                        }
                        this.game2.busy = false;
                        return;
                    }
                    case 21480: {
                        // readBuffs updates the view, and slot 0 then reloads from it.
                        this.game2.worldMap.mapView.readBuffs(inbound);
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo selected = this.game2.scene.slots[0];
                            if (selected != null) {
                                selected.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21490: {
                        // kindCode is also written by the saveType 0 branch of 21042 and by 21045.
                        this.game2.worldMap.mapView.kindCode = inbound.readByte();
                        return;
                    }
                    case 21495: {
                        // The display mode byte changes the view, so slot 0 reloads.
                        this.game2.worldMap.mapView.displayMode = inbound.readByte();
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo selected = this.game2.scene.slots[0];
                            if (selected != null) {
                                selected.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21500: {
                        // Sets autoMode from a flag; nothing else is read.
                        this.game2.worldMap.mapView.autoMode = inbound.readBoolean();
                        return;
                    }
                    case 21510: {
                        // showPopup receives the string without the showingNotice check used
                        // elsewhere.
                        this.game2.showPopup(inbound.readString());
                        return;
                    }
                    case 21515: {
                        this.game2.worldMap.mapView.partnerId = inbound.readLong();
                        return;
                    }
                    case 21520: {
                        // connectState 1 is set before sendToggle(true) sends packet 10101.
                        this.game2.connectState = 1;
                        sendToggle(true);
                        return;
                    }
                    case 21530: {
                        // addRecord appends one record read from the payload.
                        this.game2.scene.addRecord(inbound);
                        return;
                    }
                    case 21540: {
                        this.game2.playerState.flagQ = inbound.readBoolean();
                        this.game2.playerState.flagR = inbound.readBoolean();
                        this.game2.busy = false;
                        return;
                    }
                    case 21550: {
                        // The message comes first, then a flag. readExtra reads further only when
                        // the flag is true.
                        this.game2.hud.panelC = this.game2.hud.createLabeledPanel((short) 998, inbound.readString());
                        boolean hasExtra;
                        if (hasExtra = inbound.readBoolean()) {
                            this.game2.worldMap.mapView.readExtra(inbound);
                        }
                        // Dialog state 991 is closed and busy released. Other dialogs leave busy
                        // set.
                        if (dialog != null && dialog.state == 991) {
                            this.game2.hud.setPopup(null);
                            this.game2.hud.popup = null;
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21560: {
                        // Only extraE is updated here. 21112 also sets extraF.
                        this.game2.worldMap.mapView.extraE = inbound.readLong();
                        if (menu != null && this.game2.scene.slots != null) {
                            UnitInfo selected = this.game2.scene.slots[0];
                            if (selected != null) {
                                selected.loadFromInfo(this.game2.worldMap.mapView);
                            }
                        }
                        return;
                    }
                    case 21570: {
                        // The flag and the text are always read. The tab index that follows exists
                        // only on success.
                        boolean success = inbound.readBoolean();
                        String text = inbound.readString();
                        GameScreen current;
                        // Only a popup in state 989 is updated. Success sets mode 1 and reads the
                        // tab index; failure sets mode 2, so a failure payload ends after the
                        // text.
                        if ((current = this.game2.hud.popup) != null && current.state == 989) {
                            current.setText(text, "^", this.game2.screenWidth - 20);
                            if (success) {
                                current.mode = 1;
                                current.tabIndex = inbound.readInt();
                            } else {
                                current.mode = 2;
                            }
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21571: {
                        // The flag is consumed to reach the text, and the text goes only to a
                        // popup in state 990.
                        inbound.readBoolean();
                        int index = 0;
                        String text = inbound.readString();
                        GameScreen current;
                        if ((current = this.game2.hud.popup) != null && current.state == 990) {
                            current.setText(text, "^", this.game2.screenWidth - 20);
                            this.game2.busy = false;
                        }
                        return;
                    }
                    case 21572: {
                        inbound.readBoolean();
                        int index = 0;
                        String text = inbound.readString();
                        GameScreen current;
                        // For a 989 popup, mode 2 is set and scroll and result are zeroed before
                        // the text, so the popup shows it from the top.
                        if ((current = this.game2.hud.popup) != null && current.state == 989) {
                            current.mode = 2;
                            current.scrollOffset = 0;
                            current.result = 0;
                            current.setText(text, "^", this.game2.screenWidth - 20);
                            this.game2.busy = false;
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
            // Ids 25000 to 29999. Most cases hand the stream to an objectList method that reads
            // its own layout.
            if (packetId < 30000) {
                switch (packetId) {
                    case 25000: {
                        if (inbound != null) {
                            this.game2.objectList.loadInventory(inbound, false);
                        }
                        return;
                    }
                    case 25001: {
                        // The only difference from 25000 is the true passed to loadInventory.
                        this.game2.objectList.loadInventory(inbound, true);
                        return;
                    }
                    case 25002: {
                        // List pages 25002 to 25004 are applied only while busy is set, which page
                        // requests such as requestMarketPage and requestStorePage do. A page that
                        // arrives after busy was cleared is dropped unread.
                        if (this.game2.busy) {
                            this.game2.objectList.loadList(inbound, true, inbound.readByte(), inbound.readInt(), inbound.readInt(), inbound.readString());
                        }
                        return;
                    }
                    case 25003: {
                        if (this.game2.busy) {
                            this.game2.objectList.loadList(inbound, true, inbound.readByte(), inbound.readInt(), inbound.readInt(), inbound.readString());
                        }
                        return;
                    }
                    case 25004: {
                        if (this.game2.busy) {
                            this.game2.objectList.loadList(inbound, true, inbound.readByte(), inbound.readInt(), inbound.readInt(), inbound.readString());
                        }
                        return;
                    }
                    case 25005: {
                        // The byte, two ints and string are still read from the stream even though
                        // loadList receives null as its reader.
                        this.game2.objectList.loadList(null, true, inbound.readByte(), inbound.readInt(), inbound.readInt(), inbound.readString());
                        return;
                    }
                    case 25006: {
                        // Page returns to 1 and busy is released; the payload is not read.
                        this.game2.objectList.page = 1;
                        this.game2.busy = false;
                        return;
                    }
                    case 25008: {
                        // loadReserve receives the flag first and the stream second, the reverse
                        // of most calls here.
                        this.game2.objectList.loadReserve(true, inbound);
                        return;
                    }
                    case 25010: {
                        // busy is cleared before the index is read, so even a failed read leaves
                        // the client unblocked.
                        this.game2.busy = false;
                        GameConfig.selectedIndex = inbound.readInt();
                        // A stored -1 shows texts[92] in panelB and skips loadPending. Any other
                        // value goes on to loadPending, which reads the rest.
                        if (GameConfig.selectedIndex == -1) {
                            this.game2.hud.panelB = this.game2.hud.createLabeledPanel((short) 998, Strings.texts[92]);
                            return;
                        }
                        this.game2.objectList.loadPending(inbound, true);
                        return;
                    }
                    case 25011: {
                        this.game2.busy = false;
                        // busy is cleared before the handler runs in this and most of the
                        // following cases, so a failing handler does not leave the client blocked.
                        this.game2.objectList.handleCount(inbound);
                        return;
                    }
                    case 25012: {
                        this.game2.busy = false;
                        this.game2.objectList.handleGroupCount(inbound);
                        return;
                    }
                    case 25015: {
                        this.game2.objectList.loadChoices(inbound, true);
                        return;
                    }
                    case 25016: {
                        this.game2.busy = false;
                        // Kind byte and title string come first, then handleCatalog reads the
                        // remaining fields.
                        byte itemKind = inbound.readByte();
                        String titleMsg = inbound.readString();
                        this.game2.objectList.handleCatalog(inbound, itemKind, titleMsg);
                        return;
                    }
                    case 25017: {
                        // Two ints, a byte and a string are read and passed after the stream with
                        // the flag true.
                        int invType = inbound.readInt();
                        int typeVal = inbound.readInt();
                        byte rankInfo = inbound.readByte();
                        String required = inbound.readString();
                        this.game2.objectList.loadBuffer(inbound, true, invType, typeVal, rankInfo, required);
                        return;
                    }
                    case 25019: {
                        this.game2.busy = false;
                        this.game2.objectList.handlePurchase(inbound);
                        return;
                    }
                    case 25021: {
                        byte dataType = inbound.readByte();
                        // The type byte is read and passed to loadQueue.
                        this.game2.objectList.loadQueue(inbound, dataType, true);
                        return;
                    }
                    case 25022: {
                        this.game2.busy = false;
                        this.game2.objectList.handleBuy(inbound);
                        return;
                    }
                    case 25023: {
                        this.game2.busy = false;
                        // showMessage receives a single string; nothing follows it.
                        this.game2.objectList.showMessage(inbound.readString());
                        return;
                    }
                    case 25024: {
                        this.game2.busy = false;
                        this.game2.objectList.handleDrop(inbound);
                        return;
                    }
                    case 25025: {
                        this.game2.busy = false;
                        this.game2.objectList.handleSell(inbound);
                        return;
                    }
                    case 25026: {
                        this.game2.busy = false;
                        this.game2.objectList.handleItemUse(inbound);
                        return;
                    }
                    case 25027: {
                        this.game2.objectList.handleEntry(inbound);
                        return;
                    }
                    case 25030: {
                        this.game2.busy = false;
                        this.game2.objectList.handleStack(inbound);
                        return;
                    }
                    case 25032: {
                        this.game2.busy = false;
                        this.game2.objectList.handleTransfer(inbound);
                        return;
                    }
                    case 25034: {
                        this.game2.busy = false;
                        // A code int, an option byte and a message are read and passed on without
                        // the stream.
                        int code = inbound.readInt();
                        byte option = inbound.readByte();
                        String message = inbound.readString();
                        this.game2.objectList.handleResult(code, option, message);
                        return;
                    }
                    case 25040: {
                        // countType 0 calls updateCount, any other value calls applyCount. Each
                        // receives a long and two ints read left to right.
                        byte countType = inbound.readByte();
                        // The second byte is skipped so that the long that follows is read from
                        // the right position.
                        inbound.readByte();
                        int index = 0;
                        if (countType == 0) {
                            this.game2.objectList.updateCount(inbound.readLong(), inbound.readInt(), inbound.readInt());
                            return;
                        }
                        this.game2.objectList.applyCount(inbound.readLong(), inbound.readInt(), inbound.readInt());
                        return;
                    }
                    case 25041: {
                        this.game2.busy = false;
                        this.game2.objectList.handleRemove(inbound);
                        return;
                    }
                    case 25042: {
                        this.game2.busy = false;
                        this.game2.objectList.handleCommit(inbound);
                        return;
                    }
                    case 25043: {
                        this.game2.busy = false;
                        this.game2.objectList.handleBatch(inbound);
                        return;
                    }
                    case 25044: {
                        byte stageMode = inbound.readByte();
                        // stageMode leads the payload and loadStaged reads the rest.
                        this.game2.objectList.loadStaged(inbound, stageMode, true);
                        return;
                    }
                    case 25045: {
                        this.game2.busy = false;
                        this.game2.objectList.handleSlotBind(inbound);
                        return;
                    }
                    case 25047: {
                        this.game2.busy = false;
                        // unbindSlot receives only the long read here.
                        this.game2.objectList.unbindSlot(inbound.readLong());
                        return;
                    }
                    case 25048: {
                        this.game2.busy = false;
                        this.game2.objectList.handleNotice(inbound);
                        return;
                    }
                    case 25049: {
                        this.game2.busy = false;
                        this.game2.objectList.handleChoices(inbound);
                        return;
                    }
                    case 25050: {
                        this.game2.busy = false;
                        this.game2.objectList.handleRelease(inbound);
                        return;
                    }
                    case 25051: {
                        // Unlike most neighbouring cases, 25051 does not clear busy before its
                        // handler.
                        this.game2.objectList.handleClearItem(inbound);
                        return;
                    }
                    case 25052: {
                        this.game2.busy = false;
                        this.game2.objectList.handleSetType(inbound);
                        return;
                    }
                    case 25056: {
                        this.game2.busy = false;
                        this.game2.objectList.handleSwap(inbound);
                        return;
                    }
                    case 25059: {
                        this.game2.busy = false;
                        this.game2.objectList.handleRefresh(inbound);
                        return;
                    }
                    case 25800: {
                        // The popup text is read only when the flag is true.
                        if (inbound != null && inbound.readBoolean()) {
                            this.game2.showPopup(inbound.readString());
                        }
                        // Capacity grows by 5 every time this packet arrives, whether or not a
                        // popup is shown; for example 20 becomes 25.
                        this.game2.objectList.capacity += 5;
                        return;
                    }
                    case 25801: {
                        // itemCount comes from one byte, so it stays within -128 to 127.
                        this.game2.objectList.itemCount = inbound.readByte();
                        return;
                    }
                    case 25802: {
                        this.game2.objectList.handleUse(inbound);
                        return;
                    }
                    case 25803: {
                        // handleBulk gets a second, fresh stream from ObjectFactory.newReader
                        // alongside inbound.
                        this.game2.objectList.handleBulk(inbound, ObjectFactory.newReader());
                        return;
                    }
                    case 25804: {
                        // The byte comes before the int, in argument order.
                        this.game2.objectList.setSlotByte(inbound.readByte(), inbound.readInt());
                        return;
                    }
                    case 26000: {
                        this.game2.busy = false;
                        this.game2.objectList.handleUpdate(inbound);
                        return;
                    }
                    case 26001: {
                        // A positive first byte ends the flow: page 1, busy cleared and a message
                        // in panelB. Zero or a negative value goes on to open panel 7 and load
                        // extras.
                        if (inbound.readByte() > 0) {
                            this.game2.objectList.page = 1;
                            this.game2.busy = false;
                            this.game2.hud.panelB = this.game2.hud.createLabeledPanel((short) 998, inbound.readString());
                            return;
                        }
                        // Panel 7 replaces the current dialog only when one is open and is not
                        // already panel 7. With no dialog at all nothing opens, but the extras
                        // below are still loaded.
                        if (dialog != null && dialog.state != 7) {
                            this.game2.objectList.mode = 1;
                            this.game2.hud.setPopup(this.game2.hud.createPanel((short) 7, (byte) 1, (byte) 2));
                        }
                        // The two ints are read into locals first, so they are read before
                        // loadExtras reads the rest of the payload.
                        int val1 = inbound.readInt();
                        int val2 = inbound.readInt();
                        this.game2.objectList.loadExtras(inbound, true, val1, val2);
                        return;
                    }
                    case 26002: {
                        this.game2.busy = false;
                        // 26002 and 26003 run the same handler.
                        this.game2.objectList.handleAdd(inbound);
                        return;
                    }
                    case 26003: {
                        this.game2.busy = false;
                        this.game2.objectList.handleAdd(inbound);
                        return;
                    }
                    case 26004: {
                        this.game2.busy = false;
                        this.game2.objectList.handleRemoveById(inbound);
                        return;
                    }
                    case 26005: {
                        this.game2.busy = false;
                        byte action = 0;
                        // The action byte is read only to reach the message. handleTimed gets
                        // fixed 0L, 0 and true for its other arguments.
                        action = inbound.readByte();
                        String msg = inbound.readString();
                        this.game2.objectList.handleTimed(msg, 0L, 0, true);
                        return;
                    }
                    case 26008: {
                        // A rank int, a group int and a flag are read and passed to removeByType.
                        int rankVal = inbound.readInt();
                        int groupVal = inbound.readInt();
                        boolean isRemove = inbound.readBoolean();
                        this.game2.objectList.removeByType(rankVal, groupVal, isRemove);
                        return;
                    }
                    case 26012: {
                        // The int is read before the string, in argument order.
                        this.game2.objectList.removeAndShow(inbound.readInt(), inbound.readString());
                        return;
                    }
                    case 26014: {
                        this.game2.busy = false;
                        // handleStatus always gets type 0 and the flag true; only the text comes
                        // from the payload.
                        this.game2.objectList.handleStatus((byte) 0, inbound.readString(), true);
                        return;
                    }
                    case 26015: {
                        this.game2.objectList.handleCreate(inbound);
                        return;
                    }
                    case 26016: {
                        long npcKey = inbound.readLong();
                        int cornerLevel = inbound.readShort();
                        byte extCode = inbound.readByte();
                        // A nonzero extension code adds 8 to the level, so level 3 with code 1
                        // becomes 11. 26021 applies the same +8 to a sprite whose kind is not 0.
                        if (extCode != 0) {
                            cornerLevel += 8;
                        }
                        String npcName = inbound.readString();
                        // enterMode receives the NPC key, the adjusted level, the name and true.
                        this.game2.objectList.enterMode(npcKey, cornerLevel, npcName, true);
                        return;
                    }
                    case 26017: {
                        this.game2.objectList.handleLoadout(inbound);
                        return;
                    }
                    case 26018: {
                        String scoreMsg = inbound.readString();
                        // The reply string is passed on with true.
                        this.game2.objectList.handleServerReply(scoreMsg, true);
                        return;
                    }
                    case 26019: {
                        this.game2.busy = false;
                        this.game2.objectList.handleSync(inbound);
                        return;
                    }
                    case 26020: {
                        String scoreListMsg = inbound.readString();
                        // The message goes into panelB and the popup is closed.
                        this.game2.hud.panelB = this.game2.hud.createLabeledPanel((short) 998, scoreListMsg);
                        this.game2.hud.setPopup(null);
                        return;
                    }
                    case 26021: {
                        // Uses the hovered sprite as it is, cast to SpriteEntity. Without a hover
                        // sprite the reward text is not read at all.
                        if (this.game2.hoverSprite != null) {
                            SpriteEntity hoverNpc = (SpriteEntity) this.game2.hoverSprite;
                            // Kind 0 keeps the level, any other kind adds 8; level 5 with kind 1
                            // gives 13.
                            int npcLevel = hoverNpc.level + (hoverNpc.kind == 0 ? 0 : 8);
                            this.game2.objectList.enterMode(hoverNpc.lastTime.longValue(), npcLevel, null, true);
                            String reward = inbound.readString();
                            this.game2.hud.panelB = this.game2.hud.createLabeledPanel((short) 998, reward);
                        }
                        return;
                    }
                    case 26030: {
                        this.game2.objectList.handleRemoveById(inbound);
                        return;
                    }
                    case 26031: {
                        // 26031 zeroes both static counters, turns debugMode on and sets locked
                        // and hasShield. 26032 takes the counters from the payload, and 26033
                        // zeroes them, turns debugMode off and unlocks without clearing hasShield.
                        Game.loadCounter = 0;
                        Game.retryCount = 0;
                        Game.debugMode = true;
                        this.game2.worldMap.mapView.locked = true;
                        this.game2.worldMap.mapView.hasShield = true;
                        return;
                    }
                    case 26032: {
                        Game.debugMode = true;
                        Game.loadCounter = inbound.readInt();
                        Game.retryCount = inbound.readInt();
                        return;
                    }
                    case 26033: {
                        Game.loadCounter = 0;
                        Game.retryCount = 0;
                        Game.debugMode = false;
                        this.game2.worldMap.mapView.locked = false;
                        return;
                    }
                    case 26034: {
                        String message = inbound.readString();
                        this.game2.hud.panelB = this.game2.hud.createLabeledPanel((short) 998, message);
                        return;
                    }
                    case 26100: {
                        // The byte is widened to a short before addNewItem gets it together with
                        // the int and the string.
                        this.game2.objectList.addNewItem(inbound.readInt(), (short) inbound.readByte(), inbound.readString());
                        return;
                    }
                    case 27000: {
                        // Move types 3, 4 and 5 share a layout of code byte, int and stage bytes,
                        // and differ in panel type and text. Type 5 also reads six level blobs,
                        // and any other type is ignored.
                        byte moveType = inbound.readByte();
                        int index = 0;
                        switch (moveType) {
                            case 0: {
                                // lastMessage and lastTitle come before the shown text, the same
                                // order as 21420 but without the popup flag or extraF.
                                this.game2.lastMessage = inbound.readString();
                                this.game2.lastTitle = inbound.readString();
                                this.game2.showText(inbound.readString(), this.game2.screenWidth - 20);
                                this.game2.stringTable.refresh();
                                this.game2.screenState = 5;
                                this.game2.mapInstalled = false;
                                this.game2.counter = 0;
                                resetSession();
                                this.game2.keyHeld = false;
                                return;
                            }
                            case 3: {
                                byte moveCode = inbound.readByte();
                                // cursorY is written back out by submitResults.
                                this.game2.cursorY = moveCode;
                                this.game2.cursorX = inbound.readInt();
                                GameConfig.stageData = inbound.readBytes();
                                // A negative code shows texts[109] instead of indexing names, so
                                // for example -1 never reaches the array lookup.
                                this.game2.hud.panelB = this.game2.hud.createLabeledPanel((short) 231, new StringBuffer(String.valueOf(Strings.texts[164])).append(moveCode < 0 ? Strings.texts[109] : this.game2.stringTable.names[moveCode]).toString());
                                this.game2.keyHeld = false;
                                return;
                            }
                            case 4: {
                                byte moveCode = inbound.readByte();
                                this.game2.cursorY = moveCode;
                                this.game2.cursorX = inbound.readInt();
                                GameConfig.stageData = inbound.readBytes();
                                // Same as type 3, with panel type 229 and texts[162].
                                this.game2.hud.panelB = this.game2.hud.createLabeledPanel((short) 229, new StringBuffer(String.valueOf(Strings.texts[162])).append(moveCode < 0 ? Strings.texts[109] : this.game2.stringTable.names[moveCode]).toString());
                                this.game2.keyHeld = false;
                                return;
                            }
                            case 5: {
                                byte moveCode = inbound.readByte();
                                this.game2.cursorY = moveCode;
                                this.game2.cursorX = inbound.readInt();
                                GameConfig.stageData = inbound.readBytes();
                                // Exactly six blobs are read and they replace any earlier
                                // levelData. The panel is built only after all six arrive.
                                GameConfig.levelData = new byte[6][];
                                for (int i = 0; i < 6; ++i) {
                                    GameConfig.levelData[i] = inbound.readBytes();
                                }
                                this.game2.hud.panelB = this.game2.hud.createLabeledPanel((short) 230, new StringBuffer(String.valueOf(Strings.texts[163])).append(moveCode < 0 ? Strings.texts[109] : this.game2.stringTable.names[moveCode]).toString());
                                this.game2.keyHeld = false;
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    case 28000: {
                        // The sprite lookup matches 21470. Here a found sprite gets a call
                        // message, and no sprite gets a reply packet.
                        this.game2.focusSprite = null;
                        long targetKey = inbound.readLong();
                        if (this.game2.hoverSprite != null && this.game2.hoverSprite.lastTime.longValue() == targetKey) {
                            this.game2.focusSprite = this.game2.hoverSprite;
                        }
                        if (this.game2.focusSprite == null) {
                            this.game2.focusSprite = this.game2.worldMap.findSprite(new Long(targetKey));
                            if (this.game2.focusSprite == null) {
                                this.game2.focusSprite = this.game2.hoverSprite;
                            }
                        }
                        if (this.game2.focusSprite != null && this.game2.focusSprite.offset == 2) {
                            this.game2.updateWaypoint();
                            String callMessage = inbound.readString();
                            this.game2.hud.setPopup(this.game2.hud.createLabeledPanel((short) 997, callMessage));
                            // pendingAnswer becomes 1 once the call popup is up. 28002 and 28003
                            // set 2.
                            this.game2.worldMap.mapView.pendingAnswer = 1;
                        } else {
                            // When no suitable sprite is found the client answers with 28005.
                            // 28003 answers with 28006 in the same situation, while 28004 sends
                            // nothing.
                            sendEmpty(28005);
                        }
                        this.game2.busy = false;
                        return;
                    }
                    case 28001: {
                        this.game2.busy = false;
                        this.game2.hud.setPopup(null);
                        this.game2.hud.panelB = null;
                        String titleMsg = inbound.readString();
                        this.game2.hud.panelB = this.game2.hud.createLabeledPanel((short) 998, titleMsg);
                        return;
                    }
                    case 28002: {
                        this.game2.busy = false;
                        // Sets pendingAnswer 2 and releases busy; nothing is read.
                        this.game2.worldMap.mapView.pendingAnswer = 2;
                        return;
                    }
                    case 28003: {
                        this.game2.focusSprite = null;
                        long npcKey = inbound.readLong();
                        if (this.game2.hoverSprite != null && this.game2.hoverSprite.lastTime.longValue() == npcKey) {
                            this.game2.focusSprite = this.game2.hoverSprite;
                        }
                        if (this.game2.focusSprite == null) {
                            this.game2.focusSprite = this.game2.worldMap.findSprite(new Long(npcKey));
                            if (this.game2.focusSprite == null) {
                                this.game2.focusSprite = this.game2.hoverSprite;
                            }
                        }
                        if (this.game2.focusSprite != null && this.game2.focusSprite.offset == 2) {
                            this.game2.updateWaypoint();
                            String adviceMsg = inbound.readString();
                            this.game2.worldMap.mapView.pendingAnswer = 2;
                            this.game2.hud.setPopup(this.game2.hud.createLabeledPanel((short) 997, adviceMsg));
                        } else {
                            // The 28006 reply is sent when the lookup does not yield a sprite with
                            // offset 2.
                            sendEmpty(28006);
                        }
                        this.game2.busy = false;
                        return;
                    }
                    case 28004: {
                        this.game2.focusSprite = null;
                        long npcKey = inbound.readLong();
                        if (this.game2.hoverSprite != null && this.game2.hoverSprite.lastTime.longValue() == npcKey) {
                            this.game2.focusSprite = this.game2.hoverSprite;
                        }
                        if (this.game2.focusSprite == null) {
                            this.game2.focusSprite = this.game2.worldMap.findSprite(new Long(npcKey));
                            if (this.game2.focusSprite == null) {
                                this.game2.focusSprite = this.game2.hoverSprite;
                            }
                        }
                        // The matched sprite is cast to NpcSprite2 and its actionType reset to 0.
                        // No string is read here.
                        if (this.game2.focusSprite != null && this.game2.focusSprite.offset == 2) {
                            ((NpcSprite2) this.game2.focusSprite).actionType = 0;
                        }
                        this.game2.busy = false;
                        return;
                    }
                    default:
                        return;
                }
            }
            // Ids from 50000 upward are tested one by one. An id without a match returns without
            // reading.
            if (packetId >= 50000) {
                if (packetId == 50001) {
                    this.game2.objectList.handleImages(inbound);
                    return;
                }
                if (packetId == 50002) {
                    this.game2.objectList.handleBatchUpdate(inbound);
                    return;
                }
                if (packetId == 50004) {
                    this.game2.objectList.handleMessage(inbound);
                    return;
                }
                if (packetId == 50005) {
                    this.game2.objectList.handleGrid(inbound);
                    return;
                }
                if (packetId == 50007) {
                    this.game2.objectList.handleBatchRemove(inbound);
                    return;
                }
                if (packetId == 50022) {
                    // 50020 to 50023 are tested in a different order from their values, but each
                    // id still matches exactly one branch.
                    this.game2.setTimeText(inbound.readString());
                    return;
                }
                if (packetId == 50021) {
                    this.game2.readRewards(inbound);
                    return;
                }
                if (packetId == 50020) {
                    this.game2.readQuestRewards(inbound);
                    return;
                }
                if (packetId == 50023) {
                    // The two strings are read left to right as showNotice's arguments.
                    this.game2.showNotice(inbound.readString(), inbound.readString());
                }
                return;
            }
            // 30000..49999: menu packets, except 31013 which goes to the animator
            if (packetId != 31013) {
                // Every other id from 30000 to 49999 goes to menuScreen, but only when one exists.
                // Without a menu screen the packet is dropped unread.
                if (this.game2.menuScreen != null) {
                    switch (packetId) {
                        case 30000:
                            this.game2.menuScreen.readShopStock(inbound);
                            return;
                        case 30001:
                            this.game2.menuScreen.onSlotUpdate(inbound);
                            return;
                        case 30002:
                            this.game2.menuScreen.onBattleStart(inbound);
                            return;
                        case 30003:
                            this.game2.menuScreen.onBattleRestore(inbound);
                            return;
                        case 30004:
                            this.game2.menuScreen.onItemGained(inbound);
                            return;
                        case 30005:
                            this.game2.menuScreen.onUnlock(inbound);
                            return;
                        case 30006:
                            this.game2.menuScreen.onSelectItem(inbound);
                            return;
                        case 30007:
                            this.game2.menuScreen.onAttackPhase(inbound);
                            return;
                        case 30008:
                            this.game2.menuScreen.onTurnChange(inbound);
                            return;
                        case 30009:
                            this.game2.menuScreen.onEnemyAction(inbound);
                            return;
                        case 30010:
                            this.game2.menuScreen.onRoundEnd(inbound);
                            return;
                        case 30011:
                            this.game2.menuScreen.onItemUsed(inbound);
                            return;
                        case 30014:
                            this.game2.menuScreen.onTurnResult(inbound);
                            return;
                        case 30016:
                            // The long is read before the boolean, in argument order.
                            this.game2.menuScreen.setPlayerState(inbound.readLong(), inbound.readBoolean());
                            return;
                        default:
                            return;
                    }
                }
                return;
            }
            byte sceneType;
            // Scene type 0 carries a text. Any other type is passed to showMessage with null, and
            // nothing more is read.
            if ((sceneType = inbound.readByte()) == 0) {
                this.game2.animator.showMessage(sceneType, inbound.readString());
                return;
            }
            this.game2.animator.showMessage(sceneType, null);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Returns the client to an idle state: clears key and busy, closes the popup and both menus,
     * drops panels B and C, stops waypoint following, discards the animator and zeroes seed. It
     * sends nothing.
     */
    private void resetSession() {
        game2.keyHeld = false;
        game2.busy = false;
        game2.hud.setPopup(null);
        game2.inputHandler.closeMenu();
        game2.hud.panelB = null;
        game2.hud.popup = null;
        game2.hud.popup = null;
        game2.hud.panelC = null;
        game2.inputHandler.closeSkillMenu();
        game2.followingWaypoints = false;
        game2.animator = null;
        game2.seed = 0L;
    }

    /**
     * Rejects a count that is negative or larger than the payload could hold at minBytesPerEntry
     * bytes each. With 30 bytes and 4 per entry, 7 passes and 8 throws. A null payload allows only
     * 0. The bound uses the whole payload, not just the bytes still unread.
     */
    private static int checkCount(int count, int minBytesPerEntry, byte[] data) {
        int available = data == null ? 0 : data.length;
        if (count < 0 || count > available / minBytesPerEntry) {
            throw new IllegalArgumentException("count");
        }
        return count;
    }

    /**
     * Sends an id with no payload, which has the same effect as sendPacket with a null stream.
     */
    private void sendEmpty(int opcode) {
        PacketRequest pkt = ObjectFactory.createPacket(opcode);
        pkt.send();
    }

    /**
     * Builds a packet for the id, attaches payload.toByteArray() when a stream is given, and sends
     * it at once. With null the packet goes out without a payload.
     */
    public final void sendPacket(int requestId, DataStream payload) {
        PacketRequest packet = ObjectFactory.createPacket(requestId);
        if (payload != null) packet.setPayload(payload.toByteArray());
        packet.send();
    }

    /**
     * Writes the long and then the flag for packet 10015, and marks wasPaused afterwards. 20016
     * clears wasPaused.
     */
    public final void sendLongAndFlag(long count, boolean quiet) {
        outbound.rewind();
        outbound.writeLong(count);
        outbound.writeBoolean(quiet);
        sendPacket(10015, outbound);
        game2.wasPaused = true;
    }

    /**
     * Packet 10000 with no payload.
     */
    public final void sendHeartbeat() {
        sendEmpty(10000);
    }

    /**
     * Writes the string, then the level byte, for packet 10010.
     */
    public final void submit(String first, byte level) {
        outbound.rewind();
        outbound.writeString(first);
        outbound.writeByte(level);
        sendPacket(10010, outbound);
    }

    /**
     * Packet 10011 carries the given bytes in the form writeBytes produces.
     */
    public final void sendCharacterSetup(byte[] data) {
        outbound.rewind();
        outbound.writeBytes(data);
        sendPacket(10011, outbound);
    }

    public final void sendRefresh() {
        sendEmpty(11210);
    }

    /**
     * true sends 10101 and false sends 10102; neither has a payload. 21520 calls this with true.
     */
    public final void sendToggle(boolean active) {
        if (active) {
            sendEmpty(10101);
        } else {
            sendEmpty(10102);
        }
    }

    /**
     * Writes a string, a byte and a long, in parameter order, for 10103.
     */
    public final void sendStringByteLong(String name, byte action, long amount) {
        outbound.rewind();
        outbound.writeString(name);
        outbound.writeByte(action);
        outbound.writeLong(amount);
        sendPacket(10103, outbound);
    }

    /**
     * A boolean argument selects this overload, packet 10200 without busy. sendFlag(long) sends
     * 15066 and sets busy.
     */
    public final void sendFlag(boolean flag) {
        outbound.rewind();
        outbound.writeBoolean(flag);
        sendPacket(10200, outbound);
    }

    public final void sendTutorialDone() {
        // The cast selects sendPacket's stream parameter, so 10205 goes out with no payload.
        sendPacket(10205, (DataStream) null);
    }

    /**
     * Packet 11000 with no payload. 21005 and 21008 also send it in reply to the server.
     */
    public final void sendStart() {
        sendEmpty(11000);
    }

    public final void confirmLeave() {
        sendEmpty(11001);
    }

    /**
     * Writes the target id long for packet 11004.
     */
    public final void requestPlayerInfo(long targetId) {
        outbound.rewind();
        outbound.writeLong(targetId);
        sendPacket(11004, outbound);
    }

    /**
     * Sends the hero's guild (targetId).
     */
    public final void requestMembers() {
        outbound.rewind();
        // Sends the targetId that 21029 last set, or -1 after 21100 or 21102 cleared it.
        outbound.writeLong(game2.worldMap.mapView.targetId);
        sendPacket(11005, outbound);
    }

    public final void searchListing(long targetId) {
        outbound.rewind();
        outbound.writeLong(targetId);
        sendPacket(11006, outbound);
    }

    /**
     * Folds the flags into one int through Game.setBit, flag i at position i, and sends it with
     * 11007. An empty array sends 0.
     */
    public final void saveSettings(boolean[] flags) {
        int n = 0;
        for (int i = 0; i < flags.length; ++i) {
            n = Game.setBit(n, i, flags[i]);
        }
        outbound.rewind();
        outbound.writeInt(n);
        sendPacket(11007, outbound);
    }

    /**
     * Packet 11008 with no payload.
     */
    public final void clearMessages() {
        sendEmpty(11008);
    }

    public final void sendFollow(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11009, outbound);
    }

    /**
     * Writes the id, then the name, for 11010.
     */
    public final void sendIdAndName(long id, String name) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeString(name);
        sendPacket(11010, outbound);
    }

    public final void sendName(String name) {
        outbound.rewind();
        outbound.writeString(name);
        sendPacket(11011, outbound);
    }

    /**
     * Chat text uses 11069, apart from the 11010 to 11017 group around it.
     */
    public final void sendChatText(String text) {
        outbound.rewind();
        outbound.writeString(text);
        sendPacket(11069, outbound);
    }

    public final void inviteToGuild(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11014, outbound);
    }

    public final void applyToGuild(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11015, outbound);
    }

    public final void sendDonation(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11016, outbound);
    }

    public final void addPartner(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11017, outbound);
    }

    /**
     * 11013 carries one NPC id long.
     */
    public final void sendReturn(long npcId) {
        outbound.rewind();
        outbound.writeLong(npcId);
        sendPacket(11013, outbound);
    }

    /**
     * One byte for 11029.
     */
    public final void requestData(byte index) {
        outbound.rewind();
        outbound.writeByte(index);
        sendPacket(11029, outbound);
    }

    /**
     * Two bytes and then a long, in parameter order, for 11030.
     */
    public final void sendExchange(byte index, byte subIndex, long id) {
        outbound.rewind();
        outbound.writeByte(index);
        outbound.writeByte(subIndex);
        outbound.writeLong(id);
        sendPacket(11030, outbound);
    }

    public final void sendEquipItem(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11031, outbound);
    }

    /**
     * The int comes before the long for 11032.
     */
    public final void sendBankTransfer(int index, long id) {
        outbound.rewind();
        outbound.writeInt(index);
        outbound.writeLong(id);
        sendPacket(11032, outbound);
    }

    /**
     * The no-argument overload sends 11033. sendEquipSlot(long, int) sends 15032 with a payload.
     */
    public final void sendEquipSlot() {
        sendEmpty(11033);
    }

    /**
     * The int is narrowed to one byte, so 300 goes out as 44 and values from 128 to 255 wrap to
     * negative.
     */
    public final void requestCountryInfo(int value) {
        outbound.rewind();
        outbound.writeByte((byte) value);
        sendPacket(11034, outbound);
    }

    /**
     * Sends 11035 only while playerState.tags is null. 21065 fills tags through parseTags and
     * 21066 sets them to null, so calls after a 21065 reply send nothing until tags is null again.
     */
    public final void requestEstateLog() {
        if (game2.playerState.tags == null) {
            sendEmpty(11035);
        }
    }

    /**
     * One byte for 11036.
     */
    public final void requestRanking(byte value) {
        outbound.rewind();
        outbound.writeByte(value);
        sendPacket(11036, outbound);
    }

    /**
     * Two shorts, big then little, for 11038.
     */
    public final void allocatePoints(short big, short little) {
        outbound.rewind();
        outbound.writeShort(big);
        outbound.writeShort(little);
        sendPacket(11038, outbound);
    }

    /**
     * One int for 11040.
     */
    public final void pickNumber(int count) {
        outbound.rewind();
        outbound.writeInt(count);
        sendPacket(11040, outbound);
    }

    /**
     * The int comes before the long for 11041.
     */
    public final void sendIndexLong(int idx, long id) {
        outbound.rewind();
        outbound.writeInt(idx);
        outbound.writeLong(id);
        sendPacket(11041, outbound);
    }

    /**
     * Two longs in parameter order for 11042.
     */
    public final void createRedPacket(long a, long b) {
        outbound.rewind();
        outbound.writeLong(a);
        outbound.writeLong(b);
        sendPacket(11042, outbound);
    }

    /**
     * One byte for 11045.
     */
    public final void moveCountry(byte amount) {
        outbound.rewind();
        outbound.writeByte(amount);
        sendPacket(11045, outbound);
    }

    public final void sendSellId(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11050, outbound);
    }

    /**
     * Packet 11051 with no payload.
     */
    public final void register() {
        sendEmpty(11051);
    }

    /**
     * RecordInfo.kind follows the id. sendRemoveType writes kind after its count, while
     * sendIdAndTwoStrings writes kind first.
     */
    public final void sendRemoveFlag(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeLong(RecordInfo.kind);
        sendPacket(11055, outbound);
    }

    /**
     * The count int comes first, then RecordInfo.kind.
     */
    public final void sendRemoveType(int count) {
        outbound.rewind();
        outbound.writeInt(count);
        outbound.writeLong(RecordInfo.kind);
        sendPacket(11056, outbound);
    }

    /**
     * Wire order is kind, id, name, role, which differs from the parameter order.
     */
    public final void sendIdAndTwoStrings(long id, String name, String role) {
        outbound.rewind();
        outbound.writeLong(RecordInfo.kind);
        outbound.writeLong(id);
        outbound.writeString(name);
        outbound.writeString(role);
        sendPacket(11057, outbound);
    }

    public final void sendReport() {
        sendEmpty(11062);
    }

    public final void sendFeedback() {
        sendEmpty(11063);
    }

    /**
     * One string for 11064.
     */
    public final void sendCode(String code) {
        outbound.rewind();
        outbound.writeString(code);
        sendPacket(11064, outbound);
    }

    public final void submitAmount(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11065, outbound);
    }

    public final void removePartner(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11066, outbound);
    }

    /**
     * 11067 and 11068 carry no payload.
     */
    public final void leaveGuild() {
        sendEmpty(11067);
    }

    public final void dissolveGuild() {
        sendEmpty(11068);
    }

    /**
     * One int for 11080.
     */
    public final void sendLotteryCount(int level) {
        outbound.rewind();
        outbound.writeInt(level);
        sendPacket(11080, outbound);
    }

    /**
     * One id long for 11090.
     */
    public final void buyHouse(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11090, outbound);
    }

    /**
     * A boolean second argument selects this overload, 11091 without busy. sendTimed(long, int)
     * sends 15065 and sets busy.
     */
    public final void sendTimed(long id, boolean on) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeBoolean(on);
        sendPacket(11091, outbound);
    }

    /**
     * One id long for 11002.
     */
    public final void requestProfile(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(11002, outbound);
    }

    /**
     * The id long comes before the flag for 11003, and 2251 uses the same layout for 11019.
     */
    public final void answerFriendInvite(long targetId, boolean force) {
        outbound.rewind();
        outbound.writeLong(targetId);
        outbound.writeBoolean(force);
        sendPacket(11003, outbound);
    }

    public final void answerGuildInvite(long id, boolean clearMode) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeBoolean(clearMode);
        sendPacket(11019, outbound);
    }

    /**
     * Sends the areaId stored by the last 21400 that carried its area block.
     */
    public final void requestWaypoints() {
        outbound.rewind();
        outbound.writeInt(game2.areaId);
        sendPacket(11200, outbound);
    }

    /**
     * 11205 goes out without a payload.
     */
    public final void sendAutoSave() {
        sendPacket(11205, (DataStream) null);
    }

    /**
     * The level is narrowed to one byte, as in requestCountryInfo.
     */
    public final void openService(int level) {
        outbound.rewind();
        outbound.writeByte((byte) level);
        sendPacket(11220, outbound);
    }

    /**
     * The index is narrowed to a byte and followed by game2.cursorY narrowed to a byte, then the
     * caller's bytes in writeBytes form.
     */
    public final void submitResults(int index, byte[] data) {
        outbound.rewind();
        outbound.writeByte((byte) index);
        outbound.writeByte((byte) game2.cursorY);
        outbound.writeBytes(data);
        sendPacket(11221, outbound);
    }

    /**
     * The int comes before the flag for 11230.
     */
    public final void answerQuestion(int idx, boolean enabled) {
        outbound.rewind();
        outbound.writeInt(idx);
        outbound.writeBoolean(enabled);
        sendPacket(11230, outbound);
    }

    /**
     * 15200 goes out without a payload.
     */
    public final void requestEstateInfo() {
        sendPacket(15200, (DataStream) null);
    }

    /**
     * An int index selects this overload, 11240. sendChoice(long, boolean) sends 11308.
     */
    public final void sendChoice(int index, boolean selected) {
        outbound.rewind();
        outbound.writeInt(index);
        outbound.writeBoolean(selected);
        sendPacket(11240, outbound);
    }

    /**
     * 11250, 11260, 11270, 11280 and 11281 carry no payload.
     */
    public final void requestLotteryNumbers() {
        sendPacket(11250, (DataStream) null);
    }

    public final void buyLicense() {
        sendPacket(11260, (DataStream) null);
    }

    public final void resetStats() {
        sendPacket(11270, (DataStream) null);
    }

    public final void resetAttributes() {
        sendPacket(11280, (DataStream) null);
    }

    public final void sendCraftStopAlt() {
        sendPacket(11281, (DataStream) null);
    }

    /**
     * busy is set before sending here, while the market requests set it after.
     */
    public final void submitCode(int rank) {
        game2.busy = true;
        outbound.rewind();
        outbound.writeInt(rank);
        sendPacket(11282, outbound);
    }

    /**
     * Three bytes and then an int for 15000.
     */
    public final void searchMarket(byte posX, byte posY, byte mode, int type) {
        outbound.rewind();
        outbound.writeByte(posX);
        outbound.writeByte(posY);
        outbound.writeByte(mode);
        outbound.writeInt(type);
        sendPacket(15000, outbound);
    }

    /**
     * Sends the four objectList filter values, then the page clamped so that 0 or -2 becomes 1,
     * and sets busy. List replies 25002 to 25004 are applied only while busy holds.
     */
    public final void requestMarketPage(int min) {
        outbound.rewind();
        outbound.writeInt(game2.objectList.baseX);
        outbound.writeInt(game2.objectList.multiplier);
        outbound.writeInt(game2.objectList.delay);
        outbound.writeInt(game2.objectList.sortKey);
        int move = min;
        if (move < 1) move = 1;
        outbound.writeInt(move);
        sendPacket(15001, outbound);
        game2.busy = true;
    }

    /**
     * Same layout and clamp as requestMarketPage, sent as 15002.
     */
    public final void requestStorePage(int min) {
        outbound.rewind();
        outbound.writeInt(game2.objectList.baseX);
        outbound.writeInt(game2.objectList.multiplier);
        outbound.writeInt(game2.objectList.delay);
        outbound.writeInt(game2.objectList.sortKey);
        int move = min;
        if (move < 1) move = 1;
        outbound.writeInt(move);
        sendPacket(15002, outbound);
        game2.busy = true;
    }

    /**
     * The amount is clamped to at least 1, so 0 sends 1. Packet 25016, then busy.
     */
    public final void openCategory(int amount) {
        outbound.rewind();
        int moveX = amount;
        if (moveX < 1) {
            moveX = 1;
        }
        outbound.writeInt(moveX);
        sendPacket(25016, outbound);
        game2.busy = true;
    }

    /**
     * One int for 15006, then busy is set.
     */
    public final void upgradeEstate(int level) {
        outbound.rewind();
        outbound.writeInt(level);
        sendPacket(15006, outbound);
        game2.busy = true;
    }

    /**
     * Clamps the page like requestMarketPage but leaves busy unchanged.
     */
    public final void requestListPage(int count) {
        outbound.rewind();
        int c = count;
        if (c < 1) c = 1;
        outbound.writeInt(c);
        sendPacket(15009, outbound);
    }

    /**
     * The id long comes before the count int, and busy is set after sending.
     */
    public final void sendAttack(long id, int count) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeInt(count);
        sendPacket(15007, outbound);
        game2.busy = true;
    }

    /**
     * Same layout as sendAttack, sent as 15008.
     */
    public final void sendCountNotice(long id, int count) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeInt(count);
        sendPacket(15008, outbound);
        game2.busy = true;
    }

    /**
     * 15014 and 15015 carry no payload and both set busy.
     */
    public final void requestAuctionList() {
        sendEmpty(15014);
        game2.busy = true;
    }

    public final void requestSellerList() {
        sendEmpty(15015);
        game2.busy = true;
    }

    /**
     * One id long for 15054, without busy.
     */
    public final void sendRetire(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(15054, outbound);
    }

    /**
     * Writes ownerId, then one long and one int per entry, with no count prefix, so the number of
     * entries follows from the payload length. An empty ids array sends only the owner.
     */
    public final void sendLoadout(long[] ids, int[] counts, long ownerId) {
        outbound.rewind();
        outbound.writeLong(ownerId);
        int index = 0;
        // counts must be at least as long as ids. Otherwise the loop throws before sendPacket and
        // nothing is sent.
        while (index < ids.length) {
            outbound.writeLong(ids[index]);
            outbound.writeInt(counts[index]);
            ++index;
        }
        sendPacket(15055, outbound);
    }

    /**
     * 15057 and 15056 carry no payload.
     */
    public final void cancelLoadout() {
        sendEmpty(15057);
    }

    public final void closeTrade() {
        sendEmpty(15056);
    }

    /**
     * Layout: long, int, byte, byte, int, followed by busy.
     */
    public final void sendUseItem(long id, int idx, byte posX, byte posY, int count) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeInt(idx);
        outbound.writeByte(posX);
        outbound.writeByte(posY);
        outbound.writeInt(count);
        sendPacket(15018, outbound);
        game2.busy = true;
    }

    /**
     * One byte for 15019, then busy.
     */
    public final void sendSlotSelect(byte index) {
        outbound.rewind();
        outbound.writeByte(index);
        sendPacket(15019, outbound);
        game2.busy = true;
    }

    /**
     * Layout: long, byte, byte, int, int, followed by busy.
     */
    public final void sendItemAction(long id, byte levelId, byte type, int idx, int count) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeByte(levelId);
        outbound.writeByte(type);
        outbound.writeInt(idx);
        outbound.writeInt(count);
        sendPacket(15020, outbound);
        game2.busy = true;
    }

    /**
     * A byte mode selects 15021. An int second argument picks the 15022 overload below, so the
     * static type of that argument decides the packet id.
     */
    public final void sendItemRequest(long id, byte mode) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeByte(mode);
        sendPacket(15021, outbound);
        game2.busy = true;
    }

    public final void sendItemRequest(long id, int level) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeInt(level);
        sendPacket(15022, outbound);
        game2.busy = true;
    }

    /**
     * Layout: long, int, long, followed by busy.
     */
    public final void sendAction(long partnerId, int offerUnit, long offerItem) {
        outbound.rewind();
        outbound.writeLong(partnerId);
        outbound.writeInt(offerUnit);
        outbound.writeLong(offerItem);
        sendPacket(15023, outbound);
        game2.busy = true;
    }

    /**
     * 15026 and sendDrop's 15028 each carry one id and set busy.
     */
    public final void sendDiscard(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(15026, outbound);
        game2.busy = true;
    }

    public final void sendDrop(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(15028, outbound);
        game2.busy = true;
    }

    /**
     * 15030 carries no payload and sets busy.
     */
    public final void confirmTrade() {
        sendEmpty(15030);
        game2.busy = true;
    }

    /**
     * Layout: int, long, byte, followed by busy.
     */
    public final void sendPair(int idx, long id, byte posX) {
        outbound.rewind();
        outbound.writeInt(idx);
        outbound.writeLong(id);
        outbound.writeByte(posX);
        sendPacket(15058, outbound);
        game2.busy = true;
    }

    /**
     * The index is narrowed to one byte, and no busy is set, unlike sendEquip.
     */
    public final void sendEquipSlot(long id, int idx) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeByte((byte) idx);
        sendPacket(15032, outbound);
    }

    /**
     * The item id long comes before the int index, followed by busy.
     */
    public final void sendEquip(long itemId, int charIndex) {
        outbound.rewind();
        outbound.writeLong(itemId);
        outbound.writeInt(charIndex);
        sendPacket(15033, outbound);
        game2.busy = true;
    }

    /**
     * 15040 and 15041 each carry one long and set busy.
     */
    public final void sendStopId(long triggerId) {
        outbound.rewind();
        outbound.writeLong(triggerId);
        sendPacket(15040, outbound);
        game2.busy = true;
    }

    public final void sendCancelIdAlt(long sourceId) {
        outbound.rewind();
        outbound.writeLong(sourceId);
        sendPacket(15041, outbound);
        game2.busy = true;
    }

    /**
     * The mode byte is written before the id, the reverse of the parameter order.
     */
    public final void sendIdByte(long id, byte mode) {
        outbound.rewind();
        outbound.writeByte(mode);
        outbound.writeLong(id);
        sendPacket(15043, outbound);
        game2.busy = true;
    }

    /**
     * One byte for 15044, then busy.
     */
    public final void sendByteOnly(byte val) {
        outbound.rewind();
        outbound.writeByte(val);
        sendPacket(15044, outbound);
        game2.busy = true;
    }

    /**
     * Four longs in parameter order, without busy.
     */
    public final void sendCombine(long a, long b, long c, long d) {
        outbound.rewind();
        outbound.writeLong(a);
        outbound.writeLong(b);
        outbound.writeLong(c);
        outbound.writeLong(d);
        sendPacket(15050, outbound);
    }

    /**
     * 15051 carries no payload and sets busy.
     */
    public final void refreshAuction() {
        sendEmpty(15051);
        game2.busy = true;
    }

    /**
     * 15053 and 15052 each carry one id and set busy.
     */
    public final void sendUnitA(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(15053, outbound);
        game2.busy = true;
    }

    public final void sendUnitB(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(15052, outbound);
        game2.busy = true;
    }

    /**
     * levelId 6 writes the id narrowed to one byte plus the count. For example id 300 goes out as
     * 44 followed by the count int. Any other level writes the full long and no count.
     */
    public final void requestItemInfo(int levelId, long id, int count) {
        outbound.rewind();
        outbound.writeByte((byte) levelId);
        if (levelId == 6) {
            outbound.writeByte((byte) (int) id);
            outbound.writeInt(count);
        } else {
            outbound.writeLong(id);
        }
        sendPacket(15059, outbound);
        game2.busy = true;
    }

    /**
     * Two longs in parameter order, followed by busy.
     */
    public final void sendPairRequest(long advancingId, long advancedId) {
        outbound.rewind();
        outbound.writeLong(advancingId);
        outbound.writeLong(advancedId);
        sendPacket(15034, outbound);
        game2.busy = true;
    }

    /**
     * 28007 carries one long, without busy.
     */
    public final void sendDeleteLong(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(28007, outbound);
    }

    /**
     * One byte for 15060, then busy.
     */
    public final void sendByteBusy(byte type) {
        outbound.rewind();
        outbound.writeByte(type);
        sendPacket(15060, outbound);
        game2.busy = true;
    }

    /**
     * The mode byte comes first, then the count clamped so that 0 or a negative value becomes 1,
     * followed by busy.
     */
    public final void sendStatus(byte mode, int count) {
        outbound.rewind();
        outbound.writeByte(mode);
        int cnt = count;
        if (cnt < 1) cnt = 1;
        outbound.writeInt(cnt);
        sendPacket(15061, outbound);
        game2.busy = true;
    }

    /**
     * The short is narrowed to a byte and written before the int, the reverse of the parameter
     * order.
     */
    public final void sendItemState(int remainingAf, short emptyAh) {
        outbound.rewind();
        outbound.writeByte((byte) emptyAh);
        outbound.writeInt(remainingAf);
        sendPacket(15062, outbound);
        game2.busy = true;
    }

    /**
     * One int for 15063, then busy.
     */
    public final void requestSalePage(int val) {
        outbound.rewind();
        outbound.writeInt(val);
        sendPacket(15063, outbound);
        game2.busy = true;
    }

    /**
     * A long and then an int for 15064, without busy.
     */
    public final void sendUse(long id, int count) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeInt(count);
        sendPacket(15064, outbound);
    }

    /**
     * 15070 carries no payload.
     */
    public final void requestMailbox() {
        sendEmpty(15070);
    }

    /**
     * The flag is written before the index, which is narrowed to one byte.
     */
    public final void sendToggleIndex(int idx, boolean on) {
        outbound.rewind();
        outbound.writeBoolean(on);
        outbound.writeByte((byte) idx);
        sendPacket(15071, outbound);
    }

    /**
     * One int sent as 31012.
     */
    public final void sendIndexMsg(int idx) {
        outbound.rewind();
        outbound.writeInt(idx);
        sendPacket(31012, outbound);
    }

    /**
     * Only sends 31009. Unlike resetSession, no local state changes.
     */
    public final void reset() {
        sendEmpty(31009);
    }

    /**
     * Wire order is flag2, flag0, flag1, which differs from the parameter order.
     */
    public final void selectLevel(byte flag0, byte flag1, boolean flag2) {
        outbound.rewind();
        outbound.writeBoolean(flag2);
        outbound.writeByte(flag0);
        outbound.writeByte(flag1);
        sendPacket(31000, outbound);
    }

    /**
     * One byte for 31001.
     */
    public final void sendSelect(byte idx) {
        outbound.rewind();
        outbound.writeByte(idx);
        sendPacket(31001, outbound);
    }

    /**
     * Two bytes in parameter order for 31007, the same layout used by 31002, 31004, 31003 and
     * 31005 below.
     */
    public final void sendBuild(byte a, byte b) {
        outbound.rewind();
        outbound.writeByte(a);
        outbound.writeByte(b);
        sendPacket(31007, outbound);
    }

    /**
     * Sends, rather than handles: two bytes for 31002.
     */
    public final void onUseItem(byte mode2, byte mode3) {
        outbound.rewind();
        outbound.writeByte(mode2);
        outbound.writeByte(mode3);
        sendPacket(31002, outbound);
    }

    /**
     * Two bytes, levelId then flag, for 31004.
     */
    public final void onEquip(byte levelId, byte flag) {
        outbound.rewind();
        outbound.writeByte(levelId);
        outbound.writeByte(flag);
        sendPacket(31004, outbound);
    }

    public final void onDiscard(byte a, byte b) {
        outbound.rewind();
        outbound.writeByte(a);
        outbound.writeByte(b);
        sendPacket(31003, outbound);
    }

    public final void sendCommand(byte a, byte b) {
        outbound.rewind();
        outbound.writeByte(a);
        outbound.writeByte(b);
        sendPacket(31005, outbound);
    }

    /**
     * One int for 50006, then busy.
     */
    public final void requestMailPage(int idx) {
        outbound.rewind();
        outbound.writeInt(idx);
        sendPacket(50006, outbound);
        game2.busy = true;
    }

    /**
     * 50012 goes out without a payload.
     */
    public final void requestMap() {
        sendPacket(50012, (DataStream) null);
    }

    /**
     * Two strings and then an int. queryTrades uses the same layout with 50010.
     */
    public final void queryHistory(String title, String body, int extra) {
        outbound.rewind();
        outbound.writeString(title);
        outbound.writeString(body);
        outbound.writeInt(extra);
        sendPacket(50011, outbound);
    }

    public final void queryTrades(String title, String body, int extra) {
        outbound.rewind();
        outbound.writeString(title);
        outbound.writeString(body);
        outbound.writeInt(extra);
        sendPacket(50010, outbound);
    }

    /**
     * One int for 50013, without busy.
     */
    public final void requestPage(int idx) {
        outbound.rewind();
        outbound.writeInt(idx);
        sendPacket(50013, outbound);
    }

    public boolean teamsEnabled;
    public byte firstTeam;
    public byte secondTeam;

    /**
     * 11307, 11306 and 11301 carry no payload.
     */
    public final void requestLotteryResults() {
        sendEmpty(11307);
    }

    public final void requestGuildList() {
        sendEmpty(11306);
    }

    public final void requestRoster() {
        sendEmpty(11301);
    }

    /**
     * Two bytes, code then index, for 31006.
     */
    public final void expireSlot(byte code, byte index) {
        outbound.rewind();
        outbound.writeByte(code);
        outbound.writeByte(index);
        sendPacket(31006, outbound);
    }

    /**
     * Layout: int, long, byte.
     */
    public final void requestRecords(int index, long id, byte mode) {
        outbound.rewind();
        outbound.writeInt(index);
        outbound.writeLong(id);
        outbound.writeByte(mode);
        sendPacket(11302, outbound);
    }

    /**
     * One flag for 11304, and sendChatMode uses the same shape for 11305.
     */
    public final void answerMarriage(boolean accept) {
        outbound.rewind();
        outbound.writeBoolean(accept);
        sendPacket(11304, outbound);
    }

    public final void sendChatMode(boolean on) {
        outbound.rewind();
        outbound.writeBoolean(on);
        sendPacket(11305, outbound);
    }

    /**
     * An int count selects this overload, which sends 15065 and sets busy.
     */
    public final void sendTimed(long id, int count) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeInt(count);
        sendPacket(15065, outbound);
        game2.busy = true;
    }

    /**
     * A long argument selects this overload, which sends 15066 and sets busy.
     */
    public final void sendFlag(long id) {
        outbound.rewind();
        outbound.writeLong(id);
        sendPacket(15066, outbound);
        game2.busy = true;
    }

    /**
     * A long id selects this overload, sent as 11308.
     */
    public final void sendChoice(long id, boolean selected) {
        outbound.rewind();
        outbound.writeLong(id);
        outbound.writeBoolean(selected);
        sendPacket(11308, outbound);
    }

    /** The points the allocation page assigned, one byte per attribute (reply 21010). */
    public final void commitPoints() {
        outbound.rewind();
        // The scene counters go out whole through writeBytes. 21011 clears them through
        // clearCounters, and so does 21010 when the menu kind is 4.
        outbound.writeBytes(game2.scene.counters);
        sendPacket(11283, outbound);
    }
}
