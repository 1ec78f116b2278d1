final class PlaneState
{
	int angle;
	int lives;
	int speed;
	int score;
	int altitude;
	int fuel;
	int timer;
	int state;	
	int frame;
	
	/**
	 * Every field starts at zero, lives included, until callers assign them.
	 */
	PlaneState()
	{
		// set default values
		angle = 0;
		speed = 0;
		score = 0;
		lives = 0;
		altitude = 0;
		fuel = 0;
		timer = 0;
		state = 0;
		frame = 0;
	}
}
