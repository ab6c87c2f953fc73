package com.norlenex.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.norlenex.engine.AnimationSet;
import com.norlenex.engine.Animator;
import com.norlenex.engine.BaseObject;

/**
 * A simple sprite.
 */
public class Sprite extends BaseObject {

    /**
     * Side codes returned by checkCollisionSide and passed to checkCollisionSize.
     */
    public final static int NONE = 0;
    public final static int TOP = 1;
    public final static int RIGHT = 2;
    public final static int BOTTOM = 3;
    public final static int LEFT = 4;

    public Bitmap bitmap;

    public float x, y;

    public float xDir;

    public float yDir;

    public int rotation = 0;

    public float scaleX = 1;
    public float scaleY = 1;
    public float speed;

    public float width, height;

    /**
     * Sets no bitmap. If width or height change later, calcDiagonal must run again.
     */
    public Sprite(float w, float h) {
        width = w;
        height = h;
        calcDiagonal();
    }

    /**
     * Creates a sprite.
     *
     * @param bitmap the sprite bitmap
     */
    public Sprite(Bitmap bitmap) {
        // Size is taken from the bitmap, so a null bitmap throws NullPointerException.
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        calcDiagonal();
    }

    /**
     * Draws the sprite.
     *
     * @param canvas the canvas to draw to
     */
    public void draw(Canvas canvas, float alpha) {
        // x and y are the top-left corner. Scale and rotation pivot on the sprite centre, e.g. a
        // 64x32 sprite pivots at (32,16). alpha is not applied.
        canvas.save();
        canvas.translate(x, y);
        if (scaleX != 1.0f || scaleY != 1.0f)
            canvas.scale(scaleX, scaleY, width / 2f, height / 2f);
        if (rotation != 0) {
            canvas.rotate(rotation, width / 2f, height / 2f);
        }
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.restore();
    }

    public void draw(Canvas canvas) {
        draw(canvas, 1.0f);
    }

    /**
     * Returns true if the point is within the sprite
     *
     * @param x the x coordinate of the point
     * @param y the y coordinate of the point
     * @return true if the point lies inside the sprite bounds
     */
    public boolean pointInside(float x, float y) {
        // Edges count as inside.
        return x >= this.x && x <= this.x + this.width && y >= this.y && y <= this.y + this.height;
    }

    /**
     * Circle test using half the diagonal as the radius, so it also reports hits near corners that
     * the boxes never reach. Two 30x40 sprites each have radius 25 and collide when their centres
     * are less than 50 apart.
     */
    public boolean checkCircleCollision(Sprite second) {
        float distX = second.getCenterX() - getCenterX();
        float distY = second.getCenterY() - getCenterY();
        return (Math.hypot(distX, distY) < (second.diagonalHalf + diagonalHalf));
    }

    /**
     * Checks for overlap between this sprite and a target
     *
     * @param second the target sprite
     * @return true if overlapping
     */
    public boolean checkCollision(Sprite second) {
        // simple collision box
        return ((second.x >= x && second.x <= x + width)
                || (second.x + second.width >= x && second.x + second.width <= x + width)
                || (second.x <= x && second.x + second.width >= x + width)
                || (second.x >= x && second.x + second.width <= x + width))
                && ((second.y >= y && second.y <= y + height)
                || (second.y + second.height >= y && second.y + second.height <= y + height)
                || (second.y <= y && second.y + second.height >= y + height)
                || (second.y >= y && second.y + second.height <= y + height));
    }

