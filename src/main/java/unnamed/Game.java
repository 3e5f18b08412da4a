/*
 * Runs the game on its own thread as a full-screen canvas that redraws about ten times a second.
 * startGame launches run, which on each frame acts on screenState: state 2 steps through loading,
 * state 4 drives the map, states 50 to 53 run the mini screens, and state 100 frees everything and
 * ends the loop. keyPressed and keyReleased run on the UI thread and only set the shared key
 * fields (keyHeld, heldKey, touchEventGiven, the timestamps), which run reads to dispatch and
 * repeat keys. Public methods such as enterMap, readPlayerData and readRewards write the map,
 * player and HUD state that later frames draw.
 */
package unnamed;

import civilization.midlet.CivilizationMIDlet;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * CLASS SPECIFICATION
 * ===============
 * 기본 게임 실행 기능을 구현한다.
 */

public final class Game extends GameCanvas implements Runnable
{

	public byte mode = 0;
	/**
	 * Chooses what each frame of run does: 2 loading, 4 map, 5 waiting to go back to the map, 6
	 * hint countdown only, 50 to 53 mini screens, 100 shutdown; showMessage can also set 3.
	 */
	public byte screenState;
	/**
	 * Read by playMusic to pick a file: 0 and 1 give night or day depending on
	 * GameConfig.netEnabled, 2 and 3 the battle tunes, 4 the minigame tune; any other value plays
	 * nothing.
	 */
	public byte musicTrack;
	public byte phase;
	public CivilizationMIDlet midlet;
	/**
	 * Condition of run's loop; startGame sets it and state 100 clears it once releaseResources
	 * returns.
	 */
	private boolean running;
	private Thread gameThread;
	/**
	 * Whether the GameScreen3 lock is held, so startMusicThread and stopMusicThread acquire and
	 * release it in pairs.
	 */
	private boolean musicPlaying;
	public long frameTime;
	/**
	 * Flipped at the start of every frame; loading stages above 33 advance only on frames where it
	 * is true, so each one lasts two frames.
	 */
	public boolean tstatic;
	public boolean keyHeld;
	/**
	 * Key repeated by run while keyHeld or touchEventGiven is set.
	 */
	private int heldKey;
	/**
	 * Key of the previous release; a second release of the same key within 500 ms can turn on
	 * touchEventGiven.
	 */
	private int keyPressAux;
	public long keyDownTime;
	public long keyUpTime;
	public boolean showingHint;
	public int screenWidth;
	public int screenHeight;
	public boolean busy;
	/**
	 * Loading step for state 2, starting at -2; advanceLoadStage moves it and enterMap jumps it to
	 * 99.
	 */
	public byte loadStage;
	public byte setupStep;
	/** The weather the server set for the map (WeatherRenderer's mode). */
	public byte layoutMode;
	public int battleState1;
	/** Set by GameConnection.sendLongAndFlag; the 20016 reply clears it. */
	public boolean wasPaused;
	public boolean sceneReady;
	public boolean moving;
	/** The marker the server placed (packed position), 0 for none. */
	public long seed;
	public int areaId;
	public byte areaType;
	public byte zoneCode;
	public byte connectState;
	public byte[] pendingData;
	public byte currentMap;
	/**
	 * Reused counter: stage 0 sets it from the screen height, state 5 counts frames with it, and
	 * showMessage sets it to 200000.
	 */
	public int counter;
	/**
	 * Once other code makes it positive it grows by one each frame; 0 keeps it stopped.
	 */
	public int idleTicks;
	public int tickCount;
	public byte optionFlags;
	public boolean pendingExit;
	public long frameStart;
	public boolean mapInstalled;
	public boolean mapscreen;
	public String[] pendingText = null;
	public ObjectData playerState;
	public InventoryManager objectList;
	public HudPanel hud;
	public GameInputHandler inputHandler;
	public GameConnection mapView;
	public DiceWidget npcDialog;
	public SlotMachine shopScreen;
	public ArcheryGame questScreen;
	public BoardScreen menuScreen;
	public NameInputForm nameForm;
	public TextInputScreen dialogPrompt;
	public ChatForm chatForm;
	public SendForm transferForm;
	public InputForm guildNameForm;
	public SocialManager scene;
	public Strings stringTable;
	public UnitData actionPacket;
	public int viewX;
	public int viewY;
	public int lastViewTileX;
	public int lastViewTileY;
	public int lastPlayerCellX;
	public int lastPlayerCellY;
	public MapLayer worldMap;
	public TileMapLayer tileMap;
	/**
	 * Direction of the next map step, -1 for none; keyReleased resets it in the map state unless
	 * touch repeat is active.
	 */
	public byte moveDir = -1;
	public SpriteActor hoverSprite;
	public SpriteActor focusSprite;
	/**
	 * Step throttle: while positive it grows by one per frame and wraps to 0 after 10, and a new
	 * step is sent only at 0; set to 1 it blocks steps for ten frames, about one second.
	 */
	public byte moveStep;
	public Image background;
	public MiniMap animator;
	public long serverTime;
	public String[] hintLines;
	/**
	 * 0 for no hint; showHint sets 1 and run clears the hint once it passes 15, about 1.5 s.
	 */
	public byte hintTimer;
	public String lastMessage;
	public String lastTitle;
	public WeatherRenderer notifier;
	public byte continueViaItem;
	public int[] pathNodes;
	public boolean showingNotice;
	public int cursorX;
	public int cursorY;
	public boolean autoMoving;
	public String[] optionLabels;
	public String[] noticeTexts;
	public long savedTime;
	public boolean touchEventDown;
	public boolean touchEventGiven;
	public boolean allowheavydraw;
	public int thingyX = -1;
	public String[] areaNames = null;
	/**
	 * Each entry packs a cell as (x << 16) | y.
	 */
	public int[] waypoints = null;
	public boolean followingWaypoints = false;
	public int waypointIndex = -1;
	/**
	 * Facing 0 to 7 set by computeFacing and read by getBubblePosition; -1 before any waypoint.
	 */
	public byte waypointDir = -1;
	public byte bubbleTimer = 0;
	/**
	 * Extra pixel distance getBubblePosition adds outward in the facing direction.
	 */
	public byte shzspeed = 0;
	public short[] areaPairs = null;
	public static int loadCounter = 0;
	public static int retryCount = 0;
	public static boolean debugMode = false;
	public String tmptimetxt;
	public long tmptimenum;

