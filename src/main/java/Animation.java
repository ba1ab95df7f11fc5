import javax.microedition.lcdui.Graphics;

/**
 * 动画单元定义，帧索引数据由帧表中的帧构成
 */
public class Animation
{
	// 帧索引表
	public int[] frameIndices;
	// 帧索引，帧计数器（主要用来保持帧数循环播放时的记数）
	public int frameIndex;
	public int frameCount;
	// 播放到最后一帧后是否从头循环
	public boolean pingPong;
	// 0:停止（显示最后帧）, 1:播放, 2:保持当前帧
	public int mode = 0; 

	Animation()
	{
		pingPong = false;
	}

	/**
	 * 按播放模式显示动画帧序列
	 */
	public void drawAnimated(Graphics dc, int x, int y, int anchor)
	{
		// An empty frameIndices gives -1 here, and drawing then indexes out of range.
		int lastIndex = frameIndices.length - 1;
		switch (mode)
		{
			case 0: // 停止，显示最后一帧
				// Resetting here makes the next play start from 0.
				frameIndex = 0;
				drawFrame(dc, lastIndex, x, y, anchor);
				break;
			case 1: // 播放中
				if (pingPong)
				{
					if (frameIndex < lastIndex)
					{
						frameIndex++;
					}
					else
					{
						frameIndex = 0;
					}
					drawFrame(dc, frameIndex, x, y, anchor);
				}
				else
				{
					// A one-shot animation draws before it advances, so it starts at frame 0; once
					// the last frame is drawn, mode 0 keeps showing it.
					drawFrame(dc, frameIndex, x, y, anchor);
					if (frameIndex < lastIndex)
					{
						frameIndex++;
					}
					else
					{
						mode = 0;
					}
				}
				break;
			case 2: // 保持当前帧
				drawFrame(dc, frameIndex, x, y, anchor);
				break;
		}
	}

	/**
	 * 停止播放动画
	 */
	public void stop()
	{
		mode = 0;
	}

	/**
	 * 开始播放该动画
	 */
	public void play()
	{
		mode = 1;
	}

	/**
	 * 显示动画帧
	 */
	public void drawFrame(Graphics dc, int frameIndex, int cx, int cy, int anchor)
	{
		final int ScreenWidth = 176;
		final int ScreenHeight = 208;
		int si = frameIndices[frameIndex];
		int sprite = GameCore.skillTable[si][0];
		// 图像文件的索引值为0时什么也不显示
		if (sprite == 0)
		{
			return;
		}

		// 计算定位点到动画左上角的距离
		int left, top;
		// Columns 3 and 4 are the frame size, and columns 1 and 2 its offset in the sprite image;
		// the clip exposes only that frame.
		if (anchor == 1)
		{
			// Center-Middle
			left = cx - GameCore.skillTable[si][3] / 2;
			top  = cy - GameCore.skillTable[si][4] / 2;
			// 动画左上角是否在屏幕内
			if (left >= 0 && top >= 0 && left < ScreenWidth && top < ScreenHeight)
			{
				dc.setClip(left, top, GameCore.skillTable[si][3], GameCore.skillTable[si][4]);
				dc.drawImage(GameCore.sprites[sprite],
						left - GameCore.skillTable[si][1], top - GameCore.skillTable[si][2],
						Graphics.TOP | Graphics.LEFT);
			}
		}
		else
		{
			// Top-Left
			if (cx > -16 && cy > -16 && cx < ScreenWidth && cy < ScreenHeight)
			{
				// Top-left allows up to 16 pixels off the top and left edges.
				dc.setClip(cx, cy, GameCore.skillTable[si][3], GameCore.skillTable[si][4]);
				dc.drawImage(GameCore.sprites[sprite],
						cx - GameCore.skillTable[si][1], cy - GameCore.skillTable[si][2],
						Graphics.TOP | Graphics.LEFT);
			}
		}
		// The full screen clip is restored for later drawing.
		dc.setClip(0, 0, ScreenWidth, ScreenHeight);
	}
}
