/*
 * Reads the XML resource named after a level number and fills the single shared Level held in a
 * static field, which is also published to the registry so other objects read the same instance.
 * Parsing walks the document once: level-wide settings and enemies are applied as their tags
 * appear, while bricks are laid out on a 20-column grid, may get random bonuses from the level's
 * probabilities, and are gathered into temporary lists. After parsing, the lists become arrays,
 * bitmaps are prepared and drawn, goals are derived, and the dog, clouds, flying bomb and director
 * are set up for play. The result is the level on success, or null when the resource is missing or
 * any step throws.
 */
package com.norlenex.castle.level;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.norlenex.castle.Cache;
import com.norlenex.castle.Director;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.R;
import com.norlenex.castle.bonus.Ammo;
import com.norlenex.castle.bonus.Bracelet;
import com.norlenex.castle.bonus.Cog;
import com.norlenex.castle.bonus.Coin;
import com.norlenex.castle.bonus.CrystalSkull;
import com.norlenex.castle.bonus.Gem;
import com.norlenex.castle.bonus.Key;
import com.norlenex.castle.bonus.Rock;
import com.norlenex.castle.brick.Brick;
import com.norlenex.castle.brick.BurningBrick;
import com.norlenex.castle.brick.ExplodingBrick;
import com.norlenex.castle.brick.FireBrick;
import com.norlenex.castle.brick.GiantSpiderNestBrick;
import com.norlenex.castle.brick.LeverBrick;
import com.norlenex.castle.brick.LightBrick;
import com.norlenex.castle.brick.SlimeBrick;
import com.norlenex.castle.brick.SpiderNestBrick;
import com.norlenex.castle.brick.SpikeBrick;
import com.norlenex.castle.brick.WaterBrick;
import com.norlenex.castle.brick.WormHoleBrick;
import com.norlenex.castle.enemy.BaseEnemy;
import com.norlenex.engine.BaseObject;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds no per-instance state; all loading goes through the static load method and the static lvl
 * field, so reset has nothing to clear.
 */
public class LevelLoader extends BaseObject {
    /**
     * Survives between calls: each load reuses this object after clearAll, and a type attribute
     * can swap it for a subclass instance that then stays here for later loads unless another type
     * replaces it.
     */
    public static Level lvl = null;

