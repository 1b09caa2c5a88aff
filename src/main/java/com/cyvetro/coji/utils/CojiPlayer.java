/*
 * Keeps one CojiRobot as the current player through a lazily created singleton. getPlayerCoji
 * returns null until setPlayerCoji has been called.
 */
package com.cyvetro.coji.utils;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;

public class CojiPlayer
{
	private static CojiPlayer instance = null;
	private CojiRobot playerCoji = null;
	
	public static CojiPlayer getInstance() {
		if (instance == null) {
			instance = new CojiPlayer();
		}
		return instance;
	}
	
	public void setPlayerCoji(CojiRobot coji)
	{
		playerCoji = coji;
	}
	
	public CojiRobot getPlayerCoji()
	{
		return playerCoji;
	}
}
