import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The qualifying test expects 200 as the last entry, so it must run before the tie test changes
 * the table.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreTest extends Phone {
	@BeforeClass
	public static void startPhone() throws Exception {
		startAtMenu();
	}

	@Test
	public void job10GameOverKeepsTheWorldMovingThenALowTotalReturnsToTheMenu() {
		gameOver();
		assertEquals("health stops at 0", 0, game.player.health);
		int tick = game.tick;
		// The game stays in state 4 while its tick keeps counting.
		await("the world moving on", () -> game.tick > tick + 5);
		assertEquals(4, game.gameState);
		short[] table = game.highScores.clone();
		// One below the lowest entry, so the total does not qualify and the table must stay
		// unchanged.
		game.totalScore = table[7] - 1;
		key(FIRE);
		await("the main menu", () -> game.gameState == 9);
		assertArrayEquals(table, game.highScores);
	}

	@Test
	public void job11QualifyingTotalTakesItsRankAndTheInitialsAreSaved() {
		gameOverWith(300);
		await("initials", () -> game.gameState == 19);
		assertEquals("300 passes 200, the last entry, which drops off", 7, game.highScoreSlot);
		assertEquals(300, game.highScores[7]);
		byte[] name = game.highScoreNames[7];
		assertEquals('A', name[0]);
		key(UP);
		// The letters step in the order 0..9, A..Z. UP goes backwards through it and DOWN goes
		// forwards, each wrapping at the ends.
		assertEquals("A goes up to 9", '9', name[0]);
		key(DOWN);
		assertEquals("9 wraps to A", 'A', name[0]);
		for (int i = 0; i < 11; i++) {
			// From A, ten UPs reach 0 and the eleventh wraps to Z.
			key(UP);
		}
		assertEquals("0 goes up to Z", 'Z', name[0]);
		key(DOWN);
		assertEquals("Z wraps to 0", '0', name[0]);
		key(RIGHT);
		// SELECT on the second letter steps it forward like DOWN, from A to B.
		key(SELECT);
		assertEquals('B', name[1]);
		key(LEFT);
		assertEquals(0, game.cursor);
		confirmInitials();

		// Byte 42 is the first initial of the eighth entry (7 × 6). record returns null while the
		// store is missing or being written, so the wait retries.
		await("tgstore saved", () -> record("tgstore") != null && record("tgstore")[42] == '0');
		byte[] saved = record("tgstore");
		assertEquals(48, saved.length);
		// 300 is stored as 0x01, 0x2C (256 + 44).
		assertArrayEquals(new byte[] {'0', 'B', 'A', 1, 0x01, 0x2C}, Arrays.copyOfRange(saved, 42, 48));
	}

	@Test
	public void job11TieRanksAboveTheOlderEntryAndShiftsTheRestDown() {
		// The table and names are cloned before the game over, so the expectations use the table
		// as it stood.
		short[] scores = game.highScores.clone();
		byte[] second = game.highScoreNames[1].clone();
		gameOverWith(scores[1]);
		await("initials", () -> game.gameState == 19);
		assertEquals(1, game.highScoreSlot);
		// The tie goes in at index 1 above the older entry, which shifts down with the rest. The
		// old index 7 drops off.
		short[] expected = {scores[0], scores[1], scores[1], scores[2], scores[3], scores[4], scores[5], scores[6]};
		assertArrayEquals(expected, game.highScores);
		assertArrayEquals(second, game.highScoreNames[2]);
		confirmInitials();
		// Bytes 6..11 are the second entry, holding the default initials AAA.
		byte[] entry = {'A', 'A', 'A', 1, (byte) (scores[1] >> 8), (byte) scores[1]};
		await("the new second place saved", () -> record("tgstore") != null && Arrays.equals(entry, Arrays.copyOfRange(record("tgstore"), 6, 12)));
	}

	@Test
	public void job13EraseRecordsAsksThenRestoresAndSavesTheDefaults() {
		menu(2);
		await("options", () -> game.gameState == 14);
		key(DOWN);
		key(DOWN);
		// Two DOWNs from row 0 reach row 2, and SELECT asks for confirmation (state 25).
		key(SELECT);
		assertEquals("apagar recordes asks", 25, game.gameState);
		key(BACK);
		assertEquals(14, game.gameState);
		// The first SELECT asks again and the second confirms.
		key(SELECT);
		key(SELECT);
		assertEquals(14, game.gameState);
		assertArrayEquals(new short[] {2500, 1500, 1500, 1000, 800, 600, 400, 200}, game.highScores);
		// For example, 0x09, 0xC4 is 9 × 256 + 196 = 2500, and 0x00, 0xC8 is 200.
		byte[] defaults = {
			'T', 'O', 'P', 3, 0x09, (byte) 0xC4, 'G', 'U', 'N', 3, 0x05, (byte) 0xDC,
			'M', 'A', 'V', 3, 0x05, (byte) 0xDC, 'I', 'C', 'E', 2, 0x03, (byte) 0xE8,
			'V', 'I', 'P', 2, 0x03, 0x20, 'B', 'R', 'D', 2, 0x02, 0x58,
			'G', 'U', 'Z', 2, 0x01, (byte) 0x90, 'C', 'H', 'R', 2, 0x00, (byte) 0xC8};
		// Arrays.equals is false while record returns null, so the wait keeps polling.
		await("the default table saved", () -> Arrays.equals(defaults, record("tgstore")));
		key(BACK);
		await("the main menu", () -> game.gameState == 9);
	}
}
