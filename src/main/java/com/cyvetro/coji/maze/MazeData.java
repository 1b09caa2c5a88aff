/*
 * Gson binds a level's JSON to these classes through the @SerializedName keys, so a key renamed on
 * either side leaves its field at null or 0 rather than failing the parse. MazeData holds one Map
 * and one KeyboardItem; the Map nests the start and end Positions, a grid of named MapChild tiles
 * and a list of Overlays. Overlay alone has setters, so it is the only part meant to change after
 * loading.
 */
package com.cyvetro.coji.maze;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One level file (Maze-<location>-<level>.json): the 8 by 6 map and the keyboard of moves (page 1)
 * and tools (page 2) it offers.
 */
public class MazeData {
    /**
     * Null when the file has no "Map" key, since Gson does not require any of these keys.
     */
    @SerializedName("Map") private Map map;
    @SerializedName("KeyboardItem") private KeyboardItem keyboardItem;

    public Map getMap() {
        return map;
    }

    public KeyboardItem getKeyboardItem() {
        return keyboardItem;
    }

    public static class KeyboardItem {
        /**
         * Each page is the array as read from the file; a missing page key gives null, not an
         * empty array.
         */
        @SerializedName("Page1") private String[] page1List;
        @SerializedName("Page2") private String[] page2List;

        public String[] getPage1List() {
            return page1List;
        }

        public String[] getPage2List() {
            return page2List;
        }
    }

    public static class Map {
        @SerializedName("BackgroundFilename") private String backgroundFilename;
        @SerializedName("StartPosition") private Position startPosition;
        @SerializedName("EndPosition") private Position endPosition;
        /**
         * getMapChildList returns this same list of lists, not a copy, so a caller that edits it
         * edits the loaded level.
         */
        @SerializedName("MapChild") private List<List<MapChild>> mapChildList;
        @SerializedName("Overlay") private List<Overlay> overlayList;

        public String getBackgroundFilename() {
            return backgroundFilename;
        }

        public Position getStartPosition() {
            return startPosition;
        }

        public Position getEndPosition() {
            return endPosition;
        }

        public List<List<MapChild>> getMapChildList() {
            return mapChildList;
        }

        public List<Overlay> getOverlayList() {
            return overlayList;
        }

        /**
         * X is the 1-based column, Y the 1-based row; the start also has the facing direction.
         */
        public static class Position {
            @SerializedName("Direction") private String direction;
            /**
             * An absent key leaves 0 here, which is not a valid 1-based column or row.
             */
            @SerializedName("X") private int x;
            @SerializedName("Y") private int y;

            public String getDirection() {
                return direction;
            }

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }
        }

        public static class MapChild {
            @SerializedName("Name") private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * PositionX and PositionY are pixels on a 600 by 450 board (75 px cells). The grid position
         * is set at run time.
         */
        public static class Overlay {
            @SerializedName("Name") private String name;
            @SerializedName("Filename") String filename;
            @SerializedName("Type") private String type;
            /**
             * Public and writable; the 600 by 450 board with 75 px cells gives 600 / 75 = 8
             * columns and 450 / 75 = 6 rows, the 8 by 6 map.
             */
            @SerializedName("PositionX") public int positionX;
            @SerializedName("PositionY") public int positionY;
            /**
             * Being transient, Gson skips this field when reading and writing, so it stays 0 after
             * parsing until setGridPosition is called.
             */
            private transient int gridPosition;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public String getType() {
                return type;
            }

            public int getGridPosition() {
                return gridPosition;
            }

            public void setGridPosition(int gridPosition) {
                this.gridPosition = gridPosition;
            }
        }
    }
}
