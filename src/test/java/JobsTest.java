/*
 * Each test starts a fresh headless phone through Phone, with empty storage, then drives
 * GameMidlet as a player would: it chooses commands by label, sends key codes to the GameScreen,
 * paints frames by hand and reads the game back as the int record quickSave writes. Tests that
 * need a given board build it with Phone.game and load it with Phone.play, which stores it as the
 * quick save and loads it as RESUME does. Several tests call hideNotify after PLAY or RESUME so
 * that only painted frames step the game. Settings and high scores carry between starts only
 * through Phone.restart, which keeps the phone's storage.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/**
 * One test a job of the game (../shared/JOBS.md), through GameMidlet as the phone starts it.
 */
public class JobsTest
{
	/**
	 * Set afresh by startPhone before every test; game is the GameScreen owned by the menu, so
	 * steering it steers the game the menu shows.
	 */
	GameMidlet midlet;
	MenuScreen menu;
	GameScreen game;

	@Before
	public void startPhone()
	{
		midlet=Phone.start();
		menu=midlet.menuScreen;
		game=menu.gameScreen;
	}

	/** Counts the tones the game asks the sound device for. */
	static class Tones extends Sound
	{
		int played;
		/**
		 * The frequency and length only need to be valid for the stub constructor, since play is
		 * overridden and never reaches the tone player.
		 */
		Tones() {super(1000, 50L);}
		/**
		 * Each call counts once, whatever the loop count, so a test can tell how many times a
		 * sound was asked for.
		 */
		public void play(int loops) {played++;}
	}

	/** The PLAY command, the timer stopped so that the test steps the game, the first string in. */
	void playFirstString()
	{
		Phone.choose("PLAY");
		assertSame(game, Phone.current());
		game.hideNotify();
		// Lets the events queued by the screen change finish before frames paints, so no step runs
		// outside the test's count.
		Phone.settle();
		// Ten painted steps bring the first string in, which callers check as RESERVED above zero,
		// since Phone.game writes the string's length there.
		Phone.frames(game, 10);
	}

	static String text(Form form, int item)
	{
		// Throws ClassCastException if the item is not a StringItem, for example the TextField of
		// the name entry form.
		return ((StringItem)form.get(item)).getText();
	}

	@Test
	public void startShowsSplashAndMenu()
	{
		assertSame(menu, Phone.current());
		// Compared as sets, so the order in which the menu adds its commands does not matter.
		assertEquals(new HashSet(Arrays.asList("PLAY", "INSTRUCTIONS", "HIGH SCORES", "SETTINGS", "ABOUT", "QUIT")), new HashSet(Phone.labels()));
		// One painted frame of the menu is the splash: a white corner and a blue pixel at the
		// centre.
		Image splash=Phone.frames(menu, 1);
		assertEquals(0xFFFFFF, Phone.pixel(splash, 0, 0));
		assertEquals(0x0000A0, Phone.pixel(splash, menu.getWidth()/2, menu.getHeight()/2));
	}

	@Test
	public void playBringsStringsThatMoveLockAndFollowEachOther()
	{
		playFirstString();
		assertTrue(Phone.field(Phone.state(game), Phone.RESERVED)>0);
		// Presses right as many times as the board has columns, hidden ones included, which is
		// more than the string can move, so it locks and TURNS reaches 1.
		for(int i=0; i<Phone.width; i++) game.keyPressed(Canvas.KEY_NUM6);
		assertEquals(1, Phone.field(Phone.state(game), Phone.TURNS));
		Image board=Phone.frames(game, 2);
		assertTrue(Phone.field(Phone.state(game), Phone.RESERVED)>0);
		// With 9-pixel cells, pixel (4, 40) lies in screen cell (0, 4); it is no longer white once
		// the string has locked there.
		assertTrue(Phone.pixel(board, 4, 4*9+4)!=0xFFFFFF);
	}