	//////////////////////////////////////////////////////////////////////
	// Constructor(s)
	//////////////////////////////////////////////////////////////////////

	public Game(CivilizationMIDlet gc)
	    {
		// false keeps key events flowing, so keyPressed and keyReleased are called.
		super(false);
		midlet = gc;
		setFullScreenMode(true);
		// Read after switching to full screen so the size covers the whole display.
		readScreenSize();
		screenState = 2;

		// The loop starts in state 2 at the first loading stage, -2.
		loadStage = -2;
		continueViaItem = 1;
		phase = 1;
	    }

	//////////////////////////////////////////////////////////////////////
	// Loading and main loop
	//////////////////////////////////////////////////////////////////////

	public final ObjectFactory setupWorld()
	    {
		// The map and its connection point at each other: the connection is built with the map and
		// set as the map's listener; the connection is returned as the ObjectFactory.
		worldMap = new MapLayer(this);
		worldMap.createMapView();
		mapView = new GameConnection(this, worldMap);
		worldMap.listener = mapView;
		return mapView;
	    }

	/**
	 * Runs one loading step per frame in state 2. Cases that break reach the loadStage++ at the
	 * end, so the next frame runs the next stage; cases that return hold the stage until other
	 * code moves it (0, 10, 20, 22, 24, 26, 98), and stage 1 jumps straight to 4. Stages without a
	 * case simply advance; above 33 they advance only on frames where tstatic is true. enterMap
	 * sets 99, which reaches 100 within two frames and returns to the map.
	 */
	private void advanceLoadStage()
	    {
		switch (loadStage)
		    {
		    case -2:
			stringTable = new Strings(this);
			hud = new HudPanel(this, getGraphics());
			actionPacket = new UnitData(null);
			break;
		    case -1:
			stringTable.load();
			stringTable.clear();
			break;
		    case 0:
			stringTable.setup();
			stringTable.begin();

			currentMap = -1;
			inputHandler = new GameInputHandler(this);

			GameConfig.soundEnabled = GameScreen3.isAppActive();
			screenState = 1;

			// Example: a height of 320 gives (320 - 68) >> 1 = 126.
			counter = (screenHeight - 68) >> 1;

			showText(Strings.texts[130], screenWidth - 50);

			// The text was wrapped into pendingText above, so its table entry can be dropped.
			Strings.texts[130] = null;
			return;
		    case 1:
			pendingText = null;
			playerState = new ObjectData();
			loadStage = 4;
			return;
		    case 4:
			scene = new SocialManager(this);
			objectList = new InventoryManager(this);
			notifier = new WeatherRenderer(this);
			break;
		    case 5:
			// Needs mapView, which setupWorld assigns.
			mapView.startThread();
			break;
		    case 10:
			return;
		    case 11:
			mapView.sendHeartbeat();
			// Together with the increment after the switch this moves stage 11 on to 13.
			loadStage++;

			stringTable.headerImage = null;
			stringTable.titleImage = null;
			// The setup's labels go here, on the thread that draws them, not on the key's.
			optionLabels = null;

			showText(Strings.texts[124], screenWidth - 10);

			System.gc();
			break;
		    case 20:
			return;
		    case 22:
			return;
		    case 24:
			return;
		    case 26:
			return;
		    case 28:
			stringTable.enter();
			break;
		    case 30:
			stringTable.exit();
			break;
		    case 32:
			stringTable.leave();
			break;
		    case 33:
			mapView.sendQuit();
			break;
		    case 98:
			return;
		    case 100:
			returnToMap();
			return;
		    default:
			if (loadStage > 33 && !tstatic)
				return;
		    }
		loadStage++;
	    }

