/*
 * Loads the game's PNG images into fields of a shared canvas instance and paints its HUD, menus,
 * dialogs and intro, title, credits and score screens through that instance's Graphics. The stage
 * loader fills image slots by level and plane type, and the enemy-image helpers then move images
 * between the active, boss and backup arrays. Drawing goes through two clip helpers that show one
 * frame or cutout of a strip image and then reset the clip to 0,0,124,176. Two glyph renderers
 * built on those helpers draw the text. Screen painters read state fields on the instance, such as
 * subState, cursor and needRedraw, and most finish by drawing the soft-key labels.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image and drawing methods reach the canvas through its static instance field, so that field must
 * be set before any of them runs.
 */
final class GameRenderer {
    /**
     * Stays null until initRandom runs.
     */
    static Random random;
    /**
     * Holds the raw draw made by initRandom, and after each nextRandom call the reduced result
     * that call returns.
     */
    static int randomValue;
    /**
     * drawTitleScreen reads these four footer strings. Because they are public and non-final they
     * can be replaced before it runs, and their measured widths decide which of its two layouts is
     * used.
     */
    public static String copyrightLine = "(c) 2005 Acme";
    public static String publisherLine = "Games, Inc.";
    public static String websiteLine = "www.acmegames.example/";
    public static String extraFooter = "";
    /**
     * drawIntroScreen lowers this by 5 each time it passes through its subState 0 branch.
     */
    public static int introOffset;

    /**
     * Creates a new unseeded generator, replacing any earlier one, and primes randomValue with a
     * first draw.
     */
    static void initRandom() {
        random = new Random();
        randomValue = random.nextInt();
    }

    /**
     * Returns a value below bound. Apart from bound == 0, initRandom must have run first,
     * because random starts out null.
     */
    public static int nextRandom(int bound) {
        int result;
        // A zero bound returns 0 without touching the generator, which avoids a modulo by zero and
        // works before initRandom.
        if (bound == 0) {
            result = 0;
        } else {
            randomValue = random.nextInt();
            // Folding a negative draw to positive before % keeps the result in 0..bound-1 for a
            // positive bound; for example, a draw of -17 with bound 5 gives 2.
            result = (randomValue < 0 ? randomValue * -1 : randomValue) % bound;
        }
        // The reduced value is stored so that randomValue always mirrors what the caller received.
        randomValue = result;
        return randomValue;
    }

