/*
 * One game serves every test here, started with a version line and the frame attribute 100. Each
 * test opens a screen from the main menu and returns to it. The tests cover wrapping of the menu
 * cursor, the screen each item opens, page flipping in the table, help and about, and the
 * descriptor values. They also check that options stay pending until saved to the two-byte Options
 * record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends Phone {
	@BeforeClass
	public static void startPhone() throws Exception {
		// Unlike startAtMenu, this start also passes a version line, which job21 checks.
		start("MIDlet-Version: 4.5.6", "10: 100");
		await("the intro prompt", () -> game.subState >= 25);
		// No wait for state 9 follows here, because menu() waits for it in each test.
		key(FIRE);
	}

	@Test
	public void job02MenuWrapsAndOpensEachItem() {
		menu(0);
		key(BACK);
		await("the main menu", () -> game.gameState == 9);
		key(UP);
		// UP from item 0 wraps to the last of six items.
		assertEquals(5, game.cursor);
		key(DOWN);
		assertEquals(0, game.cursor);

		// screens[i] is the state that item i opens. For example, item 1 opens 20, the table used
		// by job12.
		int[] screens = {11, 20, 14, 10, 15, 24};
		for (int item = 0; item < screens.length; item++) {
			final int screen = screens[item];
			menu(item);
			await("screen " + screen, () -> game.gameState == screen);
			key(BACK);
			await("the main menu", () -> game.gameState == 9);
		}
	}

	@Test
	public void job12HighScoreTableFlipsAndReturns() {
		menu(1);
		await("the table", () -> game.gameState == 20);
		key(SELECT);
		key(FIRE);
		assertEquals("select flips pages of the table", 20, game.gameState);
		key(BACK);
		await("the main menu", () -> game.gameState == 9);
	}

	@Test
	public void job13OptionsArePendingUntilSavedAndBackDiscardsThem() {
		menu(2);
		await("options", () -> game.gameState == 14);
		key(UP);
		// The options screen has four rows, so UP from row 0 wraps to 3.
		assertEquals("rows wrap", 3, game.cursor);
		key(DOWN);
		assertEquals(0, game.cursor);
		key(RIGHT);
		assertFalse(game.pendingAutoFire);
		// RIGHT changes only the pending value. autoFire changes only when saved.
		assertTrue("auto-fire stays on while pending", game.autoFire);
		key(BACK);
		await("the main menu", () -> game.gameState == 9);
		assertTrue("back discards", game.autoFire);

		// Saving writes autoFire then sound as 0 or 1 bytes to the Options record.
		setOptions(false, false);
		assertFalse(game.autoFire);
		assertFalse(game.soundOn);
		await("Options saved as 0 0", () -> Arrays.equals(new byte[] {0, 0}, record("Options")));

		// Turns both back on for the other tests that share this game.
		setOptions(true, true);
		await("Options saved as 1 1", () -> Arrays.equals(new byte[] {1, 1}, record("Options")));
	}

	@Test
	public void job15HelpHasTwoPages() {
		menu(3);
		await("help", () -> game.gameState == 10);
		assertEquals(0, game.subState);
		key(SELECT);
		assertEquals(1, game.subState);
		key(FIRE);
		assertEquals(0, game.subState);
		key(BACK);
		await("the main menu", () -> game.gameState == 9);
	}

	@Test
	public void job16AboutCyclesThreePages() {
		menu(4);
		await("about", () -> game.gameState == 15);
		for (int page = 1; page <= 3; page++) {
			key(SELECT);
			assertEquals(page % 3, game.subState);
		}
		key(BACK);
		await("the main menu", () -> game.gameState == 9);
	}

	@Test
	public void job21DescriptorSetsVersionAndFrameTime() throws Exception {
		assertEquals("4.5.6", game.version);
		// 100 frames a second gives 1000 / 100 = 10 ms.
		assertEquals(10, game.frameDelay);
		int frames = game.frameCounter;
		Thread.sleep(1000);
		// Only more than 30 frames are required, which leaves slack for scheduling. At the default
		// 100 ms, about 10 would pass.
		assertTrue("100 frames a second, not the default 10", game.frameCounter - frames > 30);
	}
}