	/**
	 * Body of the game thread. Each pass runs the current state, repeats held keys, renders the
	 * HUD, flushes the canvas, then sleeps the rest of a 100 ms frame: a frame that took 30 ms
	 * sleeps 70 ms, and one of 100 ms or more, or a negative time, does not sleep.
	 */
	public final void run()
	    {
		try
		    {
			while (running)
			    {
				frameStart = System.currentTimeMillis();
				tstatic = !tstatic;

				switch (screenState)
				    {
				    case 2:
					advanceLoadStage();
					break;

				    case 4:
					// a menu screen closed by its last key (state 53) is disposed here, on the
					// thread that draws it, and garbage collection is requested
					if (menuScreen != null)
					    {
						menuScreen.dispose();
						menuScreen = null;
						System.gc();
					    }
					scene.decayCooldowns();

					if (moveStep > 0)
					    {
						moveStep++;
						if (moveStep > 10)
							moveStep = 0;
					    }

					if (worldMap != null)
					    {
						// Sends a walk step only with a key or touch repeat active, a direction
						// set and the throttle at 0; the packet carries action 1, the direction,
						// the player's cell, speed 4 and sign 11.
						if ((keyHeld || touchEventGiven) && moveDir != -1 && moveStep == 0)
						    {
							actionPacket.action = 1;
							actionPacket.dir = moveDir;
							actionPacket.x = worldMap.mapView.cellX;
							actionPacket.y = worldMap.mapView.cellY;
							actionPacket.walkSpeed = 4;
							actionPacket.setSign(11);

							hoverSprite = worldMap.processState(actionPacket, true);

							// When the sprite returned is not the player (its lastTime differs),
							// movement stops and that sprite's menu opens unless a notice is
							// showing.
							if (hoverSprite != null && hoverSprite.lastTime != worldMap.mapView.lastTime)
							    {
								keyHeld = false;
								touchEventGiven = false;
								if (!showingNotice)
									inputHandler.showEntityMenu(hoverSprite);
							    }
						    }

						// Repeats every frame while autoMoving stays set and the player has no
						// path left.
						if (autoMoving && !worldMap.mapView.hasPath())
							inputHandler.attackTarget();
					    }

					if (hintTimer > 0)
					    {
						hintTimer++;
						if (hintTimer > 15)
						    {
							hintTimer = 0;
							hintLines = null;
						    }
					    }

					// Shows the hint panel when showingHint is set, panelB is free and more than
					// 1000 ms have passed since keyDownTime was last set.
					if (showingHint && hud.panelB == null && frameStart - keyDownTime > 1000)
						hud.panelB = hud.createLabeledPanel((short) 227, Strings.texts[211]);
					break;

				    case 5:
					counter++;

					// After more than 15 frames, about 1.6 s, and only once enterMap has installed
					// the map.
					if (counter > 15 && mapInstalled)
					    {
						returnToMap();
						counter = 0;
					    }
					break;

				    case 6:
					if (hintTimer > 0)
					    {
						hintTimer++;
						if (hintTimer > 15)
						    {
							hintTimer = 0;
							hintLines = null;
						    }
					    }
					break;

				    // States 50 to 52 share one pattern: on the first frame the screen is built
				    // from the value of the inventory item of type 30005, 30003 or 30004 and the
				    // minigame track starts; without that item the state falls back to the map
				    // (4). After that the screen is updated every frame.
				    case 50:
					if (npcDialog == null)
					    {
						int it;
						if ((it = objectList.findIndexByType(30005)) >= 0)
						    {
							npcDialog = new DiceWidget(this, objectList.items[it].value);
							musicTrack = 4;
							stopMusic();
							playMusic(0);
						    }
						else
							screenState = 4;
					    }
					if (npcDialog != null)
					    {
						npcDialog.update();
					    }
					break;
				    case 51:
					if (shopScreen == null)
					    {
						int it;
						if ((it = objectList.findIndexByType(30003)) >= 0)
						    {
							shopScreen = new SlotMachine(this,
							    objectList.items[it].value);
							musicTrack = 4;
							stopMusic();
							playMusic(0);
						    }
						else
							screenState = 4;
					    }
					if (shopScreen != null)
					    {
						shopScreen.update();
					    }
					break;
				    case 52:
					if (questScreen == null)
					    {
						int it;
						if ((it = objectList.findIndexByType(30004)) >= 0)
						    {
							questScreen = new ArcheryGame(this,
							    objectList.items[it].value);
							musicTrack = 4;
							stopMusic();
							playMusic(0);
						    }
						else
							screenState = 4;
					    }
					if (questScreen != null)
					    {
						questScreen.update();
					    }
					break;

				    case 53:
					if (menuScreen == null)
					    {
						busy = true;
						menuScreen = new BoardScreen(this);
						// the hall's opening request goes out once the hall is there to take its answer (30016)
						mapView.reset();
					    }
					break;

				    case 100:
					// releaseResources always returns true, so the loop ends on the first frame of
					// state 100.
					if (releaseResources())
					    {
						stopMusic();
						running = false;
					    }
				    }

				if (idleTicks > 0)
					idleTicks++;

				if (inputHandler != null)
				    {
					// A held key is sent once by keyPressed and again here every 400 ms: pressed
					// at 0 ms, it repeats on the first frames at or after 400 and 800 ms.
					if (keyHeld)
					    {
						// repeat the held key every 400 ms
						if (frameStart - keyDownTime >= 400)
						    {
							keyDownTime = frameStart;
							inputHandler.dispatchKey(heldKey);
						    }
					    }
					else if (touchEventGiven)
						inputHandler.dispatchKey(heldKey);
				    }

				// Drawing happens only here, on the game thread; flushGraphics then copies the
				// off-screen buffer to the display.
				if (hud != null)
					hud.render();


				flushGraphics();

				frameTime = System.currentTimeMillis() - frameStart;

				if (frameTime >= 0 && frameTime < 100)
				    {
					try
					    {
						Thread.sleep(100 - frameTime);
					    }
					catch (InterruptedException ex)
					    {
					    }
				    }
			    }

			// mapView is still set here because releaseResources does not clear it.
			mapView.stop();

			ObjectFactory.exitApp();

			mapView = null;
		    }
		catch (Exception dette)
		    {
		    }

	    }

//////////////////////////////////////////////////////////////////////
// Key event processing methods
//////////////////////////////////////////////////////////////////////