    /**
     * Image.createImage resolves the path as an application resource. A missing or undecodable
     * file throws IOException, which this method turns into null, so image slots filled through it
     * may hold null.
     */
    private static Image loadImageFromPath(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Builds an absolute resource path, so "font1" becomes "/font1.png".
     */
    public static Image loadPngImage(String fileName) {
        return loadImageFromPath(new StringBuffer().append("/").append(fileName).append(".png").toString());
    }

    /**
     * Any exception is swallowed. If the first assignment throws, the second never runs and
     * splashImage keeps its previous value.
     */
    public static void loadTitleImages() {
        try {
            TopGunCanvas.instance.logoImage = loadPngImage("paramount");
            TopGunCanvas.instance.splashImage = loadPngImage("mforma1");
        } catch (Exception ex) {
        }
    }

    /**
     * The 20 ms pause sits inside the try, so an interruption of the sleep is also discarded.
     */
    public static void reloadSplashImage() {
        try {
            TopGunCanvas.instance.splashImage = loadPngImage("mforma1");
            Thread.sleep(20L);
        } catch (Exception ex) {
        }
    }

    /**
     * fontImages needs at least four slots and shotImages at least eight. An out-of-range index
     * would stop the remaining loads silently, because the catch discards it. Both plane images
     * and both fw shots are loaded here whatever planeType is, since drawPilotSelect shows both
     * pilots.
     */
    public static void loadFontImages() {
        try {
            TopGunCanvas.instance.fontImages[0] = loadPngImage("font1");
            TopGunCanvas.instance.fontImages[1] = loadPngImage("font2");
            TopGunCanvas.instance.fontImages[2] = loadPngImage("fontex");
            TopGunCanvas.instance.fontImages[3] = loadPngImage("font3");
            TopGunCanvas.instance.titleImage = loadPngImage("open");
            TopGunCanvas.instance.shotImages[5] = loadPngImage("fw1");
            TopGunCanvas.instance.shotImages[7] = loadPngImage("fw3");
            TopGunCanvas.instance.portraitImage = loadPngImage("ib2");
            TopGunCanvas.instance.planeImage = loadPngImage("f14");
            TopGunCanvas.instance.icemanPlaneImage = loadPngImage("f14-2");
        } catch (Exception ex) {
        }
    }

    /**
     * The level picks the backgrounds, enemies and boss set; a level outside 1..3 loads only the
     * shared images after the if-chain. Slots that a level does not assign keep what they held
     * before. For example, level 2 leaves backgroundImages[1] and every enemyImageBackups entry
     * untouched.
     */
    public static void loadStageImages() {
        try {
            if (TopGunCanvas.instance.level == 1) {
                TopGunCanvas.instance.backgroundImages[0] = loadPngImage("bgsky");
                TopGunCanvas.instance.backgroundImages[1] = loadPngImage("bgcloud");
                TopGunCanvas.instance.enemyImages[0] = loadPngImage("e1-rot");
                TopGunCanvas.instance.enemyImages[1] = loadPngImage("e1-scr");
                TopGunCanvas.instance.bossImages[0] = loadPngImage("es3-b");
                TopGunCanvas.instance.bossImages[1] = loadPngImage("es3-h");
                TopGunCanvas.instance.bossImages[2] = loadPngImage("es3-f1");
                TopGunCanvas.instance.bossImages[3] = loadPngImage("es3-f2");
                // Level 1 fills only backup slots 0 and 2, so restoreEnemyImage(1) on this level
                // copies whatever slot 1 already held.
                TopGunCanvas.instance.enemyImageBackups[0] = loadPngImage("e1-rot");
                TopGunCanvas.instance.enemyImageBackups[2] = loadPngImage("e3-multi");
            } else if (TopGunCanvas.instance.level == 2) {
                TopGunCanvas.instance.backgroundImages[0] = loadPngImage("bgsand");
                TopGunCanvas.instance.backgroundImages[2] = loadPngImage("bgrock");
                TopGunCanvas.instance.backgroundImages[3] = loadPngImage("bgrock2");
                TopGunCanvas.instance.enemyImages[0] = loadPngImage("e1-hel");
                TopGunCanvas.instance.enemyImages[1] = loadPngImage("e1-pro");
                TopGunCanvas.instance.enemyImages[2] = loadPngImage("e3-multi");
                TopGunCanvas.instance.enemyImages[3] = loadPngImage("e4-tank");
                TopGunCanvas.instance.enemyImages[4] = loadPngImage("e2-small");
                TopGunCanvas.instance.shotImages[3] = loadPngImage("ew4");
                TopGunCanvas.instance.explosionImages[2] = loadPngImage("exp3");
                TopGunCanvas.instance.bossImages[0] = loadPngImage("es2-b");
                TopGunCanvas.instance.bossImages[1] = loadPngImage("es2-h");
                TopGunCanvas.instance.bossImages[2] = loadPngImage("es2-f");
            } else if (TopGunCanvas.instance.level == 3) {
                TopGunCanvas.instance.backgroundImages[0] = loadPngImage("bgsea");
                TopGunCanvas.instance.backgroundImages[1] = loadPngImage("bgsnow");
                TopGunCanvas.instance.backgroundImages[2] = loadPngImage("bgglacier");
                TopGunCanvas.instance.backgroundImages[3] = loadPngImage("bgglacier2");
                TopGunCanvas.instance.enemyImages[0] = loadPngImage("e1-rot");
                TopGunCanvas.instance.enemyImages[2] = loadPngImage("e3-multi");
                TopGunCanvas.instance.explosionImages[2] = loadPngImage("exp3");
                TopGunCanvas.instance.bossImages[0] = loadPngImage("es3-b");
                TopGunCanvas.instance.bossImages[1] = loadPngImage("es3-h");
                TopGunCanvas.instance.bossImages[2] = loadPngImage("es3-f1");
                TopGunCanvas.instance.bossImages[3] = loadPngImage("es3-f2");
                TopGunCanvas.instance.bossImages[4] = loadPngImage("e3-dog");
                TopGunCanvas.instance.enemyImageBackups[0] = loadPngImage("e1-rot");
                TopGunCanvas.instance.enemyImageBackups[1] = loadPngImage("e1-scr");
                TopGunCanvas.instance.enemyImageBackups[2] = loadPngImage("e3-multi");
                TopGunCanvas.instance.enemyImageBackups[3] = loadPngImage("e4-sub");
            }
            // From here on the images are loaded for every level.
            TopGunCanvas.instance.muzzleFlashImage = loadPngImage("bs");
            TopGunCanvas.instance.planeHitImage = loadPngImage("op-f14");
            TopGunCanvas.instance.shotImages[0] = loadPngImage("ew1");
            TopGunCanvas.instance.shotImages[1] = loadPngImage("ew2");
            TopGunCanvas.instance.shotImages[2] = loadPngImage("ew3");
            TopGunCanvas.instance.shotImages[4] = loadPngImage("ew5");
            TopGunCanvas.instance.shotImages[5] = loadPngImage("fw1");
            // Only one of fw2 / fw3 is loaded, chosen by planeType; the same 0/1 value selects the
            // HUD portrait in drawHud.
            if (TopGunCanvas.instance.player.planeType == 0) {
                TopGunCanvas.instance.shotImages[6] = loadPngImage("fw2");
            }
            if (TopGunCanvas.instance.player.planeType == 1) {
                TopGunCanvas.instance.shotImages[7] = loadPngImage("fw3");
            }
            TopGunCanvas.instance.hitMarkImage = loadPngImage("hitmark");
            TopGunCanvas.instance.explosionImages[0] = loadPngImage("exp");
            TopGunCanvas.instance.itemImage = loadPngImage("item");
            // fontImages[1], fontImages[2] and portraitImage are also set by loadFontImages;
            // calling this replaces them with newly created images.
            TopGunCanvas.instance.fontImages[1] = loadPngImage("font2");
            TopGunCanvas.instance.fontImages[2] = loadPngImage("fontex");
            TopGunCanvas.instance.portraitImage = loadPngImage("ib2");
            TopGunCanvas.instance.healthBarImage = loadPngImage("ie");
            TopGunCanvas.instance.noBombImage = loadPngImage("x");
        } catch (Exception ex) {
        }
    }

    /**
     * Each boss slot is cleared alongside the enemy slot of the same index, but only when
     * withBackups is set.
     */
    public static void clearEnemyImages(boolean withBackups) {
        // Clears indexes 0..4, so enemyImages and bossImages must have at least 5 slots. When
        // withBackups is false, the backup sets in bossImages and enemyImageBackups are kept so
        // that copyEnemyImages and restoreEnemyImage can refill enemyImages.
        for (int i = 0; i <= 4; i++) {
            TopGunCanvas.instance.enemyImages[i] = null;
            if (withBackups) {
                TopGunCanvas.instance.bossImages[i] = null;
            }
        }

        // Unlike the fixed 0..4 loop above, the backups are cleared across the whole array length.
        if (withBackups) {
            for (int i = 0; i < TopGunCanvas.instance.enemyImageBackups.length; i++) {
                TopGunCanvas.instance.enemyImageBackups[i] = null;
            }
        }
    }

    /**
     * idx is not range-checked, so a value outside enemyImages raises
     * ArrayIndexOutOfBoundsException.
     */
    public static void clearEnemyImage(int idx) {
        TopGunCanvas.instance.enemyImages[idx] = null;
    }

    public static void restoreEnemyImage(int idx) {
        // Copies whatever enemyImageBackups holds at idx, which may be null; level 2 in
        // loadStageImages assigns no enemyImageBackups entries.
        TopGunCanvas.instance.enemyImages[idx] = TopGunCanvas.instance.enemyImageBackups[idx];
    }

    public static void copyEnemyImages() {
        // Replaces the active enemyImages entries with the bossImages set for the current level.
        // For level 2, slots 3 and 4 keep their current images.
        if (TopGunCanvas.instance.level == 1) {
            TopGunCanvas.instance.enemyImages[0] = TopGunCanvas.instance.bossImages[0];
            TopGunCanvas.instance.enemyImages[1] = TopGunCanvas.instance.bossImages[1];
            TopGunCanvas.instance.enemyImages[2] = TopGunCanvas.instance.bossImages[2];
            TopGunCanvas.instance.enemyImages[3] = TopGunCanvas.instance.bossImages[3];
        } else if (TopGunCanvas.instance.level == 2) {
            TopGunCanvas.instance.enemyImages[0] = TopGunCanvas.instance.bossImages[0];
            TopGunCanvas.instance.enemyImages[1] = TopGunCanvas.instance.bossImages[1];
            TopGunCanvas.instance.enemyImages[2] = TopGunCanvas.instance.bossImages[2];
        } else if (TopGunCanvas.instance.level == 3) {
            TopGunCanvas.instance.enemyImages[0] = TopGunCanvas.instance.bossImages[0];
            TopGunCanvas.instance.enemyImages[1] = TopGunCanvas.instance.bossImages[1];
            TopGunCanvas.instance.enemyImages[2] = TopGunCanvas.instance.bossImages[2];
            TopGunCanvas.instance.enemyImages[3] = TopGunCanvas.instance.bossImages[3];
            TopGunCanvas.instance.enemyImages[4] = TopGunCanvas.instance.bossImages[4];
        }
    }

    /**
     * The clip is first widened to x -4..127 so that the 4 px strips left of 0 and from 124 to 127
     * can be filled black. Filling before widening would clip the fills away. The method ends with
     * the same 124-wide clip the other helpers restore.
     */
    public static void clearSideBorders() {
        TopGunCanvas.instance.gfx.setClip(-4, 0, 132, 176);
        TopGunCanvas.instance.gfx.setColor(0);
        TopGunCanvas.instance.gfx.fillRect(-4, 0, 4, 176);
        TopGunCanvas.instance.gfx.fillRect(124, 0, 4, 176);
        TopGunCanvas.instance.gfx.setClip(0, 0, 124, 176);
    }

    /**
     * frame is a zero-based index into a horizontal strip of width-wide frames. The clip is reset
     * to 0,0,124,176 afterwards, whatever the caller had set.
     */
    public static void drawImageClipped(Image image, int x, int y, int width, int height, int frame) {
        TopGunCanvas.instance.gfx.setClip(x, y, width, height);
        // Treats the image as a row of equal-width frames. Shifting it left by width*frame puts
        // frame n under the clip window; with width 7 and frame 3 it is drawn at x-21, showing
        // columns 21..27.
        TopGunCanvas.instance.gfx.drawImage(image, x - (width * frame), y, Graphics.TOP | Graphics.LEFT);
        TopGunCanvas.instance.gfx.setClip(0, 0, 124, 176);
    }

    /**
     * (offsetX, offsetY) is the top-left of the cutout inside the image. With width 6 and offsetX
     * 48, image columns 48..53 appear at x. The clip is then reset to 0,0,124,176.
     */
    public static void drawImageClippedOffset(Image image, int x, int y, int width, int height, int offsetX, int offsetY) {
        TopGunCanvas.instance.gfx.setClip(x, y, width, height);
        TopGunCanvas.instance.gfx.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
        TopGunCanvas.instance.gfx.setClip(0, 0, 124, 176);
    }

    /**
     * With a Graphics argument, the cutout of columns 0..5 is drawn straight onto it and its clip
     * is left at the 6x9 box. With null, the canvas graphics are used through
     * drawImageClippedOffset, which restores the standard clip.
     */
    public static void drawCursor(int x, int y, Graphics graphics) {
        if (graphics != null) {
            graphics.setClip(x, y, 6, 9);
            graphics.drawImage(TopGunCanvas.instance.fontImages[2], x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            drawImageClippedOffset(TopGunCanvas.instance.fontImages[2], x, y, 6, 9, 0, 0);
        }
    }

    /**
     * Shows columns 48..53 of the same 6x9 strip used by drawCursor, drawn on the canvas graphics;
     * drawPilotSelect uses it for its left-hand marker.
     */
    private static void drawCursorAt(int x, int y) {
        drawImageClippedOffset(TopGunCanvas.instance.fontImages[2], x, y, 6, 9, 48, 0);
    }

    /**
     * Large-font entry point: letters and digits are 14 px tall glyphs from fontImages[0] and
     * fontImages[3].
     */
    public static void drawText(String text, int x, int y, int align) {
        drawBitmapText(text, x, y, align);
    }

    /**
     * Small-font entry point, forwarding to drawSpriteText.
     */
    public static void drawSmallText(String text, int x, int y, int align) {
        drawSpriteText(text, x, y, align);
    }

    /**
     * Letters and digits are 7x7 frames of fontImages[1], case-insensitive: a-z map to frames
     * 0..25 and 0-9 to 26..35, and each advances the pen 7 px. Other supported characters are cut
     * from fontImages[2]; charWidths and charOffsets, indexed the same way, give each cutout's
     * width and start column.
     */
    public static void drawSpriteText(String text, int x, int y, int align) {
        int[] charWidths = {5, 5, 3, 3, 7, 3, 9, 7, 6, 7, 7, 4, 4, 7, 7, 7, 5, 5, 5, 5};
        int[] charOffsets = {6, 11, 16, 19, 22, 29, 32, 41, 48, 54, 61, 68, 72, 76, 83, 90, 97, 102, 107, 112};
        int totalWidth = 0;
        int charIndex = 0;

        // Centring and right alignment assume 7 px per character, so "pausa" shifts x left by 35 /
        // 2 = 17. Any other anchor value draws from x as given.
        if (align == (Graphics.HCENTER | Graphics.TOP)) {
            x -= text.length() * 7 / 2;
        } else if (align == (Graphics.RIGHT | Graphics.TOP)) {
            x -= text.length() * 7;
        }

        // totalWidth is the pen position measured from the adjusted x.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int yOffset;

            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                if (ch >= 'a' && ch <= 'z') {
                    // For example, 'c' gives frame 2, which drawImageClipped shows by drawing the
                    // strip 14 px left of the pen.
                    charIndex = ch - 97;
                } else if (ch >= 'A' && ch <= 'Z') {
                    charIndex = (ch - 65);
                } else if (ch >= '0' && ch <= '9') {
                    // For example, '7' gives frame 33.
                    charIndex = (ch - 48) + 26;
                }

                drawImageClipped(TopGunCanvas.instance.fontImages[1], x + totalWidth, y, 7, 7, charIndex);
            } else {
                // punctuation and accented letters come from the extra glyph strip
                yOffset = 0;
                // -2 marks a character with no glyph. Characters outside the switch keep this
                // value and are skipped with no advance. A space is set to -1, which draws nothing
                // but takes the shared 7 px advance at the end of the loop.
                charIndex = -2;

                switch (ch) {
                    case 'ã':
                    case 'Ã':
                        charIndex = 17;
                        // Decrementing yOffset draws these accented glyphs one pixel higher than
                        // y.
                        yOffset--;
                        break;

                    case 'õ':
                    case 'Õ':
                        charIndex = 15;
                        yOffset--;
                        break;

                    case 'é':
                    case 'É':
                        charIndex = 18;
                        yOffset--;
                        break;

                    case 'Ç':
                    case 'ç':
                        charIndex = 14;
                        break;

                    case 'Á':
                    case 'á':
                        charIndex = 16;
                        yOffset--;
                        break;

                    case 'Ô':
                    case 'ô':
                        charIndex = 19;
                        yOffset--;
                        break;

                    case ' ':
                        charIndex = -1;
                        break;

                    case '?':
                        charIndex = 0;
                        break;

                    case '!':
                        charIndex = 5;
                        break;

                    case '.':
                        charIndex = 2;
                        break;

                    case ',':
                        charIndex = 3;
                        break;

                    case '-':
                        charIndex = 1;
                        break;

                    case '%':
                        charIndex = 4;
                        break;

                    case '@':
                        charIndex = 13;
                        break;

                    case '©':
                        charIndex = 10;
                        break;

                    case '*':
                        charIndex = 6;
                        break;

                    case '#':
                        charIndex = 7;
                        break;

                    case '/':
                        charIndex = 9;
                        break;

                    case '(':
                        charIndex = 11;
                        break;

                    case ')':
                        charIndex = 12;
                        break;
                }

                // For a comma, index 3 gives width 3 and start column 19, so columns 19..21 are
                // drawn in a 9 px tall clip, and the pen then moves 3 + 2 = 5 px. The symbols ©,
                // @, ( and ) are drawn at y - 1.
                if (charIndex >= 0) {
                    drawImageClippedOffset(TopGunCanvas.instance.fontImages[2], x + totalWidth,
                            ch != '©' && ch != '@' && ch != '(' && ch != ')' ? y + yOffset : y - 1,
                            charWidths[charIndex], 9, charOffsets[charIndex], 0);
                    totalWidth += charWidths[charIndex];

                    if (ch == ',') {
                        totalWidth += 2;
                    }
                    // Glyphs from the extra strip advance by their own width, so the continue
                    // skips the fixed 7 px step below.
                    continue;
                } else if (charIndex != -1) {
                    continue;
                }
            }

            // Only letters, digits and spaces reach this step.
            totalWidth += 7;
        }
    }