	@Test
	public void bombBlinksAndBlastsAroundTheCellItHits()
	{
		// A one-cell string at (10, 10) with blocks at (11, 10), the diagonal (12, 11) and (13,
		// 10), two columns past the block it will hit.
		Phone.play(Phone.game(new int[][]{{10, 10, 13}, {11, 10, 1}, {12, 11, 2}, {13, 10, 3}}, new int[][]{{10, 10}}));
		// The two frames calls run left to right, each painting one step; the same pixel, in
		// screen cell (8, 10), differing between them shows the blink.
		assertTrue(Phone.pixel(Phone.frames(game, 1), 76, 94)!=Phone.pixel(Phone.frames(game, 1), 76, 94));
		game.keyPressed(Canvas.KEY_NUM6);
		Phone.frames(game, 3);
		int[] state=Phone.state(game);
		assertEquals(0, Phone.cell(state, 10, 10));
		assertEquals(0, Phone.cell(state, 11, 10));
		assertEquals(0, Phone.cell(state, 12, 11));
		// The block two columns from the hit cell survives, so the blast reaches only the hit
		// cell's neighbours, the diagonal one included.
		assertEquals(3, Phone.cell(state, 13, 10));
	}

	@Test
	public void zeroPausesAndGoesOn()
	{
		Phone.play(Phone.game(new int[][]{{5, 5, 1}}, new int[][]{{5, 5}}));
		// Phone.play already pressed 0 to let the loaded game go on, so this second press pauses
		// it.
		game.keyPressed(Canvas.KEY_NUM0);
		game.keyPressed(Canvas.KEY_NUM6);
		Image paused=Phone.frames(game, 5);
		int[] state=Phone.state(game);
		// Phone.game writes TIMER as 0, and five frames while paused leave it there; the steer
		// right before them did not move the string either.
		assertEquals(0, Phone.field(state, Phone.TIMER));
		assertEquals(1, Phone.cell(state, 5, 5));
		boolean text=false;
		// Any non-white pixel on this row, just above the middle, stands for the pause text.
		for(int x=0; x<game.getWidth(); x++) text|=Phone.pixel(paused, x, game.getHeight()/2-3)!=0xFFFFFF;
		assertTrue(text);
		game.keyPressed(Canvas.KEY_NUM0);
		Phone.frames(game, 5);
		// Five frames after unpausing raise TIMER from 0 to 5, one per frame.
		assertEquals(5, Phone.field(Phone.state(game), Phone.TIMER));
	}

	@Test
	public void softKeySavesAndResumeBringsTheBoardBackPaused()
	{
		playFirstString();
		int[] before=Phone.state(game);
		// Removes the save that state just wrote, so RESUME can only find the one the soft key
		// writes.
		SingleItemDB.delete("QuickSave");
		// A raw soft-key code; FullCanvas covers the whole screen, so soft keys reach keyPressed
		// rather than commands.
		game.keyPressed(-6);
		Phone.settle();
		assertSame(menu, Phone.current());
		Phone.choose("RESUME");
		assertSame(game, Phone.current());
		game.hideNotify();
		Phone.settle();
		Phone.frames(game, 3);
		// Compares the whole record, grids, queue and the 21 fields; both records pass through
		// quickSave, so the resumed game matches the saved one field for field.
		assertArrayEquals(before, Phone.state(game));

		game.keyPressed(Canvas.KEY_STAR);
		Phone.settle();
		// KEY_STAR leaves the game for a menu that still offers RESUME; with the save deleted,
		// RESUME has nothing to load and the menu stays.
		SingleItemDB.delete("QuickSave");
		Phone.choose("RESUME");
		assertSame(menu, Phone.current());
	}

	@Test
	public void blockedSpawnEndsTheGameAndOkLeadsOn()
	{
		// No string, so Phone.game sets the spawn flag and the first frame spawns one; the block
		// at (2, 4) is where the test expects that spawn to be blocked.
		int[] record=Phone.game(new int[][]{{2, 4, 1}}, new int[0][]);
		Phone.frames(Phone.play(record), 1);
		Phone.settle();
		assertSame(menu, Phone.current());
		assertEquals(Arrays.asList("OK"), Phone.labels());
		// The game-over screen paints its top-left pixel black.
		assertEquals(0, Phone.pixel(Phone.frames(menu, 1), 0, 0));
		Phone.choose("OK");
		assertSame(menu, Phone.current());
		assertTrue(Phone.labels().contains("PLAY"));
	}

