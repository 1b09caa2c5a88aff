package com.cyvetro.coji.maze;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One difficulty group of MazeLevelList.json: its stages in order, each naming its level file.
 */
public class MazeLevelData {
    @SerializedName("Data") private List<Data> dataList;

    public List<Data> getDataList() {
        return dataList;
    }

    public static class Data {
        @SerializedName("LevelData") private String levelData;

        public String getLevelData() {
            return levelData;
        }
    }
}
