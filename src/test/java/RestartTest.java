/*
 * Both tests end the MIDlet, and NAME_ASCENDING runs job17 before job20. job20 starts the game
 * again with startAtMenu. The file record stores share one home for the whole JVM, so a saved
 * table and saved options must be loaded again on the next start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestartTest extends Phone {
	@BeforeClass
	public static void startPhone() throws Exception {
		startAtMenu();
	}

	/** Waits for the MIDlet to be destroyed after the closing screen; returns how long that took. */
	private static long awaitDestroyed() {
		TopGun2 midlet = game.midlet;
		long start = System.currentTimeMillis();
		// The midlet is captured first, because its canvas becomes null once it is destroyed.
		await("the MIDlet destroyed", () -> midlet.canvas == null);
		return System.currentTimeMillis() - start;
	}

	@Test
	public void job17SairAsksThenClosesStopsTheMusicAndDestroysTheMidlet() {
		menu(5);
		await("the exit question", () -> game.gameState == 24);
		key(BACK);
		assertEquals(9, game.gameState);
		// Declining the question returns to the menu with the cursor on item 5.
		assertEquals("Não puts the cursor on sair", 5, game.cursor);
		key(SELECT);
		// The first SELECT asks again and the second confirms, which opens the closing screen
		// (state 22).
		key(SELECT);
		assertEquals(22, game.gameState);
		// 2500 ms leaves slack below the three seconds.
		assertTrue("after three seconds", awaitDestroyed() >= 2500);
		assertFalse(game.music.running);
		assertEquals(-1, game.music.currentTrack);
	}

	@Test
	public void job20SettingsAndScoresSurviveARestart() throws Exception {
		startAtMenu();
		setOptions(false, false);
		assertFalse(game.autoFire);
		assertFalse(game.soundOn);

		// 5000 beats the default top score of 2500, so it takes slot 0.
		gameOverWith(5000);
		await("initials", () -> game.gameState == 19);
		confirmInitials();

		newGame(0);
		key(POUND);
		// UP from row 0 wraps to the last row, deixar jogo.
		key(UP);
		key(SELECT);
		assertEquals("deixar jogo asks", 23, game.gameState);
		key(SELECT);
		awaitDestroyed();

		startAtMenu();
		// These values come only from the records saved before the restart.
		await("the saved table and options loaded", () -> game.highScores[0] == 5000 && !game.autoFire && !game.soundOn);
	}
}
