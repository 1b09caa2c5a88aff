/*
 * Holds one shared instance that loads maze content from asset JSON through GSonUtils. Load reads
 * the level list and the editor file and fills five static theme maps from name to image file.
 * loadMazeData then loads one maze, builds the two emoji keyboard pages, takes a location index
 * from the file name, and runs performRandomOverlay. That step replaces each "Random-Obj" overlay
 * marker with a randomly chosen RemoveObject overlay from the editor that is enabled at that
 * location, and fills matching "Random-Ans" keyboard slots with one of that overlay's answers.
 * Load must run first, because the random step draws only from the editor data it loads.
 */
package com.cyvetro.coji.maze;

import android.app.Activity;
import android.content.Context;

import com.cyvetro.coji.utils.GSonUtils;

import github.ankushsachdeva.emojicon.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MazeManager {
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    public static MazeManager instance;
    private List<MazeLevelData> mazeLevelDataList;
    private MazeData mazeData;
    private MazeEditor mazeEditor;

    /**
     * Static, so every instance shares them; each Load puts entries again, replacing the values
     * for repeated names.
     */
    public static HashMap<String, String> theme1Map = new HashMap<>();
    public static HashMap<String, String> theme2Map = new HashMap<>();
    public static HashMap<String, String> theme3Map = new HashMap<>();
    public static HashMap<String, String> theme4Map = new HashMap<>();
    public static HashMap<String, String> theme5Map = new HashMap<>();

    /**
     * Keyboard pages built from the current maze; they keep the previous maze's values when a
     * newly loaded maze lacks a page.
     */
    private Emojicon[] mDataPage1;
    private Emojicon[] mDataPage2;
    
    private List<String> autoMoveList;

    public static MazeManager getInstance() {
        if (instance == null) instance = new MazeManager();

        return instance;
    }

    public void Load(Context context) {
        // A null context loads nothing and leaves earlier data in place.
        if (context == null) return;

        loadMazeLevelData(context);
        loadMazeEditor(context);
    }

    private void loadMazeLevelData(Context context) {
        // The context is cast to Activity, so a non-Activity context fails with
        // ClassCastException.
        mazeLevelDataList = GSonUtils.LoadMazeLevelJSONFromAsset((Activity)context, "MazeLevelList.json");
    }

    public void loadMazeData(Context context, String jsonFileName) {
        mazeData = GSonUtils.LoadMazeJSONFromAsset((Activity) context, jsonFileName);
        if (mazeData != null && mazeData.getKeyboardItem() != null) {
            if (mazeData.getKeyboardItem().getPage1List() != null) {
                mDataPage1 = getEmojiconList(mazeData.getKeyboardItem().getPage1List());
            }

            if (mazeData.getKeyboardItem().getPage2List() != null) {
                mDataPage2 = getEmojiconList(mazeData.getKeyboardItem().getPage2List());
            }
        }
        
        // Get level
        String[] fileNameArray = jsonFileName.split("-");
        // The segment after the first '-' is a 1-based location, e.g. "lvl-3-a.json" gives
        // location 2; without a '-' it is 0, and a non-numeric segment throws
        // NumberFormatException.
        int location = fileNameArray != null && fileNameArray.length > 1 ? Integer.valueOf(fileNameArray[1]) - 1 : 0;
        performRandomOverlay(location);
    }
    
    public void performRandomOverlay(int location) {
        // Reset on every call, even when the method returns early.
        autoMoveList = new ArrayList<>();
        
        if (mazeData == null || mazeData.getMap() == null || mazeData.getMap().getOverlayList() == null) return;
    
        List<MazeEditor.Overlay> randOverlayList = new ArrayList<>();
        if (mazeEditor != null && mazeEditor.getOverlayList() != null) {
            for (MazeEditor.Overlay overlay : mazeEditor.getOverlayList()) {
                // AutoMove answers are collected without ".png" and without duplicates, whatever
                // the location.
                if (overlay.getType().equals("AutoMove")) {
                    for (MazeEditor.Overlay.AnswerArray answerArray : overlay.getAnswerArrayList()) {
                        String answerFilename = answerArray.answerFilename.replace(".png", "");
                        if (!autoMoveList.contains(answerFilename)) autoMoveList.add(answerFilename);
                    }
                }

                List<Boolean> locationList = overlay.getLocationList();
                // locationList is indexed by location; only RemoveObject overlays enabled there
                // become candidates.
                if (locationList != null && locationList.size() > location && locationList.get(location)) {
                    if (overlay.getType().equals("RemoveObject")) {
                        randOverlayList.add(overlay);
                    }
                }
            }
        }
    
        int randSize = randOverlayList.size();
        // One candidate index per marker, in marker order; markers with no candidates would make
        // nextInt throw, since its bound must be positive.
        List<Integer> randIndexList = getRandIndexList(mazeData.getMap().getOverlayList(), randSize);
        int markerCount = 0;

        for (int i = 0; i < mazeData.getMap().getOverlayList().size(); i++) {
            MazeData.Map.Overlay overlay = mazeData.getMap().getOverlayList().get(i);
            // Replaces the marker overlay's file and name in the loaded mazeData itself. The n-th
            // marker takes the n-th drawn index.
            if (overlay.getName().contains("Random-Obj")) {
                int index = randIndexList.get(markerCount++);
                MazeEditor.Overlay randOverlay = randOverlayList.get(index);
                
                overlay.setFilename(randOverlay.filename);
                overlay.setName(randOverlay.name);
            }
        }

        if (mazeData.getKeyboardItem() == null || mazeData.getKeyboardItem().getPage2List() == null) return;

        // Keyboard page 2 slots marked "Random-Ans" are overwritten in place with a random answer
        // file from the drawn candidate: the n-th slot answers the n-th marker.
        int answerCount = 0;
        // Slots are filled only if page 2 has at least as many entries as there are markers;
        // otherwise the page keeps its placeholders.
        if (mazeData.getKeyboardItem().getPage2List().length >= randIndexList.size()) {
            for (int i = 0; i < mazeData.getKeyboardItem().getPage2List().length; i++) {
                if (mazeData.getKeyboardItem().getPage2List()[i].contains("Random-Ans")) {
// Random Answer image
                    int index = randIndexList.get(answerCount++);
                    MazeEditor.Overlay randOverlay = randOverlayList.get(index);
    
                    Random rand = new Random();
                    // Any of the drawn candidate's answers may be chosen, each time independently.
                    int randomAnswerIndex = rand.nextInt(randOverlay.answerArrayList.size());
    
                    mazeData.getKeyboardItem().getPage2List()[i] = randOverlay.answerArrayList.get(randomAnswerIndex).answerFilename;
                }
            }
        }

        // Rebuilt after the slot replacement, replacing the page 2 built in loadMazeData before
        // the randomisation.
        mDataPage2 = getEmojiconList(mazeData.getKeyboardItem().getPage2List());
    }
    
    /**
     * Each draw is independent, so candidates may repeat, e.g. three markers and two candidates
     * could give [1, 0, 1].
     */
    private List<Integer> getRandIndexList(List<MazeData.Map.Overlay> mazeDataOverlayList, int randSize) {
        List<Integer> randIndexList = new ArrayList<>();
        
        for (int i = 0; i < mazeDataOverlayList.size(); i++) {
            if (mazeDataOverlayList.get(i).getName().contains("Random-Obj")) {
                Random rand = new Random();
                int randomNumber = rand.nextInt(randSize);
                randIndexList.add(randomNumber);
            }
        }
        
        return randIndexList;
    }

    private void loadMazeEditor(Context context) {
        mazeEditor = GSonUtils.LoadMazeEditorJSONFromAsset((Activity)context, "MacroMazeEditor.json");

        if (mazeEditor != null) {
            if (mazeEditor.getTheme1List() != null) {
                // Each theme list becomes a name-to-filename map; a null list leaves that map as
                // it was.
                for (MazeEditor.Theme1 theme1 : mazeEditor.getTheme1List()) {
                    theme1Map.put(theme1.getName(), theme1.getFilename());
                }
            }
            if (mazeEditor.getTheme2List() != null) {
                for (MazeEditor.Theme2 theme2 : mazeEditor.getTheme2List()) {
                    theme2Map.put(theme2.getName(), theme2.getFilename());
                }
            }
            if (mazeEditor.getTheme3List() != null) {
                for (MazeEditor.Theme3 theme3 : mazeEditor.getTheme3List()) {
                    theme3Map.put(theme3.getName(), theme3.getFilename());
                }
            }
            if (mazeEditor.getTheme4List() != null) {
                for (MazeEditor.Theme4 theme4 : mazeEditor.getTheme4List()) {
                    theme4Map.put(theme4.getName(), theme4.getFilename());
                }
            }
            if (mazeEditor.getTheme5List() != null) {
                for (MazeEditor.Theme5 theme5 : mazeEditor.getTheme5List()) {
                    theme5Map.put(theme5.getName(), theme5.getFilename());
                }
            }
        }
    }

    /**
     * One Emojicon per entry, in the same order as the file names.
     */
    private Emojicon[] getEmojiconList(String[] pageList) {
        List<Emojicon> emojiList = new ArrayList<>();
        for (String resourceId : pageList) {
            Emojicon emojicon = getFormattedEmojicon(resourceId);

            emojiList.add(emojicon);
        }

        Emojicon[] emojicons = new Emojicon[emojiList.size()];
        for (int i = 0; i < emojiList.size(); i++) {
            emojicons[i] = emojiList.get(i);
        }

        return emojicons;
    }

    private Emojicon getFormattedEmojicon(String resourceId) {
        Emojicon emojicon;
        // Names without "emoji_" go to fromString with only ".png" removed; "emoji_" names carry
        // hexadecimal code points.
        if (!resourceId.contains("emoji_")) {
            String strResource = resourceId.replace(".png", "");
            emojicon = Emojicon.fromString(strResource);
        } else {
            String strResource = resourceId.replace("emoji_", "").replace(".png", "");
            // Underscores separate a sequence, e.g. "emoji_0031_20e3.png" gives code points 0x31
            // and 0x20E3 joined into one string.
            if (strResource.contains("_")) {
                List<Integer> codepoints = new ArrayList<>();
                String[] strResourceArr = strResource.split("_");

                for (String resource : strResourceArr) {
                    int codePoint = Integer.parseInt(resource, 16);

                    codepoints.add(codePoint);
                }

                int[] codePointArr = toIntArray(codepoints);
                String s = new String(codePointArr, 0, codePointArr.length);
                emojicon = Emojicon.fromChars(s);
            } else if (strResource.length() == 4) {
                int codePoint = Integer.parseInt(resourceId.replace("emoji_", "").replace(".png", ""), 16);
                emojicon = Emojicon.fromChar((char) codePoint);
            } else {
                int codePoint = Integer.parseInt(resourceId.replace("emoji_", "").replace(".png", ""), 16);
                emojicon = Emojicon.fromCodePoint(codePoint);
            }
        }

        return emojicon;
    }

    private int[] toIntArray(List<Integer> integerList) {
        int[] intArray = new int[integerList.size()];
        for (int i = 0; i < integerList.size(); i++) {
            intArray[i] = integerList.get(i);
        }

        return intArray;
    }

    public List<MazeLevelData> getMazeLevelDataList() {
        return mazeLevelDataList;
    }

    public MazeData getMazeData() {
        return mazeData;
    }

    public MazeEditor getMazeEditor() {
        return mazeEditor;
    }

    public Emojicon[] getDataPage1() {
        return mDataPage1;
    }

    public Emojicon[] getDataPage2() {
        return mDataPage2;
    }

    public List<String> getAutoMoveList() {
        return autoMoveList;
    }

    /**
     * Theme levels 0 to 4 select theme maps 1 to 5; any other value returns null.
     */
    public HashMap<String, String> getThemeMap(int themeLevel) {
        HashMap<String, String> theme = null;
        switch (themeLevel) {
            case 0:
                theme = theme1Map;
                break;
            case 1:
                theme = theme2Map;
                break;
            case 2:
                theme = theme3Map;
                break;
            case 3:
                theme = theme4Map;
                break;
            case 4:
                theme = theme5Map;
                break;
        }
        return theme;
    }
}
