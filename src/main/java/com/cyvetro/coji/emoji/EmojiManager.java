/*
 * Keeps one shared instance that loads three JSON assets through GSonUtils: a paged emoji list, an
 * animation map and an idle list, each by its own call. Loading the emoji list also turns each
 * non-empty page entry into an Emojicon by parsing hex code points out of names of the form
 * emoji_<hex>[_<hex>...].png. Lookups map a page and position to the raw entry string, and that
 * string to an animation path or response text, returning an empty string when any step finds
 * nothing. Getters return null until the matching load has run.
 */
package com.cyvetro.coji.emoji;

import android.app.Activity;
import android.content.Context;

import com.cyvetro.coji.utils.GSonUtils;

import github.ankushsachdeva.emojicon.Emojicon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiManager {
	
	private static EmojiManager s_instance = null;
	private Emoji emoji;
	private Map<String, Map<String, String>> emojiAnimMap;
	private String[] idleList;
	private Emojicon[] mDataPage1;
	private Emojicon[] mDataPage2;
	private Emojicon[] mDataPage3;
	private Emojicon[] mDataPage4;
	private Emojicon[] mDataPage5;
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static EmojiManager getInstance(){
		if (s_instance == null){
			s_instance = new EmojiManager();
		}
		return s_instance;
	}
	
	/**
	 * A null context is ignored, leaving any earlier data in place.
	 */
	public void Load(Context context){
		if(context != null){
			loadEmojiList(context);
		}	
	}
	
	public void LoadEmojiAnim(Context context){
		if(context != null){
			loadEmojiAnimList(context);
		}
	}
	
	public void LoadIdleList(Context context){
		if(context != null){
			loadIdleList(context);
		}
	}
	
	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException. Each page
	 * converts on its own; a page absent from the JSON leaves its Emojicon array as it was, which
	 * is null on the first load.
	 */
	public void loadEmojiList(Context context){		
		emoji = GSonUtils.LoadEmojiJSONFromAsset((Activity) context, "Emojis.json");
		if (emoji != null && emoji.getPage1() != null) {
            mDataPage1 = getEmojiconList(emoji.getPage1());
		}
		if (emoji != null && emoji.getPage2() != null) {
            mDataPage2 = getEmojiconList(emoji.getPage2());
        }
		if (emoji != null && emoji.getPage3() != null) {
            mDataPage3 = getEmojiconList(emoji.getPage3());
        }
		if (emoji != null && emoji.getPage4() != null) {
            mDataPage4 = getEmojiconList(emoji.getPage4());
        }
		if (emoji != null && emoji.getPage5() != null) {
            mDataPage5 = getEmojiconList(emoji.getPage5());
        }
	}	
	
	public void loadEmojiAnimList(Context context){		
		emojiAnimMap = GSonUtils.LoadEmojiAnimJSONFromAsset((Activity) context, "Emojis_anim.json");	
	}
	
	public void loadIdleList(Context context){		
		idleList = GSonUtils.LoadIdleListJSONFromAsset((Activity) context, "IdleAnimationArray.json");	
	}
	
	/**
	 * Empty entries are dropped, so the result can be shorter than the page: {"emoji_1f600.png",
	 * "", "emoji_263a.png"} gives two Emojicons. Indexes here can then differ from indexes in the
	 * raw page that getEmojiKeyForResponse reads.
	 */
	private Emojicon[] getEmojiconList(String[] pageList){
		List<Emojicon> emojiList = new ArrayList<Emojicon>();
		for (String resourceId : pageList) {
			if(resourceId.length() != 0){
				emojiList.add(getFormattedEmojicon(resourceId));
			} 
			
		}
		Emojicon[] emojicons = new Emojicon[emojiList.size()];
		for(int i = 0; i< emojiList.size();i++){
			emojicons[i] = emojiList.get(i);
		}
		return emojicons;
	}
	
	/**
	 * Strips "emoji_" and ".png" and parses what is left as hex. With underscores, each part
	 * becomes one code point of a single string, e.g. "1f1fa_1f1f8" gives 0x1F1FA then 0x1F1F8.
	 * Exactly four digits, e.g. "263a", become one char. Other lengths, e.g. "1f600", go through
	 * fromCodePoint, which covers values above 16 bits. Text that is not hex throws
	 * NumberFormatException.
	 */
	public Emojicon getFormattedEmojicon(String resourceId){
		Emojicon emojicon;

		String strResource = resourceId.replace("emoji_", "").replace(".png", "");
		if(strResource.contains("_")){
			List<Integer> codepoints = new ArrayList<Integer>();
			String[] strResourceArr = strResource.split("_");
			for(String resource : strResourceArr){
				codepoints.add(Integer.parseInt(resource, 16));
			}

			int[] codePointArr = toIntArray(codepoints);
			emojicon = Emojicon.fromChars(new String(codePointArr, 0,
					codePointArr.length));
		}
		else if(strResource.length() == 4){ 		        
			final int codePoint = Integer.parseInt(resourceId.replace("emoji_", "").replace(".png", ""),16);
			emojicon = Emojicon.fromChar((char)codePoint);
		}else{
			int codePoint = Integer.parseInt(resourceId.replace("emoji_", "").replace(".png", ""),16);
			emojicon = Emojicon.fromCodePoint(codePoint);
		}
		
		return emojicon;
	}


	
	private int[] toIntArray(List<Integer> integerList)
	{
		int[] intArray = new int[integerList.size()];
		for (int i = 0; i < integerList.size(); i++)
		{
			intArray[i] = integerList.get(i);
		}

		return intArray;
	}
	
	public Emoji getEmoji(){
		return emoji;
	}

	public Emojicon[] getDataPage1() {
		return mDataPage1;
	}

	public Emojicon[] getDataPage2() {
		return mDataPage2;
	}

	public Emojicon[] getDataPage3() {
		return mDataPage3;
	}

	public Emojicon[] getDataPage4() {
		return mDataPage4;
	}

	public Emojicon[] getDataPage5() {
		return mDataPage5;
	}
	
	public Map<String, Map<String, String>> getEmojiAnimMap(){
		return emojiAnimMap;
	}
	
	public String[] getIdleList(){
		return idleList;
	}
	
	/**
	 * Pages are numbered 1 to 5, and the position indexes the raw page, empty entries included.
	 * Any other page number, or a position at or past the end, gives an empty string.
	 */
	public String getEmojiKeyForResponse(int lastSentEmojiPage,int lastSentEmojiPosition){
		if(emoji!=null){
				String[] emojiKeyList=null;
				switch(lastSentEmojiPage){
				case 1:
					emojiKeyList=emoji.getPage1();
					break;
				case 2:
					emojiKeyList=emoji.getPage2();
					break;
				case 3:
					emojiKeyList=emoji.getPage3();
					break;
				case 4:
					emojiKeyList=emoji.getPage4();
					break;
				case 5:
					emojiKeyList=emoji.getPage5();
					break;		
				}
			
				if(emojiKeyList!= null && emojiKeyList.length>lastSentEmojiPosition){
					return emojiKeyList[lastSentEmojiPosition];
				}
		}
		return "";
	}
	
	/**
	 * Reads the inner map stored under the key and returns its AnimationPath value. Returns an
	 * empty string when the map, the key's entry or the value is missing.
	 */
	public String getEmojiAnimationPath(String key){
		if(emojiAnimMap!=null) {
				Map<String,String> emojiAnimItem=emojiAnimMap.get(key);
				if(emojiAnimItem!=null){
					String animationPath=emojiAnimItem.get("AnimationPath");
					if(animationPath!=null){
						return animationPath;
					}
			}
			
		}
		
		return "";
	}
	
	/**
	 * Same lookup as getEmojiAnimationPath, but reads the Response value.
	 */
	public String getEmojiResponse(String key){
		if(emojiAnimMap!=null) {
			Map<String,String> emojiAnimItem=emojiAnimMap.get(key);
			if(emojiAnimItem!=null){
				String response=emojiAnimItem.get("Response");
				if(response!=null){
					return response;
				}
			}
			
		}
		
		return "";
	}
	
}