	@Test
	public void newHighScoreIsStoredAndShown()
	{
		int[] record=Phone.game(new int[][]{{2, 4, 1}}, new int[0][]);
		// A score of 40 beats the default table of zeros, so after OK the name entry form follows.
		Phone.set(record, Phone.SCORE, 40);
		Phone.frames(Phone.play(record), 1);
		Phone.settle();
		Phone.choose("OK");
		((TextField)((Form)Phone.current()).get(0)).setString("Ann");
		Phone.choose("OK");
		// Each row reads rank, score and name with a trailing newline.
		assertEquals("1. 40 Ann\n", text((Form)Phone.current(), 0));
		assertEquals(40, HighScores.loadHighScores().getScore(0));
		assertEquals("Ann", HighScores.loadHighScores().getName(0));
	}

	@Test
	public void highScoresAreListedAndKeptAcrossStarts()
	{
		Phone.choose("HIGH SCORES");
		Form form=(Form)Phone.current();
		assertEquals(10, form.size());
		// The default table pads every place with score 0 and name "-".
		assertEquals("10. 0 -\n", text(form, 9));
		Phone.choose("BACK");
		assertSame(menu, Phone.current());

		HighScores.loadHighScores().setHighScore(30, "Bo");
		// restart keeps the in-memory storage, so a score stored before it is listed after it.
		Phone.restart();
		Phone.choose("HIGH SCORES");
		assertEquals("1. 30 Bo\n", text((Form)Phone.current(), 0));
	}

	@Test
	public void instructionsShowSevenTexts()
	{
		Phone.choose("INSTRUCTIONS");
		Form form=(Form)Phone.current();
		assertEquals(7, form.size());
		// The seven instruction texts are menu.str entries 16 to 22, shown in that order.
		for(int i=0; i<7; i++) assertEquals(menu.str[16+i], text(form, i));
		Phone.choose("BACK");
		assertSame(menu, Phone.current());
	}

	@Test
	public void settingsAreKeptAcrossStartsAndUsedByTheNextGame()
	{
		Phone.choose("SETTINGS");
		// The sound choice is the settings form's first item; index 1 is Off.
		assertSame(menu.sound, ((Form)Phone.current()).get(0));
		menu.sound.setSelectedIndex(1, true);
		menu.difficulty.setSelectedIndex(4, true);
		menu.level.setSelectedIndex(2, true);
		Phone.choose("BACK");
		// QUIT writes the settings, which the restarted MIDlet reads back.
		Phone.choose("QUIT");
		menu=Phone.restart().menuScreen;
		game=menu.gameScreen;
		assertEquals(1, menu.sound.getSelectedIndex());
		assertEquals(4, menu.difficulty.getSelectedIndex());
		assertEquals(2, menu.level.getSelectedIndex());

		Tones tones=new Tones();
		game.turnSound=tones;
		playFirstString();
		int[] state=Phone.state(game);
		// Difficulty index 4 led to 7 colours and level index 2 to level 6 in the new game's
		// record.
		assertEquals(7, Phone.field(state, Phone.COLOURS));
		assertEquals(6, Phone.field(state, Phone.LEVEL));
		for(int i=0; i<Phone.width; i++) game.keyPressed(Canvas.KEY_NUM6);
		assertEquals(1, Phone.field(Phone.state(game), Phone.TURNS));
		// A turn ended, yet with sound Off the replaced turnSound was never played.
		assertEquals(0, tones.played);
	}

	@Test
	public void aboutShowsVersionAndCopyright()
	{
		Phone.choose("ABOUT");
		String about=text((Form)Phone.current(), 0);
		assertTrue(about.indexOf("Version")>=0 && about.indexOf("Copyright")>=0);
		Phone.choose("BACK");
		assertSame(menu, Phone.current());
	}

	@Test
	public void quitSavesSettingsAndTheRunningGame()
	{
		playFirstString();
		game.keyPressed(-7);
		Phone.settle();
		// Deleted after the soft key, so the quick save found below can only come from QUIT.
		SingleItemDB.delete("QuickSave");
		Phone.choose("QUIT");
		assertNull(GameMidlet.instance);
		assertNotNull(SingleItemDB.load("QuickSave"));
		assertNotNull(SingleItemDB.load("Settings"));
	}