	public final void keyPressed(int key)
	    {
		// Keys are ignored once shutdown has begun.
		if (screenState == 100)
			return;

		touchEventDown = false;

		// A press is taken when it repeats the held key or no touch repeat is active; it becomes
		// the held key and is sent at once. Any press then ends touch repeat.
		if (key == heldKey || !touchEventGiven)
		    {
			keyHeld = true;

			heldKey = key;
			keyDownTime = System.currentTimeMillis();

			if (inputHandler != null)
				inputHandler.dispatchKey(key);
		    }

		touchEventGiven = false;
	    }

	public final void keyReleased(int key)
	    {
		if (screenState == 100)
			return;

		long j = System.currentTimeMillis();

		// Touch repeat turns on when touchEventDown is set (only other code sets it true), the
		// same key is released again and less than 500 ms have passed since the last release:
		// releases at 1000 and 1300 ms qualify, at 1000 and 1600 ms they do not.
		if (touchEventDown)
		    {
			if (key == keyPressAux)
			    {
				if (j - keyUpTime < 500)
					touchEventGiven = true;
			    }
		    }
		keyUpTime = j;

		keyPressAux = key;
		keyHeld = false;
		showingHint = false;

		touchEventDown = false;

		// On the map, releasing the key stops walking unless touch repeat just took over.
		if (screenState == 4 && !touchEventGiven)
			moveDir = -1;
	    }

//////////////////////////////////////////////////////////////////////
// Other game-related methods
//////////////////////////////////////////////////////////////////////

	private void readScreenSize()
	    {
		// the application takes the whole screen here:
		// read that screen size
		screenWidth = getWidth();
		screenHeight = getHeight();

		// A reported height of 141 or 144 becomes 208, and all later layout uses 208.
		if (screenHeight == 141 || screenHeight == 144)
			screenHeight = 208;
	    }

	/**
	 * Plays the file for musicTrack only when sound is enabled. The GameScreen3 lock is held
	 * around MidiPlayer.play and released afterwards even if play throws, since the exception is
	 * only printed.
	 */
	public final void playMusic(int loops)
	    {
		if (GameConfig.soundEnabled)
		    {
			String str = null;

			switch (musicTrack)
			    {
			    case 0:
			    case 1:
				if (GameConfig.netEnabled)
					str = "/midi/night.mid";
				else
					str = "/midi/day.mid";
				break;
			    case 2:
				str = "/midi/battle.mid";
				break;
			    case 3:
				str = "/midi/orgbattle.mid";
				break;
			    case 4:
				str = "/midi/minigame.mid";
				break;
			    }

			if (str == null)
				return;
			startMusicThread();

			try
			    {
				MidiPlayer.play(loops, str);
			    }
			catch (Exception ex)
			    {
				ex.printStackTrace();
			    }

			stopMusicThread();
		    }
	    }

	/**
	 * Exceptions from stopping are printed, not passed on.
	 */
	public static void stopMusic()
	    {
		try
		    {
			MidiPlayer.stop();
		    }
		catch (Exception ex)
		    {
			ex.printStackTrace();
		    }
	    }

	public final void startGame()
	    {
		// running must be true before the thread starts, or run would leave its loop at once.
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	    }

	public final void requestExit()
	    {
		// Only flags shutdown; the game thread frees resources and stops on its next frame, and
		// key events are ignored from now on.
		screenState = 100;
	    }

	/**
	 * Releases allocated resources. The returned value ends the game loop.
	 * 
	 * @return true, if the resources were released
	 */
	private boolean releaseResources()
	    {
		// The string table releases its own data first, since its reference is dropped below.
		stringTable.release();
		pendingText = null;
		playerState = null;
		objectList = null;
		hud = null;

		inputHandler = null;
		npcDialog = null;
		shopScreen = null;
		questScreen = null;
		menuScreen = null;
		nameForm = null;

		dialogPrompt = null;
		chatForm = null;
		transferForm = null;
		guildNameForm = null;

		scene = null;
		stringTable = null;
		actionPacket = null;
		worldMap = null;
		tileMap = null;
		hoverSprite = null;
		focusSprite = null;
		background = null;
		animator = null;

		hintLines = null;
		lastMessage = null;
		lastTitle = null;
		notifier = null;
		pathNodes = null;
		optionLabels = null;
		noticeTexts = null;
		areaNames = null;
		waypoints = null;
		areaPairs = null;

		System.gc();
		return true;
	    }

