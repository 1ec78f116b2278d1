final class GameConfig
{
	int x;
	int health;
	int y;
	int width;
	int frame;
    
    int weaponLevel;
    int direction;
    int phase;
    int bombSlot;
    
    boolean bombActive;
    int height;
    
    int planeType;
    int bombs;
	
	GameConfig()
	{
		// set default values
		x = 50;
		health = 100;
		y = 100;
		width = 19;
		height = 20;
        planeType = 0;
        bombs = 0;
		
		weaponLevel = 0;
        // direction starts at 1 and phase at 2, unlike the zeroed counters.
        direction = 1;
        phase = 2; 
        frame = 0;
        bombSlot = 0;
		
        bombActive = false;
	}
}
