package com.norlenex.castle.enemy;

import android.graphics.Bitmap;

import com.norlenex.castle.Cache;
import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.R;
import com.norlenex.engine.graphics.Utils;

/** Spin-vijand die de speler vergiftigt als hij geraakt wordt.
 */
public class Spider extends BaseEnemy {
    /** Constructor.
     * @param tileX Het x-coordinaat in het grid.
     * @param tileY Het y-coordinaat in het grid.
     * @param dir De beginrichting van de vijand.
     * @param speed De snelheid van de vijand.
     * @param life Het leven van de vijand.
     */
    public Spider(int tileX, int tileY, int dir, float speed, int life) {
        super(R.drawable.spider_24, 16, 16, 8, 4, tileX, tileY, dir, speed, life);
        type = "spider";
    }

    @Override
    public void onPlayerHit() {
        ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_spider_hit");
        super.onPlayerHit();
        sRegistry.paddle.poison(900);
    }

    @Override
    public void onDogHit(int side) {
        super.onDogHit(side);
        sRegistry.spawnParticles(R.drawable.bloodpart_green_32, (int)getCenterX(), (int)getCenterY()).particles.explosion();
    }

    @Override
    public void die() {
        super.die();

        Bitmap background = sRegistry.level.background;
        Bitmap spider = Cache.getInstance().getBitmap(R.drawable.spider_dead_32);

        Utils.blitInto(background, spider, getCenterX(), getCenterY(), 170 + sRegistry.random.nextInt(50), sRegistry.random.nextInt(360));

        sRegistry.spawnParticles(R.drawable.bloodpart_green_32, (int)x, (int)y).particles.explosion();
    }
}
