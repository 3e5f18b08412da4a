/*
 * Keeps game-wide tuning values, costs and flags in static fields that start with built-in
 * defaults. loadConfig overwrites a large part of them by reading one settings record from a
 * DataStream in a fixed field order. Fields outside that sequence, such as stageData, levelData,
 * soundEnabled and selectedIndex, keep their defaults or values set elsewhere. Because everything
 * is static, every screen reads the same values, and a later load replaces them in place.
 */
package unnamed;

/**
 * ゲームの設定値を保持するクラス
 */
public final class GameConfig {

	public static boolean loaded = false;
	public static byte[] stageData;
	public static byte[][] levelData;

	public static byte maxEnergy = 20;
	public static int goldCap = 5000;
	/**
	 * Default step table; loadConfig replaces it with whatever array the record holds, so its
	 * length is not fixed at five.
	 */
	public static byte[] speedSteps = {1, 3, 5, 8, 10};

	public static byte spawnDelay = 30;
	public static byte jumpHeight = 15;
	public static int scoreLimit = 5000;
	public static short baseHealth = 1000;
	public static short shieldMax = 500;
	public static byte accuracy = 70;
	public static int maxExp = 50000;

	public static short shopPrice = 1000;
	public static short repairCost = 500;
	public static short stepSize = 100;


	public static short reloadTime = 100;


	public static short armorBonus = 50;
	public static short trailLength = 100;


	public static byte[] dropRates = {20, 5, 1, 1, 1, 1};
	public static byte[] capacities = {20, 40, 60, 80, 100};

	public static boolean netEnabled = false;
	/** Sound on or off: the launcher's answer at its start, and the settings toggle. */
	public static boolean soundEnabled = true;
	public static short minSpeed = 10;
	public static short maxSpeed = 200;
	public static short cooldownLimit = 100;
	public static byte maxLives = 7;
	public static int hintCount = 50;

	/**
	 * Null until loadConfig runs, then a fresh three-entry array on each load.
	 */
	public static int[] bonusTable;
	public static int startGold = 2000;
	public static int comboWindow = 20;

	public static int versionCode = 30018;
	public static int pointsPerKill = 1000;
	public static boolean autoSave = true;

	public static short frameLimit = 30;
	public static short timeLimit = 60;
	public static short respawnTime = 30;

	public static int selectedIndex = 0;
	public static int stageCount = 9;
	public static int rankPoints;

	public static boolean paused;
	/** Set by the record: the NPC menu of kind 8 then offers the lottery (1045, 1046). */
	public static boolean dirty;

	// 設定読み込み
	public static void loadConfig(DataStream r) {
		// The reads must stay in exactly this order and width: each value is taken from the
		// position right after the previous one, so adding, removing or resizing a read shifts
		// every later field.
		maxEnergy = r.readByte();
		goldCap = r.readInt();
		// Values read and discarded here and below still advance the stream past their bytes,
		// which keeps the following fields aligned.
		r.readInt();
		r.readShort();
		speedSteps = r.readBytes();

		r.readByte();
		r.readShort();
		spawnDelay = r.readByte();
		jumpHeight = r.readByte();
		scoreLimit = r.readInt();
		baseHealth = r.readShort();
		shieldMax = r.readShort();
		accuracy = r.readByte();
		maxExp = r.readInt();
		shopPrice = r.readShort();
		repairCost = r.readShort();
		stepSize = r.readShort();
		reloadTime = r.readShort();
		armorBonus = r.readShort();

		r.readShort();

		trailLength = r.readShort();
		dropRates = r.readBytes();
		capacities = r.readBytes();

		netEnabled = r.readBoolean();
		minSpeed = r.readShort();
		maxSpeed = r.readShort();
		maxLives = r.readByte();
		r.readInt();
		hintCount = r.readInt();

		bonusTable = new int[3];
		bonusTable[0] = r.readInt();
		bonusTable[1] = r.readInt();
		bonusTable[2] = r.readInt();

		startGold = r.readInt();
		comboWindow = r.readInt();
		r.readInt();
		r.readInt();
		versionCode = r.readInt();
		pointsPerKill = r.readInt();
		autoSave = r.readBoolean();
		frameLimit = r.readShort();
		timeLimit = r.readShort();
		respawnTime = r.readShort();
		stageCount = r.readInt();
		cooldownLimit = r.readShort();
		r.readInt();

		// The record ends with these three values; paused and dirty are reloaded too, so a new
		// load sets them to what the record says.
		paused = r.readBoolean();
		rankPoints = r.readInt();
		dirty = r.readBoolean();
	}

	// Costs, levels and names the screens read. loadConfig does not send them, so they keep
	// these values.
	public static int houseCost = 10000, minFunds = 1000, pkLevel = 20, requiredMoney = 1000, transferFee = 100;
	public static int resetCost = 1000, maxPoints = 100, exchangeItemType, guildFee = 1000, storeFee = 10, minLevel = 10;
	public static int unitPrice = 10, smallUpgradeCost = 5000, largeUpgradeCost = 20000, minJoinLevel = 10, baseFee = 100;
	public static int attackInterval = 1000, maxPower = 5000;
	public static String promptText, promptTitle;
}