    /**
     * Finds the side of this sprite that the target overlaps.
     *
     * @param second the target sprite
     * @return one of NONE, TOP, RIGHT, BOTTOM or LEFT
     */
    public int checkCollisionSide(Sprite second) {
        // check the left part
        if (second.x >= x && second.x <= x + width) {
            // The target's left edge lies inside this sprite's x range. The deeper overlap picks
            // the side: with this sprite at (0,0) 100x100 and the target at (90,50), the vertical
            // overlap 50 beats the horizontal 10, giving RIGHT, and checkCollisionSize(RIGHT) is
            // 10.
            if (second.y >= y && second.y <= y + height) {
                // check which side has more of the object
                if (y + height - second.y > x + width - second.x) {
                    return RIGHT;
                }
                else {
                    return BOTTOM;
                }
            }
            else if (second.y + second.height >= y && second.y + second.height <= y + height) {
                if (second.y + second.height - y > x + width - second.x) {
                    return RIGHT;
                }
                else {
                    return TOP;
                }
            }
            else if (second.y <= y && second.y + second.height >= y + height) {
                return RIGHT;
            }
            else if (second.y >= y && second.y + second.height <= y + height) {
                return RIGHT;
            }
        }

        // check the right part
        if (second.x + second.width >= x && second.x + second.width <= x + width) {
            // Mirror of the block above for the target's right edge, giving LEFT when the vertical
            // overlap is deeper.
            if (second.y >= y && second.y <= y + height) {
                // check which side has more of the object
                if (y + height - second.y > second.x + second.width - x) {
                    return LEFT;
                }
                else {
                    return BOTTOM;
                }
            }
            else if (second.y + second.height >= y && second.y + second.height <= y + height) {
                if (second.y + second.height - y > second.x + second.width - x) {
                    return LEFT;
                }
                else {
                    return TOP;
                }
            }
            else if (second.y <= y && second.y + second.height >= y + height) {
                return LEFT;
            }
            else if (second.y >= y && second.y + second.height <= y + height) {
                return LEFT;
            }
        }

        // check the top part
        if (second.x <= x && second.x + second.width >= x + width) {
            // The target spans this sprite's whole width: TOP when it straddles the top edge,
            // otherwise BOTTOM.
            if (second.y <= y && second.y + second.height >= y) {
                return TOP;
            }
            else if (second.y >= y && second.y <= y + height) {
                return BOTTOM;
            }
        }

        // check bottom part
        if (second.x >= x && second.x + second.width <= x + width) {
            if (second.y <= y && second.y + second.height >= y) {
                return TOP;
            }
            else if (second.y >= y && second.y <= y + height) {
                return BOTTOM;
            }
        }
        // Blocks are tried in order and the first match wins, so a target overlapping both x edges
        // is classified by its left edge. No overlap gives NONE.
        return NONE;
    }

    /**
     * Returns the overlap depth along the given side, positive while overlapping. NONE or an
     * unknown side gives 0.
     */
    public float checkCollisionSize(Sprite second, int side) {
        float collisionSize = 0;
        switch (side) {
            case TOP:
                // it hit the top
                collisionSize = second.y + second.height - y;
                break;
            case RIGHT:
                // it hit the -x
                collisionSize = x + width - second.x;
                break;
            case BOTTOM:
                // it hit the -y
                collisionSize = y + height - second.y;
                break;
            case LEFT:
                // it hit the +x
                collisionSize = second.x + second.width - x;
                break;
        }
        return collisionSize;
    }

    /**
     * Checks for overlap between this sprite and a target
     *
     * @param second the target rectangle
     * @return true if overlapping
     */
    public boolean checkCollision(Rect second) {
        // simple collision box
        return ((second.left >= x && second.left <= x + width)
                || (second.right >= x && second.right <= x + width)
                || (second.left <= x && second.right >= x + width)
                || (second.left >= x && second.right <= x + width))
                && ((second.top >= y && second.top <= y + height)
                || (second.bottom >= y && second.bottom <= y + height)
                || (second.top >= y && second.bottom <= y + height)
                || (second.top <= y && second.bottom >= y + height));
    }

    /**
     * Only handles a rectangle whose left or right edge lies inside this sprite's x range. A
     * rectangle spanning or contained horizontally returns NONE.
     */
    public int checkCollisionSide(Rect second) {

        // check the left part
        if (second.left >= x && second.left <= x + width) {
            if (second.top >= y && second.top <= y + height) {
                // check which side has more of the object
                if (y + height - second.top > x + width - second.left) {
                    return RIGHT;
                }
                else {
                    return BOTTOM;
                }
            }
            else if (second.bottom >= y && second.bottom <= y + height) {
                if (second.bottom - y > x + width - second.left) {
                    return RIGHT;
                }
                else {
                    return TOP;
                }
            }
        }

        // check the right part
        if (second.right >= x && second.right <= x + width) {
            if (second.top >= y && second.top <= y + height) {
                // check which side has more of the object
                if (y + height - second.top > second.right - x) {
                    return LEFT;
                }
                else {
                    return BOTTOM;
                }
            }
            else if (second.bottom >= y && second.bottom <= y + height) {
                if (second.bottom - y > second.right - x) {
                    return LEFT;
                }
                else {
                    return TOP;
                }
            }
        }
        return NONE;
    }

