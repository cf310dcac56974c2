/*
 * Runs a full-screen game canvas as a state machine. The static currentState byte picks what paint
 * draws on each frame and how keyPressed reacts. setState records the previous state and zeroes
 * frameCounter, which each state then reuses as its timer, menu cursor or page number. Most
 * screens move forward on their own: paint keeps calling their draw routine, which counts frames
 * and calls setState once a threshold passes. Sprites and text queued through Draw are sorted by
 * key and drawn by flushDrawQueue at the end of every paint. Gameplay itself is delegated to the
 * GameWorld built in the constructor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas
{
	public static byte unusedByte = 0;
	public static final int screenWidth = 176;
	public static final int screenHeight = 208;
	protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final int keyLeft = -1;
	public static final int keyRight = -6;
	public static final int keyUp = -2;
	public static final int keyDown = -5;
	public static final int keySoftLeft = -22;
	public static final int keySoftRight = -21;
	public static final int keySelect = -20;
	public static final byte key0 = 48;
	public static final byte key1 = 49;
	public static final byte key2 = 50;
	public static final byte key3 = 51;
	public static final byte key4 = 52;
	public static final byte key5 = 53;
	public static final byte key6 = 54;
	public static final byte key7 = 55;
	public static final byte key8 = 56;
	public static final byte key9 = 57;
	public static final byte KEY_STAR = 42;
	public static final byte keyPound = 35;
	protected static final byte stateSplashFirst = -3;
	protected static final byte stateSplashSecond = -2;
	protected static final byte stateSplashLast = -1;
	protected static final byte stateMenu = 0;
	protected static final byte stateLevelIntro = 1;
	protected static final byte stateMainMenu = 2;
	protected static final byte stateGameMenu = 3;
	protected static final byte stateSettings = 4;
	protected static final byte stateHelp = 5;
	protected static final byte stateAbout = 6;
	protected static final byte statePlay = 7;
	protected static final byte stateRetryMenu = 8;
	protected static final byte statePause = 9;
	protected static final byte stateDialogue = 10;
	protected static final byte stateWorldView = 11;
	protected static final byte stateFade = 13;
	protected static final byte stateFadeIn = 14;
	protected static final byte stateFadeOut = 15;
	protected static final byte stateWalkIn = 16;
	protected static final byte stateVictory = 17;
	protected static final byte stateCleared = 18;
	protected static final byte stateEnding = 19;
	protected static final byte stateContinue = 20;
	protected static final byte stateExit = 21;
	protected static final byte stateStory = 22;
	/**
	 * Starts on the first splash screen, so the first paints step through the three splash images
	 * before the main menu.
	 */
	static byte currentState = stateSplashFirst;
	static byte previousState = stateSplashFirst;
	/**
	 * Shared by every state: a frame timer in splash, fade and dialogue screens, the cursor in
	 * menus, and the page number in help.
	 */
	static int frameCounter = 0;
	static int pendingValue = 0;
	static boolean enabled = true;
	public static int frameTotal = 0;
	public static boolean paused = false;
	public static boolean unusedFlag = false;
	GameWorld game;
	static MainCanvas instance;
	/**
	 * upSelected and downSelected choose whether the left or right arrow sprite in the menus is
	 * drawn highlighted; the Up and Down keys set them.
	 */
	boolean upSelected;
	boolean downSelected;
	/**
	 * Each row is a four-number region passed to Draw.drawSprite. The menus pick the label at the
	 * cursor from rows 0-5, the left arrow from row 6 or highlighted row 8, and the right arrow
	 * from row 7 or highlighted row 9.
	 */
	short[][] menuRegions = new short[][] {
		{
			0, 0, 40, 11
		}, {
			0, 22, 40, 11
		}, {
			0, 11, 40, 11
		}, {
			0, 33, 40, 11
		}, {
			0, 44, 40, 11
		}, {
			0, 55, 40, 11
		}, {
			0, 66, 8, 8
		}, {
			9, 66, 8, 8
		}, {
			20, 67, 6, 6
		}, {
			27, 67, 6, 6
		}
	};
	byte[][] glyphRects = new byte[][] {
		{
			0, 0, 44, 13
		}, {
			44, 0, 32, 13
		}, {
			0, 13, 33, 24
		}, {
			33, 13, 41, 19
		}, {
			0, 37, 30, 19
		}, {
			77, 0, 9, 15
		}, {
			74, 17, 21, 15
		}, {
			33, 32, 30, 15
		}, {
			64, 32, 26, 14
		}, {
			71, 46, 24, 13
		}, {
			57, 46, 13, 13
		}, {
			34, 50, 7, 7
		}
	};
	byte[][] iconRects = new byte[][] {
		{
			0, 0, 11, 21
		}, {
			12, 0, 8, 21
		}, {
			21, 0, 2, 21
		}, {
			0, 21, 15, 15
		}, {
			15, 22, 9, 9
		}
	};
	short[][] shapeRects = new short[][] {
		{
			43, 121, 11, 0
		}, {
			29, 128, 10, 1
		}, {
			6, 137, 6, 0
		}, {
			-12, 155, 9, 1
		}, {
			30, 162, 1, 1
		}, {
			63, 157, 3, 1
		}, {
			95, 152, 2, 1
		}, {
			122, 143, 0, 1
		}, {
			146, 128, 4, 1
		}, {
			156, 92, 7, 1
		}, {
			143, 78, 5, 1
		}
	};
	short[][] pathTable = new short[][] {
		{
			141, 93, 10, 0
		}, {
			150, 108, 6, 1
		}, {
			134, 119, 1, 0
		}, {
			87, 115, 3, 0
		}, {
			58, 120, 2, 0
		}, {
			25, 111, 0, 0
		}, {
			10, 101, 4, 0
		}, {
			0, 67, 7, 0
		}, {
			21, 53, 5, 0
		}, {
			-100, -100, 11, 0
		}, {
			-100, -100, 11, 0
		}
	};
	short[][] animTable = new short[][] {
		{
			86, 17, 0, 0, 0
		}, {
			88, 17, 1, 0, 1
		}, {
			91, 17, 2, 0, -1
		}, {
			88, 17, 1, 1, -1
		}, {
			87, 17, 0, 1, 1
		}, {
			88, 17, 1, 1, 0
		}, {
			91, 17, 2, 0, -1
		}, {
			88, 17, 1, 0, 1
		}, {
			86, 17, 0, 0, 0
		}, {
			87, 17, 1, 1, 1
		}, {
			86, 17, 0, 1, 0
		}
	};
	short[][] layoutTable = new short[][] {
		{
			84, 10, 3
		}, {
			87, 13, 4
		}
	};
	int unusedCounter;
	int accumulator;
	short[] tileFlags = new short[] {
		1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1
	};
	int scrollPos;
	/**
	 * A null value means the scroll text is not built yet; drawStory fills it on first use and
	 * sets it back to null when the scroll ends.
	 */
	String[] storyLines = null;
	/**
	 * Index of the first 7-character chunk shown in the paged dialogue layout; it is reset while
	 * the box opens and advanced by key 5.
	 */
	byte pageIndex;
	byte dialogueId;
	String[] currentLines;
	/**
	 * True while the dialogue box is closing; drawDialogue then shrinks the box and returns to
	 * play after four frames.
	 */
	boolean transitioning = false;
	/**
	 * True selects the layout with the whole text plus a two-choice row toggled by Up and Down.
	 * False selects paging through 7-character chunks. Every shown dialogueId sets it false.
	 */
	boolean singleLine = true;
	byte choiceIndex;
	
	private static final String[] creditLines = {
		"示例公司代理发行",
		"发行商网站：",
		"http://publisher.example",
		"客服电话：000-00000000",
		"客服邮箱：",
		"support@publisher.example",
		"开发:示例工作室",
		"www.developer.example"
	};

	static final String[] helpLines = {
		"方向键左右:移动",
		"空中按方向键下:下落",
		"方向键上:原地跳",
		"跳起后按方向键上:",
		"浮在空中",
		"数字键5:攻击/对话"
	};
	
	/**
	 * Computed in drawHelp and read by the Down-key bound in keyPressed, so help must be painted
	 * once before paging works.
	 */
	private int helpPageCount;
	
	int soundOption = 0;
	/**
	 * Set by showNotify so that one play frame is painted behind the pause text before the state
	 * drops back to pause.
	 */
	boolean resumeAfterShow = false;

	public MainCanvas()
	{
		setFullScreenMode(true);
		instance = this;
		game = new GameWorld();
	}

	/**
	 * Callers rely on the zeroed frameCounter: every timed screen starts counting from 0, and
	 * every menu opens with its cursor on the first item.
	 */
	public static void setState(byte state)
	{
		frameCounter = 0;
		previousState = currentState;
		currentState = state;
	}

	private void drawHeader()
	{
		Draw.drawSprite(29, Camera.cameraX, Camera.cameraY, 20, (byte)0, 0);
	}

	/**
	 * The label for cursor 0-3 is drawn at x 68, flanked by the arrows at x 50 and 118, all at y
	 * 184 (0xb8).
	 */
	private void drawMenuButtons(Graphics g)
	{
		fillBackground(g, 0);
		byte menuLabels[] = {
			0, 1, 2, 3
		};
		drawHeader();
		Draw.drawSprite(30, 68, 0xb8, menuRegions[menuLabels[frameCounter]], 36, (byte)0, 101);
		Draw.drawSprite(30, 50, 0xb8, menuRegions[upSelected ? 8 : 6], 36, (byte)0, 101);
		Draw.drawSprite(30, 118, 0xb8, menuRegions[downSelected ? 9 : 7], 36, (byte)0, 101);
	}

	/**
	 * Same layout as drawMenuButtons but offset by the camera, because paint has translated
	 * Graphics by the negative camera position. Cursor items 0 and 2 use labels 4 and 5.
	 */
	private void drawMenuButtonsAt(Graphics g, int x, int y)
	{
		fillBackground(g, 0);
		drawHeader();
		byte menuLabels[] = {
			4, 1, 5, 3
		};
		Draw.drawSprite(30, (x + 88) - 20, y + 0xb8, menuRegions[menuLabels[frameCounter]], 36, (byte)0, 101);
		Draw.drawSprite(30, ((x + 88) - 30) - 8, y + 0xb8, menuRegions[upSelected ? 8 : 6], 36, (byte)0, 101);
		Draw.drawSprite(30, (x + 88) + 30, y + 0xb8, menuRegions[downSelected ? 9 : 7], 36, (byte)0, 101);
	}

	/**
	 * Filling at the camera origin covers exactly the visible screen whether or not Graphics was
	 * translated by the negative camera offset.
	 */
	public void fillBackground(Graphics g, int i)
	{
		g.setColor(i);
		g.fillRect(Camera.cameraX, Camera.cameraY, screenWidth, screenHeight);
	}

	private void drawVictory()
	{
		// Runs for 25 frames. The text slides down 5 pixels per frame and stops at y 104, reached
		// on frame 21 (105 capped to 104).
		if(++frameCounter > 25)
		{
			setState(stateMainMenu);
		} else
		{
			Draw.drawText((byte)4, "\u606D\u559C\u901A\u5173", 88, Math.min(frameCounter * 5, 104), 17, 0x123456, 0);
		}
	}

	/**
	 * The image is shown for frames 1-14 and centred (anchor 1|2 is HCENTER|VCENTER). On frame 15
	 * a simulated key press releases it and moves to the next splash.
	 */
	private void drawSplash(Graphics g, int type)
	{
		Image img = null;
		switch(type)
		{
		case stateSplashSecond:
			img = Draw.loadImage(37);
			break;

		case stateSplashFirst:
			img = Draw.loadImage(31);
			break;

		case stateSplashLast:
			img = Draw.loadImage(9);
			break;
		}
		if(++frameCounter < 15)
		{
			fillBackground(g, 0xffffff);
			g.drawImage(img, 88, 0x68, 1 | 2);
		} else
		{
			keyPressed(key0);
		}
	}

	protected void paint(Graphics g)
	{
		// Large font is the default; routines that need another size set it themselves.
		g.setFont(largeFont);
		switch(currentState)
		{
		case stateSplashFirst:
			drawSplash(g, stateSplashFirst);
			break;

		case stateSplashSecond:
			drawSplash(g, stateSplashSecond);
			break;

		case stateSplashLast:
			drawSplash(g, stateSplashLast);
			break;

		// Each main-menu frame resets the camera and sets stage 0 and progress 1, so starting a
		// game always begins from the first stage. Writing previousState here lets Help and About
		// return to this menu.
		case stateMainMenu:
			Camera.setPosition(0, 0);
	        previousState = stateMainMenu;
	        fillBackground(g, 0);
	        drawMenuButtons(g);
	        game.stage = 0;
	        game.progress = 1;
			break;

		case stateLevelIntro:
			drawLevelIntro(g);
			break;

		case stateGameMenu:
			// Overwriting previousState each frame is what lets keyPressed tell the in-game menu
			// from the main menu.
			previousState = stateGameMenu;
			g.translate(-Camera.cameraX, -Camera.cameraY);
			drawMenuButtonsAt(g, Camera.cameraX, Camera.cameraY);
			break;

		case stateFadeOut:
			drawSceneFade(g);
			break;

		case statePause:
			g.setColor(0xffffff);
			g.drawString("暂     停", 88, 0x68, 16 | 1);
			resumeAfterShow = false;
			break;

		case stateSettings:
			g.translate(-Camera.cameraX, -Camera.cameraY);
			fillBackground(g, 0);
			drawSettings(g);
			break;

		case stateExit:
			fillBackground(g, 0);
			drawCredits(g);
			break;

		case stateHelp:
			g.translate(-Camera.cameraX, -Camera.cameraY);
			fillBackground(g, 0);
			drawHelp(g);
			break;

		case stateAbout:
			fillBackground(g, 0);
			drawAbout(g);
			break;

		case stateDialogue:
			game.paintWorld(g, true);
			drawDialogue(g, Camera.cameraX, Camera.cameraY - 8);
			frameTotal++;
			break;

		case stateCleared:
			fillBackground(g, 0);
			drawVictory();
			break;

		// Game logic advances only through this call, so gameplay speed follows the paint rate.
		case statePlay:
			previousState = statePlay;
			game.updateAll();
			game.paintWorld(g, true);
			game.paintEffects(g);
			if(game.stage == 3)
			{
				game.paintTimer();
			}
			frameTotal++;
			// Set by showNotify: this frame is drawn, then the state goes straight back to pause
			// without resetting frameCounter.
			if(resumeAfterShow)
			{
				currentState = statePause;
			}
			break;

		case stateContinue:
			fillBackground(g, 0);
			drawContinuePrompt(g);
			game.progress = 1;
			break;

		case stateWorldView:
			game.paintWorld(g, false);
			frameTotal++;
			break;

		case stateStory:
			drawStory(g, true);
			break;

		case stateFadeIn:
			game.paintWorld(g, false);
			drawSplitFade(g);
			break;

		case stateWalkIn:
			drawWalkIn(g);
			break;

		case stateEnding:
			game.updateAll();
			game.paintWorld(g, true);
			tickFalling();
			break;

		// These states draw nothing except what is already queued in Draw; 12 has no named
		// constant.
		case stateMenu:
		case stateRetryMenu:
		case 12:
		case stateFade:
		case stateVictory:
		default:
			break;
		}
		// Runs for every state, so anything queued during this frame is drawn and the queue is
		// emptied.
		flushDrawQueue(g);
	}

	public void drawContinuePrompt(Graphics g)
	{
		g.translate(-Camera.cameraX, -Camera.cameraY);
		Draw.drawText(g, "是否继续游戏", Camera.cameraX + 88, 50 + Camera.cameraY, 17, 0xffffff);
		Draw.drawText(g, "是", Camera.cameraX + 88, 80 + Camera.cameraY, 17, 0xffffff);
		Draw.drawText(g, "否", Camera.cameraX + 88, 100 + Camera.cameraY, 17, 0xffffff);
		// The cursor y of 85 + 20 * frameCounter lines up with the options at 80 and 100, for
		// cursor values 0 and 1.
		Draw.drawSprite(21, Camera.cameraX + 50, 85 + (20 * frameCounter) + Camera.cameraY, 20, (byte)1, 10);
	}

	public void tickFalling()
	{
		// During the ending, a player in state 0 or 9 is pushed into state 1 with controls
		// unlocked. After 20 frames the scene fades out.
		if(game.player.playerState == 0 || game.player.playerState == 9)
		{
			game.player.controlsLocked = false;
			game.player.setState((byte)1);
		}
		if(++frameCounter == 20)
		{
			setState(stateFadeOut);
		}
	}

	private void drawWalkIn(Graphics g)
	{
		// Keeps the player in state 21 until its stateTimer passes 30. It then switches to state 9
		// and opens the dialogue for the current stage.
		game.player.controlsLocked = false;
		if(game.player.playerState != 21)
		{
			game.player.setState((byte)21);
		}
		if(game.player.stateTimer > 30)
		{
			game.player.setState((byte)9);
			setState(stateDialogue);
			game.startDialogue(game.stage);
		}
		game.player.updateAnim();
		Camera.setPosition(0, Camera.cameraY);
		game.paintWorld(g, true);
	}

	public void drawStory(Graphics g, boolean start)
	{
		fillBackground(g, 0);
		g.setColor(0xffffff);
		g.setFont(smallFont);
		if(storyLines == null)
		{
			if(start)
			{
				storyLines = new String[] {
					"在艾泽拉斯大陆上的",
					"一个小村庄，主人公",
					"玛法里奥过着自己快",
					"乐的童年,忽然有一",
					"天一个神秘军团来到",
					"了这里,这就是黑暗",
					"的燃烧军团,他们需",
					"要大量的鲜血召唤恐",
					"怖的恶魔萨格拉斯,",
					"全村的人无一幸免除",
					"了玛法里奥....",
					"为了所有无辜死去的人，",
					"为了父母的仇，为了",
					"阻止燃烧军团的野心，",
					"他决定出发寻找燃烧",
					"军团和恶魔萨格拉斯,",
					"并用自己所有的力量",
					"去消灭他们,艰辛的",
					"旅程才刚刚开始...."
				};
			} else
			{
				storyLines = new String[] {
					"燃烧军团终于被打败了",
					"玛法里奥为他的父母",
					"和无辜的人报了仇",
					"艾泽拉斯大陆又恢复了和平"
				};
			}
		}
		// The text starts at y 198 and rises 2 pixels per frame. With the 19 opening lines the
		// test fails once frameCounter reaches 188 + 380 = 568, after 284 frames.
		if(188 - frameCounter + (20 * storyLines.length) > 0)
		{
			for(int i = 0; i < storyLines.length; i++)
			{
				g.drawString(storyLines[i], 88, (198 - frameCounter) + (i * 20), 1 | 16);
			}

			frameCounter += 2;
		} else
		{
			storyLines = null;
			if(start)
			{
				// The synthetic key press makes the keyPressed handler for the story state move on
				// to the level intro; any real key skips the scroll the same way.
				keyPressed(keySoftLeft);
			}
		}
		g.setColor(0);
		// The black bars over the top and bottom 30 pixels mask lines as they enter and leave.
		g.fillRect(0, 0, 176, 30);
		g.fillRect(0, 178, 176, 30);
	}

	private void drawLevelIntro(Graphics g)
	{
		fillBackground(g, 0);
		String levelstr = "第   " + (game.stage + 1) + "   关";
		Draw.drawText(g, levelstr, Camera.cameraX + 88, 75 + Camera.cameraY, 17, 0xffffff);
		Draw.drawText(g, "加载中", Camera.cameraX + 88, 105 + Camera.cameraY, 17, 0xffffff);
		// The loading text is painted on frames 0 and 1 before the blocking level reset and image
		// loads run on frame 2.
		if(frameCounter == 2)
		{
			game.resetLevel();
			Draw.loadImage(24);
			Draw.loadImage(33);
			Draw.loadImage(5);
			Draw.loadImage(14);
			setState(stateFadeIn);
		}
		frameCounter++;
	}

	private void drawDialogue(Graphics g, int xShift, int yShift)
	{
		g.setFont(smallFont);
		if(!transitioning)
		{
			if(frameCounter < 4)
			{
				// During frames 0-3 the box grows 10 pixels in height per frame; from frame 4 it
				// is drawn at its full 40 pixels.
				drawFramedBox(g, xShift, (yShift + 208) - 8 - (8 * frameCounter), 175, 10 * frameCounter);
				pageIndex = 0;
				choiceIndex = 0;
			} else
			{
				drawFramedBox(g, xShift, (yShift + 208) - 8 - 32, 175, 40);
				switch(dialogueId)
				{
				case 0: // '\0'
					singleLine = false; 
					currentLines = new String[] {
						"我,玛法里奥以上帝的名义起誓,一定要消灭燃烧军团!!!"
					};
					break;

				case 1: // '\001'
					singleLine = false;
					currentLines = new String[] {
						"穿过这个山洞就能到达魔王神殿了"
					};
					break;

				case 2: // '\002'
					singleLine = false;
					currentLines = new String[] {
						"魔王,我来了"
					};
					break;

				case 3: // '\003'
					singleLine = false;
					currentLines = new String[] {
						"魔王快要复活了,我要赶快去阻止才行"
					};
					break;

				case 4: // '\004'
					singleLine = false;
					currentLines = new String[] {
						"还是来迟了,但就算复活了,我也要把它打回魔界"
					};
					break;
				}

				if(!singleLine)
				{
					// show two 7-character lines of the text, starting at pageIndex
					for(int i = pageIndex; i < 2 + pageIndex; i++)
					{
						// (len + 6) / 7 is the chunk count, rounded up. For 17 characters there
						// are 3 chunks; row 2 is the last, so it draws the 3-character remainder
						// and stops.
						if(i >= ((currentLines[0].toCharArray().length + 6) / 7) - 1)
						{
							Draw.drawText((byte)4, currentLines[0].substring(i * 7), xShift + 88, (yShift + 208) - 36 + (19 * (i - pageIndex)), 16 | 1, 0xffffff, 103);
							break;
						}
						Draw.drawText((byte)4, currentLines[0].substring(i * 7, (i * 7) + 7), xShift + 88, (yShift + 208) - 36 + (19 * (i - pageIndex)), 16 | 1, 0xffffff, 103);
					}

				} else
				{
					Draw.drawText((byte)4, currentLines[0], xShift + 88, (yShift + 208) - 36, 16 | 1, 0xffffff, 103);
					Draw.drawText((byte)4, "是          否", xShift + 88, ((yShift + 208) - 36) + 19, 16 | 1, 0xffffff, 103);
				}
			}
		} else
		if(frameCounter < 4)
		{
			// The closing animation reverses the opening over frames 0-3 before play resumes.
			drawFramedBox(g, xShift, (yShift + 208) - 20 - (5 * (4 - frameCounter)), 175, (4 - frameCounter) * 10);
		} else
		{
			transitioning = false;
			setState(statePlay);
		}
		// Past 100 the counter wraps to 5, not 0, so the box stays fully open and key 5's
		// frameCounter > 4 test stays true.
		frameCounter = frameCounter <= 100 ? frameCounter + 1 : 5;
	}

	private void drawSceneFade(Graphics g) {
      Camera.setPosition(0, 0);
      // Two bars close in from each side at 4 pixels per frame. By frame 22 each is 88 wide and
      // covers half the screen; the camera reset keeps them in screen coordinates.
      if(this.frameCounter < 24) {
         ++this.frameCounter;
         Draw.drawBox((byte)1, 0, 0, this.frameCounter * 4, 220, true, 20, 0, 200);
         Draw.drawBox((byte)1, 176 - this.frameCounter * 4, 0, this.frameCounter * 4, 220, true, 20, 0, 200);
      } else {
         ++this.frameCounter;
         // Once covered, stage 5 leads to the cleared screen, no lives left leads to the continue
         // prompt, and anything else loads the next level intro.
         if(this.game.stage == 5) {
            setState(stateCleared);
         } else if(this.game.player.lives <= 0) {
            setState(stateContinue);
         } else {
            setState(stateLevelIntro);
         }
      }

   }

   private void drawSplitFade(Graphics g) {
      if(this.frameCounter < 24) {
         // The reverse of drawSceneFade: each bar starts at width 88 on frame 1 and shrinks 4
         // pixels per frame, opening from the middle until frame 23.
         Draw.drawBox((byte)1, Camera.cameraX, Camera.cameraY, 88 - (this.frameCounter - 1) * 4, 220, true, 20, 0, 200);
         Draw.drawBox((byte)1, Camera.cameraX + 88 + (this.frameCounter - 1) * 4, Camera.cameraY, 88 - (this.frameCounter - 1) * 4, 220, true, 20, 0, 201);
      } else {
         setState(stateWalkIn);
      }

      ++this.frameCounter;
   }

	private void drawAbout(Graphics g)
	{
		fillBackground(g, 0);
		g.setFont(mediumFont);
		Draw.drawText((byte)4, "关      于", 88, 4, 16 | 1, 0x123456, 1);
		g.setFont(smallFont);
		for(int i = 0; i < creditLines.length; i++)
		{
			Draw.drawText((byte)4, creditLines[i], 88, 25 + (i * 20), 16 | 1, 0x123456, 1);
		}
	}
	
	private void drawHelp(Graphics g)
	{
		fillBackground(g, 0);
		int l = 6;
		// This is ceiling(lines / 6); the six help lines give one page.
		helpPageCount = (helpLines.length - 1) / l + 1;
		
		if(frameCounter >= helpPageCount || frameCounter < 0)
		{
			// Brings frameCounter back into 0..pageCount-1. Adding pageCount first makes -1 wrap
			// to the last page.
			frameCounter = (frameCounter+helpPageCount) % helpPageCount;
		}
		
		int i = frameCounter * l;
		Draw.drawText((byte)4, "游戏帮助", 89 + Camera.cameraX, 30 + Camera.cameraY,
					  17, 0xf0f0ff, 111);
		g.setFont(mediumFont);
		for(int j = 0; j < l && i + j < helpLines.length; j++)
		{
			Draw.drawText((byte)4, helpLines[i + j], Camera.cameraX + 88, 55 + (j * 20) + Camera.cameraY,
						  17, 0xf0f0ff, 111);
		}
		
		if(frameCounter != 0)
		{
			// Anchor 24 (TOP|RIGHT) makes the back marker end just left of centre; 20 (TOP|LEFT)
			// makes the forward marker start just right of it.
			Draw.drawText((byte)4, "<<", 87 + Camera.cameraX, 174 + Camera.cameraY, 24, 0xf0f0ff, 111);
		}
		if(frameCounter != helpPageCount-1)
		{	
			Draw.drawText((byte)4, ">>", 89 + Camera.cameraX, 174 + Camera.cameraY, 20, 0xf0f0ff, 111);
		}
	}

	private void drawCredits(Graphics g)
	{
		Camera.setPosition(0, 0);
		String credits[] = {
			"感谢使用示例公司产品", "示例公司代理发行", "详情请访问", "http://publisher.example"
		};
		g.setFont(smallFont);
		for(int i = 0; i < credits.length; i++)
		{
			Draw.drawText((byte)4, credits[i], 88, 40 + (i * 20), 16 | 1, 0x123456, 1);
		}

		// After 30 frames the credits end the application.
		if(++frameCounter > 30)
		{
			GameMIDlet.quit();
		}
	}

	private void drawSettings(Graphics g)
	{
		drawHeader();
		Draw.drawText((byte)4, "游戏设置", 89 + Camera.cameraX, 30 + Camera.cameraY, 17, 0xf0f0ff, 1);
		String options[] = {
			"\u58F0\u97F3"
		};
		String optionValues[] = {
			"开", "关"
		};
		for(int i = 0; i < options.length; i++)
		{
			Draw.drawText((byte)4, options[i], 70 + Camera.cameraX, 90 + (30 * i) + Camera.cameraY, 16 | 1, 0x123456, 1);
			// soundOption indexes the value strings, so it must be 0 or 1.
			Draw.drawText((byte)4, optionValues[soundOption], 110 + Camera.cameraX, 90 + (30 * i) + Camera.cameraY, 16 | 1, 0x123456, 1);
		}

	}

	public void keyPressed(int key)
	{
		switch(currentState)
		{
		// Any key, or the call from drawSplash after 14 frames, frees the current splash image and
		// moves to the next screen.
		case stateSplashFirst:
			Draw.releaseImage(31);
			setState(stateSplashSecond);
			break;

		case stateSplashSecond:
			Draw.releaseImage(37);
            setState(stateSplashLast);
			break;

		case stateSplashLast:
			Draw.releaseImage(9);
			setState(stateMainMenu);
			break;

		case stateDialogue:
			switch(key)
			{
			// Up and Down only toggle the choice in the choice layout; in the paged layout they do
			// nothing.
			case keyDown:
				if(singleLine)
				{
					choiceIndex = choiceIndex != 0 ? (byte)0 : 1;
				}
				break;

			case keyUp:
				if(singleLine)
				{
					choiceIndex = choiceIndex != 0 ? (byte)0 : 1;
				}
				break;

			case key5:
				if(!transitioning)
				{
					if(!singleLine)
					{
						// Key 5 needs frameCounter > 4 so that pages advance only once the box is
						// fully open. On the last page it starts closing instead.
						if(frameCounter > 4)
						{
							if(pageIndex < ((currentLines[0].toCharArray().length + 6) / 7) - 1)
							{
								pageIndex++;
							} else
							{
								transitioning = true;
								frameCounter = 0;
							}
						}
					} else
					{
						// In the choice layout only dialogueIds 0-2 close the box; any other id
						// leaves it open.
						switch(dialogueId)
						{
						case 0: // '\0'
							transitioning = true;
							frameCounter = 0;
							break;

						case 1: // '\001'
							transitioning = true;
							frameCounter = 0;
							break;

						case 2: // '\002'
							transitioning = true;
							frameCounter = 0;
							break;
						}
					}
				}
				break;
			}
			break;

		case stateStory:
			setState(stateLevelIntro);
			break;

		case stateRetryMenu:
			switch(key)
			{
			case keyRight:
				// Right and Left move a three-item cursor (0-2) that wraps at both ends.
				frameCounter = frameCounter + 1 < 3 ? frameCounter + 1 : 0;
				break;

			case keyLeft:
				frameCounter = frameCounter - 1 > -1 ? frameCounter - 1 : 2;
				break;

			case keySoftLeft:
			case keySelect:
				switch(frameCounter)
				{
				case 0: // '\0'
					setState(stateLevelIntro);
					break;

				case 1: // '\001'
					setState(stateMainMenu);
					break;

				case 2: // '\002'
					setState(stateExit);
					break;
				}
				break;
			}
			break;

		case stateContinue:
			switch(key)
			{
			// A two-item cursor: 0 replays the level intro, 1 returns to the main menu.
			case keyRight:
				if(frameCounter < 1)
				{
					frameCounter++;
				} else
				{
					frameCounter = 0;
				}
				break;

			case keyLeft:
				if(frameCounter > 0)
				{
					frameCounter--;
				} else
				{
					frameCounter = 1;
				}
				break;

			case keySoftLeft:
			case keySelect:
				switch(frameCounter)
				{
				case 0: // '\0'
					setState(stateLevelIntro);
					break;

				case 1: // '\001'
					setState(stateMainMenu);
					break;
				}
				frameCounter = 0; 
				break;
			}
			break;

		case stateAbout:
			switch(key)
			{
			case keySoftLeft:
			case keySoftRight:
				// previousState is the menu painted before About was opened, because the menu
				// paint writes it each frame.
				setState(previousState);
				break;
			}
			break;

		case statePlay:
			// The key goes to the game first, so the soft keys also reach handlePlayer before
			// opening the menu or pause.
			game.handlePlayer(key);
			switch(key)
			{
			case keySoftLeft:
				setState(stateGameMenu);
				break;

			case keySoftRight:
				setState(statePause);
				break;
			}
			break;

		case statePause:
			switch(key)
			{
			case keySoftRight:
				setState(statePlay);
				break;
			}
			break;

		case stateHelp:
			switch(key)
			{
			case keySoftLeft:
			case keySoftRight:
				frameCounter = 0;
				setState(previousState);
				break;

			case keyUp:
				if(frameCounter > 0)
				{
					frameCounter--;
				}
				
				break;

			case keyDown:
				if(frameCounter < helpPageCount-1)
				{
					frameCounter++;
				}
				break;
			}
			break;

		case stateMainMenu:
		case stateGameMenu:
			switch(key)
			{
			case keySoftLeft:
				switch(frameCounter)
				{
				case 0: // '\0'
					// previousState equals stateMainMenu only when this is the main menu. Item 0
					// then starts the story and item 2 opens About; in the in-game menu they
					// resume play and return to the main menu.
					setState(previousState == stateMainMenu ? stateStory : statePlay);
					break;

				case 1: // '\001'
					setState(stateHelp);
					break;

				case 2: // '\002'
					setState(previousState == stateMainMenu ? stateAbout : stateMainMenu);
					break;

				case 3: // '\003'
					setState(stateExit);
					break;
				}
				frameCounter = 0;
				break;

			// Up and Down move a four-item cursor (0-3) that wraps at both ends, highlighting the
			// matching arrow.
			case keyUp:
				upSelected = true;
				downSelected = false;
				if(frameCounter > 0)
				{
					frameCounter--;
				} else
				{
					frameCounter = 3;
				}
				break;

			case keyDown:
				upSelected = false;
				downSelected = true;
				if(frameCounter < 3)
				{
					frameCounter++;
				} else
				{
					frameCounter = 0;
				}
				break;
			}
			break;
		}
	}

	public void keyReleased(int key)
	{
		switch(currentState)
		{
		case statePlay:
			game.handlePlayerRelease();
			break;
		}
	}

	public void drawFramedBox(Graphics g, int x, int y, int w, int h)
	{
		// Three nested boxes, each inset by one pixel: a white outline, a grey outline and a
		// filled panel. Their ascending sort keys 100-102 draw them from the outside in.
		Draw.drawBox((byte)0, x, y, w, h, 3, 3, false, 16 | 4, 0xffffff, 100);
		Draw.drawBox((byte)0, x + 1, y + 1, w - 2, h - 2, 3, 3, false, 16 | 4, 0x8a8a8a, 101);
		Draw.drawBox((byte)0, x + 2, y + 2, w - 3, h - 3, 3, 3, true, 16 | 4, 0x124f70, 102);
	}

	private void flushDrawQueue(Graphics g)
	{
		sortDrawQueue();
		for(int i = 0; i < Draw.queueSize; i++)
		{
			Draw.drawQueued(g, Draw.drawQueue[i]);
		}

		// Resetting the size empties the queue so the next frame starts fresh.
		Draw.queueSize = 0;
	}

	// insertion sort of the queued draw entries by their sort keys
	private void sortDrawQueue()
	{
		for(int i = 1; i < Draw.queueSize; i++)
		{
			int tmp = 0;
			// drawQueue holds entry indices and sortKeys is indexed by entry. The strict <
			// comparisons keep entries with equal keys in queue order, so among equal keys the one
			// queued later draws on top.
			if(Draw.sortKeys[Draw.drawQueue[i]] < Draw.sortKeys[Draw.drawQueue[i - 1]])
			{
		        tmp = Draw.drawQueue[i];
				int j = i - 1;
				do
				{
					Draw.drawQueue[j + 1] = Draw.drawQueue[j];
				} while(--j >= 0 && Draw.sortKeys[tmp] < Draw.sortKeys[Draw.drawQueue[j]]);

				Draw.drawQueue[j + 1] = tmp;
			}
		}

	}

	public void showNotify()
	{
		// On return from a pause, one play frame is painted so the game scene sits behind the
		// pause text; the flag then sends the state back to pause.
		if(currentState == statePause)
		{
			setState(statePlay);
			resumeAfterShow = true;
			repaint();
		}
	}

	public void hideNotify()
	{
		// Hiding the canvas during play pauses the game automatically.
		if(currentState == statePlay)
		{
			setState(statePause);
		}
	}

}