	/**
	 * Switches to the map state. With the network on it picks track 1 and drops the light mask
	 * when serverTime is between 1901 and 1920, reloading it otherwise; offline it picks track 0
	 * with no mask. It clears key state, frees overlay images, sends an autosave, shows the
	 * cooldown panel when waitTicks is 0 and the first notice text if one is pending, then clears
	 * busy. Needs worldMap, scene, hud and mapView set.
	 */
	private void returnToMap()
	    {
		screenState = 4;

		if (GameConfig.netEnabled)
		    {
			musicTrack = 1;
			if ((serverTime > 1900 && serverTime < 1921))
				stringTable.lightMask = null;
			else
				stringTable.reload();
		    }
		else
		    {
			musicTrack = 0;
			stringTable.lightMask = null;
		    }

		// Clears key state so a key held during loading does not start a walk.
		keyHeld = false;
		touchEventGiven = false;
		playMusic(0);

		lastMessage = null;
		lastTitle = null;
		stringTable.headerImage = null;
		stringTable.titleImage = null;
		stringTable.progressImage = null;

		stringTable.bubbleImage = null;
		pathNodes = null;
		pendingText = null;
		scene.tabs = null;
		System.gc();

		mapView.sendAutoSave();

		if (worldMap.mapView.waitTicks == 0)
		  {
		    StringBuffer s;
		    
		    (s = new StringBuffer()).append(Strings.texts[173]);
		    s.append(GameConfig.cooldownLimit);
		    s.append(Strings.texts[174]);
		    hud.panelC = hud.createLabeledPanel((short) 232, s.toString());
		  }
		if (showingNotice)
		    {
			showText(noticeTexts[0], screenWidth - 10);
			noticeTexts[0] = null;
		    }

		busy = false;
	    }

	/**
	 * Makes the 100 by 100 tile layer once and keeps it for later maps; records the time and
	 * always returns true.
	 */
	private boolean loadMap(long fromTime, String ckey, int dx, int dy)
	    {
		if (tileMap == null)
			tileMap = new TileMapLayer(this, 100, 100);

		serverTime = fromTime;

		worldMap.loadMap(ckey);

		return true;
	    }

	/**
	 * Installs a map for the player state cs; the return value is always 0. The sprite grid is
	 * rebuilt only when the comma-separated map text differs from the current one, which needs at
	 * least four fields, the third a byte (rank). Cell coordinates scale by 24, so cell 5 gives
	 * 120.
	 */
	public final int enterMap(long ftime, String key, long ptime, String map, SpriteState cs)
	    {
		int dx = cs.x * 24;
		int dy = cs.y * 24;

		if (loadMap(ftime, key, dx, dy))
		    {
			if (!map.equals(worldMap.mapView.equipKey))
			    {
				String[] sa = TextUtils.splitByString(map, ",");

				worldMap.mapView.rank = Byte.parseByte(sa[2]);

				worldMap.mapView.loadGrid(stringTable.loadSpriteData(sa[0], sa[1], sa[2], sa[3]), true);
			    }

			worldMap.mapView.equipKey = map;

			worldMap.mapView.lastTime = new Long(ptime);

			worldMap.mapView.setState(cs);
			worldMap.resetSlots();

			// The view offset must be known before setView and the tile checks below, which read
			// viewX and viewY.
			updateMapOffset();

			worldMap.setView(viewX, viewY);

			tileChanged();
			playerTileChanged();

			worldMap.drawObjects();

			// During loading this lets the next frames finish the load; in state 5 it lets the
			// wait return to the map.
			if (screenState == 2)
				loadStage = 99;
			else if (screenState == 5)
				mapInstalled = true;
		    }
		return 0;
	    }

	/**
	 * Centres the view on the player and clamps it to the map; needs tileMap. With a width of 240
	 * and a 2400-pixel map, posX 100 gives max(0, -20) = 0 and posX 2350 gives min(2160, 2230) =
	 * 2160. A map narrower than the screen gives 0.
	 */
	public final void updateMapOffset()
	    {
		viewX = Math.max(0,
		    Math.min(tileMap.mapCols * tileMap.tileWidth - screenWidth, worldMap.mapView.posX - (screenWidth >> 1)));
		viewY = Math.max(0,
		    Math.min(tileMap.mapRows * tileMap.tileHeight - screenHeight,
		        worldMap.mapView.posY - (screenHeight >> 1)));
	    }

	/**
	 * Reports and records whether the view's top-left 24-pixel tile moved; viewX 50 falls in tile
	 * 2.
	 */
	public final boolean tileChanged()
	    {
		if (lastViewTileX == viewX / 24 && lastViewTileY == viewY / 24)
			return false;
		lastViewTileX = viewX / 24;
		lastViewTileY = viewY / 24;
		return true;
	    }

	/**
	 * Reports and records whether the player's cell changed since the last call.
	 */
	public final boolean playerTileChanged()
	    {
		if (lastPlayerCellX == worldMap.mapView.cellX && lastPlayerCellY == worldMap.mapView.cellY)
			return false;
		lastPlayerCellX = worldMap.mapView.cellX;
		lastPlayerCellY = worldMap.mapView.cellY;
		return true;
	    }