    /**
     * Both tables are indexed 0..25 for letters, 26..35 for digits, 36..37 for brackets and 38..41
     * for accented letters. Offsets restart at 0 at index 26 because digits and brackets are cut
     * from fontImages[3]. Indices 38..41 continue past 'z' (187..207) because accented letters
     * come from fontImages[0].
     */
    private static void drawBitmapText(String text, int x, int y, int align) {
        int[] charWidths = {8, 7, 7, 7, 6, 6, 7, 7, 4, 7, 8, 6, 9, 8, 7, 7, 7, 7, 7, 8, 7, 8, 9, 8, 8, 7, 7, 5, 7, 7, 9, 7, 7, 7, 7, 7, 4, 4, 7, 7, 6, 8};
        int[] charOffsets = {0, 8, 15, 22, 29, 35, 41, 48, 55, 59, 66, 74, 80, 89, 97, 104, 111, 118, 125, 132, 140, 147, 155, 164, 172, 180, 0, 7, 12, 19, 26, 35, 42, 49, 56, 63, 70, 74, 187, 194, 201, 207};
        int totalWidth = 0;
        int charIndex = 0;

        // Only HCENTER|TOP is measured. Every other anchor, including RIGHT, draws from x.
        if (align == (Graphics.HCENTER | Graphics.TOP)) {
            // measure the string first so it can be centred on x
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);

                if (ch >= 'a' && ch <= 'z') {
                    charIndex = ch - 97;
                } else if (ch >= 'A' && ch <= 'Z') {
                    charIndex = (ch - 65);
                } else if (ch >= '0' && ch <= '9') {
                    charIndex = 26 + (ch - 48);
                } else if (ch == '(') {
                    charIndex = 36;
                } else if (ch == ')') {
                    charIndex = 37;
                } else if (ch == 'Ç' || ch == 'ç') {
                    charIndex = 38;
                } else if (ch == 'Õ' || ch == 'õ') {
                    charIndex = 39;
                } else if (ch == 'É' || ch == 'é') {
                    charIndex = 40;
                } else if (ch == 'Ã' || ch == 'ã') {
                    charIndex = 41;
                }

                // A character matching no branch keeps the previous charIndex, or 0 at the start,
                // so it counts that glyph's width here and again in the drawing loop while drawing
                // nothing.
                totalWidth += charWidths[charIndex];
            }

