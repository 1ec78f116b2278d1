/*
 * Plays the boss fights of a single game started once by startPhone, with the plane made
 * invincible so that no hit can end a run. A test reaches level 1 through the menu helpers and
 * jumps the level clock with skipTo to just before a boss. It then either parks the plane or lets
 * fight steer it under the first enemy it can hit until a condition holds. The two shorter tests
 * end with quitToMenu, so the shared game is back at the main menu that menu() waits for.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BossTest extends Phone {
	@BeforeClass
	public static void startPhone() throws Exception {
		startAtMenu();
	}

	/** New game that no hit can end, moved on to just before level 1's boss. */
	private static void toFirstBoss() {
		newGame(0);
		// Set after newGame returns, so it applies to the round already in play.
		game.invincible = true;
		skipTo(1150);
	}

	@Test
	public void job09EachLevelHasItsBossAndLevelClearThenTheThirdEndsInCredits() {
		newGame(0);
		game.invincible = true;
		// bossTick holds the clock value to jump to on levels 1 to 3. Each row of boss lists the
		// two wing enemy types, then the type that appears after them.
		int[] bossTick = {1150, 1250, 1500};
		int[][] boss = {{9, 10, 8}, {40, 41, 38}, {31, 32, 30}};
		for (int level = 1; level <= 3; level++) {
			final int[] wings = boss[level - 1];
			final int current = level;
			// current copies the loop variable because a lambda may capture only effectively final
			// locals. tick > 0 waits until the new level's clock has started.
			await("level " + level, () -> game.level == current && game.gameState == 3 && game.tick > 0);
			skipTo(bossTick[level - 1]);
			await("level " + level + "'s boss", () -> enemy(wings[0]) != null && enemy(wings[1]) != null);
			// For example, on level 1 this fights until an enemy of type 8 exists.
			fight("the core", () -> enemy(wings[2]) != null);
			fight("the end sequence", () -> game.endSequenceTimer > 0);
			// Taken before the level-clear screen, so the next checks prove that the bonus is
			// added to the total exactly once.
			int score = game.totalScore;
			await("the level-clear screen", () -> game.gameState == 6);
			// For example, health 100, 1 bomb and 40 kills give 1000 + 200 + 400 = 1600.
			assertEquals(game.player.health * 10 + game.player.bombs * 200 + game.kills * 10, game.levelBonus);
			assertEquals(score + game.levelBonus, game.totalScore);
			// On levels 1 and 2 the next pass of the loop waits for the following level to be in
			// play.
			key(FIRE);
		}
		await("the credits", () -> game.gameState == 16);
		await("the credits to scroll", () -> game.subState >= 8);
		key(FIRE);
		await("initials for the new best", () -> game.gameState == 19);
		// Slot 0 is the top of the table, so the total of the full run must beat every stored
		// entry.
		assertEquals(0, game.highScoreSlot);
		confirmInitials();
	}

	@Test
	public void bothBossWingsOpenTheirTwelveShotSweeps() {
		toFirstBoss();
		// Pressed without a release, so RIGHT stays held until the plane reaches x 105.
		game.keyPressed(RIGHT);
		await("the right edge", () -> game.player.x == 105);
		game.keyReleased(RIGHT);
		// On level 1 only the sweeps fire types 30..45: wing 9 opens with 44, wing 10 with 39.
		boolean[] seen = new boolean[46];
		// A one-element array lets the lambda record the first sweep tick. 0 means that no sweep
		// has been seen yet.
		int[] first = {0};
		await("four frames of sweep, or 110 of the boss", () -> {
			for (Rect shot : game.projectiles) {
				if (shot.type >= 30 && shot.type <= 45) {
					seen[shot.type] = true;
					first[0] = first[0] == 0 ? game.tick : first[0];
				}
			}
			// && binds tighter than ||. The wait ends 4 frames after the first sweep shot, or at
			// tick 1425 (1315 + 110) if no sweep ever appears.
			return first[0] > 0 && game.tick > first[0] + 4 || game.tick > 1315 + 110;
		});
		assertTrue("wing 9", seen[44]);
		assertTrue("wing 10", seen[39]);
		quitToMenu();
	}

	@Test
	public void endSequenceDipsThenClimbsAndItsBurstUsesTheWholePool() {
		toFirstBoss();
		fight("the end sequence", () -> game.endSequenceTimer > 0);
		int[] y = new int[40];
		int peak = 0;
		// Polls with yield rather than sleep so that no endSequenceTimer value is missed. The loop
		// ends when the game leaves state 3.
		while (game.gameState == 3) {
			int timer = game.endSequenceTimer;
			// Only the first y seen for each timer value below 40 is kept. A 0 slot counts as not
			// yet recorded.
			if (timer < y.length && y[timer] == 0) {
				y[timer] = game.player.y;
			}
			int explosions = 0;
			for (Bounds explosion : game.explosions) {
				explosions += explosion == null ? 0 : 1;
			}
			peak = Math.max(peak, explosions);
			Thread.yield();
		}
		int[] moves = new int[8];
		for (int i = 0; i < moves.length; i++) {
			// moves[i] is the change in y from timer 20 + i to 21 + i. Since y grows downward, 3,
			// 2, 1 is the dip and -5 .. -12 is the climb.
			moves[i] = y[21 + i] - y[20 + i];
		}
		assertArrayEquals(new int[] {3, 2, 1, 0, -5, -8, -10, -12}, moves);
		assertTrue("more than 18 explosions at once: " + peak, peak > 18);
		key(FIRE);
		// FIRE on the level-clear screen goes on to level 2.
		await("level 2", () -> game.level == 2 && game.gameState == 3 && game.playing);
		quitToMenu();
	}
}
