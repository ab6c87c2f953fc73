/*
 * Draws single tiles out of a bitmap laid out as a grid of tile sets, each set itself a grid of
 * equal tiles. A subclass maps set names to indices through getTileSetIdentifier. drawTile turns a
 * set index plus a tile column and row into a source rectangle, then draws it into destRect around
 * the canvas's current origin, so the caller positions the canvas first.
 */
package com.norlenex.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;

import com.norlenex.engine.BaseObject;

/**
 * A map drawn from tiles of one or more tile sets in a bitmap.
 */
public abstract class TileMap extends Sprite {
 
    public TileMap(Bitmap bitmap) {
        super(bitmap);
    }

    public TileMap(Bitmap bitmap, int tileWidth, int tileHeight) {
        super(bitmap);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        tileSetWidth = this.bitmap.getWidth();
        tileSetHeight = this.bitmap.getHeight();
        
        // destRect is centered on the origin so flips and rotation pivot on the tile center;
        // integer halves drop a pixel for odd sizes, e.g. 15 gives -7 to 7.
        destRect.left = -this.tileWidth / 2;
        destRect.top = -this.tileHeight / 2;
        destRect.right = this.tileWidth / 2;
        destRect.bottom = this.tileHeight / 2;
    }

    public TileMap(Bitmap bitmap, int tileWidth, int tileHeight, int tileSetWidth, int tileSetHeight) {
        super(bitmap);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileSetWidth = tileSetWidth;
        this.tileSetHeight = tileSetHeight;

        destRect.left = -this.tileWidth / 2;
        destRect.top = -this.tileHeight / 2;
        destRect.right = this.tileWidth / 2;
        destRect.bottom = this.tileHeight / 2;
        
        // Integer division: a 256x128 bitmap with 128x64 sets gives 2 columns, 2 rows and 4 sets;
        // a zero set size throws ArithmeticException.
        tileSetColumnCount = this.bitmap.getWidth() / this.tileSetWidth;
        tileSetRowCount = this.bitmap.getHeight() / this.tileSetHeight;
        tileSetCount = tileSetColumnCount * tileSetRowCount;
        
    }

    /**
     * Updates the gameobject.
     * @param gameTime the total game time
     */
    @Override
    public void update(long gameTime, BaseObject parent) {
        
        
    }

    public abstract int getTileSetIdentifier(String set);
    
    public void drawTile(Canvas canvas, int tileSet, int x, int y, boolean flip_horizontal, boolean flip_vertical, int rotation) {
        // The set index picks a column by remainder and a row by quotient, then x and y step
        // through tiles inside that set; with 2 columns, 128x64 sets and 16-pixel tiles, set 3,
        // tile (2, 1) gives left 160, top 80.
        bitmapRect.left = ((tileSet % tileSetColumnCount) * tileSetWidth) + (tileWidth * x);
        bitmapRect.right = bitmapRect.left + tileWidth;
        bitmapRect.top = ((tileSet / tileSetColumnCount) * tileSetHeight) + (tileHeight * y);
        bitmapRect.bottom = bitmapRect.top + tileHeight;
        
        float flipX = flip_horizontal ? -1 : 1;
        float flipY = flip_vertical ? -1 : 1;
        
        canvas.save();
        // Moving to the tile center lets the -1 scale mirror and the rotation turn the tile in
        // place; restore undoes all of it.
        canvas.translate(tileWidth / 2, tileHeight / 2);
        canvas.scale(flipX, flipY);
        if (rotation != 0) {
            canvas.rotate(rotation);
            canvas.drawBitmap(bitmap, bitmapRect, destRect, null);
        } else {
            canvas.drawBitmap(bitmap, bitmapRect, destRect, null);
        }
        canvas.restore();
    }

    public void drawTile(Canvas canvas, String tileSet, int x, int y, boolean flip_horizontal, boolean flip_vertical, int rotation) {
        int id = getTileSetIdentifier(tileSet);
        // Names that resolve to a negative id draw nothing.
        if (id > -1) drawTile(canvas, id, x, y, flip_horizontal, flip_vertical, rotation);
    }
    
    public void drawTile(Canvas canvas, int tileSet, int x, int y) {
        drawTile(canvas, tileSet, x, y, false, false, 0);
    }

    public void drawTile(Canvas canvas, String tileSet, int x, int y) {
        drawTile(canvas, tileSet, x, y, false, false, 0);
    }

    public ClipDrawable clip = null;
    
    public int tileSetColumnCount = 1;
    public int tileSetRowCount = 1;
    public int tileSetHeight = 64;

    public int tileSetWidth = 128;

    public int tileSetCount = 1;
    public int tileHeight = 16;

    public int tileWidth = 16;

    public Rect bitmapRect = new Rect(0, 0, 0, 0);
    public Rect destRect = new Rect(0, 0, 0, 0);
}
