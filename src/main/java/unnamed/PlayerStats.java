/*
 * Holds the player's persistent profile and a snapshot of an interrupted match in static fields.
 * The profile is coins, three stat levels with progress toward the next level, and tournament
 * points; the snapshot is both sides' scores and frames won, the turn phase, input flags and the
 * position and on-table state of 17 balls. Gameplay code fills the snapshot through captureState
 * and clears it through clearCursor or resetState, each of which then calls Achievements.commit.
 * saveState and loadState move every field through Achievements in one fixed order, and
 * computeSize restores defaults while totalling the bytes that order occupies.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

public final class PlayerStats
{
	/**
	 * Running total built only by computeSize; it stays zero until that method runs.
	 */
	private static int byteCount;
	/**
	 * Three stat levels, starting at 10 and capped at 100 by addStat, indexed by the stat argument
	 * of addStat.
	 */
	public static int[] statLevels;
	/**
	 * Points toward the next level of each stat; addStat converts them into a level each time they
	 * pass 100.
	 */
	public static int[] statProgress;
	public static int tournamentPoints;
	public static int coins;
	public static int savedGameMode;
	public static int savedSide;
	public static int flags;
	public static int[] savedScores;
	public static int[] savedFramesWon;
	public static int savedTurnPhase;
	public static int inputFlags;
	public static int savedBallMask;
	public static int[] savedBallX;
	public static int[] savedBallY;
	public static boolean[] savedBallOnTable;

	static
	{
		PlayerStats.byteCount = 0;
		PlayerStats.statLevels = new int[] { 10, 10, 10 };
		PlayerStats.statProgress = new int[] { 0, 0, 0 };
		PlayerStats.tournamentPoints = 0;
		PlayerStats.coins = 0;
		PlayerStats.savedGameMode = 0;
		PlayerStats.savedSide = 0;
		PlayerStats.flags = 0;
		PlayerStats.savedScores = new int[2];
		PlayerStats.savedFramesWon = new int[2];
		// Starts at -1 here, but computeSize sets it to 4 and resetState leaves it unchanged.
		PlayerStats.savedTurnPhase = -1;
		PlayerStats.inputFlags = -1;
		PlayerStats.savedBallMask = 0;
		// One entry for each of 17 balls; the loops in captureState, saveState, loadState and
		// computeSize all assume this length.
		PlayerStats.savedBallX = new int[17];
		PlayerStats.savedBallY = new int[17];
		PlayerStats.savedBallOnTable = new boolean[17];
	}

	/**
	 * Adds amount to one stat's progress and turns each full 100 beyond that into a level,
	 * returning true if the loop ran at least once. A stat already at level 100 is left alone and
	 * returns false. Example: level 10 with progress 90 plus 150 gives 240, then level 11 with
	 * 140, then level 12 with 40, returning true. Progress of exactly 100 does not level up,
	 * because the loop needs more than 100.
	 */
	public static final boolean addStat(final int stat, final int amount)
	{
		if (PlayerStats.statLevels[stat] == 100)
		{
			return false;
		}
		PlayerStats.statProgress[stat] += amount;
		boolean levelledUp = false;
		while (PlayerStats.statProgress[stat] > 100)
		{
			levelledUp = true;
			// If the cap of 100 is reached partway through, tryLevelUp fails on the next pass and
			// the leftover progress is zeroed, which also ends the loop.
			if (!tryLevelUp(stat))
			{
				PlayerStats.statProgress[stat] = 0;
			}
			else
			{
				PlayerStats.statProgress[stat] -= 100;
			}
		}
		// Commits after every add on a stat below the cap, whether or not a level was gained.
		Achievements.commit();
		return levelledUp;
	}

	private static boolean tryLevelUp(final int stat)
	{
		if (PlayerStats.statLevels[stat] < 100)
		{
			++PlayerStats.statLevels[stat];
			return true;
		}
		return false;
	}

	/**
	 * Reads every field back in exactly the order saveState writes them. Any field added, removed
	 * or moved must change in both methods and in computeSize's byte count, or every later field
	 * is read from the wrong place.
	 */
	public static final void loadState()
	{
		PlayerStats.coins = Achievements.readInt();
		PlayerStats.savedGameMode = Achievements.readInt();
		PlayerStats.savedSide = Achievements.readByte();
		PlayerStats.flags = Achievements.readByte();
		PlayerStats.savedScores[0] = Achievements.readInt();
		PlayerStats.savedScores[1] = Achievements.readInt();
		PlayerStats.savedFramesWon[0] = Achievements.readInt();
		PlayerStats.savedFramesWon[1] = Achievements.readInt();
		PlayerStats.savedTurnPhase = Achievements.readByte();
		PlayerStats.inputFlags = Achievements.readInt();
		PlayerStats.savedBallMask = Achievements.readInt();
		for (int i = 0; i < 17; ++i)
		{
			PlayerStats.savedBallX[i] = Achievements.readInt();
			PlayerStats.savedBallY[i] = Achievements.readInt();
			PlayerStats.savedBallOnTable[i] = Achievements.readBoolean();
		}
		for (int j = 0; j < 3; ++j)
		{
			PlayerStats.statLevels[j] = Achievements.readInt();
			PlayerStats.statProgress[j] = Achievements.readInt();
		}
		PlayerStats.tournamentPoints = Achievements.readInt();
		// When WSC20093D.persistent is set and WSC20093D.storageState is 0, computeSize then
		// overwrites everything just read with defaults.
		if (WSC20093D.persistent && WSC20093D.storageState == 0)
		{
			computeSize();
		}
	}

	/**
	 * The field order and sizes here match computeSize's total of 216 bytes: 17 × 9 for the balls,
	 * 35 for the match fields, 24 for the stats and 4 for tournament points.
	 */
	public static final void saveState()
	{
		Achievements.writeInt(PlayerStats.coins, false);
		Achievements.writeInt(PlayerStats.savedGameMode, false);
		// Side, flags and turn phase are cast to byte, so only their low 8 bits are stored;
		// loadState reads them back with readByte.
		Achievements.writeByte((byte)PlayerStats.savedSide, false);
		Achievements.writeByte((byte)PlayerStats.flags, false);
		Achievements.writeInt(PlayerStats.savedScores[0], false);
		Achievements.writeInt(PlayerStats.savedScores[1], false);
		Achievements.writeInt(PlayerStats.savedFramesWon[0], false);
		Achievements.writeInt(PlayerStats.savedFramesWon[1], false);
		Achievements.writeByte((byte)PlayerStats.savedTurnPhase, false);
		Achievements.writeInt(PlayerStats.inputFlags, false);
		Achievements.writeInt(PlayerStats.savedBallMask, false);
		for (int i = 0; i < 17; ++i)
		{
			Achievements.writeInt(PlayerStats.savedBallX[i], false);
			Achievements.writeInt(PlayerStats.savedBallY[i], false);
			Achievements.writeBoolean(PlayerStats.savedBallOnTable[i], false);
		}
		for (int j = 0; j < 3; ++j)
		{
			Achievements.writeInt(PlayerStats.statLevels[j], false);
			Achievements.writeInt(PlayerStats.statProgress[j], false);
		}
		Achievements.writeInt(PlayerStats.tournamentPoints, false);
	}

	/**
	 * Marks the match as saved. Only when BallSet.rackType is 0 does it then zero both sides'
	 * scores and frames won and commit; ball positions and the rest of the snapshot are kept.
	 */
	public static final void clearCursor()
	{
		GameOptions.matchSaved = true;
		if (BallSet.rackType != 0)
		{
			return;
		}
		PlayerStats.savedScores[0] = 0;
		PlayerStats.savedScores[1] = 0;
		PlayerStats.savedFramesWon[0] = 0;
		PlayerStats.savedFramesWon[1] = 0;
		Achievements.commit();
	}

	/**
	 * Snapshots the current match into the saved fields and commits, but only when
	 * BallSet.rackType is 0; GameOptions.matchSaved becomes true either way. balls must hold at
	 * least 17 entries, and frameScores and framesWon at least two each.
	 */
	public static final void captureState(final Ball[] balls, final int side, final int[] frameScores, final int[] framesWon, final int turnPhase, final MenuItemState menuItemState, final int ballMask, final int gameMode)
	{
		GameOptions.matchSaved = true;
		if (BallSet.rackType != 0)
		{
			return;
		}
		boolean active = false;
		for (int i = 0; i < 17; ++i)
		{
			// A ball counts as on the table when its z is above -5.46875. The flag is reset after
			// each ball so that one ball's result does not carry into the next.
			if (balls[i].position.z > -5.46875f)
			{
				active = true;
			}
			// Stores the integer x and y from getPositionFixed rather than the float position.
			PlayerStats.savedBallX[i] = balls[i].getPositionFixed().x;
			PlayerStats.savedBallY[i] = balls[i].getPositionFixed().y;
			PlayerStats.savedBallOnTable[i] = active;
			active = false;
		}
		PlayerStats.savedScores[0] = frameScores[0];
		PlayerStats.savedScores[1] = frameScores[1];
		PlayerStats.savedFramesWon[0] = framesWon[0];
		PlayerStats.savedFramesWon[1] = framesWon[1];
		PlayerStats.savedGameMode = gameMode;
		PlayerStats.savedSide = side;
		PlayerStats.savedTurnPhase = turnPhase;
		PlayerStats.inputFlags = menuItemState.flags;
		// A pending packet takes precedence: its bit is added and the replay check is skipped. At
		// most one of the two bits is added, on top of whatever menuItemState.flags already held.
		if (Platform.getPendingPacket() != null)
		{
			PlayerStats.inputFlags |= 0x8000000;
		}
		else if (Platform.hasReplay())
		{
			PlayerStats.inputFlags |= 0x40000;
		}
		PlayerStats.savedBallMask = ballMask;
		Achievements.commit();
	}

	/**
	 * Clears the snapshot to its defaults, putting every ball at 0,0 and marking it on the table,
	 * and sets savedGameMode to 3. Unlike computeSize, it also clears GameOptions.matchSaved and
	 * leaves the stats, tournament points, turn phase, input flags and ball mask untouched.
	 */
	public static final void resetState()
	{
		GameOptions.matchSaved = false;
		for (int i = 0; i < 17; ++i)
		{
			PlayerStats.savedBallX[i] = 0;
			PlayerStats.savedBallY[i] = 0;
			PlayerStats.savedBallOnTable[i] = true;
		}
		PlayerStats.coins = 0;
		PlayerStats.savedGameMode = 3;
		PlayerStats.savedSide = 0;
		PlayerStats.flags = 0;
		PlayerStats.savedScores[0] = 0;
		PlayerStats.savedScores[1] = 0;
		PlayerStats.savedFramesWon[0] = 0;
		PlayerStats.savedFramesWon[1] = 0;
		Achievements.commit();
	}

	/**
	 * Fills scrollableGroup with one tournament round: a title, a best-of line, then each of
	 * Tournament.ROUND_SIZES[round] matches. The title string index is 44 - (4 - round), which is
	 * 40 + round, so round 0 uses string 40 and round 3 uses string 43.
	 */
	public static final void buildStatsPage(final ScrollableGroup scrollableGroup, final int round)
	{
		final int matchCount = Tournament.ROUND_SIZES[round];
		final int columnWidth = scrollableGroup.imageWidth * 90 / 100;
		// Anchors 17, 20 and 24 are paired with an x at the centre, the left edge and the right
		// edge, matching the MIDP Graphics values HCENTER|TOP, LEFT|TOP and RIGHT|TOP.
		TextEditor child;
		(child = new TextEditor(scrollableGroup.imageWidth >> 1, 0, columnWidth, BitmapFont.lineHeight, 17, false, false)).setText(BitmapFont.getString(44 - (4 - round)));
		scrollableGroup.addChild(child, false);
		final int[] bestOf = { Tournament.BEST_OF[round] };
		(child = new TextEditor(scrollableGroup.imageWidth >> 1, 0, columnWidth, BitmapFont.lineHeight, 17, false, false)).setText(BitmapFont.formatWithInts(131, bestOf));
		scrollableGroup.addChild(child, false);
		for (int i = 0; i < matchCount; ++i)
		{
			// Each match adds a name on the left and then its score on the right with a y of -1,
			// which ScrollableGroup.isReady treats as sharing the name's row. The score is a
			// single character, the result added to 48 ('0'), and a negative result shows as 0.
			final Slot slot = Tournament.getSlot(round, i);
			(child = new TextEditor(0, BitmapFont.lineHeight, columnWidth, BitmapFont.lineHeight, 20, false, false)).setText(Avatars.getPlayerName(slot.players[0]));
			scrollableGroup.addChild(child, false);
			(child = new TextEditor(scrollableGroup.imageWidth, -1, columnWidth, BitmapFont.lineHeight, 24, false, false)).setText(new char[] { (char)(((slot.results[0] >= 0) ? slot.results[0] : 0) + 48) });
			scrollableGroup.addChild(child, false);
			(child = new TextEditor(0, 0, columnWidth, BitmapFont.lineHeight, 20, false, false)).setText(Avatars.getPlayerName(slot.players[1]));
			scrollableGroup.addChild(child, false);
			(child = new TextEditor(scrollableGroup.imageWidth, -1, columnWidth, BitmapFont.lineHeight, 24, false, false)).setText(new char[] { (char)(((slot.results[1] >= 0) ? slot.results[1] : 0) + 48) });
			scrollableGroup.addChild(child, false);
		}
	}

	// Resets the saved state to its defaults and returns the size of that state in bytes.
	public static final int computeSize()
	{
		PlayerStats.byteCount = 0;
		for (int i = 0; i < 17; ++i)
		{
			PlayerStats.savedBallX[i] = 0;
			PlayerStats.byteCount += 4;
			PlayerStats.savedBallY[i] = 0;
			PlayerStats.byteCount += 4;
			PlayerStats.savedBallOnTable[i] = true;
			++PlayerStats.byteCount;
		}
		PlayerStats.coins = 0;
		PlayerStats.byteCount += 4;
		PlayerStats.savedGameMode = 3;
		PlayerStats.byteCount += 4;
		PlayerStats.savedSide = 0;
		++PlayerStats.byteCount;
		PlayerStats.flags = 0;
		++PlayerStats.byteCount;
		PlayerStats.savedScores[0] = 0;
		PlayerStats.byteCount += 4;
		PlayerStats.savedScores[1] = 0;
		PlayerStats.byteCount += 4;
		PlayerStats.savedFramesWon[0] = 0;
		PlayerStats.byteCount += 4;
		PlayerStats.savedFramesWon[1] = 0;
		PlayerStats.byteCount += 4;
		PlayerStats.savedTurnPhase = 4;
		++PlayerStats.byteCount;
		PlayerStats.inputFlags = -1;
		PlayerStats.byteCount += 4;
		PlayerStats.savedBallMask = 0;
		PlayerStats.byteCount += 4;
		for (int j = 0; j < 3; ++j)
		{
			PlayerStats.statLevels[j] = 10;
			PlayerStats.statProgress[j] = 0;
			PlayerStats.byteCount += 8;
		}
		PlayerStats.tournamentPoints = 0;
		PlayerStats.byteCount += 4;
		return PlayerStats.byteCount;
	}
}
