/*
 * Runs a two-lane falling-block fighting game on a MIDP GameCanvas. Screens are a start screen for
 * picking a fighter, the fight, a pause dialog, a lose dialog, a round-won dialog and a results
 * screen, chosen by screenState. The run thread polls held keys, turns the enemy lane's planned
 * attacks into gauge actions, advances both gauges and paints through drawFrame. keyPressed runs
 * on the UI thread and changes screens, loads images and waits on the shared flags busy and ready
 * by yield loops. Damage is taken when the two gauges collide. A fight begins only after the
 * start-screen confirm has run loadBattle, layoutSprites and addLayers and reset introStep to 0.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class BattleCanvas extends GameCanvas implements Runnable {

  /**
   * While true the run loop does no work and only yields. exitToMenu and the lose-screen return to
   * the menu set it.
   */
  public boolean paused = false;
  /**
   * loadMenu and loadBattle set it when they return, even after a failed load. Callers clear it
   * first and then spin until it is set again.
   */
  public boolean ready = false;
  /**
   * True while the player's attack strip is showing. It blocks new player attacks, and clearHits
   * clears it after five painted frames.
   */
  public boolean hitPending = false;
  /** Set when the enemy lane launched an attack. */
  public boolean comboPending = false;
  /**
   * drawFade sets it after flushing the fade. Callers clear it, call drawFade and spin until it is
   * set. While it is set, the run loop skips its passes and the drawing paths skip flushGraphics.
   */
  public boolean busy = false;
  /**
   * Set when run returns, so other code can tell that the game thread has ended.
   */
  public boolean finished = false;
  public Thread  gameThread;

  private GearBox    midlet;
  private MenuCanvas settings;
  /**
   * The GameCanvas off-screen buffer. Nothing drawn here shows until flushGraphics is called.
   */
  private Graphics   graphics = this.getGraphics();

  /**
   * A 150 x 100 ARGB overlay that the constructor fills. Each dialog screen draws it at (13, 60)
   * with alpha processing on.
   */
  public int[] pixelBuffer = new int[150 * 100];

  /**
   * Starts at 130, the lower end of the pulse range.
   */
  private int glowLevel     = 130;
  /**
   * 0 while glowLevel rises and 1 while it falls. glowLevel moves by 10 per painted frame between
   * 130 and 180: 130, 140, ..., 180, then back down to 130.
   */
  private int glowDirection = 0;
  /**
   * The menu cursor, read by each screen in its own way: 0..3 is the fighter on the start screen,
   * 0..2 the pause options and 0..1 the lose options. It is reset to 1 when a fight starts.
   */
  private int selection     = 1;

  /**
   * The round clock. drawFrame lowers it by one each 1500 ms once nextTickTime is set, and it
   * stops at 0. It is kept at 0 when the timer option is off.
   */
  private int countdown   = 99;
  /**
   * The screen to return to when the pause dialog resumes.
   */
  private int savedState  = 0;

  /**
   * 0 until countdownTick starts the clock. After that it holds the time of the next one-step
   * decrement.
   */
  private long nextTickTime = 0;

  /* ---------------------------------------------------------- */
  /*  Screen / sequence state                                    */
  /* ---------------------------------------------------------- */

  public int screenState  = 0;
  public int lastSelection = 0;
  /**
   * The marker offset of the player's last attack: slot 1 gives 3, slot 3 gives 2, slot 7 gives 1
   * and slot 9 gives 0. drawCombo places the marker at x 134 + attackType * 10, and the limitA
   * scaling uses 4 - attackType.
   */
  public int attackType   = 0;
  /**
   * The number of frames the player's attack strip has been counted. drawFrame calls clearHits
   * once it reaches 5.
   */
  public int hitCountA    = 0;

  /**
   * 0 and 1 are the two intro images of countdownTick; above 1 the fight runs. It starts at 2 so
   * the start screen animates the gauges and portraits.
   */
  public int introStep    = 2;
  /**
   * The frame index of the player portrait. animateSprite also writes it as scratch space while
   * stepping either portrait.
   */
  public int frameIndex   = 0;
  public int frameIndexB  = 0;
  /** Level of the enemy's last attack (0..3). */
  public int comboLevel   = 0;
  /**
   * The enemy counterpart of hitCountA, counted while comboPending is set.
   */
  public int hitCountB    = 0;
  /**
   * Taken from enemyLane.randomOffset() when the canvas is built and at each new round. It picks
   * the enemy gauge, life bar image and portrait.
   */
  public int enemyIndex;

  /**
   * Milliseconds the run loop sleeps after each pass.
   */
  private int frameDelay  = 75;

  /* ---------------------------------------------------------- */
  /*  Battle state                                               */
  /* ---------------------------------------------------------- */

  private int roundNumber = 1;

  /**
   * Pass counters for a gauge held in looping state 5. An attack scales the limit, and when the
   * counter reaches the limit the loop ends and both values reset to the base of 10.
   */
  private int timerA = 0;
  private int limitA = 10;
  private int timerB = 0;
  private int limitB = 10;

  /**
   * Replaced in the constructor by the parsed first-place record. It is compared with score on the
   * results path.
   */
  private int highScore = 1000000;

  /** Wall-clock target for timed waits. */
  private long deadline = 0;

  /* ---------------------------------------------------------- */
  /*  MIDP content -- sprites / images                            */
  /* ---------------------------------------------------------- */

  private AnimatedSprite loseSprite;
  /**
   * Player-side fight sprites, built by loadBattle and placed by layoutSprites. nineSprite through
   * oneSprite also serve as the four start-screen portraits loaded by loadMenu.
   */
  private AnimatedSprite barSprite;
  private AnimatedSprite lifeBarSprite;
  private AnimatedSprite lifeBarFrame;
  private AnimatedSprite nineSprite;
  private AnimatedSprite sevenSprite;
  private AnimatedSprite threeSprite;
  private AnimatedSprite oneSprite;
  private AnimatedSprite backgroundSprite;
  private AnimatedSprite unusedSprite;
  private AnimatedSprite boardSprite;

  /**
   * Enemy copies of the bar frame and digit sprites. layoutSprites places them along y 160.
   */
  private AnimatedSprite enemyLifeBar;
  private AnimatedSprite enemyLifeFrame;
  private AnimatedSprite enemyNine;
  private AnimatedSprite enemySeven;
  private AnimatedSprite enemyThree;
  private AnimatedSprite enemyOne;

  /**
   * Holds a different image at each stage: the menu arrow from loadMenu, the "ready" image from
   * loadBattle and nextRound, then the attack marker loaded by countdownTick. comboImage follows
   * the same pattern with the menu, "fight" and combo images.
   */
  private Image arrowImage;
  private Image comboImage;
  private Image fightImage;
  /**
   * Loaded only when the intro ends. It is used as the enemy's attack marker in drawCombo.
   */
  private Image arrowImage2;
  private Image comboImage2;
  public  TonePlayer soundManager;

  /**
   * Board cells with values 1..4 are drawn with these four images. Value 5 uses backgroundImage.
   */
  private Image blockImage1;
  private Image blockImage2;
  private Image blockImage3;
  private Image blockImage4;
  private Image backgroundImage;
  /**
   * The image of each lane's falling piece, picked in drawBoards from the lane's next-piece value.
   */
  private Image playerBlockImage;
  public  Image enemyBlockImage;

  /**
   * The fight-screen layers. restartBattle replaces it with an empty manager, so the next fight
   * appends its layers afresh.
   */
  public LayerManager layerManager;

  private AnimatedSprite extraSpriteA;
  private AnimatedSprite selectSprite;
  private AnimatedSprite extraSpriteB;
  private AnimatedSprite enemyBox;
  private AnimatedSprite extraSpriteC;
  /**
   * A two-frame slot marker: frame 0 for an empty slot and frame 1 for a full slot.
   */
  private Sprite warningSprite;

  /* ---------------------------------------------------------- */
  /*  Gameplay state                                             */
  /* ---------------------------------------------------------- */

  /** Life bar widths; the old values are the ones drawn last. */
  private int oldPlayerBar = 81;
  private int oldEnemyBar  = 81;
  /**
   * Full width is 81. drawBars paints the old width in red and then the current width in green
   * over it, so any lost part shows red for one frame.
   */
  private int playerBar    = 81;
  private int enemyBar     = 81;
  /**
   * Each player hit adds playerDamage * 1500. A damage of 18, for example, adds 27000.
   */
  private int score        = 0;

  /* ---------------------------------------------------------- */
  /*  Battle state -- runtime group                                */
  /* ---------------------------------------------------------- */

  private int playerDamage;
  /**
   * Set when an attack lands a pattern. drawFrame subtracts it from the other side's bar when the
   * gauges collide.
   */
  private int enemyDamage;

  public  PuzzleGame playerLane;
  public  PuzzleGame enemyLane;

  /**
   * When a side's flag is off, its attacks deal no damage: the gauge is held in looping state 5
   * instead. Keys 0, 5, * and # flip playerTurn during a fight.
   */
  public  boolean playerTurn  = true;
  public  boolean enemyTurn   = true;
  /**
   * Set by a hit so that gauges which are still touching cause no second hit. It is cleared when a
   * gauge is idle (state 0) or a loop ends.
   */
  public  boolean bonusActive;

  /**
   * Set after a start-screen cursor move. The run loop then waits for playerGauge.loaded before it
   * continues.
   */
  public  boolean waitingLoad;
  /**
   * Cleared when the round is won, so the run loop stops polling held keys.
   */
  public  boolean inputEnabled  = true;
  public  boolean timerOn;

  /**
   * The results-screen name string, 61 + selection * 5. This is the same index drawMenu uses for
   * the fighter's name line.
   */
  private byte fighterNameIndex;
  /**
   * 0 when no record place is beaten, otherwise 1..3. It picks results title 83 + placeBeaten.
   */
  private byte placeBeaten         = 0;
  /**
   * The selection captured by loadBattle. It keys the saved record badge and the results
   * description lines.
   */
  private byte chosenFighter;

  public  BodyBagActor playerGauge;
  public  BodyBagActor enemyGauge;

  /**
   * Start-screen rows (0..3) of the three portraits that are not selected. A portrait sits at y 19
   * + row * 50, and the selected one takes the row equal to selection.
   */
  byte nineRow   = 0;
  byte threeRow  = 2;
  byte oneRow    = 3;
  /**
   * The first full enemy slot found by canAttack.
   */
  byte lastLane  = 0;
  byte unusedFlag  = 0;
  byte unusedValue = 0;

  /* ---------------------------------------------------------- */
  /*  Construction                                               */
  /* ---------------------------------------------------------- */

  public BattleCanvas(GearBox midlet,
                      MenuCanvas menu,
                      Image block1, Image block2,
                      Image block3, Image block4) {
    // false keeps key events flowing to keyPressed; GameCanvas would otherwise suppress game-key
    // events.
    super(false);

    blockImage1 = block1;
    blockImage2 = block2;
    blockImage3 = block3;
    blockImage4 = block4;

    this.playerLane  = new PuzzleGame();
    this.enemyLane   = new PuzzleGame();
    this.playerGauge = new BodyBagActor(true);
    this.enemyGauge  = new BodyBagActor(false);

    this.midlet   = midlet;
    this.settings = menu;

    // loadMenu sets ready before it returns, so this wait ends at once.
    loadMenu();
    while (!ready) Thread.yield();

    // Without the timer option the round clock stays at zero.
    timerOn = settings.timerOn;
    if (!timerOn) {
      countdown = 0;
    }

    layerManager = new LayerManager();

    // Semi-transparent overlay drawn behind the dialog screens.
    for (int i = 0; i < pixelBuffer.length; i++) {
      pixelBuffer[i] = 0x7F8E8E8E;
    }

    soundManager = settings.soundManager;
    // Playback loops only when sound is on in the settings.
    soundManager.looping = settings.soundOn;

    // Loads the default fighter, selection 1, for the start screen.
    playerGauge.load(selection);

    applyFont();

    // The x arguments match the board origins in drawBoards: player cells sit at 24 + col * 10 and
    // enemy cells at 143 - col * 10.
    playerLane.spawnPiece(true,  24,  1);
    enemyLane.spawnPiece(false, 143, 160);

    roundNumber = 1;
    this.enemyIndex = enemyLane.randomOffset();
    enemyGauge.load(this.enemyIndex);

    System.out.println("loaded");
    // Throws NumberFormatException if the stored first place is not an integer.
    highScore = Integer.parseInt(settings.firstPlace);
  }

  /* ---------------------------------------------------------- */
  /*  Lifecycle                                                  */
  /* ---------------------------------------------------------- */

  public void startGame() {
    // A new thread each call runs run() until the MIDlet pauses or the game becomes inactive.
    gameThread = new Thread(this);
    gameThread.start();
  }

  public void addLayers() {
    // Append order fixes the paint order. LayerManager paints index 0 nearest the viewer, so
    // earlier layers cover later ones. enemyLifeBar ends up at index 10, and nextRound reinserts
    // it there.
    layerManager.append(backgroundSprite);
    layerManager.append(barSprite);
    layerManager.append(lifeBarFrame);
    layerManager.append(lifeBarSprite);
    layerManager.append(nineSprite);
    layerManager.append(sevenSprite);
    layerManager.append(threeSprite);
    layerManager.append(oneSprite);
    layerManager.append(boardSprite);
    layerManager.append(enemyLifeFrame);
    layerManager.append(enemyLifeBar);
    layerManager.append(enemyNine);
    layerManager.append(enemySeven);
    layerManager.append(enemyThree);
    layerManager.append(enemyOne);
  }

  public void resetPositions() {
    // Used on the results path. Besides moving the portrait and background sprites it restores the
    // frame delay and sets hitPending.
    selectSprite.setPosition(120, 79);
    backgroundSprite.setPosition(3, 69);
    frameDelay = 75;
    hitPending = true;
  }

  public void loadMenu() {
    // Loads the start-screen assets: four portrait sprites at x 5, spaced 50 pixels apart from y
    // 19, and the menu images. A failed load is printed and ready is still set.
    try {
      nineSprite  = loadSprite("/lbox2.png", 34, 32);
      sevenSprite = loadSprite("/lbox1.png", 34, 32);
      threeSprite = loadSprite("/lbox0.png", 34, 32);
      oneSprite   = loadSprite("/lbox3.png", 34, 32);
      selectSprite = loadSprite("/lbox1.png", 34, 32);
      backgroundImage = Image.createImage("/bg.jpg");
      arrowImage = Image.createImage("/arrow1.png");
      comboImage = Image.createImage("/arrow11.png");

      nineSprite.setFrame(8);
      sevenSprite.setFrame(8);
      threeSprite.setFrame(8);
      oneSprite.setFrame(8);

      nineSprite.setPosition(5,  19);
      sevenSprite.setPosition(5, 69);
      threeSprite.setPosition(5, 119);
      oneSprite.setPosition(5,   169);

      // attackType 2 is left in place until a fight starts and sets it back to 0.
      selectSprite.setFrameIndex(0);
      attackType = 2;

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    ready = true;
  }

  public void loadBattle() {
    // Loads the fight assets. The background index comes from enemyLane.randomOffset(): index 3
    // reuses bg2.jpg, and any other index n loads bg<n>.jpg.
    try {
      backgroundImage   = Image.createImage("/black.png");
      warningSprite     = loadSprite("/warn.png",    10, 10);
      warningSprite.setFrame(0);

      arrowImage  = Image.createImage("/ready1.png");
      comboImage  = Image.createImage("/fight1.png");

      byte bgIndex = (byte) enemyLane.randomOffset();
      if (bgIndex == 3) {
        backgroundSprite = loadSprite("/bg2.jpg", 170, 100);
      } else {
        backgroundSprite = loadSprite("/bg" + bgIndex + ".jpg", 170, 100);
      }

      barSprite      = this.loadSprite("/tetris1.png", 139, 41);
      // Captured here because selection is reset to 1 right after the fight starts.
      chosenFighter = (byte) selection;

      // Each side's life bar image is keyed by its fighter: the player by selection, the enemy by
      // enemyIndex.
      lifeBarSprite  = this.loadSprite("/lifeBar1" + selection + ".png", 40, 10);
      lifeBarFrame   = this.loadSprite("/lifebar21.png", 93, 10);
      nineSprite     = this.loadSprite("/nine.png",  10, 10);
      sevenSprite    = this.loadSprite("/seven.png", 11, 10);
      threeSprite    = this.loadSprite("/three.png", 10, 10);
      oneSprite      = this.loadSprite("/one.png",   10, 10);
      boardSprite    = this.loadSprite("/tetris1.png", 139, 41);

      enemyLifeBar   = this.loadSprite("/lifeBar1" + enemyIndex + ".png", 40, 10);
      enemyLifeFrame = this.loadSprite("/lifebar21.png",  93, 10);
      enemyNine      = this.loadSprite("/nine.png",  10, 10);
      enemySeven     = this.loadSprite("/seven.png", 11, 10);
      enemyThree     = this.loadSprite("/three.png", 10, 10);
      enemyOne       = this.loadSprite("/one.png",   10, 10);

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    ready = true;
  }

  public void releaseAssets() {
    /* Drop the references so the garbage collector can reclaim them. */
    loseSprite       = null;
    barSprite        = null;
    lifeBarSprite    = null;
    lifeBarFrame     = null;
    nineSprite       = null;
    sevenSprite      = null;
    threeSprite      = null;
    oneSprite        = null;
    backgroundSprite = null;
    unusedSprite     = null;
    boardSprite      = null;
    enemyLifeBar     = null;
    enemyLifeFrame   = null;
    enemyNine        = null;
    enemySeven       = null;
    enemyThree       = null;
    enemyOne         = null;
    comboImage2      = null;
    arrowImage       = null;
    comboImage       = null;
    fightImage       = null;
    blockImage1      = null;
    blockImage2      = null;
    blockImage3      = null;
    blockImage4      = null;
    playerBlockImage = null;
    enemyBlockImage  = null;
    backgroundImage  = null;

    System.gc();
  }

  /* ---------------------------------------------------------- */
  /*  Main loop                                                  */
  /* ---------------------------------------------------------- */

  public void run() {
    int cycle = 0;

    // The loop ends when the MIDlet pauses or the settings mark the game inactive. The thread then
    // records finished and exits.
    while (!midlet.paused && settings.gameActive) {

      // Paused or mid-transition passes only yield, but they still sleep for frameDelay at the
      // bottom.
      if (!paused && !busy) {

        // Held keys are not polled on the pause dialog or after a won round.
        if (screenState != 2 && inputEnabled) {
          handleKeys();
        }

        /* Wait until the newly selected gauge has loaded. */
        if (waitingLoad) {
          // Blocks the game thread in 10 ms steps until the gauge chosen on the start screen has
          // loaded.
          while (!playerGauge.loaded) {
            try { Thread.sleep(10); } catch (Exception ex) { ex.printStackTrace(); }
          }
          waitingLoad = false;
        }

        /* Dispatch the enemy lane's planned attack if it has one. */
        if (enemyLane.hasPlan) {
          // The lane's plannedPattern is passed as applyAttack's width, and patternType as its
          // pattern. Both plan fields are then cleared so the attack runs once.
          applyAttack(enemyLane.plannedPattern, enemyLane.patternType);
          enemyLane.hasPlan = false;
          enemyLane.plannedPattern = 0;
        }
        /* Otherwise handle the enemy lane's cleared rows. */
        else if (enemyLane.rowsCleared) {
          // Rows cleared without a plan cost the enemy 5 bar points when enemyTurn is on.
          // Otherwise the enemy gauge is held in state 5 for limitB × (comboLevel + 1) passes and
          // enemyTurn is turned back on.
          if (enemyTurn) {
            enemyBar -= 5;
            enemyGauge.state = 8;
            enemyGauge.startFrame();
          } else {
            limitB *= comboLevel + 1;
            enemyGauge.state   = 5;
            enemyGauge.startFrame();
            enemyGauge.looping = true;
            enemyTurn          = true;
          }
          enemyLane.rowsCleared = false;
        }

        /* Once the intro has finished advance every actor. */
        if (introStep > 1) {
          // Phase 4 of the enemy gauge is its explosion. It stops normal advancing, and the
          // explosion steps only after the gauge's deadline and until its frame reaches 4.
          playerGauge.advance();
          if (enemyGauge.phase != 4) {
            enemyGauge.advance();
          } else if (enemyGauge.deadline < System.currentTimeMillis()
                     && enemyGauge.explosion.getFrame() < 4)
          {
            enemyGauge.stepExplosion();
          }
          // The player portrait steps with the mirrored rules and the enemy portrait with the
          // other rules.
          animateSprite(selectSprite, true);
          animateSprite(enemyBox, false);
        }

        // Nothing is drawn on the start screen until the chosen gauge has loaded.
        if (playerGauge.loaded || screenState > 0) {
          drawFrame();
        }

        /* Count down each gauge's looping state. */
        if (playerGauge.looping && timerA < limitA) {
          // With the base limit of 10 and a 75 ms delay, a loop lasts about 10 passes, roughly 750
          // ms, before it is reset.
          ++timerA;
        }
        else if (playerGauge.looping && timerA >= limitA) {
          playerGauge.looping = false;
          limitA = 10;
          timerA = 0;
          bonusActive = false;
        }

        if (enemyGauge.looping && timerB < limitB) {
          ++timerB;
        }
        else if (enemyGauge.looping && timerB >= limitB) {
          enemyGauge.looping = false;
          limitB = 10;
          timerB = 0;
          bonusActive = false;
        }

        // An idle gauge on either side ends hit protection.
        if ((playerGauge.state == 0 && bonusActive)
         || (enemyGauge.state == 0 && bonusActive))
        {
          bonusActive = false;
        }

        /* Round won: move on once the deadline has passed. */
        if (screenState == 5
            && deadline <= System.currentTimeMillis()
            && enemyLane.gameOver)
        {
          // Reached once drawBoards has set screenState 5 and its six-second deadline has passed.
          // Round 8 or later goes to the results screen; earlier rounds start the next round.
          System.gc();
          if (roundNumber >= 8) {
            /* Final round won -- results screen. */
            busy = false;
            // Switches to results and fades. This thread spins until drawFade has raised busy,
            // then lowers it again.
            screenState = 4;
            drawFade();
            while (!busy) Thread.yield();
            busy = false;

            try { Thread.sleep(2000); } catch (InterruptedException ex) { /* */ }

            // Puts the player gauge into results mode and shows it from its first frame.
            playerGauge.computeHalfWidth();
            playerGauge.mode = 4;
            playerGauge.state = 0;
            playerGauge.startFrame();

            // resetPositions sets hitPending, so this wait ends at once.
            playerLane.gameOver = true;
            hitPending = false;
            resetPositions();

            while (!hitPending) {
              try { Thread.sleep(10); } catch (InterruptedException ex) { /* */ }
            }

            // Only the first place the score beats is written: place 1 to record 2, place 2 to
            // record 3, place 3 to record 4. placeBeaten picks the results title and stays 0 when
            // no place is beaten. secondPlace and thirdPlace must parse as integers, or parseInt
            // throws NumberFormatException.
            if (score > highScore) {
              placeBeaten = 1;
              settings.saveRecord(2, String.valueOf(score), chosenFighter);
              settings.firstPlace = String.valueOf(score);
              settings.firstBadge = chosenFighter;
            }
            else if (score > Integer.parseInt(settings.secondPlace)) {
              placeBeaten = 2;
              settings.saveRecord(3, String.valueOf(score), chosenFighter);
              settings.secondPlace = String.valueOf(score);
              settings.secondBadge = chosenFighter;
            }
            else if (score > Integer.parseInt(settings.thirdPlace)) {
              placeBeaten = 3;
              settings.saveRecord(4, String.valueOf(score), chosenFighter);
              settings.thirdPlace = String.valueOf(score);
              settings.thirdBadge = chosenFighter;
            }
          } else {
            // nextRound replays the intro by resetting introStep. After a two-second pause the
            // fight screen is shown again.
            enemyLane.gameOver = false;
            nextRound();
            try { Thread.sleep(2000); } catch (InterruptedException ex) { /* */ }
            screenState = 1;
          }
        }

      }
      else {
        Thread.yield();
      }

      // Sets the pace of the whole game: key polling, gauge steps and the loop counters all
      // advance once per sleep.
      try { Thread.sleep(frameDelay); } catch (InterruptedException ex) { /* */ }
    }

    // Only reached after the loop condition fails.
    finished = true;
  }

  /* ---------------------------------------------------------- */
  /*  Input dispatch -- maps each key code to its menu action.    */
  /* ---------------------------------------------------------- */

  protected void keyPressed(int keyCode) {
    // On the results screen any key leaves for the menu. On the start screen any key other than
    // the negative codes handled below does the same, and the switch still runs for that key
    // afterwards.
    if (screenState == 4 ||
        (screenState == 0 && keyCode != -5 && keyCode != -4
         && keyCode != -3 && keyCode != -2 && keyCode != -1))
    {
      exitToMenu();
    }

    switch (keyCode) {
      // The select key. Its action depends on the screen and on selection: resume, menu, save and
      // quit, retry, start the fight, or open the pause dialog.
      case -5:
        /* Resume from pause. */
        if (screenState == 2 && selection == 0) {
          graphics.setColor(0);
          // Draws the number of the restored screen onto the off-screen buffer.
          graphics.drawString(String.valueOf(savedState), 20, 20, 0);
          screenState = savedState;
          // Only lanes still running are unpaused. A lane that has ended stays paused.
          if (!playerLane.gameOver)  playerLane.paused  = false;
          if (!enemyLane.gameOver)   enemyLane.paused   = false;
          soundManager.looping = settings.soundOn;
        }
        /* Lose screen: back to the main menu. */
        else if (screenState == 3 && selection == 1) {
          // Lose dialog, second option: fade, then send the menu to option set 1 with inactive
          // game flags, which also ends this canvas's run loop.
          busy = false;
          drawFade();
          while (!busy) Thread.yield();
          screenState = 0;
          settings.loading  = true;
          settings.gameActive = false;
          paused = true;
          settings.menuId = 1;
          settings.previousOption = 6;
          settings.nextOption = 2;
          soundManager.looping = false;
          midlet.display.setCurrent(settings);
        }
        else if (screenState == 2 && selection == 1) {
          exitToMenu();
        }
        /* Pause menu: save and quit. */
        else if (screenState == 2 && selection == 2) {
          // Sets the quit flags, saves settings, then ends each lane in turn by setting gameOver
          // and spinning until its worker reports finished, before destroying the MIDlet.
          settings.exiting = true;
          midlet.paused    = true;
          settings.gameActive = false;
          playerLane.gameOver = true;
          settings.saveSettings();
          while (!playerLane.finished) Thread.yield();
          enemyLane.gameOver = true;
          while (!enemyLane.finished) Thread.yield();
          soundManager.looping = false;
          midlet.destroyApp(true);
        }
        /* Retry: return to the start screen. */
        else if (screenState == 3 && selection == 0) {
          busy = false;
          drawFade();
          while (!busy) Thread.yield();
          /* One-second pause for the fade transition. */
          deadline = System.currentTimeMillis() + 1000;
          // Busy-waits on the UI thread until the one-second deadline passes.
          while (System.currentTimeMillis() < deadline) { /* spin */ }

          // Both lanes are flagged over so restartBattle can wait for their workers to finish.
          playerLane.gameOver = true;
          enemyLane.gameOver  = true;
          screenState = 0;
          // A retry steps back one round and slows both lanes by 30 ms, the amount nextRound sped
          // them up. In round 1 the delay resets to 290. Retrying in round 3, for example,
          // continues from round 2.
          if (roundNumber > 1) {
            --roundNumber;
            playerLane.frameDelay += 30;
            enemyLane.frameDelay  += 30;
          } else {
            roundNumber = 1;
            playerLane.frameDelay = 290;
            enemyLane.frameDelay  = 290;
          }
          restartBattle();
        }
        /* Begin the fight from the start screen. */
        else if (screenState == 0) {
          // Start-screen confirm. It fades, loads the chosen fighter and both portraits, loads the
          // fight assets, lays out and appends the layers, and finally lowers busy with introStep
          // 0 so the run loop starts the intro.
          busy = false;
          drawFade();
          while (!busy) Thread.yield();
          // A pass of the run loop that began before busy was raised still paints the start
          // screen; one frame lets it end before the gauge is made mirrored and reloaded.
          try { Thread.sleep(frameDelay); } catch (InterruptedException ex) { /* */ }
          screenState = 1;
          try {
            playerGauge.mirrored = true;
            playerGauge.mode = 1;
            playerGauge.load(selection);
            // Selection 2, for example, gives string 71, the same name line drawMenu showed.
            fighterNameIndex = (byte)(61 + selection * 5);
            selectSprite = loadSprite("/lbox" + selection     + ".png", 34, 32);
            enemyBox     = loadSprite("/lbox" + this.enemyIndex + ".png", 34, 32);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          selectSprite.setFrame(0);
          enemyBox.setFrame(0);
          lastSelection = selection;
          // Cleared so the wait after loadBattle tracks that call.
          ready = false;

          loadBattle();
          while (!ready) Thread.yield();
          ready = false;
          attackType = 0;
          // selection now means the pause cursor, set back to its middle value.
          selection  = 1;
          playerGauge.mode = 1;
          enemyGauge.mode  = 1;

          System.gc();
          // Sprites must be placed before they are appended; addLayers fails if a load left one
          // null.
          layoutSprites();
          addLayers();
          while (!busy) Thread.yield();

          System.gc();
          soundManager.looping = settings.soundOn;
          // Lowering busy is the signal that lets run resume. With introStep 0, its next draw runs
          // countdownTick.
          introStep = 0;
          busy = false;
        }
        else {
          // On the fight screen (and round-won screen) the select key opens the pause dialog with
          // resume highlighted and stops playback.
          savedState  = screenState;
          screenState = 2;
          selection   = 0;
          soundManager.looping = settings.soundOn;
          playerLane.paused = true;
          enemyLane.paused  = true;
          try { soundManager.player.stop(); }
          catch (Exception ex) { ex.printStackTrace(); }
        }
        break;

      case -1:
        // -1 and -3 send action 0, and -2 and -4 send action 1, on every screen but the fight,
        // where only the number keys act.
        if (screenState != 1) handleAction(screenState, 0);
        break;

      // In a fight keys 1, 3, 7 and 9 fire the four attack slots; on menus '1' acts as action 1.
      case KEY_NUM1:
        handleAction(screenState, 1);
        break;

      case -2:
        if (screenState != 1) handleAction(screenState, 1);
        break;

      case KEY_NUM3:
        handleAction(screenState, 3);
        break;

      case -3:
        if (screenState != 1) handleAction(screenState, 0);
        break;

      case -4:
        if (screenState != 1) handleAction(screenState, 1);
        break;

      case KEY_NUM7:
        handleAction(screenState, 7);
        break;

      case KEY_NUM9:
        handleAction(screenState, 9);
        break;

      case KEY_POUND:
        // Keys #, *, 5 and 0 all flip playerTurn, and only during a fight.
        if (screenState == 1) toggleTurn(true);
        break;

      case KEY_STAR:
        if (screenState == 1) toggleTurn(true);
        break;

      case KEY_NUM5:
        if (screenState == 1) toggleTurn(true);
        break;

      case KEY_NUM0:
        if (screenState == 1) toggleTurn(true);
        break;

      default:
        break;
    }
  }

  public void exitToMenu() {
    // From results the game is ended and the menu opens option set 1. From any other screen the
    // menu opens set 0, and this canvas stays paused with its thread alive.
    if (screenState == 4) {
      settings.gameActive = false;
    }
    settings.clipActive = false;
    settings.loading    = true;
    paused = true;
    settings.cursor = 0;
    if (screenState == 4) {
      settings.menuId  = 1;
      settings.previousOption = 6;
      settings.nextOption = 2;
    } else {
      settings.menuId  = 0;
      settings.previousOption = 6;
      settings.nextOption = 1;
    }
    soundManager.looping = false;
    try { soundManager.player.stop(); }
    catch (Exception ex) { ex.printStackTrace(); }
    midlet.display.setCurrent(settings);
  }

  /* ---------------------------------------------------------- */
  /*  Round / battle reset                                        */
  /* ---------------------------------------------------------- */

  public void nextRound() {
    // busy is held until the last line, and code paths that test busy treat the canvas as
    // mid-transition. drawFade already raises busy, so the spin passes at once.
    busy = true;
    drawFade();
    while (!busy) Thread.yield();

    // The old enemy gauge is released before a new fighter is loaded into it.
    enemyGauge.release();

    enemyGauge.phase  = 0;
    inputEnabled     = true;
    frameDelay        = 75;

    playerLane.reset();
    enemyLane.reset();
    playerLane.spawnPiece(true,  24,  1);
    enemyLane.spawnPiece(false, 143, 160);

    /* Each round both lanes run a little faster. */
    playerLane.frameDelay -= 30;
    enemyLane.frameDelay  -= 30;

    playerBar = 81;
    enemyBar  = 81;
    this.enemyIndex = enemyLane.randomOffset();

    // Removed and then reinserted at index 10, the index addLayers gave it, so the new bar image
    // keeps the same paint order.
    layerManager.remove(enemyLifeBar);
    try {
      enemyGauge.load(this.enemyIndex);
      enemyLifeBar = this.loadSprite("/lifeBar1" + this.enemyIndex + ".png", 40, 10);
      enemyBox     = this.loadSprite("/lbox"     + this.enemyIndex + ".png", 34, 32);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    System.out.println("ENEMY: " + this.enemyIndex);
    enemyLifeBar.setPosition(136, 160);
    layerManager.insert(enemyLifeBar, 10);

    selectSprite.setFrame(0);
    enemyBox.setFrame(0);

    /* Restart the round clock when it is enabled. */
    if (timerOn) {
      countdown = 99;
    }

    ready      = false;
    attackType = 0;
    selection  = 1;

    playerGauge.state = 0;
    enemyGauge.state  = 0;
    playerGauge.startFrame();
    enemyGauge.startFrame();
    playerGauge.mode = 1;
    enemyGauge.mode  = 1;

    try {
      arrowImage = Image.createImage("/ready1.png");
      comboImage = Image.createImage("/fight1.png");
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    System.gc();
    ++roundNumber;
    // The enemy lane's ready flag is turned on once the round number passes 2, so from round 3 on.
    if (!enemyLane.ready && roundNumber > 2) {
      enemyLane.ready = true;
    }

    soundManager.looping = settings.soundOn;
    introStep = 0;
    busy = false;
  }

  public void resetScore() {
    roundNumber = 1;
    score       = 0;
    playerLane.frameDelay = 290;
    enemyLane.frameDelay  = 290;
  }

  /**
   * Ends both lanes and waits for their workers, rebuilds the boards, reloads the start-screen
   * assets and the default fighter, and clears the layers, so a fresh start-screen confirm can
   * begin a new fight.
   */
  public void restartBattle() {
    selection   = 1;
    enemyBar    = 81;
    oldEnemyBar = 81;
    oldPlayerBar = 81;
    playerBar   = 81;

    /* The round clock only runs when the option is on. */
    timerOn = settings.timerOn;
    if (!timerOn) {
      countdown = 0;
    } else {
      countdown = 99;
    }

    inputEnabled = true;
    if (!playerLane.gameOver) playerLane.gameOver = true;
    while (!playerLane.finished) Thread.yield();

    if (!enemyLane.gameOver) enemyLane.gameOver = true;
    while (!enemyLane.finished) Thread.yield();

    playerLane.reset();
    enemyLane.reset();
    enemyGauge.phase = 0;
    playerLane.spawnPiece(true,  24,  1);
    enemyLane.spawnPiece(false, 143, 160);

    // Rebuilds the start-screen portraits. loadMenu sets ready itself, so the wait ends at once.
    loadMenu();
    while (!ready) Thread.yield();

    selection = 1;
    nineRow   = 0;
    threeRow  = 2;
    oneRow    = 3;
    layerManager = new LayerManager();
    playerTurn  = true;
    enemyTurn   = true;

    playerGauge.mode = 0;
    // Mode 0 is the start-screen mode. The mirrored flag set when the fight began is left as it
    // is.
    playerGauge.load(selection);
    applyFont();
    playerGauge.state = 0;
    playerGauge.startFrame();

    busy = false;
  }

  /* ---------------------------------------------------------- */
  /*  Per-frame key handling                                      */
  /* ---------------------------------------------------------- */

  private void startLanes() {
    playerLane.startWorker();
    enemyLane.startWorker();
  }

  /**
   * Polls held keys each pass.
   * Holding LEFT blocks all movement. RIGHT moves the piece down a row, UP moves it one column
   * left and DOWN one column right. Each move needs an empty target cell and a running lane, and
   * at most one move is made per pass, in that priority.
   */
  private void handleKeys() {
    // GameCanvas key states also latch keys pressed since the last call, so a short tap between
    // passes is still seen once.
    int keyStates = this.getKeyStates();

    if ((keyStates & LEFT_PRESSED) != 0) return;

    if ((keyStates & RIGHT_PRESSED) != 0) {
      if (playerLane.isCellEmpty(playerLane.getRow() + 1,
                                 playerLane.getColumn())
          && !playerLane.gameOver)
      {
        playerLane.moveDown();
      }
    }
    else if ((keyStates & UP_PRESSED) != 0) {
      if (playerLane.isCellEmpty(playerLane.getRow(), playerLane.getColumn() - 1)
          && !playerLane.gameOver)
      {
        playerLane.moveLeft();
      }
    }
    else if ((keyStates & DOWN_PRESSED) != 0) {
      if (playerLane.isCellEmpty(playerLane.getRow(), playerLane.getColumn() + 1)
          && !playerLane.gameOver)
      {
        playerLane.moveRight();
      }
    }
  }

  public void handleAction(int screen, int action) {
    // Pause dialog: action 0 moves up and action 1 moves down through 0..2, wrapping. From 0,
    // action 0 goes to 2; from 2, action 1 goes to 0.
    if (screen == 2) {
      switch (action) {
        case 0:
          if (selection > 0)      selection--;
          else if (selection == 0) selection = 2;
          break;
        case 1:
          if (selection < 2)      selection++;
          else if (selection == 2) selection = 0;
          break;
        default: break;
      }
    }
    else if (screen == 3) {
      switch (action) {
        case 0: selection = 0; break;
        case 1: selection = 1; break;
        default: break;
      }
    }
    else if (screen == 1) {
      /* The number keys fire the player's attack slots. */
      playerLane.patternType = 0;
      switch (action) {
        case 1:
          // An attack needs its slot full and no attack still showing (hitPending). It hits when
          // detectPattern(1, n) gives 1 or detectPattern(2, n) gives 2; the second check runs only
          // when the first misses. A miss costs the player 5 bar points.
          if (playerLane.isSlotFull(1) && !hitPending) {
            int oneColour = 0;
            int twoColours = playerLane.detectPattern(1, 14);
            if (twoColours != 1) oneColour = playerLane.detectPattern(2, 14);
            // The slot's rows are dropped whether or not the pattern matched.
            playerLane.dropRows(1);

            playerGauge.state = 1;
            attackType        = 3;
            hitPending        = true;

            if (twoColours == 1 || oneColour == 2) {
              // A counter: when the enemy's first slot is full and the current millisecond count
              // is even, the enemy drops a row and is held looping. bonusActive is then set, which
              // blocks the collision damage in drawFrame until it clears.
              if (enemyLane.isSlotFull(1) && System.currentTimeMillis() % 2L == 0L) {
                enemyLane.dropRows(1);
                limitB *= 1;
                enemyGauge.state   = 5;
                enemyGauge.startFrame();
                enemyGauge.looping = true;
                enemyTurn          = false;
                bonusActive        = true;
              }
              if (playerTurn) {
                playerGauge.startFrame();
                // Pattern 2 on slot 1, for example, gives damageFor(2, 1) = 8.
                playerDamage = damageFor(playerLane.patternType, 1);
                try { comboImage = Image.createImage("/combo0.png"); }
                catch (Exception ex) { ex.printStackTrace(); }
              }
            } else if (playerTurn) {
              // A missed pattern costs the player 5 bar points and plays the hurt state 8.
              playerBar -= 5;
              playerGauge.state = 8;
              playerGauge.startFrame();
            }
          }
          break;

        case 3:
          if (playerLane.isSlotFull(3) && !hitPending) {
            int oneColour = 0;
            int twoColours = playerLane.detectPattern(1, 13);
            if (twoColours != 1) oneColour = playerLane.detectPattern(2, 13);
            playerLane.dropRows(2);

            playerGauge.state = 2;
            attackType        = 2;
            hitPending        = true;

            if (twoColours == 1 || oneColour == 2) {
              if (playerTurn) {
                playerGauge.startFrame();
                playerDamage = damageFor(playerLane.patternType, 2);
                try { comboImage = Image.createImage("/combo1.png"); }
                catch (Exception ex) { ex.printStackTrace(); }
              }
            } else if (playerTurn) {
              playerBar -= 5;
              playerGauge.state = 8;
              playerGauge.startFrame();
            }
          }
          break;

        case 7:
          if (playerLane.isSlotFull(7) && !hitPending) {
            // Slot 7 checks for the enemy counter before pattern detection and uses the enemy's
            // second slot. The loop limit is doubled.
            if (enemyLane.isSlotFull(2) && System.currentTimeMillis() % 2L == 0L) {
              enemyLane.dropRows(2);
              limitB *= 2;
              enemyGauge.state   = 5;
              enemyGauge.startFrame();
              enemyGauge.looping = true;
              enemyTurn          = false;
              bonusActive        = true;
            }

            int oneColour = 0;
            int twoColours = playerLane.detectPattern(1, 12);
            if (twoColours != 1) oneColour = playerLane.detectPattern(2, 12);
            playerLane.dropRows(3);

            playerGauge.state = 3;
            attackType        = 1;
            hitPending        = true;

            if (twoColours == 1 || oneColour == 2) {
              if (playerTurn) {
                playerGauge.startFrame();
                playerDamage = damageFor(playerLane.patternType, 3);
                try { comboImage = Image.createImage("/combo2.png"); }
                catch (Exception ex) { ex.printStackTrace(); }
              }
            } else if (playerTurn) {
              playerBar -= 5;
              playerGauge.state = 8;
              playerGauge.startFrame();
            }
          }
          break;

        case 9:
          if (playerLane.isSlotFull(9) && !hitPending) {
            playerGauge.state = 4;
            attackType        = 0;

            // The checks stop at the first match, so a board that matches pattern 3 is never
            // tested for 4..7.
            boolean patternHit = playerLane.detectPattern(3, 0) == 3
                            || playerLane.detectPattern(4, 0) == 4
                            || playerLane.detectPattern(5, 0) == 5
                            || playerLane.detectPattern(6, 0) == 6
                            || playerLane.detectPattern(7, 0) == 7;

            if (patternHit) {
              if (enemyLane.isSlotFull(2) && System.currentTimeMillis() % 2L == 0L) {
                enemyLane.dropRows(2);
                limitB *= 3;
                enemyGauge.state   = 5;
                enemyGauge.startFrame();
                enemyGauge.looping = true;
                enemyTurn          = false;
                bonusActive        = true;
              }
              // Only a hit sets hitPending here, so a missed slot-9 attack does not block the next
              // attack.
              hitPending = true;
              if (playerTurn) {
                playerGauge.startFrame();
                playerDamage = damageFor(playerLane.patternType, 4);
                try { comboImage = Image.createImage("/combo3.png"); }
                catch (Exception ex) { ex.printStackTrace(); }
              }
            } else if (playerTurn) {
              playerBar -= 5;
              playerGauge.state = 8;
              playerGauge.startFrame();
            }
            // Four rows are dropped after the hit test, hit or miss.
            playerLane.dropRows(4);
          }
          break;

        default: break;
      }

      /* Show the combo strip for the player's attack. */
      if (hitPending && playerTurn) {
        drawCombo(true, attackType);
      }

      // With playerTurn off, an attack state 1..4 becomes a held loop of limitA × (4 - attackType)
      // passes. Slot 9 (attackType 0) gives 10 * 4 = 40 passes, and slot 1 (attackType 3) gives
      // 10.
      if (playerGauge.state > 0 && !playerTurn && playerGauge.state < 5) {
        limitA *= 4 - attackType;
        playerGauge.state  = 5;
        playerGauge.startFrame();
        playerGauge.looping = true;
      }

      // Frame 2 starts the portrait's attack frames, which animateSprite then steps. It runs after
      // any fight key, even one whose slot was not full.
      frameIndex = 2;
      selectSprite.setFrame(frameIndex);
    }
    else if (screen == 0) {
      /* Start-screen cursor. */
      System.gc();
      // Start-screen cursor: action 0 moves forward and action 1 back through 0..3, wrapping.
      // These directions are the reverse of the pause dialog.
      switch (action) {
        case 0:
          if      (selection < 3) selection++;
          else if (selection == 3) selection = 0;
          break;
        case 1:
          if      (selection > 0) selection--;
          else if (selection == 0) selection = 3;
          break;
        default: break;
      }
      switch (selection) {
        // The three other portraits fill the rows the selection leaves free. Selection 2, for
        // example, puts nine in row 1, three in row 3 and one in row 0, so rows 0..3 are each used
        // once.
        case 0: nineRow = 3; threeRow = 1; oneRow = 2; break;
        case 1: nineRow = 0; threeRow = 2; oneRow = 3; break;
        case 2: nineRow = 1; threeRow = 3; oneRow = 0; break;
        case 3: nineRow = 2; threeRow = 0; oneRow = 1; break;
        default: break;
      }
      try {
        // The gauge is loaded again for each cursor move. waitingLoad then makes the run loop wait
        // for it before drawing.
        playerGauge.load(selection);
        selectSprite = loadSprite("/lbox" + selection + ".png", 34, 32);
        selectSprite.setFrameIndex(selection);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      waitingLoad = true;
    }
  }

  /* ---------------------------------------------------------- */
  /*  Gameplay actions                                           */
  /* ---------------------------------------------------------- */

  public void applyFont() {
    // Drawing paths call this at their end so the next one starts from the large bold font.
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
  }

  /* ---------------------------------------------------------- */
  /*  Combat damage table                                        */
  /* ---------------------------------------------------------- */

  /**
   * Attack kinds 1-3 deal one of two values by pattern;
   * kind 4 deals 25..40.
   */
  public int damageFor(int pattern, int width) {
    // Pairs not listed give 0. For example, width 3 with pattern 2 gives 18, and width 4 with
    // pattern 5 or 6 gives 35.
    int hp = 0;
    // At widths 1..3, pattern 2 gives twice the damage of pattern 1: 4/8, 6/12 and 9/18.
    if      (width == 1) { if (pattern == 1) hp =  4; else if (pattern == 2) hp =  8; }
    else if (width == 2) { if (pattern == 1) hp =  6; else if (pattern == 2) hp = 12; }
    else if (width == 3) { if (pattern == 1) hp =  9; else if (pattern == 2) hp = 18; }
    else if (width == 4) {
      if      (pattern == 3) hp = 25;
      else if (pattern == 4) hp = 30;
      else if (pattern == 5) hp = 35;
      else if (pattern == 6) hp = 35;
      else if (pattern == 7) hp = 40;
    }
    return hp;
  }

  /**
   * Resolve an attack launched by the enemy lane.
   */
  public void applyAttack(int width, int pattern) {
    // width picks how many rows are dropped (1..4) and the gauge state; pattern picks the damage.
    // Width 4 always deals damageFor(5, 4) = 35. With enemyTurn off no damage is set, and the
    // gauge is held in state 5 for limitB × (comboLevel + 1) passes instead.
    if (width == 1) {
      enemyLane.dropRows(1);
      enemyGauge.state = 1;
      comboPending     = true;
      if (enemyTurn) {
        enemyGauge.startFrame();
        enemyDamage = damageFor(pattern, width);
        try { comboImage2 = Image.createImage("/combo0.png"); }
        catch (Exception ex) { ex.printStackTrace(); }
      }
      // comboLevel is width - 1. drawCombo places the enemy marker at x 3 + comboLevel * 10, and
      // the held loop length scales by comboLevel + 1.
      comboLevel = 0;
    }
    else if (width == 2) {
      enemyLane.dropRows(2);
      enemyGauge.state = 2;
      comboPending     = true;
      if (enemyTurn) {
        enemyGauge.startFrame();
        enemyDamage = damageFor(pattern, width);
        try { comboImage2 = Image.createImage("/combo1.png"); }
        catch (Exception ex) { ex.printStackTrace(); }
      }
      comboLevel = 1;
    }
    else if (width == 3) {
      enemyLane.dropRows(3);
      enemyGauge.state = 3;
      comboPending     = true;
      if (enemyTurn) {
        enemyGauge.startFrame();
        enemyDamage = damageFor(pattern, width);
        try { comboImage2 = Image.createImage("/combo2.png"); }
        catch (Exception ex) { ex.printStackTrace(); }
      }
      comboLevel = 2;
    }
    else if (width == 4) {
      enemyLane.dropRows(4);
      enemyGauge.state = 4;
      comboPending     = true;
      if (enemyTurn) {
        enemyGauge.startFrame();
        enemyDamage = damageFor(5, 4);
        try { comboImage2 = Image.createImage("/combo3.png"); }
        catch (Exception ex) { ex.printStackTrace(); }
      }
      comboLevel = 3;
    }

    // The enemy strip is painted at once only when the enemy deals damage. drawFrame then repaints
    // it each frame until clearHits.
    if (comboPending && enemyTurn) {
      drawCombo(false, comboLevel);
    }

    // With enemyTurn off, the attack state becomes a held loop. Width 3, for example, gives limitB
    // 10 * 3 = 30 passes, and enemyTurn is turned back on.
    if (enemyGauge.state > 0 && !enemyTurn && enemyGauge.state < 5) {
      limitB *= comboLevel + 1;
      enemyGauge.state   = 5;
      enemyGauge.startFrame();
      enemyGauge.looping = true;
      enemyTurn          = true;
    }

    frameIndexB = 2;
    // Frame 2 starts the enemy portrait's attack frames. enemyBox is only loaded once a fight
    // starts.
    enemyBox.setFrame(frameIndexB);
  }

  /**
   * Draws four slot markers per lane with frame 0, then redraws the full slots with frame 1.
   * Player slots run right to left along the top (1 at x 163 to 9 at x 133); enemy slots run left
   * to right along the bottom (1 at x 3 to 9 at x 33).
   */
  public void drawWarning() {
    /* Attack slot markers for both lanes. */
    warningSprite.setFrame(0);
    // Empty markers first: player slots at x 133..163 on the top edge, enemy slots at x 3..33 at y
    // 210.
    for (int j = 0; j < 4; ++j) {
      this.warningSprite.setPosition(133 + j * 10, 0);
      this.warningSprite.paint(this.graphics);
    }
    for (int j = 0; j < 4; ++j) {
      this.warningSprite.setPosition(3 + j * 10, 210);
      this.warningSprite.paint(this.graphics);
    }
    warningSprite.setFrame(1);
    if (playerLane.isSlotFull(1)) { warningSprite.setPosition(163, 0); warningSprite.paint(graphics); }
    if (playerLane.isSlotFull(3)) { warningSprite.setPosition(153, 0); warningSprite.paint(graphics); }
    if (playerLane.isSlotFull(7)) { warningSprite.setPosition(143, 0); warningSprite.paint(graphics); }
    if (playerLane.isSlotFull(9)) { warningSprite.setPosition(133, 0); warningSprite.paint(graphics); }
    if (enemyLane.isSlotFull(1))  { warningSprite.setPosition(3, 210);  warningSprite.paint(graphics); }
    if (enemyLane.isSlotFull(3))  { warningSprite.setPosition(13, 210); warningSprite.paint(graphics); }
    if (enemyLane.isSlotFull(7))  { warningSprite.setPosition(23, 210); warningSprite.paint(graphics); }
    if (enemyLane.isSlotFull(9))  { warningSprite.setPosition(33, 210); warningSprite.paint(graphics); }
  }

  public void drawMenu() {
    graphics.setColor(0x6DCFF6);
    graphics.fillRect(0, 0, 55, 220);
    graphics.setColor(0xAEEF);
    graphics.fillRoundRect(2, 2, 40, 216, 10, 10);
    graphics.setColor(0x5B7F);
    graphics.fillRoundRect(44, 0, 140, 220, 20, 19);
    graphics.setColor(0x5B7F);
    graphics.fillRoundRect(2, 63, 48, 44, 10, 10);
    graphics.setColor(0xAEEF);
    graphics.fillRoundRect(4, 66, 36, 38, 10, 10);
    graphics.drawImage(arrowImage, 18, 55,  0);
    graphics.drawImage(comboImage, 18, 108, 0);

    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    graphics.setColor(0x6DCFF6);
    // Each title is centred on x 110 by subtracting half its width in the medium bold font.
    graphics.drawString(settings.strings.getString(59, 0), 110 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(59, 0)) / 2, 2, 0);
    graphics.drawString(settings.strings.getString(60, 0), 110 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(60, 0)) / 2, 17, 0);
    graphics.fillRoundRect(47, 37, 126, 100, 10, 10);
    graphics.drawImage(backgroundImage, 53, 43, 0);

    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    graphics.setColor(0xFFF200);
    graphics.drawString(settings.strings.getString(61 + selection * 5, 0), 49, 142, 0);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    graphics.setColor(0xFFFFFF);
    graphics.drawString(settings.strings.getString(62 + selection * 5, 0), 49, 162, 0);
    graphics.drawString(settings.strings.getString(63 + selection * 5, 0), 49, 174, 0);
    graphics.drawString(settings.strings.getString(64 + selection * 5, 0), 49, 186, 0);
    graphics.drawString(settings.strings.getString(65 + selection * 5, 0), 49, 198, 0);

    applyFont();
  }

  protected void showNotify() {
    // Called by MIDP when the canvas is shown. Only lanes still running are unpaused.
    if (!playerLane.gameOver) playerLane.paused = false;
    if (!enemyLane.gameOver)  enemyLane.paused  = false;
    this.soundManager.looping = this.settings.soundOn;
  }

  protected void hideNotify() {
    // Called when the canvas is hidden: both lanes pause and playback stops.
    this.soundManager.looping = this.settings.soundOn;
    playerLane.paused = true;
    enemyLane.paused  = true;
    try { this.soundManager.player.stop(); }
    catch (Exception ex) { ex.printStackTrace(); }
  }

  /* ---------------------------------------------------------- */
  /*  Render dispatcher                                           */
  /* ---------------------------------------------------------- */

  public void drawFrame() {
    // Fight screen: header strips, layers, boards and round-end checks, hit detection, gauges,
    // portraits, bars, score, clock and slot markers.
    if (screenState == 1) {
      /* Header strip. */
      if (playerTurn) graphics.setColor(0xED1C24);
      else               graphics.setColor(0xFF);
      graphics.fillRect(0, 11, 34, 8);
      if (enemyTurn) graphics.setColor(0xED1C24);
      else               graphics.setColor(0xAD);
      graphics.fillRect(142, 170, 34, 8);

      layerManager.paint(this.graphics, 0, 0);
      // drawBoards may switch to the lose (3) or round-won (5) screen. The checks below are
      // separate ifs, so that screen is also painted in this same call.
      if (screenState == 1) drawBoards();

      /* Hit detection: player -> enemy. */
      if (playerGauge.collidesWith(enemyGauge)
          && !bonusActive && introStep > 1
          && playerGauge.state > 0 && playerGauge.state < 5)
      {
        enemyGauge.state = 8;
        enemyGauge.startFrame();
        frameIndexB = 5;
        enemyBox.setFrame(frameIndexB);
        enemyBar -= playerDamage;
        score    += playerDamage * 1500;
        bonusActive = true;
      }

      /* Hit detection: enemy -> player. */
      if (playerGauge.collidesWith(enemyGauge)
          && !bonusActive && introStep > 1
          && enemyGauge.state > 0 && enemyGauge.state < 5)
      {
        playerGauge.state = 8;
        playerGauge.startFrame();
        frameIndex = 5;
        selectSprite.setFrame(frameIndex);
        playerBar -= enemyDamage;
        bonusActive = true;
      }

      // A turned-off enemy turn comes back on as soon as its gauge is idle.
      if (!enemyTurn && enemyGauge.state == 0) enemyTurn = true;

      // The enemy gauge normally paints over the player. Player phase 1 or enemy phase 3 puts the
      // player on top.
      if (playerGauge.phase != 1 && enemyGauge.phase != 3) {
        playerGauge.paint(this.graphics);
        enemyGauge.paint(this.graphics);
      } else {
        enemyGauge.paint(this.graphics);
        playerGauge.paint(this.graphics);
      }

      graphics.setColor(0xFFFFFF);
      graphics.setColor(0xF5951C);
      graphics.fillRect(0,   0,   176, 1);
      graphics.fillRect(0,   219, 176, 1);
      graphics.fillRect(0,   50,  3,   170);
      graphics.fillRect(173, 0,   3,   160);
      selectSprite.setPosition(0, 19);
      enemyBox.setPosition(144, 178);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      enemyBox.paint(this.graphics);
      selectSprite.paint(this.graphics);

      graphics.setColor(0xF5951C);
      graphics.fillRect(0, 60, 3, 160);
      graphics.fillRect(173, 0, 3, 160);

      drawBars();

      graphics.setColor(0xF7941D);
      graphics.fillRect(0, 0,   176, 10);
      graphics.fillRect(0, 210, 176, 10);
      graphics.setColor(0xFFFFFF);
      graphics.drawString(settings.strings.getString(105, 0) + " " + this.roundNumber, 110, 206, 0);
      graphics.drawString(settings.strings.getString(82, 0) + this.score, 1, -4, 0);
      graphics.setColor(0x0);
      graphics.fillArc(77, 61, 20, 20, 0, 360);
      graphics.setColor(0xF7941D);
      graphics.fillArc(79, 63, 17, 17, 0, 360);

      // After nextTickTime is first set, the clock loses one step each 1500 ms until it reaches 0.
      if (nextTickTime != 0 && nextTickTime <= System.currentTimeMillis()
          && countdown > 0 && timerOn)
      {
        --countdown;
        nextTickTime = System.currentTimeMillis() + 1500;
      }

      graphics.setColor(0xFFFFFF);
      // Two digits always show. 7 prints "07", and with the timer off countdown stays 0 and prints
      // "00".
      if (countdown > 9 && timerOn) graphics.drawString("" + countdown, 80, 62, 0);
      else                          graphics.drawString("0" + countdown, 80, 62, 0);

      drawWarning();
      applyFont();
    }
    else if (screenState == 0) {
      // Start screen: menu panels, a pulsing box behind the selected portrait at row 1 (y 69), the
      // gauge preview and the four portraits at their rows.
      drawMenu();
      graphics.setColor(glowLevel, glowLevel, glowLevel);
      if (glowDirection == 0) {
        glowLevel += 10;
        if (glowLevel >= 180) glowDirection = 1;
      }
      else if (glowDirection == 1) {
        glowLevel -= 10;
        if (glowLevel <= 130) glowDirection = 0;
      }
      graphics.fillRoundRect(4, 66, 36, 38, 8, 8);
      selectSprite.setPosition(5, 69);
      playerGauge.paint(graphics);
      nineSprite.setPosition(5,  19 + nineRow  * 50);
      sevenSprite.setPosition(5, 19 + selection * 50);
      threeSprite.setPosition(5, 19 + threeRow  * 50);
      oneSprite.setPosition(5,   19 + oneRow   * 50);
      nineSprite.paint(graphics);
      sevenSprite.paint(graphics);
      threeSprite.paint(graphics);
      oneSprite.paint(graphics);
      selectSprite.paint(graphics);

      try { Thread.sleep(10); }
      catch (Exception ex) { ex.printStackTrace(); }
    }
    else if (screenState == 4) {
      // Results screen: playback is started on each pass, then the title, score, fighter name,
      // first-place score and three description lines are drawn, each centred on x 88, half of the
      // 176-pixel width.
      settings.soundManager.startPlayback();

      graphics.setColor(0x5B7F);
      graphics.fillRect(0, 0, 176, 220);
      graphics.setColor(0x6DCFF6);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
      // Title string 83 + placeBeaten: 83 when no record was set, 84..86 for places 1..3.
      graphics.drawString(settings.strings.getString(83 + placeBeaten, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth(settings.strings.getString(83 + placeBeaten, 0)) / 2,
                          0, 0);
      graphics.fillRoundRect(3, 184, 170, 16, 8, 8);
      graphics.setColor(0xAEEF);
      graphics.fillRoundRect(10, 20, 156, 46, 10, 10);
      graphics.fillRoundRect(3, 203, 170, 14, 6, 6);
      graphics.setColor(0x0);
      graphics.fillRoundRect(13, 22, 150, 42, 10, 10);
      backgroundSprite.paint(graphics);
      selectSprite.paint(graphics);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      graphics.setColor(0x0);
      graphics.drawString(settings.strings.getString(87, 0) + score,
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(87, 0) + score) / 2,
                          183, 0);
      graphics.setColor(0xFFF200);
      graphics.drawString(settings.strings.getString(fighterNameIndex, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(fighterNameIndex, 0)) / 2,
                          167, 0);
      graphics.setColor(0xFFFFFF);
      graphics.drawString(settings.strings.getString(88, 0) + highScore,
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(88, 0) + highScore) / 2,
                          200, 0);
      graphics.setColor(0xAEEF);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      // Three description lines per fighter, starting at 89 + chosenFighter * 3.
      graphics.drawString(settings.strings.getString(89 + chosenFighter * 3, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(89 + chosenFighter * 3, 0)) / 2,
                          21, 0);
      graphics.drawString(settings.strings.getString(90 + chosenFighter * 3, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(90 + chosenFighter * 3, 0)) / 2,
                          33, 0);
      graphics.drawString(settings.strings.getString(91 + chosenFighter * 3, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(91 + chosenFighter * 3, 0)) / 2,
                          45, 0);

      playerGauge.paint(graphics);
      applyFont();
    }

    // Lose dialog: the fight background and portraits, the clock, the grey overlay and three
    // option lines, with the selected option redrawn in the glow colour between angle marks.
    if (screenState == 3) {
      backgroundSprite.setPosition(3, 60);
      backgroundSprite.paint(graphics);
      enemyBox.setPosition(142, 178);
      selectSprite.setPosition(0, 19);
      playerGauge.paint(graphics);
      selectSprite.paint(graphics);
      enemyBox.paint(graphics);

      graphics.setColor(0x0);
      graphics.fillArc(77, 61, 20, 20, 0, 360);
      graphics.setColor(0xF7941D);
      graphics.fillArc(79, 63, 17, 17, 0, 360);
      graphics.setColor(0xF5951C);
      graphics.fillRect(0, 60, 3, 160);
      graphics.fillRect(173, 0, 3, 160);

      graphics.setColor(0xFFFFFF);
      if (countdown < 10) graphics.drawString("0" + countdown, 80, 61, 0);
      else                graphics.drawString("" + countdown, 80, 61, 0);

      // Draws the full 150 x 100 overlay, scan length 150, at (13, 60), blending its alpha over
      // the frame.
      graphics.drawRGB(pixelBuffer, 0, 150, 13, 60, 150, 100, true);

      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      graphics.drawString(settings.strings.getString(51, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(51, 0)) / 2,
                          80, 0);
      graphics.drawString(settings.strings.getString(52, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(52, 0)) / 2,
                          105, 0);
      graphics.drawString(settings.strings.getString(53, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(settings.strings.getString(53, 0)) / 2,
                          125, 0);

      graphics.setColor(glowLevel, glowLevel, glowLevel);
      if (glowDirection == 0) {
        glowLevel += 10;
        if (glowLevel >= 180) glowDirection = 1;
      }
      else if (glowDirection == 1) {
        glowLevel -= 10;
        if (glowLevel <= 130) glowDirection = 0;
      }

      if (selection == 0) {
        graphics.drawString("< " + settings.strings.getString(52, 0) + " >",
                            88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth("< " + settings.strings.getString(52, 0) + " >") / 2,
                            105, 0);
      }
      else if (selection == 1) {
        graphics.drawString("< " + settings.strings.getString(53, 0) + " >",
                            88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth("< " + settings.strings.getString(53, 0) + " >") / 2,
                            125, 0);
      }

      // This screen flushes itself here. The common flush below also runs for it.
      if (!busy) flushGraphics();
    }

    if (screenState == 5) {
      backgroundSprite.setPosition(3, 60);
      backgroundSprite.paint(graphics);
      enemyBox.setPosition(142, 178);
      selectSprite.setPosition(0, 19);
      playerGauge.paint(graphics);

      graphics.setColor(0x0);
      graphics.fillArc(77, 61, 20, 20, 0, 360);
      graphics.setColor(0xF7941D);
      graphics.fillArc(79, 63, 17, 17, 0, 360);
      graphics.setColor(0xFFFFFF);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      if (countdown < 10) graphics.drawString("0" + countdown, 80, 61, 0);
      else                graphics.drawString("" + countdown, 80, 61, 0);

      // While the enemy gauge is exploding, after its deadline only the explosion is painted, and
      // only until its frame reaches 4. Before the deadline nothing is painted for the enemy.
      if (enemyGauge.phase == 4
          && enemyGauge.deadline <= System.currentTimeMillis())
      {
        if (enemyGauge.phase == 4
            && enemyGauge.deadline < System.currentTimeMillis()
            && enemyGauge.explosion.getFrame() < 4)
        {
          enemyGauge.explosion.paint(graphics);
        }
      } else {
        enemyGauge.paint(graphics);
      }

      graphics.setColor(0xF5951C);
      graphics.fillRect(0,   60, 3, 160);
      graphics.fillRect(173, 0,  3, 160);
      selectSprite.paint(graphics);
      enemyBox.paint(graphics);

      graphics.drawRGB(pixelBuffer, 0, 150, 13, 60, 150, 100, true);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
      graphics.setColor(0xFFFFFF);
      graphics.drawString(settings.strings.getString(81, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth(settings.strings.getString(81, 0)) / 2,
                          80, 0);
      graphics.drawString(settings.strings.getString(82, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth(settings.strings.getString(82, 0)) / 2,
                          105, 0);
      graphics.drawString("" + score,
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth("" + score) / 2,
                          125, 0);
      if (!busy) flushGraphics();
    }

    // Pause dialog: options are string row 0 at columns 0, 7 and 6 for selection 0, 1 and 2.
    if (screenState == 2) {
      backgroundSprite.setPosition(3, 60);
      backgroundSprite.paint(graphics);

      graphics.drawRGB(pixelBuffer, 0, 150, 13, 60, 150, 100, true);

      graphics.setColor(0xFFFFFF);
      graphics.drawString(settings.strings.getString(0, 0),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth(settings.strings.getString(0, 0)) / 2,
                          80, 0);
      graphics.drawString(settings.strings.getString(0, 7),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth(settings.strings.getString(0, 7)) / 2,
                          100, 0);
      graphics.drawString(settings.strings.getString(0, 6),
                          88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth(settings.strings.getString(0, 6)) / 2,
                          120, 0);

      graphics.setColor(glowLevel, glowLevel, glowLevel);
      if (glowDirection == 0) {
        glowLevel += 10;
        if (glowLevel >= 180) glowDirection = 1;
      }
      else if (glowDirection == 1) {
        glowLevel -= 10;
        if (glowLevel <= 130) glowDirection = 0;
      }

      if (selection == 0) {
        graphics.drawString("< " + settings.strings.getString(0, 0) + " >",
                            88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth("< " + settings.strings.getString(0, 0) + " >") / 2,
                            80, 0);
      }
      else if (selection == 1) {
        graphics.drawString("< " + settings.strings.getString(0, 7) + " >",
                            88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth("< " + settings.strings.getString(0, 7) + " >") / 2,
                            100, 0);
      }
      else if (selection == 2) {
        graphics.drawString("< " + settings.strings.getString(0, 6) + " >",
                            88 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth("< " + settings.strings.getString(0, 6) + " >") / 2,
                            120, 0);
      }
      if (!busy) flushGraphics();
    }

    // The attack strips are repainted each frame while pending, but only for a side whose turn is
    // on. Frame counts advance either way, so five frames later clearHits ends them.
    if (hitPending && playerTurn) {
      drawCombo(true, attackType);
      ++hitCountA;
    }
    else if (hitPending && !playerTurn) {
      ++hitCountA;
    }

    if (comboPending && enemyTurn) {
      drawCombo(false, comboLevel);
      ++hitCountB;
    }
    else if (comboPending && !enemyTurn) {
      ++hitCountB;
    }

    // The pause dialog is left out because it already flushed above.
    if (screenState != 2 && !busy) {
      flushGraphics();
    }

    if ((hitCountA >= 5 && hitPending) || (comboPending && hitCountB >= 5)) {
      clearHits();
    }

    // The intro runs inside the draw, and its timed waits block the game thread.
    if (introStep < 2 && screenState == 1) {
      countdownTick();
    }
  }

  /* ---------------------------------------------------------- */
  /*  Sequence helpers                                            */
  /* ---------------------------------------------------------- */

  /**
   * Two-step "ready" / "fight" intro before the lanes start.
   */
  public void countdownTick() {
    // Step 0 shows the "ready" image for 1100 ms. Step 1 subtracts 600 and shows the "fight" image
    // for 500 ms. Both waits yield on the calling thread.
    deadline = System.currentTimeMillis() + 1100;
    if (introStep == 0) {
      graphics.drawImage(arrowImage, 43, 88, 0);
      if (!busy) flushGraphics();
      while (System.currentTimeMillis() < deadline) Thread.yield();
      ++introStep;
    } else {
      deadline -= 600;
      graphics.drawImage(comboImage, 46, 88, 0);
      if (!busy) flushGraphics();
      while (System.currentTimeMillis() < deadline) Thread.yield();
      ++introStep;
    }
    // After step 1 the marker images replace the intro images and both lane workers start.
    if (introStep > 1) {
      try {
        arrowImage = Image.createImage("/arrow1.png");
        arrowImage2 = Image.createImage("/arrow11.png");
        comboImage = Image.createImage("/combo0.png");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      startLanes();
      if (timerOn) {
        // The first clock step happens 1500 ms after the fight starts.
        nextTickTime = System.currentTimeMillis() + 1500;
      } else {
        // With the clock off countdown stays 0. The round-end test in drawBoards does not treat
        // that as a timeout, because timerOn is false.
        countdown = 0;
      }
    }
  }

  public void clearHits() {
    // Both counters are always reset, even when only one side was pending.
    hitCountA = 0;
    hitCountB = 0;
    if (hitPending)  hitPending  = false;
    if (comboPending) comboPending = false;
  }

  public void layoutSprites() {
    // The fight layout: player bar and digits at y 50 to the right, enemy bar and digits at y 160,
    // with the enemy digits reversed from x 34 down to x 3.
    barSprite.setPosition(34, 11);
    backgroundSprite.setPosition(3, 60);
    lifeBarSprite.setPosition(0, 50);
    lifeBarFrame.setPosition(40, 50);
    nineSprite.setPosition(133, 50);
    sevenSprite.setPosition(143, 50);
    threeSprite.setPosition(154, 50);
    oneSprite.setPosition(164, 50);
    boardSprite.setPosition(4, 170);
    enemyLifeBar.setPosition(136, 160);
    enemyLifeFrame.setPosition(43, 160);
    enemyNine.setPosition(34, 160);
    enemySeven.setPosition(23, 160);
    enemyThree.setPosition(13, 160);
    enemyOne.setPosition(3, 160);
  }

  /* ---------------------------------------------------------- */
  /*  MIDP sprite loader                                          */
  /* ---------------------------------------------------------- */

  private AnimatedSprite loadSprite(String path, int width, int height) throws IOException {
    // Throws IOException when the resource is missing. Callers print it and go on with the field
    // still holding its old value.
    Image image = Image.createImage(path);
    return new AnimatedSprite(image, width, height);
  }

  /** Step a portrait sprite's frame according to its gauge's state. */
  private void animateSprite(AnimatedSprite sprite, boolean mirrored) {
    // Only the start, fight and lose screens animate, and only a loaded sprite.
    if (screenState == 0 && sprite != null
        || screenState == 1 && sprite != null
        || screenState == 3 && sprite != null)
    {
      this.frameIndex = sprite.getFrame();
      if (mirrored) {
        if (screenState == 0
            || screenState == 1 && playerGauge.state == 0)
        {
          // Idle: the portrait alternates between frames 0 and 1.
          if (this.frameIndex >= 1) {
            this.frameIndex = 0;
            sprite.setFrame(this.frameIndex);
          } else {
            sprite.nextFrame();
          }
        }
        else if (screenState == 1 && this.frameIndex > 1 && this.frameIndex < 5) {
          // Attack frames: the player cycles 3, 4, 3, 4 after entering at 2, and the enemy cycles
          // 2, 3, 4, 2.
          if (this.frameIndex != 2 && this.frameIndex != 3) {
            this.frameIndex = 3;
            sprite.setFrame(this.frameIndex);
          } else {
            sprite.nextFrame();
          }
        }
        else if ((screenState == 1 && playerGauge.state == 8)
              || (screenState == 1 && playerGauge.state == 9)
              || (screenState == 1 && playerGauge.state == 10))
        {
          // Hurt states 8, 9 and 10 alternate frames 5 and 6.
          if (this.frameIndex == 5) {
            sprite.nextFrame();
            ++this.frameIndex;
          } else if (this.frameIndex == 6) {
            this.frameIndex = 5;
            sprite.setFrame(this.frameIndex);
          }
        }
      } else {
        if (screenState == 0
            || screenState == 1 && enemyGauge.state == 0)
        {
          if (this.frameIndex >= 1) {
            this.frameIndex = 0;
            sprite.setFrame(this.frameIndex);
          } else {
            sprite.nextFrame();
          }
        }
        else if (screenState == 1 && this.frameIndex > 1 && this.frameIndex < 5) {
          if (this.frameIndex != 2 && this.frameIndex != 3) {
            this.frameIndex = 2;
            sprite.setFrame(this.frameIndex);
          } else {
            sprite.nextFrame();
          }
        }
        else if ((screenState == 1 && enemyGauge.state == 8)
              || (screenState == 1 && enemyGauge.state == 9)
              || (screenState == 1 && enemyGauge.state == 10))
        {
          if (this.frameIndex == 5) {
            sprite.nextFrame();
            ++this.frameIndex;
          } else if (this.frameIndex == 6) {
            this.frameIndex = 5;
            sprite.setFrame(this.frameIndex);
          }
        }
      }
    }
  }

  /* ---------------------------------------------------------- */
  /*  Render helpers                                              */
  /* ---------------------------------------------------------- */

  private void drawBoards() {

    // A lane's falling-piece image is picked again only after the lane flags a new next piece.
    // Both flags are then cleared.
    if (playerLane.nextPieceChanged || enemyLane.nextPieceChanged) {
      if (playerLane.isLeft && playerLane.nextPieceChanged) {
        switch (playerLane.getNextPiece()) {
          case 1: playerBlockImage = blockImage1; break;
          case 2: playerBlockImage = blockImage2; break;
          case 3: playerBlockImage = blockImage3; break;
          case 4: playerBlockImage = blockImage4; break;
        }
      }
      if (!enemyLane.isLeft && enemyLane.nextPieceChanged) {
        switch (enemyLane.getNextPiece()) {
          case 1: enemyBlockImage = blockImage1; break;
          case 2: enemyBlockImage = blockImage2; break;
          case 3: enemyBlockImage = blockImage3; break;
          case 4: enemyBlockImage = blockImage4; break;
        }
      }
      playerLane.clearNextPieceChanged();
      enemyLane.clearNextPieceChanged();
    }

    // pieceY is used as the horizontal coordinate and pieceX as the vertical one. Each lane's
    // piece is drawn only past its own board edge, x 24 for the player and x 143 for the enemy.
    if (playerLane.pieceY > 24 && !playerLane.needPiece) {
      graphics.drawImage(playerBlockImage, playerLane.pieceY, playerLane.pieceX, 0);
    }
    if (enemyLane.pieceY < 143 && !enemyLane.needPiece) {
      graphics.drawImage(enemyBlockImage, enemyLane.pieceY, enemyLane.pieceX, 0);
    }

    // Rows 1..4 and columns 1..14 are drawn. Player column 3, row 2 lands at (54, 21); enemy
    // column 3, row 2 lands at (113, 180).
    for (int row = 1; row < 5; row++) {
      for (int col = 1; col < 15; col++) {
        if (playerLane.board[col][row] > 0) {
          switch (playerLane.board[col][row]) {
            case 1: graphics.drawImage(blockImage1,        24  + col * 10, 11 + (row - 1) * 10, 0); break;
            case 2: graphics.drawImage(blockImage2,        24  + col * 10, 11 + (row - 1) * 10, 0); break;
            case 3: graphics.drawImage(blockImage3,        24  + col * 10, 11 + (row - 1) * 10, 0); break;
            case 4: graphics.drawImage(blockImage4,        24  + col * 10, 11 + (row - 1) * 10, 0); break;
            case 5: graphics.drawImage(backgroundImage,    24  + col * 10, 11 + (row - 1) * 10, 0); break;
          }
        }
        if (enemyLane.board[col][row] > 0) {
          switch (enemyLane.board[col][row]) {
            case 1: graphics.drawImage(blockImage1,        143 - col * 10, 170 + (row - 1) * 10, 0); break;
            case 2: graphics.drawImage(blockImage2,        143 - col * 10, 170 + (row - 1) * 10, 0); break;
            case 3: graphics.drawImage(blockImage3,        143 - col * 10, 170 + (row - 1) * 10, 0); break;
            case 4: graphics.drawImage(blockImage4,        143 - col * 10, 170 + (row - 1) * 10, 0); break;
            case 5: graphics.drawImage(backgroundImage,    143 - col * 10, 170 + (row - 1) * 10, 0); break;
          }
        }
      }
    }
    /* Round end: the enemy is beaten, or the clock ran out while
       the player leads. */
    if (playerBar > 0
        && (!playerLane.gameOver || enemyLane.gameOver)
        && (!timerOn || countdown != 0 || enemyBar < playerBar))
    {
      // The round ends only when both gauges are idle. Example: timer on, countdown 0, enemyBar
      // 40, playerBar 60 passes both tests, fills the enemy board and starts the won sequence.
      if ((enemyBar <= 0
           || enemyLane.gameOver && !playerLane.gameOver
           || timerOn && countdown == 0 && enemyBar < playerBar)
          && playerGauge.state == 0 && enemyGauge.state == 0)
      {
        if (enemyBar < playerBar && timerOn || enemyBar <= 0) {
          enemyLane.fillBoard(enemyLane.board);
          enemyLane.gameOver = true;
          enemyLane.paused   = true;
        }

        // Sets the enemy gauge past its last frame before one advance.
        enemyGauge.frame = enemyGauge.numFrames;
        enemyGauge.advance();

        screenState     = 5;
        enemyGauge.mode = 5;
        // With inputEnabled false, run stops polling handleKeys once the round is won.
        inputEnabled   = false;
        playerLane.gameOver = true;
        playerGauge.state = 11;
        playerGauge.startFrame();
        try { enemyGauge.startExplosion(); }
        catch (Exception ex) { ex.printStackTrace(); }

        // The game thread yields until the enemy gauge reports phase 4.
        while (enemyGauge.phase != 4) {
          try { Thread.yield(); }
          catch (Exception ex) { ex.printStackTrace(); }
        }
        frameIndex  = 8;
        frameIndexB = 7;
        selectSprite.setFrame(frameIndex);
        enemyBox.setFrame(frameIndexB);

        // The run loop leaves the won screen once these six seconds pass.
        deadline = System.currentTimeMillis() + 6000;
        return;
      }
    }
    /* Player beaten, or the clock ran out while trailing -- lose screen. */
    else if (playerGauge.state == 0 && enemyGauge.state == 0) {
      // Also entered on a timeout tie. With equal bars at countdown 0 the outer test fails, and
      // this inner test fails too, so the player board is left as it is but the lose screen still
      // opens.
      if (playerBar <= 0
          || enemyBar > playerBar && timerOn)
      {
        playerLane.fillBoard(playerLane.board);
        playerLane.gameOver = true;
        playerLane.paused   = true;
      }
      selection       = 0;
      enemyLane.gameOver = true;
      screenState      = 3;
      playerGauge.mode = 3;
      playerGauge.state = 0;
      playerGauge.startFrame();
      frameIndex  = 7;
      frameIndexB = 8;
      selectSprite.setFrame(frameIndex);
      enemyBox.setFrame(frameIndexB);
    }
  }

  public void drawBars() {
    graphics.setColor(0xED1B26);
    // Example: a bar going from 81 to 63 paints 81 red and then 63 green, so 18 pixels show red
    // for one frame. Storing the new widths stops the red part from showing on later frames.
    graphics.fillRect(45, 53,  oldPlayerBar, 3);
    graphics.fillRect(48, 163, oldEnemyBar,  3);

    graphics.setColor(0x8CC43B);
    graphics.fillRect(45, 53,  playerBar, 3);
    graphics.fillRect(48, 163, enemyBar,  3);

    this.oldPlayerBar = playerBar;
    this.oldEnemyBar  = enemyBar;
  }

  public void drawCombo(boolean playerAttacks, int width) {
    if (playerAttacks && screenState == 1) {
      // Player marker x is 134 + width * 10, so slot 1 (attackType 3) is at 164. The enemy marker
      // uses 3 + width * 10 along the bottom. Outside the fight screen nothing is drawn, though it
      // still flushes.
      graphics.drawImage(arrowImage, 134 + width * 10, 52, 0);
      graphics.drawImage(comboImage, 5, 63, 0);
    } else if (screenState == 1) {
      graphics.drawImage(arrowImage2, 3 + width * 10, 160, 0);
      graphics.drawImage(comboImage2, 133, 63, 0);
    }
    if (!busy) flushGraphics();
    System.gc();
  }

  private void toggleTurn(boolean player) {
    if (player) {
      // Flips the chosen side's turn flag. Only the player side is ever passed in.
      if (playerTurn) playerTurn = false;
      else             playerTurn = true;
    }
    else {
      if (enemyTurn) enemyTurn = false;
      else            enemyTurn = true;
    }
  }

  public void drawFade() {
    // Paints a black screen with the logo and always flushes it. It then raises busy, which is
    // what every caller waiting on busy is watching for.
    graphics.setColor(0x0);
    graphics.fillRect(0, 0, 176, 220);
    graphics.setColor(0xBFBFBF);
    graphics.drawImage(midlet.logoImage, 38, 89, 0);
    flushGraphics();
    busy = true;
    applyFont();
  }

  /**
   * For the enemy, lastLane records the first full slot, checked in the order 1, 3, 7, 9.
   */
  public boolean canAttack(boolean forPlayer) {
    if (forPlayer) {
      // The player check has no side effects. The enemy check also writes lastLane.
      if (playerLane.isSlotFull(1)
          || playerLane.isSlotFull(3)
          || playerLane.isSlotFull(7)
          || playerLane.isSlotFull(9))
      {
        return true;
      }
      return false;
    }

    if      (enemyLane.isSlotFull(1)) { lastLane = 1; return true; }
    else if (enemyLane.isSlotFull(3)) { lastLane = 3; return true; }
    else if (enemyLane.isSlotFull(7)) { lastLane = 7; return true; }
    else if (enemyLane.isSlotFull(9)) { lastLane = 9; return true; }
    return false;
  }
}
