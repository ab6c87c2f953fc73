/*
 * When this brick dies it adds a light to the game thread and switches its tile, then does the
 * usual death work: spawning a bonus, redrawing the level and telling the dog, updating the brick
 * counters, and opening an optional dialog.
 */
package com.norlenex.castle.brick;

import android.graphics.Canvas;

import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.Light;
import com.norlenex.castle.bonus.BaseBonus;

public class LightBrick extends Brick {

    public LightBrick(Brick brick) {
        super(brick);
    }

    @Override
    public void draw(Canvas canvas, float interpolation) {
        if(!(tileX==0 && tileY==0 && life==0)) {
            canvas.save();
            canvas.translate(getCenterX(), getCenterY());
            sRegistry.tileSet.drawTile(canvas, tileSetId, tileX, tileY, tileScaleX, tileScaleY, tileRotation, paint);
            canvas.restore();
        }
    }

    @Override
    public void die() {
        lightOn();
        if(bonus!=null) {
            // A one-time bonus spawns only when there is a player who has not yet collected
            // bonusIdn; any other bonus always spawns.
            if(bonusOneTime) {
                if(sRegistry.player!=null && !sRegistry.player.hasCollectedItem(bonusIdn)) {
                    BaseBonus.spawnBonus(x, y, bonus, bonusIdn, bonusOneTime, value);
                }
            }
            else
                BaseBonus.spawnBonus(x, y, bonus, bonusIdn, bonusOneTime, value);
        }
        // Bomb kills skip the level redraw and the dog's brickDestroyed call.
        if(!destroyedByBomb) {
            sRegistry.level.drawToBitmap();
            sRegistry.dog.brickDestroyed();
        }
        // Only bricks with a positive bricksImage entry count toward activeBrickCount, so only
        // they decrease it.
        if(sRegistry.level.bricksImage[id]>0)
            sRegistry.level.activeBrickCount--;
        if(specific)
            sRegistry.level.activeSpecificCount--;
        if(onDieDialogIdn!=null)
            ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), onDieDialogIdn);
    }

    public void lightOn() {
        sRegistry.gameThread.addLight(new Light((int)x, (int)y, 0xccffffff, 2, true));
        if(tileX==3 && tileY==39)
            tileX=4;
    }
}
