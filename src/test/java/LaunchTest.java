/*
 * Starts a fresh game at 100 frames a second and checks the intro. Both images load, a key is
 * ignored until subState reaches 25, and then RIGHT opens the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LaunchTest extends Phone {
	@Test
	public void job01IntroShowsItsImagesThenAnyKeyOpensTheMenu() throws Exception {
		start("10: 100");
		await("the intro", () -> game.gameState == 8);
		assertNotNull("title image", game.splashImage);
		assertNotNull("intro panel image", game.titleImage);
		key(FIRE);
		assertEquals("a key before the prompt is ignored", 8, game.gameState);

		await("the prompt", () -> game.subState >= 25);
		key(RIGHT);
		await("the main menu", () -> game.gameState == 9);
	}
}