    /**
     * Builds the level for the given number and returns it only when every step finished;
     * sRegistry.level is kept pointing at the same object as lvl, including after a type swap.
     * Needs sRegistry.context, gameThread and tileSet already set, since the resource lookup,
     * brick positions, sizes and particle ids come from them.
     */
    public static Level load(int number) {
        if (lvl == null) {
            lvl = new Level();
            sRegistry.level = lvl;
        }

        // Cleared first so that a null return or an exception later leaves the level marked as not
        // loaded.
        lvl.isLoaded = false;

        // getIdentifier returns 0 when no resource has that name, so a number with no matching
        // level file ends the load here with null, before the parser is opened and without
        // touching the director.
        int res = sRegistry.context.getResources().getIdentifier("level_"+number, "xml", "com.norlenex.castle");
        if (res == 0) return null;

        // One generator per load supplies the random bonus rolls for bricks.
        Random rand = new Random();
        XmlResourceParser xpp = sRegistry.context.getResources().getXml(res);

        try {
            // Wipes the previous level's content before the defaults below are applied, so values
            // from an earlier load remain only where clearAll leaves them.
            lvl.clearAll();

            // Defaults used when the level tag has no type attribute; columnCount fixes the row
            // width used by the brick layout below.
            lvl.type = "normal";
            lvl.columnCount = 20;
            // Layout cursor for the next brick: it starts 10 pixels left of the playing area's
            // left edge, at its top edge.
            float lastX = sRegistry.gameThread.gameLeft - 10,
                  lastY = sRegistry.gameThread.gameTop;
            // brickCounter counts bricks placed so far for row wrapping; tmpBricksImage collects
            // one image value per brick and tmpBricks the bricks themselves, in document order,
            // until the final arrays can be sized.
            int brickCounter = 0;
            ArrayList<Integer> tmpBricksImage = new ArrayList<Integer>();
            ArrayList<Brick> tmpBricks = new ArrayList<Brick>();

            int eventType = xpp.getEventType();
            // Only START_TAG events are handled; text and end tags are passed over by the next()
            // call at the bottom of the loop.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {

                    if (xpp.getName().equals("level")) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("name")) {
                                lvl.name = xpp.getAttributeValue(i);
                            } else if (xpp.getAttributeName(i).equals("type")) {
                                // Attributes are read in document order, so a name or flag read
                                // before type is set on the old object handed to the subclass
                                // constructor, and those read after type land on the new one.
                                lvl.type = xpp.getAttributeValue(i);

                                // replace the level with the subclass matching its type
                                if (lvl.type.equals("normal")) {
                                    // Even "normal" builds a fresh plain Level, which replaces a
                                    // subclass left in lvl by an earlier load; an unknown type
                                    // string keeps the current object.
                                    lvl = new Level(lvl);
                                    // Each branch also updates sRegistry.level, keeping it the
                                    // same object as lvl for code that reaches the level through
                                    // the registry.
                                    sRegistry.level = lvl;
                                } else if (lvl.type.equals("boss")) {
                                    lvl = new BossLevel(lvl);
                                    sRegistry.level = lvl;
                                } else if (lvl.type.equals("giantwormboss")) {
                                    lvl = new GiantWormBossLevel(lvl);
                                    sRegistry.level = lvl;
                                } else if (lvl.type.equals("shaking")) {
                                    lvl = new ShakingLevel(lvl);
                                    sRegistry.level = lvl;
                                } else if (lvl.type.equals("tired")) {
                                    lvl = new TiredLevel(lvl);
                                    sRegistry.level = lvl;
                                } else if (lvl.type.equals("saveFromWater")) {
                                    lvl = new SaveFromWaterLevel(lvl);
                                    sRegistry.level = lvl;
                                } else if (lvl.type.equals("saveFromWater2")) {
                                    lvl = new SaveFromWater2Level(lvl);
                                    sRegistry.level = lvl;
                                } else if (lvl.type.equals("saveFromFire")) {
                                    lvl = new SaveFromFireLevel(lvl);
                                    sRegistry.level = lvl;
                                } else if (lvl.type.equals("getItem")) {
                                    lvl = new GetItemLevel(lvl);
                                    sRegistry.level = lvl;
                                }
                            } else if (xpp.getAttributeName(i).equals("combos")) {
                                // Both flags accept only "1" or "true"; any other text, such as
                                // "True" or "yes", turns the flag off.
                                lvl.combosEnabled = xpp.getAttributeValue(i).equals("1") ||
                                                    xpp.getAttributeValue(i).equals("true");
                            } else if (xpp.getAttributeName(i).equals("weaponsRequired")) {
                                lvl.weaponsRequired = xpp.getAttributeValue(i).equals("1") ||
                                                      xpp.getAttributeValue(i).equals("true");
                            }
                        }
                    } else if (xpp.getName().equals("tileset")) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("name")) {
                                lvl.tileset = xpp.getAttributeValue(i);
                            }
                        }
                    } else if (xpp.getName().equals("money")) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("probability"))
                            {
                                // Probabilities are in tenths: a brick rolls nextInt(10), giving 0
                                // to 9, and gets the bonus when the roll is below this number, so
                                // 3 means a 3 in 10 chance and 10 or more means always.
                                lvl.moneyProbability = xpp.getAttributeIntValue(i, 0);
                            }
                            else if (xpp.getAttributeName(i).equals("minValue"))
                            {
                                // Min and max bound the coin value drawn later as nextInt(max -
                                // min) + min, so max is exclusive: 1 and 5 give values 1 to 4.
                                lvl.moneyMinValue = xpp.getAttributeIntValue(i, 1);
                            }
                            else if (xpp.getAttributeName(i).equals("maxValue"))
                            {
                                lvl.moneyMaxValue = xpp.getAttributeIntValue(i, 1);
                            }
                        }
                    } else if (xpp.getName().equals("rock")) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("probability")) {
                                lvl.rockProbability = xpp.getAttributeIntValue(i, 0);
                            } else if (xpp.getAttributeName(i).equals("minValue")) {
                                // For rocks the minValue and maxValue attributes set a speed
                                // range, drawn the same way as coin values.
                                lvl.rockMinSpeed = xpp.getAttributeIntValue(i, 1);
                            } else if (xpp.getAttributeName(i).equals("maxValue")) {
                                lvl.rockMaxSpeed = xpp.getAttributeIntValue(i, 1);
                            }
                        }
                    } else if (xpp.getName().equals("ammo")) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("probability"))
                            {
                                lvl.ammoProbability = xpp.getAttributeIntValue(i, 0);
                            }
                        }
                    } else if (xpp.getName().equals("background")) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("bitmap")) {
                                // The bitmap attribute must be a resource reference; decoding
                                // waits until the whole document has been parsed.
                                lvl.background_res = xpp.getAttributeResourceValue(i, 0);
                            } else if (xpp.getAttributeName(i).equals("darkness")) {
                                // Only the number 1 makes the level dark; dark levels get the
                                // darkness overlay and the candle dog image further down.
                                lvl.isDark = xpp.getAttributeIntValue(i, 0) == 1;
                            }
                        }
                    } else if (xpp.getName().equals("goal")) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("type"))
                            {
                                lvl.goal = xpp.getAttributeValue(i);
                            }
                            else if (xpp.getAttributeName(i).equals("amount"))
                            {
                                // An amount of 0, or no amount, lets the goal be derived from
                                // counts after parsing for some goal types.
                                lvl.goalAmount = xpp.getAttributeIntValue(i, 0);
                            }
                        }
                    } else if (xpp.getName().equals("fail")) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("type"))
                            {
                                lvl.fail = xpp.getAttributeValue(i);
                            }
                            else if (xpp.getAttributeName(i).equals("amount"))
                            {
                                lvl.failAmount = xpp.getAttributeIntValue(i, 0);
                            }
                        }
                    } else if (xpp.getName().equals("enemy") || xpp.getName().equals("boss")) {
                        // Defaults for attributes the tag omits; "boss" tags take the same
                        // attributes as "enemy" and differ only in the isBoss flag set afterwards.
                        String enType = "spider";
                        int enX = 10,
                            enY = 10,
                            enLife = 1,
                            enDir = BaseEnemy.DIR_DOWN;
                        float enSpeed = 1;
                        boolean active = true;

                        int enBValue = 0;
                        String enBonus = "";
                        String enBIdn = "";
                        boolean enBOneTime = false;

                        // Attribute names are matched exactly; active is a number where only 1
                        // means active, while bonusOneTime needs the exact text true, so 1 leaves
                        // it false.
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("type"))      enType  = xpp.getAttributeValue(i);
                            else if (xpp.getAttributeName(i).equals("x"))       enX     = xpp.getAttributeIntValue(i, enX);
                            else if (xpp.getAttributeName(i).equals("y"))       enY     = xpp.getAttributeIntValue(i, enY);
                            else if (xpp.getAttributeName(i).equals("dir"))     enDir   = xpp.getAttributeIntValue(i, enDir);
                            else if (xpp.getAttributeName(i).equals("speed"))   enSpeed = xpp.getAttributeFloatValue(i, enSpeed);
                            else if (xpp.getAttributeName(i).equals("life"))    enLife  = xpp.getAttributeIntValue(i, enLife);
                            else if (xpp.getAttributeName(i).equals("active"))  active  = xpp.getAttributeIntValue(i, active?1:0) == 1;
                            else if (xpp.getAttributeName(i).equals("value"))   enBValue = xpp.getAttributeIntValue(i, enBValue);
                            else if (xpp.getAttributeName(i).equals("bonus"))   enBonus = xpp.getAttributeValue(i);
                            else if (xpp.getAttributeName(i).equals("bonusIdn"))   enBIdn = xpp.getAttributeValue(i);
                            else if (xpp.getAttributeName(i).equals("bonusOneTime"))   enBOneTime = xpp.getAttributeValue(i).equals("true");
                        }

                        // Enemies are created by the level itself as their tags appear, unlike
                        // bricks, which are collected here and stored on the level at the end.
                        BaseEnemy enemy = lvl.addEnemy(enType, enX, enY, enDir, enSpeed, enLife, active, enBValue, enBonus, enBIdn, enBOneTime);
                        enemy.isBoss = xpp.getName().equals("boss");
                    } else if (xpp.getName().equals("brick")) {
                        // Starts as a plain Brick; a type attribute wraps it in a subclass, so
                        // attributes listed before type are set on the plain brick passed to that
                        // constructor and those after it on the subclass.
                        Brick br = new Brick();
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).equals("type")) {
                                String brickType = xpp.getAttributeValue(i);
                                if (brickType.equals("light")) {
                                    br = new LightBrick(br);
                                } else if (brickType.equals("burning")) {
                                    br = new BurningBrick(br);
                                } else if (brickType.equals("water")) {
                                    br = new WaterBrick(br);
                                } else if (brickType.equals("fire")) {
                                    br = new FireBrick(br);
                                } else if (brickType.equals("spider_nest")) {
                                    br = new SpiderNestBrick(br);
                                } else if (brickType.equals("giant_spider_nest")) {
                                    br = new GiantSpiderNestBrick(br);
                                } else if (brickType.equals("slime")) {
                                    br = new SlimeBrick(br);
                                } else if (brickType.equals("spike")) {
                                    br = new SpikeBrick(br);
                                } else if (brickType.equals("lever")) {
                                    br = new LeverBrick(br);
                                } else if (brickType.equals("wormhole")) {
                                    br = new WormHoleBrick(br);
                                } else if (brickType.equals("exploding")) {
                                    br = new ExplodingBrick(br);
                                }
                                // The type text is stored even when no subclass matches, so types
                                // such as web stay plain Bricks but are still recognised by later
                                // checks.
                                br.type = brickType;
                            } else if (xpp.getAttributeName(i).equals("life")) {
                                br.life = xpp.getAttributeIntValue(i, 0);
                            } else if (xpp.getAttributeName(i).equals("tile_x")) {
                                // Only positive tile coordinates are taken; 0, a negative or an
                                // absent value keeps the brick's own default.
                                if (xpp.getAttributeIntValue(i, 0) > 0)
                                    br.tileX = xpp.getAttributeIntValue(i, 0);
                            } else if (xpp.getAttributeName(i).equals("tile_y")) {
                                if (xpp.getAttributeIntValue(i, 0) > 0)
                                    br.tileY = xpp.getAttributeIntValue(i, 0);
                            } else if (xpp.getAttributeName(i).equals("tile_rotation")) {
                                br.tileRotation = xpp.getAttributeIntValue(i, 0);

                            } else if (xpp.getAttributeName(i).equals("scale_horizontal")) {
                                br.tileScaleX = xpp.getAttributeIntValue(i, 1);
                            } else if (xpp.getAttributeName(i).equals("scale_vertical")) {
                                br.tileScaleY = xpp.getAttributeIntValue(i, 1);
                            } else if (xpp.getAttributeName(i).equals("value")) {
                                br.value = xpp.getAttributeIntValue(i, 0);
                            } else if (xpp.getAttributeName(i).equals("bonus")) {
                                br.bonus = xpp.getAttributeValue(i);
                            } else if (xpp.getAttributeName(i).equals("bonusIdn")) {
                                br.bonusIdn = xpp.getAttributeValue(i);
                            } else if (xpp.getAttributeName(i).equals("bonusOneTime")) {
                                br.bonusOneTime = xpp.getAttributeValue(i).equals("true");
                            } else if (xpp.getAttributeName(i).equals("onbomb")) {
                                br.onBombDialogIdn = xpp.getAttributeValue(i);
                            } else if (xpp.getAttributeName(i).equals("ondie")) {
                                br.onDieDialogIdn = xpp.getAttributeValue(i);
                            } else if (xpp.getAttributeName(i).equals("ontouch")) {
                                br.onTouchDialogIdn = xpp.getAttributeValue(i);
                            } else if (xpp.getAttributeName(i).equals("vulnerable")) {
                                br.vulnerable = xpp.getAttributeValue(i);
                            } else if (xpp.getAttributeName(i).equals("specific")) {
                                br.specific = xpp.getAttributeIntValue(i, 0) == 1;
                            } else if (xpp.getAttributeName(i).equals("data")) {
                                br.data = xpp.getAttributeValue(i);
                            }
                        }

                        // Position comes from the layout cursor, not from the XML; size is one
                        // tile of the current tileset, and the particle id follows the level's
                        // tileset name, so the tileset tag must come before the bricks in the
                        // document.
                        br.x = lastX;
                        br.y = lastY;
                        br.width = sRegistry.tileSet.tileWidth;
                        br.height = sRegistry.tileSet.tileHeight;
                        br.particleId = sRegistry.tileSet.getParticleIdentifier(lvl.tileset);

                        // Web and spider nest bricks record 0 in the image table; every other
                        // brick records its life.
                        if (br.type.equals("web") || br.type.equals("spider_nest"))
                            tmpBricksImage.add(0);
                        else
                            tmpBricksImage.add(br.life);

                        // The id is the brick's index in both temporary lists, which grow
                        // together, so it also indexes lvl.bricksImage and lvl.bricks.
                        br.id = tmpBricksImage.size() - 1;

                        // destructible bricks without a set bonus may get a random one
                        if (br.life > 0 && !br.type.equals("water")) {
                            // Reached only for bricks with life above 0 that are not water, which
                            // are also the only ones counted as active or specific; a bonus
                            // already given in the XML skips the roll.
                            if (br.bonus == null || br.bonus.equals("")) {
                                // Each branch rolls its own nextInt(10), so rock is tried only
                                // when the coin test fails and ammo only when both fail; coin also
                                // needs a brick with no value set. With probabilities 3, 2 and 1
                                // the chances are 30%, 14% and about 5.6%.
                                if (rand.nextInt(10) < lvl.moneyProbability && br.value == 0) {
                                    br.bonus = "coin";
                                    // nextInt needs a positive bound, so maxValue must exceed
                                    // minValue; otherwise the exception ends the load, which then
                                    // returns null.
                                    br.value = rand.nextInt(lvl.moneyMaxValue - lvl.moneyMinValue) + lvl.moneyMinValue;
                                } else if (rand.nextInt(10) < lvl.rockProbability) {
                                    br.bonus = "rock";
                                    br.value = rand.nextInt(lvl.rockMaxSpeed - lvl.rockMinSpeed) + lvl.rockMinSpeed;
                                } else if (rand.nextInt(10) < lvl.ammoProbability) {
                                    br.bonus = "ammo";
                                    // Ammo bonuses always carry a value of 1.
                                    br.value = 1;
                                }
                            }
                            if (br.specific) {
                                lvl.specificCount++;
                            }

                            // activeBrickCount counts destructible bricks, while brickCount below
                            // counts every brick tag.
                            lvl.activeBrickCount++;
                        }

                        lvl.brickCount++;
                        // Called once type, life and tile fields are all set from the tag.
                        br.updateBitmap();

                        // Turns the bonus name, set in XML or rolled above, into its object; ammo,
                        // coin and gem take the brick's value, rock takes it as speed, and an
                        // unknown name creates nothing here.
                        if (br.bonus != null) {
                            if (br.bonus.equals("ammo")) {
                                br.bonusObject = new Ammo();
                                ((Ammo)br.bonusObject).value = br.value;
                            } else if (br.bonus.equals("bracelet")) {
                                br.bonusObject = new Bracelet();
                            } else if (br.bonus.equals("cog")) {
                                br.bonusObject = new Cog();
                            } else if (br.bonus.equals("coin")) {
                                br.bonusObject = new Coin();
                                ((Coin)br.bonusObject).value = br.value;
                            } else if (br.bonus.equals("crystal_skull")) {
                                br.bonusObject = new CrystalSkull();
                            } else if (br.bonus.equals("gem")) {
                                br.bonusObject = new Gem();
                                ((Gem)br.bonusObject).value = br.value;
                                ((Gem)br.bonusObject).setColorByValue();
                            } else if (br.bonus.equals("key")) {
                                br.bonusObject = new Key();
                            } else if (br.bonus.equals("rock")) {
                                br.bonusObject = new Rock();
                                br.bonusObject.speed = br.value;
                            }

                            // idn and oneTime are copied only when an object was created, so for
                            // an unknown bonus name these settings go unused.
                            if (br.bonusObject != null) {
                                br.bonusObject.idn = br.bonusIdn;
                                br.bonusObject.oneTime = br.bonusOneTime;
                            }
                        }

                        tmpBricks.add(br);
                        brickCounter++;

                        // After every columnCount bricks the cursor drops one tile height. With 20
                        // columns, the 21st brick starts the second row, with x reset to the
                        // first row's gameLeft - 10.
                        lastX += br.width;

                        // move to the next row once a row is full
                        if (brickCounter > 0 && brickCounter % lvl.columnCount == 0) {
                            lastY += br.height;
                            lastX = sRegistry.gameThread.gameLeft - 10;
                        }
                    }
                }

                eventType = xpp.next();
            }

            // The decoded background is copied into a mutable ARGB_8888 bitmap; a missing or
            // invalid resource makes decodeResource return null and the copy throw, ending the
            // load with null.
            lvl.background = BitmapFactory.decodeResource(sRegistry.context.getResources(), lvl.background_res).copy(Bitmap.Config.ARGB_8888, true);

            // Every specific brick starts out still to be destroyed.
            lvl.activeSpecificCount = lvl.specificCount;
            lvl.bricksImage = new int[tmpBricksImage.size()];
            for (int i = 0; i < tmpBricksImage.size(); i++) {
                lvl.bricksImage[i] = tmpBricksImage.get(i);
            }
            // Both arrays hold one entry per brick tag, since brickCount and the temporary lists
            // grow together, so the copy loops line up.
            lvl.bricks = new Brick[lvl.brickCount];
            for (int i = 0; i < lvl.brickCount; i++) {
                lvl.bricks[i] = tmpBricks.get(i);
            }

            lvl.number = number;
            lvl.drawShadow = ObjectRegistry.getPrefBoolean("wallShadows");

            // Bitmaps are prepared only while this flag is false, so a reused Level object keeps
            // the ones from an earlier load.
            if (!lvl.bitmapsInitialized) {
                lvl.initializeBitmaps();
            }

            // initBricks and drawToBitmap run only after lvl.bricks and lvl.bricksImage are
            // filled, in this order.
            lvl.initBricks();

            lvl.drawToBitmap();

            // A goal amount left at 0 is filled in from the parsed counts: destroy_specific uses
            // the number of specific bricks and kill the number of enemies; other goal types keep
            // 0.
            if (lvl.goal != null && lvl.goalAmount == 0) {
                if (lvl.goal.equals("destroy_specific")) {
                    lvl.goalAmount = lvl.specificCount;
                } else if (lvl.goal.equals("kill")) {
                    lvl.goalAmount = lvl.enemies.length;
                }
            }

            lvl.levelTime = 0;
            // The masks keep the colour and replace the alpha: Color.BLACK & 0x44FFFFFF gives
            // 0x44000000, black at about 27% opacity, and Color.WHITE & 0xAAFFFFFF gives white at
            // about 67%.
            lvl.timeText.enableStroke(Color.BLACK & 0x44FFFFFF);
            lvl.timeText.paint.setColor(Color.WHITE & 0xAAFFFFFF);

            if (lvl.isDark) {
                // The darkness bitmap comes from the shared cache and is wholly refilled with
                // black at alpha 0xEE, so anything an earlier level left in it is cleared.
                lvl.darkness = Cache.getInstance().getDarknessBitmap();
                lvl.darkness.eraseColor(0xEE000000);

                lvl.darknessPaint = new Paint();
                lvl.darknessPaint.setColor(0xEE000000);
            }
            // The dog may not exist yet; when it does, darkness turns on its light and picks the
            // candle image, otherwise the plain image.
            if (sRegistry.dog != null) {
                sRegistry.dog.lightEnabled = lvl.isDark;

                if (sRegistry.dog.lightEnabled) {
                    sRegistry.dog.bitmap = Cache.getInstance().getBitmap(R.drawable.dog_24_candle);
                } else {
                    sRegistry.dog.bitmap = Cache.getInstance().getBitmap(R.drawable.dog_24_2);
                }
            }

            if (sRegistry.clouds != null) {
                // nextInt(8) gives 0 to 7, so each cloud speed is one of -0.4 to 0.3 in steps of
                // 0.1, chosen separately for x and y.
                sRegistry.clouds.speedX = ObjectRegistry.random.nextInt(8) / 10f - 0.4f;
                sRegistry.clouds.speedY = ObjectRegistry.random.nextInt(8) / 10f - 0.4f;
            }

            // Exactly one of the dog and the flying bomb is active.
            // Either may still be unset, as the dog check above allows.
            if (lvl.flyingBombs) {
                if (sRegistry.dog != null) sRegistry.dog.active = false;
                if (sRegistry.flyingBomb != null) sRegistry.flyingBomb.active = true;
            } else {
                if (sRegistry.dog != null) sRegistry.dog.active = true;
                if (sRegistry.flyingBomb != null) sRegistry.flyingBomb.active = false;
            }

            // Reached only when every step above finished; any exception skips it, so the method
            // returns null.
            lvl.isLoaded = true;

        } catch (Exception e) {
            // Failures are logged with their stack trace and swallowed; the caller sees only the
            // null result.
            Log.e("Level", Log.getStackTraceString(e));
        } finally {
            // Runs on success and on failure, so the parser is closed before the method goes on.
            xpp.close();
        }

        // The director is created on first use, and its per-level fields are reset even when
        // parsing failed, since this runs after the try.
        if (sRegistry.director == null) {
            sRegistry.director = new Director();
        }

        sRegistry.director.visibleBonuses = 0;
        sRegistry.director.betweenLevels = false;

        // lvl is never null here, so the result depends only on isLoaded.
        return (lvl != null && lvl.isLoaded) ? lvl : null;
    }

    /**
     * Nothing to reset, as the loader keeps its state in the static lvl.
     */
    @Override
    public void reset() {
    }

}
