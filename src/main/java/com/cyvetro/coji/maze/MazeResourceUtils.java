/*
 * Maps a road tile name to the rotation that tile is given. getDirection first passes the name
 * through getTempFlipName, which swaps the direction word when the name ends in RoadUp, RoadDown,
 * RoadLeft or RoadRight, and then compares the result with a fixed list of names, returning
 * Direction.NONE for any name not on it. Both methods are static and keep no state.
 */
package com.cyvetro.coji.maze;

public class MazeResourceUtils {

	/**
	 * Names with one direction word are looked up under their flipped form, while names with two
	 * or three direction words pass through unchanged and match themselves. Example: CityRoadLeft
	 * becomes CityRoadRight and gives ROTATE_RIGHT; CityRoadUpLeft is not flipped and also gives
	 * ROTATE_RIGHT. The comparison is exact and case-sensitive, and a null name throws
	 * NullPointerException inside getTempFlipName.
	 */
	public static MazeAdapter.Direction getDirection(String theTempGridName){
        String theCurGridName = getTempFlipName(theTempGridName);
        MazeAdapter.Direction theDirection = MazeAdapter.Direction.NONE;
        // Every name in this chain is distinct, so the order of the tests does not change any
        // result.
        if(theCurGridName.equals("GrassRoadUpDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("GrassRoadUpLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("GrassRoadUpRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("GrassRoadDownRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("GrassRoadUpDownLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("GrassRoadUpLeftRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("GrassRoadUpDownRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("GrassRoadDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("GrassRoadLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("GrassRoadUp")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("CityRoadUpDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("CityRoadUpLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("CityRoadUpRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("CityRoadDownRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("CityRoadUpDownLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("CityRoadUpLeftRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("CityRoadUpDownRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("CityRoadDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("CityRoadLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("CityRoadRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("AirportRoadUpDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("AirportRoadUpLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("AirportRoadUpRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("AirportRoadDownRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("AirportRoadUpDownLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("AirportRoadUpLeftRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("AirportRoadUpDownRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("AirportRoadDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("AirportRoadLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("AirportRoadUp")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("SnowFieldRoadUpDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("SnowFieldRoadUpLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("SnowFieldRoadUpRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("SnowFieldRoadDownLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("SnowRoadUpDownLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("SnowRoadUpLeftRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("SnowRoadUpDownRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("SnowFieldRoadDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("SnowFieldRoadLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("SnowFieldRoadUp")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("RailStationRoadUpDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("RailStationRoadUpLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("RailStationRoadUpRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("RailStationRoadDownRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("RailStationRoadUpDownLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("RailStationRoadUpLeftRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("RailStationRoadUpDownRight")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }else if(theCurGridName.equals("RailStationRoadDown")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT;
        }else if(theCurGridName.equals("RailStationRoadLeft")){
        	theDirection = MazeAdapter.Direction.ROTATE_RIGHT_180;
        }else if(theCurGridName.equals("RailStationRoadUp")){
        	theDirection = MazeAdapter.Direction.ROTATE_LEFT;
        }
        // Stays NONE when no name in the chain matched.
        return theDirection;
	}
	
	/**
	 * Returns the name with its final direction word reversed when it ends in RoadUp, RoadDown,
	 * RoadLeft or RoadRight, and the name unchanged otherwise. Example: AirportRoadUp has RoadUp
	 * starting at index 7, and 7 + 6 = 13 is its length, so it becomes AirportRoadDown.
	 */
	public static String getTempFlipName(String theFileName) {
		// Parallel arrays: the old word at index i is swapped for the new word at the same index,
		// and the tests below run in index order.
		String[] theOldName = new String[4];
		String[] theNewName = new String[4];
		theOldName[0] = "RoadUp";
		theNewName[0] = "RoadDown";
		theOldName[1] = "RoadDown";
		theNewName[1] = "RoadUp";
		theOldName[2] = "RoadLeft";
		theNewName[2] = "RoadRight";
		theOldName[3] = "RoadRight";
		theNewName[3] = "RoadLeft";

		// lastIndexOf finds the last occurrence, the only one that can end the string; an absent
		// word gives -1.
		int theUpIndex = theFileName.lastIndexOf(theOldName[0]);
		int theDownIndex = theFileName.lastIndexOf(theOldName[1]);
		int theLeftIndex = theFileName.lastIndexOf(theOldName[2]);
		int theRightIndex = theFileName.lastIndexOf(theOldName[3]);

		// Ends-with test: the word's last start plus its length equals the name's length. With -1
		// the sum is one less than the word length, which can match only a name too short to hold
		// the word, and replacing in such a name changes nothing.
		if(theFileName.length() == (theUpIndex + theOldName[0].length())){
			// String.replace swaps every occurrence, not only the trailing one, so a name holding
			// RoadUp twice would have both changed.
			return theFileName.replace(theOldName[0], theNewName[0]);
		}else if(theFileName.length() == (theDownIndex + theOldName[1].length())){
			return theFileName.replace(theOldName[1], theNewName[1]);
		}else if(theFileName.length() == (theLeftIndex + theOldName[2].length())){
			return theFileName.replace(theOldName[2], theNewName[2]);
		}else if(theFileName.length() == (theRightIndex + theOldName[3].length())){
			return theFileName.replace(theOldName[3], theNewName[3]);
		}

		// Reached for names with two or more direction words, such as GrassRoadUpDown, and for any
		// name without a trailing direction word.
		return theFileName;
	}
	
}
