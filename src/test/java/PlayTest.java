/*
 * Exercises play on one game started once. Most tests start a new round from the menu and end with
 * quitToMenu, so whichever test runs next finds the main menu. The areas covered are pilot select,
 * movement, firing, hits and the HUD bar, bombs, power-ups, the pause menu, music, and hiding the
 * canvas. Tests that change options on the shared game change them back before they finish, such
 * as toggleAutoFire run twice and sound toggled back on. Several tests jump the level clock with
 * skipTo to reach the carriers or the boss wings without waiting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest extends Phone {
	@BeforeClass
	public static void startPhone() throws Exception {
		startAtMenu();
	}

	@Test
	public void job03PilotSelectTogglesAndStartsLevelOneWithThatPlane() {
		menu(0);
		await("pilot select", () -> game.gameState == 11);
		int[] directions = {RIGHT, UP, LEFT, DOWN};
		for (int i = 0; i < directions.length; i++) {
			key(directions[i]);
			// Each of the four directions toggles between the two pilots, so the cursor goes 1, 0,
			// 1, 0.
			assertEquals((i + 1) % 2, game.cursor);
		}
		key(BACK);
		await("the main menu", () -> game.gameState == 9);

		// newGame(1) presses RIGHT once to pick pilot 1, the plane that job04 drives.
		newGame(1);
		assertEquals(1, game.level);
		assertEquals(1, game.player.planeType);
		assertEquals(50, game.player.x);
		assertEquals(100, game.player.y);
		assertEquals(100, game.player.health);
		quitToMenu();
	}

	@Test
	public void job04PlaneAcceleratesByItsTypeSlowsOnReleaseAndStaysInTheField() {
		newGame(1);
		game.keyPressed(LEFT);
		// The fourth frame shows the speed capped at 6.
		assertArrayEquals("iceman speeds up 2, 4, 6", new int[] {2, 4, 6, 6}, steps(4));
		game.keyReleased(LEFT);
		assertArrayEquals("and slows 3, 1, stop", new int[] {3, 1, 0}, steps(3));

		game.keyPressed(LEFT);
		await("the left edge", () -> game.player.x == 0);
		game.keyReleased(LEFT);
		game.keyPressed(DOWN);
		// 176 - 20 = 156 is the lowest y.
		await("the bottom edge", () -> game.player.y == 176 - 20);
		int tick = game.tick;
		// Two more frames with DOWN still held show that both the x and y limits keep the plane in
		// place.
		await("two frames more", () -> game.tick > tick + 2);
		assertEquals(0, game.player.x);
		assertEquals(156, game.player.y);
		game.keyReleased(DOWN);
		quitToMenu();
	}

	/** Distances the plane moves along x over the next frames, one per tick. */
	private static int[] steps(int frames) {
		int[] steps = new int[frames];
		int tick = game.tick;
		int x = game.player.x;
		for (int i = 0; i < frames; i++) {
			// Waits for the next tick. For the first step it also waits until x actually changes,
			// because the key may act a frame late, but for no more than 3 ticks, so a plane that
			// stays put gives a step of 0.
			while (game.tick == tick || (i == 0 && game.player.x == x && game.tick < tick + 3)) {
				Thread.yield();
			}
			tick = game.tick;
			// abs makes the steps the same for either direction.
			steps[i] = Math.abs(game.player.x - x);
			x = game.player.x;
		}
		return steps;
	}

	@Test
	public void job05AutoFireKillsAndEachSmallEnemyScoresFifty() {
		newGame(0);
		// This holds only because every test that turns auto-fire off turns it back on.
		assertTrue("auto-fire is on by default", game.autoFire);
		await("a kill", () -> game.kills > 0);
		// For example, 3 kills give 150. This requires that every kill so far is a small enemy and
		// that nothing else has scored.
		assertEquals(50 * game.kills, game.totalScore);
		quitToMenu();
	}

	@Test
	public void job05WithoutAutoFireEachFirePressShootsOneBurst() {
		toggleAutoFire();
		newGame(0);
		int tick = game.tick;
		await("ten frames", () -> game.tick > tick + 10);
		assertEquals("no shots without FIRE", 0, shots(true));
		key(FIRE);
		// A single FIRE press gives one pair of shots.
		await("one pair of shots", () -> shots(true) == 2);
		int fired = game.tick;
		await("fifteen frames", () -> game.tick > fired + 15);
		// Fifteen frames later no player shots are left, so one press does not keep firing.
		assertEquals("the burst has ended", 0, shots(true));
		quitToMenu();
		toggleAutoFire();
	}

	private static void toggleAutoFire() {
		menu(2);
		await("options", () -> game.gameState == 14);
		// SELECT flips pending auto-fire on row 0, UP wraps to row 3, and SELECT there saves and
		// returns to the menu.
		key(SELECT);
		key(UP);
		key(SELECT);
		await("the main menu", () -> game.gameState == 9);
	}

	/** Player shots (fromPlayer) or enemy shots in flight. */
	private static int shots(boolean fromPlayer) {
		int shots = 0;
		for (Rect shot : game.projectiles) {
			// Type -1 marks a free slot in projectiles.
			if (shot.type != -1 && shot.fromPlayer == fromPlayer) {
				++shots;
			}
		}
		return shots;
	}

	@Test
	public void job06HitsLowerHealthAndTheHudBarFlashesRedAtThirty() {
		newGame(0);
		await("a hit", () -> game.player.health < 100);
		// The first hit costs at most 15 health.
		assertTrue(game.player.health >= 85);
		assertFalse("no red above 30", barTurnsRed());
		game.player.health = 30;
		assertTrue("red at 30", barTurnsRed());
		quitToMenu();
	}

	/** Watches the top pixel of the health bar (x 3 + 4 px border, y 27) for twelve frames. */
	private static boolean barTurnsRed() {
		int[] pixel = new int[1];
		int end = game.tick + 12;
		while (game.tick < end) {
			// Reads one pixel of backBuffer on each pass. The bar flashes, so twelve frames are
			// watched instead of one.
			game.backBuffer.getRGB(pixel, 0, 1, 7, 27, 1, 1);
			// The mask drops the alpha byte before comparing.
			if ((pixel[0] & 0xffffff) == 0xe00000) {
				return true;
			}
			Thread.yield();
		}
		return false;
	}

	@Test
	public void job07BombDrainsTwentyFuelClearsShotsAndWaitsForTheFirstToEnd() {
		newGame(0);
		game.player.bombs = 2;
		// 1150 is where level 1's boss wings appear, the same tick BossTest uses.
		skipTo(1150);
		// Parked at the right edge, the plane's shots pass beside the boss wings.
		game.keyPressed(RIGHT);
		await("the right edge", () -> game.player.x == 105);
		game.keyReleased(RIGHT);
		await("the boss wings firing", () -> enemy(9) != null && enemy(10) != null && shots(false) > 0);
		// The wings start with 80 hit points.
		assertEquals(80, enemy(9).hitPoints);

		key(BOMB);
		key(BOMB);
		// Only one bomb is spent while the first is active.
		assertEquals("the second bomb waits", 1, game.player.bombs);
		await("the bomb's first frame", () -> enemy(9).hitPoints < 80);
		// The first bomb frame takes 20 from each wing, 80 to 60.
		assertEquals(60, enemy(9).hitPoints);
		assertEquals(60, enemy(10).hitPoints);
		// Either condition ends the wait. The next line proves that the shots were cleared while
		// the bomb was still active.
		await("enemy shots cleared", () -> shots(false) == 0 || !game.player.bombActive);
		assertTrue("while the bomb lasts", game.player.bombActive);
		await("the bomb to end", () -> !game.player.bombActive);

		key(BOMB);
		// A fresh press after the first bomb ends spends the last bomb, taking the wings from 60
		// to 40.
		assertEquals(0, game.player.bombs);
		await("the second bomb", () -> enemy(9).hitPoints == 40 && enemy(10).hitPoints == 40);
		quitToMenu();
	}

	@Test
	public void job08CarriersDropWeaponBombAndCappedHealth() {
		newGame(0);
		skipTo(715);
		// powerUpTimer above 0 means a power-up is falling.
		fight("the weapon carrier", () -> game.powerUpTimer > 0);
		collect();
		assertEquals(1, game.player.weaponLevel);

		skipTo(880);
		// collect() stops at timer 0 or 5, so the timer must be between 1 and 4 for there to be
		// something to fly into.
		fight("the bomb carrier", () -> game.powerUpType >= 5 && game.powerUpTimer > 0 && game.powerUpTimer < 5);
		collect();
		assertEquals(1, game.player.bombs);

		skipTo(940);
		fight("the health carrier", () -> game.powerUpType >= 3 && game.powerUpType <= 4 && game.powerUpTimer > 0 && game.powerUpTimer < 5);
		// Set just below the cap, so the pickup must stop at 100.
		game.player.health = 90;
		collect();
		assertEquals("health stops at 100", 100, game.player.health);
		quitToMenu();
	}

	@Test
	public void job14PauseMenuResumesTogglesSoundAndAsksBeforeLeaving() {
		newGame(0);
		key(POUND);
		await("the pause menu", () -> game.gameState == 12);
		key(DOWN);
		key(SELECT);
		// SELECT on the som row changes only the pending value.
		assertFalse("som is pending", game.pendingSound);
		assertTrue(game.soundOn);
		key(UP);
		key(SELECT);
		// UP returns to continuar, which resumes play and applies the pending sound setting.
		assertEquals("continuar", 3, game.gameState);
		assertFalse("and applies som", game.soundOn);

		key(BACK);
		await("the pause menu", () -> game.gameState == 12);
		key(DOWN);
		key(SELECT);
		// BACK from the pause menu also resumes play and applies som, which turns sound back on.
		key(BACK);
		assertEquals(3, game.gameState);
		assertTrue(game.soundOn);

		key(POUND);
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(SELECT);
		// The fourth row, deixar jogo, asks first (state 23).
		assertEquals("deixar jogo asks", 23, game.gameState);
		key(BACK);
		assertEquals(12, game.gameState);
		// BACK returns to the pause menu with the cursor reset to 0.
		assertEquals(0, game.cursor);
		key(DOWN);
		key(DOWN);
		key(SELECT);
		assertEquals("menu asks", 26, game.gameState);
		key(SELECT);
		await("the main menu", () -> game.gameState == 9);
	}

	@Test
	public void job18MusicFollowsEventsStopsOnPauseAndStaysOffWithSoundOff() {
		newGame(0);
		await("the level track", () -> game.music.currentTrack == 6);
		await("a kill", () -> game.kills > 0);
		await("the explosion track", () -> game.music.currentTrack == 0);
		key(POUND);
		// Pausing drops the current track and stops playback.
		assertEquals(-1, game.music.currentTrack);
		assertFalse(game.music.playing);

		key(DOWN);
		key(SELECT);
		key(UP);
		// Turns som off and resumes play.
		key(SELECT);
		int kills = game.kills;
		await("another kill", () -> game.kills > kills);
		assertEquals(-1, game.music.pendingTrack);
		// With sound off, a kill leaves no track either pending or playing.
		assertEquals(-1, game.music.currentTrack);

		key(POUND);
		key(DOWN);
		key(SELECT);
		// Turns sound back on for later tests.
		key(BACK);
		assertTrue(game.soundOn);
		quitToMenu();
	}

	@Test
	public void musicReplacesOnlyWithEqualOrHigherPriority() {
		MusicPlayer music = game.music;
		music.stopPlayback();
		music.requestTrack(4);
		await("track 4", () -> music.currentTrack == 4 && music.pendingTrack == -1);
		Player four = music.currentPlayer;
		music.requestTrack(0);
		// Track 0 ranks below 4, so the request is not kept.
		assertEquals("lower priority is dropped", -1, music.pendingTrack);
		music.requestTrack(7);
		await("track 7 replaces 4", () -> music.currentTrack == 7 && music.pendingTrack == -1);
		// Sends a late closed event from the replaced player. The next request shows that 7 stays
		// in force, since 4 is still refused.
		music.playerUpdate(four, "closed", null);
		music.requestTrack(4);
		assertEquals("the replaced player's late event leaves 7 in force", -1, music.pendingTrack);
		music.requestTrack(8);
		await("equal priority replaces", () -> music.currentTrack == 8 && music.pendingTrack == -1);
		music.stopPlayback();
		// Requesting the same track right after a stop must still start it.
		music.requestTrack(8);
		await("the same track again before its player is rebuilt", () -> music.currentTrack == 8 && music.pendingTrack == -1);
		music.stopPlayback();
	}

	@Test
	public void job19HiddenDuringPlayComesBackPausedWithThePlaneStopped() {
		newGame(0);
		game.keyPressed(RIGHT);
		Display display = Display.getDisplay(game.midlet);
		// Showing another Displayable hides the canvas, as an incoming call would.
		display.setCurrent(new Form("call"));
		await("hidden", () -> !game.isShown());
		display.setCurrent(game);
		await("the pause menu", () -> game.gameState == 12);
		// Pausing clears the direction even though RIGHT is still pressed.
		assertEquals(0, game.player.direction);
		assertEquals(0, game.cursor);
		game.keyReleased(RIGHT);
		// BACK resumes play before quitToMenu pauses again.
		key(BACK);
		quitToMenu();

		display.setCurrent(new Form("call"));
		await("hidden", () -> !game.isShown());
		display.setCurrent(game);
		// Hidden at the main menu, the game is not paused, so pauseCountdown stays 0 and the menu
		// keeps working.
		await("shown", () -> game.isShown() && game.pauseCountdown == 0);
		assertEquals("the menu stays", 9, game.gameState);
		int cursor = game.cursor;
		key(DOWN);
		// DOWN wraps over the six menu items.
		assertEquals((cursor + 1) % 6, game.cursor);
	}
}