            // For example, "sobre" measures 7+7+7+7+6 = 34, so a centre of 62 moves x to 45.
            x -= totalWidth / 2;
            // Reset so that the drawing pass starts its pen at the new x.
            totalWidth = 0;
        }

        for (int j = 0; j < text.length(); j++) {
            char ch = text.charAt(j);

            if (ch >= 'a' && ch <= 'z') {
                charIndex = ch - 97;
            } else if (ch >= 'A' && ch <= 'Z') {
                charIndex = (ch - 'A');
            } else if (ch >= '0' && ch <= '9') {
                charIndex = 26 + (ch - '0');
            } else if (ch == '(') {
                charIndex = 36;
            } else if (ch == ')') {
                charIndex = 37;
            } else if (ch == 'Ç' || ch == 'ç') {
                charIndex = 38;
            } else if (ch == 'Õ' || ch == 'õ') {
                charIndex = 39;
            } else if (ch == 'É' || ch == 'é') {
                charIndex = 40;
            } else if (ch == 'Ã' || ch == 'ã') {
                charIndex = 41;
            }

            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == 'Ç' || ch == 'ç' || ch == 'Õ' || ch == 'õ' || ch == 'É' || ch == 'é' || ch == 'Ã' || ch == 'ã') {
                // For example, 'm' has index 12, width 9 and offset 80, so columns 80..88 of the
                // letter strip are drawn.
                drawImageClippedOffset(TopGunCanvas.instance.fontImages[0], x + totalWidth, y, charWidths[charIndex], 14, charOffsets[charIndex], 0);
            } else if ((ch >= '0' && ch <= '9') || ch == '(' || ch == ')') {
                // For example, '3' has index 29, width 7 and offset 19 on the digit strip.
                drawImageClippedOffset(TopGunCanvas.instance.fontImages[3], x + totalWidth, y, charWidths[charIndex], 14, charOffsets[charIndex], 0);
            }

            // The pen advances for every character, whether or not a glyph was drawn.
            totalWidth += charWidths[charIndex];
        }
    }

    public static void drawHud() {
        // planeType picks between two portrait cutouts of portraitImage. The planeType 0 cutout
        // (width 14, offset 13) is the one drawn for pilot-select cursor 0, and the planeType 1
        // cutout (width 13, offset 0) is the one drawn for cursor 1.
        if (TopGunCanvas.instance.player.planeType == 1) {
            drawImageClippedOffset(TopGunCanvas.instance.portraitImage, 1, 1, 13, 15, 0, 0);
        } else if (TopGunCanvas.instance.player.planeType == 0) {
            drawImageClippedOffset(TopGunCanvas.instance.portraitImage, 1, 1, 14, 15, 13, 0);
        }

        // With no bombs left, the noBombImage marker is drawn at (2,3), over the top-left of the
        // portrait area.
        if (TopGunCanvas.instance.player.bombs == 0) {
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.noBombImage, 2, 3, Graphics.TOP | Graphics.LEFT);
        }

        // The count is drawn under the portrait as "x" followed by the number, for example "x3".
        drawSpriteText(new StringBuffer().append("x").append(String.valueOf(TopGunCanvas.instance.player.bombs)).toString(), 1, 16, Graphics.TOP | Graphics.LEFT);
        TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.healthBarImage, 1, 25, Graphics.TOP | Graphics.LEFT);

        // At 30 health or below, the fill is red on ticks where tick % 4 is 0 or 1 and black on 2
        // or 3, so it alternates every two ticks.
        if (TopGunCanvas.instance.player.health <= 30 && (TopGunCanvas.instance.tick % 4 == 0 || TopGunCanvas.instance.tick % 4 == 1)) {
            TopGunCanvas.instance.gfx.setColor(224, 0, 0);
        } else {
            TopGunCanvas.instance.gfx.setColor(0);
        }

        // The black (or flashing red) fill covers the lost part of the 50 px bar from its top:
        // height is (100 - health) / 2, so health 60 covers 20 px and health 100 covers none.
        TopGunCanvas.instance.gfx.fillRect(3, 27, 3, (100 - TopGunCanvas.instance.player.health) / 2);

        // On hitFlashTimer values 2 and 4 the whole bar is painted white, over the fill drawn
        // above.
        if (TopGunCanvas.instance.hitFlashTimer == 2 || TopGunCanvas.instance.hitFlashTimer == 4) {
            TopGunCanvas.instance.gfx.setColor(16777215);
            TopGunCanvas.instance.gfx.fillRect(3, 27, 3, 50);
        }
    }

    /**
     * Layers in order: a blue fill, white outer and inner borders (the inner one inset 3 px), a
     * dark-blue line just inside the outer border, then dark-blue 2 px stripes every 3 px, which
     * leave 1 px rows of the blue fill between them. A full 176 px panel gets 56 stripes, from y 4
     * to 169. The current color is left dark blue, so callers set their own color before drawing
     * more.
     */
    public static void drawPanel(int x, int y, int width, int height) {
        TopGunCanvas.instance.gfx.setColor(56, 106, 187);
        TopGunCanvas.instance.gfx.fillRect(x, y, width, height);
        TopGunCanvas.instance.gfx.setColor(16777215);
        TopGunCanvas.instance.gfx.drawRect(x + 3, y + 3, (width - 6) - 1, (height - 6) - 1);
        TopGunCanvas.instance.gfx.drawRect(x, y, width - 1, height - 1);
        TopGunCanvas.instance.gfx.setColor(0, 13, 100);
        TopGunCanvas.instance.gfx.drawRect(x + 1, y + 1, (width - 2) - 1, (height - 2) - 1);

        for (int rowY = y + 4; rowY < (y + height) - 4; rowY += 3) {
            TopGunCanvas.instance.gfx.fillRect(x + 4, rowY, width - 8, 2);
        }
    }

    /**
     * The clip is widened to 132 px for the splash image and is not reset here.
     */
    public static void drawTitleScreen() {
        TopGunCanvas.instance.gfx.setColor(0);
        TopGunCanvas.instance.gfx.fillRect(0, 0, 124, 176);
        TopGunCanvas.instance.gfx.setColor(16777215);
        TopGunCanvas.instance.gfx.setClip(0, 0, 132, 176);
        TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.splashImage, 0, 0, 0);

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        TopGunCanvas.instance.gfx.setFont(font);

        // When both combined lines fit within 124 px, there are two lines, one at the top and one
        // at the bottom. Otherwise each of the four strings gets its own line, stacked by one font
        // height.
        if (Math.max(font.stringWidth(new StringBuffer().append(copyrightLine).append(" ").append(publisherLine).toString()),
                font.stringWidth(new StringBuffer().append(websiteLine).append(extraFooter).toString())) < 124) {
            // Both lines are centred on x 62, with the first top-anchored at y 4 and the second
            // bottom-anchored at y 172.
            TopGunCanvas.instance.gfx.drawString(new StringBuffer().append(copyrightLine).append(" ").append(publisherLine).toString(),
                    62, 4, Graphics.HCENTER | Graphics.TOP);
            TopGunCanvas.instance.gfx.drawString(new StringBuffer().append(websiteLine).append(extraFooter).toString(),
                    62, 172, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            // The four lines step one font height apart: two at the top from y 2, and two at the
            // bottom ending at y 174.
            TopGunCanvas.instance.gfx.drawString(copyrightLine, 62, 2, Graphics.HCENTER | Graphics.TOP);
            TopGunCanvas.instance.gfx.drawString(publisherLine, 62, 4 + font.getHeight(),
                    Graphics.HCENTER | Graphics.TOP);
            TopGunCanvas.instance.gfx.drawString(websiteLine, 62,
                    172 - font.getHeight(),
                    Graphics.HCENTER | Graphics.BOTTOM);
            TopGunCanvas.instance.gfx.drawString(extraFooter, 62,
                    174,
                    Graphics.HCENTER | Graphics.BOTTOM);
        }

        // Passing (0, 0) to drawSoftKeys is how the title screen labels its soft keys.
        TopGunCanvas.instance.drawSoftKeys(0, 0);
    }

    /**
     * subState drives the intro, and only the 0 to 1 step is made here. Each other branch draws a
     * single frame for the current value.
     */
    public static void drawIntroScreen() {
        if (TopGunCanvas.instance.subState == 0) {
            TopGunCanvas.instance.gfx.setClip(0, 0, 132, 176);
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.splashImage, 0, 0, 0);
            // State 0 pushes the splash with refresh, blocks the calling thread for 2 s and moves
            // to state 1. State 1 then falls into the under-25 return below, which draws nothing.
            introOffset -= 5;
            TopGunCanvas.instance.refresh();

            TopGunCanvas.sleep(2000);
            TopGunCanvas.instance.subState = 1;
            return;
        }

        // States 5 and 20 blank the 124x176 area to black.
        if (TopGunCanvas.instance.subState == 5 || TopGunCanvas.instance.subState == 20) {
            TopGunCanvas.instance.gfx.setColor(0);
            TopGunCanvas.instance.gfx.fillRect(0, 0, 124, 176);
            return;
        }

        if (TopGunCanvas.instance.subState == 8) {
            // The y argument parses as (176 - height) >> 1, because subtraction binds tighter than
            // the shift, so the image is centred vertically; with a 60 px tall image, y is 58.
            // With the HCENTER anchor, x = 62 centres it across the 124 px width.
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.logoImage, 62, 176 - TopGunCanvas.instance.logoImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
            return;
        }

        // Other values below 25 draw nothing, so the previous frame stays on screen.
        if (TopGunCanvas.instance.subState < 25) {
            return;
        }

        // 25 % 8 is 1, so at 25 only this branch runs and the prompt is not drawn.
        if (TopGunCanvas.instance.subState == 25) {
            drawPanel(0, 0, 124, 176);
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.titleImage, 0, 25, Graphics.TOP | Graphics.LEFT);
        }

        // From 25 on, subState % 8 decides the frame: 0 draws the panel with the prompt and 4
        // redraws it without, so the prompt blinks as subState rises (32 shown, 36 hidden, 40
        // shown). Any other remainder leaves the screen as it is.
        if (TopGunCanvas.instance.subState % 8 == 0) {
            drawPanel(0, 0, 124, 176);
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.titleImage, 0, 25, Graphics.TOP | Graphics.LEFT);
            drawSpriteText("aperte uma tecla", 62, 162, Graphics.HCENTER | Graphics.TOP);
        }

        if (TopGunCanvas.instance.subState % 8 == 4) {
            drawPanel(0, 0, 124, 176);
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.titleImage, 0, 25, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The highlight is three nested rectangles, white, light and dark, that move 14 px per cursor
     * step. The item rows are also 14 px apart, so cursor 2 puts the bar at y 59 around the item
     * drawn at y 63. The sound row shows pendingSound.
     */
    public static void drawPauseMenu() {
        TopGunCanvas.instance.gfx.setColor(16777215);
        TopGunCanvas.instance.gfx.fillRect(18, 31 + (TopGunCanvas.instance.cursor * 14), 87, 15);
        TopGunCanvas.instance.gfx.setColor(150, 157, 192);
        TopGunCanvas.instance.gfx.fillRect(19, 32 + (TopGunCanvas.instance.cursor * 14), 85, 13);
        TopGunCanvas.instance.gfx.setColor(78, 85, 137);
        TopGunCanvas.instance.gfx.fillRect(20, 33 + (TopGunCanvas.instance.cursor * 14), 83, 11);
        drawSpriteText("pausa", 62, 18, Graphics.HCENTER | Graphics.TOP);
        drawSpriteText("continuar", 27, 35, Graphics.TOP | Graphics.LEFT);
        drawSpriteText(new StringBuffer().append("som: ").append(TopGunCanvas.instance.pendingSound ? "liga" : "desl.").toString(), 27, 49, Graphics.TOP | Graphics.LEFT);
        drawSpriteText("menu", 27, 63, Graphics.TOP | Graphics.LEFT);
        drawSpriteText("deixar jogo", 27, 77, Graphics.TOP | Graphics.LEFT);
        TopGunCanvas.instance.drawSoftKeys(3, 4);
    }

    public static void drawConfirmDialog(boolean fullPanel, boolean returnToMenu) {
        int dx = 0;
        int dy = 0;

        if (fullPanel) {
            drawPanel(0, 0, 124, 176);
            dx = -5;
            dy = 5;
        }

        drawSpriteText("Está certo", 67 + dx, 18 + dy, Graphics.HCENTER | Graphics.TOP);

        // returnToMenu picks the three-line return-to-menu prompt; otherwise the two-line quit
        // prompt is drawn.
        if (!returnToMenu) {
            drawSpriteText("de que quer", 67 + dx, 32 + dy, Graphics.HCENTER | Graphics.TOP);
            drawSpriteText("Sair?", 67 + dx, 46 + dy, Graphics.HCENTER | Graphics.TOP);
        } else {
            drawSpriteText("Deseja", 67 + dx, 32 + dy, Graphics.HCENTER | Graphics.TOP);
            drawSpriteText("retuornar ao", 67 + dx, 46 + dy, Graphics.HCENTER | Graphics.TOP);
            drawSpriteText("Menu?", 67 + dx, 60 + dy, Graphics.HCENTER | Graphics.TOP);
        }

        TopGunCanvas.instance.drawSoftKeys(1, 2);
    }

    /**
     * Draws a two-line prompt on a full panel, then the same soft-key pair used by
     * drawConfirmDialog.
     */
    public static void drawEraseRecordsDialog() {
        drawPanel(0, 0, 124, 176);
        drawSpriteText("Apagar", 62, 32, Graphics.HCENTER | Graphics.TOP);
        drawSpriteText("Recordes?", 62, 46, Graphics.HCENTER | Graphics.TOP);
        TopGunCanvas.instance.drawSoftKeys(1, 2);
    }

    /**
     * Every line's y is a fixed base minus subState, so raising subState by 1 scrolls the whole
     * block up 1 px. At subState 250, the last line, based at 300, sits at y 50, and lines above
     * the top are clipped. Headings use the large font and the remaining lines the small one.
     */
    public static void drawCreditsScroll() {
        drawPanel(0, 0, 124, 176);
        drawText("Parabéns", 62, 50 - TopGunCanvas.instance.subState, Graphics.HCENTER | Graphics.TOP);
        drawText("Missão", 62, 70 - TopGunCanvas.instance.subState, Graphics.HCENTER | Graphics.TOP);
        drawText("Completa", 62, 85 - TopGunCanvas.instance.subState, Graphics.HCENTER | Graphics.TOP);
        drawSmallText("Produtor", 5, 130 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText(" Doe,John", 5, 140 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText("Designer do Jogo", 5, 155 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText("Artista Gráfico", 5, 165 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText(" Roe,Jane", 5, 175 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText("Programador", 5, 190 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText(" Lee,Sam", 5, 200 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText("Programador", 5, 215 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText("do Engine", 5, 225 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText(" Fox,Alex", 5, 235 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText("Designer de", 5, 250 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText("Script", 5, 260 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText(" Ray,Chris", 5, 270 - TopGunCanvas.instance.subState, Graphics.TOP | Graphics.LEFT);
        drawSmallText("www.acmegames.example", 62, 300 - TopGunCanvas.instance.subState, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Paints only when needRedraw is set and then clears it, so later calls leave the frame alone
     * until something sets the flag again. Items are 16 px apart from y 18, so item 3 is at y 66.
     */
    public static void drawMenuItems() {
        if (TopGunCanvas.instance.needRedraw) {
            drawPanel(0, 0, 124, 176);
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.titleImage, 0, 25, Graphics.TOP | Graphics.LEFT);
            drawPanel(10, 8, 104, 160);

            for (int idx = 0; idx < TopGunCanvas.instance.menuItems.length; idx++) {
                drawText(TopGunCanvas.instance.menuItems[idx], 30, 18 + (idx * 16), Graphics.TOP | Graphics.LEFT);
            }

            TopGunCanvas.instance.drawSoftKeys(3, 0);
            TopGunCanvas.instance.needRedraw = false;
        }
    }

    /**
     * Uses the same needRedraw gate as drawMenuItems. The rows, 10 px apart from y 46, show the
     * pending auto-fire and sound values.
     */
    public static void drawOptionsMenu() {
        if (TopGunCanvas.instance.needRedraw) {
            drawPanel(0, 0, 124, 176);
            TopGunCanvas.instance.gfx.setColor(56, 106, 187);
            TopGunCanvas.instance.gfx.fillRect(4, 4, 116, 8);
            drawText("opções", 62, 5, Graphics.HCENTER | Graphics.TOP);
            drawSpriteText("tiro autom.", 13, 46, Graphics.TOP | Graphics.LEFT);
            drawSpriteText(TopGunCanvas.instance.pendingAutoFire ? "  - ligado" : "  - desligado", 13, 56, Graphics.TOP | Graphics.LEFT);
            drawSpriteText(new StringBuffer().append("som - ").append(TopGunCanvas.instance.pendingSound ? "ligado" : "desligado").toString(), 13, 66, Graphics.TOP | Graphics.LEFT);
            drawSpriteText("apagar recordes", 13, 76, Graphics.TOP | Graphics.LEFT);
            drawSpriteText("salvar", 13, 86, Graphics.TOP | Graphics.LEFT);
            TopGunCanvas.instance.drawSoftKeys(3, 6);
            TopGunCanvas.instance.needRedraw = false;
        }
    }

    /**
     * Only cursor values 0 and 1 draw a pilot: each sets its own banner color, stat bar lengths,
     * plane image and portrait cutout. Any other value draws only the shared frame and markers.
     */
    public static void drawPilotSelect() {
        drawPanel(0, 0, 124, 176);
        TopGunCanvas.instance.gfx.setColor(56, 106, 187);
        TopGunCanvas.instance.gfx.fillRect(4, 4, 116, 17);
        drawText("escolha piloto", 62, 6, Graphics.HCENTER | Graphics.TOP);
        TopGunCanvas.instance.gfx.setColor(0);
        TopGunCanvas.instance.gfx.fillRect(4, 33, 116, 83);
        drawSpriteText("controle", 9, 59, Graphics.TOP | Graphics.LEFT);
        drawSpriteText("poder", 9, 69, Graphics.TOP | Graphics.LEFT);
        drawSpriteText("especial", 9, 79, Graphics.TOP | Graphics.LEFT);

        if (TopGunCanvas.instance.cursor == 0) {
            TopGunCanvas.instance.gfx.setColor(163, 31, 0);
            TopGunCanvas.instance.gfx.fillRect(5, 34, 114, 17);
            drawText("maverick", 62, 36, Graphics.HCENTER | Graphics.TOP);
            TopGunCanvas.instance.gfx.setColor(255, 192, 0);
            TopGunCanvas.instance.gfx.fillRect(65, 60, 20, 5);
            TopGunCanvas.instance.gfx.fillRect(65, 70, 15, 5);
            TopGunCanvas.instance.gfx.fillRect(65, 80, 10, 5);
            // Frame 2 of a 19 px wide strip draws the image 38 px left of x 91, showing columns
            // 38..56.
            drawImageClipped(TopGunCanvas.instance.planeImage, 91, 90, 19, 20, 2);
            // This is the same 14x15 cutout at offset 13 that drawHud shows for planeType 0.
            drawImageClippedOffset(TopGunCanvas.instance.portraitImage, 35, 90, 14, 15, 13, 0);
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.shotImages[5], 95, 58, Graphics.TOP | Graphics.LEFT);
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.shotImages[5], 95, 77, Graphics.TOP | Graphics.LEFT);
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.shotImages[5], 104, 58, Graphics.TOP | Graphics.LEFT);
            TopGunCanvas.instance.gfx.drawImage(TopGunCanvas.instance.shotImages[5], 104, 77, Graphics.TOP | Graphics.LEFT);
        } else if (TopGunCanvas.instance.cursor == 1) {
            TopGunCanvas.instance.gfx.setColor(0, 27, 163);
            TopGunCanvas.instance.gfx.fillRect(5, 34, 114, 17);
            drawText("iceman", 62, 36, Graphics.HCENTER | Graphics.TOP);
            TopGunCanvas.instance.gfx.setColor(255, 192, 0);
            TopGunCanvas.instance.gfx.fillRect(65, 60, 10, 5);
            TopGunCanvas.instance.gfx.fillRect(65, 70, 20, 5);
            TopGunCanvas.instance.gfx.fillRect(65, 80, 15, 5);
            // Shows the top-left 5x48 of shotImages[7] as this pilot's shot preview.
            drawImageClippedOffset(TopGunCanvas.instance.shotImages[7], 99, 55, 5, 48, 0, 0);
            drawImageClipped(TopGunCanvas.instance.icemanPlaneImage, 91, 90, 19, 20, 2);
            // This is the same 13x15 cutout at offset 0 that drawHud shows for planeType 1.
            drawImageClippedOffset(TopGunCanvas.instance.portraitImage, 35, 90, 13, 15, 0, 0);
        }

        // The right marker uses drawCursor with null, so it goes through the canvas graphics and
        // the clip is restored. The left marker uses the cutout starting at column 48.
        drawCursor(107, 38, null);
        drawCursorAt(8, 38);
        TopGunCanvas.instance.drawSoftKeys(3, 4);
    }

    /**
     * subState is the page number: page 0 is titled as menu help and any other page as game help.
     */
    public static void drawHelpScreen() {
        drawPanel(0, 0, 124, 176);
        TopGunCanvas.instance.gfx.setColor(56, 106, 187);
        TopGunCanvas.instance.gfx.fillRect(4, 4, 116, 17);
        drawText(new StringBuffer().append("ajuda ").append(TopGunCanvas.instance.subState != 0 ? "do jogo" : "do menu").toString(), 62, 6,
                Graphics.HCENTER | Graphics.TOP);
        int y = 30;
        for (int i = TopGunCanvas.instance.subState * 8; i < (TopGunCanvas.instance.subState + 1) * 8 && i < TopGunCanvas.helpLines.length; i++) {
            drawSpriteText(TopGunCanvas.helpLines[i], 8, y, Graphics.TOP | Graphics.LEFT);
            y += 10;
        }
        TopGunCanvas.instance.drawSoftKeys(5, 4);
    }

    /**
     * subState selects page 0, 1 or 2; any other value draws only the header and soft keys.
     */
    public static void drawAboutScreen() {
        drawPanel(0, 0, 124, 176);
        TopGunCanvas.instance.gfx.setColor(56, 106, 187);
        TopGunCanvas.instance.gfx.fillRect(4, 4, 116, 17);
        drawText("sobre", 62, 6, Graphics.HCENTER | Graphics.TOP);
        int offset = 0;

        if (TopGunCanvas.instance.subState == 0) {
            drawSmallText("Copyright 2005", 6, 26, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText("Globex", 6, 36, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText("Studios", 6, 46, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText("Todos direitos", 6, 56, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText("reservados.", 6, 66, Graphics.TOP | Graphics.LEFT);
            offset++;
        }

        if (TopGunCanvas.instance.subState == 0) {
            // offset counts the lines already drawn on page 0, so this block continues at y 76, 86
            // and 96 after the five lines above.
            drawSmallText("Desenvolvido por", 6, 26 + offset * 10, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText("Acme Games", 6, 26 + offset * 10, Graphics.TOP | Graphics.LEFT);
            offset++;
            // The extra line is drawn only when unusedText is non-null.
            if (TopGunCanvas.unusedText != null) {
                drawSmallText(TopGunCanvas.unusedText, 6, 26 + offset * 10, Graphics.TOP | Graphics.LEFT);
            }
        }

        // offset is reset so that page 1 counts its own lines from the top row.
        offset = 0;

        if (TopGunCanvas.instance.subState == 1) {
            drawSmallText("Produtor", 6, 26, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText(" Doe,John", 6, 36, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText("Designer do Jogo", 6, 46, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText(" Roe,Jane", 6, 56, Graphics.TOP | Graphics.LEFT);
            offset++;
        }

        if (TopGunCanvas.instance.subState == 1) {
            // offset is 4 after the first page-1 block, so these lines land at y 66 through 96.
            drawSmallText("Artista Gráfico", 6, 26 + offset * 10, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText(" Roe,Jane", 6, 26 + offset * 10, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText("Programador", 6, 26 + offset * 10, Graphics.TOP | Graphics.LEFT);
            offset++;
            drawSmallText(" Lee,Sam", 6, 26 + offset * 10, Graphics.TOP | Graphics.LEFT);
        }

        if (TopGunCanvas.instance.subState == 2) {
            drawSmallText(TopGunCanvas.instance.version, 6, 26, Graphics.TOP | Graphics.LEFT);
            drawSmallText("", 6, 36, Graphics.TOP | Graphics.LEFT);
            drawSmallText("help@acmegames.example", 6, 46, Graphics.TOP | Graphics.LEFT);
            drawSmallText("www.acmegames.example/", 6, 56, Graphics.TOP | Graphics.LEFT);
            drawSmallText(" ", 6, 66, Graphics.TOP | Graphics.LEFT);
        }

        TopGunCanvas.instance.drawSoftKeys(5, 4);
    }

    /**
     * subState is normalised first: 0 and values above 2 become 1, while 1, 2 and negatives are
     * kept. Both 1 and -1 draw the same table; 2 and other negatives draw only the soft keys.
     */
    public static void drawHighScores() {
        if (TopGunCanvas.instance.subState > 2 || TopGunCanvas.instance.subState == 0) {
            TopGunCanvas.instance.subState = 1;
        }
        if (TopGunCanvas.instance.subState == 1) {
            drawPanel(0, 0, 124, 176);
            TopGunCanvas.instance.gfx.setColor(56, 106, 187);
            TopGunCanvas.instance.gfx.fillRect(4, 4, 116, 17);
            drawText("recordes", 62, 6, Graphics.HCENTER | Graphics.TOP);
            // Eight rows, 10 px apart from y 31, so the score arrays need at least eight entries
            // and each name entry at least three character codes.
            for (int i = 0; i <= 7; i++) {
                drawSpriteText(String.valueOf(i + 1), 8, 31 + (i * 10), Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i <= 7; i++) {
                drawSpriteText(new StringBuffer().append(String.valueOf((char) TopGunCanvas.instance.highScoreNames[i][0])).append(String.valueOf((char) TopGunCanvas.instance.highScoreNames[i][1])).append(String.valueOf((char) TopGunCanvas.instance.highScoreNames[i][2])).toString(), 20, 31 + (i * 10), Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i <= 7; i++) {
                drawSpriteText(new StringBuffer().append("lv").append(String.valueOf(TopGunCanvas.instance.highScoreLevels[i])).toString(), 44, 31 + (i * 10), Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i <= 7; i++) {
                // Scores shorter than five digits are shifted right 6 px per missing digit, so
                // 1234 starts at x 85 and 12345 at x 79.
                drawSpriteText(String.valueOf(TopGunCanvas.instance.highScores[i]), 79 + (6 * (5 - String.valueOf(TopGunCanvas.instance.highScores[i]).length())), 31 + (i * 10), Graphics.TOP | Graphics.LEFT);
            }
        }
        if (TopGunCanvas.instance.subState == -1) {
            drawPanel(0, 0, 124, 176);
            TopGunCanvas.instance.gfx.setColor(56, 106, 187);
            TopGunCanvas.instance.gfx.fillRect(4, 4, 116, 17);
            drawText("recordes", 62, 6, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i <= 7; i++) {
                drawSpriteText(String.valueOf(i + 1), 8, 31 + (i * 10), Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i <= 7; i++) {
                drawSpriteText(new StringBuffer().append(String.valueOf((char) TopGunCanvas.instance.highScoreNames[i][0])).append(String.valueOf((char) TopGunCanvas.instance.highScoreNames[i][1])).append(String.valueOf((char) TopGunCanvas.instance.highScoreNames[i][2])).toString(), 20, 31 + (i * 10), Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i <= 7; i++) {
                drawSpriteText(new StringBuffer().append("lv").append(String.valueOf(TopGunCanvas.instance.highScoreLevels[i])).toString(), 44, 31 + (i * 10), Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i <= 7; i++) {
                drawSpriteText(String.valueOf(TopGunCanvas.instance.highScores[i]), 79 + (6 * (5 - String.valueOf(TopGunCanvas.instance.highScores[i]).length())), 31 + (i * 10), Graphics.TOP | Graphics.LEFT);
            }

        }
        // Called for every subState, including those that draw no table.
        TopGunCanvas.instance.drawSoftKeys(0, 4);
    }

    public static void saveHighScores() {
        // The created task is not kept, so any effect comes from its constructor. The first flag
        // picks save or load, and the second the options store or the high-score store.
        new SaveLoadTask(true, false);
    }

    /**
     * Same constructor-only call, with the save flag cleared.
     */
    public static void loadHighScores() {
        new SaveLoadTask(false, false);
    }

    /**
     * Both flags set: save to the options store.
     */
    public static void saveOptions() {
        new SaveLoadTask(true, true);
    }

    /**
     * Load from the options store.
     */
    public static void loadOptions() {
        new SaveLoadTask(false, true);
    }

}
