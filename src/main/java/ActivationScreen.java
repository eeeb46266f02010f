/*
 * Runs the activation and splash screens of a MIDP game. It reads settings and prompt text from a
 * bundled resource and restores a purchased flag from a record store. Depending on businessFlag,
 * it paints either a short logo intro or an animated logo sequence. The host stores a key with
 * setPendingKey, then calls one of handleSplashKey, handleKeyAction or updateExit, and each of
 * these consumes and clears pendingKey before the matching paint method draws the new state. The
 * purchase dialog moves from a buy prompt to a confirm prompt, then to an HTTP check, then to a
 * result text, and it saves the purchased flag on success. Static accessors at the end expose
 * private state to other classes in the package, such as the activation thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class ActivationScreen {
	/**
	 * Splash stage, used only when businessFlag is nonzero: 0 shows the logo screen, 1 adds the
	 * sound prompt and 2 plays the sequence animation.
	 */
	private int phase = 0;
	/**
	 * Frame counter raised by each splash or intro paint; paintIntro switches slides every 20
	 * ticks and paintSplash leaves stage 0 after 30.
	 */
	private int tick = 0;
	public boolean finished = false;
	/**
	 * Either 0 or 1. When it is 1, handleKeyAction and updateExit trade the ok and cancel codes,
	 * and the dialog labels change sides to match.
	 */
	private int swapKeys;
	private int okKey = -6;
	private int cancelKey = -7;
	private int screenWidth;
	private int screenHeight;
	public boolean selectedOk = false;
	private boolean useThread = true;
	private boolean threadLaunch = false;
	private boolean moreEnabled = false;
	/**
	 * Key last given to setPendingKey; each handler reads its absolute value and resets it to 0,
	 * so one key press is handled only once.
	 */
	private int pendingKey = 0;
	private String gameName;
	private String vendor;
	private String price;
	private String moreUrl;
	private String activeUrl;
	/**
	 * Set by checkActivation when the response status is 1301, and treated as a successful
	 * activation.
	 */
	private boolean alreadyActivated = false;
	public boolean purchased = false;
	/**
	 * Dialog state flags. confirmPending shows the buy prompt, askingConfirm the second
	 * confirmation, busy a running check, online a successful check and retryAllowed a failed one.
	 */
	private boolean confirmPending = false;
	private boolean online = false;
	private boolean retryAllowed = false;
	private boolean busy = false;
	private boolean askingConfirm = false;
	private String buyPrompt;
	private String confirmPrompt;
	private String buyOkText;
	private String hadBuyText;
	private String buyFailText;
	private boolean useUserAgent;
	/**
	 * Read from the [BUSINESSFLAG] entry; 0 selects the plain intro and exit screens, any other
	 * value the animated splash and the more-games exit page.
	 */
	public int businessFlag = 0;
	/**
	 * Read from [STAR]; it is the number of filled stars in the five-star row of the splash, and 0
	 * hides the row entirely.
	 */
	private static int starCount = 0;
	private static int panelWidth;
	private static int panelHeight;
	private String statusCode = "-1";
	private int panelX;
	private int panelY;
	private static int[] panelRect;
	private int[] textRect;
	private int scrollOffset = 0;
	/**
	 * Number of pixels by which the wrapped dialog text overflows its box; only a positive value
	 * enables scrolling and the scrollbar.
	 */
	private static int scrollRange = 0;
	/**
	 * Holds 100 pixels, enough for one 10 by 10 tile used to fill the dialog panel.
	 */
	private int[] tileColors = new int[100];
	private Image tileImage = null;
	private String currentText;
	private String responseBody;
	private boolean moreScreen = false;
	private Image moreGameImage;
	public static boolean running = true;
	private MIDlet midlet;
	private boolean soundEnabled = false;
	private Image backgroundImage;
	private Image[] images;
	private Image gameLogo;
	private Image soundPrompt;
	private Image yesImage;
	private Image noImage;
	private Image starImage;
	private Image logo51Image;
	private Image logo52Image;
	private static int starsX;
	private static int starsY;
	private static int starGap;
	private static int logoOffsetY;
	private static int bottomOffset;
	private static int delay = 40;
	/**
	 * X positions of the three animation columns; loadImages overwrites them for some screen
	 * heights, and because the array is static the change applies to every instance.
	 */
	private static int[] buttonX = { 35, 88, 140 };
	private static int[] keyCodes = { 16, 14, 5, 1, -3, -2, 2 };
	private static int[] sequenceValues = { 18, 15, -2, 0 };

	/**
	 * One row per animation frame. Indexes 0-1, 2-3 and 4-5 hold an (image code, value) pair for
	 * each of the three columns. Code -1 draws nothing, codes 3 and 4 pin the image to column 0 or
	 * 2, and code 5 picks logo51, images[5] or logo52 by its value. Any other code indexes images
	 * and uses the value as a y offset. For example, the first row draws images[2] in every column
	 * at y 2+100+logoOffsetY.
	 */
	private static int[][] sequence = {
			{ 2, keyCodes[6], 0, keyCodes[6], 1, keyCodes[6], 500 },
			{ 2, keyCodes[2], 0, keyCodes[2], 1, keyCodes[2], delay },
			{ 2, keyCodes[1], 0, keyCodes[1], 1, keyCodes[1], delay },
			{ 2, keyCodes[0], 0, keyCodes[0], 1, keyCodes[0], delay, 2 },
			{ -1, sequenceValues[0], -1, sequenceValues[0], -1,
					sequenceValues[0], delay },
			{ -1, sequenceValues[0], 5, sequenceValues[0], -1,
					sequenceValues[0], delay },
			{ -1, sequenceValues[0], 5, sequenceValues[1], -1,
					sequenceValues[0], delay },
			{ -1, sequenceValues[0], 5, sequenceValues[2], -1,
					sequenceValues[0], delay },
			{ -1, sequenceValues[0], 5, sequenceValues[3], -1,
					sequenceValues[0], delay },
			{ -1, sequenceValues[0], 5, sequenceValues[0], -1,
					sequenceValues[0], delay },
			{ -1, sequenceValues[0], 5, sequenceValues[1], 5,
					sequenceValues[0], delay, 1 },
			{ -1, sequenceValues[0], 5, sequenceValues[2], 5,
					sequenceValues[1], delay },
			{ 5, sequenceValues[0], 5, sequenceValues[3], 5,
					sequenceValues[2], delay },
			{ 5, sequenceValues[1], 5, sequenceValues[0], 5,
					sequenceValues[3], delay },
			{ 5, sequenceValues[2], 5, sequenceValues[1], 5,
					sequenceValues[0], delay },
			{ 5, sequenceValues[3], 5, sequenceValues[2], 5,
					sequenceValues[1], delay },
			{ 5, sequenceValues[0], 5, sequenceValues[3], 5,
					sequenceValues[2], delay },
			{ 5, sequenceValues[1], 5, sequenceValues[0], 5,
					sequenceValues[3], delay },
			{ 5, sequenceValues[2], 2, keyCodes[0], 5, sequenceValues[0],
					delay },
			{ 5, sequenceValues[3], 2, keyCodes[1], 5, sequenceValues[1],
					delay },
			{ 5, sequenceValues[0], 2, keyCodes[2], 5, sequenceValues[2],
					delay },
			{ 5, sequenceValues[1], 2, keyCodes[3], 5, sequenceValues[3],
					delay },
			{ 5, sequenceValues[2], 2, keyCodes[4], 5, sequenceValues[0],
					delay },
			{ 5, sequenceValues[3], 2, keyCodes[5], 5, sequenceValues[1],
					delay },
			{ 3, keyCodes[0], 2, keyCodes[6], 5, sequenceValues[2], delay },
			{ 3, keyCodes[1], 2, keyCodes[6], 5, sequenceValues[3], delay },
			{ 3, keyCodes[2], 2, keyCodes[6], 5, sequenceValues[0], delay },
			{ 3, keyCodes[3], 2, keyCodes[6], 5, sequenceValues[1], delay },
			{ 3, keyCodes[4], 2, keyCodes[6], 5, sequenceValues[2], delay },
			{ 3, keyCodes[5], 2, keyCodes[6], 5, sequenceValues[3], delay },
			{ 4, keyCodes[0], 2, keyCodes[6], 3, keyCodes[6], delay },
			{ 4, keyCodes[1], 2, keyCodes[6], 3, keyCodes[6], delay },
			{ 4, keyCodes[2], 2, keyCodes[6], 3, keyCodes[6], delay },
			{ 4, keyCodes[6], 2, keyCodes[6], 3, keyCodes[6], 1000 } };
	/**
	 * Advanced once per paint in stage 2; when it reaches sequence.length the images are released
	 * and finished is set.
	 */
	private int sequenceIndex = 0;
	private Player player = null;
	/**
	 * Name of the record store that keeps the purchased flag as record 1.
	 */
	private static String recordStoreName = "ACTIVE";

	/**
	 * loadConfig must run before the image loading below, because it sets the businessFlag that
	 * chooses which image set to load. The panel is 20 pixels smaller than the screen in each
	 * direction, which leaves a 10-pixel margin once paintDialog centres it.
	 */
	public ActivationScreen(int width, int height) {
		this.screenWidth = 240;
		this.screenHeight = 320;
		this.soundEnabled = true;

		panelWidth = this.screenWidth - 20;
		panelHeight = this.screenHeight - 20;

		loadConfig();
		loadRecord();

		// With businessFlag 0 only slots 0 and 1 of the four-slot array are filled; paintIntro
		// skips the empty slots.
		if (this.businessFlag == 0) {
			this.images = new Image[4];
			this.images[0] = loadImage("/bin/sp/cmbox-logo.png");
			this.images[1] = loadImage("/bin/sp/logo_3.png");
			if (this.soundEnabled) {
				this.soundPrompt = loadImage("/bin/needSound.png");
				this.yesImage = loadImage("/bin/yes.png");
				this.noImage = loadImage("/bin/no.png");
			}
		} else {
			loadImages(false);
		}
	}

	public final void paint(Graphics g) {
		// With businessFlag 0 every paint shows the intro, and the stage switch below is not used.
		if (this.businessFlag == 0) {
			this.tick++;
			paintIntro(g);
			return;
		}

		switch (this.phase) {
		case 0:
			// Screens narrower than 176 pixels fall back to the simpler intro slides instead of
			// the logo and star layout.
			paintSplash(g, this.screenWidth < 176);
			return;
		case 1:
			paintSplash(g, false);
			g.drawImage(this.soundPrompt, 0, this.screenHeight, 36);
			return;
		case 2:
			g.drawImage(this.backgroundImage, this.screenWidth / 2,
					this.screenHeight / 2, 3);

			// Draws the three columns of the current frame; i << 1 is the index of column i's
			// image code, and the next index holds its value.
			for (int i = 0; i < 3; i++) {
				try {
					if ((sequence[this.sequenceIndex][i << 1] == 0 || sequence[this.sequenceIndex][i << 1] == 1)
							&& sequence[this.sequenceIndex][(i << 1) + 1] == keyCodes[2]) {
						Thread.sleep(500L);
					}
				} catch (Exception e) {
				}

				if (sequence[this.sequenceIndex][i << 1] != -1) {
					int imageX = buttonX[i];

					// Codes 3 and 4 still index images with their own number, but the image is
					// drawn at the first or last column instead of column i.
					if (sequence[this.sequenceIndex][i << 1] == 3) {
						imageX = buttonX[0];
					} else if (sequence[this.sequenceIndex][i << 1] == 4) {
						imageX = buttonX[2];
					}

					// For code 5 the value chooses what to draw, and the small offsets nudge the
					// two logo images left by one pixel in columns 1 and 2. A value equal to
					// sequenceValues[3] draws nothing.
					if (sequence[this.sequenceIndex][i << 1] == 5) {
						int[] offsets = new int[] { 0, -1, -1 };

						if (sequence[this.sequenceIndex][(i << 1) + 1] == sequenceValues[0]) {
							g.drawImage(this.logo51Image, imageX
									+ offsets[i], 73 + bottomOffset, 17);
						} else if (sequence[this.sequenceIndex][(i << 1) + 1] == sequenceValues[1]) {
							g.drawImage(this.images[sequence[this.sequenceIndex][i << 1]],
									imageX, 100 + logoOffsetY, 3);
						} else if (sequence[this.sequenceIndex][(i << 1) + 1] == sequenceValues[2]) {
							g.drawImage(this.logo52Image, imageX
									+ offsets[i], 72 + bottomOffset, 17);
						}
					} else {
						g.drawImage(this.images[sequence[this.sequenceIndex][i << 1]],
								imageX, sequence[this.sequenceIndex][(i << 1) + 1] + 100
										+ logoOffsetY, 3);
					}
				}
			}

			// Moves to the next frame after every paint, so the animation speed follows the host's
			// repaint rate.
			++this.sequenceIndex;
			if (this.sequenceIndex >= sequence.length) {
				releaseImages();
				try {
					Thread.sleep(1000L);
					this.finished = true;
				} catch (Exception e) {
				}
			}
		default:
		}
	}

	/**
	 * Paints the purchase dialog: a black screen, a tiled panel, decorative frame lines,
	 * word-wrapped and scrollable text, a scrollbar when needed, and two command labels at the
	 * bottom corners.
	 */
	public final void paintDialog(Graphics g) {
		fillBackground(g, 0);

		// The panel position is computed on first use and centres the panel; for example, (240 -
		// 220) >> 1 gives 10.
		if (this.panelX == 0 || this.panelY == 0) {
			this.panelX = (this.screenWidth - panelWidth) >> 1;
			this.panelY = (this.screenHeight - panelHeight) >> 1;
		}

		// panelRect is static and fixed after the first paint, so later changes to panelX or
		// panelY do not move the drawn panel.
		if (panelRect == null) {
			panelRect = new int[4];
			panelRect[0] = this.panelX;
			panelRect[1] = this.panelY;
			panelRect[2] = panelWidth;
			panelRect[3] = panelHeight;
		}

		int x = panelRect[0];
		int y = panelRect[1];
		int width = panelRect[2];
		int height = panelRect[3];

		g.setClip(x, y, width, height);

		// The tile is rebuilt only when its first pixel does not yet hold the fill value, which in
		// practice means only on the first paint. createRGBImage with true keeps the alpha of each
		// pixel.
		if (this.tileColors[0] != -2062857191) {
			this.tileImage = null;
			for (int i = this.tileColors.length - 1; i >= 0; --i) {
				this.tileColors[i] = -2062857191;
			}
			this.tileImage = Image.createRGBImage(this.tileColors, 10, 10, true);
		}

		// Covers the panel in 10-pixel steps; the clip set above trims the last partial row and
		// column.
		for (int ty = 0; ty < height; ty += 10) {
			for (int tx = 0; tx < width; tx += 10) {
				g.drawImage(this.tileImage, x + tx, y + ty, 0);
			}
		}

		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(1789033);
		g.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 2, 2);
		g.setColor(4726840);
		g.drawRoundRect(x + 2, y + 2, width - 4, height - 4, 2, 2);
		g.setColor(4726840);
		g.drawRoundRect(x + 5, y + 5, width - 10, height - 10, 2, 2);
		g.drawLine(x + 5, y + 12, width - 10, y + 12);
		g.drawLine(x + 5, y + 19, (width << 1) / 3, y + 19);
		g.drawLine(x + 12, y + 5, x + 12, height - 10);
		g.setColor(10921638);
		g.drawRect(panelRect[0], panelRect[1], panelRect[2], panelRect[3]);

		// The text box is inset 15 pixels on the left and 20 at the top, and is 30 narrower and 50
		// shorter than the panel, which leaves room for the command labels.
		if (this.textRect == null) {
			this.textRect = new int[4];
			this.textRect[0] = panelRect[0] + 15;
			this.textRect[1] = panelRect[1] + 20;
			this.textRect[2] = panelRect[2] - 30;
			this.textRect[3] = panelRect[3] - 50;
		}

		if (this.currentText != null) {
			String text = this.currentText;
			int lineOffset = this.scrollOffset;
			int[] bounds = this.textRect;
			int flags;

			// While a check is running, flags 17 sets bit 1, which the placement code below reads
			// as a request to centre the text horizontally in the box.
			if (!this.busy) {
				flags = 0;
			} else {
				flags = 17;
			}

			int lineY = bounds[1];
			int maxWidth = bounds[2];
			int currentWidth = 0;
			String line = null;
			int lastLineY = 0;
			int lineStart = 0;
			g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);

			// '&' and '|' end a line; other text wraps at the box width
			for (int i = 0; i < text.length(); ++i) {
				char charAt = text.charAt(i);
				// Line width is built up one character at a time using the current font, so
				// wrapping works with proportional fonts.
				currentWidth += g.getFont().stringWidth(
						new StringBuffer().append(charAt).append("")
								.toString());
				if (text.charAt(i) != '&' && text.charAt(i) != '|') {
					// On overflow i steps back so that the character that did not fit starts the
					// next line. For example, with a box 190 wide and 12-pixel characters, the
					// 16th character brings the width to 192, so the line keeps 15 characters and
					// the 16th is measured again.
					if (currentWidth > maxWidth) {
						--i;
						line = text.substring(lineStart, i + 1);
						currentWidth = 0;
						lineStart = i + 1;
					} else if (i == text.length() - 1) {
						line = text.substring(lineStart, i + 1);
						currentWidth = 0;
					}

					if (line != null) {
						int[] paintX = new int[2];
						paintX[0] = bounds[0];
						paintX[1] = bounds[1];
						if ((flags & 32) != 0) {
							paintX[1] += bounds[3];
						}

						if ((flags & 1) != 0) {
							paintX[0] += bounds[2] >> 1;
						} else if ((flags & 8) != 0) {
							paintX[0] += bounds[2];
						}

						int x0 = paintX[0];
						g.setColor(16756480);
						// lineOffset is the scroll offset, which is 0 or negative, so scrolling
						// moves every line up; the clip hides lines outside the box.
						g.drawString(line, x0, lineY + lineOffset, flags);
						lineY += g.getFont().getHeight() + 5;
						lastLineY = lineY;
						line = null;
					}
				} else {
					// A separator ends the line just before it and is not drawn itself. The
					// pending line is painted when the next ordinary character is processed.
					line = text.substring(lineStart, i - 1 + 1);
					lineStart = i + 1;
					currentWidth = 0;
				}
			}

			// Text height beyond the box. For example, if the lines end 300 pixels below the box
			// top and the box is 250 high, the range is 50.
			scrollRange = lastLineY - bounds[1] - this.textRect[3];
		}

		// The scrollbar sits 3 pixels right of the text box. Its thumb is a quarter of the track
		// and moves over the other three quarters in proportion to scrollOffset / scrollRange.
		// With a 235 track, an offset of -25 and a range of 50, the thumb moves down 25*176/50 =
		// 88 pixels.
		if (scrollRange > 0) {
			int[] scrollRect = new int[] { this.textRect[0]
					+ this.textRect[2] + 3, this.textRect[1] + 5, 6,
					this.textRect[3] - 15 };

			g.setColor(16764672);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.drawRect(scrollRect[0], scrollRect[1], scrollRect[2],
					scrollRect[3]);

			int fillX = scrollRect[0];
			int fillY = scrollRect[1]
					+ Math.abs(this.scrollOffset * (scrollRect[3] * 3 / 4)
							/ scrollRange);
			int fillWidth = scrollRect[2];
			int fillHeight = scrollRect[3] / 4;

			g.fillRect(fillX, fillY, fillWidth, fillHeight);
			// The two filled triangles just above and below the track act as arrow marks.
			g.fillTriangle(scrollRect[0], scrollRect[1] - 1, scrollRect[0]
					+ scrollRect[2] / 2, scrollRect[1] - scrollRect[2] - 1,
					scrollRect[0] + scrollRect[2], scrollRect[1] - 1);
			g.fillTriangle(scrollRect[0], scrollRect[1] + scrollRect[3] + 2,
					scrollRect[0] + scrollRect[2] / 2, scrollRect[1]
							+ scrollRect[3] + 2 + scrollRect[2], scrollRect[0]
							+ scrollRect[2], scrollRect[1] + scrollRect[3] + 2);
		}

		g.setClip(0, 0, this.screenWidth, this.screenHeight);

		// Entries left null are skipped; when activation has failed and retry is not allowed,
		// neither label is drawn.
		String[] commands = new String[2];

		if (this.askingConfirm) {
			if (this.swapKeys == 0) {
				commands[0] = "确认";
				commands[1] = "返回";
			} else {
				commands[0] = "返回";
				commands[1] = "确认";
			}
		} else if (this.busy) {
			commands[0] = "";
			commands[1] = "";
		} else if (this.confirmPending) {
			if (this.swapKeys == 0) {
				commands[0] = "确认";
				commands[1] = "返回";
			} else {
				commands[0] = "返回";
				commands[1] = "确认";
			}
		} else if (!this.alreadyActivated && !this.online) {
			if (this.retryAllowed) {
				if (this.swapKeys == 0) {
					commands[0] = "";
					commands[1] = "返回";
				} else {
					commands[0] = "返回";
					commands[1] = "";
				}
			}
		} else if (this.swapKeys == 0) {
			commands[0] = "";
			commands[1] = "返回";
		} else {
			commands[0] = "返回";
			commands[1] = "";
		}

		// The left label is anchored bottom-left and the right one bottom-right, both 5 pixels
		// inside the panel corners.
		if (commands[0] != null) {
			drawOutlinedText(g, commands[0], this.panelX + 5, this.panelY
					+ panelHeight - 5, 36, 16756480, 0);
		}

		if (commands[1] != null) {
			drawOutlinedText(g, commands[1], this.panelX + panelWidth - 5,
					this.panelY + panelHeight - 5, 40, 16756480, 0);
		}
	}

	/**
	 * Handles one key for the purchase dialog. Scroll keys are checked first and take priority;
	 * otherwise the key advances the buy, confirm, check and result states that paintDialog draws.
	 */
	public final void handleKeyAction() {
		int key = Math.abs(this.pendingKey);
		this.pendingKey = 0;

		if (key == 0) {
			return;
		}

		boolean scrolled = false;

		if (scrollRange > 0) {
			int code = key;

			if (code == 50 || code == 1) {
				// scroll up
				this.scrollOffset += 10;
				// scrollOffset stays at 0 or below, so scrolling up past the top stops at 0.
				if (this.scrollOffset >= 0) {
					this.scrollOffset = 0;
				}
				scrolled = true;
			} else if (code == 56 || code == 6) {
				// scroll down
				if (-this.scrollOffset >= scrollRange - 10) {
					this.scrollOffset = -scrollRange;
				} else {
					this.scrollOffset -= 10;
				}
				scrolled = true;
			}
		}

		if (scrolled) {
			return;
		}

		int okCode = this.okKey;
		int cancelCode = this.cancelKey;

		if (this.swapKeys == 1) {
			okCode = this.cancelKey;
			cancelCode = this.okKey;
		}

		// Keys are ignored while an activation check is running.
		if (this.busy) {
			return;
		}

		// From the buy prompt, ok moves to the second confirmation and cancel closes the dialog.
		if (this.confirmPending) {
			if (key == okCode) {
				this.scrollOffset = 0;
				this.askingConfirm = true;
				this.currentText = this.confirmPrompt;
				this.confirmPending = false;
				return;
			}

			if (key == cancelCode) {
				this.scrollOffset = 0;
				this.finished = true;
				return;
			}
		} else if (this.askingConfirm) {
			if (key == okCode) {
				this.askingConfirm = false;
				this.scrollOffset = 0;
				try {
					// Inline path: shows a wait text, runs the HTTP check on the calling thread,
					// pauses 5 seconds and then shows the result. An earlier activation counts as
					// success, and both success cases save purchased.
					if (!this.useThread) {
						this.busy = true;
						this.currentText = "请稍等游戏激活中...";
						this.online = checkActivation();
						try {
							Thread.sleep(5000L);
						} catch (Exception e) {
						}
						this.online = this.online || this.alreadyActivated;
						this.busy = false;
						this.retryAllowed = !this.online;
						if (this.alreadyActivated) {
							this.currentText = null;
							this.currentText = this.hadBuyText;
							this.purchased = true;
							saveRecord();
						} else if (this.online) {
							this.purchased = true;
							saveRecord();
							this.currentText = null;
							this.currentText = this.buyOkText;
						} else {
							this.currentText = null;
							this.currentText = this.buyFailText;
						}
						this.confirmPending = false;
						return;
					}
					// Threaded path: hands the check to ActivationThread with this instance and
					// returns at once.
					new ActivationThread(this).start();
					return;
				} catch (Exception e) {
					return;
				}
			}

			// Cancelling the second confirmation returns to the first buy prompt.
			if (key == cancelCode) {
				showBuyPrompt();
				return;
			}
		} else if (!this.online && !this.alreadyActivated) {
			// After a failed check, ok does nothing and cancel goes back to the buy prompt to try
			// again.
			if (this.retryAllowed) {
				if (key == okCode) {
					return;
				}

				if (key == cancelCode) {
					showBuyPrompt();
					return;
				}
			}
		} else {
			// After success, cancel closes the dialog.
			if (key == cancelCode) {
				this.scrollOffset = 0;
				this.finished = true;
				return;
			}

			if (key == okCode) {
				return;
			}
		}
	}

	/**
	 * Handles the sound choice on the splash. With businessFlag 0, ok or cancel records the
	 * answer, frees the images and ends the screen. In stage 1, ok starts the sound once if it is
	 * not already playing, and both keys move on to the animation. Unlike the dialog handlers, it
	 * does not apply swapKeys.
	 */
	public final void handleSplashKey() {
		int key = Math.abs(this.pendingKey);
		this.pendingKey = 0;

		if (this.businessFlag == 0) {
			this.pendingKey = Math.abs(this.pendingKey);
			if (key == this.okKey) {
				this.selectedOk = true;
				releaseImages();
				this.finished = true;
				return;
			}

			if (key == this.cancelKey) {
				this.selectedOk = false;
				releaseImages();
				this.finished = true;
				return;
			}
		} else if (this.phase == 1) {
			if (key == this.okKey) {
				this.selectedOk = true;
				try {
					if (this.player != null) {
						if (this.player.getState() != Player.STARTED) {
							this.player.setLoopCount(1);
							this.player.start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				this.phase = 2;
				return;
			}

			if (key == this.cancelKey) {
				this.selectedOk = false;
				this.phase = 2;
			}
		}
	}

	/**
	 * >> binds more loosely than -, so the logo x is (width - logoWidth) / 2 and its y is (height
	 * / 2 - logoHeight) / 2. For example, with a height of 320 and a 60-pixel logo, y is 50.
	 */
	private void paintSplash(Graphics g, boolean smallScreen) {
		++this.tick;

		if (smallScreen) {
			paintIntro(g);
		} else {
			fillBackground(g, 0);

			if (starCount == 0) {
				g.drawImage(this.gameLogo, this.screenWidth - this.gameLogo.getWidth() >> 1,
						this.screenHeight / 2 - this.gameLogo.getHeight() >> 1,
						20);

				// Places images[2] centred just below the logo, half its own height under the
				// logo's bottom edge.
				int imageY = (this.screenHeight / 2 - this.gameLogo.getHeight() >> 1)
						+ this.gameLogo.getHeight()
						+ (this.images[2].getHeight() >> 1);

				g.drawImage(this.images[2], this.screenWidth >> 1, imageY, 17);
			} else {
				g.drawImage(this.gameLogo, this.screenWidth - this.gameLogo.getWidth() >> 1,
						this.screenHeight / 2 - this.gameLogo.getHeight() >> 1,
						20);
				g.drawImage(this.images[2], starsX, starsY, 20);

				int starY = starsY
						+ (this.images[2].getHeight() - this.starImage
								.getHeight() >> 1);

				// The star image holds two states side by side. Each of the five cells is clipped
				// to half the image's width, and shifting the draw left by that half shows the
				// other state for stars at or beyond starCount. With 20-pixel stars and a gap of
				// 2, cells start 12 pixels apart.
				for (int i = 0; i < 5; ++i) {
					int startX = this.images[2].getWidth()
							+ starsX
							+ starGap
							+ i
							* (starGap + (this.starImage.getWidth() >> 1));
					int offsetX = (i < starCount) ? 0 : (this.starImage
							.getWidth() >> 1);

					g.setClip(startX, starY, this.starImage.getWidth() >> 1,
							this.starImage.getHeight());
					g.drawImage(this.starImage, startX - offsetX, starY, 20);
					g.setClip(0, 0, this.screenWidth, this.screenHeight);
				}
			}

			// After 30 ticks the splash moves to the sound prompt when sound is enabled, otherwise
			// straight to the animation.
			if (this.tick > 30) {
				if (this.soundEnabled) {
					this.phase = 1;
					return;
				}

				this.phase = 2;
				return;
			}
		}
	}

	/**
	 * Shows up to four slides, images[0] to images[3], each for 20 ticks. An empty slot adds 20 to
	 * tick so the next check in the same call takes over at once. With only slots 0 and 1 filled,
	 * tick jumps from 40 to 80 in one paint and the sound prompt appears.
	 */
	private void paintIntro(Graphics g) {
		if (this.tick < 20) {
			// Only the first slide's background depends on businessFlag; the later slides use
			// fixed fills.
			fillBackground(g, this.businessFlag == 0 ? 0xFFFFFF : 0);
			if (this.images[0] != null) {
				g.drawImage(this.images[0], this.screenWidth >> 1,
						this.screenHeight >> 1, 3);
			} else {
				this.tick += 20;
			}
		}

		if (this.tick >= 20 && this.tick < 40) {
			fillBackground(g, 0);
			if (this.images[1] != null) {
				g.drawImage(this.images[1], this.screenWidth >> 1,
						this.screenHeight >> 1, 3);
			} else {
				this.tick += 20;
			}
		}

		if (this.tick >= 40 && this.tick < 60) {
			fillBackground(g, 0xFFFFFF);
			if (this.images[2] != null) {
				g.drawImage(this.images[2], this.screenWidth >> 1,
						this.screenHeight >> 1, 3);
			} else {
				this.tick += 20;
			}
		}

		if (this.tick >= 60 && this.tick < 80) {
			fillBackground(g, 0xFFFFFF);
			if (this.images[3] != null) {
				g.drawImage(this.images[3], this.screenWidth >> 1,
						this.screenHeight >> 1, 3);
			} else {
				this.tick += 20;
			}
		}

		// Stays on the sound prompt until a key handler sets finished; without sound, the intro
		// ends here.
		if (this.tick >= 80) {
			if (this.soundEnabled) {
				fillBackground(g, 0);
				g.drawImage(this.soundPrompt, this.screenWidth >> 1,
						this.screenHeight / 2 - 30, 3);
				g.drawImage(this.yesImage, 0, this.screenHeight, 36);
				g.drawImage(this.noImage, this.screenWidth, this.screenHeight,
						40);
				return;
			}

			releaseImages();
			this.finished = true;
		}
	}

	/**
	 * The clip is reset first so that a clip left by an earlier drawing step cannot limit the
	 * fill.
	 */
	private void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	}

	/**
	 * Draws the text four times, offset by one pixel in each direction in outlineColor, then draws
	 * fillColor on top. A negative outlineColor skips the outline. The caller's colour is restored
	 * afterwards.
	 */
	private static final void drawOutlinedText(Graphics g, String text, int x, int y,
			int anchor, int fillColor, int outlineColor) {
		int originalColor = g.getColor();

		if (outlineColor >= 0) {
			g.setColor(outlineColor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}

		g.setColor(fillColor);
		g.drawString(text, x, y, anchor);
		g.setColor(originalColor);
	}

	private boolean checkActivation() {
		InputStream inputStream = null;
		HttpConnection httpConnection = null;

		boolean result;

		try {
			// Mode 1 is Connector.READ, and true asks for timeout exceptions, so a stalled
			// connection fails instead of hanging.
			httpConnection = (HttpConnection) Connector.open(this.activeUrl, 1,
					true);
			httpConnection.setRequestMethod("GET");

			// The X-Online-Host header is added only when the config's [USEAGENT] line is "true".
			if (this.useUserAgent) {
				httpConnection
						.setRequestProperty("X-Online-Host", "gmp.i139.cn");
			}

			httpConnection.setRequestProperty("Accept", "*/*");
			httpConnection.setRequestProperty("User-Agent",
					"Profile/MIDP-2.0 Configuration/CLDC-1.0");
			httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
			httpConnection.setRequestProperty("Content-Type", "text/xml");

			// Any response code other than 200 yields false without reading the body.
			if (httpConnection.getResponseCode() == 200) {
				inputStream = ((InputConnection) httpConnection)
						.openInputStream();

				StringBuffer buffer = new StringBuffer();
				int byteRead;

				// Each byte becomes one char, so only single-byte text in the response is read
				// as-is.
				while ((byteRead = inputStream.read()) != -1) {
					buffer.append((char) byteRead);
				}

				this.responseBody = buffer.toString();

				inputStream.close();
				httpConnection.close();

				// For example, a body of "hRet=0\r\nstatus=1301\r\n" gives status "1301", which
				// sets alreadyActivated, and hRet "0", which makes the method return true.
				this.statusCode = extractValue(this.responseBody, "status=",
						"\r");
				// A missing status is stored as "-1" and leaves alreadyActivated unchanged.
				if (this.statusCode.equals("")) {
					this.statusCode = "-1";
				} else {
					this.alreadyActivated = this.statusCode.equals("1301");
				}

				result = extractValue(this.responseBody, "hRet=", "\r").equals(
						"0");
				return result;
			}

			result = false;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (httpConnection != null) {
					httpConnection.close();
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * Returns the text between the end of startMarker and the next endMarker, or "" if either is
	 * missing. For example, with "hRet=0\r\n" and marker "hRet=", the value starts at 5, the \r is
	 * found at 6, and the result is "0".
	 */
	private static String extractValue(String source, String startMarker,
			String endMarker) {
		int startIndex;

		if ((startIndex = source.indexOf(startMarker)) >= 0) {
			startIndex += startMarker.length();
		}

		// The search for the end marker starts one character past the value start, so a returned
		// value is at least one character long.
		int endIndex = source.indexOf(endMarker, startIndex + 1);

		if (startIndex >= 0 && endIndex >= 0) {
			return source.substring(startIndex, endIndex);
		}

		return "";
	}

	/**
	 * Handles one key on the exit screen and returns whether the game should keep running. With
	 * businessFlag 0, cancel closes the exit screen and ok ends the game, with swapKeys applied.
	 * Otherwise ok closes the screen, and cancel either shows the more-games page or ends the
	 * game; on that page ok opens the link and cancel ends the game.
	 */
	public final boolean updateExit() {
		int key = Math.abs(this.pendingKey);
		this.pendingKey = 0;

		if (key == 0) {
			return running;
		}

		if (this.businessFlag == 0) {
			int okCode = this.okKey;
			int cancelCode = this.cancelKey;

			if (this.swapKeys == 1) {
				okCode = this.cancelKey;
				cancelCode = this.okKey;
			}

			if (key == cancelCode) {
				this.finished = true;
			} else if (key == okCode) {
				running = false;
			}
		} else if (!this.moreScreen) {
			if (key == this.okKey) {
				this.finished = true;
			} else if (key == this.cancelKey) {
				if (this.moreEnabled) {
					this.moreScreen = true;
				} else {
					running = false;
				}
			}
		} else if (key == this.okKey) {
			openMoreGames();
		} else if (key == this.cancelKey) {
			running = false;
			this.moreGameImage = null;
		}

		return running;
	}

	/**
	 * Draws nothing once running is false. With businessFlag 0 the yes and no labels swap corners
	 * with swapKeys, matching updateExit.
	 */
	public final void paintExit(Graphics g) {
		if (!running) {
			return;
		}

		fillBackground(g, 0);

		if (this.businessFlag == 0) {
			drawOutlinedText(g, "确认退出", this.screenWidth / 2,
					this.screenHeight / 2, 33, 0xFFFFFF, 0);
			drawOutlinedText(g, this.swapKeys == 1 ? "是" : "否",
					this.screenWidth - 5, this.screenHeight - 5, 40, 0xFFFFFF,
					0);
			drawOutlinedText(g, this.swapKeys == 1 ? "否" : "是", 5,
					this.screenHeight - 5, 36, 0xFFFFFF, 0);
		} else {
			if (this.moreGameImage == null) {
				// The more-games image is loaded on first use and dropped when the player leaves
				// from that page.
				this.moreGameImage = loadImage("/bin/sp/moregame.png");
			}

			String[] lines = new String[3];

			g.setColor(0xFFFFFF);

			if (this.moreScreen) {
				g.drawImage(this.moreGameImage, this.screenWidth >> 1,
						this.screenHeight >> 1, 3);

				lines[0] = "更多精彩游戏";
				lines[1] = "尽在游戏频道";
				lines[2] = "wap.games.example";

				for (int i = 0; i < lines.length; ++i) {
					g.drawString(lines[i], this.screenWidth / 2,
							this.screenHeight / 2 + i
									* (g.getFont().getHeight() + 1), 33);
				}

				drawOutlinedText(g, "确认", 5, this.screenHeight - 5, 36, 0,
						0xFF0000);
				drawOutlinedText(g, "退出", this.screenWidth - 5,
						this.screenHeight - 5, 40, 0, 0x00FF00);
			} else {
				drawOutlinedText(g, "确认退出", this.screenWidth / 2,
						this.screenHeight / 2, 33, 0, 0xFFFFFF);
				drawOutlinedText(g, "是", this.screenWidth - 5,
						this.screenHeight - 5, 40, 0, 0xFF0000);
				drawOutlinedText(g, "否", 5, this.screenHeight - 5, 36, 0, 0x00FF00);
			}
		}
	}

	/**
	 * Resets the dialog to the first buy prompt: it clears every result and confirmation flag and
	 * scrolls back to the top.
	 */
	public void showBuyPrompt() {
		this.pendingKey = -1;
		this.currentText = this.buyPrompt;
		this.confirmPending = true;
		this.scrollOffset = 0;
		this.askingConfirm = false;
		this.online = false;
		this.alreadyActivated = false;
		this.retryAllowed = false;
	}

	public final void init(boolean useThread, boolean threadLaunch,
			boolean moreEnabled, MIDlet midlet) {
		this.moreEnabled = true;
		this.useThread = true;
		this.threadLaunch = false;
		// This MIDlet is the one openMoreGames uses for platformRequest.
		this.midlet = midlet;
	}

	/**
	 * With isLoading false it loads the full splash set, six logo images plus background, star and
	 * game logo, and adjusts the column positions for known screen heights. Any exception is
	 * swallowed, so a failure part way through leaves the remaining fields unset.
	 */
	private void loadImages(boolean isLoading) {
		try {
			if (this.soundEnabled) {
				loadSound();
				this.soundPrompt = loadImage("/bin/sp/soundask.png");
			}

			if (!isLoading) {
				this.images = new Image[6];
				this.gameLogo = loadImage("/bin/sp/gamelogo.png");
				this.starImage = loadImage("/bin/sp/star.png");

				for (int i = 0; i < this.images.length; ++i) {
					StringBuffer sb = new StringBuffer();
					sb.append("/bin/sp/logo");
					sb.append(i);
					sb.append(".png");

					this.images[i] = loadImage(sb.toString());
				}

				this.backgroundImage = loadImage("/bin/sp/bg.png");
				this.logo51Image = loadImage("/bin/sp/logo51.png");
				this.logo52Image = loadImage("/bin/sp/logo52.png");

				// Screen heights not listed keep the default column positions and zero offsets.
				switch (this.screenHeight) {
				case 208:
					if (this.screenWidth == 208) {
						buttonX[0] = 40;
						buttonX[1] = 102;
						buttonX[2] = 165;
					}
					break;

				case 240:
					buttonX[0] = 75;
					buttonX[1] = 160;
					buttonX[2] = 245;
					logoOffsetY = 20;
					break;

				case 360:
					buttonX[0] = 110;
					buttonX[1] = 180;
					buttonX[2] = 250;
					logoOffsetY = 88;
					bottomOffset = 88;
					break;

				case 307:
				case 308:
				case 309:
				case 310:
				case 320:
					buttonX[0] = 49;
					buttonX[1] = 120;
					buttonX[2] = 190;
					logoOffsetY = 58;
					bottomOffset = 38;
					break;
				}

				starGap = 2;
				// Centres the row made of images[2] and five half-width star cells. With width
				// 240, 20-pixel stars and a 60-pixel image, (240 - 60 - 60 - 2) >> 1 gives 59.
				starsX = this.screenWidth - 5
						* (starGap + (this.starImage.getWidth() >> 1))
						- this.images[2].getWidth() - starGap >> 1;
				starsY = this.screenHeight >> 1;
			} else {
				this.images = new Image[4];
				this.images[0] = loadImage("/bin/sp/logo_1.png");
				this.images[1] = loadImage("/bin/sp/logo_2.png");
				this.images[2] = loadImage("/bin/sp/logo_3.png");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when the resource cannot be loaded; paintIntro relies on this to skip missing
	 * slides.
	 */
	private static Image loadImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Creates the player from a bundled WAV resource and reports whether that worked; the sound is
	 * started later in handleSplashKey.
	 */
	private boolean loadSound() {
		try {
			this.player = Manager.createPlayer("".getClass()
					.getResourceAsStream("/bin/sp/logo_soud.wav"), "audio/wav");
		} catch (Exception e) {
		}

		if (this.player != null) {
			return true;
		}

		return false;
	}

	/**
	 * Drops every image reference and closes the player. The images array is left null, so paint
	 * code that indexes it must not run afterwards.
	 */
	private void releaseImages() {
		this.gameLogo = null;
		this.soundPrompt = null;
		this.yesImage = null;
		this.noImage = null;
		this.starImage = null;
		this.backgroundImage = null;

		for (int i = 0; i < this.images.length; ++i) {
			this.images[i] = null;
		}

		this.images = null;
		this.logo51Image = null;
		this.logo52Image = null;
		if (this.player != null) {
			this.player.close();
		}
		this.player = null;
	}

	/**
	 * Reads the bundled config as lines ending in CR LF, then treats each line containing a
	 * bracketed tag as naming the value on the following line. It finally builds the two purchase
	 * prompts from the name, vendor and price it found.
	 */
	private void loadConfig() {
		Vector lines = new Vector();
		int totalLen = 0;
		byte[] buffer = new byte[128];
		String line = null;

		try {
			InputStream inputStream = "/bin/active.bin".getClass()
					.getResourceAsStream("/bin/active.bin");

			DataInputStream dataInputStream = new DataInputStream(inputStream);
			int byteRead = 0;
			byte[] bomBytes = new byte[3];

			// The first three bytes are checked for a byte order mark to choose the charset used
			// to decode the rest.
			dataInputStream.read(bomBytes);

			String encoding;

			if (bomBytes[0] == -1 && bomBytes[1] == -2) {
				encoding = "UICODE";
			} else if (bomBytes[0] == -2 && bomBytes[1] == -1) {
				encoding = "UICODE";
			} else if (bomBytes[0] == -17 && bomBytes[1] == -69
					&& bomBytes[2] == -65) {
				encoding = "UTF-8";
			} else {
				encoding = "US-ASCII";
			}

			while ((byteRead = dataInputStream.read()) != -1) {
				// A CR followed by LF ends a line, so a final line without CR LF is not stored.
				if (13 == byteRead && dataInputStream.read() == 10) {
					if (line == null) {
						line = new String();
					}

					lines.addElement(new StringBuffer().append(line)
							.append(new String(buffer, 0, totalLen, encoding))
							.toString());
					totalLen = 0;
					line = null;
				} else {
					buffer[totalLen++] = (byte) byteRead;
					// Bytes are decoded in 128-byte chunks, and each full chunk is appended to the
					// line being built so that long lines fit the fixed buffer.
					if (totalLen == 128) {
						if (line == null) {
							line = new String();
						}

						line = new StringBuffer().append(line)
								.append(new String(buffer, 0, 128, encoding))
								.toString();
						totalLen = 0;
					}
				}
			}
		} catch (IOException e) {
		}

		// When a tag line matches, i is advanced so that the value line is read and not checked
		// again as a tag. A non-numeric value for a numeric tag makes parseInt throw out of the
		// constructor.
		for (byte i = 0; i < lines.size(); ++i) {
			String lineText;

			if ((lineText = (String) lines.elementAt(i)).indexOf("[GAMENAME]") >= 0) {
				++i;
				this.gameName = (String) lines.elementAt(i);
			} else if (lineText.indexOf("[VENDOR]") >= 0) {
				++i;
				this.vendor = (String) lines.elementAt(i);
			} else if (lineText.indexOf("[PRICE]") >= 0) {
				++i;
				this.price = (String) lines.elementAt(i);
			} else if (lineText.indexOf("[BUYOK]") >= 0) {
				++i;
				this.buyOkText = (String) lines.elementAt(i);
			} else if (lineText.indexOf("[HADBUY]") >= 0) {
				++i;
				this.hadBuyText = (String) lines.elementAt(i);
			} else if (lineText.indexOf("[BUYFAIL]") >= 0) {
				++i;
				this.buyFailText = (String) lines.elementAt(i);
			} else if (lineText.indexOf("[MOREURL]") >= 0) {
				++i;
				this.moreUrl = (String) lines.elementAt(i);
			} else if (lineText.indexOf("[ACTIVEURL]") >= 0) {
				++i;
				this.activeUrl = (String) lines.elementAt(i);
			} else if (lineText.indexOf("[USEAGENT]") >= 0) {
				++i;
				this.useUserAgent = ((String) lines.elementAt(i)).equals("true");
			} else if (lineText.indexOf("[BUSINESSFLAG]") >= 0) {
				++i;
				this.businessFlag = Integer
						.parseInt((String) lines.elementAt(i));
			} else if (lineText.indexOf("[STAR]") >= 0) {
				++i;
				starCount = Integer.parseInt((String) lines.elementAt(i));
			}
		}

		// The '|' characters become line breaks when paintDialog wraps the text.
		this.buyPrompt = new StringBuffer().append("游戏名称：")
				.append(this.gameName).append("|服务提供商：").append(this.vendor)
				.append("|资费说明：").append(this.price)
				.append("元|点击确认按钮确认购买。一次激活，终身使用，激活需联网，如您曾激活过本游戏则此次激活不扣费")
				.toString();
		this.confirmPrompt = new StringBuffer()
				.append("尊敬的客户，您即将购买：|").append("游戏名称：")
				.append(this.gameName).append("|服务提供商：")
				.append(this.vendor).append("|资费说明：")
				.append(this.price).append("元|点击确认按钮确认购买。|中国移动")
				.toString();
	}

	/**
	 * Opens the store, or creates it with a placeholder record so that record 1 exists, then
	 * overwrites record 1 with purchased written as a single boolean.
	 */
	private void saveRecord() {
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception e) {
		}

		if (recordStore == null) {
			try {
				recordStore = RecordStore.openRecordStore(recordStoreName, true);
				recordStore.addRecord(new byte[] { 0 }, 0, 1);
			} catch (Exception e) {
			}
		}

		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);

			try {
				dataOutputStream.writeBoolean(this.purchased);
			} catch (Exception e) {
			}

			dataOutputStream.close();

			byte[] recordData = byteArrayOutputStream.toByteArray();

			recordStore.setRecord(1, recordData, 0, recordData.length);
			recordStore.closeRecordStore();
			byteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing store means not purchased; a read error leaves purchased at its current value.
	 */
	private void loadRecord() {
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception e) {
		}

		if (recordStore == null) {
			this.purchased = false;
			return;
		}

		try {
			byte[] recordData = recordStore.getRecord(1);
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(recordData));

			this.purchased = dataInputStream.readBoolean();
			dataInputStream.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * With threadLaunch set, the request goes to MoreGamesThread. Otherwise running becomes false
	 * in the finally block, whether or not platformRequest succeeds.
	 */
	public final void openMoreGames() {
		if (this.threadLaunch) {
			new MoreGamesThread(this).start();
			return;
		}

		try {
			this.midlet.platformRequest(this.moreUrl);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			running = false;
		}
	}

	/**
	 * Stored as given; the handlers compare its absolute value.
	 */
	public final void setPendingKey(int key) {
		this.pendingKey = key;
	}

	/**
	 * Writes only slot 2, so items must have at least three entries; the label appears only when
	 * businessFlag is positive.
	 */
	public final void setMenuItems(String[] items, int count) {
		if (this.businessFlag > 0) {
			items[2] = "更多游戏";
		} else {
			items[2] = null;
		}
	}

	public final void setKeyCodes(int okCode, int cancelCode) {
		this.okKey = 6;
		this.cancelKey = 7;
		this.swapKeys = (Math.abs(6) == 6) ? 0 : 1;
	}

	/**
	 * Package-level accessors that let other classes, such as the activation thread, read and
	 * change this screen's private state; each setter returns the value it stored.
	 */
	static boolean setBusy(ActivationScreen screen, boolean busy) {
		screen.busy = busy;
		return busy;
	}

	static String setCurrentText(ActivationScreen screen, String text) {
		screen.currentText = text;
		return text;
	}

	static boolean setOnline(ActivationScreen screen, boolean online) {
		screen.online = online;
		return online;
	}

	/**
	 * Runs the same HTTP check as the inline path, so it also updates statusCode and
	 * alreadyActivated.
	 */
	static boolean requestActivation(ActivationScreen screen) {
		return screen.checkActivation();
	}

	static boolean isOnline(ActivationScreen screen) {
		return screen.online;
	}

	static boolean isAlreadyActivated(ActivationScreen screen) {
		return screen.alreadyActivated;
	}

	static boolean setRetryAllowed(ActivationScreen screen, boolean retryAllowed) {
		screen.retryAllowed = retryAllowed;
		return retryAllowed;
	}

	static String getHadBuyText(ActivationScreen screen) {
		return screen.hadBuyText;
	}

	static void storeRecord(ActivationScreen screen) {
		screen.saveRecord();
	}

	static String getBuyOkText(ActivationScreen screen) {
		return screen.buyOkText;
	}

	static String getBuyFailText(ActivationScreen screen) {
		return screen.buyFailText;
	}

	static String getStatusCode(ActivationScreen screen) {
		return screen.statusCode;
	}

	/**
	 * Clears confirmPending and returns false whatever value is passed.
	 */
	static boolean clearConfirmPending(ActivationScreen screen, boolean value) {
		screen.confirmPending = false;
		return false;
	}

	static String getMoreUrl(ActivationScreen screen) {
		return screen.moreUrl;
	}

	static MIDlet getMidlet(ActivationScreen screen) {
		return screen.midlet;
	}

}
