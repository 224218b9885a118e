/*
 * Interlude screen that animates a marker along the current stage's path on the world map, then
 * shows a grid of 15 level boxes, and finally switches to the state stored in the static mode.
 * update drives the phases from the time since init: the walk while state is 0, the grid once
 * state becomes 1 after 2 s, and the switch after 4 s; any command skips one phase through
 * advanceState. For modes 32 and 33, init reads the saved stage and level, which choose the path
 * and the highlighted box.
 */
package unnamed;

import Core.GameCore;
import Core.Screen;
import Core.GameData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMap extends Screen {

    private Image mapImage;
    private Image bgImage;
    private Image playerImage;
    private Image focusItemsImage;
    private Image focusItemsAltImage;
    private Image treasureImage;
    private Image treasureClosedImage;
    private int stage = 0;
    private int level = 1;
    private int frameCount;
    private int state;
    private int startY;
    private int frameIndex;
    private int columns = 3;
    private long startTime;
    /**
     * Marker positions as x, y pairs per stage, relative to the map origin; each stage's path
     * starts where the previous one ends, and stage 0 is a single point.
     */
    private int pathPoints[][][] = {{
            {
                98, 51
            }
        }, 
        {
            {
                98, 51
            }, {
                75, 90
            }, {
                96, 126
            }, {
                130, 87
            }, {
                169, 111
            }, {
                187, 139
            }
        }, 
        {
            {
                187, 139
            }, {
                168, 184
            }, {
                123, 208
            }, {
                108, 263
            }, {
                81, 205
            }, {
                73, 229
            }
        }
    };
    private int gridOffsetX;
    private int pathLength;
    /**
     * The main menu sets 30 for a new game or 32 to continue; init reads the save only for 32 or
     * 33, and the screen switches to this state when done.
     */
    public static short mode = 30;

    public WorldMap() {
        stage = 0;
        level = 1;
        gridOffsetX = 30;
        // Taken from the last stage's path of 6 points, and used to clamp the walk frame for every
        // stage.
        pathLength = pathPoints[pathPoints.length - 1].length;
    }

    public final void init() {
        try {
            mapImage = Image.createImage("/bg/world_map.png");
            playerImage = Image.createImage("/kind9.png");
            focusItemsImage = Image.createImage("/focus_items.png");
            focusItemsAltImage = Image.createImage("/focus_items1.png");
            treasureImage = Image.createImage("/treasure.png");
            treasureClosedImage = Image.createImage("/treasure_close.png");
            bgImage = Image.createImage("/bg/main_bg.png");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        startTime = System.currentTimeMillis();
        // The grid starts 10 pixels below the top on screens 280 high or less, and 30 pixels below
        // otherwise.
        startY = y + (height <= 280 ? 10 : 30);
        layoutButtons();
        GameData rmsLoad;
        
        // Stage and level are taken only from an unfinished save; a level of 0 or less becomes 1,
        // so box 1 is highlighted.
        if (mode == 33 || mode == 32) {
            if ((rmsLoad = GameCore.instance.gameData).open(false)) {
                if (!rmsLoad.readBoolean()) {
                    stage = rmsLoad.readByte();
                    level = rmsLoad.readByte();
                    System.out.println("STAGE: stage=" + stage + " level=" + level);
                }
                if (level <= 0) {
                    level = 1;
                }
            }
        }
       
    }

    public final void releaseImages() {
        mapImage = null;
        playerImage = null;
        focusItemsImage = null;
        focusItemsAltImage = null;
        treasureImage = null;
        treasureClosedImage = null;
        bgImage = null;
        pathPoints = null;
    }

    public final void layoutButtons() {
        // For example, width 240 on a screen taller than 240 gives 240 / 65 = 3 columns with a
        // 30-pixel left offset.
        columns = width / (GameCore.screenHeight > 240 ? 65 : 60);
        gridOffsetX = GameCore.screenHeight > 240 ? 30 : 0;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        if (state == 0) {
            
            g.drawImage(mapImage, x, y, 0);
            // Anchor 33 places the marker's bottom centre on the path point.
            g.drawImage(playerImage, x + pathPoints[stage][frameIndex][0], y + pathPoints[stage][frameIndex][1], 33);
            return;
        }
        if (state == 1) {
            
            g.drawImage(bgImage, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
            // Boxes fill rows left to right in cells 70 wide and 50 tall; for example, with 3
            // columns, i = 7 lands in column 1, row 2.
            for (int i = 0; i < 15; i++) {
                int pos_x;
                int pos_y;
                pos_x = x + gridOffsetX + i % columns * 70;
                pos_y = startY + i / columns * 50;
                if (i == level - 1) {
                    
                    // The current level's box flashes: frames divisible by 3 use one highlight
                    // image, and the other two frames use the alternate.
                    g.drawImage((frameCount % 3 == 0) ? focusItemsImage : focusItemsAltImage, pos_x, pos_y, 0);
                }
                // Boxes up to the current level show the open treasure, and later ones the closed
                // one.
                g.drawImage(i + 1 <= level ? treasureImage : treasureClosedImage, pos_x + 15, pos_y + 15, 3);
                NumberRenderer.drawPaddedNumber(g, i + 1, 2, pos_x + 40, pos_y + 40, 40, 1);
            }
        }
    }
    
    /**
     * Any command advances one phase, whatever its event or position.
     */
    public final void onCommand(int event, int x, int y) {
        advanceState();
    }


    public final void update() {
        int animation_time_ms = 0;
        // Wraps to 0 before reaching the int limit, so the flash test keeps working.
        if (++frameCount == Integer.MAX_VALUE) {
            frameCount = 0;
        }
        // map walk for 2 s, then the level grid, then leave after 4 s
        animation_time_ms = (int) (System.currentTimeMillis() - startTime);
        if (animation_time_ms > 4000){
            switchState(mode);
            
        } else if (animation_time_ms > 2000) {
            state = 1;
        } else {
            // The marker moves one point every 250 ms and holds on the last; for example, every
            // time from 1250 ms up to 2000 ms gives frame 5 on a 6-point path.
            frameIndex = animation_time_ms / 250;
            if (frameIndex >= pathLength) {
                frameIndex = pathLength - 1;
            }
            // Stage 0 has only one point, so its frame stays at 0.
            if (stage == 0) {
                frameIndex = 0;
            }
        }
    }

    public final void advanceState() {
        // From the map this shows the grid; from the grid it switches to mode at once instead of
        // waiting out the 4 s.
        if (++state >= 2) {
            switchState(mode);
        }
    }
}
