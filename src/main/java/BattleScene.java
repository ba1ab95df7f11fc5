/*
 * Runs one battle frame and draws it. update() steps the player's state machine, then each
 * monster's AI and a death check. Both read and write the shared integer rows GameCore.playerStats
 * and GameCore.monsters, where small codes select states and facings (2 down, 4 left, 6 right, 8
 * up). The player's attack state sets GameCore.stageCounter to 0 for one frame, and the monster
 * updates of that same frame read it, so the player must be updated before the monsters.
 * drawScene() sorts the player and monsters by world Y and draws each with its shadow and
 * animation frame, plus a health bar for hurt monsters. It places them on screen through
 * toScreenX/toScreenY, relative to the player.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds only frame timers and helper objects; the game data itself lives in static GameCore arrays
 * that every method here shares.
 */
public class BattleScene {
    /** 计时器相关变量 */
    int tickCount; //计时器，用于控制更新频率
    /**
     * Counts standing frames. State 4 of updatePlayer adds 1% of max HP and MP once it passes 20,
     * i.e. every 21st standing frame, then resets it. It is not cleared when the player leaves
     * state 4, so progress carries over.
     */
    int regenTimer; //恢复HP和MP计时器

    /** 系统相关变量 */
    PlayerController shop;
    /**
     * Queried during movement state for the tile code under the player; that code divided by 100
     * is passed on as a state change.
     */
    MapLoader animator;

    /** 地图尺寸 */
    int mapWidth; //地图宽度
    /**
     * Copied once in the constructor; bounds player movement and monster knockback on the right
     * and bottom.
     */
    int mapHeight; //地图高度

    /** 字体 */
    Font font;

    /** 标志位 */
    boolean canBuy = true; //是否允许施放技能
    /**
     * Fill colour for every ellipse shadow drawn by drawPlayer and drawUnit.
     */
    int shadowColor = 3355443; //阴影颜色
    /**
     * Shared generator for level-up stat gains and drop rolls; updateUnit builds its own generator
     * per call for damage.
     */
    Random random = new Random(); //随机数生成器

    /**
     * Frame counter of the level-up state: updatePlayer counts it from 0 to 10 and grants stats
     * when it reaches 5, and drawPlayer lifts the text one pixel per count.
     */
    int levelUpCounter;

    /**
     * Map size and font are copied from GameCore here, so the scene must be built after GameCore
     * has set them; later changes there are not seen.
     */
    BattleScene() {
        //初始化场景的变量
        mapWidth = GameCore.mapPixelWidth;
        mapHeight = GameCore.mapPixelHeight;

        font = GameCore.defaultFont;

        shop = new PlayerController();

        animator = new MapLoader();
    }

    // 特殊怪物死亡后，延时切换游戏状态
    void tickRespawn(int unit) {
        // Only dead units flagged with 1 in column 26 count, the same flag that gives rollDrop its
        // fixed drops. Because of short-circuit evaluation tickCount only advances while such a
        // unit exists, and it is shared by all units: from 0 the calls see 0 to 16, and the
        // seventeenth qualifying call sets tileCount to 11 and restarts the count.
        if (GameCore.monsters[unit][26] == 1
            && GameCore.monsters[unit][9] == 1
            && tickCount++ > 15) {
            GameCore.tileCount = 11;
            tickCount = 0;
        }
    }

    /**
     * Order matters: updatePlayer runs first so the hit window it opens is seen by every monster
     * in the same frame, and each unit's respawn check runs right after its own update so a unit
     * killed this frame already counts.
     */
    public void update() {
        // 更新玩家
        updatePlayer(GameCore.pendingEvent);
        // 更新所有怪物实体
        for (int unit = 0; unit < GameCore.monsterCount; unit++) {
            updateUnit(unit);
            tickRespawn(unit);
        }
    }

