/*
 * Each test starts a new phone with sound Off, lays out a board with Phone.game, loads it with
 * Phone.play, sends single key presses and reads cells and fields back through Phone.state.
 * Results are checked right after the key presses, except where a test paints frames itself to let
 * the timer act. Cleared cells show as 21 in the record, and lockOn ends a turn so that the board
 * is matched.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules and branches the jobs rest on, on boards set up as quick saves.
 */
public class RulesTest
{
	GameMidlet midlet;
	GameScreen game;

	@Before
	public void startPhone()
	{
		midlet=Phone.start();
		game=midlet.menuScreen.gameScreen;
		// Sounds Off: the game's tones have a test of their own.
		midlet.menuScreen.sound.setSelectedIndex(1, true);
	}

	/** Locks a one-block string at the bottom edge, so that the board is matched. */
	int[] lockOn(int[][] cells)
	{
		// A copy with one spare slot, so the caller's array is left as it is.
		int[][] board=Arrays.copyOf(cells, cells.length+1);
		board[cells.length]=new int[]{10, Phone.height-1, 5};
		Phone.play(Phone.game(board, new int[][]{{10, Phone.height-1}}));
		// Down from the bottom row is blocked, which ends the turn and locks the string.
		game.keyPressed(game.getKeyCode(Canvas.DOWN));
		return Phone.state(game);
	}

	@Test
	public void linesOfThreeClearInFourDirectionsAndScoreEachCellOnce()
	{
		int[][] lines={{3, 2, 1}, {4, 2, 1}, {5, 2, 1}, {8, 2, 2}, {8, 3, 2}, {8, 4, 2},
				{11, 2, 3}, {12, 3, 3}, {13, 4, 3}, {16, 4, 4}, {17, 3, 4}, {18, 2, 4}};
		int[] state=lockOn(lines);
		for(int i=0; i<lines.length; i++) assertEquals(21, Phone.cell(state, lines[i][0], lines[i][1]));
		// SCORE_BY_COUNT[12] * BONUS_MULT[7-3]
		assertEquals(45*11, Phone.field(state, Phone.SCORE));

		state=lockOn(new int[][]{{3, 10, 1}, {4, 10, 1}, {5, 10, 1}, {4, 9, 1}, {4, 11, 1}});
		// A plus of five cells: (4, 10) belongs to both lines yet counts once, scoring 10 times
		// the same 11.
		assertEquals(10*11, Phone.field(state, Phone.SCORE));
	}

	@Test
	public void headNeverTurnsStraightBackUnlessAlone()
	{
		Phone.play(Phone.game(new int[][]{{6, 6, 1}, {5, 6, 2}, {4, 6, 3}}, new int[][]{{6, 6}, {5, 6}, {4, 6}}));
		// Left would send the head back into its own second cell, so nothing moves: RESERVED is
		// still 3 and the head still at (6, 6).
		game.keyPressed(game.getKeyCode(Canvas.LEFT));
		int[] state=Phone.state(game);
		assertEquals(3, Phone.field(state, Phone.RESERVED));
		assertEquals(1, Phone.cell(state, 6, 6));
		game.keyPressed(game.getKeyCode(Canvas.UP));
		state=Phone.state(game);
		assertEquals(1, Phone.cell(state, 6, 5));
		assertEquals(2, Phone.cell(state, 6, 6));
		assertEquals(3, Phone.cell(state, 5, 6));
		// Up moves the head to (6, 5), each cell takes the place of the one ahead, and the tail's
		// old cell (4, 6) empties.
		assertEquals(0, Phone.cell(state, 4, 6));

		Phone.play(Phone.game(new int[][]{{10, 10, 1}}, new int[][]{{10, 10}}));
		// A one-cell string may reverse: it goes left to (9, 10).
		game.keyPressed(Canvas.KEY_NUM4);
		assertEquals(1, Phone.cell(Phone.state(game), 9, 10));
	}

