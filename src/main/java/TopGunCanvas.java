/*
 * Runs a vertically scrolling shooter on a 132 x 176 MIDP canvas. A worker thread started by
 * startLoop loops in run, and each pass calls updateGame, which switches on gameState to load
 * images, draw a menu or dialog, or advance a level, then shows the back buffer through refresh
 * and paint. During play, the script method for the current level adds background tiles and
 * enemies at fixed values of tick into fixed-size slot pools, and updatePlayfield moves, fires,
 * tests collisions and draws them in a set order. Key events arrive on the UI thread and mostly
 * change gameState, cursor and player direction, which the next frame acts on. Images, options and
 * high scores are loaded and saved through static GameRenderer methods.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves both as the displayed canvas and as the Runnable of the game thread. The constructor must
 * run before startLoop, because startLoop draws through gfx, which the constructor creates from
 * the back buffer.
 */
final class TopGunCanvas extends Canvas implements Runnable {
   public static final String unusedText = null;

   /**
    * Indexed by the type of the scrolling entries in backgroundTiles, not by enemy type.
    */
   public Image[] backgroundImages = new Image[4];
   /**
    * Indexed by imageIndex[type], whose values run 0..4. The level scripts call
    * GameRenderer.clearEnemyImage and restoreEnemyImage on these slots at fixed ticks.
    */
   public Image[] enemyImages = new Image[5];
   public Image[] bossImages = new Image[5];
   public Image[] enemyImageBackups = new Image[4];
   public Image muzzleFlashImage;
   public Image planeImage;
   public Image planeHitImage;
   public Image icemanPlaneImage;
   /**
    * Indexed as drawProjectiles uses them: 0 for types 30..45, 1 for 25..29, 2 for 16..24, 3 for
    * 46..48, 4 for 11..15, 5 for type 0, 6 for 1..7 and 7 for 8..10. Images 1, 3, 4, 6 and 7 are
    * strips cut into cells by an x or y offset.
    */
   public Image[] shotImages = new Image[8];
   public Image hitMarkImage;
   /**
    * Entry 0 is drawn in 30 x 39 frames for explosion kinds 1 and 2, and entry 2 in 29 x 23 frames
    * for kind 3.
    */
   public Image[] explosionImages = new Image[3];
   public Image itemImage;
   /**
    * releaseImages drops all four; updatePlayfield reloads entries 0, 2 and 3 by name at
    * endSequenceTimer 10, before the level-clear screen that starts at 37.
    */
   public Image[] fontImages = new Image[4];
   public Image portraitImage;
   public Image healthBarImage;
   public Image noBombImage;
   public Image logoImage;
   public Image splashImage;
   public Image titleImage;
   /**
    * Off-screen image, 132 x 176, that every frame is drawn into through gfx; paint copies it to
    * the screen at (0, 0). startLoop translates gfx 4 px right and clips it to 124 px, so game
    * code draws in a 124 x 176 area whose x = 0 is buffer column 4.
    */
   public Image backBuffer;
   /**
    * Created once in the constructor; the translation and clip set in startLoop stay in force for
    * all later drawing.
    */
   public Graphics gfx;
   /**
    * Set whenever a static screen must be rebuilt. States 12, 23 and 26 redraw the frozen
    * playfield and their overlay only while it is set and then clear it; paint draws the animated
    * menu cursor straight to the screen only while it is clear.
    */
   public boolean needRedraw = true;
   /**
    * Eight entries kept in descending order, with highScoreLevels and highScoreNames as parallel
    * rows at the same index. insertHighScore shifts lower rows down by one and stores totalScore
    * through a short cast.
    */
   public short[] highScores = new short[]{2500, 1500, 1500, 1000, 800, 600, 400, 200};
   public byte[] highScoreLevels = new byte[]{3, 3, 3, 2, 2, 2, 2, 2};
   /**
    * Three character codes per row, drawn one by one with a char cast in drawInitials and stepped
    * by the initials editor in keyPressed.
    */
   public byte[][] highScoreNames = new byte[][]
      {
         {84, 79, 80}, {71, 85, 78}, 
         {77, 65, 86}, {73, 67, 69}, 
         {86, 73, 80}, {66, 82, 68}, 
         {71, 85, 90}, {67, 72, 82}
      };
   /**
    * Row of the high-score table being edited. insertHighScore first sets it to 100 as a no-place
    * marker and then to 0..7 when totalScore earns a row; drawInitials and the initials editor
    * index the tables with it.
    */
   public byte highScoreSlot = 1;
   /**
    * Numeric state of the whole program; updateGame and keyPressed both switch on it. Start value
    * 7 makes the first updateGame call load title and font images and move to 8; the loop in run
    * ends when it becomes 22.
    */
   byte gameState = 7;
   /**
    * Current level 1..3; the scripts, scoring tiers, drawing order and the level-clear percentage
    * all switch on it.
    */
   public byte level = 1;
   /**
    * Frames since the current level started: state 1 sets it to 0, and updatePlayfield (or the
    * state-4 branch) adds one per frame. Level scripts compare it for equality, and each enemy's
    * timing is measured from its spawnTick on this same counter.
    */
   public int tick = 0;
   /**
    * Counts boss-part kills in the current level and is reset to 0 by state 1. killEnemy adds the
    * core on the second kill and ends the level on the third, then raises it to 4 so it never
    * equals 3 again; several boss fire patterns run only while it is below 3.
    */
   public int bossKills = 0;
   /**
    * Stays 0 while the level runs. killEnemy sets it to 1 on the final boss kill and
    * updatePlayfield then adds one per frame: at 10 enemy images are cleared and fonts reloaded,
    * from 20 the player can no longer steer or fire and the plane flies off, and at 37 the bonus
    * is scored and state 6 begins.
    */
   public int endSequenceTimer = 0;
   /**
    * When true, updatePlayfield sets firing on every frame, so the player never has to press FIRE.
    */
   public boolean autoFire = true;
   /**
    * pendingAutoFire and pendingSound are copies edited in the menus. They reach autoFire and
    * soundOn only on confirm.
    */
   public boolean pendingAutoFire = true;
   public boolean soundOn = true;
   public boolean pendingSound = true;
   /**
    * Advances on firing frames and on a manual FIRE press; firePlayerShots fires each volley when
    * shotTimer is a multiple of that volley's period. State 1 starts it at 3 for plane type 0 and
    * 8 for type 1.
    */
   public int shotTimer = 0;
   /**
    * Manual-fire counter. keyPressed sets it to 1 on FIRE, and updatePlayfield then keeps firing
    * until it reaches a multiple of 3 (plane 0) or 9 (plane 1), so one press fires for a fixed
    * number of frames. While it is nonzero a new FIRE press is ignored.
    */
   public byte fireCooldown = 0;
   /**
    * True on frames where updatePlayfield calls firePlayerShots; set every frame under autoFire,
    * or by a FIRE press and cleared when fireCooldown completes its cycle.
    */
   public boolean firing = false;
   /**
    * Selection index shared by every menu, so each change into a menu state sets it: 0..5 on the
    * main menu, 0 or 1 on the pilot screen (later the plane type), 0..3 in options and in the
    * pause menu, and 0..3 in the initials editor, where 3 is the confirm box.
    */
   int cursor = 0;
   /**
    * Incremented on every updateGame call and never reset; used for blinking and cursor wobble.
    * frameCounter % 8 in 0..3 shows text for four frames and hides it for the next four.
    */
   public int frameCounter = 0;
   /**
    * Per-state counter or page number: intro frame count in state 8, page index on the help, about
    * and records screens, and credits scroll position in state 16. The code that enters those
    * states resets it.
    */
   public int subState = 0;
   /**
    * Set when a key is pressed during state 1, while a level is loading. keyPressed then ignores
    * play input until two seconds after playStart, so a key still held from the previous screen
    * does not steer the plane.
    */
   public boolean keyHeld = false;
   /**
    * Wall-clock time of the first play frame of a level, recorded when playing turns true;
    * keyPressed measures the two-second keyHeld lockout from it.
    */
   public long playStart;
   /**
    * powerUpType 1..6 selects the falling power-up image; the pairs 1/2, 3/4 and 5/6 swap every
    * other tick to animate. powerUpTimer: 0 none, 1..3 rising, 4 falling, 5 collected.
    */
   public int powerUpType = 0;
   public int powerUpTimer = 0;
   public int powerUpX = 0;
   public int powerUpY = 0;
   /**
    * Score for the whole game, reset in state 18; killEnemy adds per-kill points and
    * updatePlayfield adds levelBonus at endSequenceTimer 37.
    */
   public int totalScore;
   /**
    * Bonus of the last cleared level, computed at endSequenceTimer 37 and shown by drawLevelClear.
    */
   public int levelBonus;
   /**
    * Number of killEnemy calls in this level, reset in state 1; it feeds both levelBonus and the
    * percentage on the level-clear screen.
    */
   public int kills;
   /**
    * When true, checkPlayerHits clamps health at 0 instead of exploding the plane and entering
    * state 4.
    */
   public boolean invincible = false;
   /**
    * 45 slots, null when free. addBackgroundTile fills the first free one and removeBackgroundTile
    * nulls it, so slot order, and with it drawing order, depends on which slots were free.
    */
   public Tally[] backgroundTiles = new Tally[45];
   /**
    * Slots are allocated once in resetProjectiles and never set to null. type == -1 marks a free
    * slot, so loops test type rather than null.
    */
   public Rect[] projectiles = new Rect[40];
   /**
    * 18 slots, null when free. A slot index stays fixed for an enemy's life, which lets turrets
    * (types 23 and 28) find their host through hostIndex; lower slots are updated and drawn first.
    */
   public PlaneState[] enemies = new PlaneState[18];
   /**
    * 20 slots, null when free. Kinds 4 and 5 fill further slots while they are drawn, and
    * addExplosion drops a request when none is free.
    */
   public Bounds[] explosions = new Bounds[20];
   /**
    * Replaced by createPlayer in state 18 at each new game; its planeType (0 or 1) is the cursor
    * chosen on the pilot screen.
    */
   public GameConfig player;
   public int hitFlashTimer = 0;
   /**
    * Owning MIDlet: supplies application properties and is told to destroy itself when run
    * finishes.
    */
   public TopGun2 midlet;
   public String version;
   /**
    * True while a level is being played: set on the first state-3 frame, cleared at level end and
    * when a confirm dialog is accepted. keyPressed ignores play input while it is false, and the
    * first-frame check also stamps playStart.
    */
   public boolean playing = false;
   MusicPlayer music;
   /**
    * Set by hideNotify and cleared by showNotify; the change from true to false is what starts
    * pauseCountdown.
    */
   boolean paused = false;
   /**
    * Frames to wait, when sound is on, after the canvas is shown again before run calls stopMusic.
    */
   int resumeDelay = 0;
   /**
    * Set to 3 by showNotify. run counts it down with 50 ms sleeps instead of frames, and paint
    * draws nothing while it is positive; on reaching 0 a game in progress is switched to the pause
    * menu.
    */
   int pauseCountdown = 0;
   /**
    * frameStart and frameEnd time one pass of run; frameTime is that length in ms and sleepMs what
    * is left of frameDelay. frameTime also sets the credits scroll speed in updateGame.
    */
   long frameStart;
   long frameEnd = 0L;
   int frameTime;
   int sleepMs;
   /**
    * Target frame length in ms; 100 gives about 10 frames per second. The constructor may replace
    * it from an application property.
    */
   int frameDelay = 100;
   /**
    * Main menu labels; cursor values 0..5 map in this order to the cases in keyPressed state 9,
    * and the array length sets the wrap-around there.
    */
   String[] menuItems = new String[]{"iniciar", "recordes", "op\u00e7\u00f5es", "ajuda", "sobre", "sair"};
   public static final String[] helpLines = new String[]
      {
         "selec.- tecla", "virt. esq. ou 5", "", "voltar- tecla", 
         "virtual direita", "subir/descer- ", "direcionais ou", "2, 8", 
         "pilotar avi\u00e3o-", "direcionais ou", "2,4,6,8", "bombardear- 7", 
         "atirar- 5", "pausar- # ou ", "tecla virtual", "direita "
      };
   /**
    * Set first thing in the constructor, before any GameRenderer call.
    */
   public static TopGunCanvas instance;
   /**
    * Pixels moved per frame, indexed [planeType][phase]. Holding a direction on plane 0 moves 2,
    * 3, then 4 px per frame; releasing it runs phases 3 and 4 at 2 and 1 px. Plane 1 steps 2, 4,
    * 6, then 3 and 1.
    */
   public static final int[][] stepTable = new int[][]
      {
         {2, 3, 4, 2, 1}, {2, 4, 6, 3, 1}
      };
   /**
    * Player hit box per sprite frame 0..4: a square of side playerHitSize at (x + offsetX, y +
    * offsetY). Frame 2, the level plane, gives an 11 x 11 box at (x + 4, y + 7).
    */
   public static final byte[] playerHitOffsetX = new byte[]{4, 4, 4, 5, 7};
   public static final byte[] playerHitOffsetY = new byte[]{7, 7, 7, 7, 7};
   public static final byte[] playerHitSize = new byte[]{8, 10, 11, 10, 8};
   /**
    * projectileDx through hitHeight are indexed by projectile type 0..48. A new projectile
    * type needs an entry in every one of these tables.
    */
   public static final byte[] projectileDx;
   public static final byte[] projectileDy;
   /**
    * projectileMinX and projectileMinY are how far past the left and top edges a shot may go
    * before moveProjectiles frees it; for types 8, 9 and 10 they match the drawn sizes 5 x 48, 5 x
    * 37 and 5 x 23.
    */
   public static final byte[] projectileMinX;
   public static final byte[] projectileMinY;
   /**
    * hitOffsetX/Y place each type's hit box inside its sprite and hitWidth/hitHeight size it; all
    * four are read with the shot's current type, so types 8..10 and 46..48 change hit box whenever
    * moveProjectiles changes their type.
    */
   public static final byte[] hitOffsetX;
   public static final byte[] hitOffsetY;
   public static final byte[] hitWidth;
   public static final byte[] hitHeight;
   /**
    * Last cursor index of the options menu; keyPressed wraps UP and DOWN over 0..maxOptionIndex.
    */
   public static int maxOptionIndex;
   /**
    * frameWidth, frameHeight, imageIndex, hitBoxIndex and enemyHitPoints are indexed by enemy type
    * 0..42. imageIndex picks an enemyImages entry; enemyHitPoints is the starting hitPoints that
    * hits drain.
    */
   public static final byte[] frameWidth;
   public static final byte[] frameHeight;
   public static final byte[] imageIndex;
   public static final byte[] hitBoxIndex;
   public static final int[] enemyHitPoints;
   /**
    * Hit box tables indexed [hitBoxIndex[type]][frame]. Row 0 is all zeros and rectsOverlap
    * rejects zero sizes, so types mapped to row 0 can never be hit or collided with. A type's
    * frame must stay below its row length; one-entry rows allow only frame 0.
    */
   public static final byte[][] enemyHitOffsetX;
   public static final byte[][] enemyHitOffsetY;
   public static final byte[][] enemyHitWidth;
   public static final byte[][] enemyHitHeight;
   /**
    * tileCount and drawnTiles are recounted by every drawBackground call; on level 3 both tile
    * passes walk all slots, so tileCount counts each tile twice.
    */
   int tileCount;
   int drawnTiles;

   /**
    * Sets instance before the GameRenderer calls, and reads the options before the back buffer
    * exists. Any exception inside the try block is dropped, so every field it had not reached
    * keeps its initializer, for instance frameDelay stays 100.
    */
   TopGunCanvas(TopGun2 midlet) {
      instance = this;
      GameRenderer.initRandom();
      GameRenderer.loadOptions();

      try {
         this.midlet = midlet;
         // 132 px wide, 4 px more on each side of the 124 px play area that startLoop sets up.
         this.backBuffer = Image.createImage(132, 176);
         this.gfx = this.backBuffer.getGraphics();
         // getAppProperty returns null when the attribute is absent, and a fixed string is used
         // then.
         this.version = this.midlet.getAppProperty("MIDlet-Version");
         if(this.version == null) {
            this.version = "Vers\u00e3o 1.9.3";
         }

         String fpsProperty;
         int fps;
         // Only values above 4 are used: "20" gives 1000 / 20 = 50 ms, while "4" or less keeps 100
         // ms. A non-numeric value makes parseInt throw and lands in the empty catch.
         if((fpsProperty = this.midlet.getAppProperty("10")) != null && (fps = Integer.parseInt(fpsProperty)) > 4) {
            this.frameDelay = 1000 / fps;
         }
      } catch (Exception e) {
      }

      // Created after the try block, so it exists even when reading the properties fails.
      this.music = new MusicPlayer();
   }

   private static int abs(int value) {
      if(value < 0) {
         value *= -1;
      }

      return value;
   }