    // 核心怪物行为 AI：包含状态机、碰撞检测、追击、攻击逻辑
    public void updateUnit(int unit) {
        // 如果怪物已死亡则跳过更新
        if (GameCore.monsters[unit][9] == 1) {
            // Column 9 is set to 1 only when the dying countdown of state 6 ends, so finished
            // units cost no work here.
            return;
        }

        // 玩家属性
        int px = GameCore.playerStats[0];
        // Player box in world coordinates; its size comes from GameCore.lineHeight and
        // GameCore.cellSize rather than from playerStats.
        int py = GameCore.playerStats[1];
        int pw = GameCore.lineHeight;  //玩家宽度
        int ph = GameCore.cellSize;  //玩家高度
        // 玩家攻击盒
        int hx = GameCore.playerStats[4];
        // Attack box written by the attack input in updatePlayer; it keeps its last position
        // between swings, so it only hurts while stageCounter is not 0xff.
        int hy = GameCore.playerStats[5];
        int hw = GameCore.playerStats[6];
        int hh = GameCore.playerStats[7];

        int detectW = 120; // 检测区域宽度
        int detectH = 130; // 检测区域高度
        // 怪物移动步长
        int monsterStepSize = GameCore.monsterTemplates[GameCore.monsters[unit][7]][6];
        // 怪物尺寸
        int mw = GameCore.monsters[unit][17];
        // Column 7 is the monster type, which picks the step from monsterTemplates and the
        // animations from animTable; columns 17 and 18 are the body size.
        int mh = GameCore.monsters[unit][18];
        // 怪物前方攻击区域尺寸
        int attackW = 0;
        int attackH = 0;
        // 受击时的击退距离
        int knockback = 0;
        // 随机数生成器
        Random rnd = new Random();
        int monsterX = GameCore.monsters[unit][0];
        int monsterY = GameCore.monsters[unit][1];
        // The 120 by 130 sight box is centred on the monster: with mw 24, detectX is monsterX +
        // (24 - 120) / 2 = monsterX - 48.
        int detectX = monsterX + (mw - detectW) / 2;

        int detectY = monsterY + (mh - detectH) / 2;

        int sx = toScreenX(monsterX);

        int sy = toScreenY(monsterY);

        // Tile probes use the middle of the monster's bottom edge, so walls stop its feet rather
        // than its whole box; mcx and mcy keep the position from before this frame's move.
        int mcx = GameCore.monsters[unit][0] + GameCore.monsters[unit][17] / 2;
        int mcy = GameCore.monsters[unit][1] + GameCore.monsters[unit][18];

        // 若被玩家攻击盒命中，则进入受击状态
        if (intersects(hx, hy, hw, hh, monsterX, monsterY, mw, mh)) {
            // stageCounter is 0xff outside the player's hit frame, so overlap with a stale attack
            // box does nothing. Column 15 gets killCount as the hurt countdown.
            if( GameCore.stageCounter != 0xff) {
                GameCore.monsters[unit][8] = 4;
                GameCore.monsters[unit][15] = GameCore.killCount;
            }
        }

        // 怪物行为状态
        switch (GameCore.monsters[unit][8]) {
        // 待机：若玩家进入检测范围则切换为追击
        case 0:
            // Idle only watches the sight box; it neither moves nor attacks.
            if (intersects(px, py, pw, ph, detectX, detectY, detectW, detectH)) {
                GameCore.monsters[unit][8] = 2;
                // 追击中
            }
            break;

        // 追击：不断朝向玩家位置移动，遇到障碍则结束本帧
        case 2:
            // 检查玩家是否在检测范围内，若不在则停止追击
            if (!intersects(px, py, pw, ph, detectX, detectY, detectW, detectH)) {
                // Losing sight drops straight to idle without touching the attack box or timer.
                GameCore.monsters[unit][8] = 0;
            } else {
                // 玩家在右侧：向右移动
                if (GameCore.monsters[unit][0] < GameCore.playerStats[0] - pw / 2) {
                    // 检查地图障碍
                    if (getTile(mcx + monsterStepSize, mcy, 255) != 0) {
                        // Axes are tried in fixed order (right, left, down, up) and one step is
                        // taken per frame. X must be within half the player width, e.g. 8 px for
                        // pw 16, before the monster closes on Y. Any non-zero tile blocks, and the
                        // break leaves the whole state for this frame, skipping the attack box and
                        // attack timer.
                        break;
                    }
                    GameCore.monsters[unit][0] = GameCore.monsters[unit][0]
                        + monsterStepSize;
                    // 朝向右(= 6)
                    GameCore.monsters[unit][6] = 6;
                } else {
                    // 玩家在左侧：向左移动
                    if (GameCore.monsters[unit][0] > GameCore.playerStats[0] + pw / 2) {
                        // 检查地图障碍
                        if (getTile(mcx - monsterStepSize, mcy, 255) != 0) {
                            break;
                        }
                        GameCore.monsters[unit][0] = GameCore.monsters[unit][0]
                            - monsterStepSize;
                        // 朝向左(= 4)
                        GameCore.monsters[unit][6] = 4;
                    } else {
                        // 玩家在下方：向下移动
                        if (GameCore.monsters[unit][1] < GameCore.playerStats[1] - ph / 2) {
                            // 检查地图障碍
                            if (getTile(mcx, mcy + monsterStepSize, 255) != 0) {
                                break;
                            }
                            GameCore.monsters[unit][1] = GameCore.monsters[unit][1]
                                + monsterStepSize;
                            // 朝向下(= 2)
                            GameCore.monsters[unit][6] = 2;
                        } else {
                            // 玩家在上方：向上移动
                            if (GameCore.monsters[unit][1] > GameCore.playerStats[1] + ph / 2) {
                                // 检查地图障碍
                                if (getTile(mcx, mcy - monsterStepSize, 255) != 0) {
                                    break;
                                }
                                GameCore.monsters[unit][1] = GameCore.monsters[unit][1]
                                    - monsterStepSize;
                                // 朝向上(= 8)
                                GameCore.monsters[unit][6] = 8;
                            }
                        }
                    }
                }
                // 根据朝向确定攻击区域尺寸，左右朝向时宽高交换
                if (GameCore.monsters[unit][6] == 8
                    || GameCore.monsters[unit][6] == 2) {
                    // Columns 4 and 5 give the attack box for vertical facings; horizontal facings
                    // swap them.
                    attackW = GameCore.monsters[unit][4];
                    attackH = GameCore.monsters[unit][5];
                } else {
                    if (GameCore.monsters[unit][6] == 6
                        || GameCore.monsters[unit][6] == 4) {
                        attackW = GameCore.monsters[unit][5];
                        attackH = GameCore.monsters[unit][4];
                    }
                }
                // 根据朝向计算怪物前方攻击区域的坐标
                switch (GameCore.monsters[unit][6]) {
                // The box is stored in columns 2 and 3 and placed just outside the side being
                // faced; the left box overlaps the body by 5 px, the others start at the body's
                // edge.
                case 2:
                    GameCore.monsters[unit][2] = GameCore.monsters[unit][0] + (mw - attackW) / 2;
                    // X轴居中
                    GameCore.monsters[unit][3] = GameCore.monsters[unit][1] + mh;
                    // Y轴在怪物底部
                    break;
                case 4:
                    GameCore.monsters[unit][2] = GameCore.monsters[unit][0] - attackW + 5;
                    // X轴在左侧外面
                    GameCore.monsters[unit][3] = GameCore.monsters[unit][1] + (mh - attackH) / 2;
                    // Y轴居中
                    break;
                case 6:
                    GameCore.monsters[unit][2] = GameCore.monsters[unit][0] + mw;
                    // X轴在右侧外面
                    GameCore.monsters[unit][3] = GameCore.monsters[unit][1] + (mh - attackH) / 2;
                    // Y轴居中
                    break;
                case 8:
                    GameCore.monsters[unit][2] = GameCore.monsters[unit][0] + (mw - attackW) / 2;
                    // X轴居中
                    GameCore.monsters[unit][3] = GameCore.monsters[unit][1] - attackH;
                    // Y轴在怪物顶部
                    break;
                }
                int attackX = GameCore.monsters[unit][2]; // 攻击区域X
                int attackY = GameCore.monsters[unit][3];
                // Column 16 is tested before it is decremented: after a reset to 30 the values 30
                // down to 1 fail, and the 31st unblocked chase frame tests 0, fires and resets.
                // The reset happens whether or not the player stands in the box, so a miss costs a
                // full wait.
                if (GameCore.monsters[unit][16]-- <= 0) {
                    // 重置攻击间隔计数器
                    GameCore.monsters[unit][16] = 30;
                    if (intersects(px, py, pw, ph, attackX, attackY, attackW, attackH)
                        && GameCore.monsters[unit][8] != 4) {
                        GameCore.monsters[unit][8] = 3;
                        // 攻击中
                    }
                }
            }
            break;

        // 攻击逻辑：计算伤害并减少玩家HP
        case 3:
            // 怪物恢复追击状态(2)，玩家进入受伤状态(3)
            GameCore.monsters[unit][8] = 2;
            // menuIndex is the hurt timer counted down in the player's state 3: with 2, the player
            // checks HP on two frames and stands again on the third.
            GameCore.menuIndex = 2;
            GameCore.playerStats[8] = 3;
            // nextInt() may be negative, so the % 10 term lies between -9 and 9. Example: attack
            // 20, term 4, defense 8 gives 16; any result of 3 or less becomes 3.
            int damage = GameCore.monsters[unit][12] + rnd.nextInt()
                % 10 - GameCore.playerStats[21];
            // 怪物攻击力(GameCore.monsters[unit][12])加随机值，
            // 减去玩家防御力(GameCore.playerStats[21])，得到实际伤害
            if (damage <= 3)
                damage = 3;
            // 确保最小伤害为3
            GameCore.playerStats[18] = GameCore.playerStats[18] - damage;
            // 减少玩家HP
            GameCore.frameTimer2 = damage;
            // 标记伤害数值用于显示
            break;

        // 受击逻辑：玩家攻击怪物并减少怪物HP，若HP耗尽则死亡
        case 4:
            // 检查受击计时(GameCore.monsters[unit][15])是否结束
            if (GameCore.monsters[unit][15]-- == 0) {
                // Trace for killCount 2: the hit frame tests 2 and deals damage, the next tests 1
                // and deals damage again, and the third tests 0 and returns to idle, so one hit
                // window gives two damage rolls.
                GameCore.monsters[unit][8] = 0;
                // 怪物状态变为待机(0)
                break;
            }
            // The % 20 term lies between -19 and 19, and any result under 5 becomes 5. Example:
            // attack 30, term -7, defense 10 gives 13.
            damage = GameCore.playerStats[20] + rnd.nextInt()
                % 20 - GameCore.monsters[unit][13];
            // 计算伤害：玩家攻击力(GameCore.playerStats[20]) + 随机值 - 怪物防御(GameCore.monsters[unit][13])
            // 若伤害小于5，设为5，确保最小伤害
            if (damage < 5)
                damage = 5;
            // Of these cases, only 0 is set in this class, giving 1 px knockback. On the second
            // damage frame stageCounter is already 0xff, so no case matches and that frame has no
            // bonus or knockback.
            switch (GameCore.stageCounter) {
            case 0:
                knockback = 1;
                break;
            case 1:
                damage += 25;
                knockback = 2;
                break;
            case 2:
                damage += 10;
                knockback = 0;
                break;
            }
            // scoreCounter keeps the last damage dealt for display, as frameTimer2 does for damage
            // taken.
            GameCore.monsters[unit][10] = GameCore.monsters[unit][10]
                - damage;
            // 减少怪物当前生命(GameCore.monsters[unit][10])
            GameCore.scoreCounter = damage ;
            // 标记伤害数值用于显示
            if (GameCore.monsters[unit][10] <= 0) {
                // At 0 HP or less the unit enters dying; the knockback below still applies this
                // frame, and column 24 then counts down before the unit is removed.
                GameCore.monsters[unit][8] = 6;
                // 怪物状态变为死亡(6)
            }

            // 击退效果，根据朝向调整怪物位置
            switch (GameCore.monsters[unit][6]) {
            // The push is opposite the facing, since the monster faces the player: a down-facing
            // unit moves up. Each push checks the tile at the pushed foot point and the map edge
            // on that side, using the position from before the push.
            case 2:
                if (getTile(mcx, mcy - knockback, 255) == 0
                    && GameCore.monsters[unit][1] >= 0)
                    // 向上位移，不与地图障碍冲突
                    GameCore.monsters[unit][1] = GameCore.monsters[unit][1] - knockback;
                break;
            case 4:
                if (getTile(mcx + knockback, mcy, 255) == 0
                    && GameCore.monsters[unit][0] <= mapWidth
                        - GameCore.monsters[unit][17])
                    // 向右位移，不与地图障碍冲突
                    GameCore.monsters[unit][0] = GameCore.monsters[unit][0] + knockback;
                break;
            case 6:
                if (getTile(mcx - knockback, mcy, 255) == 0
                    && GameCore.monsters[unit][0] >= 0)
                    // 向左位移，不与地图障碍冲突
                    GameCore.monsters[unit][0] = GameCore.monsters[unit][0] - knockback;
                break;
            case 8:
                if (getTile(mcx, mcy + knockback, 255) == 0
                    && GameCore.monsters[unit][1] <= mapHeight
                        - GameCore.monsters[unit][18])
                    // 向下位移，不与地图障碍冲突
                    GameCore.monsters[unit][1] = GameCore.monsters[unit][1] + knockback;
                break;
            default:
                break;
            }
            break;

        // 怪物死亡逻辑：奖励玩家金币和经验，并概率掉落物品
        case 6:
            // Column 24 is tested before the decrement; at 0 the unit is marked dead and the
            // rewards run once, in the order drop, experience, gold. Since updateUnit skips dead
            // units, this branch cannot run again.
            if (GameCore.monsters[unit][24]-- == 0) {
                // 死亡计时结束
                GameCore.monsters[unit][9] = 1;
                // 标记怪物为死亡状态
                rollDrop(unit);
                addExp(unit);
                addGold(unit);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Column 19 is the gold reward; Math.min keeps the sum at 999999, and a total already at or
     * above it is set to exactly 999999.
     */
    void addGold(int unit) {
        // 更新金币数量，上限999999
        if (GameCore.playerStats[33] < 999999)
            GameCore.playerStats[33] = Math.min(GameCore.playerStats[33]
                + GameCore.monsters[unit][19], 999999);
        else {
            GameCore.playerStats[33] = 999999;
        }
    }

    /**
     * Column 20 is the experience reward, added to the total in [34] while level [22] is below 60;
     * at 60 experience stops accumulating.
     */
    void addExp(int unit) {
        // 更新经验值，最大等级60
        if (GameCore.playerStats[22] < 60) {
            GameCore.playerStats[34] = GameCore.playerStats[34] + GameCore.monsters[unit][20];
            // The threshold for level L is 240·L² + 160·L: level 1 needs 400, level 2 needs 1280,
            // level 3 needs 2640. At most one level is gained per kill, even if the total passes
            // several thresholds.
            int nextLevelExp =
                GameCore.playerStats[22] * GameCore.playerStats[22] * 240
                    + GameCore.playerStats[22] * 160;
            // Writing state 6 replaces whatever state the player is in, including hurt.
            if (GameCore.playerStats[34] >= nextLevelExp) {
                GameCore.playerStats[22]++;
                GameCore.playerStats[8] = 6;
                levelUpCounter = 0; // a hit may have cut the last level-up short
            }
        }
    }

    /**
     * Column 8 holds the player state (0 moving, 1 attacking, 2 casting, 3 hurt, 4 standing, 5
     * dead, 6 levelling) and column 9 the facing; each state moves on by writing column 8.
     */
    public void updatePlayer(int index) {
        int px = GameCore.playerStats[0];  //玩家x坐标
        int py = GameCore.playerStats[1];  //玩家y坐标
        int pw = GameCore.lineHeight;  //玩家宽度
        int ph = GameCore.cellSize;  //玩家高度
        int skillIndex = GameCore.playerStats[32];
        // Wall checks probe the middle of the player's bottom edge, one step ([31]) ahead in the
        // direction of travel.
        int footX = GameCore.playerStats[0] + GameCore.lineHeight / 2;
        int footY = GameCore.playerStats[1] + GameCore.cellSize; // 脚底位置
        // 设置摄像机跟随
        GameUtil.moveCamera(GameCore.playerStats[9], 0);
        // 若标志开启，则HP/MP保持满值
        if (GameCore.paused) {
            GameCore.playerStats[18] = GameCore.playerStats[16];
            GameCore.playerStats[17] = GameCore.playerStats[19];
        }

        // 玩家状态机：处理玩家移动、攻击、技能逻辑
        switch (GameCore.playerStats[8]) {
        // 移动中：响应方向输入，更新玩家位置和朝向
        case 0:
            // Being back in state 0 closes the hit window opened during the attack state.
            GameCore.stageCounter = 0xff; // 清除攻击判定标志
            // With no input the player drops to standing, which stops the walk animation; the tile
            // check below still runs this frame.
            if (GameCore.pendingEvent == 0) {
                GameCore.playerStats[8] = 4;
            }
            if (GameCore.pendingEvent != 0) {
                // pendingEvent is matched as one whole value, so values without a case, such as
                // two directions at once, do nothing. Facing is set before the wall check, so a
                // blocked press still turns the player.
                switch (GameCore.pendingEvent) {
                case 1:
                    // Input 1 faces up (8). Movement needs y above 5 and no tile of value 1 one
                    // step ahead of the feet; other tile values are walkable for the player, while
                    // monsters stop on any non-zero tile.
                    GameCore.playerStats[9] = 8;
                    // 玩家向上移动
                    if (GameCore.playerStats[1] > 5
                        && getTile(footX, footY - GameCore.playerStats[31], 255) != 1) {
                        // The camera moves by the same step, and the walk animation for this
                        // facing plays in ping-pong.
                        GameCore.playerStats[1] = GameCore.playerStats[1] - GameCore.playerStats[31];
                        GameUtil.moveCamera(GameCore.playerStats[9], GameCore.playerStats[31]);
                        // 更新摄像机位置
                        GameCore.unitDefs[1].pingPong = true;

                        GameCore.unitDefs[1].play();
                    }
                    break;
                case 2:
                    GameCore.playerStats[9] = 2;
                    // 玩家向下移动
                    if (GameCore.playerStats[1] < mapHeight - ph
                        && getTile(footX, footY + GameCore.playerStats[31], 255) != 1) {
                        GameCore.playerStats[1] = GameCore.playerStats[1] + GameCore.playerStats[31];
                        GameUtil.moveCamera(GameCore.playerStats[9], GameCore.playerStats[31]);
                        GameCore.unitDefs[2].pingPong = true;

                        GameCore.unitDefs[2].play();
                    }
                    break;
                case 4:
                    GameCore.playerStats[9] = 4;
                    // 玩家向left移动
                    if (GameCore.playerStats[0] > 0
                        && getTile(footX - GameCore.playerStats[31], footY, 255) != 1) {
                        GameCore.playerStats[0] = GameCore.playerStats[0] - GameCore.playerStats[31];
                        GameUtil.moveCamera(GameCore.playerStats[9], GameCore.playerStats[31]);
                        GameCore.unitDefs[0].pingPong = true;

                        GameCore.unitDefs[0].play();
                    }
                    break;
                // Input 8 maps to facing 6. Walk animations are indexed 0 left, 1 up, 2 down, 3
                // right.
                case 8:
                    GameCore.playerStats[9] = 6;
                    // 玩家向right移动
                    if (GameCore.playerStats[0] < mapWidth - pw
                        && getTile(footX + GameCore.playerStats[31], footY, 255) != 1) {
                        GameCore.playerStats[0] = GameCore.playerStats[0] + GameCore.playerStats[31];
                        GameUtil.moveCamera(GameCore.playerStats[9], GameCore.playerStats[31]);
                        GameCore.unitDefs[3].pingPong = true;
                        GameCore.unitDefs[3].play();
                    }
                    break;
                case 16:  //攻击
                    // The hitbox is hitboxWidth by hitboxHeight for up and down, turned 90 degrees
                    // for left and right, as with the monster boxes.
                    if (GameCore.playerStats[9] == 8
                        || GameCore.playerStats[9] == 2) {
                        GameCore.playerStats[6] = GameCore.hitboxWidth;
                        GameCore.playerStats[7] = GameCore.hitboxHeight;
                    }
                    if (GameCore.playerStats[9] == 6
                        || GameCore.playerStats[9] == 4) {
                        GameCore.playerStats[6] = GameCore.hitboxHeight;
                        GameCore.playerStats[7] = GameCore.hitboxWidth;
                    }
                    // 根据朝向设置攻击区域位置
                    switch (GameCore.playerStats[9]) {
                    // Boxes reach 5 px into the player when facing down, left or up, and start 2
                    // px clear of the right edge; the box is set once per swing and stays there
                    // until the next.
                    case 2:
                        GameCore.playerStats[4] = px + (pw - GameCore.playerStats[6]) / 2;
                        // X轴居中
                        GameCore.playerStats[5] = py + ph - 5;
                        // Y轴在玩家底部
                        break;
                    case 4:
                        GameCore.playerStats[4] = px - GameCore.playerStats[6] + 5;
                        // X轴在left外
                        GameCore.playerStats[5] = py + (ph - GameCore.playerStats[7]) / 2;
                        // Y轴居中
                        break;
                    case 6:
                        GameCore.playerStats[4] = px + pw + 2;
                        // X轴在right外
                        GameCore.playerStats[5] = py + (ph - GameCore.playerStats[7]) / 2;
                        // Y轴居中
                        break;
                    case 8:
                        GameCore.playerStats[4] = px + (pw - GameCore.playerStats[6]) / 2;
                        // X轴居中
                        GameCore.playerStats[5] = py - GameCore.playerStats[7] + 5;
                        // Y轴在玩家顶部
                        break;
                    }
                    //攻击动画播放
                    switch (GameCore.playerStats[9]) {
                    // Each facing starts a body animation (8 down, 9 up, 10 left, 11 right) and
                    // the matching weapon animation ten indices higher, both drawn by drawPlayer
                    // in state 1.
                    case 2:
                        GameCore.unitDefs[8].play();
                        GameCore.unitDefs[18].play();
                        break;
                    case 4:
                        GameCore.unitDefs[10].play();
                        GameCore.unitDefs[20].play();
                        break;
                    case 6:
                        GameCore.unitDefs[11].play();
                        GameCore.unitDefs[21].play();
                        break;
                    case 8:
                        GameCore.unitDefs[9].play();
                        GameCore.unitDefs[19].play();
                        break;
                    }

                    // With 4, the hit window opens on the second following frame and the player
                    // returns to moving on the fifth; see the trace in case 1.
                    GameCore.eventCounter = 4; // 攻击动画持续时间
                    GameCore.playerStats[8] = 1; // 切换到攻击状态(1)
                    break;
                case 32:
                    // 施放技能：检查MP是否足够，若足够则扣除并进入技能状态
                    if (!canBuy
                        || GameCore.playerStats[17] < GameCore.itemTable[skillIndex][3])
                        break;
                    // Column 3 of the skill's itemTable row is its MP cost, and column 7 becomes
                    // eventCounter. Nothing is spent when canBuy is false or MP is short, and the
                    // player stays in state 0.
                    GameCore.playerStats[17] = GameCore.playerStats[17]
                        - GameCore.itemTable[skillIndex][3];
                    // 扣除MP(GameCore.playerStats[17])
                    GameCore.eventCounter = GameCore.itemTable[skillIndex][7];
                    // The skill is started with mode 0 here and advanced with mode 1 on every
                    // frame of state 2.
                    shop.setAction(skillIndex, 0);
                    GameCore.playerStats[8] = 2;
                    // 切换到技能状态(2)
                    break;
                case 64:
                    // 切换当前技能
                    if (GameCore.playerStats[32] < GameCore.layerIds.length - 1) {
                        // The index wraps to 0 after the last layerIds entry, so it stays within
                        // that array's length.
                        GameCore.playerStats[32]++;
                    } else {
                        GameCore.playerStats[32] = 0;
                    }
                    // 清除输入，避免重复切换
                    GameCore.pendingEvent = 0;
                    break;
                // Both values set tileCount to 1 and consume the input.
                case 128:
                case 132:
                    GameCore.tileCount = 1;
                    GameCore.pendingEvent = 0;
                    break;
                }
            }
            // Runs on every frame of state 0, with or without input; the tile code divided by 100
            // is what onStateChange receives, e.g. code 305 gives 3.
            GameCore.trapCount = animator.getTileUnderPlayer();
            animator.onStateChange(GameCore.trapCount / 100);
            break;

        // 攻击状态：倒计时结束后恢复移动状态，中间帧开启攻击判定
        case 1:
            // Trace from eventCounter 4: the next frames test 4, 3, 2, 1, 0. The frame that takes
            // it from 3 to 2 sets stageCounter 0 and killCount 2 for that frame only, and the
            // frame testing 0 returns to moving, leaving eventCounter at -1.
            if (GameCore.eventCounter-- == 0) {
                GameCore.playerStats[8] = 0;
                // 攻击结束，返回移动状态(0)
            }
            if (GameCore.eventCounter == 2) {
                GameCore.stageCounter = 0;
                GameCore.killCount = 2;
            } else {
                GameCore.stageCounter = 0xff;
            }
            break;

        // 技能状态：更新技能
        case 2:
            // Nothing in this class moves the player out of state 2; each frame only forwards the
            // current skill index to the shop object.
            shop.setAction(GameCore.playerStats[32], 1);
            break;

        // 受伤状态：倒计时结束后恢复，期间检查HP是否耗尽
        case 3:
            // The hurt state ignores input and regeneration; it ends when menuIndex runs out,
            // unless HP reaches 0 first.
            if (GameCore.menuIndex-- <= 0) {
                GameCore.playerStats[8] = 4; // 受伤结束，切换到站立状态(4)
                break;
            }
            if (GameCore.playerStats[18] <= 0) {
                GameCore.playerStats[8] = 5; // HP耗尽，切换到状态(5)
            }
            break;

        // 站立状态：实现HP/MP自然恢复
        case 4:
            ++regenTimer;
            // Example: max HP 250 gives +2 per tick, and a maximum under 100 gives nothing. The
            // addition can pass the maximum by less than one step; the next tick clamps it back.
            if (regenTimer > 20) {
                if (GameCore.playerStats[18] < GameCore.playerStats[16]) {
                    GameCore.playerStats[18] = GameCore.playerStats[18] + GameCore.playerStats[16] / 100;
                } else {
                    GameCore.playerStats[18] = GameCore.playerStats[16];
                }
                if (GameCore.playerStats[17] < GameCore.playerStats[19]) {
                    GameCore.playerStats[17] = GameCore.playerStats[17] + GameCore.playerStats[19] / 100;
                } else {
                    GameCore.playerStats[17] = GameCore.playerStats[19];
                }
                // 定期恢复1%的HP/MP
                regenTimer = 0;
            }
            // Stops the walk animation of the current facing so standing shows a still frame.
            switch (GameCore.playerStats[9]) {
            case 2:
                GameCore.unitDefs[2].stop();
                break;
            case 4:
                GameCore.unitDefs[0].stop();
                break;
            case 6:
                GameCore.unitDefs[3].stop();
                break;
            case 8:
                GameCore.unitDefs[1].stop();
                break;
            }
            // Any input returns the player to moving, which handles that input on the next frame.
            if (GameCore.pendingEvent != 0) {
                GameCore.playerStats[8] = 0; // 有输入，切换到移动状态(0)
            }
            break;

        // HP耗尽后切换游戏状态
        case 5:
            // Death hands control on through tileCount 10 and sceneState 0; the player stays in
            // state 5 here.
            GameCore.tileCount = 10;
            GameCore.sceneState = 0;
            break;

        // 升级：中途随机提升属性并重算各项数值
        case 6:
            // Post-increment: the tests see 0 to 9, so the sequence lasts ten frames. The frame
            // seeing 4 raises the counter to 5 and grants stats, and the frame seeing 10 returns
            // to standing.
            if(levelUpCounter++ < 10){
                if(levelUpCounter == 5){
                    // Math.abs of nextInt() % 5 gives 0 to 4, so each of [23] to [26] gains up to
                    // 4 per level.
                    int addForce = Math.abs(random.nextInt()%5);
                    GameCore.playerStats[23] += addForce;
                    int addMagic = Math.abs(random.nextInt()%5);
                    GameCore.playerStats[24] += addMagic;
                    int addVit = Math.abs(random.nextInt()%5);
                    GameCore.playerStats[25] += addVit;
                    int addSpeed = Math.abs(random.nextInt()%5);
                    GameCore.playerStats[26] += addSpeed;
                    // Max HP is ([25] + [37]) × 10 and max MP is ([26] + [38]) × 10. Attack and
                    // defense are rebuilt from the base stats and bonuses [35] and [36] plus the
                    // equipped table entries, as at the start, then HP and MP are refilled.
                    GameCore.playerStats[16] = (GameCore.playerStats[25] + GameCore.playerStats[37]) * 10;
                    GameCore.playerStats[19] = (GameCore.playerStats[26] + GameCore.playerStats[38]) * 10;
                    GameCore.playerStats[20] = GameCore.playerStats[23] + GameCore.playerStats[35] + GameCore.weaponTable[GameCore.playerStats[27]][2]
                        + GameCore.armorTable[GameCore.playerStats[28]][2] + GameCore.hatTable[GameCore.playerStats[29]][2] + GameCore.bootsTable[GameCore.playerStats[30]][2];
                    GameCore.playerStats[21] = GameCore.playerStats[24] + GameCore.playerStats[36] + GameCore.armorTable[GameCore.playerStats[28]][3]
                        + GameCore.hatTable[GameCore.playerStats[29]][3] + GameCore.bootsTable[GameCore.playerStats[30]][3];
                    GameCore.playerStats[18] = GameCore.playerStats[16];
                    GameCore.playerStats[17] = GameCore.playerStats[19];
                }
            } else {
                GameCore.playerStats[8] = 4; // 升级结束，切换到站立状态(4)
                levelUpCounter = 0;
            }
            break;

        }
    }

    // 渲染玩家：阴影及移动/攻击/技能/受伤/升级帧
    void drawPlayer(Graphics graphics) {
        // The player is drawn at its stored screen position; the attack box is converted from
        // world coordinates.
        int px = GameCore.playerStats[2];   //屏幕x坐标
        int py = GameCore.playerStats[3];  //屏幕y坐标
        int ax = toScreenX(GameCore.playerStats[4]);  //武器x坐标
        int ay = toScreenY(GameCore.playerStats[5]);  //武器y坐标
        int pw = GameCore.lineHeight;  //玩家宽度
        int ph = GameCore.cellSize;  //玩家高度
        int aw = GameCore.playerStats[6]; //攻击检测区域宽度
        int ah = GameCore.playerStats[7]; //攻击检测区域高度

        // The shadow is centred below the middle of the feet, 2 px up, with radii 10 and 5.
        drawShadow(graphics, px + pw / 2, py + ph - 2, 10, 5, shadowColor); // 绘制玩家阴影
        // 根据玩家状态和朝向，绘制对应动画帧
        switch (GameCore.playerStats[8]) {
        case 0:
        case 4:
            // 绘制玩家移动/站立动画帧
            switch (GameCore.playerStats[9]) {
            case 2:
                GameCore.unitDefs[2].drawAnimated(graphics, px, py, 0);
                break;
            case 4:
                GameCore.unitDefs[0].drawAnimated(graphics, px, py, 0);
                break;
            case 6:
                GameCore.unitDefs[3].drawAnimated(graphics, px, py, 0);
                break;
            case 8:
                GameCore.unitDefs[1].drawAnimated(graphics, px, py, 0);
                break;
            }
            break;

        case 1:
            // 绘制玩家攻击动画帧
            switch (GameCore.playerStats[9]) {
            case 2:
                GameCore.unitDefs[8].drawAnimated(graphics, px, py, 0);
                GameCore.unitDefs[18].drawAnimated(graphics, ax, ay, 0);
                break;
            case 4:
                GameCore.unitDefs[10].drawAnimated(graphics, px, py, 0);
                GameCore.unitDefs[20].drawAnimated(graphics, ax, ay, 0);
                break;
            case 6:
                GameCore.unitDefs[11].drawAnimated(graphics, px, py, 0);
                // The rightward weapon sprite is drawn 5 px further right than the box.
                GameCore.unitDefs[21].drawAnimated(graphics, ax + 5, ay, 0);
                break;
            case 8:
                GameCore.unitDefs[9].drawAnimated(graphics, px, py, 0);
                GameCore.unitDefs[19].drawAnimated(graphics, ax, ay, 0);
                break;
            }
            break;

        // While casting, the shop object draws the player in place of the walk frames.
        case 2:
            shop.render(graphics);
            break;

        // All hurt frames come from animation 35: frame 0 left, 1 down, 2 up, 3 right.
        case 3:
            // 绘制对应朝向的受伤帧
            switch (GameCore.playerStats[9]) {
            case 2:
                GameCore.unitDefs[35].drawFrame(graphics, 1, px, py, 0);
                break;
            case 4:
                GameCore.unitDefs[35].drawFrame(graphics, 0, px, py, 0);
                break;
            case 6:
                GameCore.unitDefs[35].drawFrame(graphics, 3, px, py, 0);
                break;
            case 8:
                GameCore.unitDefs[35].drawFrame(graphics, 2, px, py, 0);
                break;
            }
            break;
        case 6:
            // Draws the down-facing walk animation and text that rises one pixel per counter step;
            // the colours drift by 1000 per step, e.g. at step 10 the fill is 0xffff00 - 10000.
            // Drawing also refills HP on every frame of this state.
            graphics.setClip(0, 0, 176, 208);
            GameCore.unitDefs[2].drawAnimated(graphics, px, py, 0);
            GameUtil.drawOutlinedText(graphics, "升级!", px + 8, py -levelUpCounter, 0xffff00 - levelUpCounter*1000, 0x990000 + levelUpCounter*1000, 1);
            GameCore.playerStats[18] = GameCore.playerStats[16];
            break;
        }
        // drawShadow leaves a narrow clip, so the full 176 by 208 clip is restored before
        // returning.
        graphics.setClip(0, 0, 176, 208);
    }

    //绘制椭圆阴影
    void drawShadow(Graphics graphics, int cx, int cy, int rx, int ry,
        int argb) {
        // The rectangle is the ellipse's bounding box; the clip confines fillArc to it and is left
        // set for the caller to reset.
        int x = cx - rx;
        int y = cy - ry;
        graphics.setClip(x, y, rx * 2, ry * 2);
        graphics.setColor(argb);
        graphics.fillArc(x, y, rx * 2, ry * 2, 0, 360);
    }

    // 渲染怪物：阴影、状态相关帧、受击血条
    void drawUnit(Graphics graphics, int unit) {
        if (GameCore.monsters[unit][9] == 1) {
            return;
        }
        int px = GameCore.playerStats[2];
        int py = GameCore.playerStats[3];
        int mw = GameCore.monsters[unit][17];
        int mh = GameCore.monsters[unit][18];
        // World positions become screen positions through the player's camera offset.
        int sx = toScreenX(GameCore.monsters[unit][0]);
        int sy = toScreenY(GameCore.monsters[unit][1]);

        int rx = toScreenX(GameCore.monsters[unit][2]);
        int ry = toScreenY(GameCore.monsters[unit][3]);
        // 血条
        int hpBarWidth = GameCore.monsters[unit][10] * 20
            / GameCore.monsters[unit][11];
        // The red bar is current HP scaled to 20 px: 30 of 60 HP gives 30 * 20 / 60 = 10 px. The
        // white fill and black outline are 21 px wide, starting one pixel left of the bar.
        int barHeight = 2;
        int barX = sx + 8;
        int barY = sy - 5;

        // Units wholly off the 176 by 208 screen are not drawn.
        if (sx < -mw || sx > 176
            || sy < -mh || sy > 208) {
            return;
        }

        // 渲染怪物阴影
        switch (GameCore.monsters[unit][7]) {
        // Shadows depend on type: types 1 and 6 shift right 13 px when facing left and 1 px
        // otherwise, type 2 shifts 4 px, types 3, 4, 5 and 7 are centred, and other types get
        // none. The vertical radius is two thirds of the horizontal, rounded down first: mw 20
        // gives r 12 and ry 8.
        case 1:
        case 6:
            int sx1;

            if (GameCore.monsters[unit][6] == 4) {
                sx1 = sx + mw / 2 + 13;
            } else {
                sx1 = sx + mw / 2 + 1;
            }
            int sy1 = sy + mh - 2;
            int r = mw / 2 + 2;

            drawShadow(graphics, sx1, sy1, r, (r / 3) * 2, shadowColor);
            break;
        case 2:
            int sx2 = sx + mw / 2 + 4;
            int sy2 = sy + mh - 2;
            int sr2 = mw / 2 + 2;

            drawShadow(graphics, sx2, sy2, sr2, (sr2 / 3) * 2, shadowColor);
            break;
        case 3:
        case 4:
        case 5:
        case 7:
            int sx3 = sx + mw / 2;
            int sy3 = sy + mh - 2;
            int r3 = mw / 2 + 2;

            drawShadow(graphics, sx3, sy3, r3, (r3 / 3) * 2, shadowColor);
            break;
        }

        // Column 14 is advanced here in the draw pass, so chase and attack animations step once
        // per draw; idle shows the last frame of the facing's animation.
        switch (GameCore.monsters[unit][8]) {
        // 动作
        case 0:
            switch (GameCore.monsters[unit][6]) {
            // 朝向
            case 2:
                // animTable columns 0 to 3 hold each type's left, right, up and down animations.
                int animDown = GameCore.animTable[GameCore.monsters[unit][7]][3];
                GameCore.unitDefs[animDown].drawFrame(graphics, GameCore.unitDefs[animDown].frameIndices.length - 1, sx,
                    sy, 0);
                break;
            case 4:
                int animLeft = GameCore.animTable[GameCore.monsters[unit][7]][0];
                GameCore.unitDefs[animLeft].drawFrame(graphics, GameCore.unitDefs[animLeft].frameIndices.length - 1, sx,
                    sy, 0);
                break;
            case 6:
                int animRight = GameCore.animTable[GameCore.monsters[unit][7]][1];
                GameCore.unitDefs[animRight].drawFrame(graphics, GameCore.unitDefs[animRight].frameIndices.length - 1, sx,
                    sy, 0);
                break;
            case 8:
                int animUp = GameCore.animTable[GameCore.monsters[unit][7]][2];
                GameCore.unitDefs[animUp].drawFrame(graphics, GameCore.unitDefs[animUp].frameIndices.length - 1, sx,
                    sy, 0);
                break;
            }
            break;

        case 2:
            switch (GameCore.monsters[unit][6]) {
            // 朝向
            case 2:
                int animDown = GameCore.animTable[GameCore.monsters[unit][7]][3];
                GameCore.unitDefs[animDown].drawFrame(graphics, GameCore.monsters[unit][14], sx,
                    sy, 0);
                if (GameCore.monsters[unit][14] < GameCore.unitDefs[animDown].frameIndices.length - 1) {
                    GameCore.monsters[unit][14]++;
                } else {
                    GameCore.monsters[unit][14] = 0;
                }
                break;
            case 4:
                int animLeft = GameCore.animTable[GameCore.monsters[unit][7]][0];
                GameCore.unitDefs[animLeft].drawFrame(graphics, GameCore.monsters[unit][14], sx,
                    sy, 0);
                if (GameCore.monsters[unit][14] < GameCore.unitDefs[animLeft].frameIndices.length - 1) {
                    GameCore.monsters[unit][14]++;
                } else {
                    GameCore.monsters[unit][14] = 0;
                }
                break;
            case 6:
                int animRight = GameCore.animTable[GameCore.monsters[unit][7]][1];
                GameCore.unitDefs[animRight].drawFrame(graphics, GameCore.monsters[unit][14], sx,
                    sy, 0);
                if (GameCore.monsters[unit][14] < GameCore.unitDefs[animRight].frameIndices.length - 1) {
                    GameCore.monsters[unit][14]++;
                } else {
                    GameCore.monsters[unit][14] = 0;
                }
                break;
            case 8:
                int animUp = GameCore.animTable[GameCore.monsters[unit][7]][2];
                GameCore.unitDefs[animUp].drawFrame(graphics, GameCore.monsters[unit][14], sx,
                    sy, 0);
                if (GameCore.monsters[unit][14] < GameCore.unitDefs[animUp].frameIndices.length - 1) {
                    GameCore.monsters[unit][14]++;
                } else {
                    GameCore.monsters[unit][14] = 0;
                }
                break;
            }
            break;

        // Attack frames reuse the walk animations but shift the sprite 12 px toward the facing.
        case 3:
        	int diff = 12;
            switch (GameCore.monsters[unit][6]) {
            case 2:
                int animDown = GameCore.animTable[GameCore.monsters[unit][7]][3];
                GameCore.unitDefs[animDown].drawFrame(graphics, GameCore.monsters[unit][14], sx,
                    sy+diff, 0);
                if (GameCore.monsters[unit][14] < GameCore.unitDefs[animDown].frameIndices.length - 1) {
                    GameCore.monsters[unit][14]++;
                } else {
                    GameCore.monsters[unit][14] = 0;
                }
                break;
            case 4:
                int animLeft = GameCore.animTable[GameCore.monsters[unit][7]][0];
                GameCore.unitDefs[animLeft].drawFrame(graphics, GameCore.monsters[unit][14], sx - diff,
                    sy, 0);
                if (GameCore.monsters[unit][14] < GameCore.unitDefs[animLeft].frameIndices.length - 1) {
                    GameCore.monsters[unit][14]++;
                } else {
                    GameCore.monsters[unit][14] = 0;
                }
                break;
            case 6:
                int animRight = GameCore.animTable[GameCore.monsters[unit][7]][1];
                GameCore.unitDefs[animRight].drawFrame(graphics, GameCore.monsters[unit][14], sx + diff,
                    sy, 0);
                if (GameCore.monsters[unit][14] < GameCore.unitDefs[animRight].frameIndices.length - 1) {
                    GameCore.monsters[unit][14]++;
                } else {
                    GameCore.monsters[unit][14] = 0;
                }
                break;
            case 8:
                int animUp = GameCore.animTable[GameCore.monsters[unit][7]][2];
                GameCore.unitDefs[animUp].drawFrame(graphics, GameCore.monsters[unit][14], sx,
                    sy - diff, 0);
                if (GameCore.monsters[unit][14] < GameCore.unitDefs[animUp].frameIndices.length - 1) {
                    GameCore.monsters[unit][14]++;
                } else {
                    GameCore.monsters[unit][14] = 0;
                }
                break;
            }
            break;

        case 4:
            // The clip is widened first because the shadow left it narrowed.
            graphics.setClip(0, 0, 176, 208);

            graphics.setColor(0XFFFFFF);
            graphics.fillRect(barX - 1, barY - 1, barHeight * 10 + 1,barHeight + 1);
            graphics.setColor(0X000000);
            graphics.drawRect(barX - 1, barY - 1, barHeight * 10 + 1,barHeight + 1);
            graphics.setColor(0XFF0000);
            graphics.fillRect(barX, barY, hpBarWidth, barHeight);
            switch (GameCore.monsters[unit][6]) {

            case 2:
                // Hurt frames come from animTable columns 12 to 15 (left, right, up, down), each
                // drawn with a fixed frame index.
                int hurtAnim = GameCore.animTable[GameCore.monsters[unit][7]][15];
                GameCore.unitDefs[hurtAnim].drawFrame(graphics, 2, sx,
                    sy, 0);
                break;
            case 4:
                hurtAnim = GameCore.animTable[GameCore.monsters[unit][7]][12];
                GameCore.unitDefs[hurtAnim].drawFrame(graphics, 0, sx,
                    sy, 0);
                break;
            case 6:
                hurtAnim = GameCore.animTable[GameCore.monsters[unit][7]][13];
                GameCore.unitDefs[hurtAnim].drawFrame(graphics, 3, sx,
                    sy, 0);
                break;
            case 8:
                hurtAnim = GameCore.animTable[GameCore.monsters[unit][7]][14];
                GameCore.unitDefs[hurtAnim].drawFrame(graphics, 1, sx,
                    sy, 0);
                break;
            }
            break;

        case 6:
            graphics.setClip(0, 0, 176, 208);
            // Dying units play animation 36 in ping-pong, offset 8 px right and 8 px up.
            GameCore.unitDefs[36].pingPong = true;
            GameCore.unitDefs[36].play();
            GameCore.unitDefs[36].drawAnimated(graphics, sx+8, sy-8, 0);
            break;
        }
        // Restores the full-screen clip for the next object.
        graphics.setClip(0, 0, 176, 208);
    }

    // 怪物死亡后的奖励掉落
    void rollDrop(int unit) {
        // Column 23 is a percent chance: roll is 0 to 99, so a rate of 25 drops on 25 of the 100
        // values.
        int dropRate = GameCore.monsters[unit][23];
        int roll = Math.abs(random.nextInt() % 100);
        // chapter is 1-based, so its row in dropTable and rewardTable is chapter - 1.
        int chapterIndex = GameCore.chapter - 1;

        // isBattle is set on both paths; messageIndex is reset only when something drops.
        if (roll < dropRate) {
            GameCore.isBattle = true;
            GameCore.messageIndex = 0;
            // Values 1 and 2 of 0 to 2 give a relic, about two times in three; 0 gives equipment.
            if (Math.abs(random.nextInt() % 3) > 0) {
                GameCore.isMenuOpen = true;
                int itemId;
                // Units with column 26 equal to 1 always get column 4 of dropTable; others pick
                // one of columns 0 to 3. unitLevels[itemId] is then raised by one.
                if (GameCore.monsters[unit][26] != 1) {
                    itemId = Math.abs(random.nextInt() % 4);
                    itemId = GameCore.dropTable[chapterIndex][itemId];
                } else {
                    itemId = GameCore.dropTable[chapterIndex][4];
                }
                GameCore.unitLevels[itemId]++;
                GameCore.currentText = GameCore.relicNames[itemId];
            } else {
                GameCore.isTalking = true;
                int itemId;
                // Flagged units get rewardTable column 2, others column 0 or 1. battleTurn then
                // picks weapon, armor, hat or boots at random, and the same item id indexes that
                // slot's tables.
                if (GameCore.monsters[unit][26] != 1) {
                    itemId = Math.abs(random.nextInt() % 2);
                    itemId = GameCore.rewardTable[chapterIndex][itemId];
                } else {
                    itemId = GameCore.rewardTable[chapterIndex][2];
                }
                GameCore.battleTurn = Math.abs(random.nextInt() % 4);
                switch (GameCore.battleTurn) {
                case 0:
                    GameCore.weaponOwned[itemId]++;
                    GameCore.currentText = GameCore.weaponNames[itemId];
                    break;
                case 1:
                    GameCore.armorOwned[itemId]++;
                    GameCore.currentText = GameCore.armorNames[itemId];
                    break;
                case 2:
                    GameCore.hatOwned[itemId]++;
                    GameCore.currentText = GameCore.hatNames[itemId];
                    break;
                case 3:
                    GameCore.bootsOwned[itemId]++;
                    GameCore.currentText = GameCore.bootsNames[itemId];
                    break;
                }
            }
        } else {
            GameCore.isBattle = true;
        }
    }

    /**
     * drawOrder holds ids (1 for the player, 100 plus index for monsters) and
     * GameCore.monsterState their world top Y. The two are sorted together so that lower Y is
     * drawn first and objects nearer the bottom cover it.
     */
    public void drawScene(Graphics graphics) {
        // 按Y坐标排序绘制顺序，先绘制更靠近屏幕顶部的对象

        int[] drawOrder = new int[GameCore.stateCount];

        // 记录每个对象的Y坐标，用于排序
        drawOrder[0] = 1;
        // 玩家对象ID
        GameCore.monsterState[0] = GameCore.playerStats[1];
        // Slots past monsterCount + 1 keep id 0 and are skipped when drawing; their Y values in
        // monsterState still take part in the sort.
        for (int i = 0; i < GameCore.monsterCount; i++) {
            drawOrder[i + 1] = i + 100;
            // 怪物对象起始ID为100
            GameCore.monsterState[i + 1] = GameCore.monsters[i][1];
        }

        // 冒泡排序，按Y坐标从小到大排序
        for (int i = 0; i < GameCore.stateCount - 1; ++i) {
            // A full bubble sort: stateCount - 1 passes of stateCount - 1 compares. It swaps only
            // on strictly greater Y, so on equal Y the player comes before monsters and monsters
            // stay in index order.
            for (int j = 0; j < GameCore.stateCount - 1; ++j) {
                if (GameCore.monsterState[j] > GameCore.monsterState[j + 1]) {
                    int tmpY = GameCore.monsterState[j];

                    int tmpId = drawOrder[j];

                    GameCore.monsterState[j] = GameCore.monsterState[j + 1];
                    drawOrder[j] = drawOrder[j + 1];
                    GameCore.monsterState[j + 1] = tmpY;
                    drawOrder[j + 1] = tmpId;
                }
            }
        }

        // 按排序后的顺序绘制对象
        for (int i = 0; i < GameCore.stateCount; i++) {
            int id = drawOrder[i];

            if (id == 1) {
                // 玩家对象，调用drawPlayer绘制
                drawPlayer(graphics);
            } else {
                // Ids outside 100 to 199 are not units, so at most 100 monsters can be drawn.
                if (id < 100 || id >= 200) {
                    continue;
                }
                // 怪物对象，调用drawUnit绘制
                drawUnit(graphics, id - 100);
            }
        }
    }

    // 坐标转换：将世界坐标转换为屏幕坐标
    // 输入：x/y - 世界坐标
    // 输出：屏幕坐标
    // 用法：screenX = toScreenX(unitX), screenY = toScreenY(unitY)
    int toScreenX(int x) {
        // The camera offset is the player's world position minus its screen position: with the
        // player at world 300 and screen 88, a unit at world 250 lands at 250 - 212 = 38.
        return x - (GameCore.playerStats[0] - GameCore.playerStats[2]);
    }

    /**
     * Same as toScreenX on the Y axis, using columns 1 and 3.
     */
    int toScreenY(int y) {
        return y - (GameCore.playerStats[1] - GameCore.playerStats[3]);
    }

    // 碰撞检测：判断两个矩形是否相交
    // 输入：ax,ay,aw,ah - 第一个矩形，bx,by,bw,bh - 第二个矩形
    // 输出：true-相交, false-不相交
    boolean intersects(int ax, int ay, int aw, int ah, int bx, int by,
        int bw, int bh) {
        // The comparisons are strict, so boxes that only share an edge do not intersect: ax 0, aw
        // 10 and bx 10 fails ax + aw > bx.
        if (ax + aw > bx && ax < bx + bw && ay < by + bh
            && ay + ah > by)
            return true;
        return false;
    }

    int getTile(int x, int y, int mask) {
        // 计算所在格子的列和行
        int col = x / GameCore.tileWidth;
        int row = y / GameCore.tileHeight;
        // Integer division turns pixels into a cell, and the mask keeps the bits the caller asks
        // for; every caller here passes 255. Example with 16 px tiles: x 35, y 70 reads row 4,
        // column 2.
        return GameCore.mapBlocks[row][col] & mask;
    }

}
