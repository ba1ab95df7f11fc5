/*
 * Drives the player's attack, walk and jump actions and draws them. setAction stores the item
 * index and dispatches on its type (1 attack, 2 walk, 3 jump), where phase 0 starts the action and
 * any other phase advances it one step. The handlers share GameCore.playerStats: slots 0-1 hold
 * the map position, 2-3 the screen position, 4-7 an effect box (x, y, width, height), 8 is cleared
 * when an action ends, and 9 is the facing (8/4/6/2 for north/west/east/south). render reads these
 * slots and stageCounter to place the animations.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerController
{
	// 动作步数
	int stepCount;
	/**
	 * Row chosen by setAction; the phase handlers read itemTable[currentIndex] directly, while
	 * getTileType looks the type up through layerIds first.
	 */
	int currentIndex;

	PlayerController() {}
	
	/**
	 * 根据索引取得事件类型
	 */
	public int getTileType(int index) {
		return GameCore.itemTable[GameCore.layerIds[index]][4];
	}

	/**
	 * 角色攻击处理
	 */
	void runEffectPhase(int phase)
	{
		// 根据角色的方向决定攻击目标的方位
		// 如果攻击方向是左右(4,6)需要注意将伤害的宽高值调转
		if (phase == 0)
		{
			// AttackStart
			if (GameCore.playerStats[9] == 8 || GameCore.playerStats[9] == 2)
			{
				// Columns 5 and 6 give the box size for vertical facings and are swapped for
				// horizontal ones, so an 8 by 24 item is 8 wide and 24 tall facing north, but 24
				// wide and 8 tall facing east.
				GameCore.playerStats[6] = GameCore.itemTable[currentIndex][5];
				GameCore.playerStats[7] = GameCore.itemTable[currentIndex][6];
			}
			else if (GameCore.playerStats[9] == 6 || GameCore.playerStats[9] == 4)
			{
				GameCore.playerStats[6] = GameCore.itemTable[currentIndex][6];
				GameCore.playerStats[7] = GameCore.itemTable[currentIndex][5];
			}
			// 攻击伤害在上下左右的位置
			switch (GameCore.playerStats[9])
			{
				case 8:
					// North
					GameCore.playerStats[4] = GameCore.playerStats[0] + (GameCore.lineHeight - GameCore.playerStats[6]) / 2;
					// North ends the box at the player's top edge, and the x above centres it:
					// player x 100, lineHeight 16 and width 8 give box x 104.
					GameCore.playerStats[5] = GameCore.playerStats[1] - GameCore.playerStats[7];
					break;
				case 4:
					// West
					GameCore.playerStats[4] = GameCore.playerStats[0] - GameCore.playerStats[6];
					GameCore.playerStats[5] = GameCore.playerStats[1] + (GameCore.cellSize - GameCore.playerStats[7]) / 2;
					break;
				// East starts the box 8 pixels past x plus lineHeight, while west ends it flush at
				// the player's left edge.
				case 6:
					// East
					GameCore.playerStats[4] = GameCore.playerStats[0] + GameCore.lineHeight + 8;
					GameCore.playerStats[5] = GameCore.playerStats[1] + (GameCore.cellSize - GameCore.playerStats[7]) / 2;
					break;
				case 2:
					// South
					GameCore.playerStats[4] = GameCore.playerStats[0] + (GameCore.lineHeight - GameCore.playerStats[6]) / 2;
					GameCore.playerStats[5] = GameCore.playerStats[1] + GameCore.cellSize;
					break;
			}
			// Starts the facing's attack animation as one-shot, so drawAnimated plays it once and
			// then holds its last frame.
			switch (GameCore.playerStats[9])
			{
				case 8:
					GameCore.unitDefs[28].pingPong = false;
					GameCore.unitDefs[28].play();
					break;
				case 4:
					GameCore.unitDefs[27].pingPong = false;
					GameCore.unitDefs[27].play();
					break;
				case 6:
					GameCore.unitDefs[26].pingPong = false;
					GameCore.unitDefs[26].play();
					break;
				case 2:
					GameCore.unitDefs[29].pingPong = false;
					GameCore.unitDefs[29].play();
					break;
			}
		}
		else
		{
			// AttackEnd
			if (stepCount++ > GameCore.eventCounter)
			{
				// stepCount is tested before its increment: with eventCounter 3 the calls at 0 to
				// 3 pass, and the fifth step call ends the action.
				stepCount = 0;
				GameCore.playerStats[8] = 0;
			}
			// 是否让玩家角色的攻击动画和攻击伤害动画重叠一起显示
			GameCore.stageCounter = 1;
			// Set on every step call, the ending one included, so render keeps drawing the attack.
			GameCore.killCount = GameCore.eventCounter;
		}
	}

	/**
	 * 角色行走处理
	 */
	void walkStep(int phase)
	{
		// Sample point at the bottom centre of the player, used to test the tile the feet would
		// enter.
		int px = GameCore.playerStats[0] + GameCore.lineHeight / 2;
		int py = GameCore.playerStats[1] + GameCore.cellSize;
		int rx = GameCore.lineHeight;
		int ry = GameCore.cellSize;
		int speed = 2; // 每帧移动的像素
		if (phase == 0)
		{
			// WalkStart
			GameCore.playerStats[6] = GameCore.playerStats[7] = GameCore.itemTable[currentIndex][5];
			// Walk uses a square box of side column 5, centred on the player: side 8 on a 16 by 16
			// player sits at offset 4, 4.
			GameCore.playerStats[4] = GameCore.playerStats[0] + (GameCore.lineHeight - GameCore.playerStats[6]) / 2;
			GameCore.playerStats[5] = GameCore.playerStats[1] + (GameCore.cellSize - GameCore.playerStats[7]) / 2;
			GameCore.unitDefs[13].pingPong = false;
			GameCore.unitDefs[13].play();
		}
		else
		{
			// The ending walk call returns here, so stageCounter and killCount are not refreshed
			// and no move happens.
			if (stepCount++ > GameCore.eventCounter)
			{
				stepCount = 0;
				GameCore.playerStats[8] = 0;
				return;
			}
			// The box is recentred on the position from before this step's move.
			GameCore.playerStats[4] = GameCore.playerStats[0] + (GameCore.lineHeight - GameCore.playerStats[6]) / 2;
			GameCore.playerStats[5] = GameCore.playerStats[1] + (GameCore.cellSize - GameCore.playerStats[7]) / 2;
			
			// walkStep
			switch (GameCore.playerStats[9])
			{
				case 8:
					// North
					if (GameCore.playerStats[1] > 5 && GameUtil.tileAt(px, py - speed, 0xff) != 1)
					{
						// Each step moves 2 pixels and pans the camera the same way; the y > 5
						// test allows 6 to 4, then stops.
						GameCore.playerStats[1] -= speed;
						GameUtil.moveCamera(8, speed);
					}
					break;
				case 4:
					// West
					if (GameCore.playerStats[0] > 0 && GameUtil.tileAt(px - speed, py, 0xff) != 1)
					{
						GameCore.playerStats[0] -= speed;
						GameUtil.moveCamera(4, speed);
					}
					break;
				case 6:
					// East
					if (GameCore.playerStats[0] < GameCore.mapPixelWidth - rx &&
							GameUtil.tileAt(px + speed, py, 0xff) != 1)
					{
						// East and south only move while x is below mapPixelWidth minus
						// lineHeight, or y below mapPixelHeight minus cellSize; in any direction a
						// tile value of 1 blocks the step.
						GameCore.playerStats[0] += speed;
						GameUtil.moveCamera(6, speed);
					}
					break;
				case 2:
					// South
					if (GameCore.playerStats[1] < GameCore.mapPixelHeight - ry && 
							GameUtil.tileAt(px, py + speed, 0xff) != 1)
					{
						GameCore.playerStats[1] += speed;
						GameUtil.moveCamera(2, speed);
					}
					break;
			}
			// Any nonzero stage lets render draw; which animation it draws comes from the type of
			// playerStats[32], not from this value.
			GameCore.stageCounter = 2;
			GameCore.killCount = GameCore.eventCounter;
		}
	}

	/**
	 * 角色跳跃处理
	 */
	void jumpStep(int phase)
	{
		int speed = 4;  // 残影每帧移动的像素
		if (phase == 0)
		{
			// JumpStart
			if (GameCore.playerStats[9] == 8 || GameCore.playerStats[9] == 2)
			{
				GameCore.playerStats[6] = GameCore.itemTable[currentIndex][5];
				GameCore.playerStats[7] = GameCore.itemTable[currentIndex][6];
			}
			else if (GameCore.playerStats[9] == 6 || GameCore.playerStats[9] == 4)
			{
				GameCore.playerStats[6] = GameCore.itemTable[currentIndex][6];
				GameCore.playerStats[7] = GameCore.itemTable[currentIndex][5];
			}
			// 跳跃动作后面的残影
			switch (GameCore.playerStats[9])
			{
				case 8:
					// North
					GameCore.playerStats[4] = GameCore.playerStats[0] + (GameCore.lineHeight - GameCore.playerStats[6]) / 2;
					GameCore.playerStats[5] = GameCore.playerStats[1] - GameCore.playerStats[7];
					break;
				case 4:
					// West
					GameCore.playerStats[4] = GameCore.playerStats[0] - GameCore.playerStats[6];
					GameCore.playerStats[5] = GameCore.playerStats[1] + (GameCore.cellSize - GameCore.playerStats[7]) / 2;
					break;
				case 6:
					// East
					GameCore.playerStats[4] = GameCore.playerStats[0] + GameCore.lineHeight + 8;
					GameCore.playerStats[5] = GameCore.playerStats[1] + (GameCore.cellSize - GameCore.playerStats[7]) / 2;
					break;
				case 2:
					// South
					GameCore.playerStats[4] = GameCore.playerStats[0] + (GameCore.lineHeight - GameCore.playerStats[6]) / 2;
					GameCore.playerStats[5] = GameCore.playerStats[1] + GameCore.cellSize;
					break;
			}
			switch (GameCore.playerStats[9])
			{
				case 8:
					GameCore.unitDefs[9].pingPong = false;
					GameCore.unitDefs[9].play();
					break;
				case 4:
					GameCore.unitDefs[10].pingPong = false;
					GameCore.unitDefs[10].play();
					break;
				case 6:
					GameCore.unitDefs[11].pingPong = false;
					GameCore.unitDefs[11].play();
					break;
				case 2:
					GameCore.unitDefs[8].pingPong = false;
					GameCore.unitDefs[8].play();
					break;
			}
			// unitDefs[12] is the afterimage, started alongside the facing's jump animation;
			// render draws it at the box position.
			GameCore.unitDefs[12].pingPong = false;
			GameCore.unitDefs[12].play();
			// 是否让玩家角色的跳跃动画和跳跃残影动画重叠一起显示
			GameCore.stageCounter = 3;
			GameCore.killCount = GameCore.eventCounter;
		}
		else
		{
			// jumpStep
			if (stepCount++ > GameCore.eventCounter)
			{
				// Past the step limit the box stops sliding, but stage 3 is still set below.
				stepCount = 0;
				GameCore.playerStats[8] = 0;
			} else {
				switch (GameCore.playerStats[9])
				{
					case 8:
						// North
						GameCore.playerStats[4] = GameCore.playerStats[0] + (GameCore.lineHeight - GameCore.playerStats[6]) / 2;
						// The box slides 4 pixels per step in the facing direction, its other axis
						// centred on the player: 5 steps north move it 20 pixels.
						GameCore.playerStats[5] -= speed;
						break;
					case 4:
						// West
						GameCore.playerStats[4] -= speed;
						GameCore.playerStats[5] = GameCore.playerStats[1] + (GameCore.cellSize - GameCore.playerStats[7]) / 2;
						break;
					case 6:
						// East
						GameCore.playerStats[4] += speed;
						GameCore.playerStats[5] = GameCore.playerStats[1] + (GameCore.cellSize - GameCore.playerStats[7]) / 2;
						break;
					case 2:
						// South
						GameCore.playerStats[4] = GameCore.playerStats[0] + (GameCore.lineHeight - GameCore.playerStats[6]) / 2;
						GameCore.playerStats[5] += speed;
						break;
				}
			}
			// 是否让玩家角色的跳跃动画和跳跃残影动画重叠一起显示
			GameCore.stageCounter = 3;
			GameCore.killCount = GameCore.eventCounter;
		}
	}

	/**
	 * 角色动作处理
	 */
	public void setAction(int index, int phase)
	{
		// 文件或地图事件的缓冲区暂时保存正在处理的索引值，不传参数
		currentIndex = index;
		// Types other than 1, 2 and 3 do nothing.
		switch (getTileType(index))
		{
			case 1:
				runEffectPhase(phase);
				break;
			case 2:
				walkStep(phase);
				break;
			case 3:
				jumpStep(phase);
				break;
		}
	}

	/**
	 * 玩家角色显示（攻击，行走，跳跃）
	 */
	public void render(Graphics dc)
	{
		// 计算玩家角色的动画绘制位置
		int velx = toScreenX(GameCore.playerStats[4]);
		// The effect box in screen coordinates, used only for the jump afterimage.
		int vely = toScreenY(GameCore.playerStats[5]);
		// 如果是待机则不显示攻击帧
		if (GameCore.stageCounter == 0)
		{
			return;
		}
		// 根据地图事件索引值取得事件的类型，决定显示行走或攻击动画
		switch (getTileType(GameCore.playerStats[32]))
		{
			case 1:
				// AttackShow
				switch (GameCore.playerStats[9])
				{
					case 8:
						GameCore.unitDefs[28].drawAnimated(dc, GameCore.playerStats[2], GameCore.playerStats[3] - 10, 0);
						break;
					case 4:
						// Attack frames are drawn top-left anchored 10 pixels above the player's
						// screen position, with west shifted a further 12 pixels left.
						GameCore.unitDefs[27].drawAnimated(dc, GameCore.playerStats[2] - 12, GameCore.playerStats[3] - 10, 0);
						break;
					case 6:
						GameCore.unitDefs[26].drawAnimated(dc, GameCore.playerStats[2], GameCore.playerStats[3] - 10, 0);
						break;
					case 2:
						GameCore.unitDefs[29].drawAnimated(dc, GameCore.playerStats[2], GameCore.playerStats[3] - 10, 0);
						break;
				}
				break;
			// Walk is anchored at the player's centre with anchor 1, which drawFrame treats as
			// centre-middle.
			case 2:
				// WalkShow
				GameCore.unitDefs[13].drawAnimated(dc,
						GameCore.playerStats[2] + GameCore.lineHeight / 2, GameCore.playerStats[3] + GameCore.cellSize / 2,
						1);
				break;
			case 3:
				// JumpShow
				switch (GameCore.playerStats[9])
				{
					case 8:
						GameCore.unitDefs[9].drawAnimated(dc, GameCore.playerStats[2], GameCore.playerStats[3], 0);
						break;
					case 4:
						GameCore.unitDefs[10].drawAnimated(dc, GameCore.playerStats[2], GameCore.playerStats[3], 0);
						break;
					case 6:
						GameCore.unitDefs[11].drawAnimated(dc, GameCore.playerStats[2], GameCore.playerStats[3], 0);
						break;
					case 2:
						GameCore.unitDefs[8].drawAnimated(dc, GameCore.playerStats[2], GameCore.playerStats[3], 0);
						break;
				}
				GameCore.unitDefs[12].drawAnimated(dc, velx, vely, 0);
				break;
		}
	}
	
	/**
	 * 地图坐标x转换到屏幕坐标
	 */
	int toScreenX(int x)
	{
		// Subtracts the camera offset: a player at map x 300 and screen x 88 puts map x 310 at
		// screen x 98.
		return x - (GameCore.playerStats[0] - GameCore.playerStats[2]);
	}

	/**
	 * 地图坐标y转换到屏幕坐标
	 */
	int toScreenY(int y)
	{
		return y - (GameCore.playerStats[1] - GameCore.playerStats[3]);
	}
}
