import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.app.Headless;

/**
 * Base of the game tests: starts the MIDlet in MicroEmulator's Headless host the way the phone
 * starts it, and drives its canvas with the key codes of JOBS.md.
 */
abstract class Phone {
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;
	static final int SELECT = -1, BACK = -4, BOMB = 55, POUND = 35;

	static TopGunCanvas game;
	private static File home;
	private static int held;

	interface Condition {
		boolean holds();
	}

	/** Starts TopGun2 with these descriptor lines, file RMS in a home kept for the whole JVM. */
	static TopGunCanvas start(String... attributes) throws IOException {
		if (home == null) {
			home = File.createTempFile("phone", "");
			home.delete();
			home.mkdirs();
			System.setProperty("user.home", home.getPath());
		}
		File jad = File.createTempFile("game", ".jad", home);
		FileWriter out = new FileWriter(jad);
		for (String line : attributes) {
			out.write(line + "\n");
		}
		out.close();
		TopGunCanvas.instance = null;
		Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", "--propertiesjad", jad.getPath(), "TopGun2"});
		await("the canvas", () -> TopGunCanvas.instance != null);
		game = TopGunCanvas.instance;
		return game;
	}

	/** Starts the game at 100 frames a second and opens the main menu from the intro prompt. */
	static void startAtMenu() throws IOException {
		start("10: 100");
		await("the intro prompt", () -> game.gameState == 8 && game.subState >= 25);
		key(FIRE);
		await("the main menu", () -> game.gameState == 9);
	}

	static void key(int code) {
		game.keyPressed(code);
		game.keyReleased(code);
	}

	/** Moves the main-menu cursor to item and selects it. */
	static void menu(int item) {
		await("the main menu", () -> game.gameState == 9);
		while (game.cursor != item) {
			key(DOWN);
		}
		key(SELECT);
	}

	/** iniciar, pilot 0 or 1, select; returns once level 1 is in play. */
	static void newGame(int pilot) {
		menu(0);
		await("pilot select", () -> game.gameState == 11);
		if (pilot == 1) {
			key(RIGHT);
		}
		key(SELECT);
		await("level 1 in play", () -> game.gameState == 3 && game.playing && game.tick > 0);
	}

	/** Pause, menu, Sim. */
	static void quitToMenu() {
		key(POUND);
		await("the pause menu", () -> game.gameState == 12);
		key(DOWN);
		key(DOWN);
		key(SELECT);
		await("the return question", () -> game.gameState == 26);
		key(SELECT);
		await("the main menu", () -> game.gameState == 9);
	}

	/** A new game whose plane has no health left, idle until the first hit ends it. */
	static void gameOver() {
		newGame(0);
		game.player.health = 0;
		await("game over", () -> game.gameState == 4);
	}

	/** Game over with this total, then a key for the high-score check. */
	static void gameOverWith(int total) {
		gameOver();
		game.totalScore = total;
		key(FIRE);
	}

	/** On the initials screen: moves to the confirm mark, selects it, and leaves the table. */
	static void confirmInitials() {
		key(RIGHT);
		key(RIGHT);
		key(RIGHT);
		key(SELECT);
		assertEquals("the table", 20, game.gameState);
		key(BACK);
	}

	/** Opens options and sets auto-fire with select, sound with LEFT, then salvar. */
	static void setOptions(boolean autoFire, boolean sound) {
		menu(2);
		await("options", () -> game.gameState == 14);
		assertEquals("pending values start from the applied ones", game.autoFire, game.pendingAutoFire);
		if (game.pendingAutoFire != autoFire) {
			key(SELECT);
		}
		key(DOWN);
		if (game.pendingSound != sound) {
			key(LEFT);
		}
		key(DOWN);
		key(DOWN);
		key(SELECT);
		await("the main menu", () -> game.gameState == 9);
	}

	/** Moves the level clock on; tick only counts up, so a write lost to the game thread is retried. */
	static void skipTo(int tick) {
		while (game.tick < tick) {
			game.tick = tick;
			Thread.yield();
		}
	}

	/** The first live or dying enemy of this type, or null. */
	static PlaneState enemy(int type) {
		for (PlaneState enemy : game.enemies) {
			if (enemy != null && enemy.type == type) {
				return enemy;
			}
		}
		return null;
	}

	/** Holds the key that brings the plane toward (x, y), the larger gap first; none within 2 px. */
	static void steer(int x, int y) {
		int dx = x - game.player.x;
		int dy = y - game.player.y;
		int wanted = 0;
		if (Math.abs(dx) > 2 && Math.abs(dx) >= Math.abs(dy)) {
			wanted = dx < 0 ? LEFT : RIGHT;
		} else if (Math.abs(dy) > 2) {
			wanted = dy < 0 ? UP : DOWN;
		}
		if (wanted != held) {
			if (held != 0) {
				game.keyReleased(held);
			}
			if (wanted != 0) {
				game.keyPressed(wanted);
			}
			held = wanted;
		}
	}

	/** Keeps the plane under the first enemy above it that shots can hit, until the condition holds. */
	static void fight(String what, Condition until) {
		drive(what, until, () -> {
			for (PlaneState enemy : game.enemies) {
				if (enemy != null && enemy.deathFrame == 0 && enemy.hitPoints > 0) {
					int row = TopGunCanvas.hitBoxIndex[enemy.type];
					int width = TopGunCanvas.enemyHitWidth[row][enemy.frame];
					int bottom = enemy.y + TopGunCanvas.enemyHitOffsetY[row][enemy.frame] + TopGunCanvas.enemyHitHeight[row][enemy.frame];
					if (width > 0 && bottom < game.player.y) {
						steer(enemy.x + TopGunCanvas.enemyHitOffsetX[row][enemy.frame] + width / 2 - 8, 100);
						return;
					}
				}
			}
		});
	}

	/** Flies into the falling power-up. */
	static void collect() {
		drive("the power-up", () -> game.powerUpTimer == 0 || game.powerUpTimer == 5, () -> steer(game.powerUpX, game.powerUpY));
	}

	static void await(String what, Condition condition) {
		drive(what, condition, () -> {
		});
	}

	/** Runs step every 5 ms until the condition holds; fails after a minute. */
	static void drive(String what, Condition until, Runnable step) {
		long end = System.currentTimeMillis() + 60000;
		while (!until.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + (game == null ? "" : " (state " + game.gameState + ", tick " + game.tick + ")"));
			}
			step.run();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		if (held != 0) {
			steer(game.player.x, game.player.y);
		}
	}

	/** Record 1 of the store, or null while the store or the record is missing or being written. */
	static byte[] record(String store) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