   /**
    * serviceRepaints blocks until paint has run, so the game thread does not start drawing the
    * next frame into the buffer while it is being copied to the screen.
    */
   public final void refresh() {
      GameRenderer.clearSideBorders();
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Only records the pause; run also stops advancing on its own while isShown() is false.
    */
   public final synchronized void hideNotify() {
      if(!this.paused) {
         this.paused = true;
      }

   }

   /**
    * Acts only when a pause was recorded. The countdown of 3 makes run skip two passes before
    * acting, and with sound on resumeDelay schedules stopMusic 10 frames later.
    */
   public final synchronized void showNotify() {
      if(this.paused) {
         this.paused = false;
         this.pauseCountdown = 3;
         if(this.soundOn) {
            this.resumeDelay = 10;
         }
      }

   }

   /**
    * Must follow the constructor, which creates gfx. Starts the game thread last, after the buffer
    * and high scores are ready.
    */
   public final void startLoop() {
      this.gfx.setColor(0);
      this.gfx.setClip(0, 0, 132, 176);
      this.gfx.fillRect(0, 0, 132, 176);
      // The full 132 px buffer is filled black first; after this 4 px translate and the 124 px
      // clip, no game drawing reaches the 4 px strips left and right, so they stay black.
      this.gfx.translate(4, 0);
      this.gfx.setClip(0, 0, 124, 176);
      // Loaded before the thread starts, so no frame can show or write the table before it is
      // filled.
      GameRenderer.loadHighScores();
      new Thread(this).start();
   }

   /**
    * Restores the same eight default scores, levels and name codes as the field initializers
    * (level 3 for the top three rows, 2 below) and saves them; reached by confirming the
    * erase-records dialog.
    */
   private void resetHighScores() {
      this.highScores[0] = 2500; this.highScores[1] = 1500; this.highScores[2] = 1500;
      this.highScores[3] = 1000; this.highScores[4] = 800; this.highScores[5] = 600;
      this.highScores[6] = 400;  this.highScores[7] = 200;
      for (int i = 0; i < this.highScoreLevels.length; i++) {
         this.highScoreLevels[i] = (byte) (i < 3 ? 3 : 2);
      }
      this.highScoreNames[0][0] = 84; this.highScoreNames[0][1] = 79; this.highScoreNames[0][2] = 80;
      this.highScoreNames[1][0] = 71; this.highScoreNames[1][1] = 85; this.highScoreNames[1][2] = 78;
      this.highScoreNames[2][0] = 77; this.highScoreNames[2][1] = 65; this.highScoreNames[2][2] = 86;
      this.highScoreNames[3][0] = 73; this.highScoreNames[3][1] = 67; this.highScoreNames[3][2] = 69;
      this.highScoreNames[4][0] = 86; this.highScoreNames[4][1] = 73; this.highScoreNames[4][2] = 80;
      this.highScoreNames[5][0] = 66; this.highScoreNames[5][1] = 82; this.highScoreNames[5][2] = 68;
      this.highScoreNames[6][0] = 71; this.highScoreNames[6][1] = 85; this.highScoreNames[6][2] = 90;
      this.highScoreNames[7][0] = 67; this.highScoreNames[7][1] = 72; this.highScoreNames[7][2] = 82;
      GameRenderer.saveHighScores();
   }

   /**
    * Interruption cuts the sleep short and is otherwise ignored.
    */
   public static void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }

   }

   /**
    * Game loop of the thread started by startLoop; it ends only when gameState becomes 22.
    */
   public final void run() {
      GameRenderer.introOffset = 124;

      while(this.gameState != 22) {
         this.frameStart = System.currentTimeMillis();
         // While the canvas is hidden nothing advances; the loop polls every 10 ms.
         if(!this.isShown()) {
            sleep(10);
            continue;
         }

         // After showNotify, two passes sleep 50 ms and skip the frame; the third reaches 0 and
         // falls through to the state change below and a normal frame.
         if(this.pauseCountdown > 0) {
            --this.pauseCountdown;
            if(this.pauseCountdown != 0) {
               sleep(50);
               continue;
            }

            // A level in play is paused: the plane's direction, phase and frame are reset so it
            // does not drift when play resumes, and pendingSound is synced for the pause menu's
            // sound toggle.
            if(this.gameState == 3) {
               if(this.player != null) {
                  this.player.direction = 0;
                  this.player.phase = 0;
                  this.player.frame = 2;
               }

               this.pendingSound = this.soundOn;
               this.gameState = 12;
               this.needRedraw = true;
               this.cursor = 0;
            } else if(this.gameState == 1 || this.gameState == 18) {
               this.gameState = 13;
            }
         }

         // Counts only frames that pass the countdown above; the tenth one stops the music.
         if(this.resumeDelay > 0) {
            --this.resumeDelay;
            if(this.resumeDelay == 0) {
               this.stopMusic();
               sleep(10);
            }
         }

         // A sleep only follows a shown frame; passes that just load or switch state (updateGame
         // returns false) loop again at once.
         if(this.updateGame()) {
            this.frameEnd = System.currentTimeMillis();
            this.frameTime = (int)(this.frameEnd - this.frameStart);
            this.sleepMs = this.frameDelay - this.frameTime;
            // Example with frameDelay 100: a 30 ms frame sleeps 70 ms, and a 120 ms frame gives
            // -20 and sleeps 1 ms. A value above frameDelay only comes from a negative frameTime,
            // such as after the clock steps back.
            if(this.sleepMs < 1 || this.sleepMs > this.frameDelay) {
               this.sleepMs = 1;
            }

            sleep(this.sleepMs);
         }
      }

      // Shutdown: music is stopped, one last paint runs drawTitleScreen for state 22 before
      // copying the buffer, and after 3 s the MIDlet is destroyed.
      this.stopMusic();
      this.music.stop();
      this.repaint();
      this.serviceRepaints();
      sleep(3000);
      this.midlet.destroyApp(true);
   }

   private void stopMusic() {
      this.music.stopPlayback();
   }

   private void playSound(int track) {
      if(track >= 0 && this.soundOn) {
         this.music.requestTrack(track);
      }

   }

   /**
    * Advances one frame. Returns true only when something was drawn and refresh has shown it;
    * one-shot states (7, 22, 1, 18 and the transit states 13, 17, 21) return false, so run does
    * not sleep after them.
    */
   private boolean updateGame() {
      boolean redrawn = false;
      ++this.frameCounter;
      // First pass after launch loads title and font images; subState 0 lets the intro count start
      // fresh.
      if(this.gameState == 7) {
         GameRenderer.loadTitleImages();
         GameRenderer.loadFontImages();
         this.subState = 0;
         this.gameState = 8;
         return false;
      }

      // Final state: images are dropped while run leaves its loop.
      if(this.gameState == 22) {
         this.releaseImages();
         return false;
      }

      if(this.gameState != 17 && this.gameState != 13 && this.gameState != 21) {
         // Level start: the previous screen's images are released and this level's loaded, all
         // pools emptied, and the plane placed at (50, 100) with full health. tick 0 makes the
         // level script lay its opening tiles on the next frame, once state 3 is set.
         if(this.gameState == 1) {
            this.releaseImages();
            GameRenderer.loadStageImages();
            this.resetEntities();
            this.player.x = 50;
            this.player.y = 100;
            this.player.health = 100;
            this.player.direction = 0;
            this.player.phase = 0;
            this.player.frame = 2;
            this.powerUpType = 0;
            this.powerUpTimer = 0;
            this.kills = 0;
            this.levelBonus = 0;
            this.bossKills = 0;
            this.endSequenceTimer = 0;
            this.firing = false;
            this.shotTimer = this.player.planeType == 0 ? 3 : 8;
            this.tick = 0;
            this.gameState = 3;
            this.playSound(6);
         } else if(this.gameState == 18) {
            this.player = null;
            this.createPlayer(this.cursor);
            this.titleImage = null;
            if(this.player.planeType == 1) {
               this.planeImage = this.icemanPlaneImage;
            }

            // Only the extra reference is dropped; planeImage keeps the image for plane 1, and
            // releaseImages never clears planeImage, so it survives the release at the start of
            // state 1.
            this.icemanPlaneImage = null;
            this.totalScore = 0;
            this.levelBonus = 0;
            this.level = 1;
            this.gameState = 1;
         } else {
            // Intro: once subState is positive it counts frames, and at 25 the logo and splash
            // images are dropped; keyPressed leaves for the menu only from 25 on.
            if(this.gameState == 8) {
               GameRenderer.drawIntroScreen();
               if(this.subState > 0) {
                  ++this.subState;
               }

               if(this.subState == 25) {
                  this.logoImage = null;
                  this.splashImage = null;
               }
            } else if(this.gameState == 9 || this.gameState == 11 || this.gameState == 20 || this.gameState == 14 || this.gameState == 10 || this.gameState == 15 || this.gameState == 6 || this.gameState == 19) {
               if(this.gameState == 9) {
                  GameRenderer.drawMenuItems();
               }

               if(this.gameState == 11) {
                  GameRenderer.drawPilotSelect();
               }

               if(this.gameState == 10) {
                  GameRenderer.drawHelpScreen();
               }

               if(this.gameState == 14) {
                  GameRenderer.drawOptionsMenu();
               }

               if(this.gameState == 15) {
                  GameRenderer.drawAboutScreen();
               }

               if(this.gameState == 20) {
                  GameRenderer.drawHighScores();
               }

               if(this.gameState == 6) {
                  this.drawLevelClear();
               }

               if(this.gameState == 19) {
                  this.drawInitials();
               }
            } else if(this.gameState == 12) {
               if(this.needRedraw) {
                  this.drawBackground();
                  this.drawEnemies();
                  this.drawProjectiles();
                  this.drawExplosions();
                  this.drawPlayer();
                  this.drawPowerUp();
                  GameRenderer.drawHud();
                  GameRenderer.drawPauseMenu();
                  this.needRedraw = false;
               }
            } else if(this.gameState == 23 || this.gameState == 26) {
               if(this.needRedraw) {
                  this.drawBackground();
                  this.drawEnemies();
                  this.drawProjectiles();
                  this.drawExplosions();
                  this.drawPlayer();
                  this.drawPowerUp();
                  GameRenderer.drawHud();
                  GameRenderer.drawConfirmDialog(false, this.gameState == 26);
                  this.needRedraw = false;
               }
            } else if(this.gameState == 24) {
               GameRenderer.drawConfirmDialog(true, false);
            } else if(this.gameState == 25) {
               GameRenderer.drawEraseRecordsDialog();
            } else if(this.gameState == 3) {
               if(!this.playing) {
                  this.playing = true;
                  this.playStart = System.currentTimeMillis();
               }

               if(this.level == 1) {
                  this.scriptLevel1();
               }

               if(this.level == 2) {
                  this.scriptLevel2();
               }

               if(this.level == 3) {
                  this.scriptLevel3();
               }

               this.updatePlayfield();
            } else if(this.gameState == 4) {
               if(this.level == 1) {
                  this.scriptLevel1();
               }

               if(this.level == 2) {
                  this.scriptLevel2();
               }

               if(this.level == 3) {
                  this.scriptLevel3();
               }

               if(this.tick > 0) {
                  this.moveBackgroundTiles();
                  this.updateEnemies();
                  this.moveProjectiles();
                  this.updateExplosions();
                  this.updatePowerUp();
                  this.drawBackground();
                  this.drawEnemies();
                  this.drawProjectiles();
                  this.drawExplosions();
                  this.drawPowerUp();
                  GameRenderer.drawHud();
                  GameRenderer.drawSpriteText("fim de jogo", 62, 50, Graphics.HCENTER | Graphics.TOP);
                  if(this.frameCounter % 8 >= 0 && this.frameCounter % 8 <= 3) {
                     GameRenderer.drawSpriteText("aperte uma tecla", 62, 70, Graphics.HCENTER | Graphics.TOP);
                  }

                  this.drawSoftKeys(0, 0);
               }

               ++this.tick;
            } else if(this.gameState == 16) {
               if(this.subState <= 300) {
                  GameRenderer.drawCreditsScroll();
                  // advance the scroll faster on slow devices
                  if(this.frameTime <= 75) {
                     ++this.subState;
                  } else if(this.frameTime < 100) {
                     this.subState += 2;
                  } else if(this.frameTime < 150) {
                     this.subState += 3;
                  } else if(this.frameTime < 200) {
                     this.subState += 4;
                  } else {
                     this.subState += 5;
                  }
               } else {
                  this.insertHighScore();
               }
            } else {
               // Any state not handled above draws nothing and returns false.
               return redrawn;
            }

            this.refresh();
            redrawn = true;
         }
      } else {
         // Transit states 17, 13 and 21: each frees all stage images, reloads fonts and resets
         // cursor and subState, then goes to the credits (16), the main menu (9) or the initials
         // editor (19).
         this.cursor = 0;
         this.subState = 0;
         this.releaseImages();
         GameRenderer.loadFontImages();
         if(this.gameState == 17) {
            this.playSound(8);
            this.gameState = 16;
         }

         if(this.gameState == 13) {
            this.gameState = 9;
            this.needRedraw = true;
         }

         if(this.gameState == 21) {
            this.gameState = 19;
         }
      }

      return redrawn;
   }

   /**
    * Level 1 script. Each test fires once, on the frame where tick equals its value, except the
    * tick % 250 lines, which repeat every 250 ticks. Tests sharing a tick run in the order
    * written, which sets the slot order and so the draw order of what they add.
    */
   private void scriptLevel1() {
      if(this.tick == 0) {
         // Three repeating type-0 tiles 122 px apart, scrolling 3 px per frame;
         // moveBackgroundTiles wraps level-1 type-0 tiles by 366 = 3 x 122, keeping the three end
         // to end.
         this.addBackgroundTile(0, 0, -122, 3, true);
         this.addBackgroundTile(0, 0, 0, 3, true);
         this.addBackgroundTile(0, 0, 122, 3, true);
      }

      if(this.tick == 0) {
         this.addBackgroundTile(1, -70, -80, 3, false);
      }

      if(this.tick == 10) {
         this.addBackgroundTile(1, -20, -70, 2, false);
      }

      if(this.tick == 20) {
         this.addBackgroundTile(1, 40, -80, 3, false);
      }

      if(this.tick == 20) {
         this.addBackgroundTile(1, 10, -80, 3, false);
      }

      if(this.tick == 30) {
         this.addBackgroundTile(1, 60, -70, 2, false);
      }

      if(this.tick == 40) {
         this.addBackgroundTile(1, 120, -80, 3, false);
      }

      // From tick 1000 on, these type-1 tiles are removed by moveBackgroundTiles in the same frame
      // they are added: added at y -61 and moved 4 px, they sit at -57, above -50. Example: the
      // tile of tick 1000 itself.
      if(this.tick % 250 == 0) {
         this.addBackgroundTile(1, -10, -61, 4, false);
      }

      if(this.tick % 250 == 30) {
         this.addBackgroundTile(1, 40, -61, 4, false);
      }

      if(this.tick % 250 == 70) {
         this.addBackgroundTile(1, 20, -61, 4, false);
      }

      if(this.tick % 250 == 90) {
         this.addBackgroundTile(1, 70, -61, 4, false);
      }

      if(this.tick % 250 == 160) {
         this.addBackgroundTile(1, 0, -61, 4, false);
      }

      if(this.tick % 250 == 180) {
         this.addBackgroundTile(1, 90, -61, 4, false);
      }

      if(this.tick % 250 == 210) {
         this.addBackgroundTile(1, 80, -61, 4, false);
      }

      if(this.tick - 14 == 0) {
         this.addBackgroundTile(1, 85, -61, 3, false);
      }

      if(this.tick - 14 == 50) {
         this.addBackgroundTile(1, 65, -61, 3, false);
      }

      if(this.tick - 14 == 80) {
         this.addBackgroundTile(1, 15, -61, 3, false);
      }

      if(this.tick - 14 == 140) {
         this.addBackgroundTile(1, 35, -61, 3, false);
      }

      if(this.tick - 14 == 210) {
         this.addBackgroundTile(1, 25, -61, 3, false);
      }

      if(this.tick - 14 == 250) {
         this.addBackgroundTile(1, -15, -61, 3, false);
      }

      if(this.tick - 14 == 270) {
         this.addBackgroundTile(1, 45, -61, 3, false);
      }

      // Enemy waves: types 0 and 1 dive in mirror image and 2 and 3 loop in mirror image; see
      // moveEnemy for their paths.
      if(this.tick == 65) {
         this.addEnemy(1, 10, -20);
      }

      if(this.tick == 85) {
         this.addEnemy(1, 40, -20);
      }

      if(this.tick == 105) {
         this.addEnemy(1, 70, -20);
      }

      if(this.tick == 135) {
         this.addEnemy(2, 10, -25);
      }

      if(this.tick == 150) {
         this.addEnemy(3, 60, -25);
      }

      if(this.tick == 165) {
         this.addEnemy(2, 30, -25);
      }

      if(this.tick == 180) {
         this.addEnemy(3, 80, -25);
      }

      if(this.tick == 195) {
         this.addEnemy(2, 50, -25);
      }

      if(this.tick == 210) {
         this.addEnemy(3, 100, -25);
      }

      if(this.tick == 211) {
         this.addEnemy(0, 90, -20);
      }

      if(this.tick == 231) {
         this.addEnemy(0, 60, -20);
      }

      if(this.tick == 251) {
         this.addEnemy(0, 30, -20);
      }

      if(this.tick == 266) {
         this.addEnemy(1, 10, -20);
      }

      if(this.tick == 275) {
         this.addEnemy(1, 70, -20);
      }

      if(this.tick == 276) {
         this.addEnemy(1, 40, -20);
      }

      if(this.tick == 336) {
         this.addEnemy(1, 10, -20);
      }

      if(this.tick == 356) {
         this.addEnemy(1, 40, -20);
      }

      if(this.tick == 376) {
         this.addEnemy(1, 70, -20);
      }

      // The clear and restore calls on enemy image slots are placed so that after
      // clearEnemyImage(k) the script adds no type with imageIndex k until a restoreEnemyImage(k)
      // or copyEnemyImages call. Example: slot 0, used by types 2 and 3, is cleared at 380 and
      // restored at 550, and the next type 2 comes at 576.
      if(this.tick == 380) {
         GameRenderer.clearEnemyImage(0);
         GameRenderer.restoreEnemyImage(2);
      }

      if(this.tick == 401) {
         this.addEnemy(4, 75, -47);
      }

      if(this.tick == 451) {
         this.addEnemy(0, 90, -20);
      }

      if(this.tick == 471) {
         this.addEnemy(0, 60, -20);
      }

      if(this.tick == 491) {
         this.addEnemy(0, 30, -20);
      }

      if(this.tick == 506) {
         this.addEnemy(1, 10, -20);
      }

      if(this.tick == 521) {
         this.addEnemy(1, 40, -20);
      }

      if(this.tick == 536) {
         this.addEnemy(1, 70, -20);
      }

      if(this.tick == 550) {
         GameRenderer.clearEnemyImage(2);
         GameRenderer.restoreEnemyImage(0);
      }

      if(this.tick == 576) {
         this.addEnemy(2, 10, -25);
      }

      if(this.tick == 591) {
         this.addEnemy(3, 60, -25);
      }

      if(this.tick == 606) {
         this.addEnemy(2, 30, -25);
      }

      if(this.tick == 621) {
         this.addEnemy(3, 80, -25);
      }

      if(this.tick == 636) {
         this.addEnemy(2, 50, -25);
      }

      if(this.tick == 651) {
         this.addEnemy(3, 100, -25);
      }

      if(this.tick == 661) {
         this.addEnemy(0, 90, -20);
      }

      if(this.tick == 676) {
         this.addEnemy(0, 60, -20);
      }

      if(this.tick == 691) {
         this.addEnemy(0, 30, -20);
      }

      if(this.tick == 706) {
         this.addEnemy(1, 10, -20);
      }

      if(this.tick == 721) {
         this.addEnemy(1, 40, -20);
      }

      if(this.tick == 721) {
         GameRenderer.clearEnemyImage(0);
         GameRenderer.restoreEnemyImage(2);
      }

      if(this.tick == 726) {
         this.addEnemyWithBonus(5, 15, -47, 1);
      }

      if(this.tick == 776) {
         this.addEnemy(1, 70, -20);
      }

      if(this.tick == 826) {
         this.addEnemy(1, 10, -20);
      }

      if(this.tick == 836) {
         this.addEnemy(1, 40, -20);
      }

      if(this.tick == 846) {
         this.addEnemy(1, 70, -20);
      }

      if(this.tick == 890) {
         GameRenderer.clearEnemyImage(1);
      }

      if(this.tick == 895) {
         this.addEnemyWithBonus(5, 15, -47, 3);
      }

      if(this.tick == 950) {
         GameRenderer.restoreEnemyImage(0);
      }

      if(this.tick == 975) {
         this.addEnemy(2, 10, -25);
      }

      if(this.tick == 990) {
         this.addEnemy(3, 60, -25);
      }

      if(this.tick == 1005) {
         this.addEnemy(2, 30, -25);
      }

      if(this.tick == 1020) {
         this.addEnemy(3, 80, -25);
      }

      if(this.tick == 1035) {
         this.addEnemy(2, 50, -25);
      }

      if(this.tick == 1050) {
         this.addEnemy(3, 100, -25);
      }

      // Written after the tick-1050 line but fires earlier; only equality with tick matters, not
      // the position in the method.
      if(this.tick == 1026) {
         this.addEnemyWithBonus(5, 75, -47, 2);
      }

      if(this.tick == 1135) {
         this.addEnemy(4, 68, -47);
      }

      // Preparation for the boss. By tick 1300 every type-1 tile has scrolled off or been removed
      // by the tick-1000 rule, so nulling backgroundImages[1] leaves drawBackground no tile that
      // reads it.
      if(this.tick == 1280) {
         GameRenderer.clearEnemyImages(false);
      }

      if(this.tick == 1300) {
         this.backgroundImages[1] = null;
         GameRenderer.copyEnemyImages();
      }

      // Boss: types 6 and 7 use hit-box row 0 and cannot be hit, so the fight is the side parts 9
      // and 10 (80 hit points each), then the core 8 that killEnemy adds after the second of them;
      // the core kill is the third boss kill and ends the level.
      if(this.tick == 1315) {
         this.addEnemy(6, 17, -50);
         this.addEnemy(7, 38, -98);
         this.addEnemy(9, 33, -47);
         this.addEnemy(10, 60, -47);
      }

   }

   /**
    * Level 2 script, same scheme as level 1, with every tile scrolling 1 px per frame. Eight
    * repeating type-0 tiles, 30 px apart from y -30 to 180, form the base layer; types 2 and 3 are
    * one-off tiles added at set ticks.
    */
   private void scriptLevel2() {
      if(this.tick == 0) {
         this.addBackgroundTile(0, 0, -30, 1, true);
         this.addBackgroundTile(0, 0, 0, 1, true);
         this.addBackgroundTile(0, 0, 30, 1, true);
         this.addBackgroundTile(0, 0, 60, 1, true);
         this.addBackgroundTile(0, 0, 90, 1, true);
         this.addBackgroundTile(0, 0, 120, 1, true);
         this.addBackgroundTile(0, 0, 150, 1, true);
         this.addBackgroundTile(0, 0, 180, 1, true);
         this.addBackgroundTile(2, 25, -11, 1, false);
         this.addBackgroundTile(2, 55, -11, 1, false);
         this.addBackgroundTile(2, 87, -34, 1, false);
         this.addBackgroundTile(2, 45, 29, 1, false);
         this.addBackgroundTile(3, 0, -25, 1, false);
         this.addBackgroundTile(3, 17, -20, 1, false);
         this.addBackgroundTile(3, 34, -15, 1, false);
         this.addBackgroundTile(3, 102, -15, 1, false);
         this.addBackgroundTile(3, 85, -15, 1, false);
      }

      if(this.tick == 70) {
         this.addBackgroundTile(2, -4, -169, 1, false);
         this.addBackgroundTile(2, 0, -135, 1, false);
         this.addBackgroundTile(2, -15, -101, 1, false);
         this.addBackgroundTile(2, -25, -61, 1, false);
         this.addBackgroundTile(2, 75, -131, 1, false);
         this.addBackgroundTile(2, 85, -91, 1, false);
      }

      if(this.tick == 145) {
         this.addBackgroundTile(3, 103, -92, 1, false);
      }

      if(this.tick == 149) {
         this.addBackgroundTile(3, -2, -92, 1, false);
      }

      if(this.tick == 172) {
         this.addBackgroundTile(2, 95, -99, 1, false);
         this.addBackgroundTile(2, 81, -63, 1, false);
      }

      if(this.tick == 296) {
         this.addBackgroundTile(2, -32, -243, 1, false);
         this.addBackgroundTile(2, -22, -211, 1, false);
         this.addBackgroundTile(2, -16, -181, 1, false);
         this.addBackgroundTile(3, 34, -135, 1, false);
         this.addBackgroundTile(3, 17, -140, 1, false);
         this.addBackgroundTile(3, 0, -143, 1, false);
         this.addBackgroundTile(2, -8, -63, 1, false);
      }

      if(this.tick == 336) {
         this.addBackgroundTile(2, 34, -58, 1, false);
      }

      if(this.tick == 376) {
         this.addBackgroundTile(2, 27, -58, 1, false);
      }

      if(this.tick == 466) {
         this.addBackgroundTile(2, 63, -143, 1, false);
         this.addBackgroundTile(2, 88, -241, 1, false);
         this.addBackgroundTile(2, 88, -183, 1, false);
         this.addBackgroundTile(3, 103, -143, 1, false);
         this.addBackgroundTile(3, 86, -141, 1, false);
         this.addBackgroundTile(2, 94, -61, 1, false);
      }

      if(this.tick == 586) {
         this.addBackgroundTile(2, -2, -99, 1, false);
         this.addBackgroundTile(2, -22, -61, 1, false);
      }

      if(this.tick == 731) {
         this.addBackgroundTile(2, -2, -124, 1, false);
         this.addBackgroundTile(3, 0, -95, 1, false);
         this.addBackgroundTile(3, 17, -97, 1, false);
         this.addBackgroundTile(3, 34, -99, 1, false);
         this.addBackgroundTile(3, 51, -99, 1, false);
         this.addBackgroundTile(2, 45, -64, 1, false);
      }

      if(this.tick == 761) {
         this.addBackgroundTile(2, 41, -72, 1, false);
      }

      if(this.tick == 827) {
         this.addBackgroundTile(2, -16, -48, 1, false);
      }

      if(this.tick == 870) {
         this.addBackgroundTile(2, 32, -145, 1, false);
         this.addBackgroundTile(2, 23, -105, 1, false);
         this.addBackgroundTile(3, 86, -137, 1, false);
         this.addBackgroundTile(3, 103, -133, 1, false);
         this.addBackgroundTile(3, 69, -139, 1, false);
         this.addBackgroundTile(2, 95, -59, 1, false);
         this.addBackgroundTile(3, 52, -141, 1, false);
         this.addBackgroundTile(2, 78, -81, 1, false);
      }

      if(this.tick == 1076) {
         this.addBackgroundTile(3, 0, -223, 1, false);
         this.addBackgroundTile(3, 34, -223, 1, false);
         this.addBackgroundTile(3, 51, -223, 1, false);
         this.addBackgroundTile(3, 68, -223, 1, false);
         this.addBackgroundTile(3, 102, -223, 1, false);
         this.addBackgroundTile(3, 0, -156, 1, false);
         this.addBackgroundTile(3, 17, -156, 1, false);
         this.addBackgroundTile(3, 51, -156, 1, false);
         this.addBackgroundTile(3, 85, -156, 1, false);
         this.addBackgroundTile(3, 102, -156, 1, false);
         this.addBackgroundTile(2, -4, -99, 1, false);
         this.addBackgroundTile(2, 36, -89, 1, false);
         this.addBackgroundTile(2, 86, -59, 1, false);
         this.addBackgroundTile(2, -24, -69, 1, false);
         this.addBackgroundTile(3, 17, -223, 1, false);
         this.addBackgroundTile(3, 85, -223, 1, false);
         this.addBackgroundTile(3, 34, -156, 1, false);
         this.addBackgroundTile(3, 68, -156, 1, false);
         this.addBackgroundTile(2, 76, -93, 1, false);
      }

      // Types 19 and 20 (and 21, 22 below) each add a turret of type 23 on their first frame, and
      // 24..27 each add a type 28; these helpers take enemy slots too, so a wave can fill twice as
      // many of the 18 slots as it lists.
      if(this.tick == 34 || this.tick == 250 || this.tick == 774) {
         this.addEnemy(20, -27, -27);
      }

      if(this.tick == 64) {
         this.addEnemy(19, 116, -26);
      }

      if(this.tick == 690) {
         this.addEnemy(20, -27, -30);
      }

      if(this.tick == 797) {
         this.addEnemy(20, -27, -28);
      }

      if(this.tick == 837 || this.tick == 953 || this.tick == 975) {
         this.addEnemy(19, 116, -26);
      }

      if(this.tick == 1015) {
         this.addEnemy(19, 126, -23);
         this.addEnemy(20, -37, -46);
      }

      if(this.tick == 296) {
         this.addEnemy(21, 58, -30);
      }

      if(this.tick == 494) {
         this.addEnemy(22, 46, -28);
      }

      if(this.tick == 704) {
         this.addEnemy(21, 63, -30);
      }

      if(this.tick == 877) {
         this.addEnemyWithBonus(22, 34, -28, 3);
      }

      if(this.tick == 70) {
         this.addEnemy(24, -20, 35);
      }

      if(this.tick == 80) {
         this.addEnemy(24, -20, 5);
      }

      if(this.tick == 100) {
         this.addEnemy(25, 121, 35);
      }

      if(this.tick == 110) {
         this.addEnemy(25, 121, 5);
      }

      if(this.tick == 130) {
         this.addEnemy(26, 5, -20);
      }

      if(this.tick == 142) {
         this.addEnemy(26, 30, -20);
      }

      if(this.tick == 154) {
         this.addEnemy(26, 55, -20);
      }

      if(this.tick == 184) {
         this.addEnemy(27, 100, -20);
      }

      if(this.tick == 196) {
         this.addEnemy(27, 75, -20);
      }

      if(this.tick == 208) {
         this.addEnemy(27, 50, -20);
      }

      if(this.tick == 290) {
         this.addEnemy(24, -20, 35);
      }

      if(this.tick == 300) {
         this.addEnemy(24, -20, 5);
      }

      if(this.tick == 320) {
         this.addEnemy(25, 121, 35);
      }

      if(this.tick == 330) {
         this.addEnemy(25, 121, 5);
      }

      if(this.tick == 390) {
         this.addEnemy(26, 5, -20);
      }

      if(this.tick == 402) {
         this.addEnemy(26, 30, -20);
      }

      if(this.tick == 414) {
         this.addEnemy(26, 55, -20);
      }

      if(this.tick == 444) {
         this.addEnemy(27, 100, -20);
      }

      if(this.tick == 456) {
         this.addEnemy(27, 75, -20);
      }

      if(this.tick == 468) {
         this.addEnemy(27, 50, -20);
      }

      if(this.tick == 590) {
         this.addEnemy(26, 5, -20);
      }

      if(this.tick == 602) {
         this.addEnemy(26, 30, -20);
      }

      if(this.tick == 614) {
         this.addEnemy(26, 55, -20);
      }

      if(this.tick == 644) {
         this.addEnemy(27, 100, -20);
      }

      if(this.tick == 656) {
         this.addEnemy(27, 75, -20);
      }

      if(this.tick == 668) {
         this.addEnemy(27, 50, -20);
      }

      if(this.tick == 730) {
         this.addEnemy(24, -20, 35);
      }

      if(this.tick == 740) {
         this.addEnemy(24, -20, 5);
      }

      if(this.tick == 760) {
         this.addEnemy(25, 121, 35);
      }

      if(this.tick == 770) {
         this.addEnemy(25, 121, 5);
      }

      if(this.tick == 820) {
         this.addEnemy(26, 5, -20);
      }

      if(this.tick == 832) {
         this.addEnemy(26, 30, -20);
      }

      if(this.tick == 844) {
         this.addEnemy(26, 55, -20);
      }

      if(this.tick == 874) {
         this.addEnemy(27, 100, -20);
      }

      if(this.tick == 886) {
         this.addEnemy(27, 75, -20);
      }

      if(this.tick == 898) {
         this.addEnemy(27, 50, -20);
      }

      // Types 4 and 15 come back here from the other levels, each dropping a power-up when killed.
      if(this.tick == 620) {
         this.addEnemyWithBonus(4, 52, -47, 1);
      }

      if(this.tick == 981) {
         this.addEnemyWithBonus(15, 32, -47, 2);
      }

      if(this.tick == 1260) {
         GameRenderer.clearEnemyImages(false);
      }

      if(this.tick == 1302) {
         GameRenderer.copyEnemyImages();
      }

      // Boss: 37 (9999 hit points) and 39 use hit-box row 0 and cannot be hit. Killing both 40 and
      // 41 (90 each) makes killEnemy add core 38 at the position of type 39; killing 38 is the
      // third boss kill and ends the level.
      if(this.tick == 1320) {
         this.addEnemy(37, 23, -68);
         this.addEnemy(39, 42, -78);
         this.addEnemy(40, 7, -72);
         this.addEnemy(41, 86, -72);
      }

   }

   /**
    * Level 3 script: eight repeating type-0 tiles as on level 2, with one-off tiles of types 1, 2
    * and 3 at x 0. drawBackground draws type-2 tiles above ground enemies 17 and 18, which this
    * script adds from tick 390 on.
    */
   private void scriptLevel3() {
      if(this.tick == 0) {
         this.addBackgroundTile(0, 0, -30, 1, true);
         this.addBackgroundTile(0, 0, 0, 1, true);
         this.addBackgroundTile(0, 0, 30, 1, true);
         this.addBackgroundTile(0, 0, 60, 1, true);
         this.addBackgroundTile(0, 0, 90, 1, true);
         this.addBackgroundTile(0, 0, 120, 1, true);
         this.addBackgroundTile(0, 0, 150, 1, true);
         this.addBackgroundTile(0, 0, 180, 1, true);
      }

      if(this.tick == 80) {
         this.addBackgroundTile(2, 0, -34, 1, false);
      }

      if(this.tick == 110) {
         this.addBackgroundTile(1, 0, -34, 1, false);
         this.addBackgroundTile(1, 0, -64, 1, false);
         this.addBackgroundTile(1, 0, -94, 1, false);
         this.addBackgroundTile(1, 0, -124, 1, false);
      }

      if(this.tick == 228) {
         this.addBackgroundTile(3, 0, -17, 1, false);
      }

      if(this.tick == 404) {
         this.addBackgroundTile(2, 0, -42, 1, false);
      }

      if(this.tick == 434) {
         this.addBackgroundTile(1, 0, -42, 1, false);
         this.addBackgroundTile(1, 0, -72, 1, false);
         this.addBackgroundTile(1, 0, -102, 1, false);
      }

      if(this.tick == 528) {
         this.addBackgroundTile(3, 0, -17, 1, false);
      }

      if(this.tick == 624) {
         this.addBackgroundTile(1, 0, -59, 1, false);
         this.addBackgroundTile(1, 0, -89, 1, false);
         this.addBackgroundTile(1, 0, -119, 1, false);
         this.addBackgroundTile(2, 0, -29, 1, false);
         this.addBackgroundTile(3, 0, -131, 1, false);
      }

      if(this.tick == 906) {
         this.addBackgroundTile(2, 0, -53, 1, false);
      }

      if(this.tick == 936) {
         this.addBackgroundTile(1, 0, -53, 1, false);
         this.addBackgroundTile(1, 0, -83, 1, false);
         this.addBackgroundTile(1, 0, -113, 1, false);
      }

      if(this.tick == 1038) {
         this.addBackgroundTile(3, 0, -17, 1, false);
      }

      // Type 13 enters from the left (x -12) and 14 from the right (x 120), in staggered columns
      // at y -35, -10 and 15.
      if(this.tick == 24 || this.tick == 70 || this.tick == 450 || this.tick == 490) {
         this.addEnemy(13, -12, -35);
      }

      if(this.tick == 39 || this.tick == 85 || this.tick == 465 || this.tick == 505) {
         this.addEnemy(13, -12, -10);
      }

      if(this.tick == 54 || this.tick == 100 || this.tick == 480 || this.tick == 520) {
         this.addEnemy(13, -12, 15);
      }

      if(this.tick == 69 || this.tick == 115 || this.tick == 495) {
         this.addEnemy(14, 120, -35);
      }

      if(this.tick == 84 || this.tick == 130 || this.tick == 510) {
         this.addEnemy(14, 120, -10);
      }

      if(this.tick == 99 || this.tick == 145 || this.tick == 525) {
         this.addEnemy(14, 120, 15);
      }

      if(this.tick == 220) {
         GameRenderer.clearEnemyImage(0);
         GameRenderer.restoreEnemyImage(1);
      }

      if(this.tick == 420) {
         GameRenderer.clearEnemyImage(1);
         GameRenderer.restoreEnemyImage(0);
      }

      if(this.tick == 250) {
         this.addEnemy(1, 10, -20);
      }

      if(this.tick == 260) {
         this.addEnemy(1, 40, -20);
      }

      if(this.tick == 270) {
         this.addEnemy(1, 70, -20);
      }

      if(this.tick == 290) {
         this.addEnemy(0, 90, -20);
      }

      if(this.tick == 300) {
         this.addEnemy(0, 60, -20);
      }

      if(this.tick == 310) {
         this.addEnemy(0, 30, -20);
      }

      if(this.tick == 330) {
         this.addEnemy(1, 10, -20);
      }

      if(this.tick == 340) {
         this.addEnemy(1, 40, -20);
      }

      if(this.tick == 350) {
         this.addEnemy(1, 70, -20);
      }

      if(this.tick == 150) {
         this.addEnemy(15, -20, -46);
         this.addEnemy(16, 110, -46);
      }

      if(this.tick == 450) {
         GameRenderer.clearEnemyImage(3);
      }

      if(this.tick == 480) {
         GameRenderer.restoreEnemyImage(2);
      }

      if(this.tick == 500) {
         this.addEnemyWithBonus(16, 110, -46, 1);
      }

      if(this.tick == 634) {
         this.addEnemy(15, -20, -46);
      }

      if(this.tick == 700) {
         this.addEnemy(16, 110, -46);
      }

      if(this.tick == 764) {
         this.addEnemyWithBonus(15, -20, -46, 3);
      }

      if(this.tick == 925) {
         this.addEnemy(15, 30, -46);
      }

      if(this.tick == 975) {
         this.addEnemyWithBonus(16, 90, -47, 2);
      }

      if(this.tick == 300) {
         GameRenderer.clearEnemyImage(2);
      }

      if(this.tick == 360) {
         GameRenderer.restoreEnemyImage(3);
      }

      // Type 18 starts low on the screen (y 120..130) and rises 3 px per frame; its hit box is row
      // 0 and checkPlayerHits skips it, so it is never hit and never collides with the plane.
      if(this.tick == 390) {
         this.addEnemy(18, 30, 120);
         this.addEnemy(18, 80, 120);
      }

      if(this.tick == 590) {
         GameRenderer.clearEnemyImage(0);
         GameRenderer.restoreEnemyImage(3);
      }

      // Type 17 scrolls down with the background (1 px per frame, the step of every level-3 tile)
      // and fires fans; its hit box has size only in frames 2 and 3.
      if(this.tick == 600) {
         this.addEnemy(17, 30, -33);
      }

      if(this.tick == 611) {
         this.addEnemy(17, 60, -33);
      }

      if(this.tick == 900) {
         this.addEnemy(18, 0, 130);
         this.addEnemy(18, 20, 120);
         this.addEnemy(18, 70, 120);
         this.addEnemy(18, 90, 130);
      }

      if(this.tick == 1127) {
         this.addEnemy(17, 20, -20);
      }

      if(this.tick == 1146) {
         this.addEnemy(17, 70, -17);
      }

      if(this.tick == 1201) {
         this.addEnemy(17, 7, -20);
      }

      if(this.tick == 1207) {
         this.addEnemy(18, 0, 130);
         this.addEnemy(18, 20, 120);
         this.addEnemy(18, 70, 120);
         this.addEnemy(18, 90, 130);
      }

      if(this.tick == 1216) {
         this.addEnemy(17, 47, -10);
      }

      if(this.tick == 1232) {
         this.addEnemy(17, 88, -16);
      }

      if(this.tick == 1261) {
         this.addEnemy(17, 26, -27);
      }

      if(this.tick == 1277) {
         this.addEnemy(17, 66, -27);
      }

      if(this.tick == 1312) {
         this.addEnemy(17, 93, -27);
      }

      if(this.tick == 1329) {
         this.addEnemy(17, 38, -37);
      }

      if(this.tick == 1542) {
         GameRenderer.copyEnemyImages();
      }

      // Level 3 boss set 29/31/32, laid out as level 1's 7/9/10. Type 6 also launches side
      // enemies in each sway cycle.
      if(this.tick == 1560) {
         this.addEnemy(6, 17, -50);
         this.addEnemy(29, 38, -98);
         this.addEnemy(31, 33, -47);
         this.addEnemy(32, 60, -47);
      }

   }

   /**
    * One play frame. Everything moves before collision tests and drawing, so what is drawn is what
    * was tested; the tick-0 frame only advances tick, leaving the opening spawns unmoved and
    * undrawn.
    */
   private void updatePlayfield() {
      if(this.tick > 0) {
         if(this.autoFire) {
            this.firing = true;
         }

         this.moveBackgroundTiles();
         this.updateEnemies();
         this.moveProjectiles();
         this.updateExplosions();
         this.movePlayer();
         this.updatePowerUp();
         // Shots stop at endSequenceTimer 20, when the plane starts its fly-off.
         if(this.firing && this.endSequenceTimer < 20) {
            this.firePlayerShots();
            // Manual fire: one FIRE press keeps firing for 3 frames on plane 0 or 9 on plane 1.
            // Trace for plane 0: fireCooldown 1 and 2 fail the % 3 test and count on to 3; on the
            // third frame 3 % 3 == 0 ends firing and clears fireCooldown, letting the next press
            // through.
            if(!this.autoFire) {
               if(this.player.planeType == 0 && this.fireCooldown % 3 == 0 || this.player.planeType == 1 && this.fireCooldown % 9 == 0) {
                  this.firing = false;
                  this.fireCooldown = 0;
               } else {
                  ++this.fireCooldown;
                  ++this.shotTimer;
               }
            } else {
               // Under autoFire shotTimer simply advances once per frame.
               ++this.shotTimer;
            }
         }

         this.checkPlayerHits();
         this.checkProjectileHits();
         this.drawBackground();
         this.drawEnemies();
         this.drawProjectiles();
         this.drawExplosions();
         this.drawPlayer();
         this.drawPowerUp();
         GameRenderer.drawHud();
         // The level title shows on frames 10..20.
         if(this.tick >= 10 && this.tick <= 20) {
            GameRenderer.drawSpriteText(new StringBuffer().append("fase ").append(String.valueOf(this.level)).toString(), 62, 88, Graphics.HCENTER | Graphics.TOP);
         }

         if(this.endSequenceTimer >= 1) {
            ++this.endSequenceTimer;
         }

         // At 10 the enemy images are released through clearEnemyImages(true) and three fonts
         // reloaded; a load error is dropped by the empty catch.
         if(this.endSequenceTimer == 10) {
            GameRenderer.clearEnemyImages(true);

            try {
               this.fontImages[0] = GameRenderer.loadPngImage("font1");
               this.fontImages[2] = GameRenderer.loadPngImage("fontex");
               this.fontImages[3] = GameRenderer.loadPngImage("font3");
            } catch (Exception e) {
            }
         }

         // At 37 the level is scored and state 6, the level-clear screen, begins; health, bombs
         // and kills are read here before any reset.
         if(this.endSequenceTimer == 37) {
            int enemyCount = 0;
            if(this.level == 1) {
               enemyCount = 100;
            }

            if(this.level == 2) {
               enemyCount = 100;
            }

            if(this.level == 3) {
               enemyCount = 100;
            }

            // All three enemyCount values are 100, so the kill term is kills × 10 (multiplied
            // before the integer division). Example: health 60, 1 bomb and 80 kills give 600 +
            // 200 + 800 = 1600.
            this.levelBonus = this.player.health * 10 + this.player.bombs * 200 + this.kills * 1000 / enemyCount;
            this.totalScore += this.levelBonus;
            this.gameState = 6;
            this.playSound(7);
            this.playing = false;
         }
      }

      ++this.tick;
   }

   /**
    * Fires one aimed shot, damage 10, from (x + 6, y + 2) of the enemy in slot index on the frame
    * tick == spawnTick + delay. Sectors 1..9 map to types 16..24, whose steps turn from (5, 0)
    * rightward through (0, 5) straight down to (-5, 0) leftward; sector 10 (enemy below and to the
    * right) fires left and 11 (below and to the left) fires right.
    */
   private void fireAimedShot(int index, int delay) {
      if(this.tick == this.enemies[index].spawnTick + delay) {
         int type;
         switch(this.sectorOf(this.player.x, this.player.y, this.player.width, this.player.height, this.enemies[index].x, this.enemies[index].y, frameWidth[this.enemies[index].type], frameHeight[this.enemies[index].type])) {
         case 1:
            type = 16;
            break;
         case 2:
            type = 17;
            break;
         case 3:
            type = 18;
            break;
         case 4:
            type = 19;
            break;
         case 5:
            type = 20;
            break;
         case 6:
            type = 21;
            break;
         case 7:
            type = 22;
            break;
         case 8:
            type = 23;
            break;
         case 9:
            type = 24;
            break;
         case 10:
            type = 24;
            break;
         case 11:
            type = 16;
            break;
         default:
            return;
         }

         this.addProjectile(type, this.enemies[index].x + 6, this.enemies[index].y + 2, 10, false);
      }

   }

   /**
    * Emits a twelve-shot sweep, two ticks apart, from spawnTick + start: types 44, 45, then 30..39.
    * fireReverseSweep runs the same types in reverse, so the two sweeps rotate opposite ways.
    */
   private void fireSweep(int offsetX, int offsetY, int index, int start) {
      // base is recomputed on every call, so a caller whose start grows with tick restarts the
      // sweep; the boss parts pass (t - 65) / 70 * 70 + 65 and get a new sweep every 70 ticks. The
      // steps run (2,-2), (3,-1), (3,0) through (0,3) straight down to (-3,0) and (-3,-1), each
      // shot dealing 8.
      int base = this.enemies[index].spawnTick + start;
      int type;
      if(this.tick == base) {
         type = 44;
      } else if(this.tick == base + 2) {
         type = 45;
      } else if(this.tick == base + 4) {
         type = 30;
      } else if(this.tick == base + 6) {
         type = 31;
      } else if(this.tick == base + 8) {
         type = 32;
      } else if(this.tick == base + 10) {
         type = 33;
      } else if(this.tick == base + 12) {
         type = 34;
      } else if(this.tick == base + 14) {
         type = 35;
      } else if(this.tick == base + 16) {
         type = 36;
      } else if(this.tick == base + 18) {
         type = 37;
      } else if(this.tick == base + 20) {
         type = 38;
      } else if(this.tick == base + 22) {
         type = 39;
      } else {
         return;
      }

      this.addProjectile(type, this.enemies[index].x + offsetX, this.enemies[index].y + offsetY, 8, false);
   }

   /**
    * Same twelve steps in reverse: from (-3,-1) up-left, through (0,3) straight down, to (2,-2)
    * up-right.
    */
   private void fireReverseSweep(int offsetX, int offsetY, int index, int start) {
      int base = this.enemies[index].spawnTick + start;
      int type;
      if(this.tick == base) {
         type = 39;
      } else if(this.tick == base + 2) {
         type = 38;
      } else if(this.tick == base + 4) {
         type = 37;
      } else if(this.tick == base + 6) {
         type = 36;
      } else if(this.tick == base + 8) {
         type = 35;
      } else if(this.tick == base + 10) {
         type = 34;
      } else if(this.tick == base + 12) {
         type = 33;
      } else if(this.tick == base + 14) {
         type = 32;
      } else if(this.tick == base + 16) {
         type = 31;
      } else if(this.tick == base + 18) {
         type = 30;
      } else if(this.tick == base + 20) {
         type = 45;
      } else if(this.tick == base + 22) {
         type = 44;
      } else {
         return;
      }

      this.addProjectile(type, this.enemies[index].x + offsetX, this.enemies[index].y + offsetY, 8, false);
   }

   // Sector of the second rectangle relative to the first, used to pick an aimed shot direction.
   private int sectorOf(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
      // Layout: the other box fully left gives 1, fully right gives 9, and horizontal overlap
      // keeps 5 whatever the vertical position. Left and fully above splits by the gaps dx and dy
      // into 2 (dx larger), 4 (dy larger) or 3 (within 4 px); right and above gives 8, 6 or 7 the
      // same way. Left and fully below gives 11, right and below gives 10.
      int result = 5;
      if(otherX + otherWidth < x) {
         result = 1;
         if(otherY + otherHeight < y) {
            // Example: first box 20 x 20 at (50, 100), other 20 x 20 at (10, 40): dx = 50 - 30 =
            // 20 and dy = 100 - 60 = 40, so 4 is chosen and the 20 px difference is outside the 4
            // px band for 3. fireAimedShot then uses type 19, step (2, 4): right and steeply down.
            if(abs(x - (otherX + otherWidth)) > abs(y - (otherY + otherHeight))) {
               result = 2;
            }

            if(abs(x - (otherX + otherWidth)) < abs(y - (otherY + otherHeight))) {
               result = 4;
            }

            if(abs(x - (otherX + otherWidth)) - abs(y - (otherY + otherHeight)) >= -4 && abs(x - (otherX + otherWidth)) - abs(y - (otherY + otherHeight)) <= 4) {
               result = 3;
            }
         } else if(otherY > y + height) {
            result = 11;
         }
      } else if(otherX > x + width) {
         result = 9;
         if(otherY + otherHeight < y) {
            if(abs(x + width - otherX) > abs(y - (otherY + otherHeight))) {
               result = 8;
            }

            if(abs(x + width - otherX) < abs(y - (otherY + otherHeight))) {
               result = 6;
            }

            if(abs(x + width - otherX) - abs(y - (otherY + otherHeight)) >= -4 && abs(x + width - otherX) - abs(y - (otherY + otherHeight)) <= 4) {
               result = 7;
            }
         } else if(otherY > y + height) {
            result = 10;
         }
      }

      return result;
   }

   // Finer variant of sectorOf with sixteen sectors.
   private int fineSectorOf(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
      // Same layout as sectorOf, but boxes below are split as well: 14/15/16 on the left,
      // 12/11/10 on the right. With horizontal overlap, a box above gives 5 and a box below gives
      // 13. Callers add 29 to get projectile types 30..45, whose direction tables point from the
      // other box toward the first.
      int result = 5;
      // Example: first box 20 x 20 at (50, 100), other 18 x 19 at (80, 140): the other lies right
      // (80 > 70) and below (140 > 120), dx = 10 and dy = 20, giving 12; a caller's type 41 then
      // steps (-1, -3), up and left toward the first box.
      if(otherX + otherWidth < x) {
         result = 1;
         if(otherY + otherHeight < y) {
            if(abs(x - (otherX + otherWidth)) > abs(y - (otherY + otherHeight))) {
               result = 2;
            }

            if(abs(x - (otherX + otherWidth)) < abs(y - (otherY + otherHeight))) {
               result = 4;
            }

            if(abs(x - (otherX + otherWidth)) - abs(y - (otherY + otherHeight)) >= -4 && abs(x - (otherX + otherWidth)) - abs(y - (otherY + otherHeight)) <= 4) {
               result = 3;
            }
         } else if(otherY > y + height) {
            if(abs(x - (otherX + otherWidth)) < abs(y + height - otherY)) {
               result = 14;
            }

            if(abs(x - (otherX + otherWidth)) > abs(y + height - otherY)) {
               result = 16;
            }

            if(abs(x - (otherX + otherWidth)) - abs(y + height - otherY) >= -4 && abs(x - (otherX + otherWidth)) - abs(y + height - otherY) <= 4) {
               result = 15;
            }
         }
      } else if(otherX > x + width) {
         result = 9;
         if(otherY + otherHeight < y) {
            if(abs(x + width - otherX) < abs(y - (otherY + otherHeight))) {
               result = 6;
            }

            if(abs(x + width - otherX) > abs(y - (otherY + otherHeight))) {
               result = 8;
            }

            if(abs(x + width - otherX) - abs(y - (otherY + otherHeight)) >= -4 && abs(x + width - otherX) - abs(y - (otherY + otherHeight)) <= 4) {
               result = 7;
            }
         } else if(otherY > y + height) {
            if(abs(x + width - otherX) > abs(y + height - otherY)) {
               result = 10;
            }

            if(abs(x + width - otherX) < abs(y + height - otherY)) {
               result = 12;
            }

            if(abs(x + width - otherX) - abs(y + height - otherY) >= -4 && abs(x + width - otherX) - abs(y + height - otherY) <= 4) {
               result = 11;
            }
         }
      } else if(otherY + otherHeight < y) {
         result = 5;
      } else if(otherY > y + height) {
         result = 13;
      }

      return result;
   }

   /**
    * Adds the player's own shots (fromPlayer true). Plane type 0 fires twin 1-damage shots on
    * every third shotTimer value, plus side shots by weaponLevel 1..3. Type 1 fires a 2-damage
    * piercing type 10 on every ninth value, plus paired shots by weaponLevel. The tick >= 3 / 9
    * tests hold back the first volley.
    */
   private void firePlayerShots() {
      if(this.player.planeType == 0 && this.tick >= 3) {
         if(this.shotTimer % 3 == 0) {
            this.addProjectile(0, this.player.x + 1, this.player.y - 5, 1, true);
            this.addProjectile(0, this.player.x + 15, this.player.y - 5, 1, true);
         }

         // Plane 0 side shots, 2 damage each: level 1 adds types 1 and 3, angled (-2,-6) and
         // (2,-6), on every 14th shotTimer value; level 2 adds four (6, 1, 3, 7) every 15th; level
         // 3 adds six, including 4 and 5 at (-1,-7) and (1,-7), every 17th.
         if(this.player.weaponLevel == 1 && this.shotTimer % 14 == 0) {
            this.addProjectile(1, this.player.x - 4, this.player.y - 5, 2, true);
            this.addProjectile(3, this.player.x + 18, this.player.y - 5, 2, true);
         }

         if(this.player.weaponLevel == 2 && this.shotTimer % 15 == 0) {
            this.addProjectile(6, this.player.x - 4, this.player.y - 5, 2, true);
            this.addProjectile(1, this.player.x + 1, this.player.y - 5, 2, true);
            this.addProjectile(3, this.player.x + 15, this.player.y - 5, 2, true);
            this.addProjectile(7, this.player.x + 18, this.player.y - 5, 2, true);
         }

         if(this.player.weaponLevel == 3 && this.shotTimer % 17 == 0) {
            this.addProjectile(6, this.player.x - 6, this.player.y - 5, 2, true);
            this.addProjectile(1, this.player.x + 1, this.player.y - 5, 2, true);
            this.addProjectile(4, this.player.x + 1, this.player.y - 7, 2, true);
            this.addProjectile(5, this.player.x + 15, this.player.y - 7, 2, true);
            this.addProjectile(3, this.player.x + 15, this.player.y - 5, 2, true);
            this.addProjectile(7, this.player.x + 20, this.player.y - 5, 2, true);
         }
      } else if(this.player.planeType == 1 && this.tick >= 9) {
         if(this.shotTimer % 9 == 0) {
            this.addProjectile(10, this.player.x + 7, this.player.y - 20, 2, true);
         }

         // With weaponLevel 1 the left wing gun fires when shotTimer % 7 == 4 and the right when
         // it is 0, so the two alternate 4 and 3 values apart.
         if(this.player.weaponLevel == 1) {
            if((this.shotTimer + 3) % 7 == 0) {
               this.addProjectile(0, this.player.x - 1, this.player.y - 5, 1, true);
            }

            if(this.shotTimer % 7 == 0) {
               this.addProjectile(0, this.player.x + 17, this.player.y - 5, 1, true);
            }
         }

         if(this.player.weaponLevel == 2 && this.shotTimer % 5 == 0) {
            this.addProjectile(0, this.player.x - 1, this.player.y - 5, 1, true);
            this.addProjectile(0, this.player.x + 17, this.player.y - 5, 1, true);
         }

         if(this.player.weaponLevel == 3 && this.shotTimer % 7 == 0) {
            this.addProjectile(0, this.player.x - 5, this.player.y - 3, 1, true);
            this.addProjectile(0, this.player.x - 1, this.player.y - 7, 1, true);
            this.addProjectile(0, this.player.x + 17, this.player.y - 7, 1, true);
            this.addProjectile(0, this.player.x + 21, this.player.y - 3, 1, true);
         }
      }

   }

   /**
    * Draws the soft-key labels bottom left and right. Codes 1, 3, 5 and 8 choose the left label
    * and 2, 4, 6 and 7 the right; any other code, such as 0, draws nothing on that side. Each
    * label sits on a white box 9 px high at y 167, 7 px per character plus 2, so a 5-character
    * right label covers x 87..123.
    */
   final void drawSoftKeys(int leftKey, int rightKey) {
      String leftLabel = null;
      String rightLabel = null;
      if(leftKey == 1) {
         leftLabel = "Sim";
      } else if(leftKey == 3) {
         leftLabel = "Selec.";
      } else if(leftKey == 5) {
         leftLabel = "Avan\u00e7a";
      } else if(leftKey == 8) {
         leftLabel = "Enviar";
      }

      if(rightKey == 2) {
         rightLabel = "N\u00e3o";
      } else if(rightKey == 4) {
         rightLabel = "Volta";
      } else if(rightKey == 6) {
         rightLabel = "Cancela";
      } else if(rightKey == 7) {
         rightLabel = "Pausa";
      }

      if(leftLabel != null) {
         this.gfx.setColor(16777215);
         this.gfx.fillRect(0, 167, 7 * leftLabel.length() + 2, 9);
         GameRenderer.drawSpriteText(leftLabel, 1, 168, Graphics.TOP | Graphics.LEFT);
      }

      if(rightLabel != null) {
         this.gfx.setColor(16777215);
         this.gfx.fillRect(124 - 7 * rightLabel.length() - 2, 167, 7 * rightLabel.length() + 2, 9);
         GameRenderer.drawSpriteText(rightLabel, 124 - 7 * rightLabel.length() - 1, 168, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Initials editor screen: the 1-based row number and its score, the three characters of
    * highScoreNames[highScoreSlot] centred 11 px apart at x 44, 55 and 66, and an outline on the
    * box the cursor is on; cursor 3 outlines the box at x 72, beside which drawCursor is also
    * drawn.
    */
   private void drawInitials() {
      GameRenderer.drawPanel(0, 0, 124, 176);
      GameRenderer.drawSmallText(new StringBuffer().append(String.valueOf(this.highScoreSlot + 1)).append("@ ").append(String.valueOf(this.highScores[this.highScoreSlot])).append(" pontos").toString(), 62, 31, Graphics.HCENTER | Graphics.TOP);
      GameRenderer.drawSmallText("coloque", 62, 41, Graphics.HCENTER | Graphics.TOP);
      GameRenderer.drawSmallText("suas iniciais", 62, 51, Graphics.HCENTER | Graphics.TOP);
      this.gfx.setColor(16777215);
      if(this.cursor == 0) {
         this.gfx.drawRect(39, 69, 11, 15);
      }

      if(this.cursor == 1) {
         this.gfx.drawRect(50, 69, 11, 15);
      }

      if(this.cursor == 2) {
         this.gfx.drawRect(61, 69, 11, 15);
      }

      if(this.cursor == 3) {
         this.gfx.drawRect(72, 69, 11, 15);
      }

      GameRenderer.drawSmallText(String.valueOf((char)this.highScoreNames[this.highScoreSlot][0]), 44, 72, Graphics.HCENTER | Graphics.TOP);
      GameRenderer.drawSmallText(String.valueOf((char)this.highScoreNames[this.highScoreSlot][1]), 55, 72, Graphics.HCENTER | Graphics.TOP);
      GameRenderer.drawSmallText(String.valueOf((char)this.highScoreNames[this.highScoreSlot][2]), 66, 72, Graphics.HCENTER | Graphics.TOP);
      GameRenderer.drawCursor(74, 71, null);
      this.drawSoftKeys(3, 0);
   }

   /**
    * Level-clear screen: health, bombs, the kill percentage, the level bonus and the running
    * total. Example: 27 kills on level 1 show 27 * 100 / 54 = 50%. The counts 54, 71 and 63 are
    * used only for this percentage; levelBonus divides by 100 instead.
    */
   private void drawLevelClear() {
      GameRenderer.drawPanel(0, 0, 124, 176);
      this.gfx.setColor(56, 106, 187);
      this.gfx.fillRect(4, 4, 116, 17);
      int enemyCount = 0;
      if(this.level == 1) {
         enemyCount = 54;
      }

      if(this.level == 2) {
         enemyCount = 71;
      }

      if(this.level == 3) {
         enemyCount = 63;
      }

      GameRenderer.drawText(new StringBuffer().append("fase ").append(String.valueOf(this.level)).append(" vencida").toString(), 62, 6, Graphics.HCENTER | Graphics.TOP);
      GameRenderer.drawImageClippedOffset(this.itemImage, 38, 30, 20, 21, 46, 0);
      GameRenderer.drawImageClippedOffset(this.itemImage, 37, 54, 19, 21, 86, 0);
      GameRenderer.drawSmallText(new StringBuffer().append(String.valueOf(this.player.health)).append("%").toString(), 66, 38, Graphics.TOP | Graphics.LEFT);
      GameRenderer.drawSmallText(new StringBuffer().append("x ").append(String.valueOf(this.player.bombs)).toString(), 66, 62, Graphics.TOP | Graphics.LEFT);
      GameRenderer.drawSmallText("efic\u00e1cia", 22, 81, Graphics.TOP | Graphics.LEFT);
      GameRenderer.drawSmallText("b\u00f4nus", 22, 91, Graphics.TOP | Graphics.LEFT);
      GameRenderer.drawSmallText("total", 22, 101, Graphics.TOP | Graphics.LEFT);
      GameRenderer.drawSmallText(new StringBuffer().append(String.valueOf(this.kills * 100 / enemyCount)).append("%").toString(), 118, 81, Graphics.RIGHT | Graphics.TOP);
      GameRenderer.drawSmallText(String.valueOf(this.levelBonus), 118, 91, Graphics.RIGHT | Graphics.TOP);
      GameRenderer.drawSmallText(String.valueOf(this.totalScore), 118, 101, Graphics.RIGHT | Graphics.TOP);
      if(this.frameCounter % 8 >= 0 && this.frameCounter % 8 <= 3) {
         GameRenderer.drawSpriteText("aperte uma tecla", 62, 162, Graphics.HCENTER | Graphics.TOP);
      }

      this.drawSoftKeys(0, 0);
   }

   /**
    * Slices of itemImage at x 0, 23, 46, 66, 86 and 105. Their widths (23, 20, 19) match those
    * checkPlayerHits uses for the pickup box.
    */
   private void drawPowerUp() {
      if(this.powerUpTimer > 0) {
         switch(this.powerUpType) {
         case 1:
            GameRenderer.drawImageClippedOffset(this.itemImage, this.powerUpX, this.powerUpY, 23, 21, 0, 0);
            break;
         case 2:
            GameRenderer.drawImageClippedOffset(this.itemImage, this.powerUpX, this.powerUpY, 23, 21, 23, 0);
            break;
         case 3:
            GameRenderer.drawImageClippedOffset(this.itemImage, this.powerUpX, this.powerUpY, 20, 21, 46, 0);
            break;
         case 4:
            GameRenderer.drawImageClippedOffset(this.itemImage, this.powerUpX, this.powerUpY, 20, 21, 66, 0);
            break;
         case 5:
            GameRenderer.drawImageClippedOffset(this.itemImage, this.powerUpX, this.powerUpY, 19, 21, 86, 0);
            break;
         case 6:
            GameRenderer.drawImageClippedOffset(this.itemImage, this.powerUpX, this.powerUpY, 19, 21, 105, 0);
         }

      }
   }

   /**
    * muzzleFlashImage is drawn with planeType as its frame, so each plane has its own flash cell.
    */
   private void drawPlayer() {
      // Plane 1 flashes when shotTimer % 9 == 1: under autoFire updatePlayfield increments
      // shotTimer between firePlayerShots and drawing, so the frame that fired the type-10 shot at
      // a multiple of 9 is drawn with remainder 1.
      if(this.firing && this.endSequenceTimer < 20 && (this.player.planeType == 0 && this.tick >= 3 && this.shotTimer % 3 == 0 || this.player.planeType == 1 && this.tick >= 9 && this.shotTimer % 9 == 1)) {
         GameRenderer.drawImageClipped(this.muzzleFlashImage, this.player.x + 1, this.player.y - 1, 17, 12, this.player.planeType);
      }

      // Vertical moves show the level frame 2; only left and right moves bank.
      if(this.player.direction == 3 || this.player.direction == 4) {
         this.player.frame = 2;
      }

      // Set to 1 by a hit. That frame draws planeHitImage, frames 2..4 draw the normal plane, and
      // 5 resets to 0. A new hit restarts it.
      if(this.hitFlashTimer >= 1) {
         GameRenderer.drawImageClipped(this.hitFlashTimer == 1?this.planeHitImage:this.planeImage, this.player.x, this.player.y, this.player.width, this.player.height, this.player.frame);
         ++this.hitFlashTimer;
         if(this.hitFlashTimer == 5) {
            this.hitFlashTimer = 0;
         }
      } else {
         GameRenderer.drawImageClipped(this.planeImage, this.player.x, this.player.y, this.player.width, this.player.height, this.player.frame);
      }

   }

   /**
    * Layering. Level 3 skips 17 and 18, which drawBackground already draws under the overlay tiles.
    * Level 2 draws 19..22, then 23, then everything else, and 28 last, so the attached types sit
    * above their hosts.
    */
   private void drawEnemies() {
      if(this.level == 3) {
         for(int i = 0; i < 18; ++i) {
            if(this.enemies[i] != null && this.enemies[i].type != 17 && this.enemies[i].type != 18) {
               GameRenderer.drawImageClipped(this.enemyImages[imageIndex[this.enemies[i].type]], this.enemies[i].x, this.enemies[i].y, frameWidth[this.enemies[i].type], frameHeight[this.enemies[i].type], this.enemies[i].frame);
            }
         }

      } else {
         int i;
         if(this.level == 2) {
            for(i = 0; i < 18; ++i) {
               if(this.enemies[i] != null && this.enemies[i].type >= 19 && this.enemies[i].type < 23) {
                  GameRenderer.drawImageClipped(this.enemyImages[imageIndex[this.enemies[i].type]], this.enemies[i].x, this.enemies[i].y, frameWidth[this.enemies[i].type], frameHeight[this.enemies[i].type], this.enemies[i].frame);
               }
            }

            for(i = 0; i < 18; ++i) {
               if(this.enemies[i] != null && this.enemies[i].type == 23) {
                  GameRenderer.drawImageClipped(this.enemyImages[imageIndex[this.enemies[i].type]], this.enemies[i].x, this.enemies[i].y, frameWidth[this.enemies[i].type], frameHeight[this.enemies[i].type], this.enemies[i].frame);
               }
            }

            for(i = 0; i < 18; ++i) {
               if(this.enemies[i] != null && (this.enemies[i].type < 19 || this.enemies[i].type > 23) && this.enemies[i].type != 28) {
                  GameRenderer.drawImageClipped(this.enemyImages[imageIndex[this.enemies[i].type]], this.enemies[i].x, this.enemies[i].y, frameWidth[this.enemies[i].type], frameHeight[this.enemies[i].type], this.enemies[i].frame);
               }
            }

            for(i = 0; i < 18; ++i) {
               if(this.enemies[i] != null && this.enemies[i].type == 28) {
                  GameRenderer.drawImageClipped(this.enemyImages[imageIndex[this.enemies[i].type]], this.enemies[i].x, this.enemies[i].y, frameWidth[this.enemies[i].type], frameHeight[this.enemies[i].type], this.enemies[i].frame);
               }
            }

         } else {
            for(i = 0; i < 18; ++i) {
               if(this.enemies[i] != null) {
                  GameRenderer.drawImageClipped(this.enemyImages[imageIndex[this.enemies[i].type]], this.enemies[i].x, this.enemies[i].y, frameWidth[this.enemies[i].type], frameHeight[this.enemies[i].type], this.enemies[i].frame);
               }
            }

         }
      }
   }

   /**
    * kind picks what is drawn, at the frame that updateExplosions advances before drawing.
    * Kinds 4 and 5 spawn more explosions while being drawn, and any new entry in a later slot is
    * drawn in this same pass.
    */
   private void drawExplosions() {
      for(int i = 0; i < 20; ++i) {
         if(this.explosions[i] != null) {
            if(this.explosions[i].kind == 0) {
               GameRenderer.drawImageClipped(this.hitMarkImage, this.explosions[i].x, this.explosions[i].y, 13, 13, this.explosions[i].frame);
            }

            if(this.explosions[i].kind == 1) {
               GameRenderer.drawImageClipped(this.explosionImages[0], this.explosions[i].x, this.explosions[i].y, 30, 39, this.explosions[i].frame);
            }

            int j;
            // Bomb (kind 2): frame 1 whitens the whole 124 x 176 area; frames 2..7 draw rows of
            // four explosion sprites at x 0, 30, 60 and 90, adding a higher row each frame while
            // lower rows step to later sprite frames and drop out.
            if(this.explosions[i].kind == 2) {
               switch(this.explosions[i].frame) {
               case 1:
                  this.gfx.setColor(16777215);
                  this.gfx.fillRect(0, 0, 124, 176);
                  break;
               case 2:
                  for(j = 0; j <= 3; ++j) {
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 70, 30, 39, 0);
                  }
                  break;
               case 3:
                  for(j = 0; j <= 3; ++j) {
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 65, 30, 39, 1);
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 40, 30, 39, 0);
                  }
                  break;
               case 4:
                  for(j = 0; j <= 3; ++j) {
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 75, 30, 39, 2);
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 40, 30, 39, 1);
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 15, 30, 39, 0);
                  }
                  break;
               case 5:
                  for(j = 0; j <= 3; ++j) {
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 70, 30, 39, 3);
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 40, 30, 39, 2);
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 5, 30, 39, 1);
                  }
                  break;
               case 6:
                  for(j = 0; j <= 3; ++j) {
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 35, 30, 39, 3);
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 5, 30, 39, 2);
                  }
                  break;
               case 7:
                  for(j = 0; j <= 3; ++j) {
                     GameRenderer.drawImageClipped(this.explosionImages[0], j * 30, 5, 30, 39, 3);
                  }
               }
            }

            if(this.explosions[i].kind == 3) {
               GameRenderer.drawImageClipped(this.explosionImages[2], this.explosions[i].x, this.explosions[i].y, 29, 23, this.explosions[i].frame);
            }

            // Boss death (kind 4, added at (0, 0)): frames 1, 3 and 5 whiten the play area, and
            // frames 1, 2, 4 and 5 add kind-1 explosions at fixed points in the upper part of the
            // screen. Added entries take free slots and are dropped when all 20 are in use.
            if(this.explosions[i].kind == 4) {
               switch(this.explosions[i].frame) {
               case 1:
                  this.gfx.setColor(16777215);
                  this.gfx.fillRect(0, 0, 124, 176);
                  this.addExplosion(1, 45, 33);
                  break;
               case 2:
                  this.addExplosion(1, 33, 14);
                  this.addExplosion(1, 60, 14);
                  this.addExplosion(1, 24, 43);
                  this.addExplosion(1, 68, 43);
                  break;
               case 3:
                  this.gfx.setColor(16777215);
                  this.gfx.fillRect(0, 0, 124, 176);
                  break;
               case 4:
                  this.addExplosion(1, 34, 17);
                  this.addExplosion(1, 60, 19);
                  this.addExplosion(1, 26, 36);
                  this.addExplosion(1, 74, 40);
                  this.addExplosion(1, 21, 56);
                  this.addExplosion(1, 42, 61);
                  this.addExplosion(1, 70, 57);
                  break;
               case 5:
                  this.gfx.setColor(16777215);
                  this.gfx.fillRect(0, 0, 124, 176);
                  this.addExplosion(1, 22, 4);
                  this.addExplosion(1, 74, 9);
                  this.addExplosion(1, 14, 29);
                  this.addExplosion(1, 87, 28);
                  this.addExplosion(1, 10, 63);
                  this.addExplosion(1, 42, 76);
                  this.addExplosion(1, 81, 68);
               }
            }

            // Large-enemy death (kind 5): on frames 1 and 2 it adds four smaller explosions around
            // its own position, kind 1 on level 1 and kind 3 on the other levels.
            if(this.explosions[i].kind == 5) {
               int type = 3;
               if(this.level == 1) {
                  type = 1;
               }

               switch(this.explosions[i].frame) {
               case 1:
                  this.addExplosion(type, this.explosions[i].x - 5, this.explosions[i].y);
                  this.addExplosion(type, this.explosions[i].x + 11, this.explosions[i].y + 17);
                  this.addExplosion(type, this.explosions[i].x, this.explosions[i].y + 14);
                  this.addExplosion(type, this.explosions[i].x + 6, this.explosions[i].y + 3);
                  break;
               case 2:
                  this.addExplosion(type, this.explosions[i].x - 14, this.explosions[i].y - 8);
                  this.addExplosion(type, this.explosions[i].x + 17, this.explosions[i].y - 6);
                  this.addExplosion(type, this.explosions[i].x - 14, this.explosions[i].y + 25);
                  this.addExplosion(type, this.explosions[i].x + 20, this.explosions[i].y + 26);
               }
            }
         }
      }

   }

   /**
    * Types sharing a picture share a case, and strips are cut by drawImageClippedOffset with a
    * cell size and offset. Types 8, 9 and 10 are cells of shotImages[7] stacked at y 0, 48 and 85,
    * and 46..48 cells of shotImages[3] at y 0, 9 and 25, so the sprite changes as moveProjectiles
    * changes the type.
    */
   private void drawProjectiles() {
      for(int i = 0; i < 40; ++i) {
         if(this.projectiles[i].type != -1) {
            switch(this.projectiles[i].type) {
            case 0:
               this.gfx.drawImage(this.shotImages[5], this.projectiles[i].x, this.projectiles[i].y, Graphics.TOP | Graphics.LEFT);
               break;
            case 1:
            case 6:
               GameRenderer.drawImageClippedOffset(this.shotImages[6], this.projectiles[i].x, this.projectiles[i].y, 6, 14, 0, 0);
               break;
            case 2:
            case 4:
            case 5:
               GameRenderer.drawImageClippedOffset(this.shotImages[6], this.projectiles[i].x, this.projectiles[i].y, 3, 14, 6, 0);
               break;
            case 3:
            case 7:
               GameRenderer.drawImageClippedOffset(this.shotImages[6], this.projectiles[i].x, this.projectiles[i].y, 6, 14, 9, 0);
               break;
            case 8:
               GameRenderer.drawImageClippedOffset(this.shotImages[7], this.projectiles[i].x, this.projectiles[i].y, 5, 48, 0, 0);
               break;
            case 9:
               GameRenderer.drawImageClippedOffset(this.shotImages[7], this.projectiles[i].x, this.projectiles[i].y, 5, 37, 0, 48);
               break;
            case 10:
               GameRenderer.drawImageClippedOffset(this.shotImages[7], this.projectiles[i].x, this.projectiles[i].y, 5, 23, 0, 85);
               break;
            case 11:
               GameRenderer.drawImageClippedOffset(this.shotImages[4], this.projectiles[i].x, this.projectiles[i].y, 7, 8, 0, 0);
               break;
            case 12:
               GameRenderer.drawImageClippedOffset(this.shotImages[4], this.projectiles[i].x, this.projectiles[i].y, 7, 8, 7, 0);
               break;
            case 13:
               GameRenderer.drawImageClippedOffset(this.shotImages[4], this.projectiles[i].x, this.projectiles[i].y, 5, 8, 14, 0);
               break;
            case 14:
               GameRenderer.drawImageClippedOffset(this.shotImages[4], this.projectiles[i].x, this.projectiles[i].y, 7, 8, 19, 0);
               break;
            case 15:
               GameRenderer.drawImageClippedOffset(this.shotImages[4], this.projectiles[i].x, this.projectiles[i].y, 7, 8, 26, 0);
               break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
               this.gfx.drawImage(this.shotImages[2], this.projectiles[i].x, this.projectiles[i].y, Graphics.TOP | Graphics.LEFT);
               break;
            case 25:
               GameRenderer.drawImageClippedOffset(this.shotImages[1], this.projectiles[i].x, this.projectiles[i].y, 9, 9, 0, 0);
               break;
            case 26:
               GameRenderer.drawImageClippedOffset(this.shotImages[1], this.projectiles[i].x, this.projectiles[i].y, 8, 10, 9, 0);
               break;
            case 27:
               GameRenderer.drawImageClippedOffset(this.shotImages[1], this.projectiles[i].x, this.projectiles[i].y, 7, 10, 17, 0);
               break;
            case 28:
               GameRenderer.drawImageClippedOffset(this.shotImages[1], this.projectiles[i].x, this.projectiles[i].y, 8, 10, 24, 0);
               break;
            case 29:
               GameRenderer.drawImageClippedOffset(this.shotImages[1], this.projectiles[i].x, this.projectiles[i].y, 9, 9, 32, 0);
               break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
               this.gfx.drawImage(this.shotImages[0], this.projectiles[i].x, this.projectiles[i].y, Graphics.TOP | Graphics.LEFT);
               break;
            case 46:
               GameRenderer.drawImageClippedOffset(this.shotImages[3], this.projectiles[i].x, this.projectiles[i].y, 6, 9, 0, 0);
               break;
            case 47:
               GameRenderer.drawImageClippedOffset(this.shotImages[3], this.projectiles[i].x, this.projectiles[i].y, 6, 16, 0, 9);
               break;
            case 48:
               GameRenderer.drawImageClippedOffset(this.shotImages[3], this.projectiles[i].x, this.projectiles[i].y, 6, 21, 0, 25);
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Entries wholly above the screen (y + height < 0) are skipped. On level 3, type 2 entries
    * are drawn after ground enemies 17 and 18 so they cover them; those enemies are drawn frame 0
    * first, then the rest.
    */
   private void drawBackground() {
      this.tileCount = 0;
      this.drawnTiles = 0;
      int i;
      if(this.level == 3) {
         for(i = 0; i < 45; ++i) {
            if(this.backgroundTiles[i] != null) {
               ++this.tileCount;
               // Same visibility test as the other levels, written as -height <= y, plus the
               // exclusion of type 2, which the last pass draws over the ground enemies.
               if(this.backgroundImages[this.backgroundTiles[i].type].getHeight() * -1 <= this.backgroundTiles[i].y && this.backgroundTiles[i].type != 2) {
                  ++this.drawnTiles;
                  this.gfx.drawImage(this.backgroundImages[this.backgroundTiles[i].type], this.backgroundTiles[i].x, this.backgroundTiles[i].y, Graphics.TOP | Graphics.LEFT);
               }
            }
         }

         for(i = 0; i < 18; ++i) {
            if(this.enemies[i] != null && (this.enemies[i].type == 17 || this.enemies[i].type == 18) && this.enemies[i].frame == 0) {
               GameRenderer.drawImageClipped(this.enemyImages[imageIndex[this.enemies[i].type]], this.enemies[i].x, this.enemies[i].y, frameWidth[this.enemies[i].type], frameHeight[this.enemies[i].type], this.enemies[i].frame);
            }
         }

         for(i = 0; i < 18; ++i) {
            if(this.enemies[i] != null && (this.enemies[i].type == 17 || this.enemies[i].type == 18) && this.enemies[i].frame != 0) {
               GameRenderer.drawImageClipped(this.enemyImages[imageIndex[this.enemies[i].type]], this.enemies[i].x, this.enemies[i].y, frameWidth[this.enemies[i].type], frameHeight[this.enemies[i].type], this.enemies[i].frame);
            }
         }

         for(i = 0; i < 45; ++i) {
            if(this.backgroundTiles[i] != null) {
               ++this.tileCount;
               if(this.backgroundImages[this.backgroundTiles[i].type].getHeight() * -1 <= this.backgroundTiles[i].y && this.backgroundTiles[i].type == 2) {
                  ++this.drawnTiles;
                  this.gfx.drawImage(this.backgroundImages[this.backgroundTiles[i].type], this.backgroundTiles[i].x, this.backgroundTiles[i].y, Graphics.TOP | Graphics.LEFT);
               }
            }
         }

      } else {
         for(i = 0; i < 45; ++i) {
            if(this.backgroundTiles[i] != null) {
               ++this.tileCount;
               if(this.backgroundTiles[i].y + this.backgroundImages[this.backgroundTiles[i].type].getHeight() >= 0) {
                  ++this.drawnTiles;
                  this.gfx.drawImage(this.backgroundImages[this.backgroundTiles[i].type], this.backgroundTiles[i].x, this.backgroundTiles[i].y, Graphics.TOP | Graphics.LEFT);
               }
            }
         }

      }
   }

   /**
    * Tests the plane against enemy shots, enemy bodies and the falling power-up, then ends the
    * game if health fell below 0. The plane box comes from the playerHit tables for the current
    * frame; example: frame 2 at (50, 100) gives an 11 x 11 box at (54, 107).
    */
   private void checkPlayerHits() {
      int playerX = playerHitOffsetX[this.player.frame] + this.player.x;
      int playerY = playerHitOffsetY[this.player.frame] + this.player.y;

      int i;
      for(i = 0; i < 40; ++i) {
         // Only enemy shots (fromPlayer false) count. Each one costs its stored damage and frees
         // its slot.
         if(this.projectiles[i].type != -1 && !this.projectiles[i].fromPlayer && rectsOverlap(playerX, playerY, playerHitSize[this.player.frame], playerHitSize[this.player.frame], this.projectiles[i].x + hitOffsetX[this.projectiles[i].type], this.projectiles[i].y + hitOffsetY[this.projectiles[i].type], hitWidth[this.projectiles[i].type], hitHeight[this.projectiles[i].type])) {
            this.hitFlashTimer = 1;
            this.player.health -= this.projectiles[i].damage;
            this.playSound(4);
            this.removeProjectile(i);
         }
      }

      for(i = 0; i < 18; ++i) {
         // Types 17..23 never collide with the plane. A collision costs 10 health and 20 enemy
         // hit points on every frame the boxes overlap.
         if(this.enemies[i] != null && this.enemies[i].type != 17 && this.enemies[i].type != 18 && this.enemies[i].type != 19 && this.enemies[i].type != 20 && this.enemies[i].type != 21 && this.enemies[i].type != 22 && this.enemies[i].type != 23 && rectsOverlap(playerX, playerY, playerHitSize[this.player.frame], playerHitSize[this.player.frame], this.enemies[i].x + enemyHitOffsetX[hitBoxIndex[this.enemies[i].type]][this.enemies[i].frame], this.enemies[i].y + enemyHitOffsetY[hitBoxIndex[this.enemies[i].type]][this.enemies[i].frame], enemyHitWidth[hitBoxIndex[this.enemies[i].type]][this.enemies[i].frame], enemyHitHeight[hitBoxIndex[this.enemies[i].type]][this.enemies[i].frame])) {
            this.hitFlashTimer = 1;
            this.player.health -= 10;
            this.enemies[i].hitPoints -= 20;
            this.playSound(4);
            if(this.enemies[i].hitPoints <= 0 && this.enemies[i].deathFrame == 0) {
               this.killEnemy(i);
            }
         }
      }

      // powerUpTimer above 3 means the item has finished rising; the box width follows the image
      // slice of the current power-up type, with a height of 19.
      if(this.powerUpTimer > 3) {
         int width = 0;
         if(this.powerUpType == 1 || this.powerUpType == 2) {
            width = 23;
         } else if(this.powerUpType == 3 || this.powerUpType == 4) {
            width = 20;
         } else if(this.powerUpType == 5 || this.powerUpType == 6) {
            width = 19;
         }

         // Collectable only while powerUpTimer is 4 (falling). Setting 5 starts the fly-off and
         // blocks a second pickup.
         if(rectsOverlap(playerX, playerY, playerHitSize[this.player.frame], playerHitSize[this.player.frame], this.powerUpX, this.powerUpY, width, 19) && this.powerUpTimer < 5) {
            this.playSound(2);
            this.powerUpTimer = 5;
            switch(this.powerUpType) {
            case 1:
            case 2:
               // weaponLevel caps at 3, the highest fire pattern, and health caps at 100. Bombs
               // have no cap.
               if(this.player.weaponLevel < 3) {
                  ++this.player.weaponLevel;
               }
               break;
            case 3:
            case 4:
               this.player.health += 30;
               if(this.player.health > 100) {
                  this.player.health = 100;
               }
               break;
            case 5:
            case 6:
               ++this.player.bombs;
            }
         }
      }

      // Only health below 0 ends the game; a plane at exactly 0 keeps flying. The explosion and
      // state 4 start game over, where the world keeps running without the plane.
      if(this.player.health < 0) {
         if(this.invincible) {
            this.player.health = 0;
            return;
         }

         this.player.health = 0;
         this.addExplosion(1, this.player.x - 5, this.player.y - 5);
         this.playSound(7);
         this.gameState = 4;
      }

   }

   /**
    * Called only for enemies at deathFrame 0 with hitPoints at or below 0. Setting deathFrame to 1
    * starts the death animation, which keeps the same slot from being killed twice. Adds an
    * explosion, runs the boss stages, drops any power-up in bonus, and scores by type and level.
    */
   private void killEnemy(int index) {
      // playExplosion stays true only for kills that play no other sound; the level-ending and
      // large-enemy kills clear it and play their own track.
      boolean playExplosion = true;
      PlaneState enemy = this.enemies[index];
      this.addExplosion(1, enemy.x - 5, enemy.y - 5);
      int i;
      switch(this.level) {
      case 1:
      case 3:
         // Parts 9/10 (31/32) leave a wreck of type +2 in their place, carrying the same spawn
         // tick so the wreck keeps the part's timing. The second part kill (bossKills 2) spawns
         // the core, type 8 or 30, 51 px above the fallen part.
         if(enemy.type == 9 || enemy.type == 10 || enemy.type == 31 || enemy.type == 32) {
            this.addEnemyAt(enemy.type + 2, enemy.x, enemy.y, 1, enemy.spawnTick);
            ++this.bossKills;
            if(this.bossKills == 2) {
               if(enemy.type == 9) {
                  this.addEnemyAt(8, enemy.x + 5, enemy.y - 51, 0, enemy.spawnTick);
               }

               if(enemy.type == 10) {
                  this.addEnemyAt(8, enemy.x - 22, enemy.y - 51, 0, enemy.spawnTick);
               }

               if(enemy.type == 31) {
                  this.addEnemyAt(30, enemy.x + 5, enemy.y - 51, 0, enemy.spawnTick);
               }

               if(enemy.type == 32) {
                  this.addEnemyAt(30, enemy.x - 22, enemy.y - 51, 0, enemy.spawnTick);
               }

               // Only during an active bomb: advances the frame of the bomb explosion in
               // player.bombSlot.
               if((enemy.type == 9 || enemy.type == 10 || enemy.type == 31 || enemy.type == 32) && this.player.bombActive) {
                  // When the kill comes from the bomb's damage pass in checkProjectileHits, moving
                  // its frame past 1 ends that pass for the slots not yet visited, so the core
                  // added above is not drained by the same bomb.
                  ++this.explosions[this.player.bombSlot].frame;
               }
            }
         }

         if(enemy.type != 8 && enemy.type != 30) {
            break;
         }

         ++this.bossKills;
         // The third kill ends the level: every enemy starts dying, enemy shots are cleared, and
         // the end sequence begins. The extra increment to 4 keeps this branch from running again
         // and stops the boss fire that checks bossKills < 3.
         if(this.bossKills == 3) {
            this.addExplosion(4, 0, 0);
            playExplosion = false;
            this.playSound(5);

            for(i = 0; i < 18; ++i) {
               if(this.enemies[i] != null) {
                  this.enemies[i].deathFrame = 1;
               }
            }

            for(i = 0; i < 40; ++i) {
               if(this.projectiles[i].type != -1 && !this.projectiles[i].fromPlayer) {
                  this.removeProjectile(i);
               }
            }

            ++this.bossKills;
            ++this.endSequenceTimer;
         }
         break;
      case 2:
         // Level 2 boss: parts 40 and 41 leave wreck 42 with spawnTick 0, so its 25-tick fire
         // cycle keys on tick itself. On the second part kill, core 38 is added at the first
         // type-39 slot found, and an active bomb's frame is moved past 1 for the same reason as
         // on levels 1 and 3.
         if(enemy.type == 40 || enemy.type == 41) {
            this.addEnemyAt(42, enemy.x, enemy.y, 1, 0);
            ++this.bossKills;
            if(this.bossKills == 2) {
               for(i = 0; i < 18; ++i) {
                  if(this.enemies[i] != null && this.enemies[i].type == 39) {
                     this.addEnemy(38, this.enemies[i].x, this.enemies[i].y);
                     if(this.player.bombActive) {
                        ++this.explosions[this.player.bombSlot].frame;
                     }
                     break;
                  }
               }
            }
         }

         if(enemy.type == 38) {
            ++this.bossKills;
            if(this.bossKills == 3) {
               playExplosion = false;
               this.playSound(5);
               this.addExplosion(4, 0, 0);

               for(i = 0; i < 18; ++i) {
                  if(this.enemies[i] != null) {
                     this.enemies[i].deathFrame = 1;
                  }
               }

               for(i = 0; i < 40; ++i) {
                  if(this.projectiles[i].type != -1 && !this.projectiles[i].fromPlayer) {
                     this.removeProjectile(i);
                  }
               }

               ++this.bossKills;
               ++this.endSequenceTimer;
            }
         }
         break;
      default:
         break;
      }

      if(enemy.bonus > 0) {
         // bonus 1, 2 or 3 becomes powerUpType 1, 3 or 5: a weapon, health or bomb power-up.
         this.powerUpType = enemy.bonus * 2 - 1;
         this.powerUpTimer = 1;
         this.powerUpX = enemy.x;
         this.powerUpY = enemy.y;
      }

      enemy.deathFrame = 1;
      ++this.kills;
      // Score tiers by level 1 / 2 / 3: boss parts and cores 120 / 170 / 700, large enemies 100 /
      // 140 / 200, small enemies 50 / 70 / 100. Every type in none of the three lists uses hit-box
      // row 0, so it never reaches killEnemy.
      if(enemy.type == 31 || enemy.type == 32 || enemy.type == 30 || enemy.type == 40 || enemy.type == 41 || enemy.type == 38 || enemy.type == 9 || enemy.type == 10 || enemy.type == 8) {
         if(this.level == 1) {
            this.totalScore += 120;
         }

         if(this.level == 2) {
            this.totalScore += 170;
         }

         if(this.level == 3) {
            this.totalScore += 700;
         }
      }

      // These kills use the multi-burst explosion kind 5 and play track 3 instead of track 0.
      if(enemy.type == 4 || enemy.type == 5 || enemy.type == 15 || enemy.type == 16 || enemy.type == 17 || enemy.type == 35 || enemy.type == 36) {
         if(this.level == 1) {
            this.totalScore += 100;
         }

         if(this.level == 2) {
            this.totalScore += 140;
         }

         if(this.level == 3) {
            this.totalScore += 200;
         }

         this.addExplosion(5, enemy.x - 5, enemy.y - 5);
         playExplosion = false;
         this.playSound(3);
      }

      if(enemy.type == 0 || enemy.type == 1 || enemy.type == 2 || enemy.type == 3 || enemy.type == 13 || enemy.type == 14 || enemy.type == 19 || enemy.type == 20 || enemy.type == 21 || enemy.type == 22 || enemy.type == 24 || enemy.type == 25 || enemy.type == 26 || enemy.type == 27) {
         if(this.level == 1) {
            this.totalScore += 50;
         }

         if(this.level == 2) {
            this.totalScore += 70;
         }

         if(this.level == 3) {
            this.totalScore += 100;
         }
      }

      if(playExplosion) {
         this.playSound(0);
      }
   }

   private void checkProjectileHits() {
      int i;
      // While a bomb is active, its first frame (frame 1) drains 20 hit points from every enemy
      // whose hit box touches the screen. Enemy shots are cleared on every frame until the bomb
      // explosion expires.
      if(this.player.bombActive) {
         for(i = 0; i < 18; ++i) {
            if(this.enemies[i] != null && this.explosions[this.player.bombSlot] != null && this.explosions[this.player.bombSlot].frame == 1 && this.enemies[i].hitPoints > 0) {
               if(rectsOverlap(this.enemies[i].x + enemyHitOffsetX[hitBoxIndex[this.enemies[i].type]][this.enemies[i].frame], this.enemies[i].y + enemyHitOffsetY[hitBoxIndex[this.enemies[i].type]][this.enemies[i].frame], enemyHitWidth[hitBoxIndex[this.enemies[i].type]][this.enemies[i].frame], enemyHitHeight[hitBoxIndex[this.enemies[i].type]][this.enemies[i].frame], 0, 0, 124, 176)) {
                  this.enemies[i].hitPoints -= 20;
               }

               // Only enemies that had hit points before this frame's 20-point drain get here, so
               // the test catches exactly those the bomb just finished.
               if(this.enemies[i].hitPoints <= 0 && this.enemies[i].deathFrame == 0) {
                  this.killEnemy(i);
               }
            }
         }

         for(i = 0; i < 40; ++i) {
            if(this.projectiles[i].type != -1 && !this.projectiles[i].fromPlayer) {
               this.removeProjectile(i);
            }
         }
      }

      // Player shots (fromPlayer true) are tested against enemies with hit points left. Each shot
      // damages at most one enemy per frame. Types 8, 9 and 10 continue after a hit; all others
      // are freed.
      for(i = 0; i < 40; ++i) {
         if(this.projectiles[i].type != -1 && this.projectiles[i].fromPlayer) {
            for(int j = 0; j < 18; ++j) {
               // Example: a piercing shot (types 8..10, 2 damage) meeting a type-0 enemy (4 hit
               // points) leaves it at 2 with a hit mark, keeps flying, and kills it on the next
               // frame it still overlaps.
               if(this.enemies[j] != null && this.enemies[j].hitPoints > 0 && rectsOverlap(this.enemies[j].x + enemyHitOffsetX[hitBoxIndex[this.enemies[j].type]][this.enemies[j].frame], this.enemies[j].y + enemyHitOffsetY[hitBoxIndex[this.enemies[j].type]][this.enemies[j].frame], enemyHitWidth[hitBoxIndex[this.enemies[j].type]][this.enemies[j].frame], enemyHitHeight[hitBoxIndex[this.enemies[j].type]][this.enemies[j].frame], this.projectiles[i].x + hitOffsetX[this.projectiles[i].type], this.projectiles[i].y + hitOffsetY[this.projectiles[i].type], hitWidth[this.projectiles[i].type], hitHeight[this.projectiles[i].type])) {
                  this.enemies[j].hitPoints -= this.projectiles[i].damage;
                  if(this.enemies[j].hitPoints <= 0 && this.enemies[j].deathFrame == 0) {
                     this.killEnemy(j);
                  } else {
                     this.addExplosion(0, this.projectiles[i].x + GameRenderer.nextRandom(10) - 6, this.projectiles[i].y + GameRenderer.nextRandom(10) - 6);
                  }

                  if(this.projectiles[i].type != 8 && this.projectiles[i].type != 9 && this.projectiles[i].type != 10) {
                     this.removeProjectile(i);
                  }
                  break;
               }
            }
         }
      }

   }

   /**
    * Edges are inclusive: boxes that only touch count as overlapping, e.g. (0, 0, 10, 10) and (10,
    * 0, 5, 5). Any zero or negative size on either box returns false, which is what disables
    * hit-box row 0.
    */
   private static boolean rectsOverlap(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
      return otherY + otherHeight >= y && otherY <= y + height && otherX + otherWidth >= x && otherX <= x + width && width > 0 && height > 0 && otherWidth > 0 && otherHeight > 0;
   }

   /**
    * Moves the plane one step in player.direction (1 left, 2 right, 3 up, 4 down) by
    * stepTable[planeType][phase], then clamps it into the 124 x 176 area. The edge test before a
    * step can let the step overshoot; the clamps pull the box back.
    */
   private void movePlayer() {
      if(this.endSequenceTimer < 20) {
         if(this.player.direction == 3 && this.player.y > 0) {
            this.player.y -= stepTable[this.player.planeType][this.player.phase];
         }

         if(this.player.direction == 4 && this.player.y + this.player.height < 176) {
            this.player.y += stepTable[this.player.planeType][this.player.phase];
         }

         if(this.player.direction == 1 && this.player.x > 0) {
            this.player.x -= stepTable[this.player.planeType][this.player.phase];
         }

         if(this.player.direction == 2 && this.player.x + this.player.width < 124) {
            this.player.x += stepTable[this.player.planeType][this.player.phase];
         }

         if(this.player.y < 0) {
            this.player.y = 0;
         }

         if(this.player.y + this.player.height > 176) {
            this.player.y = 176 - this.player.height;
         }

         if(this.player.x < 0) {
            this.player.x = 0;
         }

         if(this.player.x + this.player.width > 124) {
            this.player.x = 124 - this.player.width;
         }

         // Phase and bank frame: phases 0 and 1 advance each frame and phase 2 holds while the key
         // is down; keyReleased moves 2 to 3, or 0 and 1 to 4, and 3 leads to 4, where the plane
         // levels out (frame 2) and stops. Left banks through frame 1 to 0, right through 3 to 4.
         if(this.player.direction != 0) {
            if(this.player.phase == 0 || this.player.phase == 3) {
               if(this.player.direction == 1) {
                  this.player.frame = 1;
               } else if(this.player.direction == 2) {
                  this.player.frame = 3;
               }
            } else if(this.player.phase == 1 || this.player.phase == 2) {
               if(this.player.direction == 1) {
                  this.player.frame = 0;
               } else if(this.player.direction == 2) {
                  this.player.frame = 4;
               }
            } else if(this.player.phase == 4) {
               this.player.frame = 2;
            }

            if(this.player.phase == 0 || this.player.phase == 1) {
               ++this.player.phase;
            } else if(this.player.phase == 3) {
               ++this.player.phase;
            } else if(this.player.phase == 4) {
               this.player.phase = 0;
               this.player.direction = 0;
            }
         }
      } else {
         // End sequence: the plane dips 6 px over three frames, then climbs 5, 8 and 10 px, and
         // 12 px per frame until the level ends at 37.
         if(this.endSequenceTimer == 20) {
            this.player.direction = 0;
            this.player.y += 3;
         }

         if(this.endSequenceTimer == 21) {
            this.player.y += 2;
         }

         if(this.endSequenceTimer == 22) {
            ++this.player.y;
         }

         if(this.endSequenceTimer == 24) {
            this.player.y -= 5;
         }

         if(this.endSequenceTimer == 25) {
            this.player.y -= 8;
         }

         if(this.endSequenceTimer == 26) {
            this.player.y -= 10;
         }

         if(this.endSequenceTimer >= 27) {
            this.player.y -= 12;
         }
      }

   }

   /**
    * Each live shot moves by its type's step, may change type, then is freed once off screen. At
    * most one change happens per frame: 46 becomes 47 on ticks divisible by 3 and 47 becomes 48 on
    * even ticks; 10 becomes 9 and 9 becomes 8 on any tick not divisible by 9, so a type-10 shot
    * usually speeds up from -10 to -13 to -16 px per frame within two frames.
    */
   private void moveProjectiles() {
      for(int i = 0; i < 40; ++i) {
         if(this.projectiles[i].type != -1) {
            this.projectiles[i].x += projectileDx[this.projectiles[i].type];
            this.projectiles[i].y += projectileDy[this.projectiles[i].type];
            if(this.projectiles[i].type == 46 && this.tick % 3 == 0) {
               this.projectiles[i].type = 47;
            } else if(this.projectiles[i].type == 47 && this.tick % 2 == 0) {
               this.projectiles[i].type = 48;
            }

            if(this.projectiles[i].type == 10 && this.tick % 9 != 0) {
               this.projectiles[i].type = 9;
            } else if(this.projectiles[i].type == 9 && this.tick % 9 != 0) {
               this.projectiles[i].type = 8;
            }

            // Freed once x < -projectileMinX or y < -projectileMinY, so the whole sprite has left
            // on the left or top, or once x > 124 or y > 176 on the right or bottom. Example: type
            // 8 is freed once y < -48.
            if(this.projectiles[i].x < projectileMinX[this.projectiles[i].type] * -1 || this.projectiles[i].x > 124 || this.projectiles[i].y < projectileMinY[this.projectiles[i].type] * -1 || this.projectiles[i].y > 176) {
               this.removeProjectile(i);
            }
         }
      }

   }

   /**
    * deathFrame 0 means alive and scripted by moveEnemy; deathFrame >= 1 counts the death. Large
    * types are removed at deathFrame 7, others at 4. Types 17 and 19..22 instead show wreck frame
    * 4 and scroll down 1 px per frame until past the bottom.
    */
   private void updateEnemies() {
      for(int i = 0; i < 18; ++i) {
         if(this.enemies[i] != null) {
            if(this.enemies[i].deathFrame >= 1) {
               ++this.enemies[i].deathFrame;
               if(this.enemies[i].type != 19 && this.enemies[i].type != 20 && this.enemies[i].type != 21 && this.enemies[i].type != 22 && this.enemies[i].type != 17) {
                  if(this.enemies[i].type == 6 || this.enemies[i].type == 7 || this.enemies[i].type == 8 || this.enemies[i].type == 9 || this.enemies[i].type == 10 || this.enemies[i].type == 11 || this.enemies[i].type == 12 || this.enemies[i].type == 29 || this.enemies[i].type == 30 || this.enemies[i].type == 31 || this.enemies[i].type == 32 || this.enemies[i].type == 33 || this.enemies[i].type == 34 || this.enemies[i].type == 37 || this.enemies[i].type == 38 || this.enemies[i].type == 39 || this.enemies[i].type == 40 || this.enemies[i].type == 41 || this.enemies[i].type == 42) {
                     if(this.enemies[i].deathFrame == 7) {
                        this.removeEnemy(i);
                     }
                  } else if(this.enemies[i].deathFrame == 4) {
                     this.removeEnemy(i);
                  }
               } else {
                  this.enemies[i].frame = 4;
                  ++this.enemies[i].y;
                  if(this.enemies[i].y > 176) {
                     this.removeEnemy(i);
                  }
               }
            } else {
               this.moveEnemy(i);
            }
         }
      }

   }

   /**
    * Lifetimes by kind: 0 ends at frame 2, 5 at 3, 1 and 3 at 4, 4 at 6, and 2 (bomb) at 9. Kind 2
    * also clears player.bombActive, allowing another bomb. The return means at most one explosion
    * is removed per frame.
    */
   private void updateExplosions() {
      for(int i = 0; i < 20; ++i) {
         if(this.explosions[i] != null) {
            ++this.explosions[i].frame;
            if(this.explosions[i].kind == 0 && this.explosions[i].frame == 2 || this.explosions[i].kind == 2 && this.explosions[i].frame == 9 || (this.explosions[i].kind == 1 || this.explosions[i].kind == 3) && this.explosions[i].frame == 4 || this.explosions[i].kind == 4 && this.explosions[i].frame == 6 || this.explosions[i].kind == 5 && this.explosions[i].frame == 3) {
               if(this.explosions[i].kind == 2) {
                  this.player.bombActive = false;
               }

               this.removeExplosion(i);
               return;
            }
         }
      }

   }

   /**
    * Each type follows a script keyed on tick - spawnTick, the ticks since spawn. It changes the x
    * and y position and the sprite frame. dir mirrors paired types.
    */
   private void moveEnemy(int index) {
      int dir = 1;
      PlaneState enemy = this.enemies[index];
      switch(enemy.type) {
      // Divers: 8 frames straight down at 5 px, 21 frames at 4 px down and 1 px sideways (left for
      // 0, right for 1) while banking through the five cells of their frames row, then 10 frames
      // straight down at 5 px; removed 39 frames after spawn.
      case 0:
      case 1: {
         byte[][] frames = new byte[][]{{5, 4, 3, 2, 1}, {1, 2, 3, 4, 5}};
         if(this.tick >= enemy.spawnTick + 8 && this.tick < enemy.spawnTick + 29) {
            if(enemy.type == 0) {
               --enemy.x;
            } else {
               ++enemy.x;
            }

            enemy.y += 4;
         }

         if(this.tick < enemy.spawnTick + 8) {
            enemy.y += 5;
            enemy.frame = 0;
         } else if(this.tick < enemy.spawnTick + 11) {
            enemy.frame = 0;
         } else if(this.tick < enemy.spawnTick + 14) {
            enemy.frame = frames[enemy.type][0];
         } else if(this.tick < enemy.spawnTick + 17) {
            enemy.frame = frames[enemy.type][1];
         } else if(this.tick < enemy.spawnTick + 20) {
            enemy.frame = frames[enemy.type][2];
         } else if(this.tick < enemy.spawnTick + 23) {
            enemy.frame = frames[enemy.type][3];
         } else if(this.tick < enemy.spawnTick + 26) {
            enemy.frame = frames[enemy.type][4];
         } else if(this.tick < enemy.spawnTick + 29) {
            enemy.frame = 0;
         } else if(this.tick < enemy.spawnTick + 39) {
            enemy.y += 5;
            enemy.frame = 0;
         } else {
            this.removeEnemy(index);
         }
         break;
      }
      // Loopers: dive 4 px per frame for 12 frames, swing out sideways (right for 2, left for 3)
      // and curl back, then climb away until removed at frame 60; one aimed shot at frame 31.
      case 2:
      case 3: {
         byte[][] frames = new byte[][]{{7, 1, 2, 3, 4, 5}, {1, 7, 6, 5, 4, 3}};
         if(enemy.type == 3) {
            dir = -1;
         }

         this.fireAimedShot(index, 31);
         if(this.tick == enemy.spawnTick || this.tick == enemy.spawnTick + 25) {
            enemy.frame = 0;
         }

         if(this.tick == enemy.spawnTick + 14) {
            enemy.frame = frames[enemy.type - 2][0];
         }

         if(this.tick == enemy.spawnTick + 27) {
            enemy.frame = frames[enemy.type - 2][1];
         }

         if(this.tick == enemy.spawnTick + 29) {
            enemy.frame = frames[enemy.type - 2][2];
         }

         if(this.tick == enemy.spawnTick + 31) {
            enemy.frame = frames[enemy.type - 2][3];
         }

         if(this.tick == enemy.spawnTick + 33 || this.tick == enemy.spawnTick + 46) {
            enemy.frame = frames[enemy.type - 2][4];
         }

         if(this.tick == enemy.spawnTick + 35) {
            enemy.frame = frames[enemy.type - 2][5];
         }

         if(this.tick < enemy.spawnTick + 12) {
            enemy.y += 4;
         } else if(this.tick < enemy.spawnTick + 14) {
            enemy.y += 2;
         } else if(this.tick < enemy.spawnTick + 16) {
            enemy.x += 2 * dir;
            enemy.y += 2;
         } else if(this.tick < enemy.spawnTick + 21) {
            enemy.x += 3 * dir;
            enemy.y += 3;
         } else if(this.tick < enemy.spawnTick + 23) {
            enemy.x += 2 * dir;
            enemy.y += 2;
         } else if(this.tick < enemy.spawnTick + 25) {
            enemy.x += dir;
            ++enemy.y;
         } else if(this.tick < enemy.spawnTick + 27) {
            ++enemy.y;
         } else if(this.tick < enemy.spawnTick + 29) {
            enemy.x -= dir;
            ++enemy.y;
         } else if(this.tick < enemy.spawnTick + 31) {
            enemy.x -= dir;
         } else if(this.tick < enemy.spawnTick + 33) {
            enemy.x -= dir;
            --enemy.y;
         } else if(this.tick < enemy.spawnTick + 35) {
            --enemy.y;
         } else if(this.tick < enemy.spawnTick + 37) {
            enemy.x += dir;
            --enemy.y;
         } else if(this.tick < enemy.spawnTick + 39) {
            enemy.x += 2 * dir;
            enemy.y -= 2;
         } else if(this.tick < enemy.spawnTick + 44) {
            enemy.x += 3 * dir;
            enemy.y -= 3;
         } else if(this.tick < enemy.spawnTick + 46) {
            enemy.x += 2 * dir;
            enemy.y -= 2;
         } else if(this.tick < enemy.spawnTick + 48) {
            enemy.y -= 2;
         } else if(this.tick < enemy.spawnTick + 60) {
            enemy.y -= 4;
         } else {
            this.removeEnemy(index);
         }
         break;
      }
      // Swoopers: easing moves over frames 0..19 shift them 49 px sideways (dir 1 moves left, for
      // 4, 16 and 36; dir -1 right, for 15 and 35) and 72 px down; they hold from 20 to 34, then
      // rise 1 px per frame until removed at 128. Example: type 16 added at (110, -46) settles at
      // (61, 26).
      case 4:
      case 15:
      case 16:
      case 35:
      case 36:
         if(enemy.type == 15 || enemy.type == 35) {
            dir = -1;
         }

         // Type 4 fires a downward fan one shot every 3 frames from 20 to 32, from type 15 (4, 4)
         // round to 11 (-4, 4), then the whole fan at once at 45 and 48. The others fire types 29
         // down to 25 the same way twice, at 20..32 and 55..67, plus a reverse sweep from frame
         // 20.
         if(enemy.type == 4) {
            if(this.tick == enemy.spawnTick + 20) {
               this.addProjectile(15, enemy.x + 11, enemy.y + 20, 12, false);
            }

            if(this.tick == enemy.spawnTick + 23) {
               this.addProjectile(14, enemy.x + 11, enemy.y + 20, 12, false);
            }

            if(this.tick == enemy.spawnTick + 26) {
               this.addProjectile(13, enemy.x + 11, enemy.y + 20, 12, false);
            }

            if(this.tick == enemy.spawnTick + 29) {
               this.addProjectile(12, enemy.x + 11, enemy.y + 20, 12, false);
            }

            if(this.tick == enemy.spawnTick + 32) {
               this.addProjectile(11, enemy.x + 11, enemy.y + 20, 12, false);
            }

            if(this.tick == enemy.spawnTick + 45 || this.tick == enemy.spawnTick + 48) {
               this.addProjectile(15, enemy.x + 11, enemy.y + 20, 12, false);
               this.addProjectile(14, enemy.x + 11, enemy.y + 20, 12, false);
               this.addProjectile(13, enemy.x + 11, enemy.y + 20, 12, false);
               this.addProjectile(12, enemy.x + 11, enemy.y + 20, 12, false);
               this.addProjectile(11, enemy.x + 11, enemy.y + 20, 12, false);
            }
         } else {
            if(this.tick == enemy.spawnTick + 20 || this.tick == enemy.spawnTick + 55) {
               this.addProjectile(29, enemy.x + 11, enemy.y + 20, 12, false);
            }

            if(this.tick == enemy.spawnTick + 23 || this.tick == enemy.spawnTick + 58) {
               this.addProjectile(28, enemy.x + 11, enemy.y + 20, 12, false);
            }

            if(this.tick == enemy.spawnTick + 26 || this.tick == enemy.spawnTick + 61) {
               this.addProjectile(27, enemy.x + 11, enemy.y + 20, 12, false);
            }

            if(this.tick == enemy.spawnTick + 29 || this.tick == enemy.spawnTick + 64) {
               this.addProjectile(26, enemy.x + 11, enemy.y + 20, 12, false);
            }

            if(this.tick == enemy.spawnTick + 32 || this.tick == enemy.spawnTick + 67) {
               this.addProjectile(25, enemy.x + 11, enemy.y + 20, 12, false);
            }

            this.fireReverseSweep(11, -5, index, 20);
         }

         if(this.tick < enemy.spawnTick + 4) {
            enemy.x -= 4 * dir;
            enemy.y += 9;
         } else if(this.tick < enemy.spawnTick + 6) {
            enemy.x -= 3 * dir;
            enemy.y += 7;
         } else if(this.tick < enemy.spawnTick + 7) {
            enemy.x -= 3 * dir;
            enemy.y += 6;
         } else if(this.tick < enemy.spawnTick + 8) {
            enemy.x -= 3 * dir;
            enemy.y += 5;
         } else if(this.tick < enemy.spawnTick + 9) {
            enemy.x -= 3 * dir;
            enemy.y += 4;
         } else if(this.tick < enemy.spawnTick + 10) {
            enemy.x -= 2 * dir;
            enemy.y += 3;
         } else if(this.tick < enemy.spawnTick + 11) {
            enemy.x -= 2 * dir;
            enemy.y += 2;
         } else if(this.tick < enemy.spawnTick + 13) {
            enemy.x -= 2 * dir;
            ++enemy.y;
         } else if(this.tick < enemy.spawnTick + 16) {
            enemy.x -= 2 * dir;
         } else if(this.tick < enemy.spawnTick + 20) {
            enemy.x -= dir;
         } else if(this.tick >= enemy.spawnTick + 35) {
            if(this.tick < enemy.spawnTick + 128) {
               --enemy.y;
            } else {
               this.removeEnemy(index);
            }
         }
         break;
      // Type 5 descends 1 px per frame throughout, fires the five-shot fan at 50 and 53 and a pair
      // of horizontal shots (type 24 leftward, 16 rightward) every 16 frames from 93 to 173;
      // removed at 175.
      case 5:
         if(this.tick == enemy.spawnTick + 50 || this.tick == enemy.spawnTick + 53) {
            this.addProjectile(15, enemy.x + 11, enemy.y + 20, 12, false);
            this.addProjectile(14, enemy.x + 11, enemy.y + 20, 12, false);
            this.addProjectile(13, enemy.x + 11, enemy.y + 20, 12, false);
            this.addProjectile(12, enemy.x + 11, enemy.y + 20, 12, false);
            this.addProjectile(11, enemy.x + 11, enemy.y + 20, 12, false);
         }

         if(this.tick == enemy.spawnTick + 93 || this.tick == enemy.spawnTick + 109 || this.tick == enemy.spawnTick + 125 || this.tick == enemy.spawnTick + 141 || this.tick == enemy.spawnTick + 157 || this.tick == enemy.spawnTick + 173) {
            this.addProjectile(24, enemy.x + 13, enemy.y + 20, 10, false);
            this.addProjectile(16, enemy.x + 13, enemy.y + 20, 10, false);
         }

         if(this.tick < enemy.spawnTick + 175) {
            ++enemy.y;
         } else {
            this.removeEnemy(index);
         }
         break;
      // Boss parts, wrecks and cores share one path: a braking 94 px descent over frames 0..18
      // (12, 10, 8, 6, 4, 3, 3, 2, 2, 2, then 1 px), 15 px left over 19..33, a pause, then the
      // sway below from frame 39. Example: part 9 added at y -47 settles at y 47. Wrecks and cores
      // inherit the part's spawnTick, so they move in step with it.
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
         if(this.tick < enemy.spawnTick + 4) {
            enemy.y += 12;
         } else if(this.tick < enemy.spawnTick + 5) {
            enemy.y += 10;
         } else if(this.tick < enemy.spawnTick + 6) {
            enemy.y += 8;
         } else if(this.tick < enemy.spawnTick + 7) {
            enemy.y += 6;
         } else if(this.tick < enemy.spawnTick + 8) {
            enemy.y += 4;
         } else if(this.tick < enemy.spawnTick + 10) {
            enemy.y += 3;
         } else if(this.tick < enemy.spawnTick + 13) {
            enemy.y += 2;
         } else if(this.tick < enemy.spawnTick + 19) {
            ++enemy.y;
         } else if(this.tick < enemy.spawnTick + 34) {
            --enemy.x;
         } else if(this.tick >= enemy.spawnTick + 39) {
            // the boss sways left and right in 66-tick cycles
            int cycle = (this.tick - (enemy.spawnTick + 105) + 66) / 66 * 66;
            if(this.tick < enemy.spawnTick + 69 + cycle) {
               ++enemy.x;
            } else if(this.tick >= enemy.spawnTick + 72 + cycle && this.tick < enemy.spawnTick + 102 + cycle) {
               --enemy.x;
            }

            if(enemy.type == 6 && this.level == 3) {
               // At each cycle's first turn (t = 69 + cycle), a level-3 type 6 launches a swooper:
               // type 36 at x 110 on even cycles, type 35 at x -20 on odd ones.
               switch(cycle / 66 % 2) {
               case 0:
                  if(this.tick == enemy.spawnTick + 69 + cycle) {
                     this.addEnemy(36, 110, -46);
                  }
                  break;
               case 1:
                  if(this.tick == enemy.spawnTick + 69 + cycle) {
                     this.addEnemy(35, -20, -46);
                  }
               }
            }
         }

         // Part 9 (and 31) repeats a 70-frame pattern from frame 30: two shots each of types 25,
         // 26 and 27 at steps 0-1, 7-8 and 14-15, a four-shot downward spread (17, 19, 21, 23) at
         // 29, and a sweep whose start is 65 plus a multiple of 70. Java division truncates toward
         // zero, so frames 30..64 also get start 65 and the first sweep runs 65..87.
         if((enemy.type == 9 || enemy.type == 31) && this.tick >= enemy.spawnTick + 30) {
            int step = (this.tick - enemy.spawnTick - 30) % 70;
            if(step == 0 || step == 1) {
               this.addProjectile(25, enemy.x + 12, enemy.y + 1, 15, false);
            } else if(step == 7 || step == 8) {
               this.addProjectile(26, enemy.x + 12, enemy.y + 1, 15, false);
            } else if(step == 14 || step == 15) {
               this.addProjectile(27, enemy.x + 12, enemy.y + 1, 15, false);
            } else if(step == 29) {
               this.addProjectile(17, enemy.x, enemy.y, 10, false);
               this.addProjectile(19, enemy.x, enemy.y, 10, false);
               this.addProjectile(21, enemy.x, enemy.y, 10, false);
               this.addProjectile(23, enemy.x, enemy.y, 10, false);
            }

            this.fireSweep(11, -5, index, (this.tick - enemy.spawnTick - 65) / 70 * 70 + 65);
         }

         // Part 10 (and 32) mirrors 9: types 29, 28, 27 from its right side, the spread from x +
         // 20, and a reverse sweep.
         if((enemy.type == 10 || enemy.type == 32) && this.tick >= enemy.spawnTick + 30) {
            int step = (this.tick - enemy.spawnTick - 30) % 70;
            if(step == 0 || step == 1) {
               this.addProjectile(29, enemy.x + 15, enemy.y + 1, 15, false);
            } else if(step == 7 || step == 8) {
               this.addProjectile(28, enemy.x + 15, enemy.y + 1, 15, false);
            } else if(step == 14 || step == 15) {
               this.addProjectile(27, enemy.x + 15, enemy.y + 1, 15, false);
            } else if(step == 29) {
               this.addProjectile(17, enemy.x + 20, enemy.y, 10, false);
               this.addProjectile(19, enemy.x + 20, enemy.y, 10, false);
               this.addProjectile(21, enemy.x + 20, enemy.y, 10, false);
               this.addProjectile(23, enemy.x + 20, enemy.y, 10, false);
            }

            this.fireReverseSweep(11, -5, index, (this.tick - enemy.spawnTick - 65) / 70 * 70 + 65);
         }

         // Wrecks keep firing a four-shot fan every 28 ticks until the core is killed (bossKills
         // reaches 3).
         if((enemy.type == 11 || enemy.type == 12 || enemy.type == 33 || enemy.type == 34) && this.bossKills < 3) {
            int step = (this.tick - enemy.spawnTick) % 28;
            if(step == 25) {
               this.addProjectile(15, enemy.x + 15, enemy.y + 5, 12, false);
            } else if(step == 26) {
               this.addProjectile(14, enemy.x + 15, enemy.y + 5, 12, false);
            } else if(step == 27) {
               this.addProjectile(12, enemy.x + 15, enemy.y + 5, 12, false);
            } else if(step == 0) {
               this.addProjectile(11, enemy.x + 15, enemy.y + 5, 12, false);
            }
         }

         // Core (8, 30) fires a three-shot fan (25, 27, 29) at steps 6 and 18 of a 54-frame cycle
         // and a two-shot fan (26, 28) at 12 and 24, until the core's own kill makes bossKills 3.
         if((enemy.type == 8 || enemy.type == 30) && this.bossKills < 3) {
            int step = (this.tick - enemy.spawnTick) % 54;
            if(step == 6 || step == 18) {
               this.addProjectile(25, enemy.x + 10, enemy.y + 4, 15, false);
               this.addProjectile(27, enemy.x + 10, enemy.y + 4, 15, false);
               this.addProjectile(29, enemy.x + 10, enemy.y + 4, 15, false);
            } else if(step == 12 || step == 24) {
               this.addProjectile(26, enemy.x + 10, enemy.y + 4, 15, false);
               this.addProjectile(28, enemy.x + 10, enemy.y + 4, 15, false);
            }
         }
         break;
      // Side swoopers: type 13 moves right and 14 left (dir -1), diving 3 px diagonally for 15
      // frames, easing to a level pass around frames 21..23, then climbing back out faster until
      // removed at 52; one aimed shot at 18.
      case 13:
      case 14: {
         byte[][] frames = new byte[][]{{7, 6, 5, 4, 3}, {1, 2, 3, 4, 5}};
         if(enemy.type == 14) {
            dir = -1;
         }

         if(this.tick == enemy.spawnTick) {
            enemy.frame = frames[enemy.type - 13][0];
         }

         if(this.tick == enemy.spawnTick + 21) {
            enemy.frame = frames[enemy.type - 13][1];
         }

         if(this.tick == enemy.spawnTick + 24) {
            enemy.frame = frames[enemy.type - 13][2];
         }

         if(this.tick == enemy.spawnTick + 27) {
            enemy.frame = frames[enemy.type - 13][3];
         }

         if(this.tick == enemy.spawnTick + 30) {
            enemy.frame = frames[enemy.type - 13][4];
         }

         this.fireAimedShot(index, 18);
         if(this.tick < enemy.spawnTick + 15) {
            enemy.x += 3 * dir;
            enemy.y += 3;
         } else if(this.tick < enemy.spawnTick + 18) {
            enemy.x += 2 * dir;
            enemy.y += 2;
         } else if(this.tick < enemy.spawnTick + 21) {
            enemy.x += dir;
            ++enemy.y;
         } else if(this.tick < enemy.spawnTick + 24) {
            enemy.x += dir;
         } else if(this.tick < enemy.spawnTick + 27) {
            enemy.x += dir;
            --enemy.y;
         } else if(this.tick < enemy.spawnTick + 30) {
            --enemy.y;
         } else if(this.tick < enemy.spawnTick + 33) {
            enemy.x -= dir;
            --enemy.y;
         } else if(this.tick < enemy.spawnTick + 36) {
            enemy.x -= 2 * dir;
            enemy.y -= 2;
         } else if(this.tick < enemy.spawnTick + 52) {
            enemy.x -= 3 * dir;
            enemy.y -= 3;
         } else {
            this.removeEnemy(index);
         }
         break;
      }
      // Ground unit: moves 1 px down every frame, the same step as level 3's tiles, so it keeps
      // its place on the ground. It opens through frames 1..3 at 2, 4 and 6, fires a fan at 6 and
      // more shots at 16 and 26, a horizontal pair every 20 frames from 46 to 126, and is removed
      // at 166.
      case 17:
         ++enemy.y;
         if(this.tick == enemy.spawnTick + 2) {
            enemy.frame = 1;
         } else if(this.tick == enemy.spawnTick + 4) {
            enemy.frame = 2;
         } else if(this.tick == enemy.spawnTick + 6) {
            enemy.frame = 3;
            this.addProjectile(15, enemy.x + 10, enemy.y + 20, 12, false);
            this.addProjectile(13, enemy.x + 10, enemy.y + 20, 12, false);
            this.addProjectile(11, enemy.x + 10, enemy.y + 20, 12, false);
         } else if(this.tick == enemy.spawnTick + 16) {
            this.addProjectile(14, enemy.x + 10, enemy.y + 10, 12, false);
            this.addProjectile(12, enemy.x + 10, enemy.y + 10, 12, false);
         } else if(this.tick == enemy.spawnTick + 26) {
            this.addProjectile(15, enemy.x + 10, enemy.y + 10, 12, false);
            this.addProjectile(13, enemy.x + 10, enemy.y + 10, 12, false);
            this.addProjectile(11, enemy.x + 10, enemy.y + 10, 12, false);
         } else if(this.tick == enemy.spawnTick + 46 || this.tick == enemy.spawnTick + 66 || this.tick == enemy.spawnTick + 86 || this.tick == enemy.spawnTick + 106 || this.tick == enemy.spawnTick + 126) {
            this.addProjectile(16, enemy.x + 10, enemy.y + 25, 10, false);
            this.addProjectile(24, enemy.x + 10, enemy.y + 25, 10, false);
         } else if(this.tick == enemy.spawnTick + 166) {
            this.removeEnemy(index);
         }
         break;
      // Rises 3 px per frame and is removed at frame 55, 165 px above its start.
      case 18:
         enemy.y -= 3;
         if(this.tick == enemy.spawnTick + 55) {
            this.removeEnemy(index);
         }
         break;
      // Level-2 units with turrets: move down 1 px per frame and sideways (right for 20, left for
      // 19) for 65 frames, turn through frames 68..77, then move back the other way from 80 to
      // 144; removed at 145. The turret is added on frame 0.
      case 19:
      case 20:
         if(enemy.type == 19) {
            dir = -1;
         }

         if(this.tick == enemy.spawnTick) {
            enemy.frame = 2;
            this.addEnemyWithHost(23, enemy.x + 5, enemy.y + 4, index);
         }

         if(this.tick == enemy.spawnTick + 68) {
            enemy.frame = 1;
            if(enemy.type == 19) {
               enemy.frame = 3;
            }
         }

         if(this.tick == enemy.spawnTick + 71) {
            enemy.frame = 0;
         }

         if(this.tick == enemy.spawnTick + 74) {
            enemy.frame = 3;
            if(enemy.type == 19) {
               enemy.frame = 1;
            }
         }

         if(this.tick == enemy.spawnTick + 77) {
            enemy.frame = 2;
         }

         ++enemy.y;
         if(this.tick < enemy.spawnTick + 65) {
            enemy.x += dir;
         } else if(this.tick >= enemy.spawnTick + 80 && this.tick < enemy.spawnTick + 145) {
            enemy.x -= dir;
         } else if(this.tick == enemy.spawnTick + 145) {
            this.removeEnemy(index);
         }
         break;
      // Types 21 and 22 move sideways for their first 30 frames, hold still on screen from 51 to
      // 120 (the ++y and --y cancel), move sideways again from 130 to 169 and are removed at 170;
      // outside 51..120 they move down 1 px per frame.
      case 21:
      case 22:
         if(enemy.type == 22) {
            dir = -1;
         }

         if(this.tick == enemy.spawnTick) {
            this.addEnemyWithHost(23, enemy.x + 5, enemy.y + 4, index);
         }

         if(this.tick == enemy.spawnTick || this.tick == enemy.spawnTick + 42 || this.tick == enemy.spawnTick + 127) {
            enemy.frame = 2;
         }

         if(this.tick == enemy.spawnTick + 33 || this.tick == enemy.spawnTick + 39) {
            enemy.frame = 3;
            if(enemy.type == 22) {
               enemy.frame = 1;
            }
         }

         if(this.tick == enemy.spawnTick + 36 || this.tick == enemy.spawnTick + 48) {
            enemy.frame = 0;
         }

         if(this.tick == enemy.spawnTick + 45 || this.tick == enemy.spawnTick + 124) {
            enemy.frame = 1;
            if(enemy.type == 22) {
               enemy.frame = 3;
            }
         }

         ++enemy.y;
         if(this.tick >= enemy.spawnTick + 30 && (this.tick < enemy.spawnTick + 130 || this.tick >= enemy.spawnTick + 170)) {
            if(this.tick >= enemy.spawnTick + 51 && this.tick < enemy.spawnTick + 121) {
               --enemy.y;
            } else if(this.tick == enemy.spawnTick + 170) {
               this.removeEnemy(index);
            }
         } else {
            enemy.x += dir;
         }
         break;
      // Turret: aimed shot types 30..45 through fineSectorOf, 8 damage, at frames 25, 50 and 75,
      // from (x + 11, y + 11). The switch maps the sixteen sectors onto eight facing frames, e.g.
      // 5 (plane below the turret) gives frame 2 and 13 (plane above) gives 6.
      case 23:
         if(this.tick == enemy.spawnTick + 25 || this.tick == enemy.spawnTick + 50 || this.tick == enemy.spawnTick + 75) {
            this.addProjectile(30 + (this.fineSectorOf(this.player.x, this.player.y, this.player.width, this.player.height, enemy.x, enemy.y, frameWidth[enemy.type], frameHeight[enemy.type]) - 1), enemy.x + 11, enemy.y + 11, 8, false);
         }

         switch(this.fineSectorOf(this.player.x, this.player.y, this.player.width, this.player.height, enemy.x, enemy.y, frameWidth[enemy.type], frameHeight[enemy.type])) {
         case 1:
            enemy.frame = 4;
            break;
         case 2:
         case 3:
         case 4:
            enemy.frame = 3;
            break;
         case 5:
            enemy.frame = 2;
            break;
         case 6:
         case 7:
         case 8:
            enemy.frame = 1;
            break;
         case 9:
            enemy.frame = 0;
            break;
         case 10:
         case 11:
         case 12:
            enemy.frame = 7;
            break;
         case 13:
            enemy.frame = 6;
            break;
         case 14:
         case 15:
         case 16:
            enemy.frame = 5;
         }

         // hostIndex holds the host's slot index. The turret follows the host at (+5,+4) and is
         // removed with it. When the host's hitPoints are 5 or less, it leaves a small explosion
         // and is removed.
         if(this.enemies[enemy.hostIndex] == null) {
            this.removeEnemy(index);
         } else if(this.enemies[enemy.hostIndex].hitPoints <= 5) {
            this.addExplosion(3, enemy.x, enemy.y);
            this.removeEnemy(index);
         } else {
            enemy.x = this.enemies[enemy.hostIndex].x + 5;
            enemy.y = this.enemies[enemy.hostIndex].y + 4;
         }
         break;
      // Side patrols (24 from the left, 25 mirrored): slide in 56 px with easing (5, 3, 2, 1 px
      // steps) over frames 0..16, hold until 26, slide back the same 56 px over 27..43 and are
      // removed at 44. Aimed shot every 35 frames from 17. Example: 24 added at x -20 reaches x 36
      // and returns to -20.
      case 24:
      case 25:
         if(this.tick >= enemy.spawnTick + 17 && (this.tick - (enemy.spawnTick + 17)) % 35 == 0) {
            this.addProjectile(30 + (this.fineSectorOf(this.player.x, this.player.y, this.player.width, this.player.height, enemy.x, enemy.y, frameWidth[enemy.type], frameHeight[enemy.type]) - 1), enemy.x + 11, enemy.y + 11, 8, false);
         }

         if(this.tick == enemy.spawnTick) {
            this.addEnemyWithHost(28, enemy.x - 1, enemy.y - 2, index);
         }

         if(enemy.type == 25) {
            dir = -1;
         }

         if(this.tick < enemy.spawnTick + 8) {
            enemy.x += 5 * dir;
         } else if(this.tick < enemy.spawnTick + 10) {
            enemy.x += 3 * dir;
         } else if(this.tick < enemy.spawnTick + 13) {
            enemy.x += 2 * dir;
         } else if(this.tick < enemy.spawnTick + 17) {
            enemy.x += dir;
         } else if(this.tick >= enemy.spawnTick + 27 && this.tick < enemy.spawnTick + 31) {
            enemy.x -= dir;
         } else if(this.tick >= enemy.spawnTick + 27 && this.tick < enemy.spawnTick + 34) {
            enemy.x -= 2 * dir;
         } else if(this.tick >= enemy.spawnTick + 27 && this.tick < enemy.spawnTick + 36) {
            enemy.x -= 3 * dir;
         } else if(this.tick >= enemy.spawnTick + 27 && this.tick < enemy.spawnTick + 44) {
            enemy.x -= 5 * dir;
         } else if(this.tick == enemy.spawnTick + 44) {
            this.removeEnemy(index);
         }
         break;
      // Types 26 and 27 (mirrored) dive 55 px down and 23 px sideways with easing over frames
      // 0..15, hold until 23, then curve back the other way while dropping faster until removed at
      // 47; aimed shot every 35 frames from 16.
      case 26:
      case 27:
         if(this.tick >= enemy.spawnTick + 16 && (this.tick - (enemy.spawnTick + 16)) % 35 == 0) {
            this.addProjectile(30 + (this.fineSectorOf(this.player.x, this.player.y, this.player.width, this.player.height, enemy.x, enemy.y, frameWidth[enemy.type], frameHeight[enemy.type]) - 1), enemy.x + 11, enemy.y + 11, 8, false);
         }

         if(this.tick == enemy.spawnTick) {
            this.addEnemyWithHost(28, enemy.x - 1, enemy.y - 2, index);
         }

         if(enemy.type == 27) {
            dir = -1;
         }

         if(this.tick < enemy.spawnTick + 8) {
            enemy.x += 2 * dir;
            enemy.y += 5;
         } else if(this.tick < enemy.spawnTick + 10) {
            enemy.x += 2 * dir;
            enemy.y += 3;
         } else if(this.tick < enemy.spawnTick + 13) {
            enemy.x += dir;
            enemy.y += 2;
         } else if(this.tick < enemy.spawnTick + 16) {
            ++enemy.y;
         } else if(this.tick >= enemy.spawnTick + 24 && this.tick < enemy.spawnTick + 27) {
            ++enemy.y;
         } else if(this.tick >= enemy.spawnTick + 24 && this.tick < enemy.spawnTick + 30) {
            enemy.x -= dir;
            enemy.y += 2;
         } else if(this.tick >= enemy.spawnTick + 24 && this.tick < enemy.spawnTick + 32) {
            enemy.x -= 2 * dir;
            enemy.y += 3;
         } else if(this.tick >= enemy.spawnTick + 24 && this.tick < enemy.spawnTick + 47) {
            enemy.x -= 2 * dir;
            enemy.y += 5;
         } else if(this.tick == enemy.spawnTick + 47) {
            this.removeEnemy(index);
         }
         break;
      case 28:
         // Cycles frames 0..3 and tracks its host (slot in hostIndex) at (-2,-4). It is removed
         // once the host slot is empty.
         enemy.frame = (this.tick - enemy.spawnTick) % 4;
         if(this.enemies[enemy.hostIndex] == null) {
            this.removeEnemy(index);
         } else {
            enemy.x = this.enemies[enemy.hostIndex].x - 2;
            enemy.y = this.enemies[enemy.hostIndex].y - 4;
         }
         break;
      // Level-2 boss parts: 37, 39, 40 and 41 descend 1 px per frame for 85 frames and rise 5 px
      // over frames 90..94. Part 40 sways in a 37-frame cycle (13 right, 4 still, 13 left, 7
      // still) and 41 in a 38-frame cycle (12 left, 8 still, 12 right, 6 still), each ending where
      // it began.
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
         if(enemy.type == 40 || enemy.type == 39 || enemy.type == 41 || enemy.type == 37) {
            if(this.tick < enemy.spawnTick + 85) {
               ++enemy.y;
            } else if(this.tick >= enemy.spawnTick + 90 && this.tick < enemy.spawnTick + 95) {
               --enemy.y;
            }
         }

         if(enemy.type == 40) {
            if(this.tick >= enemy.spawnTick + 90) {
               int step = (this.tick - enemy.spawnTick - 90) % 37;
               if(step >= 0 && step < 13) {
                  ++enemy.x;
               } else if(step >= 17 && step < 30) {
                  --enemy.x;
               }
            }
         } else if(enemy.type == 41 && this.tick >= enemy.spawnTick + 90) {
            int step = (this.tick - enemy.spawnTick - 90) % 38;
            if(step >= 0 && step < 12) {
               --enemy.x;
            } else if(step >= 20 && step < 32) {
               ++enemy.x;
            }
         }

         // Fire schedules for 40 and 41; 41's start is 8 frames later in every pattern. Every 67
         // frames from 102 (110): five type-46 drops 5 frames apart, which speed up as
         // moveProjectiles turns them into 47 and 48.
         if(enemy.type == 40 || enemy.type == 41) {
            int start = 102;
            if(enemy.type == 41) {
               start = 110;
            }

            if(this.tick >= enemy.spawnTick + start && ((this.tick - enemy.spawnTick - start) % 67 == 0 || (this.tick - enemy.spawnTick - start) % 67 == 5 || (this.tick - enemy.spawnTick - start) % 67 == 10 || (this.tick - enemy.spawnTick - start) % 67 == 15 || (this.tick - enemy.spawnTick - start) % 67 == 20)) {
               this.addProjectile(46, enemy.x + 15, enemy.y + 20, 10, false);
            }
         }

         // Every 48 frames from 92 (100): the four-shot fan at steps 0, 2 and 4, a five-way spread
         // (even types 16..24) at 28 and a four-way spread (odd types 17..23) at 33.
         if(enemy.type == 40 || enemy.type == 41) {
            int start = 92;
            if(enemy.type == 41) {
               start = 100;
            }

            if(this.tick >= enemy.spawnTick + start) {
               int step = (this.tick - enemy.spawnTick - start) % 48;
               if(step == 0 || step == 2 || step == 4) {
                  this.addProjectile(15, enemy.x + 15, enemy.y, 12, false);
                  this.addProjectile(14, enemy.x + 15, enemy.y, 12, false);
                  this.addProjectile(12, enemy.x + 15, enemy.y, 12, false);
                  this.addProjectile(11, enemy.x + 15, enemy.y, 12, false);
               }

               if(step == 28) {
                  this.addProjectile(16, enemy.x + 10, enemy.y + 5, 10, false);
                  this.addProjectile(18, enemy.x + 10, enemy.y + 5, 10, false);
                  this.addProjectile(20, enemy.x + 10, enemy.y + 5, 10, false);
                  this.addProjectile(22, enemy.x + 10, enemy.y + 5, 10, false);
                  this.addProjectile(24, enemy.x + 10, enemy.y + 5, 10, false);
               }

               if(step == 33) {
                  this.addProjectile(17, enemy.x + 10, enemy.y + 5, 10, false);
                  this.addProjectile(19, enemy.x + 10, enemy.y + 5, 10, false);
                  this.addProjectile(21, enemy.x + 10, enemy.y + 5, 10, false);
                  this.addProjectile(23, enemy.x + 10, enemy.y + 5, 10, false);
               }
            }
         }

         // Aimed 8-damage shot every 35 frames from 82 (90).
         if(enemy.type == 40 || enemy.type == 41) {
            int start = 82;
            if(enemy.type == 41) {
               start = 90;
            }

            if(this.tick >= enemy.spawnTick + start && (this.tick - enemy.spawnTick - start) % 35 == 0) {
               this.addProjectile(30 + (this.fineSectorOf(this.player.x, this.player.y, this.player.width, this.player.height, enemy.x, enemy.y, frameWidth[enemy.type], frameHeight[enemy.type]) - 1), enemy.x + 11, enemy.y + 11, 8, false);
            }
         }

         // Wreck 42 was added with spawnTick 0, so this 25-frame cycle keys on tick itself.
         if(enemy.type == 42 && this.bossKills < 3 && this.tick >= enemy.spawnTick + 25 && (this.tick - enemy.spawnTick) % 25 == 0) {
            this.addProjectile(25, enemy.x + 10, enemy.y + 4, 12, false);
            this.addProjectile(27, enemy.x + 10, enemy.y + 4, 12, false);
            this.addProjectile(29, enemy.x + 10, enemy.y + 4, 12, false);
            this.addProjectile(26, enemy.x + 10, enemy.y + 4, 12, false);
            this.addProjectile(28, enemy.x + 10, enemy.y + 4, 12, false);
         }

         if(enemy.type == 38 && this.bossKills < 3 && this.tick >= enemy.spawnTick + 25) {
            // The sweep restarts every 106 ticks from 25 after spawn, because start is rounded
            // down to the cycle. Example: 131 ticks after spawn gives base spawnTick + 131, so the
            // twelve shots fall on 131..153.
            this.fireSweep(20, 5, index, (this.tick - enemy.spawnTick - 25) / 106 * 106 + 25);
            int step = (this.tick - enemy.spawnTick - 25) % 106;
            if(step == 42 || step == 44 || step == 46) {
               this.addProjectile(15, enemy.x + 15, enemy.y, 12, false);
               this.addProjectile(14, enemy.x + 15, enemy.y, 12, false);
               this.addProjectile(13, enemy.x + 15, enemy.y, 12, false);
               this.addProjectile(12, enemy.x + 15, enemy.y, 12, false);
               this.addProjectile(11, enemy.x + 15, enemy.y, 12, false);
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Scrolls each tile by its step. A tile reaching y 176 wraps up by 366 (level-1 type 0) or 226
    * if repeating, else is freed; e.g. a repeating level-2 tile moving from 175 to 176 goes to
    * -50. From tick 1000, level-1 type-1 tiles are freed at the bottom even if repeating, and
    * freed at once whenever they are above y -50.
    */
   private void moveBackgroundTiles() {
      for(int i = 0; i < 45; ++i) {
         if(this.backgroundTiles[i] != null) {
            this.backgroundTiles[i].y += this.backgroundTiles[i].step;
            if(this.backgroundTiles[i].y >= 176) {
               // repeating tiles wrap back above the screen
               if(this.backgroundTiles[i].repeat && (this.level != 1 || this.backgroundTiles[i].type != 1 || this.tick < 1000)) {
                  if(this.level == 1 && this.backgroundTiles[i].type == 0) {
                     this.backgroundTiles[i].y -= 366;
                     continue;
                  }

                  this.backgroundTiles[i].y -= 226;
                  continue;
               }
            } else if(this.backgroundTiles[i].y >= -50 || this.level != 1 || this.backgroundTiles[i].type != 1 || this.tick < 1000) {
               continue;
            }

            this.removeBackgroundTile(i);
         }
      }

   }

   /**
    * powerUpTimer 1..3 lift the item 3 px per frame, 4 lets it fall 1 px per frame until it passes
    * y 176, and 5 (collected) sends it 5 px up and 9 px left per frame until x < -23; either exit
    * sets the timer to 0. Example: dropped at y 80, it rises to 71 and then falls.
    */
   private void updatePowerUp() {
      if(this.powerUpTimer > 0) {
         switch(this.powerUpTimer) {
         case 1:
         case 2:
         case 3:
            this.powerUpY -= 3;
            ++this.powerUpTimer;
            break;
         case 4:
            ++this.powerUpY;
            if(this.powerUpY > 176) {
               this.powerUpTimer = 0;
            }
            break;
         case 5:
            this.powerUpY -= 5;
            this.powerUpX -= 9;
            if(this.powerUpX < -23) {
               this.powerUpTimer = 0;
            }
         }

         if(this.tick % 2 == 0) {
            switch(this.powerUpType) {
            case 1:
               this.powerUpType = 2;
               break;
            case 2:
               this.powerUpType = 1;
               break;
            case 3:
               this.powerUpType = 4;
               break;
            case 4:
               this.powerUpType = 3;
               break;
            case 5:
               this.powerUpType = 6;
               break;
            case 6:
               this.powerUpType = 5;
            }
         }
      }

   }

   /**
    * Empties all four pools for a new level; projectile slots stay as objects and are only marked
    * free.
    */
   private void resetEntities() {
      int i;
      for(i = 0; i < 45; ++i) {
         this.backgroundTiles[i] = null;
      }

      this.resetProjectiles();

      for(i = 0; i < 18; ++i) {
         this.enemies[i] = null;
      }

      for(i = 0; i < 20; ++i) {
         this.explosions[i] = null;
      }

   }

   /**
    * Allocates the 40 Rect objects on first use only; later calls just mark every slot free.
    */
   private void resetProjectiles() {
      for(int i = 0; i < 40; ++i) {
         if(this.projectiles[i] == null) {
            this.projectiles[i] = new Rect();
         }

         this.projectiles[i].type = -1;
      }

   }

   /**
    * Drops references to stage, shot, explosion and font images and the remaining single images.
    * planeImage, logoImage, splashImage, titleImage and icemanPlaneImage are not touched here; in
    * particular the plane-1 sprite chosen in state 18 survives the call made in state 1.
    */
   private void releaseImages() {
      int i;
      for(i = 0; i <= 3; ++i) {
         this.backgroundImages[i] = null;
      }

      for(i = 0; i <= 4; ++i) {
         this.enemyImages[i] = null;
         this.bossImages[i] = null;
      }

      for(i = 0; i < this.enemyImageBackups.length; ++i) {
         this.enemyImageBackups[i] = null;
      }

      for(i = 0; i <= 7; ++i) {
         this.shotImages[i] = null;
      }

      for(i = 0; i <= 2; ++i) {
         this.explosionImages[i] = null;
      }

      for(i = 0; i < this.fontImages.length; ++i) {
         this.fontImages[i] = null;
      }

      this.muzzleFlashImage = null;
      this.planeHitImage = null;
      this.hitMarkImage = null;
      this.itemImage = null;
      this.portraitImage = null;
      this.healthBarImage = null;
      this.noBombImage = null;
   }

   /**
    * type indexes backgroundImages. step is pixels per frame, and repeat makes the entry wrap.
    */
   private void addBackgroundTile(int type, int x, int y, int step, boolean repeat) {
      // Takes the first free slot; with all 45 in use the tile is dropped without notice.
      for(int i = 0; i < 45; ++i) {
         if(this.backgroundTiles[i] == null) {
            this.backgroundTiles[i] = new Tally();
            this.backgroundTiles[i].type = type;
            this.backgroundTiles[i].x = x;
            this.backgroundTiles[i].y = y;
            this.backgroundTiles[i].step = step;
            this.backgroundTiles[i].repeat = repeat;
            return;
         }
      }

   }

   /**
    * fromPlayer picks the target: checkProjectileHits uses player shots, checkPlayerHits enemy
    * shots.
    */
   private void addProjectile(int type, int x, int y, int damage, boolean fromPlayer) {
      // Takes the first free slot of 40; when all are live the shot is dropped.
      for(int i = 0; i < 40; ++i) {
         if(this.projectiles[i].type == -1) {
            this.projectiles[i].type = type;
            this.projectiles[i].x = x;
            this.projectiles[i].y = y;
            this.projectiles[i].damage = damage;
            this.projectiles[i].fromPlayer = fromPlayer;
            return;
         }
      }

   }

   /**
    * spawnTick is the current tick, and hitPoints start at enemyHitPoints[type].
    */
   private void addEnemy(int type, int x, int y) {
      // Takes the first free slot of 18; if none is free the enemy is dropped and that spawn never
      // happens.
      for(int i = 0; i < 18; ++i) {
         if(this.enemies[i] == null) {
            this.enemies[i] = new PlaneState();
            this.enemies[i].type = type;
            this.enemies[i].x = x;
            this.enemies[i].y = y;
            this.enemies[i].hitPoints = enemyHitPoints[type];
            this.enemies[i].spawnTick = this.tick;
            return;
         }
      }

   }

   /**
    * Like addEnemy, but with an explicit frame and spawnTick. killEnemy passes the dead part's
    * spawnTick, so a wreck or core continues the part's timed path from the same point.
    */
   private void addEnemyAt(int type, int x, int y, int frame, int spawnTick) {
      for(int i = 0; i < 18; ++i) {
         if(this.enemies[i] == null) {
            this.enemies[i] = new PlaneState();
            this.enemies[i].type = type;
            this.enemies[i].x = x;
            this.enemies[i].y = y;
            this.enemies[i].hitPoints = enemyHitPoints[type];
            this.enemies[i].spawnTick = spawnTick;
            this.enemies[i].frame = frame;
            return;
         }
      }

   }

   /**
    * Stores host, the host's slot index, in hostIndex; the turret's own moveEnemy case reads it
    * every frame to follow the host.
    */
   private void addEnemyWithHost(int type, int x, int y, int host) {
      for(int i = 0; i < 18; ++i) {
         if(this.enemies[i] == null) {
            this.enemies[i] = new PlaneState();
            this.enemies[i].type = type;
            this.enemies[i].x = x;
            this.enemies[i].y = y;
            this.enemies[i].hitPoints = enemyHitPoints[type];
            this.enemies[i].spawnTick = this.tick;
            this.enemies[i].hostIndex = host;
            return;
         }
      }

   }

   /**
    * bonus is the power-up dropped on death: 1 weapon, 2 health, 3 bomb.
    */
   private void addEnemyWithBonus(int type, int x, int y, int bonus) {
      for(int i = 0; i < 18; ++i) {
         if(this.enemies[i] == null) {
            this.enemies[i] = new PlaneState();
            this.enemies[i].type = type;
            this.enemies[i].x = x;
            this.enemies[i].y = y;
            this.enemies[i].hitPoints = enemyHitPoints[type];
            this.enemies[i].spawnTick = this.tick;
            this.enemies[i].bonus = bonus;
            return;
         }
      }

   }

   /**
    * Takes the first free slot of 20; requests beyond that are dropped.
    */
   private void addExplosion(int type, int x, int y) {
      for(int i = 0; i < 20; ++i) {
         if(this.explosions[i] == null) {
            this.explosions[i] = new Bounds();
            this.explosions[i].kind = type;
            this.explosions[i].x = x;
            this.explosions[i].y = y;
            // Bomb kinds record their slot in player.bombSlot so later code can reach the active
            // bomb.
            if(type == 2 || type == 6) {
               this.player.bombSlot = i;
            }
            break;
         }
      }

   }

   private void createPlayer(int planeType) {
      this.player = new GameConfig();
      this.player.planeType = planeType;
   }

   private void removeBackgroundTile(int index) {
      this.backgroundTiles[index] = null;
   }

   private void removeProjectile(int index) {
      this.projectiles[index].type = -1;
   }

   private void removeEnemy(int index) {
      this.enemies[index] = null;
   }

   private void removeExplosion(int index) {
      this.explosions[index] = null;
   }

   /**
    * Finds the first row whose score totalScore meets or beats, so a tie goes above the existing
    * entry, shifts that row and all below it down one, dropping the last, and writes the score,
    * the level and three 65 codes. Example: 1500 against {2500, 1500, 1500, 1000, ...} takes row
    * 1, and the two old 1500s move to rows 2 and 3.
    */
   private void insertHighScore() {
      this.highScoreSlot = 100;

      byte slot;
      for(slot = 0; slot <= 7; ++slot) {
         if(this.totalScore >= this.highScores[slot]) {
            this.highScoreSlot = slot;
            break;
         }
      }

      // Next state: after game over a placed score goes through 21 (fonts reloaded) to the editor
      // 19, and after the credits straight to 19; with no place it is the menu, through 13 from
      // game over.
      if(this.highScoreSlot != 100) {
         for(slot = 7; slot >= this.highScoreSlot; --slot) {
            if(slot < 7) {
               this.highScores[slot + 1] = this.highScores[slot];
               this.highScoreLevels[slot + 1] = this.highScoreLevels[slot];
               this.highScoreNames[slot + 1][0] = this.highScoreNames[slot][0];
               this.highScoreNames[slot + 1][1] = this.highScoreNames[slot][1];
               this.highScoreNames[slot + 1][2] = this.highScoreNames[slot][2];
            }

            if(slot == this.highScoreSlot) {
               this.highScores[slot] = (short)this.totalScore;
               this.highScoreLevels[slot] = this.level;
               this.highScoreNames[slot][0] = 65;
               this.highScoreNames[slot][1] = 65;
               this.highScoreNames[slot][2] = 65;
            }
         }

         if(this.gameState == 4) {
            this.gameState = 21;
         } else if(this.gameState == 16) {
            this.cursor = 0;
            this.gameState = 19;
         }
      } else if(this.gameState == 4) {
         this.gameState = 13;
      } else {
         this.gameState = 9;
         this.needRedraw = true;
      }

   }

   /**
    * Maps the key, then acts by gameState. Keys 2, 8, 4, 6 and 5 are mapped directly, so the
    * number pad works whatever getGameAction returns; codes -1 and -4 skip getGameAction and are
    * tested as raw codes below, -1 acting like FIRE and -4 as back in the menus.
    */
   public final synchronized void keyPressed(int keyCode) {
      int action = 0;
      if(keyCode == KEY_NUM2) {
         action = UP;
      } else if(keyCode == KEY_NUM8) {
         action = DOWN;
      } else if(keyCode == KEY_NUM4) {
         action = LEFT;
      } else if(keyCode == KEY_NUM6) {
         action = RIGHT;
      } else if(keyCode == KEY_NUM5) {
         action = FIRE;
      } else if(keyCode != -1 && keyCode != -4) {
         try {
            action = this.getGameAction(keyCode);
         } catch (Exception e) {
            return;
         }
      }

      // Loading and transit states ignore keys; a press while the level loads sets keyHeld.
      if(this.gameState == 1 || this.gameState == 13 || this.gameState == 17 || this.gameState == 21) {
         if(this.gameState == 1) {
            this.keyHeld = true;
         }
         return;
      }

      if(this.gameState == 8) {
         if(this.subState >= 25) {
            this.gameState = 9;
            this.needRedraw = true;
         }
      } else if(this.gameState == 16) {
         if(this.subState >= 8) {
            this.insertHighScore();
         }
      } else if(this.gameState == 4) {
         this.insertHighScore();
      } else if(this.gameState == 19) {
         // Initials: the three character codes cycle as one ring, 48..57 then 65..90. UP steps
         // back and wraps 65 to 57 and 48 to 90; DOWN and FIRE step forward and wrap 57 to 65 and
         // 90 to 48. FIRE on cursor 3 saves the table and opens the records screen.
         if(action == UP) {
            if(this.cursor <= 2) {
               if(this.highScoreNames[this.highScoreSlot][this.cursor] == 65) {
                  this.highScoreNames[this.highScoreSlot][this.cursor] = 57;
               } else if(this.highScoreNames[this.highScoreSlot][this.cursor] == 48) {
                  this.highScoreNames[this.highScoreSlot][this.cursor] = 90;
               } else {
                  --this.highScoreNames[this.highScoreSlot][this.cursor];
               }
            }
         } else if(action == DOWN) {
            if(this.cursor <= 2) {
               if(this.highScoreNames[this.highScoreSlot][this.cursor] == 57) {
                  this.highScoreNames[this.highScoreSlot][this.cursor] = 65;
               } else if(this.highScoreNames[this.highScoreSlot][this.cursor] == 90) {
                  this.highScoreNames[this.highScoreSlot][this.cursor] = 48;
               } else {
                  ++this.highScoreNames[this.highScoreSlot][this.cursor];
               }
            }
         } else if(action == LEFT) {
            if(this.cursor > 0) {
               --this.cursor;
            }
         } else if(action == RIGHT) {
            if(this.cursor < 3) {
               ++this.cursor;
            }
         } else if(action == FIRE || keyCode == -1) {
            if(this.cursor == 3) {
               GameRenderer.saveHighScores();
               this.cursor = 0;
               this.subState = 1;
               this.gameState = 20;
            } else if(this.highScoreNames[this.highScoreSlot][this.cursor] == 57) {
               this.highScoreNames[this.highScoreSlot][this.cursor] = 65;
            } else if(this.highScoreNames[this.highScoreSlot][this.cursor] == 90) {
               this.highScoreNames[this.highScoreSlot][this.cursor] = 48;
            } else {
               ++this.highScoreNames[this.highScoreSlot][this.cursor];
            }
         }
      } else if(this.gameState == 15) {
         // About, records and help pages: FIRE flips to the next page, wrapping after 3, 2 and 2
         // pages; -4 returns to the menu.
         if(action == FIRE || keyCode == -1) {
            this.subState = (this.subState + 1) % 3;
         } else if(keyCode == -4) {
            this.gameState = 9;
            this.needRedraw = true;
         }
      } else if(this.gameState == 20) {
         if(action == FIRE || keyCode == -1) {
            this.subState = (this.subState + 1) % 2;
         } else if(keyCode == -4) {
            this.gameState = 9;
            this.needRedraw = true;
         }
      } else if(this.gameState == 10) {
         if(action == FIRE || keyCode == -1) {
            this.subState = (this.subState + 1) % 2;
         } else if(keyCode == -4) {
            this.gameState = 9;
            this.needRedraw = true;
         }
      } else if(this.gameState == 11) {
         // Pilot select: any direction toggles cursor between 0 and 1; FIRE moves to state 18,
         // which turns the cursor into planeType.
         if(action == FIRE || keyCode == -1) {
            this.gameState = 18;
         } else if(keyCode == -4) {
            this.cursor = 0;
            this.gameState = 9;
            this.needRedraw = true;
         } else if(action == UP || action == LEFT || action == DOWN || action == RIGHT) {
            this.cursor = 1 - this.cursor;
         }
      } else if(this.gameState == 14) {
         // The cursor wraps over 0..maxOptionIndex. LEFT/RIGHT toggle the pending settings and back
         // discards them. Select on 2 opens the erase dialog; select on 3 applies the settings.
         if(action == UP) {
            --this.cursor;
            if(this.cursor < 0) {
               this.cursor = maxOptionIndex;
            }
         } else if(action == DOWN) {
            ++this.cursor;
            if(this.cursor > maxOptionIndex) {
               this.cursor = 0;
            }
         } else if(action != FIRE && keyCode != -1) {
            if(keyCode == -4) {
               this.cursor = 2;
               this.gameState = 9;
               this.needRedraw = true;
            } else if(action == RIGHT || action == LEFT) {
               if(this.cursor == 0) {
                  this.pendingAutoFire = !this.pendingAutoFire;
                  this.needRedraw = true;
               } else if(this.cursor == 1) {
                  this.pendingSound = !this.pendingSound;
                  this.needRedraw = true;
               }
            }
         } else {
            switch(this.cursor) {
            case 0:
               this.pendingAutoFire = !this.pendingAutoFire;
               break;
            case 1:
               this.pendingSound = !this.pendingSound;
               break;
            case 2:
               this.gameState = 25;
               return;
            case 3:
               this.autoFire = this.pendingAutoFire;
               this.soundOn = this.pendingSound;
               GameRenderer.saveOptions();
               this.cursor = 2;
               this.gameState = 9;
               break;
            default:
               return;
            }

            this.needRedraw = true;
         }
      } else if(this.gameState == 9) {
         // Main menu: adding length - 1 instead of subtracting 1 keeps the modulo non-negative;
         // e.g. UP from 0 gives (0 + 5) % 6 = 5.
         if(action == UP) {
            this.cursor = (this.cursor + (this.menuItems.length - 1)) % this.menuItems.length;
            return;
         }

         if(action == DOWN) {
            this.cursor = (this.cursor + 1) % this.menuItems.length;
            return;
         }

         if(action != FIRE && keyCode != -1) {
            return;
         }

         // Item actions: 0 pilot select, 1 records, 2 options (pending settings copied from the
         // live ones), 3 help, 4 about, 5 quit confirmation.
         switch(this.cursor) {
         case 0:
            this.cursor = 0;
            this.gameState = 11;
            break;
         case 1:
            this.subState = 1;
            this.gameState = 20;
            break;
         case 2:
            this.cursor = 0;
            this.pendingAutoFire = this.autoFire;
            this.pendingSound = this.soundOn;
            this.needRedraw = true;
            this.gameState = 14;
            break;
         case 3:
            this.gameState = 10;
            this.subState = 0;
            return;
         case 4:
            this.subState = 0;
            this.gameState = 15;
            break;
         case 5:
            this.gameState = 24;
            break;
         default:
            return;
         }
      } else if(this.gameState == 12) {
         // Pause menu: cursor 0..3 wraps the same way as the main menu.
         if(action == UP) {
            this.cursor = (this.cursor + 3) % 4;
            this.needRedraw = true;
            return;
         }

         if(action == DOWN) {
            this.cursor = (this.cursor + 1) % 4;
            this.needRedraw = true;
            return;
         }

         if(action != FIRE && keyCode != -1) {
            // # or -4 resumes play and commits a changed sound setting.
            if(keyCode == KEY_POUND || keyCode == -4) {
               this.needRedraw = true;
               this.gameState = 3;
               if(this.soundOn != this.pendingSound) {
                  this.soundOn = this.pendingSound;
                  GameRenderer.saveOptions();
               }

               return;
            }

            if(action == LEFT || action == RIGHT) {
               this.needRedraw = true;
               if(this.cursor == 1) {
                  this.pendingSound = !this.pendingSound;
               }
            }

            return;
         }

         this.needRedraw = true;
         // Choosing any item but the sound toggle commits pendingSound first, so a toggled setting
         // is saved even when quitting.
         if(this.cursor != 1 && this.soundOn != this.pendingSound) {
            this.soundOn = this.pendingSound;
            GameRenderer.saveOptions();
         }

         // 0 resumes, 1 toggles sound, 2 opens confirm dialog 26 (back to menu) and 3 opens dialog
         // 23 (exit).
         switch(this.cursor) {
         case 0:
            this.gameState = 3;
            break;
         case 1:
            this.pendingSound = !this.pendingSound;
            return;
         case 2:
            this.needRedraw = true;
            this.gameState = 26;
            break;
         case 3:
            this.needRedraw = true;
            this.gameState = 23;
            break;
         default:
            return;
         }
      } else if(this.gameState == 23 || this.gameState == 24 || this.gameState == 25 || this.gameState == 26) {
         // -1 confirms: 25 erases the records and returns to options, 26 abandons the game for the
         // menu through 13, and 23 or 24 reloads the splash and sets 22, which ends the run loop.
         if(keyCode == -1) {
            this.playing = false;
            if(this.gameState == 25) {
               this.resetHighScores();
               this.gameState = 14;
               this.needRedraw = true;
               return;
            }

            if(this.gameState == 26) {
               this.needRedraw = true;
               this.gameState = 13;
               return;
            }

            GameRenderer.reloadSplashImage();
            this.gameState = 22;
            return;
         }

         // -4 cancels back to where the dialog came from: options, the pause menu with cursor 0,
         // or the main menu with the quit item selected.
         if(keyCode != -4) {
            return;
         }

         if(this.gameState == 25) {
            this.needRedraw = true;
            this.gameState = 14;
            return;
         }

         if(this.gameState == 23 || this.gameState == 26) {
            this.gameState = 12;
            this.needRedraw = true;
            this.cursor = 0;
            return;
         }

         this.gameState = 9;
         this.needRedraw = true;
         this.cursor = this.menuItems.length - 1;
      } else if(this.gameState == 3) {
         // Play input is ignored until the first play frame has set playing.
         if(!this.playing) {
            return;
         }

         // ignore input for two seconds when a key was held across the level start
         if(this.keyHeld) {
            if(System.currentTimeMillis() - this.playStart < 2000L) {
               return;
            }

            this.keyHeld = false;
         }

         // A new key while moving restarts the movement ramp at phase 0 with the level frame, so
         // each press begins at the slowest step.
         if(this.player.direction == 1 || this.player.direction == 2 || this.player.direction == 3 || this.player.direction == 4) {
            this.player.frame = 2;
            this.player.phase = 0;
         }

         switch(action) {
         case UP:
            this.player.direction = 3;
            break;
         case LEFT:
            this.player.direction = 1;
            break;
         case RIGHT:
            this.player.direction = 2;
            break;
         case DOWN:
            this.player.direction = 4;
            break;
         case FIRE:
            // Manual FIRE starts a burst only when the previous one has ended (fireCooldown 0);
            // under autoFire the key does nothing here.
            if(!this.autoFire && this.fireCooldown == 0) {
               this.firing = true;
               ++this.shotTimer;
               this.fireCooldown = 1;
            }
         }

         // # or -4 pauses: music stops and the pause menu opens with cursor 0.
         if(keyCode == KEY_POUND || keyCode == -4) {
            this.stopMusic();
            this.gameState = 12;
            this.needRedraw = true;
            this.pendingSound = this.soundOn;
            this.cursor = 0;
         }

         // Key 7 (code 55) drops a bomb. player.bombActive blocks another one until the bomb
         // explosion expires.
         if(!this.player.bombActive && keyCode == KEY_NUM7 && this.player.bombs >= 1) {
            --this.player.bombs;
            this.player.bombActive = true;
            this.addExplosion(2, 0, 0);
            this.playSound(1);
         }
      } else if(this.gameState == 6) {
         // Any key on the level-clear screen starts the next level, or after level 3 the credits
         // through 17.
         if(this.level < 3) {
            ++this.level;
            this.gameState = 1;
         } else if(this.level == 3) {
            this.gameState = 17;
         }
      }

   }

   /**
    * A key code for which getGameAction throws is ignored. Release starts the plane's slow-down:
    * phase 2 goes to 3, phases 0 and 1 straight to 4, so movePlayer levels and stops the plane
    * within one or two frames.
    */
   public final void keyReleased(int keyCode) {
      try {
         this.getGameAction(keyCode);
      } catch (Exception e) {
         return;
      }

      if(this.gameState != 1 && this.gameState != 17) {
         if(this.gameState == 3) {
            if(!this.playing) {
               return;
            }

            if(this.player.direction == 1 || this.player.direction == 2 || this.player.direction == 3 || this.player.direction == 4) {
               if(this.player.phase == 2) {
                  this.player.phase = 3;
               } else if(this.player.phase == 1 || this.player.phase == 0) {
                  this.player.phase = 4;
               }
            }
         }

      }
   }

   /**
    * Copies the back buffer to the screen; nothing is drawn while pauseCountdown runs. In state 22
    * the title screen is drawn first, so the final repaint in run shows it.
    */
   public final synchronized void paint(Graphics graphics) {
      if(this.pauseCountdown > 0) {
         return;
      }

      if(22 == this.gameState) {
         GameRenderer.drawTitleScreen();
      }

      graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      // When the menu or options screen is idle, the selection cursor is drawn straight onto the
      // screen Graphics, not the buffer, wobbling 0..6 px (menu) or 0..4 px (options) with
      // frameCounter; e.g. menu item 2 puts it at y 19 + 2 * 16 = 51.
      if(!this.needRedraw) {
         int x;
         int y;
         if(this.gameState == 9) {
            x = 18 + this.frameCounter % 3 * 3;
            y = 19 + this.cursor * 16;
         } else {
            if(this.gameState != 14) {
               return;
            }

            switch(this.cursor) {
            case 0:
               x = 8 + this.frameCounter % 3 * 2;
               y = 45;
               break;
            case 1:
               x = 8 + this.frameCounter % 3 * 2;
               y = 65;
               break;
            case 2:
               x = 8 + this.frameCounter % 3 * 2;
               y = 75;
               break;
            case 3:
               x = 8 + this.frameCounter % 3 * 2;
               y = 85;
               break;
            default:
               return;
            }
         }

         GameRenderer.drawCursor(x, y, graphics);
      }
   }

   static {
      // Step in px per frame for every projectile type 0..48. Player types 0..10 move up; enemy
      // fans 11..15 and 25..29 move down; 16..24 and 30..45 are the compass directions used by
      // aimed shots and sweeps; 46..48 fall at 2, 4 and 6 px.
      projectileDx = new byte[]{0, -2, 0, 2, -1, 1, -3, 3, 0, 0, 0, -4, -3, 0, 3, 4, 5, 4, 3, 2, 0, -2, -3, -4, -5, -4, -2, 0, 2, 4, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1, 0, 1, 2, 3, 0, 0, 0};
      projectileDy = new byte[]{-8, -6, -8, -6, -7, -7, -6, -6, -16, -13, -10, 4, 6, 6, 5, 4, 0, 2, 3, 4, 5, 4, 3, 2, 0, 4, 5, 6, 5, 4, 0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1, 2, 4, 6};
      projectileMinX = new byte[]{2, 6, 3, 6, 3, 3, 6, 6, 5, 5, 5, 7, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 8, 7, 8, 9, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6};
      projectileMinY = new byte[]{12, 14, 14, 14, 14, 14, 14, 14, 48, 37, 23, 8, 8, 8, 8, 8, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 10, 10, 10, 9, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 9, 16, 21};
      hitOffsetX = new byte[]{0, 1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 1, 1, 1, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1};
      hitOffsetY = new byte[]{4, 5, 5, 5, 5, 5, 5, 5, 4, 3, 3, 3, 4, 4, 4, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 4, 4, 4, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 9, 13};
      // Example: type 8, a 5 x 48 sprite, is hit-tested as a 3 x 20 box at (x + 1, y + 4).
      hitWidth = new byte[]{2, 4, 3, 4, 3, 3, 4, 4, 3, 4, 5, 3, 3, 3, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 3, 4};
      hitHeight = new byte[]{6, 6, 6, 6, 6, 6, 6, 6, 20, 12, 11, 3, 3, 3, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 7, 5, 7};
      maxOptionIndex = 3;
      // frameWidth and frameHeight give the cell size drawn for each enemy type; sectorOf and
      // fineSectorOf also use them as the enemy's box when aiming.
      frameWidth = new byte[]{20, 20, 19, 19, 34, 34, 86, 44, 44, 27, 27, 27, 27, 19, 19, 34, 34, 27, 27, 28, 28, 28, 28, 18, 17, 17, 17, 17, 19, 44, 44, 27, 27, 27, 27, 37, 37, 79, 40, 40, 31, 31, 31};
      frameHeight = new byte[]{21, 21, 19, 19, 47, 47, 41, 48, 48, 20, 20, 20, 20, 19, 19, 47, 47, 78, 78, 28, 28, 28, 28, 19, 22, 22, 22, 22, 19, 48, 48, 20, 20, 20, 20, 47, 47, 66, 60, 60, 36, 36, 36};
      imageIndex = new byte[]{1, 1, 0, 0, 2, 2, 0, 1, 1, 2, 3, 2, 3, 0, 0, 2, 2, 3, 3, 3, 3, 3, 3, 4, 0, 0, 0, 0, 1, 1, 1, 2, 3, 2, 3, 4, 4, 0, 1, 1, 2, 2, 2};
      // Row 1 for types 0 and 1; row 2 for 2, 3, 13 and 14; row 3 for 4, 5, 15 and 16; row 4 for 8
      // and 30; row 5 for 9, 10, 31 and 32; row 6 for 17; row 7 for 19..22; row 8 for 24..27; row
      // 9 for 35 and 36; row 10 for 38; row 11 for 40 and 41; every other type uses row 0.
      hitBoxIndex = new byte[]{1, 1, 2, 2, 3, 3, 0, 0, 4, 5, 5, 0, 0, 2, 2, 3, 3, 6, 0, 7, 7, 7, 7, 0, 8, 8, 8, 8, 0, 0, 4, 5, 5, 0, 0, 9, 9, 0, 10, 0, 11, 11, 0};
      // Types 6 and 37 hold 9999 but, like every row-0 type, cannot be hit or collided with, so
      // the value is never drained.
      enemyHitPoints = new int[]{4, 4, 6, 6, 23, 23, 9999, 70, 70, 80, 80, 80, 80, 6, 6, 23, 23, 20, 20, 14, 14, 14, 14, 10, 4, 4, 4, 4, 10, 85, 85, 95, 95, 95, 95, 23, 23, 9999, 90, 90, 90, 90, 90};
      // Row 6 (type 17) has zero size in frames 0, 1 and 4, so it can be hit only in frames 2 and
      // 3; row 7 (types 19..22) is zero in frame 4, the wreck frame that updateEnemies sets.
      enemyHitOffsetX = new byte[][]{{0, 0, 0, 0, 0, 0, 0, 0}, {2, 3, 5, 2, 2, 4}, {3, 3, 3, 3, 3, 3, 3, 3}, {4}, {0}, {0}, {0, 0, 9, 5, 0}, {5, 2, 2, 2, 0}, {0}, {3}, {0}, {0}};
      enemyHitOffsetY = new byte[][]{{0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {4, 4, 4, 4, 4, 4, 4, 4}, {15}, {37}, {3}, {0, 0, 29, 25, 0}, {2, 5, 6, 4, 0}, {10}, {23}, {15}, {0}};
      enemyHitWidth = new byte[][]{{0, 0, 0, 0, 0, 0, 0, 0}, {16, 13, 13, 16, 13, 13}, {13, 13, 13, 13, 13, 13, 13, 13}, {25}, {44}, {27}, {0, 0, 12, 18, 0}, {17, 24, 24, 23, 0}, {17}, {31}, {40}, {31}};
      enemyHitHeight = new byte[][]{{0, 0, 0, 0, 0, 0, 0, 0}, {17, 18, 18, 17, 17, 17}, {10, 10, 10, 10, 10, 10, 10, 10}, {26}, {10}, {10}, {0, 0, 16, 22, 0}, {24, 18, 18, 19, 0}, {10}, {10}, {17}, {27}};
   }
}
