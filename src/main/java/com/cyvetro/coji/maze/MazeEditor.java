package com.cyvetro.coji.maze;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * MacroMazeEditor.json: the tile images of each location's theme (Theme1 is location 0) and the
 * overlay objects with the tool icons that answer them.
 */
public class MazeEditor {
    @SerializedName("Theme1") private List<Theme1> theme1List;
    @SerializedName("Theme2") private List<Theme2> theme2List;
    @SerializedName("Theme3") private List<Theme3> theme3List;
    @SerializedName("Theme4") private List<Theme4> theme4List;
    @SerializedName("Theme5") private List<Theme5> theme5List;
    @SerializedName("Overlay") private List<Overlay> overlayList;

    public List<Theme1> getTheme1List() {
        return theme1List;
    }

    public List<Theme2> getTheme2List() {
        return theme2List;
    }

    public List<Theme3> getTheme3List() {
        return theme3List;
    }

    public List<Theme4> getTheme4List() {
        return theme4List;
    }

    public List<Theme5> getTheme5List() {
        return theme5List;
    }

    public List<Overlay> getOverlayList() {
        return overlayList;
    }

    /**
     * A tile name and its image file.
     */
    public static class ThemeItem {
        @SerializedName("Name") private String name;
        @SerializedName("Filename") private String filename;

        public String getName() {
            return name;
        }

        public String getFilename() {
            return filename;
        }
    }

    public static class Theme1 extends ThemeItem {
    }

    public static class Theme2 extends ThemeItem {
    }

    public static class Theme3 extends ThemeItem {
    }

    public static class Theme4 extends ThemeItem {
    }

    public static class Theme5 extends ThemeItem {
    }

    /**
     * Type "RemoveObject" can fill a map's random slot at the locations flagged true; "AutoMove"
     * is crossed by jumping over it. The answers are the tool icons that clear or cross it.
     */
    public static class Overlay {
        @SerializedName("Name") String name;
        @SerializedName("Filename") String filename;
        @SerializedName("Type") private String type;
        @SerializedName("Location") private List<Boolean> locationList;
        @SerializedName("AnswerArray") List<AnswerArray> answerArrayList;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public List<Boolean> getLocationList() {
            return locationList;
        }

        public List<AnswerArray> getAnswerArrayList() {
            return answerArrayList;
        }

        public static class AnswerArray {
            @SerializedName("AnswerFilename") public String answerFilename;
        }
    }
}
