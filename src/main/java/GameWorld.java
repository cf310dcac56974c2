/*
 * Runs one stage of a side-scrolling shooter: enemies, enemy and player shots, crates and pickups,
 * one-shot visual effects and a sweeping particle effect. Shots, pickups and effects are plain int
 * arrays kept in Vectors, and the static add methods let other classes push new ones. resetLevel
 * rebuilds the containers, places the camera and player, then calls loadStage for enemies and
 * spawnStageObjects for crates; it must run before the update and paint methods touch those
 * containers. Each frame updateAll moves everything and checks the stage exit line, and paintWorld
 * draws the scene and then resolves collisions through updateCollisions. Crossing an exit line
 * sets a fade-out state and bumps stage; the boss stage ends through playBossDeath instead.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameWorld
{

    /**
     * Set once by the constructor. Static so the static helpers and other classes can reach the
     * shared camera, canvas and player without a GameWorld reference.
     */
    static MainCanvas canvas;
    static Camera camera;
    static Player player;
    /**
     * One Enemy per row of spawn data, built by loadStage. It stays null when the stage has no
     * spawn table.
     */
    Enemy[] enemies;
    /**
     * Six-value rows, each passed whole to Enemy.load. It only holds data while loadStage runs.
     */
    short[][] enemySpawnData;
    /**
     * Each element is an int[9] built by addBullet: x, y, type, direction (+1 or -1), speedX,
     * speedY, width, height, timer.
     */
    static Vector enemyShots;
    /**
     * Each element is an int[6] built by addPickup: x, y, width, height, timer, type.
     */
    static Vector pickups;
    /**
     * Same nine-int layout as enemyShots. Shot types 2 and 6 also spawn into this Vector from
     * updateBullets.
     */
    Vector playerShots;
    /**
     * Holds one of the STAGE_* values. checkStageTrigger raises it and playBossDeath sets it to
     * STAGE_ENDING; the new stage's content only appears when resetLevel runs again.
     */
    byte stage = 0;  //Stage currently on
    /**
     * nextInt can be negative, so callers shift it with >>> 1 or wrap it in Math.abs before taking
     * a remainder.
     */
    static Random random = new Random();

    public static final byte STAGE_ONE         = 0;
    public static final byte STAGE_TWO         = 1;
    public static final byte STAGE_THREE       = 2;
    public static final byte STAGE_FOUR        = 3;
    public static final byte STAGE_BOSS        = 4;
    public static final byte STAGE_ENDING      = 5;

    /**
     * Counts paintWorld calls.
     */
    static int frameCount = 0;
    /**
     * Points at the most recently constructed GameWorld.
     */
    static GameWorld instance;

    byte cutscenePhase = 0;
    /**
     * Only spawnStageObjects for STAGE_FOUR sets it, and resetLevel does not clear it. paintTimer
     * counts it down by one per call.
     */
    short timeLeft = 0;   //Countdown, shown as minutes:seconds
    /**
     * Turned on by the weapon upgrade pickup and off by paintStarfield once every particle has
     * left the view. While it is on, paintWorld empties enemyShots each frame.
     */
    static boolean showingEffect = false;

    /**
     * Frame threshold for the particle effect. Particles recycle only while particleTimer is below
     * it, and paintStarfield starts checking for the end once particleTimer is past it.
     */
    byte cycleLength = 60;
    /**
     * Starts at 5 and goes up by one at each stage exit in checkStageTrigger.
     */
    byte progress = 5;

    /**
     * Counts frames while the boss is in state 7. resetLevel puts it back to 0.
     */
    int bossTimer = 0;
    byte spare;

    //HUD source rects
    byte[][] hudRects = new byte[][]
    {
        {
            0, 0, 94, 25
        },
        {
            0, 25, 55, 4
        }
    };

    /**
     * A copy of player.health, taken in resetLevel right after the player is placed.
     */
    short playerHealth = 100;

    //Effect types
    public static final byte EFFECT_SPARK     = 0;
    /**
     * These values pick a case in paintEffects and are stored at index 3 of each effect array by
     * addEffect.
     */
    public static final byte EFFECT_BURST     = 2;
    public static final byte EFFECT_FLASH     = 5;
    public static final byte EFFECT_IMPACT    = 6;
    public static final byte EFFECT_BLAST     = 9;
    public static final byte EFFECT_NONE      = 7;
    public static final byte EFFECT_SMOKE     = 8;
    public static final byte EFFECT_EXPLOSION = 13;

    /**
     * Registers this world, takes the canvas singleton and builds a screen-sized camera and a
     * player. The shot and pickup Vectors are not created here; resetLevel creates them.
     */
    public GameWorld()
    {
        instance = this;
        canvas = MainCanvas.instance;
        camera = new Camera(MainCanvas.screenWidth, MainCanvas.screenHeight, this);
        player = new Player(this);
    }


    //Sets stage position, loads player for stage. Called when
    //a stage is being entered
    public void resetLevel()
    {
        // effects is static and outlives a stage, so effects left over from the last stage are
        // cleared here.
        effects.removeAllElements();   //Clear effects
        Draw.clearSprites();
        enemyShots = new Vector();  //Reinit enemy shots container
        playerShots = new Vector(); //Reinit player shots container
        // Fresh Vectors drop every shot and pickup from the previous stage. pickups must exist
        // before spawnStageObjects adds crates to it below.
        pickups = new Vector();

        //Init camera, player
        camera.setStage(stage);
        // Both calls use the stage field, so set stage before calling resetLevel.
        player.spawnAt(stage);

        loadStage(stage);               //Load enemies for stage
        spawnStageObjects();            //Spawn crates for stage
        // Read after spawnAt, so it copies the health the player enters the stage with.
        playerHealth = player.health;
        cutscenePhase = 0;              //Reset cutscene phase
        bossTimer = 0;
    }

    //Update player
    public void handlePlayerRelease()
    {
       player.keyReleased();
    }

    //Pass a state to the player
    public void handlePlayer(int keys)
    {
       // The switch has only a default branch, so every key value is passed straight to
       // player.setState.
       switch (keys)
       {
           default:
               player.setState(keys);
       }
    }


    //Load enemy sprites and spawn data for stage
    public void loadStage(int stage)
    {
        // Both are cleared first. A stage with no case below, such as STAGE_ENDING, leaves them
        // null and reaches the failure branch.
        enemies = null;
        enemySpawnData = null;

        //Load corresponding kind of enemy data
        switch(stage)
        {
            case STAGE_ONE:
                Draw.loadSprite(11);
                Draw.loadSprite(12);
                Draw.loadSprite(13);

                // 17 rows, grouped by their third value (0, 1, then 2). The array length becomes
                // the enemy count.
                enemySpawnData = new short[][]
                {
                    {245, 264, 0, 1, 250, 20},
                    {1131, 216, 0, 1, 250, 20},
                    {1396, 241, 0, 1, 250, 20},
                    {1526, 241, 0, 1, 250, 20},
                    {370, 266, 0, 1, 250, 20},
                    {728, 241, 0, 1, 250, 20},

                    {1347, 194, 1, 1, 250, 20},
                    {1563, 193, 1, 1, 250, 20},
                    {1077, 96, 1, 1, 250, 20},
                    {1738, 170, 1, 1, 250, 20},

                    {538, 144, 2, 1, 50, 20},
                    {1462, 223, 2, 1, 62, 20},
                    {1333, 74, 2, 1, 50, 20},
                    {1557, 92, 2, 1, 65, 20},
                    {1189, 56, 2, 1, 69, 20},
                    {347, 116, 2, 1, 67, 20},
                    {757, 179, 2, 1, 71, 20},
                };
                break;

            case STAGE_TWO:
                Draw.loadSprite(11);
                Draw.loadSprite(12);
                Draw.loadSprite(13);

                // 13 rows, each passed to Enemy.load in this order.
                enemySpawnData = new short[][]
                {
                    {224, 1392, 0, 1, 250, 20},
                    {332, 1392, 0, 1, 250, 20},
                    {132, 1345, 1, 1, 250, 20},
                    {369, 1392, 1, 1, 250, 20},

                    {205, 1274, 2, 1, 50, 20},
                    {331, 1142, 2, 1, 50, 20},
                    {26, 465, 2, 1, 50, 20},
                    {208, 226, 2, 1, 50, 20},
                    {337, 753, 2, 1, 50, 20},
                    {240, 592, 2, 1, 50, 20},
                    {359, 492, 2, 1, 50, 20},
                    {170, 335, 2, 1, 50, 20},
                    {153, 886, 2, 1, 50, 20},
                };
                break;

            case STAGE_THREE:
                Draw.loadSprite(11);
                Draw.loadSprite(13);

                // 15 rows. Only sprites 11 and 13 are loaded for this stage.
                enemySpawnData = new short[][]
                {
                    {227, 792, 0, 1, 250, 20},
                    {348, 792, 0, 1, 250, 20},
                    {500, 792, 0, 1, 250, 20},
                    {739, 792, 0, 1, 250, 20},
                    {1224, 792, 0, 1, 250, 20},
                    {1449, 792, 0, 1, 250, 20},

                    {505, 732, 2, 1, 50, 20},
                    {628, 738, 2, 1, 50, 20},
                    {757, 697, 2, 1, 50, 20},
                    {868, 741, 2, 1, 50, 20},
                    {1188, 710, 2, 1, 50, 20},
                    {1324, 675, 2, 1, 50, 20},
                    {1430, 681, 2, 1, 50, 20},
                    {1659, 722, 2, 1, 50, 20},
                    {1524, 675, 2, 1, 50, 20},
                };
                break;

            case STAGE_FOUR:
                Draw.loadSprite(13);

                // 16 rows, all sharing the third value 2, with a last column of 10 instead of the
                // 20 used in earlier stages.
                enemySpawnData = new short[][]
                {
                    {324, 166, 2, 1, 50, 10},
                    {453, 224, 2, 1, 50, 10},
                    {487, 324, 2, 1, 50, 10},
                    {341, 352, 2, 1, 50, 10},
                    {438, 447, 2, 1, 50, 10},
                    {368, 576, 2, 1, 50, 10},
                    {498, 704, 2, 1, 50, 10},
                    {396, 704, 2, 1, 50, 10},
                    {477, 836, 2, 1, 50, 10},
                    {480, 961, 2, 1, 50, 10},
                    {383, 950, 2, 1, 50, 10},
                    {343, 1089, 2, 1, 50, 10},
                    {379, 1210, 2, 1, 50, 10},
                    {465, 1179, 2, 1, 50, 10},
                    {354, 1328, 2, 1, 50, 10},
                    {500, 1309, 2, 1, 50, 10},
                };
                break;

            case STAGE_BOSS:
                Draw.loadSprite(7);
                // A single row, so the boss is always enemies[0]. playBossDeath relies on that
                // index.
                enemySpawnData = new short[][]
                {
                    {200, 70, 3, 1, 450, 200},
                };
                break;
        }

        //Init enemy data from spawn info
        if (enemySpawnData != null)
        {
            // Index order follows the row order above. For the boss stage that gives a one-element
            // array.
            enemies = new Enemy[enemySpawnData.length];
            for (int i=0; i<enemySpawnData.length; ++i)
            {
                enemies[i] = new Enemy(this);
                enemies[i].load(enemySpawnData[i]);
            }
        }
        else
        {
            // enemies stays null here. updateEnemies, paintEnemies and checkEnemyHits check for
            // null, but isEnemyNearby and playBossDeath index enemies directly and need a stage
            // that loaded.
            System.out.println("Load Enemy Data Fail");
        }
        // Enemy.load has already read each row, so dropping the table leaves enemies intact.
        enemySpawnData = null;  //Release reference
    }


    public void updateEnemies()
    {
        // Null when the stage has no spawn table, such as STAGE_ENDING.
        if (enemies != null)
        {
            for (int i=0; i<enemies.length; ++i)
            {
                enemies[i].update();
            }
        }
    }


    //Draw enemies
    public void paintEnemies(Graphics g)
    {
        if (enemies != null)
        {
            for (int i=0; i<enemies.length; ++i)
            {
                // Enemies in state 19 are skipped here only. They still update, and checkEnemyHits
                // still tests them while their health is above zero.
                if (enemies[i]!=null && enemies[i].state != 19)
                {
                    enemies[i].paint();
                }
            }
        }
    }


    public void paintWorld(Graphics g, boolean paintPlayer)
    {
        frameCount++;
        // After this translate, world coordinates draw in place, and camera.x, camera.y maps to
        // the screen's top-left corner.
        g.translate(-camera.x, -camera.y);
        camera.apply(g);

        if (paintPlayer)
        {
            player.drawPlayer();
        }

        // Passing the camera position draws the HUD at the screen's top-left corner despite the
        // translate.
        paintHud(g, camera.x, camera.y);        //Draw health bar
        paintEnemies(g);
        paintEnemyShots();
        paintPlayerShots();
        paintPickups(g);
        // While the upgrade effect runs, particles advance only here, during painting. Emptying
        // enemyShots every frame means no enemy shot can reach checkBulletHits during the effect.
        if (showingEffect)
        {
            updateParticles();
            paintStarfield();
            enemyShots.removeAllElements();
        }
        // Collisions are resolved from the paint path, after everything is drawn, so hits use the
        // positions shown this frame.
        updateCollisions();
    }

    //Advance to the next stage once the player reaches the end of the current zone
    public void checkStageTrigger()
    {
        // Setting stateFadeOut below makes every later call return here, so one crossing advances
        // the stage only once.
        if (MainCanvas.currentState != MainCanvas.statePlay)
        {
            return;
        }

        switch (stage)
        {
            case 0:
                // The line is 20 px before zones[0]*zoneSize. With 10 and 176 the player must
                // pass x 1740.
                if (player.playerX > camera.zones[0]*camera.zoneSize - 20)
                {
                    MainCanvas.currentState = MainCanvas.stateFadeOut;
                    // Only stage and progress change here; resetLevel must run before the new
                    // stage's enemies and crates exist.
                    stage = 1;
                    progress++;
                }
                break;

            case 1:
                // Stage two also needs the camera to have scrolled to y 26 or more, not just the x
                // line.
                if (player.playerX > camera.zones[0]*camera.zoneSize - 20 && camera.y >= 26)
                {
                    MainCanvas.currentState = MainCanvas.stateFadeOut;
                    stage = 2;
                    progress++;
                }
                break;

            case 2:
                if (player.playerX > camera.zones[0]*camera.zoneSize - 20)
                {
                    MainCanvas.currentState = MainCanvas.stateFadeOut;
                    stage = 3;
                    progress++;
                }
                break;

            case 3:
                if (player.playerX > camera.zones[0]*camera.zoneSize - 20)
                {
                    MainCanvas.currentState = MainCanvas.stateFadeOut;
                    stage = 4;
                    progress++;
                }
                break;

            case 4:
                // The boss stage has no exit line. It ends through playBossDeath.
                playBossDeath();
                break;
        }
    }


    public void playBossDeath()
    {
        // State 7 is the state checkEnemyHits sets when a hit drops health to zero or below for
        // kinds other than 1 and 2. The timer only runs while the boss is in it.
        if(enemies[0].state == 7)
        {
            bossTimer++;

            // Each frame with bossTimer from 1 to 29 adds three explosions, 87 in all.
            if (bossTimer < 30)
            {
                if (bossTimer%3 < 3)
                {
                    for(int i=0; i<3; i++)
                    {
                        // Shifting right by one clears the sign bit, so the offsets fall in 0..49
                        // right of the boss and 0..69 above it. Flip 1 mirrors each explosion.
                        addEffect(enemies[0].x + (random.nextInt() >>> 1) % 50,
                                  enemies[0].y -(random.nextInt() >>> 1) % 70,
                                  EFFECT_EXPLOSION, 1);
                    }
                }
            }
            else if (bossTimer == 33)
            {
                // Frames 30 to 32 add nothing, which lets the last explosions finish before the
                // ending state. Frames after 33 change nothing.
                MainCanvas.currentState = MainCanvas.stateEnding;
                stage = 5;
            }
        }
    }

    public void updateAll()
    {
        // Enemies and bullets move first. The camera then follows the player's new position after
        // tick, and the exit check uses that position. Collisions happen later, in paintWorld.
        updateEnemies();
        updateBullets(enemyShots);      //Update enemy bullets
        updateBullets(playerShots);
        camera.update();
        player.tick();
        camera.follow(player, player.playerX, player.playerY, Player.facingLeft);
        checkStageTrigger();
    }


    /**
     * Starts a stage's dialogue: resets the canvas frame counter, switches to state 10 and stores
     * the value, cut to a byte, as dialogueId.
     */
    public void startDialogue(int dialogue)
    {
        MainCanvas.frameCounter = 0;
        MainCanvas.currentState = MainCanvas.stateDialogue;
        canvas.dialogueId = (byte)dialogue;
    }

    public void onIdle()
    {
    }


    private void checkBulletHits()
    {
        // Walking backwards lets removeElementAt(i) drop a shot without skipping the one after it.
        for (int i = enemyShots.size() -1; i >= 0; --i)
        {
            int[] bullet = (int[])enemyShots.elementAt(i);

            // The player box starts offset px left of playerX and is offset px wider, so only its
            // left edge moves with facing.
            int offset = 0;
            if (Player.facingLeft)
            {
                offset = Player.leftOffset;
            }
            else
            {
                offset = Player.rightOffset;
            }

            // The bullet box is shifted 3 px down and the player box is 2 px shorter.
            if (Draw.overlaps(player.playerX - offset, player.playerY,
                              player.hitWidth + offset, player.hitHeight-2,
                              bullet[0], bullet[1] + 3, bullet[6], bullet[7]))
            {
                // Only a default branch exists, so every enemy shot type does 15 damage and is
                // removed, hitting at most once.
                switch (bullet[2])
                {
                    default:
                        player.takeDamage(15);
                        enemyShots.removeElementAt(i);
                        break;
                }
            }
        }
    }

    private void checkEnemyHits()
    {
        // Null when loadStage found no spawn table for the stage.
        if  (enemies == null)
        {
            return;
        }
        int length = enemies.length;
        for (int i = 0; i < length; i++)
        {
            // Health and state are tested once, before the shot loop. Several shots landing in the
            // same frame can all hit one enemy, even after its health reaches zero.
            if(enemies[i].health > 0 && enemies[i].state != 35 && enemies[i].health > 0)
            {
                // After a removal, j-- makes the loop test the shot that moved into slot j. A shot
                // is gone once it hits, so it damages only the first enemy in index order that it
                // overlaps.
                for (int j=0; j<playerShots.size(); ++j)
                {
                    int[] bullet = (int[])playerShots.elementAt(j);

                    if (Draw.overlaps(bullet[0], bullet[1],
                                      bullet[6], bullet[7],
                                      enemies[i].x, enemies[i].y,
                                      enemies[i].width, enemies[i].height))
                    {
                        enemies[i].hit = true;
                        // Damage scales with powerLevel + 1. If attackPower were 10, a shot would
                        // do 10 before the weapon upgrade and 20 after it sets powerLevel to 1.
                        enemies[i].health -= (player.attackPower * (player.powerLevel+1));
                        // Kinds 1 and 2 only lose health and get the hit flag here. Other kinds
                        // switch to state 17 while alive or 7 once at zero, except while in state
                        // 11.
                        switch(enemies[i].kind)
                        {
                            case 1:
                            case 2:
                                break;
                            default:
                                if (enemies[i].state != 11)
                                {
                                    if(enemies[i].health > 0)
                                    {
                                        enemies[i].setState( (byte) 17);
                                    }
                                    else
                                    {
                                        enemies[i].setState( (byte) 7);
                                    }
                                }
                                break;
                        }

                        // The impact effect is placed at the shot's own position, and the shot is
                        // used up.
                        addEffect(bullet[0], bullet[1], EFFECT_IMPACT, 0);
                        playerShots.removeElementAt(j);
                        j--;
                    }
                }
                // Contact uses the shifted left edge but not the extra width, and the enemy box is
                // 5 px narrower than the enemy.
                int offset = 0;
                if (Player.facingLeft)
                {
                    offset = Player.leftOffset;
                }
                else
                {
                    offset = Player.rightOffset;
                }
                //Enemy and player collision detection, hurts player only in these states
                if (Draw.overlaps(player.playerX - offset, player.playerY, player.hitWidth, player.hitHeight, enemies[i].x, enemies[i].y, enemies[i].width-5, enemies[i].height)
                    && (enemies[i].state == 10 || enemies[i].state == 11 ||
                        enemies[i].state == 21 || enemies[i].state == 9))
                {
                    // Applied on every call while the boxes overlap and the enemy is in state 9,
                    // 10, 11 or 21, unless takeDamage limits it itself.
                    player.takeDamage(enemies[i].contactDamage);
                }
            }
        }
    }


    public void updateCollisions()
    {
        // Enemy hits run first. A player shot that hits an enemy is removed before checkPickups
        // tests shots against crates, so one shot can't hit both.
        checkEnemyHits();
        checkBulletHits();

        // checkPickups returns early after any player contact, so it must stay last in this
        // sequence.
        checkPickups();
    }

    public void checkPickups()
    {
        // Backwards so removals don't skip entries. New pickups go to the end of the Vector,
        // beyond any index still to visit, so drops made here are only checked on the next call.
        for (int i = pickups.size() - 1; i >= 0; --i)
        {
            int[] pickup = (int[])pickups.elementAt(i);

            // Only pickups whose anchor point is inside the view are tested, against either the
            // player or shots.
            if(pickup[0] >= camera.x && pickup[0] <= camera.x + viewWidth &&
               pickup[1] >= camera.y && pickup[1] <= camera.y + viewHeight)
            {
                int offset = 0;
                if (Player.facingLeft)
                {
                    offset = Player.leftOffset;
                }
                else
                {
                    offset = Player.rightOffset;
                }

                if (Draw.overlaps(player.playerX - offset, player.playerY,
                                  player.hitWidth + offset, player.hitHeight-2,
                                  pickup[0], pickup[1], pickup[2], pickup[3]))
                {
                    // Touching any type other than 2 or 4, such as a crate or a flying piece,
                    // returns at once, so the rest of the pickups go unchecked until the next
                    // call.
                    switch (pickup[5])
                    {
                        case 2:     //Health
                            // With maxHealth 100, health 50 is below 66 and becomes 83, while
                            // health 70 becomes 100.
                            if (player.health < (2*player.maxHealth/3))
                            {
                                player.health += (player.maxHealth/3);
                            }
                            else
                            {
                                player.health = player.maxHealth;
                            }
                            pickups.removeElementAt(i);
                            // Returning after a collection means at most one pickup is taken per
                            // call.
                            return;
                        case 4:     //Weapon upgrade
                            // Only the first upgrade raises powerLevel and starts the particle
                            // sweep. Later upgrade pickups are removed with no effect.
                            if(player.powerLevel == 0)
                            {
                                player.powerLevel = 1;
                                initParticles();
                                showingEffect = true;
                            }
                            pickups.removeElementAt(i);
                            return;
                        default:
                            return;
                    }
                }
                else
                { //Check player shot
                    // Only crate types 0 and 5 react to shots. Dropped items and pieces ignore
                    // them.
                    for (int j=0; j<playerShots.size(); ++j)
                    {
                        int[] bullet = (int[])playerShots.elementAt(j);

                        if (Draw.overlaps(bullet[0], bullet[1],
                                          bullet[6], bullet[7],
                                          pickup[0], pickup[1], pickup[2], pickup[3]))
                        {
                            //Broken crate drops its content and two pieces
                            switch(pickup[5])
                            {
                                // Breaking a crate drops its item plus pieces 1 and 3, which
                                // paintPickups moves right and left. The crate is gone, so the
                                // shot loop ends there.
                                case 0:
                                    addPickup(pickup[0] + 2, pickup[1], 7,9, 0, 2);
                                    addPickup(pickup[0] + 6, pickup[1], 7,9, 0, 1);
                                    addPickup(pickup[0], pickup[1], 7,9, 0, 3);
                                    playerShots.removeElementAt(j);
                                    // Setting j to the size ends the shot loop, because the crate
                                    // at i has just been removed.
                                    j = playerShots.size();
                                    pickups.removeElementAt(i);
                                    break;

                                // The same break as type 0, but the item dropped is the weapon
                                // upgrade (type 4) instead of health (type 2). Every stage case in
                                // spawnStageObjects places one type 5 crate.
                                case 5:
                                    addPickup(pickup[0] + 2, pickup[1], 7,9, 0, 4);
                                    addPickup(pickup[0] + 6, pickup[1], 7,9, 0, 1);
                                    addPickup(pickup[0], pickup[1], 7,9, 0, 3);
                                    playerShots.removeElementAt(j);
                                    j = playerShots.size();
                                    pickups.removeElementAt(i);
                                    break;
                            }
                        }
                    }   // for each player shot
                } // if player did not hit
            }
        }
    }

    /**
     * The second sprite is the health bar. It uses the rect of hudRects[1], cut to
     * 55*health/maxHealth px, so 50 of 100 shows 27 px. Multiplying first keeps integer division
     * from rounding it to zero.
     */
    private void paintHud(Graphics g, int x, int y)
    {
        // The frame is the 94 by 25 rect of hudRects[0], drawn at the screen corner. The bar sits
        // 36 px right and 9 px down inside it.
        Draw.drawSprite(24, x , y, hudRects[0], Graphics.TOP | Graphics.LEFT, (byte) 0, 100);
        Draw.drawSprite(24, x + 36, y+9, 0,
                        25, (55 * player.health/player.maxHealth), 4, Graphics.TOP | Graphics.LEFT, (byte) 0, 103);
    }

    //Place crates for stage
    public void spawnStageObjects()
    {
        // Every crate is 16 by 17 with timer 0. Type 5 crates hold the upgrade and type 0 crates
        // hold health.
        switch(stage)
        {
            case STAGE_ONE:
                addPickup(1154, 216, 16, 17, 0, 5);
                break;

            case STAGE_TWO:
                addPickup(420, 1391, 16, 17, 0, 5);
                break;

            case STAGE_THREE:
                addPickup(1860, 794, 16, 17, 0, 0);
                addPickup(50, 700, 16, 17, 0, 5);
                break;

            case STAGE_FOUR:
                addPickup(526, 152, 16, 17, 0, 5);
                addPickup(320, 770, 16, 17, 0, 0);
                // 1800 tenths is 180 s; paintTimer shows 1800/10/60 = 3 minutes and 180 % 60 = 0
                // seconds, padded to 00. Other stages leave timeLeft at its last value.
                timeLeft = (30*20*3);       //Shows as 3:00
                break;
            case STAGE_BOSS:
                addPickup(300, 140, 16, 17, 0, 5);
                break;
        }
    }

    public static void paintPickups(Graphics g)
    {
        int[] pickup = null;
        // Movement of the broken-crate pieces happens here, while painting, one step per call.
        for(int i = pickups.size() - 1; i >= 0; --i)
        {
            pickup = (int[])pickups.elementAt(i);
            switch(pickup[5])
            {
                case 0:
                case 5:
                    // Both crate types share one 9 by 12 rect and are anchored by their
                    // bottom-left corner at the stored point.
                    Draw.drawSprite(25, pickup[0], pickup[1], 0,3, 9,12, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 25);
                    break;

                case 1:
                    // The piece timer starts at 0. Calls 1 to 4 move it 2 px right and 5 px up
                    // each, 20 px up in all; from the fifth call on it moves 3 px right and 6 px
                    // down per call.
                    pickup[4]++;
                    if (pickup[4] < 5)
                    {
                        pickup[0] += 2;
                        pickup[1] -= 5;
                    }
                    else
                    {
                        pickup[0] += 3;
                        pickup[1] += 6;
                    }
                    Draw.drawSprite(25, pickup[0], pickup[1], 9,0, 6,6, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 25);
                    break;

                case 2:
                    // The health item dropped by a type 0 crate.
                    Draw.drawSprite(25, pickup[0], pickup[1], 9,6, 7,9, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 25);
                    break;

                case 3:
                    // The mirror of type 1: the same rise and fall, moving left instead of right.
                    pickup[4]++;
                    if (pickup[4] < 5)
                    {
                        pickup[0] -= 2;
                        pickup[1] -= 5;
                    }
                    else
                    {
                        pickup[0] -= 3;
                        pickup[1] += 6;
                    }
                    Draw.drawSprite(25, pickup[0], pickup[1], 9,0, 6,6, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 25);
                    break;

                case 4:
                    // The weapon upgrade uses all of image 26, not a rect from the pickup sheet.
                    Draw.drawSprite(26, pickup[0], pickup[1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 25);
                    break;
            }
        }
    }


    //Adds a pickup [x, y, width, height, timer, type]
    public static void addPickup(int x, int y, int w, int h,  int timer, int type)
    {
        // The box values here are what checkPickups uses for overlap tests, independent of the
        // size paintPickups draws.
        int[] pickup = new int[6];
        pickup[0] = x; pickup[1] = y;
        pickup[2] = w; pickup[3] = h;
        pickup[4] = timer;  pickup[5] = type;
        pickups.addElement(pickup);
    }


    //Active effects: [x, y, frame, type, flip]
    public static Vector effects = new Vector();


    public void paintEffects(Graphics g)
    {
        int[] effect = null;
        // After a removal, i-- makes the loop revisit the slot that the next effect moved into.
        for(int i=0; i < effects.size(); ++i)
        {
            effect = (int[])effects.elementAt(i);

            // Each type fills frame rects, an anim list of rect indexes, and per-frame x and y
            // offsets. effect[2] indexes all of them, and the x offsets come from xOffsetBackwards
            // when the effect is flipped.
            int image = -1;
            short[][] rects = null;
            byte[] anim = null;
            byte[] yOffset = null;
            byte[] xOffset = null;
            byte[] xOffsetBackwards = null;

            //Pick frames for the effect type
            switch (effect[3])
            {
                case EFFECT_SPARK:
                    rects = new short[][]
                    {{5, 18, 7, 10}};
                    anim = new byte[]{0};
                    yOffset = new byte[]{0, 0, 0};
                    xOffset = new byte[]{0, 0, 0};
                    xOffsetBackwards = new byte[]{0, 0, 0};
                    image = 33;
                    break;

                case EFFECT_BURST:
                    rects = new short[][]
                    {{0, 0, 12, 8}, {12, 0, 12, 17}, {24, 0, 14, 19}, {38, 0, 11, 15}};
                    anim = new byte[]{0, 1, 2, 3};
                    yOffset = new byte[]{0, 0, -3, -6};
                    xOffset = new byte[]{0, -9, -2, -5};
                    xOffsetBackwards = new byte[]{0, 2, 2, 9};
                    image = 5;
                    break;

                case EFFECT_FLASH:
                    rects = new short[][]
                    {{0, 0, 8, 9}, {0, 9, 6, 12}};
                    anim = new byte[]{0, 1};
                    xOffset = new byte[]{0, 0};
                    xOffsetBackwards = new byte[]{0, 0};
                    yOffset = new byte[]{0, 2};
                    image = 33;
                    break;

                case EFFECT_IMPACT:
                    rects = new short[][]
                    {{0, 0, 11, 14}, {12, 0, 9, 15}, {22, 0, 7, 15}};
                    anim = new byte[]{0, 1, 2};
                    xOffset = new byte[]{0, 0, 0};
                    xOffsetBackwards = new byte[]{0, 0, 0};
                    yOffset = new byte[]{0, 0, 0};
                    image = 17;
                    break;

                case EFFECT_NONE:
                    return;

                case EFFECT_SMOKE:
                    rects = new short[][]
                    {{0, 0, 34, 33}, {35, 0, 34, 34}, {69, 2, 20, 24}};
                    anim = new byte[]{0, 1, 2};
                    xOffset = new byte[]{0, 0, 7};
                    xOffsetBackwards = new byte[]{0, 0, 7};
                    yOffset = new byte[]{0, -2, -10};
                    image = 14;
                    break;

                case EFFECT_BLAST:
                    // The blast is a single frame: drawn once, then removed on the first call
                    // since effect[2] becomes 1.
                    Draw.drawSprite(36, effect[0], effect[1], 0,44, 23,20, Graphics.BOTTOM | Graphics.LEFT, ((effect[4] == 0) ? (byte) 0 : (byte) 1), 50);
                    effect[2]++;
                    if (effect[2] == 1)
                    {
                        effects.removeElementAt(i);
                        i--;
                    }
                    return;

                case EFFECT_EXPLOSION:
                    rects = new short[][]
                    {{0, 0, 18, 22}, {18, 0, 22, 24}, {40, 0, 24, 24}};
                    anim = new byte[]{0, 1, 2};
                    xOffset = new byte[]{0, 0, 0};
                    xOffsetBackwards = new byte[]{0, 0, 0};
                    yOffset = new byte[]{0, 0, 0};
                    image = 6;
                    break;
            }

            // For EFFECT_BURST at frame 2, unflipped, this draws rect 2 (24, 0, 14, 19) at x - 2,
            // y - 3. A flip value of 1 mirrors the sprite.
            Draw.drawSprite(image, effect[0] + ((effect[4] == 0) ? xOffset[effect[2]] : xOffsetBackwards[effect[2]]),
                                    effect[1] + yOffset[effect[2]], rects[anim[effect[2]]],
                                    Graphics.BOTTOM | Graphics.LEFT, (effect[4] == 0) ? (byte) 0 : (byte) 1, 50);

            // One frame per call. An effect is removed once its frame count reaches anim.length,
            // so EFFECT_IMPACT lasts three paint calls and EFFECT_SPARK lasts one.
            effect[2]++;
            if (effect[2] == anim.length)
            {
                effects.removeElementAt(i);
                i--;
            }
        }
    }


    //Stores given VFX type at given position. 1=Flip horizontally, 0=Do not flip
    public static void addEffect(int x, int y, int type, int flip)
    {
        // Every effect starts at frame 0. Any flip value other than 0 draws mirrored in
        // paintEffects.
        effects.addElement(new int[] {x, y, 0, type, flip});
    }

     public static void addBullet(int x, int y, int type, boolean flip,
                                 int speedX, int speedY,
                                 int width, int height, int timer, Vector container)
    {
        int[] bullet = new int[9];
        bullet[0] = x; bullet[1] = y;
        bullet[2] = type;
        // updateBullets multiplies speedX by this sign, so flip reverses horizontal motion. The
        // paint methods draw a shot mirrored when the sign is -1.
        bullet[3] = flip ? -1 : 1;
        bullet[4] = speedX; bullet[5] = speedY;
                       bullet[6] = width; bullet[7] = height;
        bullet[8] = timer;
        container.addElement(bullet);
    }

    public void paintPlayerShots()
    {
        byte[][] rects = null;
        byte[] anim = null;
        byte[] yOffset = null;
        short frame;
        // The size is read once. That works because nothing is removed while drawing.
        int listLength = playerShots.size();
        for(int i=0; i<listLength; ++i)
        {
            int[] bullet = (int[])playerShots.elementAt(i);
            switch(bullet[2])
            {
                case 0:
                    rects = new byte[][]
                    {{8, 0, 17, 8}, {6, 9, 19, 9}};
                    anim = new byte[]{0, 1};
                    yOffset = new byte[]{0, 1};
                    // The frame and the 1 px drop alternate with the parity of the timer in
                    // bullet[8].
                    frame = anim[bullet[8]%2];
                    Draw.drawSprite(33, bullet[0], bullet[1] + yOffset[bullet[8] % 2],
                                    rects[frame], Graphics.BOTTOM | Graphics.LEFT, (bullet[3] ==1 ? (byte) 0 : (byte) 1), 20);
                    break;

                case 1:
                    rects = new byte[][]
                    {{0, 0, 13, 14}, {13, 0, 10, 19}};
                    // The drawn frame's size is copied into the hit box, so checkEnemyHits tests
                    // the frame that was last shown. updateBullets advances this type's timer.
                    bullet[6] = rects[bullet[8] % 2][2];
                    bullet[7] = rects[bullet[8] % 2][3];
                    Draw.drawSprite(34, bullet[0], bullet[1],
                                    rects[bullet[8] % 2], Graphics.BOTTOM | Graphics.LEFT, (bullet[3] ==1 ? (byte) 0 : (byte) 1), 20);
                    break;

                case 2:
                    Draw.drawSprite(34, bullet[0], bullet[1],
                                    0, 14, 6, 5, Graphics.BOTTOM | Graphics.LEFT, (bullet[3] ==1 ? (byte) 0 : (byte) 1), 20);
                    break;

                case 3:
                    Draw.drawSprite(35, bullet[0], bullet[1],
                                    8, 6, 24, 10, Graphics.BOTTOM | Graphics.LEFT, (bullet[3] ==1 ? (byte) 0 : (byte) 1), 20);
                    break;

                case 4:
                    rects = new byte[][]
                    {{0, 6, 8, 13}, {2, 0, 28, 6}};
                    Draw.drawSprite(35, bullet[0], bullet[1],
                                    rects[bullet[8] % 2], Graphics.BOTTOM | Graphics.LEFT, (bullet[3] == 1) ? (byte) 0 : (byte) 1, 20);
                    break;

                case 5:
                    rects = new byte[][]
                    {{1, 23, 12, 6}, {0, 29, 16, 10}, {0, 0, 16, 23}, {16, 5, 20, 37}};
                    // The timer selects the frame: frame 0 at timer 0 and frame 1 at timer 1.
                    // After that it alternates, so timer 2 gives frame 2, timer 3 gives frame 3
                    // and timer 4 gives frame 2 again.
                    switch(bullet[8])
                    {
                        case 0:
                            frame = 0;
                            break;

                        case 1:
                            frame = 1;
                            break;

                        default:
                            frame = (short)(2+(bullet[8]%2));
                            break;
                    }

                    // As with type 1, the hit box follows the drawn frame, growing up to 20 by 37.
                    bullet[6] = rects[frame][2];
                    bullet[7] = rects[frame][3];
                    Draw.drawSprite(36, bullet[0], bullet[1],
                                    rects[frame], Graphics.BOTTOM | Graphics.LEFT, (bullet[3] ==1 ? (byte) 0 : (byte) 1), 20);
                    break;

                case 6:
                    Draw.drawSprite(36, bullet[0], bullet[1],
                                    4, 39, 6,5, Graphics.BOTTOM | Graphics.LEFT, (bullet[3] ==1 ? (byte) 0 : (byte) 1), 20);
                    break;
            }
        }
    }

    public int getBaseThreshold()
    {
        // thresholds[0] is 0.
        return thresholds[0];
    }
    int[] thresholds = new int[] {0,2,5,8,9};
    int[] spareSlots = new int[5];
    public static final byte DIR_NONE = 0;
    public static final byte DIR_LEFT = 1;
    public static final byte DIR_RIGHT = 2;
    public static final byte DIR_UP = 3;
    public static final byte DIR_DOWN = 4;
    public static final byte DIR_STOP = 5;
    public static final byte DIR_ALL = 6;

    public void paintEnemyShots()
    {
        byte[][] rects = null;
        // For types 8, 12, 19 and 38 the shot type is also the image number passed to drawSprite.
        for (int i=0; i < enemyShots.size(); ++i)
        {
            int[] bullet = (int[])enemyShots.elementAt(i);
            switch(bullet[2])
            {
                case 8:
                    rects = new byte[][]
                    {{0, 58, 12, 12}, {0, 0, 37, 27}, {0, 27, 30, 37}, {0, 64, 43, 14}};
                    // The first rect is always drawn; the type 8 shot splits into boss parts in
                    // updateBullets after one frame.
                    Draw.drawSprite(bullet[2], bullet[0], bullet[1],
                                    rects[0], Graphics.BOTTOM | Graphics.LEFT, (bullet[3] == 1) ? (byte) 0 : (byte) 1, 50);
                    break;

                case 12:
                    rects = new byte[][]
                    {{10, 0, 9, 12}, {0, 0, 10, 12}, {0, 12, 11, 9}, {11, 12, 13, 9}};
                    // Cycles four rects by the timer modulo 4, advancing one frame per paint call.
                    Draw.drawSprite(bullet[2], bullet[0], bullet[1],
                                    rects[bullet[8] % 4], Graphics.BOTTOM | Graphics.LEFT, (bullet[3] == 1) ? (byte) 0 : (byte) 1, 50);
                    break;

                case 19:
                    Draw.drawSprite(19, bullet[0], bullet[1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 50);
                    break;

                case 38:
                    // This test is inverted compared with the other types, so a shot with
                    // direction 1 is drawn mirrored.
                    Draw.drawSprite(38, bullet[0], bullet[1], 0, 7, 15, 7, Graphics.BOTTOM | Graphics.LEFT, bullet[3] != 1 ? (byte) 0 : (byte) 1, 50);
                    break;

                //Boss parts
                case 50:
                    // The three boss parts reuse image 8, with rects whose sizes match the hit
                    // boxes given when updateBullets creates them.
                    Draw.drawSprite(8, bullet[0], bullet[1], 0,0, 44,21, Graphics.BOTTOM | Graphics.LEFT, bullet[3] == 1 ? (byte) 0 : (byte) 1, 50);
                    break;

                case 51:
                    Draw.drawSprite(8, bullet[0], bullet[1], 0,21,
                                    30,37, Graphics.BOTTOM | Graphics.LEFT, bullet[3] == 1 ? (byte) 0 : (byte) 1, 50);
                    break;

                case 52:
                    Draw.drawSprite(8, bullet[0], bullet[1], 30,21,
                                    15, 46, Graphics.BOTTOM | Graphics.LEFT, bullet[3] == 1 ? (byte) 0 : (byte) 1, 50);
                    break;
            }
            // Enemy shot timers advance only here, while painting. That drives the type 12
            // animation and path, and the split of type 8.
            bullet[8]++;
        }
    }

    //Moves the bullets in container; drops those far off screen or hitting a wall
    public void updateBullets(Vector container)
    {
        // Backwards so removeElementAt(i) does not skip a shot.
        for (int i = container.size() - 1; i >= 0; i--)
        {
            int[] bullet = (int[])container.elementAt(i);

            // Only shots within 20 px of the view are moved. Every case ends in continue, so
            // reaching the removal at the bottom means the shot has left that margin.
            if (bullet[0] <= camera.x + viewWidth + 20 && bullet[0] >= camera.x - 20 &&
                bullet[1] <= camera.y + viewHeight + 20 && bullet[1] >= camera.y - 20)
            {
                switch (bullet[2])
                {
                    case 0:
                        // On a wall, the impact effect is placed 5 px left of the shot and the
                        // shot is removed.
                        bullet[0] += bullet[4] * bullet[3];
                        bullet[1] += bullet[5];
                        if (!camera.isPassable(bullet[0], bullet[1]))
                        {
                            addEffect(bullet[0] - 5, bullet[1], EFFECT_IMPACT, 0);
                            container.removeElementAt(i);
                        }
                        continue;

                    case 1:
                        bullet[0] += bullet[4] * bullet[3];
                        bullet[1] += bullet[5];
                        // This shot lasts 12 updates; the wall test below checks a point 10 px
                        // above it.
                        if (++bullet[8] == 12)
                        {
                            container.removeElementAt(i);
                            continue;
                        }
                        if (!camera.isPassable(bullet[0], bullet[1] - 10))
                        {
                            container.removeElementAt(i);
                        }
                        continue;

                    case 2:
                        bullet[0] += bullet[4] * bullet[3];
                        bullet[1] += bullet[5];
                        // After three updates the shot is replaced by a type 1 shot moving 5 px
                        // per update with a 10 by 10 box. Passing direction == -1 as flip keeps
                        // the same direction.
                        if (++bullet[8] == 3)
                        {
                            // The new shot always goes into playerShots, whichever container is
                            // being updated.
                            addBullet(bullet[0], bullet[1], 1, bullet[3] == -1, 5, 0, 10, 10, 0, playerShots);
                            container.removeElementAt(i);
                            continue;
                        }
                        if (!camera.isPassable(bullet[0], bullet[1]))
                        {
                            addEffect(bullet[0] - 5, bullet[1], EFFECT_IMPACT, 0);
                            container.removeElementAt(i);
                        }
                        continue;

                    case 4:
                        bullet[1] += bullet[5];
                        // This shot only moves vertically and is removed on its second update.
                        if (++bullet[8] == 2)
                        {
                            container.removeElementAt(i);
                        }
                        continue;

                    case 5:
                        bullet[0] += bullet[4] * bullet[3];
                        bullet[1] += bullet[5];
                        if (++bullet[8] == 12)
                        {
                            container.removeElementAt(i);
                            continue;
                        }
                        if (!camera.isPassable(bullet[0], bullet[1] - 10))
                        {
                            // Same path and 12-update life as type 1, but a wall hit leaves a
                            // blast effect.
                            addEffect(bullet[0] - 5, bullet[1], EFFECT_BLAST, 0);
                            container.removeElementAt(i);
                        }
                        continue;

                    case 6:
                        bullet[0] += bullet[4] * bullet[3];
                        bullet[1] += bullet[5];
                        if (++bullet[8] == 3)
                        {
                            // Type 6 becomes a type 5 shot moving 8 px per update, the same way
                            // type 2 becomes type 1.
                            addBullet(bullet[0], bullet[1], 5, bullet[3] == -1, 8, 0, 10, 10, 0, playerShots);
                            container.removeElementAt(i);
                            continue;
                        }
                        if (!camera.isPassable(bullet[0], bullet[1]))
                        {
                            addEffect(bullet[0] - 5, bullet[1], EFFECT_BLAST, 0);
                            container.removeElementAt(i);
                        }
                        continue;

                    case 8:
                        //Split into three boss parts
                        if (bullet[8] == 1)
                        {
                            // bullet[8] is only advanced by paintEnemyShots, so the split happens
                            // on the first update after one draw. With direction 1, the parts
                            // start 44, 30 and 15 px left and 21, 37 and 46 px lower, and their
                            // negative speeds move them against the facing while they fall 3, 4
                            // and 6 px per update.
                            addBullet(bullet[3] == 1 ? bullet[0] - 44 : bullet[0] + 44, bullet[1] + 21, 50, bullet[3] == -1, -6, 3, 44,
                                      21, 0, enemyShots);
                            addBullet(bullet[3] == 1 ? bullet[0] - 30 : bullet[0] + 30, bullet[1] + 37, 51, bullet[3] == -1, -5, 4, 30,
                                      37, 0, enemyShots);
                            addBullet(bullet[3] == 1 ? bullet[0] - 15 : bullet[0] + 15, bullet[1] + 46, 52, bullet[3] == -1, -2, 6, 15,
                                      46, 0, enemyShots);
                            container.removeElementAt(i);
                        }
                        continue;

                    case 12:
                        bullet[0] += bullet[4] * bullet[3];
                        // The painted timer sets the arc: the shot moves by speedY while the timer
                        // is below 5, then by -speedY.
                        if (bullet[8] < 5)
                        {
                            bullet[1] += bullet[5];
                            continue;
                        }
                        bullet[1] -= bullet[5];
                        continue;

                    case 50:
                    case 51:
                    case 52:
                        // Boss parts and unlisted types move in a straight line with no wall test
                        // and leave only through the margin check.
                        bullet[0] += bullet[4] * bullet[3];
                        bullet[1] += bullet[5];
                        continue;

                    default:
                        bullet[0] += bullet[4] * bullet[3];
                        bullet[1] += bullet[5];
                        continue;
                }
            }
            // Reached only when the shot is outside the view margin.
            container.removeElementAt(i);
        }
    }

    public void initParticles()
    {
        // The arrays are sized to particleCount here, so particleCount must not grow afterwards.
        particlePositions = new int[particleCount][2];
        particleSpeeds = new int[particleCount][2];

        for (int i=0; i < particleCount; ++i)
        {
            // Each particle starts up to viewWidth - 1 px left of the view and 30 px or more below
            // its top, so it sweeps in from the left.
            particlePositions[i][0] = camera.x - Math.abs(random.nextInt()) % viewWidth;
            particlePositions[i][1] = camera.y + 30 + Math.abs(random.nextInt()) % (viewHeight-30);
            // Starting speeds are 4 to 9.
            particleSpeeds[i][0] = (Math.abs(random.nextInt()) % 6) + minSpeed;
            particleSpeeds[i][1] = 0;
        }
    }


    public static int[][] particlePositions;
    public static int[][] particleSpeeds;
    /**
     * The particle count; it sets the array sizes in initParticles.
     */
    public static byte particleCount = 20;
    public static byte minSpeed = 4;
    /**
     * Copied from the screen size at construction. viewHeight must be over 30, or the particle
     * remainders divide by zero.
     */
    int viewHeight = MainCanvas.screenHeight;
    int viewWidth = MainCanvas.screenWidth;
    /**
     * Starts at 100, above cycleLength, and only paintStarfield increments it.
     */
    short particleTimer = 100;

    public void updateParticles()
    {
        for (int i=0; i < particleCount; ++i)
        {
            // Once a particle is past the view's left edge it gains 2 px of speed per frame, so it
            // accelerates across the screen.
            if (particlePositions[i][0] > camera.x)
            {
                particleSpeeds[i][0] += 2;
            }
            // minSpeed is added again on every move. A speed of 6 moves 10 px, and each frame
            // after crossing camera.x adds 2 more.
            particlePositions[i][0] += (particleSpeeds[i][0] + minSpeed);

            // A particle past the right edge is sent back left only while particleTimer is below
            // cycleLength. Otherwise it keeps going, and that is what lets paintStarfield end the
            // effect.
            if (particleTimer < cycleLength
                && (particlePositions[i][0] > (camera.x + viewWidth)))
            {
                particlePositions[i][0] = camera.x - Math.abs(random.nextInt()) % viewWidth;
                particlePositions[i][1] = camera.y + Math.abs(random.nextInt()) % (viewHeight-30);
                particleSpeeds[i][0] = (Math.abs(random.nextInt()) % 4) + minSpeed;
                particleSpeeds[i][1] = 0;
            }
        }
    }

    public void paintStarfield()
    {
        for (int i = 0; i < particleCount; ++i)
        {
            // Every particle draws the same 55 by 18 rect of image 33.
            Draw.drawSprite(33, particlePositions[i][0], particlePositions[i][1], 0,0, 55,18, Graphics.TOP | Graphics.LEFT, (byte) 0, 30);
        }
        particleTimer++;
        // The end check starts only after the timer passes cycleLength.
        if (particleTimer > cycleLength)
        {
            for(int i = 0; i < particleCount; ++i)
            {
                // Any particle still left of the right edge returns early. showingEffect is
                // cleared only when the loop reaches the last index with every particle past the
                // edge.
                if(particlePositions[i][0] < (viewWidth + camera.x))
                {
                    return; //Keep drawing if still in view
                }
                else if (i == particleCount-1)
                {
                    showingEffect = false;
                }
            }
        }
    }

    public boolean isEnemyNearby()
    {
        // Requires enemies to be non-null, so the stage must have loaded spawn data.
        for (int i=0; i < enemies.length; ++i)
        {
            if(enemies[i].state == 7)
            {
                continue;
            }
            else if(Math.abs(player.playerX - enemies[i].x) < 45 &&
                    Math.abs(player.playerY - enemies[i].y) < 10 )
            {
                // True for the first enemy not in state 7 that is under 45 px away horizontally
                // and under 10 px vertically from the player's anchor.
                return true;
            }
        }
        return false;
    }


    /**
     * timeLeft counts tenths of a displayed second, so 125 shows as 0:12. It is drawn as
     * minutes, a colon, then seconds padded to two digits.
     */
    public void paintTimer()
    {
        // Minutes are timeLeft / 600. With timeLeft 1800 this draws 3 at camera.x + 95 and the
        // colon at + 105.
        Draw.drawText((byte)4, (timeLeft/10/60)+"", camera.x+105 - 10, camera.y+10, Graphics.TOP | Graphics.LEFT, 0xCD0000, 50);
        Draw.drawText((byte)4, ":", camera.x+115 - 10, camera.y+10, Graphics.TOP | Graphics.LEFT, 0xCD0000, 50);
        // Seconds under 10 get a leading 0 at + 110 and the digit at + 119, so 0:05 and 0:15 line
        // up.
        if ((timeLeft/10)%60 < 10)
        {
            Draw.drawText((byte)4, "0", camera.x+120 - 10, camera.y+10, Graphics.TOP | Graphics.LEFT, 0xCD0000, 50);
            Draw.drawText((byte)4, ((timeLeft/10) % 60)+"", camera.x+127 + 2 - 10, camera.y+10, Graphics.TOP | Graphics.LEFT, 0xCD0000, 50);
        }
        else
        {
            Draw.drawText((byte)4, ((timeLeft/10) % 60)+"", camera.x+120 - 10, camera.y+10, Graphics.TOP | Graphics.LEFT, 0xCD0000, 50);
        }
        // The countdown advances once per paint call. At zero it takes one health point per call
        // instead, so the timer must be painted every frame for it to run.
        if (timeLeft > 0)
        {
            timeLeft--;
        }
        else
        {
            player.health--;     //Countdown
        }
    }
}
