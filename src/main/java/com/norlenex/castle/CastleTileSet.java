/*
 * Draws tiles from one tileset bitmap that is split into a grid of tile-set blocks, each picked by
 * an index such as GROUND or CAVE, and maps tile-set names from level data to those indices and to
 * particle drawables. Each draw method first computes the source rectangle. It then moves the
 * canvas origin by half a tile, mirrors or rotates about that point and draws into destRect, all
 * inside a save/restore pair so the transform never carries over to the next draw. Shadows come
 * from a separate bitmap larger than a tile, centred by shadowDiff.
 */
package com.norlenex.castle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.norlenex.engine.graphics.TileMap;

public class CastleTileSet extends TileMap {

	
	/**
	 * Indices into the grid of tile-set blocks; getTileSetIdentifier returns them and drawTile
	 * turns them into a block column and row.
	 */
	public static int GROUND = 0;
	public static int ROCK = 1;
	public static int WALL = 2;
	public static int STONEWALL = 3;
	public static int CAVE = 4;
	public static int OTHERS = 5;
	
	public Bitmap tileShadow;
	/**
	 * Half the width by which the shadow bitmap exceeds a tile, subtracted from the draw position
	 * so the shadow stays centred on the tile.
	 */
	public int shadowDiff;
	
	public Rect shadowBitmapRect;
	public Rect shadowDestRect;
	
	public CastleTileSet() {
		// Tiles are 16 by 16 pixels and each tile-set block is 128 by 64, so a block holds 8
		// columns and 4 rows of tiles.
		super(Cache.getInstance().getBitmap(R.drawable.tileset), 16, 16, 4*32, 2*32);
		
		tileShadow = Cache.getInstance().getBitmap(R.drawable.tile_shadow_32_alpha);
		shadowDiff = (tileShadow.getWidth() - tileWidth) / 2;
		shadowBitmapRect = new Rect(0, 0, 0, 0);
		shadowDestRect = new Rect(0, 0, 0, 0);
		// A tile-sized rectangle centred on the origin and shifted 4 pixels right and down; with
		// 16-pixel tiles it spans -4 to 12 on both axes.
		shadowDestRect.left = -tileWidth / 2 + 4;
		shadowDestRect.top = -tileHeight / 2 + 4;
		shadowDestRect.right = tileWidth / 2 + 4;
		shadowDestRect.bottom = tileHeight / 2 + 4;
	}

	public CastleTileSet(Bitmap bitmap, int tileWidth, int tileHeight, int tileSetWidth, int tileSetHeight) {
		super(bitmap, tileWidth, tileHeight, tileSetWidth, tileSetHeight);
		tileShadow = Cache.getInstance().getBitmap(R.drawable.tile_shadow_24);
		shadowDiff = (tileShadow.getWidth() - tileWidth) / 2;
		shadowBitmapRect = new Rect(0, 0, 0, 0);
	}

	@Override
	public void drawTile(Canvas canvas, int tileSet, int col, int row, boolean flip_horizontal, boolean flip_vertical, int rotation) {
		// tileSet picks a block in a grid of tileSetColumnCount columns, and col and row pick a
		// tile inside it. With 2 columns, tileSet 3 at col 1, row 0 gives left = 1*128 + 16 = 144
		// and top = 1*64 = 64.
		bitmapRect.left = (tileSet % tileSetColumnCount) * tileSetWidth + tileWidth * col;
		bitmapRect.right = bitmapRect.left + tileWidth;
		bitmapRect.top = (tileSet / tileSetColumnCount) * tileSetHeight + tileHeight * row;
		bitmapRect.bottom = bitmapRect.top + tileHeight;

		// A scale of -1 mirrors about the point the translate has just moved the origin to, so a
		// flipped tile stays in its own cell.
		int x = flip_horizontal ? -1 : 1;
		int y = flip_vertical ? -1 : 1;


		canvas.save();
		canvas.translate(tileWidth / 2, tileHeight / 2);

		canvas.scale(x, y);
		if (rotation != 0) {
			canvas.rotate(rotation);
			canvas.drawBitmap(this.bitmap, bitmapRect, destRect, null);
		} else {
			canvas.drawBitmap(this.bitmap, bitmapRect, destRect, null);
		}
		canvas.restore();
	}

