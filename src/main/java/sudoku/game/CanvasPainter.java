/*
 * Static drawing helpers for a MIDP Sudoku game, each called with the game's GameCanvas and the
 * Graphics of the current paint. Screens are built from them: centred option lists and two-column
 * text over a background image, word-wrapped message boxes, a popup menu, soft keys, and the 9x9
 * board. The board path reads the canvas's cells and digit images, calls drawCellHighlight for
 * each cell background, then lays the grid image over everything. Soft keys are either platform
 * Commands or drawn button images, depending on isDemoBuild. Several methods save the Graphics
 * colour on entry and restore it before returning, but drawMessageBox and drawMenu leave it
 * changed.
 */
package sudoku.game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sudoku.utils.Log;
import sudoku.utils.StringSplitter;

/**
 * Holds no state; every method is static and works only on the canvas and Graphics it is given.
 */
public class CanvasPainter {
    /**
     * Clears the screen by drawing the background at the origin, then draws each option centred on
     * one row, rowHeight pixels apart. The first row's y depends on the option count: 1 gives
     * height/2-8, 4 gives 41-6=35, 5 gives 41, 6 or 7 give 25, and 8 gives 25-6=19 on a 132-wide
     * canvas or 25-11=14 otherwise.
     */
    public static void drawOptionList(GameCanvas canvas, Graphics graphics, String[] options,
                                      int selectedIndex, Image background, int lastKey) {
        graphics.setFont(Fonts.menuFont);
        int savedColor = graphics.getColor();
        Font font = graphics.getFont();
        int fontHeight = font.getHeight();
        graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        graphics.setColor(255, 255, 255);

        int topY = 25;
        int rowHeight = 13;

        if (options.length < 5) {
            topY = 41;
        } else if (options.length <= 5) {
            topY = 41;
        }

        if (options.length == 8 && canvas.getWidth() != 132) {
            topY -= 11;
        } else if (options.length == 8) {
            topY -= 6;
        } else if (options.length == 4) {
            topY -= 6;
        }

        if (options.length == 1) {
            topY = (canvas.getHeight() / 2) - 8;
        }

        graphics.setColor(255, 255, 255);

        for (int i = 0; i < options.length; i++) {
            String line = options[i];
            // Centres the text and moves it one pixel left; for a 128-wide canvas and a 40-pixel
            // string xPos is 43.
            int xPos = (canvas.getWidth() - font.stringWidth(line)) / 2 - 1;

            if (i != selectedIndex) {
                // In monochrome mode an unselected row gets a black strip behind it, so the white
                // text stays readable over the background image.
                if (!canvas.midlet.useColors) {
                    int lineWidth = font.stringWidth(line);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(xPos - 2, topY + i * rowHeight, lineWidth + 2, fontHeight - 1);
                    graphics.setColor(255, 255, 255);
                }

                graphics.setColor(255, 255, 255);
                graphics.drawString(line, xPos, topY + i * rowHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                // The selected row gets a filled bar two pixels larger on each side, magenta in
                // colour mode or white in mono, with text in the contrasting colour.
                int lineWidth = font.stringWidth(line);
                int previousColor = graphics.getColor();

                if (selectedIndex > -1) {
                    if (canvas.midlet.useColors) {
                        graphics.setColor(217, 1, 138);
                    } else {
                        graphics.setColor(255, 255, 255);
                    }
                    graphics.fillRect(xPos - 2, topY + i * rowHeight - 2, lineWidth + 4, fontHeight + 3);
                }

                if (canvas.midlet.useColors) {
                    graphics.setColor(255, 255, 255);
                } else {
                    graphics.setColor(0, 0, 0);
                }

                graphics.drawString(line, xPos, topY + i * rowHeight, Graphics.TOP | Graphics.LEFT);
                // Puts back the colour from before the bar, so the next row starts from the same
                // state.
                graphics.setColor(previousColor);
            }

        }

        graphics.setColor(savedColor);
    }

    /**
     * Draws labels down one column at labelX and values down another at valueX, pairing them by
     * index on rows 17 pixels apart; for topY 30 the third row is at y 64. The two arrays may
     * differ in length, and each is drawn to its own end.
     */
    public static void drawTwoColumnText(GameCanvas canvas, Graphics graphics, int topY,
                                         String[] labels, int labelX, String[] values, int valueX,
                                         Image background, int lastKey) {
        graphics.setFont(Fonts.smallFont);
        int savedColor = graphics.getColor();
        graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0, 0, 0);
        graphics.setColor(255, 255, 255);

        for (int i = 0; i < labels.length; i++) {
            graphics.drawString(labels[i], labelX, topY + i * 17, Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 0; i < values.length; i++) {
            graphics.drawString(values[i], valueX, topY + i * 17, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(savedColor);
    }

    /**
     * Word-wraps message into at most ten lines, sizes a box to the widest line, and draws it
     * either centred in blue (hiScoreScreen) or in the bottom-right corner with a black border. On
     * a 130-wide canvas the small font is used and the usable width grows to 134.
     */
    public static void drawMessageBox(GameCanvas canvas, Graphics graphics, String message, boolean hiScoreScreen) {
        String[] lines = new String[10];
        int screenWidth = canvas.getWidth();

        if (canvas.getWidth() == 130) {
            graphics.setFont(Fonts.smallFont);
            screenWidth += 4;
        }

        Vector words = StringSplitter.split(message, " ");

        // A message that is a little too wide for one line, between screenWidth-30 and 1.5 times
        // screenWidth, is wrapped to half its own width plus 20, giving two lines of similar
        // length. With screenWidth 128 and a 150-pixel message, the limit is 95.
        if (graphics.getFont().stringWidth(message) > screenWidth - 30 &&
                graphics.getFont().stringWidth(message) < screenWidth + (screenWidth / 2)) {
            int maxWidth = (graphics.getFont().stringWidth(message) / 2) + 20;
            int lineIndex = 0;

            // Greedy wrap: each word goes into the first empty line or is appended if the line
            // stays under the limit, otherwise the next line is tried. lineIndex follows the line
            // last tested, so later words never go back to earlier lines, and filled lines stay
            // contiguous from index 0. A word that finds no room in the ten lines is not placed.
            for (int i = 0; i < words.size(); i++) {
                int checkIndex = lineIndex;

                while (checkIndex < lines.length) {
                    if (lineIndex != checkIndex) {
                        lineIndex = checkIndex;
                    }

                    if (lines[checkIndex] == null) {
                        lines[checkIndex] = words.elementAt(i) + " ";
                        checkIndex = lines.length;
                    } else if (graphics.getFont().stringWidth(lines[checkIndex] + words.elementAt(i).toString()) < maxWidth) {
                        lines[checkIndex] = lines[checkIndex] + words.elementAt(i) + " ";
                        checkIndex = lines.length;
                    } else {
                        checkIndex++;
                    }
                }
            }
        } else {
            // Every other message wraps to the full width less 6 pixels, using the same greedy
            // placement.
            int lineIndex = 0;

            for (int i = 0; i < words.size(); i++) {
                int checkIndex = lineIndex;

                while (checkIndex < lines.length) {
                    if (lineIndex != checkIndex) {
                        lineIndex = checkIndex;
                    }

                    if (lines[checkIndex] == null) {
                        lines[checkIndex] = words.elementAt(i) + " ";
                        checkIndex = lines.length;
                    } else if (graphics.getFont().stringWidth(lines[checkIndex] + words.elementAt(i).toString()) < screenWidth - 6) {
                        lines[checkIndex] = lines[checkIndex] + words.elementAt(i) + " ";
                        checkIndex = lines.length;
                    } else {
                        checkIndex++;
                    }
                }
            }
        }

        // A result that fits on one line but is wider than half the screen plus 10 is wrapped
        // again to about half the screen. With screenWidth 128, a single 80-pixel line is over 74,
        // so it is split into lines under 67 pixels.
        if (lines[1] == null && graphics.getFont().stringWidth(lines[0]) > (screenWidth / 2) + 10) {
            int lineIndex = 0;
            // Only lines[0] has to be cleared, because this branch runs only when lines[1] and
            // later are still null.
            lines[0] = null;

            for (int i = 0; i < words.size(); i++) {
                int checkIndex = lineIndex;

                while (checkIndex < lines.length) {
                    if (lineIndex != checkIndex) {
                        lineIndex = checkIndex;
                    }

                    if (lines[checkIndex] == null) {
                        lines[checkIndex] = words.elementAt(i) + " ";
                        checkIndex = lines.length;
                    } else if (graphics.getFont().stringWidth(lines[checkIndex] + words.elementAt(i).toString()) < (screenWidth / 2) + 3) {
                        lines[checkIndex] = lines[checkIndex] + words.elementAt(i) + " ";
                        checkIndex = lines.length;
                    } else {
                        checkIndex++;
                    }
                }
            }
        }

        int maxWidth = graphics.getFont().stringWidth(lines[0]);
        if (lines[1] != null && maxWidth < graphics.getFont().stringWidth(lines[1])) {
            maxWidth = graphics.getFont().stringWidth(lines[1]);
        }
        if (lines[2] != null && lines[2].compareTo("") != 0 && maxWidth < graphics.getFont().stringWidth(lines[2])) {
            maxWidth = graphics.getFont().stringWidth(lines[2]);
        }
        if (lines[3] != null && lines[3].compareTo("") != 0 && maxWidth < graphics.getFont().stringWidth(lines[3])) {
            maxWidth = graphics.getFont().stringWidth(lines[3]);
        }
        if (lines[4] != null && lines[4].compareTo("") != 0 && maxWidth < graphics.getFont().stringWidth(lines[4])) {
            maxWidth = graphics.getFont().stringWidth(lines[4]);
        }
        if (lines[5] != null && lines[5].compareTo("") != 0 && maxWidth < graphics.getFont().stringWidth(lines[5])) {
            maxWidth = graphics.getFont().stringWidth(lines[5]);
        }
        if (lines[6] != null && lines[6].compareTo("") != 0 && maxWidth < graphics.getFont().stringWidth(lines[6])) {
            maxWidth = graphics.getFont().stringWidth(lines[6]);
        }
        if (lines[7] != null && lines[7].compareTo("") != 0 && maxWidth < graphics.getFont().stringWidth(lines[7])) {
            maxWidth = graphics.getFont().stringWidth(lines[7]);
        }
        if (lines[8] != null && lines[8].compareTo("") != 0 && maxWidth < graphics.getFont().stringWidth(lines[8])) {
            maxWidth = graphics.getFont().stringWidth(lines[8]);
        }
        if (lines[9] != null && lines[9].compareTo("") != 0 && maxWidth < graphics.getFont().stringWidth(lines[9])) {
            maxWidth = graphics.getFont().stringWidth(lines[9]);
        }

        maxWidth += 3;
        // Because lines fill from index 0 without gaps, the highest non-null index plus one is the
        // line count.
        int numLines = 1;
        if (lines[1] != null) {
            numLines = 2;
        }
        if (lines[2] != null) {
            numLines = 3;
        }
        if (lines[3] != null) {
            numLines = 4;
        }
        if (lines[4] != null) {
            numLines = 5;
        }
        if (lines[5] != null) {
            numLines = 6;
        }
        if (lines[6] != null) {
            numLines = 7;
        }
        if (lines[7] != null) {
            numLines = 8;
        }
        if (lines[8] != null) {
            numLines = 9;
        }
        if (lines[9] != null) {
            numLines = 10;
        }

        // Each line takes the font height plus 2; with a 12-pixel font, 3 lines give a 42-pixel
        // box.
        int boxHeight = (graphics.getFont().getHeight() + 2) * numLines;
        int lineOffset = 0;

        if (hiScoreScreen) {
            // Centres the box horizontally, and vertically with a 4-pixel downward shift. The
            // filled rectangle starts 14 pixels above boxY and is 4 pixels taller than the text
            // block.
            int boxX = canvas.getWidth() / 2 - (maxWidth / 2);
            int boxY = canvas.getHeight() / 2 - (boxHeight / 2) + 4;

            // For more than 8 lines on a canvas that is not 132 wide, the box moves 1 right and 10
            // down, and lineOffset shrinks the line pitch by 2 so all the lines fit.
            if (canvas.getWidth() != 132 && numLines > 8) {
                boxX += 1;
                boxY += 10;
                lineOffset = -2;
            }

            graphics.setColor(0, 102, 255);
            graphics.fillRect(boxX, (boxY - 12) - 2, maxWidth - 1, boxHeight + 4);
            graphics.setColor(255, 255, 255);
            // Line k is drawn at boxY-12 plus k times the pitch (font height + 2 + lineOffset)
            // plus 2. The first line also adds lineOffset once.
            graphics.drawString(lines[0], boxX + 2, boxY + 2 - 12 + lineOffset + 2, Graphics.TOP | Graphics.LEFT);

            if (lines[1] != null && lines[1].compareTo("") != 0) {
                graphics.drawString(lines[1], boxX + 2, (boxY - 12) + (graphics.getFont().getHeight() + 2 + lineOffset) + 2, Graphics.TOP | Graphics.LEFT);
            }

            if (lines[2] != null && lines[2].compareTo("") != 0) {
                graphics.drawString(lines[2], boxX + 2, (boxY - 12) + 2 * (graphics.getFont().getHeight() + 2 + lineOffset) + 2, Graphics.TOP | Graphics.LEFT);
            }

            if (lines[3] != null && lines[3].compareTo("") != 0) {
                graphics.drawString(lines[3], boxX + 2, (boxY - 12) + 3 * (graphics.getFont().getHeight() + 2 + lineOffset) + 2, Graphics.TOP | Graphics.LEFT);
            }

            if (lines[4] != null && lines[4].compareTo("") != 0) {
                graphics.drawString(lines[4], boxX + 2, (boxY - 12) + 4 * (graphics.getFont().getHeight() + 2 + lineOffset) + 2, Graphics.TOP | Graphics.LEFT);
            }

            if (lines[5] != null && lines[5].compareTo("") != 0) {
                graphics.drawString(lines[5], boxX + 2, (boxY - 12) + 5 * (graphics.getFont().getHeight() + 2 + lineOffset) + 2, Graphics.TOP | Graphics.LEFT);
            }

            if (lines[6] != null && lines[6].compareTo("") != 0) {
                graphics.drawString(lines[6], boxX + 2, (boxY - 12) + 6 * (graphics.getFont().getHeight() + 2 + lineOffset) + 2, Graphics.TOP | Graphics.LEFT);
            }

            if (lines[7] != null && lines[7].compareTo("") != 0) {
                graphics.drawString(lines[7], boxX + 2, (boxY - 12) + 7 * (graphics.getFont().getHeight() + 2 + lineOffset) + 2, Graphics.TOP | Graphics.LEFT);
            }

            if (lines[8] != null && lines[8].compareTo("") != 0) {
                graphics.drawString(lines[8], boxX + 2, (boxY - 12) + 8 * (graphics.getFont().getHeight() + 2 + lineOffset) + 2, Graphics.TOP | Graphics.LEFT);
            }

            if (lines[9] != null && lines[9].compareTo("") != 0) {
                graphics.drawString(lines[9], boxX + 2, (boxY - 12) + 9 * (graphics.getFont().getHeight() + 2 + lineOffset) + 2, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Bottom-right box, 12 pixels above the bottom edge: a black rectangle with a
            // near-white one inset by one pixel, which leaves a one-pixel border, and black text.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(canvas.getWidth() - maxWidth, canvas.getHeight() - boxHeight - 12, maxWidth, boxHeight);
            graphics.setColor(254, 254, 254);
            graphics.fillRect(canvas.getWidth() - maxWidth + 1, (canvas.getHeight() - boxHeight) + 1 - 12, maxWidth - 2, boxHeight - 2);
            graphics.setColor(0, 0, 0);
            graphics.drawString(lines[0], (canvas.getWidth() - maxWidth) + 2, (canvas.getHeight() - boxHeight) + 2 - 12, Graphics.TOP | Graphics.LEFT);

            if (lines[1] != null && lines[1].compareTo("") != 0) {
                graphics.drawString(lines[1], (canvas.getWidth() - maxWidth) + 2, (canvas.getHeight() - boxHeight - 12) + (graphics.getFont().getHeight() + 2) + 2, Graphics.TOP | Graphics.LEFT);
            }

            if (lines[2] != null && lines[2].compareTo("") != 0) {
                graphics.drawString(lines[2], (canvas.getWidth() - maxWidth) + 2, (canvas.getHeight() - boxHeight - 12) + 2 * (graphics.getFont().getHeight() + 2) + 2, Graphics.TOP | Graphics.LEFT);
            }

            for (int i = 3; i < numLines; i++) {
                if (lines[i] != null && lines[i].compareTo("") != 0) {
                    graphics.drawString(lines[i], (canvas.getWidth() - maxWidth) + 2, (canvas.getHeight() - boxHeight - 12) + i * (graphics.getFont().getHeight() + 2) + 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Draws a popup list anchored to the bottom-left corner. Its width is the widest item plus 11,
     * and its height is (font height + 4) per item measured up from the bottom. Items are drawn at
     * a pitch of font height + 3, starting 4 pixels below the top. With a 12-pixel font, 3 items
     * and a 160-pixel canvas, topY is 112 and rows are at 116, 131 and 146.
     */
    public static void drawMenu(GameCanvas canvas, Graphics graphics, String[] menuItems, int selectedIndex) {
        int fontHeight = graphics.getFont().getHeight();
        int maxWidth = 0;

        for (int i = 0; i < menuItems.length; i++) {
            maxWidth = Math.max(maxWidth, graphics.getFont().stringWidth(menuItems[i]));
        }

        maxWidth += 11;
        int topY = canvas.getHeight() - (fontHeight + 4) * menuItems.length;
        int leftX = 6;
        int bottomY = canvas.getHeight();

        // A grey outer rectangle with a white one inset by one pixel forms a one-pixel border.
        graphics.setColor(153, 153, 153);
        graphics.fillRect(0, topY, maxWidth, bottomY - topY);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(1, topY + 1, maxWidth - 2, (bottomY - topY) - 2);

        graphics.setColor(0, 0, 0);
        for (int i = 0; i < menuItems.length; i++) {
            // The selected item gets a dark blue bar with white text. The colour is then set back
            // to black for the remaining items, and black is still set when the method returns.
            if (i == selectedIndex) {
                graphics.setColor(0, 0, 153);
                graphics.fillRect(leftX - 3, topY + 4 + (fontHeight + 3) * i - 2, maxWidth - 6, fontHeight + 3);
                graphics.setColor(255, 255, 255);
                graphics.drawString(menuItems[i], leftX, topY + 4 + (fontHeight + 3) * i, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0, 0, 0);
            } else {
                graphics.drawString(menuItems[i], leftX, topY + 4 + (fontHeight + 3) * i, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Removes each of the nine soft-key commands, so updateSoftKeys starts from an empty set and
     * no command from the previous screen remains. Under MIDP, removing a command that is not
     * present is ignored.
     */
    private static void removeAllCommands(GameCanvas canvas) {
        canvas.removeCommand(canvas.selectCommand);
        canvas.removeCommand(canvas.backCommand);
        canvas.removeCommand(canvas.exitCommand);
        canvas.removeCommand(canvas.yesCommand);
        canvas.removeCommand(canvas.noCommand);
        canvas.removeCommand(canvas.moreCommand);
        canvas.removeCommand(canvas.startCommand);
        canvas.removeCommand(canvas.penCommand);
        canvas.removeCommand(canvas.pencilCommand);
    }

    /**
     * When not in the demo build, soft keys are platform Commands. All commands are removed first,
     * then re-added from the two button codes. Otherwise button images are drawn at the bottom
     * corners, indexed by the button codes. A value of -1 hides a side.
     */
    public static void updateSoftKeys(GameCanvas canvas, Graphics graphics, int leftButton, int rightButton, int themeId) {
        // Left codes map to commands as 10 start, 0 more, 3 and 8 yes, 6 select. Right codes map
        // as 4 and 9 no, 1 pen, 2 pencil, 5 back, 7 exit. A code outside these adds nothing for
        // that side.
        if (!canvas.isDemoBuild()) {
            removeAllCommands(canvas);

            if (leftButton == 10) {
                canvas.addCommand(canvas.startCommand);
            }

            if (leftButton == 0) {
                canvas.addCommand(canvas.moreCommand);
            }

            if (leftButton == 3) {
                canvas.addCommand(canvas.yesCommand);
            }

            if (rightButton == 4) {
                canvas.addCommand(canvas.noCommand);
            }

            if (rightButton == 1) {
                canvas.addCommand(canvas.penCommand);
            }

            if (rightButton == 2) {
                canvas.addCommand(canvas.pencilCommand);
            }

            if (leftButton == 8) {
                canvas.addCommand(canvas.yesCommand);
            }

            if (rightButton == 9) {
                canvas.addCommand(canvas.noCommand);
            }

            if (rightButton == 5) {
                canvas.addCommand(canvas.backCommand);
            }

            if (rightButton == 7) {
                canvas.addCommand(canvas.exitCommand);
            }

            if (leftButton == 6) {
                canvas.addCommand(canvas.selectCommand);
            }
        } else {
            int previousColor = graphics.getColor();

            if (themeId == 0) {
                graphics.setColor(138, 0, 138);
            } else if (themeId == 1) {
                graphics.setColor(0, 156, 232);
            }

            int screenHeight = canvas.getHeight();
            int screenWidth = canvas.getWidth();

            // The right button image is aligned to the bottom-right corner, and the left one sits
            // 1 pixel in from the bottom-left.
            if (rightButton > -1) {
                graphics.drawImage(canvas.buttons[rightButton],
                        screenWidth - canvas.buttons[rightButton].getWidth(),
                        screenHeight - canvas.buttons[rightButton].getHeight(), Graphics.TOP | Graphics.LEFT);
            }

            if (leftButton > -1) {
                // While showHelp is set, image 10 is drawn on the left whatever leftButton says,
                // as long as leftButton is not -1.
                if (canvas.showHelp) {
                    graphics.drawImage(canvas.buttons[10], 1,
                            screenHeight - canvas.buttons[10].getHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(canvas.buttons[leftButton], 1,
                            screenHeight - canvas.buttons[leftButton].getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            }

            graphics.setColor(previousColor);
        }
    }

    /**
     * Loads the image again on every call by passing null to loadImage, and keeps no reference to
     * it. A garbage collection is requested after drawing, so the image can be reclaimed.
     */
    public static void drawSplashImage(Graphics graphics, String imagePath) {
        graphics.drawImage(loadImage(null, imagePath), 0, 0, Graphics.TOP | Graphics.LEFT);
        System.gc();
    }

    /**
     * Lazy loader: a non-null currentImage is returned unchanged, otherwise the image is created
     * from the resource path. On an IOException the error is logged and null is returned, so
     * callers that keep the result in a field load each image only once.
     */
    public static Image loadImage(Image currentImage, String imagePath) {
        if (currentImage == null) {
            try {
                currentImage = Image.createImage(imagePath);
            } catch (IOException e) {
                Log.error("Image IO exception " + e.toString());
            }
        }
        return currentImage;
    }

    /**
     * Fills one cell's background. colorType 0 is the selected cell, 1 a filled or pencil-marked
     * cell, and 2 a highlighted cell. In monochrome mode all three are white, and any other type
     * keeps the current colour.
     */
    public static void drawCellHighlight(GameCanvas canvas, Graphics graphics, int col, int row, int colorType) {
        int savedColor = graphics.getColor();

        if (canvas.midlet.useColors) {
            if (colorType == 0) {
                graphics.setColor(190, 255, 255);
            } else if (colorType == 1) {
                graphics.setColor(0, 153, 238);
            } else if (colorType == 2) {
                graphics.setColor(238, 238, 253);
            }
        } else {
            graphics.setColor(255, 255, 255);
        }

        // Cells are 14 pixels wide and 13 tall. col/3 adds one pixel per 3x3 box boundary for the
        // thicker grid line.
        int baseX = col * 14;
        int baseY = row * 13;
        int cellX = baseX + (col / 3) + 1;
        int cellY = baseY + 1;
        int borderAdjust = 0;

        // Rows 2 and 5 end a box and sit above a thick line, so their fill is one pixel shorter.
        // Row 8 is the last row and keeps full height. For col 4 and row 5, the fill is at (59,
        // 67), 13 by 11.
        if ((row + 1) % 3 == 0 && row != 8) {
            borderAdjust = 1;
        }

        graphics.fillRect(cellX + 1, cellY + 1, 13, 12 - borderAdjust);
        graphics.setColor(savedColor);
    }

    /**
     * Paints the whole board. A blue background comes first, then the splash image, the selected
     * cell's highlight, each cell's highlight and digits, and finally the grid image on top so its
     * lines cover the cell fills. Cells are stored row-major at index col + row*9.
     */
    public static void drawBoard(GameCanvas canvas, Graphics graphics, int selectedX, int selectedY, int lastKey) {
        int savedColor = graphics.getColor();
        graphics.setColor(0, 156, 232);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());


        graphics.drawImage(canvas.splashScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawCellHighlight(canvas, graphics, selectedX, selectedY, 0);

        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                int cellValue = canvas.cells[col + row * 9].value;
                int solutionValue = canvas.cells[col + row * 9].solution;
                int extraYOffset = 0;

                // On rows that end a box, small pencil marks move up a pixel to match the shorter
                // cell fill.
                if ((row + 1) % 3 == 0) {
                    extraYOffset = 1;
                }

                // The same x and y mapping as drawCellHighlight, without the inner one-pixel
                // inset.
                int drawX = col * 14 + col / 3;
                drawX++;
                int drawY = row * 13;
                drawY++;

                // An empty cell that has pencil marks gets the type 1 background, unless it is the
                // selected cell, which keeps the highlight drawn earlier.
                if (cellValue == 0) {
                    if (col != selectedX || row != selectedY) {
                        if (canvas.cells[col + row * 9].noteCount > 0) {
                            drawCellHighlight(canvas, graphics, col, row, 1);
                        }
                    }

                    // pencil marks: notes holds '1' for every marked digit, at most six are drawn
                    int boxIndex = 0;
                    for (int digitIndex = 0; digitIndex < 9; digitIndex++) {
                        if (canvas.cells[col + row * 9].notes.charAt(digitIndex) == '1' && boxIndex < 6) {
                            // The layout depends on noteCount. Under 3 marks they use medium
                            // digits in a 3-wide grid at a 6-pixel pitch, under 5 small digits in
                            // a 2-wide grid at 5 pixels, and otherwise small digits in a 3-wide
                            // grid at 4 pixels. With noteCount 4 and marks 2, 5 and 7, they land
                            // at offsets (2,1), (7,1) and (2,7).
                            if (canvas.cells[col + row * 9].noteCount < 3) {
                                graphics.drawImage(canvas.mediumDigits[digitIndex],
                                        drawX + (boxIndex % 3) * 6 + 0,
                                        drawY + (boxIndex / 3) * 6 + 3, Graphics.TOP | Graphics.LEFT);
                            } else if (canvas.cells[col + row * 9].noteCount < 5) {
                                graphics.drawImage(canvas.smallDigits[digitIndex],
                                        drawX + (boxIndex % 2) * 5 + 2,
                                        drawY + (boxIndex / 2) * 6 + 1 - extraYOffset, Graphics.TOP | Graphics.LEFT);
                            } else {
                                graphics.drawImage(canvas.smallDigits[digitIndex],
                                        drawX + (boxIndex % 3) * 4 + 1,
                                        drawY + (boxIndex / 3) * 6 + 1 - extraYOffset, Graphics.TOP | Graphics.LEFT);
                            }

                            ++boxIndex;
                        }
                    }
                } else {
                    if (col != selectedX || row != selectedY) {
                        drawCellHighlight(canvas, graphics, col, row, 1);
                    }

                    // A value that matches the solution, or any value while errorMode is 0, is
                    // drawn with largeDigits and can show the type 2 highlight. A wrong value
                    // under an error mode uses rightDigits, shifted one pixel right and down.
                    // Values 1 to 9 index the image arrays at value-1.
                    if (cellValue == solutionValue || canvas.errorMode == 0) {
                        if ((col != selectedX || row != selectedY) && canvas.cells[col + row * 9].highlighted) {
                            drawCellHighlight(canvas, graphics, col, row, 2);
                        }

                        graphics.drawImage(canvas.largeDigits[cellValue - 1], drawX + 2, drawY + 1, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(canvas.rightDigits[cellValue - 1], drawX + 1 + 2, drawY + 1 + 1, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // The grid image goes on last, so its lines stay on top of the highlights and digits.
        graphics.drawImage(canvas.gridBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255, 255, 255);
        graphics.setColor(savedColor);
    }
}
