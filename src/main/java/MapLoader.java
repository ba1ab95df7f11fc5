/**
 * Reads map tiles and sets up map switches. tileAt divides pixel coordinates by the tile size and
 * masks the block value, and getTileUnderPlayer samples the player's feet with mask -1, which
 * keeps all bits. State 3 takes the map, the start position (x times 16, y times 8) and the data
 * path from trigger zone trapCount - 300.
 */
public class MapLoader
{
	MapLoader() {}

	/**
	 * 玩家脚下的地图块值
	 */
	public int getTileUnderPlayer()
	{
		int t = 0;
		t = tileAt(GameCore.playerStats[0] + GameCore.lineHeight / 2,
				GameCore.playerStats[1] + GameCore.cellSize,
				-1);
		return t;
	}

	int tileAt(int x, int y, int layer) {
		int nx = x / GameCore.tileWidth;
		int ny = y / GameCore.tileHeight;
		return GameCore.mapBlocks[ny][nx] & layer;
	}
	
	void loadMap() {
		GameCore.mapFlag = GameCore.triggerZones[GameCore.trapCount - 300][4];
		GameCore.startX = GameCore.triggerZones[GameCore.trapCount - 300][5] * 16;
		GameCore.startY = GameCore.triggerZones[GameCore.trapCount - 300][6] * 8;
		GameCore.dataPath = "/m_" + GameCore.difficulty + "_" + GameCore.mapFlag + ".map";
		GameCore.tileCount = 6;
	}
	
	public void onStateChange(int state) {
		// 3: 切换地图
		if (state == 3) {
			System.out.println("change map");
			loadMap();
		}
	}
}
