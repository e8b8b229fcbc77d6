/*
 * Runs the game's main menu on its own thread and draws it on a 176x220 canvas: a vertical
 * carousel of labels 0 to 6, plus overlay panels for options, help, about and rankings. The thread
 * that the constructor starts loops in run, which polls keys through handleInput, moves the
 * selection with navigate and repaints with drawMainMenu until exiting is set. The loop stands
 * aside while a battle is active and not loading. Choosing item 1 creates or resets a BattleCanvas
 * and hands the display to it. Item 6 stops the sound, saves settings and waits for the battle's
 * lanes before destroying the midlet. Settings and three ranking entries are kept in the record
 * store "rank_db" as text records 1 to 4, each field ending in '|', read during construction and
 * written by saveSettings and saveRecord.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class MenuCanvas extends GameCanvas implements Runnable {
	/**
	 * Graphics of this GameCanvas's off-screen buffer; every draw method writes here, and nothing
	 * reaches the screen until flushGraphics is called.
	 */
	private Graphics graphics = getGraphics();
	/**
	 * Started during construction; it runs run() until exiting becomes true.
	 */
	public Thread thread;
	TonePlayer soundManager;
	/**
	 * Gray level of the highlighted text, which pulses between 130 and 180 in steps of 10;
	 * fadeDirection 0 means rising and 1 means falling.
	 */
	private int brightness = 130, fadeDirection = 0;
	/**
	 * 0 while the carousel is shown with no panel open; otherwise it holds the menuId of the open
	 * panel, and navigate uses it to choose its key handling.
	 */
	int cursor = 0;
	/**
	 * Ids of the centred label and of the labels drawn above and below it, each read as
	 * strings.getString(0, id); the start values put item 1 between items 6 and 2.
	 */
	public int menuId = 1, previousOption = 6, nextOption = 2;
	/**
	 * language selects text set 0 to 4 and is persisted in record 1; subCursor is the page or row
	 * inside an open panel and returns to 0 whenever a panel closes.
	 */
	private int language = 0, subCursor = 0;
	/**
	 * exiting ends run's loop; panelOpen makes drawMainMenu overlay the page for menuId;
	 * storeCreated is true only when openRecordStore had to create the store, which makes
	 * initRecords seed it.
	 */
	public boolean exiting, panelOpen, storeCreated;
	private Image buttonImage1, buttonImage2, buttonImage3, buttonImage4,
			spareImage, backgroundImage;
	private AnimatedSprite levelBox;
	/**
	 * soundOn and timerOn are user options persisted in record 1. While loading is true the menu
	 * keeps drawing even during a battle, and the next start resets the existing BattleCanvas
	 * instead of creating one.
	 */
	public boolean soundOn = true, timerOn = true, loading = false;
	/**
	 * FIRE state from the previous frame, so that a held key is acted on only once.
	 */
	private boolean fireDown;
	public LocalizedText strings = new LocalizedText();
	private RecordStore recordStore = null;
	/**
	 * Milliseconds that run sleeps between menu frames.
	 */
	private int frameDelay = 80, idleDelay = 50;
	/**
	 * Score text for the three ranking entries, filled by loadRecord from records 2, 3 and 4.
	 */
	public String firstPlace, secondPlace, thirdPlace;
	/**
	 * Badge numbers for the same entries; each one picks the image /lbox<badge>.png in
	 * drawRankingsPage.
	 */
	public int firstBadge, secondBadge, thirdBadge;
	private GearBox midlet;
	private BattleCanvas gameScreen;
	/**
	 * gameActive becomes true when a battle starts and makes run stop drawing; clipActive lets
	 * drawMainMenu repaint only the carousel strip; finished is set once run returns.
	 */
	public boolean gameActive, clipActive, finished = false;
	/**
	 * Each entry becomes 0x7F000000 (black with alpha 0x7F), so drawing the buffer with alpha
	 * processing dims whatever is behind a panel to about half. drawRGB reads 176 x 185 = 32560
	 * entries, which is fewer than the array holds.
	 */
	public int[] pixelBuffer = new int[33968];

	/**
	 * If an image fails to load, the error is printed, construction continues and that image stays
	 * null. soundManager.looping takes the loaded soundOn value before startPlayback is called.
	 */
	public MenuCanvas(GearBox midlet) {
		super(false);
		try {
			buttonImage1 = Image.createImage("/11.png");
			backgroundImage = Image.createImage("/main1.png");
			buttonImage2 = Image.createImage("/22.png");
			buttonImage3 = Image.createImage("/33.png");
			buttonImage4 = Image.createImage("/44.png");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The overlay buffer is filled once here, and drawMainMenu reuses it for every panel.
		for (int i = 0; i < pixelBuffer.length; i++) {
			pixelBuffer[i] = 0x7F000000;
		}
		// Records must be opened, seeded and loaded before setLanguage, because loadRecord
		// overwrites language with the stored value.
		openRecordStore();
		initRecords();
		// loadRecord takes a zero-based index and adds 1, so this loop reads store records 1 to 4.
		for (int i = 0; i < 4; i++) {
			loadRecord(i);
		}
		strings.setLanguage(language);
		strings.loadText(language);
		this.midlet = midlet;
		thread = new Thread(this);
		thread.start();
		soundManager = new TonePlayer();
		soundManager.prepareTone();
		soundManager.looping = soundOn;
		soundManager.startPlayback();
	}

	/**
	 * Frame loop. While the menu is visible (no battle running, or a battle being reloaded) each
	 * pass handles input, draws, sleeps frameDelay and flushes, so a pass takes about 80 ms plus
	 * drawing time. Otherwise the loop only yields, leaving the processor to the battle canvas.
	 */
	public void run() {
		while (!exiting) {
			if (gameActive == false || loading == true) {
				handleInput();
				drawMainMenu();
				try {
					Thread.sleep(frameDelay);
				} catch (InterruptedException e) {
				}
				flushGraphics();
			} else {
				Thread.yield();
			}
		}
		// Set only after the loop has ended, so polling it tells whether the menu thread has
		// stopped.
		finished = true;
	}

	private void handleInput() {
		// Only one key is acted on per frame, checked in the order left, right, up, down, fire. A
		// direction key that stays down is acted on again every frame; FIRE acts once per press.
		int keyStates = getKeyStates();
		// True only on the frame where FIRE changes from up to down; at this point fireDown still
		// holds the previous frame's state.
		boolean firePressed = (keyStates & FIRE_PRESSED) != 0 && !fireDown;
		fireDown = (keyStates & FIRE_PRESSED) != 0;
		if ((keyStates & LEFT_PRESSED) != 0) {
			navigate(cursor, 2);
		} else if ((keyStates & RIGHT_PRESSED) != 0) {
			navigate(cursor, 3);
		} else if ((keyStates & UP_PRESSED) != 0) {
			navigate(cursor, 0);
		} else if ((keyStates & DOWN_PRESSED) != 0) {
			navigate(cursor, 1);
		} else if (firePressed) {
			// cursor 0 means no panel is open, so FIRE activates the centred carousel item.
			if (cursor == 0) {
				// Item 6 quits: it stops the music, saves the settings, waits for the battle to
				// wind down and then destroys the midlet.
				if (menuId == 6) {
					exiting = true;
					midlet.paused = true;
					gameActive = false;
					try {
						soundManager.player.stop();
					} catch (Exception e) {
						System.out.println("problem with sound stop");
					}
					// saveSettings also closes the record store, so no record call may come after
					// it.
					saveSettings();
					if (gameScreen != null) {
						// First wait for the battle thread to report finished. Then, for each
						// lane, set gameOver and spin until the lane sets finished or the screen
						// is in state 0. destroyApp comes only after both lanes have answered.
						while (gameScreen.finished == false) {
							Thread.yield();
						}
						gameScreen.soundManager.looping = false;
						gameScreen.playerLane.gameOver = true;
						while (gameScreen.playerLane.finished == false
								&& gameScreen.screenState != 0)
							Thread.yield();
						gameScreen.enemyLane.gameOver = true;
						while (gameScreen.enemyLane.finished == false
								&& gameScreen.screenState != 0)
							Thread.yield();
					}
					midlet.destroyApp(true);
				} else if (menuId == 1) {
					// Cleared so that the first menu frame after the battle repaints the whole
					// background instead of only the carousel strip.
					clipActive = false;
					showLoadingScreen();
					try {
						soundManager.player.stop();
					} catch (Exception e) {
						System.out.println("problem with sound stop");
					}
					// Busy-wait: the thread spins on the clock for 2000 ms to keep the loading
					// screen up, and does no other work in that time.
					long time = System.currentTimeMillis();
					time += 2000L;
					while (System.currentTimeMillis() < time) {
					}
					// Reset order: both lanes are flagged gameOver and screenState is set to 0
					// before restartBattle and resetScore rebuild the battle.
					if (loading) {
						System.gc();
						gameScreen.playerLane.gameOver = true;
						gameActive = false;
						gameScreen.enemyLane.gameOver = true;
						gameScreen.screenState = 0;
						gameScreen.restartBattle();
						gameScreen.resetScore();
					} else if (gameScreen == null) {
						gameScreen = new BattleCanvas(midlet, this, buttonImage1,
								buttonImage2, buttonImage3, buttonImage4);
						while (!gameScreen.ready) {
							Thread.yield();
						}
					} else {
						// An existing battle is reused unchanged unless screenState is 4; in that
						// case it is reset the same way as a reload.
						if (gameScreen.screenState == 4) {
							System.gc();
							gameScreen.playerLane.gameOver = true;
							gameActive = false;
							gameScreen.enemyLane.gameOver = true;
							gameScreen.screenState = 0;
							gameScreen.restartBattle();
							gameScreen.resetScore();
						}
					}
					// gameActive true with loading false makes run stop drawing the menu once this
					// press has been handled.
					loading = false;
					gameActive = true;
					// After drawFade this thread waits until the battle sets busy; busy is cleared
					// again below once the battle screen is current.
					gameScreen.drawFade();
					while (gameScreen.busy == false) {
						Thread.yield();
					}
					gameScreen.startGame();
					gameScreen.setFullScreenMode(true);
					// From here the display shows the battle screen, which is then unpaused.
					midlet.display.setCurrent(gameScreen);
					gameScreen.paused = false;
					gameScreen.busy = false;
				} else {
					// Item 0 exists only while gameActive is true, because navigate never reaches
					// it otherwise; it unpauses the battle and shows it again.
					if (menuId == 0) {
						if (cursor == 0) {
							gameScreen.paused = false;
							gameScreen.drawFrame();
						} else {
							gameScreen.screenState = 1;
							gameScreen.paused = false;
							loading = false;
							cursor = 1;
							gameScreen.playerLane.paused = false;
							gameScreen.enemyLane.paused = false;
							gameScreen.soundManager.looping = soundOn;
							gameScreen.applyFont();
							gameScreen.drawFrame();
						}
						midlet.display.setCurrent(gameScreen);
					} else {
						// Items 2 to 5 open their panel: cursor takes the item id, so navigate
						// routes keys to that panel and drawMainMenu overlays it. FIRE inside a
						// panel is handled only for the options panel.
						cursor = menuId;
						if (cursor == 1) {
							cursor = 0;
						}
						panelOpen = true;
					}
				}
			} else if (cursor == 2) {
				// Cursor 2 is the options panel. subCursor 0 toggles music, 1 toggles the timer, and
				// 2 steps language from 0 to 4 and wraps.
				if (subCursor == 0) {
					if (!soundOn) {
						soundOn = true;
					} else {
						soundOn = false;
					}
				} else if (subCursor == 1) {
					if (!timerOn) {
						timerOn = true;
					} else {
						timerOn = false;
					}
				} else if (subCursor == 2) {

					// setLanguage and loadText are called again right away, so the next frame is
					// drawn in the new language.
					if (language < 4) {
						language += 1;
					} else {
						language = 0;
					}
					strings.setLanguage(language);
					strings.loadText(language);
				}
				// This runs after every FIRE in the options panel, not only on the music row, so
				// with sound on, toggling the timer or the language also calls startPlayback
				// again.
				soundManager.looping = soundOn;
				if (!soundOn) {
					try {
						soundManager.player.stop();
					} catch (Exception e) {
						System.out.println("problem with sound stop");
					}
				} else {
					soundManager.startPlayback();
				}
			}
		}
	}

	/**
	 * The first argument is the panel (the current cursor) and the second is the key: 0 up, 1
	 * down, 2 left, 3 right. On the carousel (panel 0) only up and down act. Inside a panel, left
	 * or right closes it and clears clipActive so the full background is redrawn. The subCursor
	 * limits match the page counts: options 0..2, help 0..4, about 0..2.
	 */
	public void navigate(int panel, int key) {
		switch (panel) {
		case 0:
			switch (key) {
			case 0:
				// Up steps to the previous item. The lowest item is 0 during a battle and 1
				// otherwise, and stepping below it wraps to 6. Example without a battle: menuId 2
				// gives nextOption 2, menuId 1 and previousOption 6.
				if ((menuId > 0 && gameActive == true) || menuId > 1) {
					nextOption = menuId;
					menuId--;
					if ((menuId > 0 && gameActive == true) || menuId > 1) {
						previousOption = menuId - 1;
					} else {
						previousOption = 6;
					}
				} else {
					// Wrapping from the lowest item to 6: the label below 6 is 0 or 1, depending
					// on gameActive, and the label above it is 5.
					menuId = 6;
					if (gameActive == true) {
						nextOption = 0;
						previousOption = 5;
					} else {
						nextOption = 1;
						previousOption = 5;
					}
				}
				break;
			case 1:
				// Down steps to the next item and wraps from 6 to the lowest item. Example without
				// a battle: menuId 5 gives previousOption 5, menuId 6 and nextOption 1; one more
				// press gives menuId 1, previousOption 6 and nextOption 2.
				if (menuId < 6) {
					previousOption = menuId;
					menuId++;
					if (menuId < 6) {
						nextOption = menuId + 1;
					} else if (gameActive == true) {
						nextOption = 0;
					} else {
						nextOption = 1;
					}
				} else {
					previousOption = 6;
					if (gameActive == true) {
						nextOption = 1;
						menuId = 0;
					} else {
						nextOption = 2;
						menuId = 1;
					}
				}
				break;
			}
			break;
		case 2:
			switch (key) {
			case 0:
				if (subCursor > 0) {
					subCursor--;
				}
				break;
			case 1:
				if (subCursor < 2) {
					subCursor++;
				}
				break;
			case 2:
				// Closing also resets subCursor, so the next panel to open starts on its first
				// row.
				panelOpen = false;
				cursor = 0;
				clipActive = false;
				subCursor = 0;
				break;
			case 3:
				panelOpen = false;
				cursor = 0;
				clipActive = false;
				subCursor = 0;
				break;
			}
			break;
		case 3:
			switch (key) {
			case 0:
				if (subCursor > 0) {
					subCursor--;
				}
				break;
			case 1:
				if (subCursor < 4) {
					subCursor++;
				}
				break;
			case 2:
				panelOpen = false;
				cursor = 0;
				subCursor = 0;
				clipActive = false;
				break;
			case 3:
				panelOpen = false;
				cursor = 0;
				clipActive = false;
				subCursor = 0;
				break;
			}
			break;
		case 4:
			switch (key) {
			case 0:
				if (subCursor > 0) {
					subCursor--;
				}
				break;
			case 1:
				if (subCursor < 2) {
					subCursor++;
				}
				break;
			case 2:
				panelOpen = false;
				cursor = 0;
				clipActive = false;
				subCursor = 0;
				break;
			case 3:
				panelOpen = false;
				cursor = 0;
				clipActive = false;
				subCursor = 0;
				break;
			}
			break;
		case 5:
			// Rankings has a single page, so any key here, up and down included, closes the panel.
			panelOpen = false;
			clipActive = false;
			cursor = 0;
			subCursor = 0;
			break;
		}
	}

	/**
	 * Draws one menu frame: the background, the pulsing centre label with its neighbours above and
	 * below, and then any open panel.
	 */
	public void drawMainMenu() {
		// While clipActive is set and no panel is open, only the rectangle at 15,158 of size
		// 146x55 around the three labels (y 160, 175 and 190) is repainted; at all other times the
		// full 176x220 screen is.
		if (clipActive && cursor == 0) {
			graphics.setClip(15, 158, 146, 55);
		} else {
			graphics.setClip(0, 0, 176, 220);
		}
		graphics.drawImage(backgroundImage, 0, 0, 0);
		// After one full repaint with the carousel showing, later frames use the small clip.
		if (clipActive == false && cursor == 0) {
			clipActive = true;
		}
		// The colour is taken from brightness before it steps. The sequence of colours is 130, 140
		// … 180, 170 … 140 and then back to 130, a cycle of 10 frames.
		graphics.setColor(brightness, brightness, brightness);
		if (fadeDirection == 0) {
			brightness += 10;
			if (brightness >= 180) {
				fadeDirection = 1;
			}
		} else if (fadeDirection == 1) {
			brightness -= 10;
			if (brightness <= 130) {
				fadeDirection = 0;
			}
		}
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		// Centring: x is getWidth()/2 minus half the string width, measured with the same bold
		// medium font that was just set.
		graphics.drawString("< " + strings.getString(0, menuId) + " >",
				getWidth()
						/ 2
						- Font.getFont(Font.FACE_PROPORTIONAL,
								Font.STYLE_BOLD, Font.SIZE_MEDIUM)
								.stringWidth("< " + strings.getString(0, menuId)
										+ " >") / 2, 175, Graphics.TOP
						| Graphics.LEFT);
		// The neighbour labels use a fixed light gray; only the centre label pulses.
		graphics.setColor(0xd1d1d1);
		graphics.drawString(strings.getString(0, previousOption), getWidth() / 2
				- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
						Font.SIZE_MEDIUM)
						.stringWidth(strings.getString(0, previousOption)) / 2,
				160, Graphics.TOP | Graphics.LEFT);

		graphics.drawString(strings.getString(0, nextOption), getWidth() / 2
				- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
						Font.SIZE_MEDIUM).stringWidth(
						strings.getString(0, nextOption)) / 2, 190,
				Graphics.TOP | Graphics.LEFT);
		// Panels are chosen by comparing label text, not menuId: the labels of item 4 select about,
		// 3 help, 2 options and 5 rankings.
		if ((strings.getString(0, menuId)).compareTo(strings.getString(0, 4)) == 0
				&& panelOpen) {
			// Dims a 176x185 area starting at y 8 with the half-transparent buffer before the page
			// is drawn on top of it.
			graphics.drawRGB(pixelBuffer, 0, 176, 0, 8, 176, 185, true);
			drawAboutPage(subCursor);
		}
		if ((strings.getString(0, menuId)).compareTo(strings.getString(0, 3)) == 0
				&& panelOpen) {
			graphics.drawRGB(pixelBuffer, 0, 176, 0, 8, 176, 185, true);
			drawHelpPage(subCursor);
		}
		if ((strings.getString(0, menuId)).compareTo(strings.getString(0, 2)) == 0
				&& panelOpen) {
			graphics.drawRGB(pixelBuffer, 0, 176, 0, 8, 176, 185, true);
			drawOptionsPage(subCursor);
		}
		if ((strings.getString(0, menuId)).compareTo(strings.getString(0, 5)) == 0
				&& panelOpen) {
			graphics.drawRGB(pixelBuffer, 0, 176, 0, 8, 176, 185, true);
			drawRankingsPage(subCursor);
		}
		if (loading || !gameActive) {
			flushGraphics();
		}
	}

	/**
	 * Draws page paintSub 0 to 2 of the about panel, with text centred on the width or on x 88,
	 * half of 176. Page 0 has the downward triangle at the lower right, page 1 has both triangles
	 * and page 2 has the upward one, matching the pages reachable with down and up.
	 */
	public void drawAboutPage(int paintSub) {
		graphics.setColor(0xffffff);
		if (paintSub == 0) {
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			graphics.drawString(strings.getString(1, 0), getWidth() / 2
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(1, 0)) / 2, 25,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(strings.getString(2, 0), getWidth() / 2
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(2, 0)) / 2, 55,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(strings.getString(3, 0), getWidth() / 2
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(3, 0)) / 2, 70,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(strings.getString(4, 0), getWidth() / 2
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(4, 0)) / 2, 85,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(5, 0), getWidth() / 2
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(5, 0)) / 2, 100,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(strings.getString(6, 0), getWidth() / 2
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(6, 0)) / 2, 115,
					Graphics.TOP | Graphics.LEFT);

			// The four button images in a 2x2 block with a 16-pixel pitch.
			graphics.drawImage(buttonImage1, 75, 150, 0);
			graphics.drawImage(buttonImage2, 91, 150, 0);
			graphics.drawImage(buttonImage3, 75, 166, 0);
			graphics.drawImage(buttonImage4, 91, 166, 0);
			graphics.fillTriangle(168, 184, 159, 184, 163, 189);
		} else if (paintSub == 1) {
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			graphics.drawString(strings.getString(15, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(15, 0)) / 2, 15,
					Graphics.TOP | Graphics.LEFT);
			// Blue and white rows interleave by y: blue rows at 36, 66, 96, 126 and 171, white
			// rows at 51, 81, 111, 141 and 156.
			graphics.setColor(0x00a4ff);
			graphics.drawString(strings.getString(8, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(8, 0)) / 2, 36,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(strings.getString(9, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(9, 0)) / 2, 66,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(10, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(10, 0)) / 2, 96,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(109, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(109, 0)) / 2, 126,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(17, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(17, 0)) / 2, 171,
					Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0xffffff);
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			graphics.drawString(strings.getString(110, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(110, 0)) / 2, 51,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(111, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(111, 0)) / 2, 81,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(112, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(112, 0)) / 2, 111,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(117, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(117, 0)) / 2, 141,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(118, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(118, 0)) / 2, 156,
					Graphics.TOP | Graphics.LEFT);

			graphics.fillTriangle(168, 184, 159, 184, 163, 189);
			graphics.fillTriangle(168, 182, 159, 182, 163, 177);
		} else if (paintSub == 2) {
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			// The strings are not drawn in y order; colour groups them, with blue rows at y 8, 38,
			// 83, 113, 143 and 158 and white rows between them.
			graphics.setColor(0x00a4ff);
			graphics.drawString(strings.getString(11, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(11, 0)) / 2, 83,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(strings.getString(12, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(12, 0)) / 2, 113,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(14, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(14, 0)) / 2, 8,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(13, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(13, 0)) / 2, 38,
					Graphics.TOP | Graphics.LEFT);

			graphics.setColor(0xffffff);
			graphics.drawString(strings.getString(116, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(116, 0)) / 2, 23,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString(strings.getString(115, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(115, 0)) / 2, 53,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(7, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(7, 0)) / 2, 143,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(16, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(16, 0)) / 2, 158,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(58, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(58, 0)) / 2, 68,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(113, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(113, 0)) / 2, 98,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString(strings.getString(114, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(114, 0)) / 2, 128,
					Graphics.TOP | Graphics.LEFT);

			graphics.fillTriangle(168, 182, 159, 182, 163, 177);
		}
	}

	/**
	 * Draws page paintSub 0 to 4 of the help panel under a large-font title and a rule at y 35.
	 * Text rows are 15 pixels apart from y 40, and pages 1 to 3 add grids of button images on a
	 * 12-pixel pitch.
	 */
	public void drawHelpPage(int paintSub) {
		graphics.setColor(0xffffff);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		graphics.drawString(strings.getString(18, 0), 3, 15, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawLine(2, 35, 172, 35);

		// Only on the last page, one extra line is drawn in the large font before the font
		// switches to medium.
		if (paintSub == 4) {
			graphics.drawString(strings.getString(19, 0), getWidth() / 2
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_LARGE).stringWidth(
							strings.getString(19, 0)) / 2, 150,
					Graphics.TOP | Graphics.LEFT);
		}
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		if (paintSub == 0) {
			graphics.drawString(strings.getString(20, 0), 3, 40, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(21, 0), 3, 55, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(22, 0), 3, 70, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(23, 0), 3, 85, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(24, 0), 3, 100, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(25, 0), 3, 115, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(26, 0), 3, 130, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(27, 0), 3, 145, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(28, 0), 3, 160, Graphics.TOP
					| Graphics.LEFT);
			graphics.fillTriangle(168, 184, 159, 184, 163, 189);
		}
		if (paintSub == 1) {
			graphics.drawString(strings.getString(29, 0), 3, 40, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(30, 0), 3, 55, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(31, 0), 3, 70, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawImage(buttonImage1, 57, 95, 0);
			graphics.drawImage(buttonImage1, 57, 107, 0);
			graphics.drawImage(buttonImage2, 57, 119, 0);
			graphics.drawImage(buttonImage2, 57, 131, 0);
			graphics.drawImage(buttonImage3, 107, 95, 0);
			graphics.drawImage(buttonImage3, 107, 107, 0);
			graphics.drawImage(buttonImage3, 107, 119, 0);
			graphics.drawImage(buttonImage3, 107, 131, 0);
			graphics.drawString(strings.getString(101, 0), 3, 145, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(102, 0), 3, 160, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(103, 0), 3, 175, Graphics.TOP
					| Graphics.LEFT);
			graphics.fillTriangle(168, 182, 159, 182, 163, 177);
			graphics.fillTriangle(168, 184, 159, 184, 163, 189);
		}
		if (paintSub == 2) {
			graphics.drawString(strings.getString(32, 0), 3, 40, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(33, 0), 3, 55, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(34, 0), 3, 70, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(35, 0), 3, 85, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawImage(buttonImage1, 18, 115, 0);
			graphics.drawImage(buttonImage1, 18, 127, 0);
			graphics.drawImage(buttonImage1, 18, 139, 0);
			graphics.drawImage(buttonImage1, 18, 151, 0);
			graphics.drawImage(buttonImage1, 30, 115, 0);
			graphics.drawImage(buttonImage2, 30, 127, 0);
			graphics.drawImage(buttonImage3, 30, 139, 0);
			graphics.drawImage(buttonImage1, 30, 151, 0);
			graphics.drawImage(buttonImage1, 42, 115, 0);
			graphics.drawImage(buttonImage4, 42, 127, 0);
			graphics.drawImage(buttonImage2, 42, 139, 0);
			graphics.drawImage(buttonImage1, 42, 151, 0);
			graphics.drawImage(buttonImage1, 54, 115, 0);
			graphics.drawImage(buttonImage1, 54, 127, 0);
			graphics.drawImage(buttonImage1, 54, 139, 0);
			graphics.drawImage(buttonImage1, 54, 151, 0);

			graphics.drawImage(buttonImage1, 112, 115, 0);
			graphics.drawImage(buttonImage2, 112, 127, 0);
			graphics.drawImage(buttonImage2, 112, 139, 0);
			graphics.drawImage(buttonImage1, 112, 151, 0);
			graphics.drawImage(buttonImage2, 124, 115, 0);
			graphics.drawImage(buttonImage2, 124, 127, 0);
			graphics.drawImage(buttonImage2, 124, 139, 0);
			graphics.drawImage(buttonImage2, 124, 151, 0);
			graphics.drawImage(buttonImage2, 136, 115, 0);
			graphics.drawImage(buttonImage2, 136, 127, 0);
			graphics.drawImage(buttonImage2, 136, 139, 0);
			graphics.drawImage(buttonImage2, 136, 151, 0);
			graphics.drawImage(buttonImage4, 148, 115, 0);
			graphics.drawImage(buttonImage2, 148, 127, 0);
			graphics.drawImage(buttonImage2, 148, 139, 0);
			graphics.drawImage(buttonImage3, 148, 151, 0);
			graphics.fillTriangle(168, 182, 159, 182, 163, 177);
			graphics.fillTriangle(168, 184, 159, 184, 163, 189);
		}
		if (paintSub == 3) {
			graphics.drawImage(buttonImage1, 9, 50, 0);
			graphics.drawImage(buttonImage1, 9, 62, 0);
			graphics.drawImage(buttonImage1, 9, 74, 0);
			graphics.drawImage(buttonImage1, 9, 86, 0);
			graphics.drawImage(buttonImage2, 21, 50, 0);
			graphics.drawImage(buttonImage2, 21, 62, 0);
			graphics.drawImage(buttonImage2, 21, 74, 0);
			graphics.drawImage(buttonImage2, 21, 86, 0);
			graphics.drawImage(buttonImage1, 33, 50, 0);
			graphics.drawImage(buttonImage1, 33, 62, 0);
			graphics.drawImage(buttonImage1, 33, 74, 0);
			graphics.drawImage(buttonImage1, 33, 86, 0);
			graphics.drawImage(buttonImage2, 45, 50, 0);
			graphics.drawImage(buttonImage2, 45, 62, 0);
			graphics.drawImage(buttonImage2, 45, 74, 0);
			graphics.drawImage(buttonImage2, 45, 86, 0);

			graphics.drawImage(buttonImage3, 65, 50, 0);
			graphics.drawImage(buttonImage2, 65, 62, 0);
			graphics.drawImage(buttonImage3, 65, 74, 0);
			graphics.drawImage(buttonImage2, 65, 86, 0);
			graphics.drawImage(buttonImage3, 77, 50, 0);
			graphics.drawImage(buttonImage2, 77, 62, 0);
			graphics.drawImage(buttonImage3, 77, 74, 0);
			graphics.drawImage(buttonImage2, 77, 86, 0);
			graphics.drawImage(buttonImage3, 89, 50, 0);
			graphics.drawImage(buttonImage2, 89, 62, 0);
			graphics.drawImage(buttonImage3, 89, 74, 0);
			graphics.drawImage(buttonImage2, 89, 86, 0);
			graphics.drawImage(buttonImage3, 101, 50, 0);
			graphics.drawImage(buttonImage2, 101, 62, 0);
			graphics.drawImage(buttonImage3, 101, 74, 0);
			graphics.drawImage(buttonImage2, 101, 86, 0);

			graphics.drawImage(buttonImage2, 121, 50, 0);
			graphics.drawImage(buttonImage2, 121, 62, 0);
			graphics.drawImage(buttonImage2, 121, 74, 0);
			graphics.drawImage(buttonImage2, 121, 86, 0);
			graphics.drawImage(buttonImage2, 133, 50, 0);
			graphics.drawImage(buttonImage2, 133, 62, 0);
			graphics.drawImage(buttonImage2, 133, 74, 0);
			graphics.drawImage(buttonImage2, 133, 86, 0);
			graphics.drawImage(buttonImage2, 145, 50, 0);
			graphics.drawImage(buttonImage2, 145, 62, 0);
			graphics.drawImage(buttonImage2, 145, 74, 0);
			graphics.drawImage(buttonImage2, 145, 86, 0);
			graphics.drawImage(buttonImage2, 157, 50, 0);
			graphics.drawImage(buttonImage2, 157, 62, 0);
			graphics.drawImage(buttonImage2, 157, 74, 0);
			graphics.drawImage(buttonImage2, 157, 86, 0);
			graphics.drawString(strings.getString(36, 0), 3, 120, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(37, 0), 3, 135, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawImage(buttonImage4, 57, 123, 0);
			graphics.drawString(strings.getString(38, 0), 3, 150, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(39, 0), 3, 165, Graphics.TOP
					| Graphics.LEFT);
			graphics.fillTriangle(168, 182, 159, 182, 163, 177);
			graphics.fillTriangle(168, 184, 159, 184, 163, 189);
		}
		if (paintSub == 4) {
			graphics.drawString(strings.getString(40, 0), 3, 40, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(41, 0), 3, 55, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(42, 0), 3, 70, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(43, 0), 3, 85, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(104, 0), 3, 100, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(119, 0), 3, 115, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(strings.getString(44, 0), 88
					- Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM).stringWidth(
							strings.getString(44, 0)) / 2, 135,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(buttonImage1, 44, 173, 0);
			graphics.drawImage(buttonImage2, 70, 173, 0);
			graphics.drawImage(buttonImage3, 96, 173, 0);
			graphics.drawImage(buttonImage4, 122, 173, 0);
			// The last page shows only an upward triangle, 6 pixels further left than on the other
			// pages.
			graphics.fillTriangle(162, 182, 153, 182, 157, 177);
		}
	}

	/**
	 * Every row is first drawn in white, then the selected row is drawn again over it in the
	 * pulsing gray. The music row shows label 46 when off and 47 when on. The third row reads
	 * column language of entry 50 instead of column 0.
	 */
	public void drawOptionsPage(int paintSub) {
		graphics.setColor(0xffffff);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		graphics.drawString(strings.getString(45, 0), 3, 15, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawLine(2, 35, 172, 35);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		if (!soundOn) {
			graphics.drawString(strings.getString(46, 0), 3, 50, Graphics.TOP
					| Graphics.LEFT);
		} else {
			graphics.drawString(strings.getString(47, 0), 3, 50, Graphics.TOP
					| Graphics.LEFT);
		}
		if (timerOn) {
			graphics.drawString(strings.getString(48, 0), 3, 70, Graphics.TOP
					| Graphics.LEFT);
		} else {
			graphics.drawString(strings.getString(49, 0), 3, 70, Graphics.TOP
					| Graphics.LEFT);
		}
		graphics.drawString(strings.getString(50, language), 3, 90,
				Graphics.TOP | Graphics.LEFT);
		if (paintSub == 0) {
			graphics.setColor(brightness, brightness, brightness);
			if (!soundOn) {
				graphics.drawString(strings.getString(46, 0), 3, 50,
						Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawString(strings.getString(47, 0), 3, 50,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		if (paintSub == 1) {
			graphics.setColor(brightness, brightness, brightness);
			if (timerOn) {
				graphics.drawString(strings.getString(48, 0), 3, 70,
						Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawString(strings.getString(49, 0), 3, 70,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		if (paintSub == 2) {
			graphics.setColor(brightness, brightness, brightness);
			graphics.drawString(strings.getString(50, language), 3, 90,
					Graphics.TOP | Graphics.LEFT);
		}
		// The same 2x2 button block as on about page 0.
		graphics.drawImage(buttonImage1, 75, 150, 0);
		graphics.drawImage(buttonImage2, 91, 150, 0);
		graphics.drawImage(buttonImage3, 75, 166, 0);
		graphics.drawImage(buttonImage4, 91, 166, 0);
	}

	/**
	 * Draws the rankings panel: headings, the three stored scores and, for each score, a badge
	 * sprite cut into 34x32 frames with frame 8 shown. The three badge images are read from
	 * resources again on every frame while this panel is open.
	 */
	public void drawRankingsPage(int paintSub) {
		graphics.setColor(0xffffff);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		graphics.drawString(strings.getString(54, 0), 3, 15, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawLine(2, 35, 172, 35);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		graphics.drawString(strings.getString(55, 0), 3, 40, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawString(strings.getString(57, 0), 99, 40, Graphics.TOP
				| Graphics.LEFT);
		// Scores are shown exactly as stored. Rows are 40 pixels apart at y 55, 95 and 135, and
		// each badge sits 3 pixels lower, at y 58, 98 and 138.
		graphics.drawString("1st @ " + firstPlace, 3, 55, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawString("2nd @ " + secondPlace, 3, 95, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawString("3rd @ " + thirdPlace, 3, 135, Graphics.TOP
				| Graphics.LEFT);
		try {
			levelBox = loadSprite("/lbox" + firstBadge + ".png",
					34, 32);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		levelBox.setFrame(8);
		levelBox.setPosition(118, 58);
		levelBox.paint(graphics);
		try {
			levelBox = loadSprite("/lbox" + secondBadge + ".png",
					34, 32);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		levelBox.setFrame(8);
		levelBox.setPosition(118, 98);
		levelBox.paint(graphics);
		try {
			levelBox = loadSprite("/lbox" + thirdBadge + ".png",
					34, 32);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		levelBox.setFrame(8);
		levelBox.setPosition(118, 138);
		levelBox.paint(graphics);
		graphics.drawImage(buttonImage1, 58, 175, 0);
		graphics.drawImage(buttonImage2, 78, 175, 0);
		graphics.drawImage(buttonImage3, 98, 175, 0);
		graphics.drawImage(buttonImage4, 118, 175, 0);
	}

	/**
	 * Clears the whole screen to black, draws the midlet's logo and flushes at once, because the
	 * caller then busy-waits without drawing. The colour and large font set afterwards stay on the
	 * shared Graphics.
	 */
	public void showLoadingScreen() {
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(0xbfbfbf);
		graphics.drawImage(midlet.logoImage, 38, 89, 0);
		flushGraphics();
		graphics.setColor(0x949494);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
	}

	/**
	 * Throws IOException when the image resource cannot be read; every caller catches it.
	 */
	private AnimatedSprite loadSprite(String imagePath, int frameWidth,
			int frameHeight) throws IOException {
		Image image = Image.createImage(imagePath);
		AnimatedSprite sprite = new AnimatedSprite(image, frameWidth,
				frameHeight);
		return sprite;
	}

	/**
	 * First opens "rank_db" without creating it. If that throws, as it does when the store does
	 * not exist yet, the store is created as private and storeCreated is set. If creation also
	 * fails, recordStore stays null and each later record method ends in its own catch block.
	 */
	public void openRecordStore() {
		try {
			recordStore = RecordStore.openRecordStore("rank_db", false);
			storeCreated = false;
		} catch (Exception e) {
			try {
				recordStore = RecordStore.openRecordStore("rank_db", true,
						RecordStore.AUTHMODE_PRIVATE, false);
				storeCreated = true;
			} catch (Exception e1) {
				System.out.println("Error in writing recordstore...");
			}
			System.out.println("Writing recordstore...");
		}
	}

	/**
	 * Settings go into record 1 as text such as "1|0|2|": the sound flag, the timer flag, then
	 * language. The length passed is the string length, which equals the byte count because every
	 * character is an ASCII digit or '|'.
	 */
	public void saveSettings() {
		// Each flag becomes the digit 1 or 0, so the record holds only ASCII text.
		int soundValue = 0;
		int timerValue = 0;
		if (soundOn) {
			soundValue = 1;
		}
		if (timerOn) {
			timerValue = 1;
		}
		try {
			recordStore.setRecord(1, (soundValue + "|" + timerValue + "|"
					+ language + "|").getBytes(), 0, (soundValue + "|"
					+ timerValue + "|" + language + "|").length());
			// Closes the store after writing; in this class it is called only on the exit path,
			// just before destroyApp.
			recordStore.closeRecordStore();
		} catch (Exception e) {
			System.err.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Appends a record made of the string's bytes in the platform default encoding, and the store
	 * assigns the next id. Errors are printed and the record is skipped.
	 */
	public void addRecord(String string) {
		byte[] bytes = string.getBytes();
		try {
			recordStore.addRecord(bytes, 0, bytes.length);
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * This runs only for a store that openRecordStore has just created. On a fresh store addRecord
	 * hands out ids 1, 2, 3, 4 in call order, which is the layout loadRecord, saveSettings and
	 * saveRecord expect. Record 1 is "sound|timer|language|" and records 2..4 are
	 * "score|badge|". For example, "500000|2|" gives firstPlace "500000" and firstBadge 2.
	 */
	public void initRecords() {
		if (storeCreated) {
			// Default settings: sound on, timer on, language 0.
			addRecord("1|" + "1" + "|" + 0 + "|");
			addRecord("500000" + "|" + 2 + "|");
			addRecord("300000" + "|" + 1 + "|");
			addRecord("100000" + "|" + 3 + "|");
		}
	}

	/**
	 * recordId is zero-based and becomes the store id by adding 1. Fields end at each '|' and are
	 * counted from 0. Trace for "1|1|0|": at c=0 the next '|' is at 1, giving "1". c jumps to 1
	 * and the loop's c++ makes it 2, so the next field "1" ends at 3. "0" then ends at 5 and sets
	 * language 0. c reaches 6 and the loop stops.
	 */
	public void loadRecord(int recordId) {
		try {
			byte[] record = new byte[50];
			int counter = 0;
			String tempString = new String();
			recordId++;
			// When the record is longer than 50 bytes, the buffer is replaced by one of exactly
			// the record's size.
			if (recordStore.getRecordSize(recordId) > record.length) {
				record = new byte[recordStore.getRecordSize(recordId)];
			}
			// getRecord returns the number of bytes it copied, and only that many bytes become the
			// string.
			int output = recordStore.getRecord(recordId, record, 0);
			tempString = new String(record, 0, output);
			int c;
			for (c = 0; c < tempString.length(); c++) {
				// If the last field has no trailing '|', indexOf returns -1 and substring throws;
				// the catch below ends parsing and keeps the fields already set.
				int matcher = tempString.indexOf("|", c);
				String substring = tempString.substring(c, matcher);
				c = matcher;
				if (counter == 0) {
					if (recordId == 1
							&& substring.compareTo("1") == 1) {
						soundOn = true;
					} else if (recordId == 1
							&& substring.compareTo("0") == 0) {
						soundOn = false;
					} else if (recordId == 2) {
						firstPlace = substring;
					} else if (recordId == 3) {
						secondPlace = substring;
					} else if (recordId == 4) {
						thirdPlace = substring;
					}
				} else if (counter == 1) {
					if (recordId == 1
							&& substring.compareTo("1") == 1) {
						timerOn = true;
					} else if (recordId == 1
							&& substring.compareTo("0") == 0) {
						timerOn = false;
					} else if (recordId == 2) {
						// A non-numeric badge throws NumberFormatException, which the catch below
						// handles, and any later fields go unread.
						firstBadge = Integer.parseInt(substring);
					} else if (recordId == 3) {
						secondBadge = Integer.parseInt(substring);
					} else if (recordId == 4) {
						thirdBadge = Integer.parseInt(substring);
					}
				} else if (counter == 2) {
					// Any record with a third field sets language here, not only record 1; in the
					// seeded layout only record 1 has a third field.
					language = Integer.parseInt(substring);
				}
				counter++;
			}
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * Writes "score|badge|" to the store id exactly as given (2, 3 or 4 for the rankings), unlike
	 * loadRecord's zero-based index. The length passed is the string length, so score must encode
	 * to one byte per character.
	 */
	public void saveRecord(int recordId, String score, int badgeId) {
		try {
			recordStore.setRecord(recordId,
					(score + "|" + badgeId + "|").getBytes(), 0,
					(score + "|" + badgeId + "|").length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