	/**
	 * null just clears the hint; text is wrapped to the screen width less 50 and the countdown
	 * starts.
	 */
	public final void showHint(String hint)
	    {
		hintLines = null;
		if (hint != null)
		    {
			hintLines = TextUtils.wrapText(hint, hud.font, screenWidth - 50, screenWidth - 50);

			hintTimer = 1;
		    }
	    }

	public final void startMusicThread()
	    {
		if (!musicPlaying)
			GameScreen3.acquireLock(gameThread);
		musicPlaying = true;
	    }

	public final void stopMusicThread()
	    {
		if (musicPlaying)
			GameScreen3.releaseLock();
		musicPlaying = false;
	    }

	public final void showDialog(String title, String item, long amount, byte itemType, int price, int sign)
	    {
		// Only the first call uses title, item, price and sign; later calls before showMessage
		// clears the prompt reuse it and update only the owner fields.
		if (dialogPrompt == null)
			dialogPrompt = new TextInputScreen(this, title, item, price, sign);
		dialogPrompt.ownerId = amount;
		dialogPrompt.ownerType = itemType;
		midlet.setScreen(dialogPrompt);
	    }

	public final void showChatForm(byte i)
	    {
		// The type picks the title only when the form is first built; an existing form is shown
		// unchanged.
		if (chatForm == null)
			switch (i)
			    {
			    case 0:
				chatForm = new ChatForm(this, Strings.texts[238], i);
				break;
			    case 1:
				chatForm = new ChatForm(this, Strings.texts[239], i);
				break;
			    case 2:
				chatForm = new ChatForm(this, Strings.texts[240], i);
				break;
			    case 3:
				chatForm = new ChatForm(this, Strings.texts[241], i);
				break;
			    case 4:
				chatForm = new ChatForm(this, Strings.texts[242], i);
				break;
			    }
		midlet.setScreen(chatForm);
	    }

	public final void openTransfer()
	    {
		if (transferForm == null)
			transferForm = new SendForm(this);
		midlet.setScreen(transferForm);
	    }

	public final void showGuildNameForm()
	    {
		if (guildNameForm == null)
			guildNameForm = new InputForm(this);
		midlet.setScreen(guildNameForm);
	    }

	public final void showNameForm(boolean changed)
	    {
		if (nameForm == null)
			nameForm = new NameInputForm(this, changed);
		midlet.setScreen(nameForm);
	    }

	/**
	 * Runs when a form closes: puts the canvas back in full screen and sends non-empty input by
	 * ms. Kinds 0 to 4 send the text with ms as a byte; 10 to 13 use their own requests; 15 exits
	 * when t is -1 and moves to state 3 when t is positive. Afterwards the HUD menu is reactivated
	 * and every form is dropped, so the next open builds a fresh one.
	 */
	public final void showMessage(String key, long t, int ms)
	    {
		midlet.setScreen(this);
		setFullScreenMode(true);

		if (key != null && key.length() > 0)
		    {
			switch (ms)
			    {
			    case 2:
			    case 0:
			    case 4:
			    case 1:
			    case 3:
				mapView.sendStringByteLong(key, (byte) ms, t);
				break;

			    case 10:
				mapView.sendIdAndName(t, key);
				break;

			    case 11:
				mapView.sendCode(key);
				break;

			    case 12:
				mapView.sendName(key);
				break;

			    case 13:
				mapView.sendChatText(key);
				break;

			    case 15:
				if (t == -1)
				    {
					requestExit();
					break;
				    }

				if (t > 0)
				    {
					screenState = 3;
					setupStep = -1;
					counter = 200000;
					pendingData = new byte[6];
				    }
				break;
			    }
		    }

		ItemMenu item = hud.menu;
		if (item != null)
			item.active = true;

		dialogPrompt = null;
		chatForm = null;
		transferForm = null;
		guildNameForm = null;
		nameForm = null;
	    }

	public final SpriteState wrapTarget(SpriteState cs)
	    {
		return new UnitData(cs);
	    }

	/**
	 * 24 is used until the first map creates tileMap.
	 */
	public final byte getTileHeight()
	    {
		if (tileMap != null)
			return tileMap.tileHeight;
		return 24;
	    }

	public final byte getTileWidth()
	    {
		if (tileMap != null)
			return tileMap.tileWidth;
		return 24;
	    }

	/**
	 * Parses only type 0 in mode 1, into a sprite already on the map; otherwise the bytes are
	 * ignored. Fields are read in fixed order, so that order must match the sender: name, level,
	 * sprite index, hp, max hp, kind, owner, a flag int (bits 0 to 3), turn, grid x, effect, an
	 * image id with a second byte (a frame loads only when the id is positive), then one short per
	 * status icon. Always returns 0.
	 */
	public final int readPlayerData(long onid, int ctype, int mode, byte[] bytes)
	    {
		if (bytes == null)
			return 0;

		if (ctype == 0 && mode == 1)
		    {
			DataStream in = ObjectFactory.newReader();

			in.setBuffer(bytes);

			SpriteActor ss;
			SpriteEntity ps = null;

			if ((ss = worldMap.findSprite(new Long(onid))) != null)
				ps = (SpriteEntity) ss;

			if (ps != null)
			    {
				ps.name = in.readString();
				ps.level = in.readByte();

				ps.spriteIndex = in.readByte();
				ps.hp = in.readShort();
				ps.maxHp = in.readShort();
				ps.kind = in.readByte();
				ps.ownerId = in.readLong();
				int flags = in.readInt();
				ps.hasShield = testBit(flags, 0);
				ps.visible = testBit(flags, 1);
				ps.flipped = testBit(flags, 2);
				ps.hasItem = testBit(flags, 3);
				ps.turn = in.readShort();
				ps.gridX = in.readShort();
				ps.effectType = in.readByte();

				int image = in.readInt();
				byte image2 = in.readByte();
				if (image > 0)
					ps.itemImage = stringTable.loadFrame(image, image2);
				for (int i = 0; i < ps.statusIcons.length; i++)
					ps.statusIcons[i] = in.readShort();
				return 0;
			    }
		    }
		return 0;
	    }

