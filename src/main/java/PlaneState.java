final class PlaneState
{
	int x;
	int spawnTick;
	int y;
	int frame;
	int type;
	int hitPoints;
	int hostIndex;
	int bonus;	
	int deathFrame;
	
	/**
	 * Every field starts at zero, spawnTick included, until callers assign them.
	 */
	PlaneState()
	{
		// set default values
		x = 0;
		y = 0;
		frame = 0;
		spawnTick = 0;
		type = 0;
		hitPoints = 0;
		hostIndex = 0;
		bonus = 0;
		deathFrame = 0;
	}
}