    /**
     * Same depths as the Sprite version, taken from the rectangle's edges.
     */
    public float checkCollisionSize(Rect second, int side) {
        float collisionSize = 0;
        switch (side) {
            case TOP:
                // it hit the top
                collisionSize = second.bottom - y;
                break;
            case RIGHT:
                // it hit the -x
                collisionSize = x + width - second.left;
                break;
            case BOTTOM:
                // it hit the -y
                collisionSize = y + height - second.top;
                break;
            case LEFT:
                // it hit the +x
                collisionSize = second.right - x;
                break;
        }
        return collisionSize;
    }

    /**
     * Checks for overlap between this sprite and a target
     *
     * @param second the target rectangle
     * @return true if overlapping
     */
    public boolean checkCollision(RectF second) {
        // simple collision box
        return ((second.left >= x && second.left <= x + width)
                || (second.right >= x && second.right <= x + width)
                || (second.left <= x && second.right >= x + width)
                || (second.left >= x && second.right <= x + width))
                && ((second.top >= y && second.top <= y + height)
                || (second.bottom >= y && second.bottom <= y + height)
                || (second.top >= y && second.bottom <= y + height)
                || (second.top <= y && second.bottom >= y + height));
    }

    /**
     * Calculates the distance between the two sprites.
     *
     * @param target the target sprite to check with
     * @return the distance
     */
    public float distance(Sprite target) {
        // Distance between the two centres.
        return (float) Math.sqrt(
                (target.getCenterX() - getCenterX())
                        * (target.getCenterX() - getCenterX())
                        + (target.getCenterY() - getCenterY())
                        * (target.getCenterY() - getCenterY()));
    }

    /**
     * Calculates a distance between the sprite center and a rectangle,
     * using the rectangle's width and height as the point.
     *
     * @param target the target rectangle to check with
     * @return the distance
     */
    public float distance(Rect target) {
        // A 40x30 rectangle gives the distance from this centre to (40,30), wherever the rectangle
        // lies.
        return (float) Math.sqrt(
                (target.right - target.left - getCenterX())
                        * (target.right - target.left - getCenterX())
                        + (target.bottom - target.top - getCenterY())
                        * (target.bottom - target.top - getCenterY()));
    }

    /**
     * By default the event is not consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return (false);
    }

    @Override
    public void update(long gameTime, BaseObject parent) {
    }

    public void updateAnimations(long gameTime) {
    }

    /**
     * The set is created on first use. If rotationAnims is assigned directly with a
     * non-AnimationSet, this cast throws ClassCastException.
     */
    public void addRotationAnim(Animator anim) {
        if (rotationAnims == null) {
            rotationAnims = new AnimationSet();
        }
        ((AnimationSet)rotationAnims).add(anim);
    }

    /**
     * Same lazy creation and cast rule as addRotationAnim.
     */
    public void addScaleAnim(Animator anim) {
        if (scaleAnims == null) {
            scaleAnims = new AnimationSet();
        }
        ((AnimationSet)scaleAnims).add(anim);
    }

    public void moveX(float mx) {
        x += mx;
    }

    public void moveY(float my) {
        y += my;
    }

    /**
     * Derived from the current x and width, e.g. x 10 with width 30 gives 25.
     */
    public float getCenterX() {
        return x + (width / 2f);
    }

    public void setCenterX(float value) {
        x = value - (width / 2f);
    }

    public float getCenterY() {
        return y + (height / 2f);
    }

    public void setCenterY(float value) {
        y = value - (height / 2f);
    }

    /**
     * checkCircleCollision reads the cached diagonalHalf, so call this after any size change. A 30x40
     * sprite gives a diagonal of 50 and a half of 25.
     */
    public void calcDiagonal() {
        diagonal = (float) Math.hypot(width, height);
        diagonalHalf = diagonal / 2.0f;
    }

    public float diagonal = 0.0f;

    public float diagonalHalf = 0.0f;

    public Animator rotationAnims = null;

    public Animator scaleAnims = null;

    @Override
    public void reset() {

    }
}