	/**
	 * Example: (5 << 16) | 7 is cell (5, 7).
	 */
	public final void moveToWaypoint(int index)
	    {
		// waypoints are packed as (x << 16) | y
		computeFacing(waypoints[index] >> 16, waypoints[index] & 0xFFFF, worldMap.mapView.cellX, worldMap.mapView.cellY);
	    }

	/**
	 * Stops following once the focus sprite reaches the current waypoint.
	 */
	public final void updateWaypoint()
	    {
		if (followingWaypoints)
		    {
			int x = waypoints[waypointIndex] >> 16;
			int y = waypoints[waypointIndex] & 0xFFFF;
			if (focusSprite.cellX == x && focusSprite.cellY == y)
				followingWaypoints = false;
		    }
	    }

	/**
	 * Sets the direction from (px, py) to (mx, my), clockwise from 0 for straight up (smaller y):
	 * target (6, 3) from (5, 5) gives 1. When both cells are equal the direction is left
	 * unchanged.
	 */
	private void computeFacing(int mx, int my, int px, int py)
	    {
		if (mx == px && my < py)
		    {
			waypointDir = 0;
			return;
		    }
		if (mx > px && my < py)
		    {
			waypointDir = 1;
			return;
		    }
		if (mx > px && my == py)
		    {
			waypointDir = 2;
			return;
		    }
		if (mx > px && my > py)
		    {
			waypointDir = 3;
			return;
		    }
		if (mx == px && my > py)
		    {
			waypointDir = 4;
			return;
		    }
		if (mx < px && my > py)
		    {
			waypointDir = 5;
			return;
		    }
		if (mx < px && my == py)
		    {
			waypointDir = 6;
			return;
		    }
		if (mx < px && my < py)
		    {
			waypointDir = 7;
			return;
		    }
	    }

	/**
	 * Screen position of the bubble beside the player, with view scroll removed, offset by
	 * waypointDir; default covers direction 7 and the unset -1.
	 */
	public final int[] getBubblePosition()
	    {
		switch (waypointDir)
		    {
		    case 0:
			return new int[]
			    {worldMap.mapView.posX - 8 - viewX, worldMap.mapView.posY - viewY - 80 - shzspeed};
		    case 1:
			return new int[]
			    {worldMap.mapView.posX + 24 - viewX + shzspeed,
			        worldMap.mapView.posY - viewY - 75 - shzspeed};
		    case 2:
			return new int[]
			    {worldMap.mapView.posX + 24 - viewX + shzspeed,
			        worldMap.mapView.posY - viewY - 24};
		    case 3:
			return new int[]
			    {worldMap.mapView.posX + 16 - viewX + shzspeed,
			        worldMap.mapView.posY - viewY + shzspeed};
		    case 4:
			return new int[]
			    {worldMap.mapView.posX - 8 - viewX,
			        worldMap.mapView.posY - viewY + 12 + shzspeed};
		    case 5:
			return new int[]
			    {worldMap.mapView.posX - 24 - viewX - shzspeed, worldMap.mapView.posY - viewY + shzspeed};
		    case 6:
			return new int[]
			    {worldMap.mapView.posX - 36 - viewX - shzspeed,
			        worldMap.mapView.posY - viewY - 30};
		    default:
			return new int[]
			    {worldMap.mapView.posX - 36 - viewX - shzspeed,
			        worldMap.mapView.posY - viewY - 75 - shzspeed};
		    }
	    }

	/**
	 * Keeps the text and its digits before the first '.': "1234.5" gives 1234. null gives 0; text
	 * without a '.' is not accepted by substring.
	 */
	public final void setServerTime(String time)
	    {
		tmptimetxt = time;
		if (tmptimetxt != null)
		    {
			int p = tmptimetxt.indexOf(".");
			tmptimenum = Long.parseLong(tmptimetxt.substring(0, p));
		    }
		else
			tmptimenum = 0;
	    }

	public final void showNotice(String title, String content)
	    {
		hud.panelC = hud.createLabeledPanel((short) 998, title);
		setServerTime(content);
		busy = false;
	    }

	public final void setTimeText(String txt)
	    {
		setServerTime(txt);
	    }