	public void drawTile(Canvas canvas, int tileSet, int col, int row, int x, int y, int rotation, Paint paint) {
		bitmapRect.left = (tileSet % tileSetColumnCount) * tileSetWidth + tileWidth * col;
		bitmapRect.right = bitmapRect.left + tileWidth;
		bitmapRect.top = (tileSet / tileSetColumnCount) * tileSetHeight + tileHeight * row;
		bitmapRect.bottom = bitmapRect.top + tileHeight;
		
		canvas.save();
		canvas.translate(tileWidth / 2, tileHeight / 2);

		// Unlike the other overload, x and y are used as scale factors directly, so values other
		// than 1 and -1 also stretch the tile.
		canvas.scale(x, y);
		if (rotation != 0) {
			canvas.rotate(rotation);
			canvas.drawBitmap(this.bitmap, bitmapRect, destRect, paint);
		} else {
			canvas.drawBitmap(this.bitmap, bitmapRect, destRect, paint);
		}
		canvas.restore();
	}
	
	
	public void drawTileShadow(Canvas canvas, int tileSet, int col, int row, boolean flip_horizontal, boolean flip_vertical, int rotation) {
		shadowBitmapRect.left = (tileSet % tileSetColumnCount) * tileSetWidth + tileWidth * col;
		shadowBitmapRect.right = shadowBitmapRect.left + tileWidth;
		shadowBitmapRect.top = (tileSet / tileSetColumnCount) * tileSetHeight + tileHeight * row;
		shadowBitmapRect.bottom = shadowBitmapRect.top + tileHeight;

		int x = flip_horizontal ? -1 : 1;
		int y = flip_vertical ? -1 : 1;

		canvas.save();
		canvas.translate(tileWidth / 2, tileHeight / 2);

		canvas.scale(x, y);
		if (rotation != 0) {
			canvas.rotate(rotation);
		}

		canvas.restore();

	}
	
	public void drawShadow(Canvas canvas, int tileSet, int col, int row, int x, int y, int rotation) {
		canvas.save();
		canvas.translate(tileWidth / 2, tileHeight / 2);
		canvas.scale(x, y);

		// Draws at destRect's top-left moved up and left by shadowDiff, plus the same 4-pixel
		// offset used in shadowDestRect.
		canvas.drawBitmap(tileShadow, destRect.left-shadowDiff + 4, destRect.top-shadowDiff + 4, null);
		canvas.restore();
	}
	
	public void drawOther(Canvas canvas, int col, int row, boolean flip_horizontal, boolean flip_vertical, int rotation) {
		// Calls the TileMap version rather than the override in this class, with the OTHERS block.
		super.drawTile(canvas, OTHERS, col, row, flip_horizontal, flip_vertical, rotation);
	}

	@Override
	public int getTileSetIdentifier(String tileSet) {

		if (tileSet.toLowerCase().equals("ground")) {
			return GROUND;
		} else if (tileSet.toLowerCase().equals("rock")) {
			return ROCK;
		} else if (tileSet.toLowerCase().equals("wall")) {
			return WALL;
		} else if (tileSet.toLowerCase().equals("stonewall")) {
			return STONEWALL;
		} else if (tileSet.toLowerCase().equals("cave")) {
			return CAVE;
		} else if (tileSet.toLowerCase().equals("others")) {
			return OTHERS;
		}
		
		return -1;
	}
	
	public int getParticleIdentifier(String tileSet) {
		
		if (tileSet.toLowerCase().equals("ground")) {
			return R.drawable.particle_ground;
		} else if (tileSet.toLowerCase().equals("rock")) {
			return R.drawable.particle_rock;
		} else if (tileSet.toLowerCase().equals("wall")) {
			return R.drawable.particle_wall;
		} else if (tileSet.toLowerCase().equals("stonewall")) {
			return R.drawable.particle_stonewall;
		} else if (tileSet.toLowerCase().equals("cave")) {
			return R.drawable.particle_cave;
		} else if (tileSet.toLowerCase().equals("temple")) {
			return R.drawable.particle_temple;
		} else if (tileSet.toLowerCase().equals("others")) {
			return 0;
		}
		
		return 0;
	}
	
}