	@Test
	public void turnEndsOnABlockedHeadOrWhenTheTimeRunsOut()
	{
		int[][] cells={{6, 1, 1}, {5, 1, 2}, {4, 1, 3}};
		int[][] string={{6, 1}, {5, 1}, {4, 1}};
		Phone.play(Phone.game(cells, string));
		game.keyPressed(Canvas.KEY_NUM2);
		// The first press reaches row 0; the second is blocked, which ends the turn with the head
		// at (6, 0).
		game.keyPressed(Canvas.KEY_NUM2);
		int[] state=Phone.state(game);
		assertEquals(1, Phone.field(state, Phone.TURNS));
		assertEquals(0, Phone.field(state, Phone.RESERVED));
		assertEquals(1, Phone.cell(state, 6, 0));
		assertEquals(3, Phone.cell(state, 5, 1));

		int[] record=Phone.game(cells, string);
		// Phone.game writes 200 in the field after TIMER; from 199 one frame runs the time out,
		// ending the turn with the string where it stood.
		Phone.set(record, Phone.TIMER, 199);
		Phone.frames(Phone.play(record), 1);
		state=Phone.state(game);
		assertEquals(1, Phone.field(state, Phone.TURNS));
		assertEquals(3, Phone.cell(state, 4, 1));
	}

	@Test
	public void bonusPiecesBlastAroundTheCellTheyHit()
	{
		// {bonus, a block it clears, a block it leaves}, the bonus hitting the block at (11, 10)
		int[][] cases={{15, 13, 12, 14, 10}, {17, 11, 0, 12, 0}, {19, 20, 10, 20, 11}};
		for(int i=0; i<cases.length; i++)
		{
			int[] c=cases[i];
			// The bonus is the string's only cell; KEY_NUM6 drives it into (11, 10).
			Phone.play(Phone.game(new int[][]{{10, 10, c[0]}, {11, 10, 1}, {c[1], c[2], 2}, {c[3], c[4], 3}}, new int[][]{{10, 10}}));
			game.keyPressed(Canvas.KEY_NUM6);
			int[] state=Phone.state(game);
			assertEquals(21, Phone.cell(state, 11, 10));
			assertEquals(21, Phone.cell(state, c[1], c[2]));
			assertEquals(3, Phone.cell(state, c[3], c[4]));
		}
	}

	@Test
	public void tenTurnsRaiseTheLevelAndAStringLeftHiddenEndsTheGame()
	{
		int[] record=Phone.game(new int[][]{{10, 0, 1}}, new int[][]{{10, 0}});
		// A tenth turn, ended by a blocked move up from row 0, sets TURNS back to 0 and raises
		// LEVEL from 0 to 1.
		Phone.set(record, Phone.TURNS, 9);
		Phone.play(record);
		game.keyPressed(Canvas.KEY_NUM2);
		int[] state=Phone.state(game);
		assertEquals(0, Phone.field(state, Phone.TURNS));
		assertEquals(1, Phone.field(state, Phone.LEVEL));

		// The string's last two cells lie in column 1; when the timer ends this turn the game
		// ends, leaving only OK.
		record=Phone.game(new int[][]{{2, 4, 1}, {1, 4, 2}, {1, 3, 3}}, new int[][]{{2, 4}, {1, 4}, {1, 3}});
		Phone.set(record, Phone.TIMER, 199);
		Phone.frames(Phone.play(record), 1);
		Phone.settle();
		assertEquals(Arrays.asList("OK"), Phone.labels());
	}

	@Test
	public void highScoresKeepOrderAndShortNames()
	{
		HighScores scores=HighScores.loadHighScores();
		for(int s=10; s<=100; s+=10) scores.setHighScore(s, "n"+s);
		// A tie with the lowest score is not placed.
		assertFalse(scores.setHighScore(10, "tie"));
		// 55 takes place 5 and pushes 10 off the table; the name is cut to ten characters.
		assertTrue(scores.setHighScore(55, "ABCDEFGHIJKLM"));
		scores=HighScores.loadHighScores();
		int[] expected={100, 90, 80, 70, 60, 55, 50, 40, 30, 20};
		for(int i=0; i<expected.length; i++) assertEquals(expected[i], scores.getScore(i));
		assertEquals("ABCDEFGHIJ", scores.getName(5));
		assertEquals("n20", scores.getName(9));

		// Three bytes that are no table make loading fall back to the default.
		SingleItemDB.save("HighScores", new byte[]{1, 2, 3});
		assertEquals("-", HighScores.loadHighScores().getName(0));
	}
}
