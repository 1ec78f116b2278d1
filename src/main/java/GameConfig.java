final class GameConfig
{
	int maxHealth;
	int ammo;
	int maxSpeed;
	int turnRate;
	int level;
    
    int wave;
    int direction;
    int phase;
    int elapsed;
    
    boolean paused;
    int fireDelay;
    
    int kills;
    int bombs;
	
	GameConfig()
	{
		// set default values
		maxHealth = 50;
		ammo = 100;
		maxSpeed = 100;
		turnRate = 19;
		fireDelay = 20;
        kills = 0;
        bombs = 0;
		
		wave = 0;
        // direction starts at 1 and phase at 2, unlike the zeroed counters.
        direction = 1;
        phase = 2; 
        level = 0;
        elapsed = 0;
		
        paused = false;
	}
}
