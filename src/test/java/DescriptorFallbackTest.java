/*
 * Launches with a descriptor whose only line, 10: 4, leaves the frame delay and the version at
 * their defaults.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DescriptorFallbackTest extends Phone {
	@Test
	public void frameRateOfFourOrLessAndMissingVersionKeepTheDefaults() throws Exception {
		start("10: 4");
		assertEquals(100, game.frameDelay);
		assertEquals("Vers\u00e3o 1.9.3", game.version);
	}
}