	/**
	 * The timeout bounds the polling below, which waits on the game's own timer.
	 */
	@Test(timeout=20000)
	public void hostPauseHoldsTheGameUntilZero() throws Exception
	{
		Phone.choose("PLAY");
		while(Phone.field(Phone.state(game), Phone.RESERVED)==0) Thread.sleep(50);
		// Paused as the host would pause it; the game must not resume with startApp alone, only on
		// KEY_NUM0.
		midlet.pauseApp();
		Phone.settle();
		int elapsed=Phone.field(Phone.state(game), Phone.TIMER);
		midlet.startApp();
		Thread.sleep(500);
		assertEquals(elapsed, Phone.field(Phone.state(game), Phone.TIMER));
		game.keyPressed(Canvas.KEY_NUM0);
		Thread.sleep(500);
		assertTrue(Phone.field(Phone.state(game), Phone.TIMER)>elapsed);
	}

	@Test
	public void soundsOnPlayAToneWhenBlocksClearAndWhenATurnEnds()
	{
		Tones clear=new Tones(), turn=new Tones();
		game.scoreSound=clear;
		game.turnSound=turn;
		// Three blocks of value 1 in a row at y = 10, and a one-cell string at the top edge, so
		// KEY_NUM2 is blocked, ends the turn and the row clears.
		Phone.play(Phone.game(new int[][]{{10, 10, 1}, {11, 10, 1}, {12, 10, 1}, {15, 0, 2}}, new int[][]{{15, 0}}));
		game.keyPressed(Canvas.KEY_NUM2);
		assertEquals(1, clear.played);
		assertEquals(1, turn.played);
	}

	@Test
	public void languageFileReplacesEveryText() throws Exception
	{
		// The language file goes beside the compiled test class, on the class path, where the
		// MIDlet reads it at start.
		File file=new File(new File(JobsTest.class.getResource("/JobsTest.class").toURI()).getParentFile(), "iso-8859-1.txt");
		// Lines that make the file longer than 2000 bytes, then short ones.
		for(String pad : new String[]{"................................................................", ""})
		{
			FileOutputStream out=new FileOutputStream(file);
			// With the padding, "T10" plus 64 dots and a newline is 68 bytes, and the 33 lines
			// come to 2234 bytes; without it they come to 122.
			for(int i=0; i<33; i++) out.write(("T"+i+pad+"\n").getBytes("ISO8859_1"));
			out.close();
			try
			{
				menu=Phone.start().menuScreen;
			}
			finally
			{
				// Deleted even when the start fails, so no later test starts with these texts.
				file.delete();
			}
			// Each line, its newline dropped, becomes the text at the same index.
			for(int i=0; i<33; i++) assertEquals("T"+i+pad, menu.str[i]);
		}
		assertTrue(Phone.labels().containsAll(Arrays.asList("T0", "T3", "T4", "T5", "T6", "T30")));
		// The command that replaced INSTRUCTIONS opens the form whose first text is entry 16.
		Phone.choose("T4");
		assertEquals("T16", text((Form)Phone.current(), 0));
	}

	@Test
	public void imageHelpersLoadAndCut()
	{
		Image splash=GameMidlet.getImage("splash");
		assertNull(GameMidlet.getImage("missing"));
		Image part=GameMidlet.grabSubImage(splash, 10, 10, 20, 5);
		assertEquals(20, part.getWidth());
		assertEquals(0x0000A0, Phone.pixel(part, 0, 0));
		// One region the helper rejects gives null, and one rejected region makes grabSubImages
		// return null for the whole set.
		assertNull(GameMidlet.grabSubImage(splash, 90, 0, 10, 10));
		assertEquals(2, GameMidlet.grabSubImages(splash, new int[][]{{0, 0, 5, 5}, {5, 5, 5, 5}}).length);
		assertNull(GameMidlet.grabSubImages(splash, new int[][]{{0, 0, 5, 5}, {0, 60, 5, 5}}));
	}

	@Test
	public void resetScoresGivesTheDefaultTable()
	{
		HighScores.loadHighScores().setHighScore(50, "Cy");
		HighScores.resetHighScores();
		// Reset removes the stored table, so loading falls back to the default of zeros and "-".
		assertNull(SingleItemDB.load("HighScores"));
		HighScores scores=HighScores.loadHighScores();
		for(int i=0; i<HighScores.NUM_SCORES; i++)
		{
			assertEquals(0, scores.getScore(i));
			assertEquals("-", scores.getName(i));
		}
	}
}