	/**
	 * A count of zero or more is followed by that many name and number pairs, which replace the
	 * items of the HUD popup only while it is in state 504; a negative count is followed by a
	 * title shown in a panel. busy is cleared either way.
	 */
	public final void readRewards(DataStream in)
	    {
		int count;

		if ((count = in.readInt()) >= 0)
		    {
			StringIntPair[] pairs = new StringIntPair[count];
			for (int i = 0; i < count; i++)
				pairs[i] = new StringIntPair(in.readString(), in.readInt());
			GameScreen player = hud.popup;
			if (player != null && player.state == 504)
			    {
				player.setState((short) player.tabIndex);
				player.items = pairs;
			    }
		    }
		else
		    {
			String title = in.readString();

			hud.panelC = hud.createLabeledPanel((short) 998, title);
		    }
		busy = false;
	    }

	/**
	 * Reads the same layout as readRewards and applies it the same way.
	 */
	public final void readQuestRewards(DataStream in)
	    {
		int count;

		if ((count = in.readInt()) >= 0)
		    {
			StringIntPair pairs[] = new StringIntPair[count];
			for (int i = 0; i < count; i++)
				pairs[i] = new StringIntPair(in.readString(), in.readInt());
			GameScreen player = hud.popup;
			if (player != null && player.state == 504)
			    {
				player.setState((short) player.tabIndex);
				player.items = pairs;
			    }
		    }
		else
		    {
			String title = in.readString();

			hud.panelC = hud.createLabeledPanel((short) 998, title);
		    }
		busy = false;
	    }

	/**
	 * Returns the first sprite with offset 2 on the given cell, or null.
	 */
	public final SpriteActor findSpriteAt(int column, int row)
	    {
		SpriteActor[] ss;
		if ((ss = worldMap.sprites) == null)
			return null;
		for (int i = 0; i < ss.length; i++)
			if (ss[i] != null && ss[i].offset == 2 && ss[i].cellX == column && ss[i].cellY == row)
				return ss[i];

		return null;
	    }

	public final void showText(String s, int max)
	    {
		pendingText = null;
		if (s != null)
			pendingText = TextUtils.wrapText(s, hud.font, max, max);
	    }

	/**
	 * Without b, a player who already has an item image gets a message and nothing is sent;
	 * otherwise the entry's first attribute pair is set (3022 and 14 without b, 3021 and 9 with
	 * it) before the request goes out.
	 */
	public final void useItemEntry(ClientItem st, boolean b)
	    {
		if (!b)
		    {
			if (worldMap.mapView.itemImage != null)
			  {
				hud.panelB = hud.createLabeledPanel((short) 998, Strings.texts[131]);
				return ;
			  }
			    st.attributes[0][0] = 3022;
			    st.attributes[0][1] = 14;
		    }
		else
		    {
			st.attributes[0][0] = 3021;
			st.attributes[0][1] = 9;
		    }
		mapView.sendLongAndFlag(st.itemType, b);
	    }

	/**
	 * Writes one slot of the player state, indexed by type: currentHp goes to timestamps and maxHp
	 * to data.
	 */
	public final void setPlayerState(byte type, long currentHp, byte flags0, boolean flags1, byte maxHp, long prmid)
	    {
		playerState.timestamps[type] = currentHp;
		playerState.data[type] = maxHp;

		playerState.enabledFlags[type] = flags1;
		playerState.flags[type] = flags0;

		playerState.itemId = prmid;
	    }

	public final void setPlayerFlag(byte hp)
	    {
		playerState.active = true;
		playerState.status = hp;

		worldMap.mapView.engaged = true;
		worldMap.mapView.hasShield = true;
	    }

	/**
	 * When amount and useAnim are equal only the addition applies: itemId 100 with scope 5 becomes
	 * 105.
	 */
	public final void adjustPlayerCounter(byte amount, byte useAnim, long scope, boolean def)
	    {
		playerState.active = false;
		playerState.status = -1;

		worldMap.mapView.engaged = def;

		if (worldMap.mapView.spriteIndex == amount)
			playerState.itemId += scope;
		else if (worldMap.mapView.spriteIndex == useAnim)
			playerState.itemId -= scope;
	    }

	// Test if integer c has bit b set
	public static boolean testBit(int c, int b)
	    {
		byte ret;
		// The unsigned shift lets bit 31 of a negative value test correctly: c = 10, b = 1 gives
		// true.
		if ((ret = (byte) (c >>> b & 1)) == 1)
			return true;
		return false;
	    }

///////////////////////////////////////////////////////////////////////////////
/**
 * Sets bit b of c if val is true
 *
 * @param c integer
 * @param b bit no
 * @param val whether the bit is set
 * @return c with the bit set when val is true
 */	    
	public static int setBit(int c, int b, boolean  val)
	    {
		// Only ever sets: setBit(4, 0, true) is 5, and with val false c comes back unchanged.
		return c | (val ? 1 : 0) << b;
	    }

	public final boolean hasPointerEvents2()
	  {
	    return this.hasPointerEvents();
	  }
	                

	/** Shows text in a message panel over the map. */
	public final void showPopup(String text)
	    {
		hud.panelC = hud.createLabeledPanel((short) 998, text);
	    }

	// Set by the server replies and read by the screens.
	public int[] idList;
	public boolean loading;
	public int menuSource;
	public static boolean showMarkers = true;
	public long shopBalance;
	public Object tutorialTarget;
}
