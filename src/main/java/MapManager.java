/**
 * Finds the collision tile under the player's feet and, on event 3, switches to the map given by
 * the exit entry for that tile. loadMapInfo writes the new sub-map, the spawn point in pixels and
 * the map resource path into GameCanvas, then sets menuMode to 6.
 */
public class MapManager {
	MapManager() 
	{
		
	}

	/**
	 * Samples the bottom-centre of the player cell; mask -1 keeps every bit of the collision
	 * value.
	 */
	public int getTileAtPlayer() 
	{
		int footOffsetX = GameCanvas.cellWidth / 2;
		int footOffsetY = GameCanvas.cellHeight;
		int footX = GameCanvas.stats[0] + footOffsetX;
		int footY = GameCanvas.stats[1] + footOffsetY;
		return getTileAt(footX, footY, -1);
	}

	int getTileAt(int x, int y, int mask) 
	{
		int col = x / GameCanvas.tileWidth;
		int row = y / GameCanvas.tileHeight;
		return GameCanvas.collision[row][col] & mask;
	}

	void loadMapInfo() 
	{
		// exitPoints is indexed by playerTile - 30, so playerTile must be at least 30. The
		// map file becomes /m_<chapter>_<subMap>.map.
		GameCanvas.subMap = GameCanvas.exitPoints[GameCanvas.playerTile - 30][4];
		// Exit columns 5 and 6 hold the spawn cell, scaled here into pixels.
		GameCanvas.defaultX = GameCanvas.tileWidth * GameCanvas.exitPoints[GameCanvas.playerTile - 30][5];
		GameCanvas.defaultY = GameCanvas.tileHeight * GameCanvas.exitPoints[GameCanvas.playerTile - 30][6];
		GameCanvas.mapPath = new StringBuffer().append("/m_").append(GameCanvas.chapter).append("_").append(GameCanvas.subMap).append(".map").toString();
		GameCanvas.menuMode = 6;
	}

	public void onEvent(int event) {
		if (event == 3) {
			System.out.println("change map");
			loadMapInfo();
		}
	}
}
