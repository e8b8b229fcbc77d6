/*
 * Loads an animated figure from three resources per type (a PNG sheet, a table of tile rectangles
 * and an animation table) and draws its current frame one tile at a time through a clip. load must
 * run first: it fills the offset table, reads the tile records into data, copies the animation
 * file into anims while noting where each animation starts, and then positions the current state
 * at frame 0. advance steps frame by frame and picks the next state when an animation ends. paint
 * measures the frame's bounds, then draws each tile either straight from the sheet or, when
 * mirrored, through a horizontally flipped Sprite. A separate explosion sprite strip is driven by
 * startExplosion, stepExplosion and release.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds all animation and drawing state for one figure; mode and looping are plain fields read by
 * load, advance and paint, so mode must be set before load, which reads it twice.
 */
public class BodyBagActor {

	/**
	 * Only the mirror flag is set here; nothing is loaded, so load must run before advance or
	 * paint touch anims, data or image.
	 */
	public BodyBagActor(boolean mirrored) {
		this.mirrored = mirrored;
	}

	/**
	 * width comes from paint's first pass, so this reflects the last frame painted; integer
	 * division drops the odd pixel, e.g. width 27 gives 13.
	 */
	public void computeHalfWidth() {
		this.halfWidth = this.width / 2;
	}

	public void load(int type) {
		// Cleared on entry and set again after the try block, so it ends true even when a step
		// below threw, because the catch only prints the trace.
		this.loaded = false;
		this.type = (byte)type;

		try {
			// Sets the byte count of the tile table read below: 229 for type 0, 201 for type 2,
			// 193 for type 3, and 245 for type 1 or any other value.
			if(type == 0) {
				this.size = 229;
			} else if(type == 2) {
				this.size = 201;
			} else if(type == 3) {
				this.size = 193;
			} else {
				this.size = 245;
			}

			// Runs before mode 0 clears mirrored below; loadOffsets tests mode itself, so mode 0
			// still gets the non-mirrored table.
			this.loadOffsets(type);
			// The type number picks the resource set; all three paths are absolute resource names
			// built from the same type.
			this.image = Image.createImage("/bodybag" + type + ".png");
			InputStream resource = this.getClass().getResourceAsStream("/bodybag" + type + ".dat");
			DataInputStream dataIn = new DataInputStream(resource);
			this.data = new byte[this.size];
			// readFully throws if the resource holds fewer than size bytes, which skips every
			// later step up to the catch.
			dataIn.readFully(this.data);
			dataIn.close();
			// Mode 0 cancels the mirror flag given to the constructor, so no sprite is built for
			// it.
			if(this.mode == 0) {
				this.mirrored = false;
			}

			// TRANS_MIRROR flips the whole sheet horizontally.
			// paint's mirrored branch draws through this sprite, so it must exist whenever
			// mirrored is true.
			if(this.mirrored) {
				this.sprite = new Sprite(this.image);
				this.sprite.setTransform(Sprite.TRANS_MIRROR);
			}

			resource = this.getClass().getResourceAsStream("/animation" + type + ".dat");
			DataInputStream animIn = new DataInputStream(resource);
			ByteArrayOutputStream animOut = new ByteArrayOutputStream();
			// animCount is a signed byte; animPointers gets one slot per animation and is indexed
			// by state.
			byte animCount = animIn.readByte();
			animOut.write(animCount);
			this.animPointers = new int[animCount];
			// position counts the bytes already in animOut and starts at 1 because the count byte
			// is written; each recorded pointer is the index of that animation's frame-count byte
			// in anims.
			int position = 1;

			// Copies the animation table while recording where each animation starts.
			for(int anim = 0; anim < animCount; ++anim) {
				// Example: a first animation holding one frame of two parts fills bytes 1 (frame
				// count), 2 (part count) and 3 to 8 (parts), so the next animation's pointer is 9.
				this.animPointers[anim] = position;
				byte frameCount = animIn.readByte();
				animOut.write(frameCount);
				++position;

				for(int frame = 0; frame < frameCount; ++frame) {
					byte partCount = animIn.readByte();
					animOut.write(partCount);
					++position;

					for(int part = 0; part < partCount; ++part) {
						// Each part is three bytes in the order paint reads them: tile index, x
						// offset, y offset; read returns an int and write keeps its low byte.
						animOut.write(animIn.read());
						animOut.write(animIn.read());
						animOut.write(animIn.read());
						position += 3;
					}
				}
			}

			animIn.close();
			this.anims = animOut.toByteArray();
			// startFrame reads animPointers and anims, so it must follow the copy; it starts
			// whatever state is current, which a reload leaves unchanged.
			this.startFrame();
		} catch (Exception e) {
			// A failure leaves any fields not yet assigned as they were before this call, such as
			// anims from an earlier load.
			e.printStackTrace();
		}

		this.loaded = true;
	}

	/**
	 * Steps one frame. Past the last frame of an animation it picks the next state. 5 goes to 6. 6
	 * repeats while looping is set, else goes to 7. 8, 9 and 10 run in sequence and repeat from 8
	 * only in mode 3. 11 goes to 12 only for type 1. 12 holds. Every other finish returns to state
	 * 0 with phase 0.
	 */
	public void advance() {
		// numFrames was read from anims by startFrame; frame is compared before it can pass the
		// last stored frame.
		if(++this.frame >= this.numFrames) {
			if(this.state == 5) {
				this.state = 6;
			} else if(this.state == 6 && this.looping) {
				// Staying in the same state still goes through startFrame below, which rewinds to
				// frame 0 of that animation.
				this.state = 6;
			} else if(this.state == 6) {
				this.state = 7;
			} else if(this.state == 8) {
				this.state = 9;
			} else if(this.state == 9) {
				this.state = 10;
			} else if(this.state == 10 && this.mode == 3) {
				this.state = 8;
			} else if(this.state == 11 && this.type == 1) {
				this.state = 12;
			} else if(this.state == 12) {
				this.state = 12;
			} else {
				// Reached for states 0 to 4, 7, 10 outside mode 3 and 11 for types other than 1;
				// startFrame keeps phase at 0 because state 0 lies outside its ranges.
				this.state = 0;
				this.phase = 0;
			}

			this.startFrame();
		} else {
			// Frames of one animation are stored back to back, so the precomputed next offset
			// becomes current without a search.
			this.frameOffset = this.nextFrameOffset;
			// The following frame starts after this frame's part-count byte plus 3 bytes per part.
			// Example: a frame at 9 with 2 parts puts the next at 9 + 2 * 3 + 1 = 16.
			this.nextFrameOffset += this.anims[this.frameOffset] * 3 + 1;
		}
	}

	/**
	 * Puts the current state's animation at frame 0. phase follows the state range (1 to 4 gives
	 * 1, 5 to 7 gives 2, 8 to 10 gives 3). States 0, 11 and 12 leave phase as it was.
	 */
	public void startFrame() {
		if(this.state >= 1 && this.state <= 4) {
			this.phase = 1;
		} else if(this.state >= 5 && this.state <= 7) {
			this.phase = 2;
		} else if(this.state >= 8 && this.state <= 10) {
			this.phase = 3;
		}

		// animPointers[state] throws if state is at or beyond the number of animations in the
		// file.
		int pointer = this.animPointers[this.state];
		this.frame = 0;
		this.numFrames = this.anims[pointer];
		// Skips the frame-count byte so frameOffset points at frame 0's part count. Example:
		// pointer 1, 3 frames at anims[1] and 2 parts at anims[2] give frameOffset 2 and
		// nextFrameOffset 2 + 2 * 3 + 1 = 9.
		this.frameOffset = ++pointer;
		this.nextFrameOffset = this.frameOffset + this.anims[this.frameOffset] * 3 + 1;
	}

	public void stepExplosion() {
		// Advances only while the frame index is below 4, so later calls hold frame 4; the sprite
		// exists only after startExplosion.
		if(this.explosion.getFrame() < 4) {
			this.explosion.nextFrame();
		}

	}

	public void startExplosion() throws Exception {
		System.out.println("loading");
		Image explosionImage = Image.createImage("/FX_explosion.png");
		// The sheet is cut into 64 by 84 frames, so Sprite requires the image size to be a
		// multiple of that; its screen position is fixed and ignores x and y.
		this.explosion = new Sprite(explosionImage, 64, 84);
		this.explosion.setPosition(99, 68);
		// deadline is one second after the explosion starts. Phase 4 is the only value set outside
		// the state ranges.
		this.deadline = System.currentTimeMillis() + 1000L;
		this.phase = 4;
	}

	/**
	 * Drops the only reference this object holds to the explosion sprite and requests a
	 * collection; stepExplosion needs startExplosion again afterwards.
	 */
	public void release() {
		this.explosion = null;
		System.gc();
	}

	public void paint(Graphics g) {
		// Bounds restart at zero each call, so width and height describe only this frame, measured
		// from the frame origin.
		this.minY = this.width = this.height = this.minX = 0;

		// First pass: measure the bounds of the current frame.
		for(int part = 0; part < this.anims[this.frameOffset]; ++part) {
			// The three bytes of this part, read at 1, 2 and 3 past the frame's part-count byte.
			int tile = this.anims[this.frameOffset + 1 + part * 3];
			int offsetX = this.anims[this.frameOffset + 2 + part * 3];
			int offsetY = this.anims[this.frameOffset + 3 + part * 3];
			// Java bytes are signed, so adding 256 reads tile indexes 128 to 255.
			if(tile < 0) {
				tile += 256;
			}

			// Tile records are four bytes each starting at 4 * index + 1: sheet x, sheet y, width,
			// height. Example: tile 3 reads data[13] to data[16].
			tile *= 4;
			byte srcX = this.data[tile + 1];
			byte srcY = this.data[tile + 2];
			byte tileWidth = this.data[tile + 3];
			byte tileHeight = this.data[tile + 4];
			if(srcX < 0) {
				srcX += 256;
			}

			if(srcY < 0) {
				srcY += 256;
			}

			if(offsetX < 0) {
				offsetX += 256;
			}

			if(offsetY < 0) {
				offsetY += 256;
			}

			if(srcX < this.minX) {
				this.minX = srcX;
			}

			if(srcY < this.minY) {
				this.minY = srcY;
			}

			// width and height end as the furthest right and bottom edges of any part. Example:
			// parts at offsetX 0 width 20 and offsetX 10 width 16 give width 26.
			if(offsetX + tileWidth > this.width) {
				this.width = (byte)(offsetX + tileWidth);
			}

			if(offsetY + tileHeight > this.height) {
				this.height = (byte)(offsetY + tileHeight);
			}
		}

		// Second pass: draw each part of the current frame.
		for(int part = 0; part < this.anims[this.frameOffset]; ++part) {
			// Same part decoding as the first pass; it is repeated because channelY and the
			// mirrored clip need the final height and width before any part is drawn.
			int tile = this.anims[this.frameOffset + 1 + part * 3];
			int offsetX = this.anims[this.frameOffset + 2 + part * 3];
			int offsetY = this.anims[this.frameOffset + 3 + part * 3];
			if(tile < 0) {
				tile += 256;
			}

			tile *= 4;
			// Read as ints here, so adding 256 maps negative bytes to 128 to 255.
			int srcX = this.data[tile + 1];
			int srcY = this.data[tile + 2];
			if(srcX < 0) {
				srcX += 256;
			}

			if(srcY < 0) {
				srcY += 256;
			}

			if(offsetX < 0) {
				offsetX += 256;
			}

			if(offsetY < 0) {
				offsetY += 256;
			}

			byte tileWidth = this.data[tile + 3];
			byte tileHeight = this.data[tile + 4];
			// The byte cast wraps: mode 0 with type 2 and height 40 gives -161, stored as 95,
			// while other types give 125 - 40 = 85. Modes 2 and 4 leave channelY from an earlier
			// paint.
			if(this.mode == 0) {
				if(this.type == 2) {
					this.channelY = (byte)(-121 - this.height);
				} else {
					this.channelY = (byte)(125 - this.height);
				}
			} else if(this.mode == 1 || this.mode == 3 || this.mode == 5) {
				// States 5 to 7 add the frame's y offset. Example: height 40 and offset 4 give
				// -137, stored as 119.
				if(this.state > 4 && this.state < 8) {
					this.channelY = (byte)(-101 - this.height + this.offsets[1][this.frame][this.state]);
				} else {
					this.channelY = (byte)(-101 - this.height);
				}
			}

			// Mode 4 uses its own base instead of channelY. Example: height 40 gives -132, stored
			// as 124; y therefore stays within byte range.
			if(this.mode != 4) {
				this.y = this.channelY;
			} else {
				this.y = (byte)(-92 - this.height);
			}

			if(!this.mirrored) {
				// x is recomputed per part but gives the same value for the whole frame; modes
				// other than 0, 1 and 5 keep x from an earlier paint.
				if(this.mode == 0) {
					this.x = 69 + this.offsets[0][this.frame][this.state];
				} else if(this.mode == 1 || this.mode == 5) {
					this.x = 92 + this.offsets[0][this.frame][this.state];
				}

				// The clip limits drawing to this part's rectangle, so drawing the whole sheet
				// shifted by (-srcX, -srcY) shows only the tile. Example: a 16x16 tile at sheet
				// (40,10), part offset (5,3), x 69 and y 65 give clip (74,68,16,16). The sheet is
				// drawn at (34,58), so sheet pixel (40,10) lands at (74,68).
				g.setClip(this.x + offsetX, this.y + offsetY, tileWidth, tileHeight);
				g.drawImage(this.image, this.x - srcX + offsetX, this.y - srcY + offsetY, Graphics.TOP | Graphics.LEFT);
			} else {
				// Modes 2 and 5 keep the previous x here, and mode 1 from state 11 on ignores the
				// offset table and sits at 5.
				if(this.mode == 0) {
					this.x = 5 + this.offsets[0][this.frame][this.state];
				} else if(this.mode == 1 && this.state < 11) {
					this.x = 5 + this.offsets[0][this.frame][this.state];
				} else if(this.mode == 1 && this.state >= 11) {
					this.x = 5;
				} else if(this.mode == 3) {
					if(this.type != 3) {
						this.x = 56 + this.offsets[0][this.frame][this.state];
					} else {
						this.x = 46 + this.offsets[0][this.frame][this.state];
					}
				} else if(this.mode == 4) {
					this.x = 20 + this.offsets[0][this.frame][this.state];
				}

				// The part is reflected inside the frame, so its left edge moves to width -
				// offsetX - tileWidth, and the flipped sheet puts the tile at column getWidth -
				// srcX - tileWidth. Example: sheet width 100, srcX 40, tileWidth 16, frame width
				// 30, offsetX 5 and x 5 give clip x 14 and sprite x 5 - 44 + 9 = -30, so column 44
				// lands at 14.
				g.setClip(this.x + this.width - offsetX - tileWidth, this.y + offsetY, tileWidth, tileHeight);
				this.sprite.setPosition(this.x - (this.sprite.getWidth() - srcX - tileWidth) + (this.width - offsetX - tileWidth), this.y - srcY + offsetY);
				this.sprite.paint(g);
			}
		}

		// Resets the clip to a fixed 176 by 220 rectangle so later drawing with g is not confined
		// to the last tile.
		g.setClip(0, 0, 176, 220);
	}

	public boolean collidesWith(BodyBagActor other) {
		// Both tests reduce to other.x >= this.x + width - 10, so the result is false only then.
		// Only x and this actor's width are read, with no y. Example: x 50 and width 30 give false
		// for other.x 70 or more and true for 69.
		if(this.x + this.width <= other.x + 10 && other.x >= this.x + this.width - 10) {
			return false;
		} else {
			return true;
		}
	}

	// Per-frame draw offsets, indexed [axis][frame][state]; axis 0 is x, axis 1 is y.
	public void loadOffsets(int type) {
		// The mirrored tables apply only outside mode 0. Entries a case does not write keep their
		// earlier values, zero on the first load, and types other than 0 to 3 write nothing.
		if(this.mirrored && this.mode != 0) {
			switch(type) {
			case 0:
				this.offsets[0][0][0] = 0;
				this.offsets[1][0][0] = 0;
				this.offsets[0][1][0] = 1;
				this.offsets[1][1][0] = 0;
				this.offsets[0][2][0] = 1;
				this.offsets[1][2][0] = 1;
				this.offsets[0][3][0] = 2;
				this.offsets[1][3][0] = 3;
				this.offsets[0][4][0] = 1;
				this.offsets[1][4][0] = -1;
				this.offsets[0][0][1] = 1;
				this.offsets[1][0][1] = 0;
				this.offsets[0][1][1] = 5;
				this.offsets[1][1][1] = 0;
				this.offsets[0][2][1] = 4;
				this.offsets[1][2][1] = 1;
				this.offsets[0][3][1] = 3;
				this.offsets[1][3][1] = 3;
				this.offsets[0][4][1] = 1;
				this.offsets[1][4][1] = -1;
				this.offsets[0][5][1] = 1;
				this.offsets[1][5][1] = 4;
				this.offsets[0][6][1] = 0;
				this.offsets[1][6][1] = 3;
				this.offsets[0][7][1] = 0;
				this.offsets[1][7][1] = 1;
				this.offsets[0][8][1] = 0;
				this.offsets[1][8][1] = 3;
				this.offsets[0][9][1] = 1;
				this.offsets[1][9][1] = -1;
				this.offsets[0][0][2] = 1;
				this.offsets[1][0][2] = 0;
				this.offsets[0][1][2] = 3;
				this.offsets[1][1][2] = 0;
				this.offsets[0][2][2] = 1;
				this.offsets[1][2][2] = 1;
				this.offsets[0][3][2] = 3;
				this.offsets[1][3][2] = 3;
				this.offsets[0][4][2] = 36;
				this.offsets[1][4][2] = 14;
				this.offsets[0][5][2] = 37;
				this.offsets[1][5][2] = 15;
				this.offsets[0][6][2] = 37;
				this.offsets[1][6][2] = 15;
				this.offsets[0][7][2] = 38;
				this.offsets[1][7][2] = 16;
				this.offsets[0][8][2] = 37;
				this.offsets[1][8][2] = 15;
				this.offsets[0][9][2] = 36;
				this.offsets[1][9][2] = 18;
				this.offsets[0][10][2] = 3;
				this.offsets[1][10][2] = 3;
				this.offsets[0][11][2] = 1;
				this.offsets[1][11][2] = 1;
				this.offsets[0][12][2] = 3;
				this.offsets[1][12][2] = 0;
				this.offsets[0][13][2] = 1;
				this.offsets[1][13][2] = 0;
				this.offsets[0][0][3] = 1;
				this.offsets[1][0][3] = 0;
				this.offsets[0][1][3] = 15;
				this.offsets[1][1][3] = 4;
				this.offsets[0][2][3] = -2;
				this.offsets[1][2][3] = 4;
				this.offsets[0][3][3] = 1;
				this.offsets[1][3][3] = 6;
				this.offsets[0][4][3] = 21;
				this.offsets[1][4][3] = 7;
				this.offsets[0][5][3] = 19;
				this.offsets[1][5][3] = 3;
				this.offsets[0][6][3] = 30;
				this.offsets[1][6][3] = 4;
				this.offsets[0][7][3] = 21;
				this.offsets[1][7][3] = 4;
				this.offsets[0][8][3] = 21;
				this.offsets[1][8][3] = 5;
				this.offsets[0][9][3] = -1;
				this.offsets[1][9][3] = 7;
				this.offsets[0][10][3] = -6;
				this.offsets[1][10][3] = 3;
				this.offsets[0][11][3] = 15;
				this.offsets[1][11][3] = 4;
				this.offsets[0][12][3] = 1;
				this.offsets[1][12][3] = 4;
				this.offsets[0][0][4] = -2;
				this.offsets[0][1][4] = -3;
				this.offsets[0][2][4] = 17;
				this.offsets[0][3][4] = -5;
				this.offsets[0][4][4] = 43;
				this.offsets[0][5][4] = -5;
				this.offsets[0][6][4] = 14;
				this.offsets[0][7][4] = -3;
				this.offsets[0][8][4] = 270;
				this.offsets[0][9][4] = -5;
				this.offsets[0][10][4] = 5;
				this.offsets[0][11][4] = -9;
				this.offsets[0][12][4] = -4;
				this.offsets[1][0][4] = 0;
				this.offsets[1][1][4] = 0;
				this.offsets[1][2][4] = 3;
				this.offsets[1][3][4] = 14;
				this.offsets[1][4][4] = 15;
				this.offsets[1][5][4] = 16;
				this.offsets[1][6][4] = 12;
				this.offsets[1][7][4] = 18;
				this.offsets[1][8][4] = 7;
				this.offsets[1][9][4] = 13;
				this.offsets[1][10][4] = 1;
				this.offsets[1][11][4] = 8;
				this.offsets[1][12][4] = 1;
				this.offsets[0][0][5] = 6;
				this.offsets[1][0][5] = 0;
				this.offsets[0][0][6] = 5;
				this.offsets[1][0][6] = 0;
				this.offsets[0][1][6] = 4;
				this.offsets[1][1][6] = 0;
				this.offsets[0][2][6] = 3;
				this.offsets[1][2][6] = 0;
				this.offsets[0][0][7] = 2;
				this.offsets[1][0][7] = 0;
				this.offsets[0][1][7] = 6;
				this.offsets[1][1][7] = 0;
				this.offsets[0][2][7] = 5;
				this.offsets[1][2][7] = 0;
				this.offsets[0][3][7] = 4;
				this.offsets[1][3][7] = 0;
				this.offsets[0][0][8] = 2;
				this.offsets[1][0][8] = 9;
				this.offsets[0][0][9] = -1;
				this.offsets[1][0][9] = 0;
				this.offsets[0][1][9] = -2;
				this.offsets[1][1][9] = 1;
				this.offsets[0][2][9] = 1;
				this.offsets[1][2][9] = 3;
				this.offsets[0][3][9] = 2;
				this.offsets[1][3][9] = -1;
				this.offsets[0][0][10] = 2;
				this.offsets[1][0][10] = 0;
				this.offsets[0][0][11] = 4;
				this.offsets[1][0][11] = 0;
				this.offsets[0][1][11] = 4;
				this.offsets[1][1][11] = 0;
				this.offsets[0][2][11] = 7;
				this.offsets[1][2][11] = 1;
				this.offsets[0][3][11] = 25;
				this.offsets[1][3][11] = 3;
				this.offsets[0][4][11] = -12;
				this.offsets[1][4][11] = 3;
				this.offsets[0][5][11] = -15;
				this.offsets[1][5][11] = 3;
				this.offsets[0][6][11] = -33;
				this.offsets[1][6][11] = 1;
				this.offsets[0][7][11] = -36;
				this.offsets[1][7][11] = 0;
				this.offsets[0][8][11] = -47;
				this.offsets[1][8][11] = 0;
				this.offsets[0][9][11] = -57;
				this.offsets[1][9][11] = 0;
				this.offsets[0][10][11] = -67;
				this.offsets[1][10][11] = 1;
				this.offsets[0][11][11] = -67;
				this.offsets[1][11][11] = 3;
				this.offsets[0][12][11] = -67;
				this.offsets[1][12][11] = -1;
				break;
			// Type 1 writes no y entry for state 0, and its y entries match the non-mirrored type
			// 1 case; only the x entries differ.
			case 1:
				this.offsets[0][0][0] = 0;
				this.offsets[0][1][0] = 0;
				this.offsets[0][2][0] = 0;
				this.offsets[0][3][0] = 0;
				this.offsets[0][4][0] = 0;
				this.offsets[0][0][1] = -6;
				this.offsets[0][1][1] = -17;
				this.offsets[0][2][1] = -19;
				this.offsets[0][3][1] = 5;
				this.offsets[0][4][1] = 3;
				this.offsets[0][5][1] = 2;
				this.offsets[0][6][1] = 2;
				this.offsets[0][7][1] = 2;
				this.offsets[0][8][1] = 2;
				this.offsets[0][9][1] = 2;
				this.offsets[0][10][1] = 5;
				this.offsets[0][11][1] = -6;
				this.offsets[0][0][2] = -6;
				this.offsets[0][1][2] = -17;
				this.offsets[0][2][2] = -19;
				this.offsets[0][3][2] = 0;
				this.offsets[0][4][2] = 0;
				this.offsets[0][5][2] = 2;
				this.offsets[0][6][2] = 25;
				this.offsets[0][7][2] = 38;
				this.offsets[0][0][3] = 122;
				this.offsets[0][1][3] = 122;
				this.offsets[0][2][3] = 22;
				this.offsets[0][3][3] = 122;
				this.offsets[0][4][3] = 22;
				this.offsets[0][5][3] = 22;
				this.offsets[0][6][3] = 22;
				this.offsets[0][7][3] = 122;
				this.offsets[0][8][3] = 122;
				this.offsets[0][9][3] = 0;
				this.offsets[0][0][4] = 3;
				this.offsets[0][1][4] = 3;
				this.offsets[0][2][4] = 39;
				this.offsets[0][3][4] = 39;
				this.offsets[0][4][4] = 39;
				this.offsets[0][5][4] = 39;
				this.offsets[0][6][4] = 39;
				this.offsets[0][7][4] = 39;
				this.offsets[0][8][4] = 39;
				this.offsets[0][9][4] = 3;
				this.offsets[0][0][5] = 0;
				this.offsets[0][0][6] = 0;
				this.offsets[0][1][6] = 0;
				this.offsets[0][2][6] = 0;
				this.offsets[0][0][7] = 0;
				this.offsets[0][1][7] = 0;
				this.offsets[0][2][7] = 0;
				this.offsets[0][3][7] = 0;
				this.offsets[0][0][8] = 0;
				this.offsets[0][1][8] = 1;
				this.offsets[0][0][9] = 0;
				this.offsets[0][1][9] = -1;
				this.offsets[0][2][9] = -2;
				this.offsets[0][0][10] = -1;
				this.offsets[0][0][11] = 0;
				this.offsets[0][1][11] = 0;
				this.offsets[0][0][12] = 0;
				this.offsets[0][1][12] = 0;
				this.offsets[1][0][1] = 0;
				this.offsets[1][1][1] = 0;
				this.offsets[1][2][1] = 0;
				this.offsets[1][3][1] = -1;
				this.offsets[1][4][1] = 0;
				this.offsets[1][5][1] = 0;
				this.offsets[1][6][1] = 0;
				this.offsets[1][7][1] = -1;
				this.offsets[1][8][1] = -1;
				this.offsets[1][9][1] = -1;
				this.offsets[1][10][1] = -1;
				this.offsets[1][11][1] = -2;
				this.offsets[1][12][1] = -2;
				this.offsets[1][13][1] = -2;
				this.offsets[1][14][1] = -2;
				this.offsets[1][15][1] = -1;
				this.offsets[1][16][1] = 0;
				this.offsets[1][0][2] = 0;
				this.offsets[1][1][2] = 0;
				this.offsets[1][2][2] = -1;
				this.offsets[1][3][2] = 0;
				this.offsets[1][4][2] = 0;
				this.offsets[1][5][2] = 1;
				this.offsets[1][6][2] = 0;
				this.offsets[1][7][2] = -3;
				this.offsets[1][8][2] = 0;
				this.offsets[1][9][2] = 0;
				this.offsets[1][10][2] = -1;
				this.offsets[1][11][2] = 0;
				this.offsets[1][0][3] = 3;
				this.offsets[1][1][3] = 4;
				this.offsets[1][2][3] = 4;
				this.offsets[1][3][3] = 4;
				this.offsets[1][4][3] = 4;
				this.offsets[1][5][3] = 4;
				this.offsets[1][6][3] = 4;
				this.offsets[1][7][3] = 4;
				this.offsets[1][8][3] = 3;
				this.offsets[1][9][3] = 3;
				this.offsets[1][0][4] = 3;
				this.offsets[1][1][4] = 3;
				this.offsets[1][2][4] = -6;
				this.offsets[1][3][4] = -16;
				this.offsets[1][4][4] = -26;
				this.offsets[1][5][4] = -33;
				this.offsets[1][6][4] = -34;
				this.offsets[1][7][4] = -4;
				this.offsets[1][8][4] = 0;
				this.offsets[1][9][4] = 3;
				this.offsets[1][0][5] = 0;
				this.offsets[1][0][6] = 0;
				this.offsets[1][1][6] = 4;
				this.offsets[1][2][6] = 5;
				this.offsets[1][0][7] = 6;
				this.offsets[1][1][7] = 29;
				this.offsets[1][2][7] = 0;
				this.offsets[1][3][7] = 0;
				this.offsets[1][0][8] = 9;
				this.offsets[1][1][8] = 0;
				this.offsets[1][0][9] = 0;
				this.offsets[1][1][9] = 0;
				this.offsets[1][2][9] = 0;
				this.offsets[1][0][10] = 0;
				break;
			case 2:
				this.offsets[0][0][0] = 0;
				this.offsets[1][0][0] = 0;
				this.offsets[0][1][0] = -1;
				this.offsets[1][1][0] = 0;
				this.offsets[0][2][0] = -2;
				this.offsets[1][2][0] = 0;
				this.offsets[0][3][0] = -2;
				this.offsets[1][3][0] = 0;
				this.offsets[0][4][0] = -1;
				this.offsets[1][4][0] = 0;
				this.offsets[0][5][0] = 0;
				this.offsets[1][5][0] = 0;
				this.offsets[0][0][1] = 2;
				this.offsets[1][0][1] = -1;
				this.offsets[0][1][1] = 1;
				this.offsets[1][1][1] = -8;
				this.offsets[0][2][1] = 0;
				this.offsets[1][2][1] = -3;
				this.offsets[0][3][1] = -1;
				this.offsets[1][3][1] = -8;
				this.offsets[0][4][1] = 0;
				this.offsets[1][4][1] = 2;
				this.offsets[0][5][1] = 1;
				this.offsets[1][5][1] = -4;
				this.offsets[0][0][2] = -3;
				this.offsets[1][0][2] = -1;
				this.offsets[0][1][2] = 5;
				this.offsets[1][1][2] = -8;
				this.offsets[0][2][2] = 234;
				this.offsets[1][2][2] = -4;
				this.offsets[0][3][2] = 244;
				this.offsets[1][3][2] = -8;
				this.offsets[0][4][2] = 7;
				this.offsets[1][4][2] = -1;
				this.offsets[0][5][2] = 49;
				this.offsets[1][5][2] = -2;
				this.offsets[0][6][2] = 38;
				this.offsets[1][6][2] = 2;
				this.offsets[0][7][2] = 28;
				this.offsets[1][7][2] = 1;
				this.offsets[0][8][2] = 19;
				this.offsets[1][8][2] = 3;
				this.offsets[0][9][2] = 10;
				this.offsets[1][9][2] = -1;
				this.offsets[0][0][3] = -1;
				this.offsets[1][0][3] = -1;
				this.offsets[0][1][3] = 0;
				this.offsets[1][1][3] = -8;
				this.offsets[0][2][3] = 70;
				this.offsets[1][2][3] = -40;
				this.offsets[0][3][3] = 15;
				this.offsets[1][3][3] = -34;
				this.offsets[0][4][3] = 0;
				this.offsets[1][4][3] = -4;
				this.offsets[0][5][3] = 0;
				this.offsets[1][5][3] = -4;
				this.offsets[0][6][3] = 1;
				this.offsets[1][6][3] = 0;
				this.offsets[0][7][3] = 0;
				this.offsets[1][7][3] = -2;
				this.offsets[0][8][3] = 0;
				this.offsets[1][8][3] = 0;
				this.offsets[0][0][4] = 0;
				this.offsets[1][0][4] = 5;
				this.offsets[0][1][4] = 250;
				this.offsets[1][1][4] = 5;
				this.offsets[0][2][4] = 250;
				this.offsets[1][2][4] = 4;
				this.offsets[0][3][4] = 262;
				this.offsets[1][3][4] = 4;
				this.offsets[0][4][4] = 256;
				this.offsets[1][4][4] = 4;
				this.offsets[0][5][4] = 103;
				this.offsets[1][5][4] = 4;
				this.offsets[0][6][4] = 256;
				this.offsets[1][6][4] = 4;
				this.offsets[0][7][4] = 256;
				this.offsets[1][7][4] = 4;
				this.offsets[0][8][4] = 256;
				this.offsets[1][8][4] = 4;
				this.offsets[0][9][4] = 10;
				this.offsets[1][9][4] = 5;
				this.offsets[0][0][5] = 0;
				this.offsets[1][0][5] = 0;
				this.offsets[0][0][6] = 0;
				this.offsets[1][0][6] = 0;
				this.offsets[0][1][6] = 0;
				this.offsets[1][1][6] = 0;
				this.offsets[0][2][6] = 0;
				this.offsets[1][2][6] = 0;
				this.offsets[0][0][7] = 0;
				this.offsets[1][0][7] = 0;
				this.offsets[0][1][7] = 0;
				this.offsets[1][1][7] = 0;
				this.offsets[0][2][7] = 0;
				this.offsets[1][2][7] = 0;
				this.offsets[0][0][7] = 0;
				this.offsets[1][0][7] = 0;
				this.offsets[0][0][8] = 1;
				this.offsets[1][0][8] = 1;
				this.offsets[0][0][9] = 0;
				this.offsets[1][0][9] = -2;
				this.offsets[0][1][9] = -1;
				this.offsets[1][1][9] = 1;
				this.offsets[0][2][9] = -2;
				this.offsets[1][2][9] = -2;
				this.offsets[0][3][9] = -3;
				this.offsets[1][3][9] = 1;
				this.offsets[0][0][10] = -1;
				this.offsets[1][0][10] = -2;
				this.offsets[0][0][11] = -2;
				this.offsets[1][0][11] = -1;
				this.offsets[0][1][11] = 6;
				this.offsets[1][1][11] = -8;
				this.offsets[0][2][11] = 7;
				this.offsets[1][2][11] = 5;
				this.offsets[0][3][11] = 17;
				this.offsets[1][3][11] = 5;
				this.offsets[0][4][11] = 17;
				this.offsets[1][4][11] = 5;
				this.offsets[0][5][11] = 17;
				this.offsets[1][5][11] = 5;
				this.offsets[0][6][11] = 17;
				this.offsets[1][6][11] = 5;
				this.offsets[0][7][11] = 17;
				this.offsets[1][7][11] = 5;
				this.offsets[0][8][11] = 17;
				this.offsets[1][8][11] = 5;
				this.offsets[0][9][11] = 17;
				this.offsets[1][9][11] = 5;
				this.offsets[0][10][11] = 17;
				this.offsets[1][10][11] = 5;
				this.offsets[0][11][11] = 17;
				this.offsets[1][11][11] = 5;
				this.offsets[0][0][12] = 0;
				this.offsets[0][1][12] = 0;
				break;
			case 3:
				this.offsets[0][0][0] = 0;
				this.offsets[1][0][0] = 0;
				this.offsets[0][1][0] = 0;
				this.offsets[1][1][0] = 1;
				this.offsets[0][2][0] = 0;
				this.offsets[1][2][0] = -1;
				this.offsets[0][3][0] = 0;
				this.offsets[1][3][0] = -3;
				this.offsets[0][4][0] = 0;
				this.offsets[1][4][0] = 4;
				this.offsets[0][5][0] = 0;
				this.offsets[1][5][0] = 5;
				this.offsets[0][6][0] = 0;
				this.offsets[1][6][0] = 2;
				this.offsets[0][7][0] = 0;
				this.offsets[1][7][0] = 0;
				this.offsets[0][0][1] = 0;
				this.offsets[1][0][1] = 0;
				this.offsets[0][1][1] = 0;
				this.offsets[1][1][1] = 1;
				this.offsets[0][2][1] = 0;
				this.offsets[1][2][1] = 0;
				this.offsets[0][3][1] = 0;
				this.offsets[1][3][1] = -2;
				this.offsets[0][0][2] = 0;
				this.offsets[1][0][2] = -1;
				this.offsets[0][1][2] = 0;
				this.offsets[1][1][2] = 10;
				this.offsets[0][2][2] = 0;
				this.offsets[1][2][2] = 14;
				this.offsets[0][3][2] = 0;
				this.offsets[1][3][2] = -3;
				this.offsets[0][0][3] = 2;
				this.offsets[1][0][3] = 7;
				this.offsets[0][1][3] = 9;
				this.offsets[1][1][3] = 28;
				this.offsets[0][2][3] = 10;
				this.offsets[1][2][3] = 24;
				this.offsets[0][3][3] = 19;
				this.offsets[1][3][3] = 22;
				this.offsets[0][4][3] = 2;
				this.offsets[1][4][3] = 3;
				this.offsets[0][0][4] = 0;
				this.offsets[1][0][4] = 4;
				this.offsets[0][1][4] = 51;
				this.offsets[1][1][4] = 5;
				this.offsets[0][2][4] = 45;
				this.offsets[1][2][4] = 4;
				this.offsets[0][3][4] = 277;
				this.offsets[1][3][4] = 2;
				this.offsets[0][4][4] = 280;
				this.offsets[1][4][4] = 4;
				this.offsets[0][5][4] = 45;
				this.offsets[1][5][4] = 5;
				this.offsets[0][6][4] = 42;
				this.offsets[1][6][4] = 4;
				this.offsets[0][7][4] = 277;
				this.offsets[1][7][4] = 2;
				this.offsets[0][8][4] = 280;
				this.offsets[1][8][4] = 4;
				this.offsets[0][9][4] = 45;
				this.offsets[1][9][4] = 5;
				this.offsets[0][10][4] = 42;
				this.offsets[1][10][4] = 4;
				this.offsets[0][11][4] = 282;
				this.offsets[1][11][4] = 2;
				this.offsets[0][12][4] = 277;
				this.offsets[1][12][4] = 4;
				this.offsets[0][13][4] = 45;
				this.offsets[1][13][4] = 5;
				this.offsets[0][14][4] = 40;
				this.offsets[1][14][4] = 4;
				this.offsets[0][15][4] = -3;
				this.offsets[1][15][4] = 0;
				this.offsets[0][0][5] = 1;
				this.offsets[1][0][5] = -1;
				this.offsets[0][0][6] = -5;
				this.offsets[1][0][6] = 0;
				this.offsets[0][1][6] = -5;
				this.offsets[1][1][6] = 0;
				this.offsets[0][2][6] = -5;
				this.offsets[1][2][6] = 1;
				this.offsets[0][0][7] = 0;
				this.offsets[1][0][7] = 3;
				this.offsets[0][1][7] = 0;
				this.offsets[1][1][7] = 3;
				this.offsets[0][2][7] = 0;
				this.offsets[1][2][7] = 0;
				this.offsets[0][3][7] = 0;
				this.offsets[1][3][7] = 0;
				this.offsets[0][0][8] = 0;
				this.offsets[1][0][8] = -5;
				this.offsets[0][0][9] = 0;
				this.offsets[1][0][9] = -13;
				this.offsets[0][1][9] = 0;
				this.offsets[1][1][9] = -1;
				this.offsets[0][2][9] = 0;
				this.offsets[1][2][9] = -13;
				this.offsets[0][3][9] = 0;
				this.offsets[1][3][9] = -1;
				this.offsets[0][0][10] = 0;
				this.offsets[1][0][10] = -3;
				this.offsets[0][0][11] = 1;
				this.offsets[1][0][11] = 10;
				this.offsets[0][1][11] = 18;
				this.offsets[1][1][11] = 29;
				this.offsets[0][2][11] = 29;
				this.offsets[1][2][11] = 28;
				this.offsets[0][3][11] = 38;
				this.offsets[1][3][11] = 29;
				this.offsets[0][4][11] = 41;
				this.offsets[1][4][11] = 10;
				this.offsets[0][5][11] = 40;
				this.offsets[1][5][11] = 1;
				this.offsets[0][6][11] = 40;
				this.offsets[1][6][11] = 0;
				this.offsets[0][7][11] = 41;
				this.offsets[1][7][11] = 10;
				this.offsets[0][8][11] = 38;
				this.offsets[1][8][11] = 29;
				this.offsets[0][9][11] = 29;
				this.offsets[1][9][11] = 28;
				this.offsets[0][10][11] = 18;
				this.offsets[1][10][11] = 29;
				this.offsets[0][11][11] = 1;
				this.offsets[1][11][11] = 10;
				this.offsets[0][12][11] = 0;
				this.offsets[1][12][11] = 0;
				this.offsets[0][13][11] = 0;
				this.offsets[1][13][11] = 0;
				break;
			default:
				break;
			}
		} else {
			// Used for mode 0 and whenever mirrored is false; in mode 0 paint reads only the x
			// entries, since its y ignores the table.
			switch(type) {
			case 0:
				this.offsets[0][0][0] = 0;
				this.offsets[1][0][0] = 0;
				this.offsets[0][1][0] = -2;
				this.offsets[1][1][0] = 0;
				this.offsets[0][2][0] = 0;
				this.offsets[1][2][0] = 1;
				this.offsets[0][3][0] = 3;
				this.offsets[1][3][0] = 3;
				this.offsets[0][4][0] = 3;
				this.offsets[1][4][0] = -1;
				this.offsets[0][0][1] = 9;
				this.offsets[1][0][1] = 0;
				this.offsets[0][1][1] = 16;
				this.offsets[1][1][1] = 0;
				this.offsets[0][2][1] = 9;
				this.offsets[1][2][1] = 1;
				this.offsets[0][3][1] = 9;
				this.offsets[1][3][1] = 3;
				this.offsets[0][4][1] = 17;
				this.offsets[1][4][1] = -1;
				this.offsets[0][5][1] = -45;
				this.offsets[1][5][1] = 4;
				this.offsets[0][6][1] = -39;
				this.offsets[1][6][1] = 3;
				this.offsets[0][7][1] = -33;
				this.offsets[1][7][1] = 1;
				this.offsets[0][8][1] = -13;
				this.offsets[1][8][1] = 3;
				this.offsets[0][9][1] = 8;
				this.offsets[1][9][1] = -1;
				this.offsets[0][0][2] = 4;
				this.offsets[1][0][2] = 0;
				this.offsets[0][1][2] = 4;
				this.offsets[1][1][2] = 0;
				this.offsets[0][2][2] = 7;
				this.offsets[1][2][2] = 1;
				this.offsets[0][3][2] = 25;
				this.offsets[1][3][2] = 3;
				this.offsets[0][4][2] = -28;
				this.offsets[1][4][2] = 14;
				this.offsets[0][5][2] = -31;
				this.offsets[1][5][2] = 15;
				this.offsets[0][6][2] = -61;
				this.offsets[1][6][2] = 15;
				this.offsets[0][7][2] = -71;
				this.offsets[1][7][2] = 16;
				this.offsets[0][8][2] = -31;
				this.offsets[1][8][2] = 15;
				this.offsets[0][9][2] = -28;
				this.offsets[1][9][2] = 18;
				this.offsets[0][10][2] = 25;
				this.offsets[1][10][2] = 3;
				this.offsets[0][11][2] = 7;
				this.offsets[1][11][2] = 1;
				this.offsets[0][12][2] = 4;
				this.offsets[1][12][2] = 0;
				this.offsets[0][13][2] = 4;
				this.offsets[1][13][2] = 0;
				this.offsets[0][0][3] = 4;
				this.offsets[1][0][3] = 0;
				this.offsets[0][1][3] = 16;
				this.offsets[1][1][3] = 4;
				this.offsets[0][2][3] = -23;
				this.offsets[1][2][3] = 4;
				this.offsets[0][3][3] = -43;
				this.offsets[1][3][3] = 6;
				this.offsets[0][4][3] = -41;
				this.offsets[1][4][3] = 7;
				this.offsets[0][5][3] = -56;
				this.offsets[1][5][3] = 3;
				this.offsets[0][6][3] = -55;
				this.offsets[1][6][3] = 4;
				this.offsets[0][7][3] = -63;
				this.offsets[1][7][3] = 4;
				this.offsets[0][8][3] = -41;
				this.offsets[1][8][3] = 5;
				this.offsets[0][9][3] = -36;
				this.offsets[1][9][3] = 7;
				this.offsets[0][10][3] = -19;
				this.offsets[1][10][3] = 3;
				this.offsets[0][11][3] = 17;
				this.offsets[1][11][3] = 4;
				this.offsets[0][12][3] = 4;
				this.offsets[1][12][3] = 4;
				this.offsets[0][0][4] = 6;
				this.offsets[1][0][4] = 0;
				this.offsets[0][1][4] = -16;
				this.offsets[1][1][4] = 0;
				this.offsets[0][2][4] = -55;
				this.offsets[1][2][4] = 3;
				this.offsets[0][3][4] = -23;
				this.offsets[1][3][4] = 14;
				this.offsets[0][4][4] = -77;
				this.offsets[1][4][4] = 15;
				this.offsets[0][5][4] = -2;
				this.offsets[1][5][4] = 16;
				this.offsets[0][6][4] = -55;
				this.offsets[1][6][4] = 12;
				this.offsets[0][7][4] = -26;
				this.offsets[1][7][4] = 18;
				this.offsets[0][8][4] = -68;
				this.offsets[1][8][4] = 7;
				this.offsets[0][9][4] = -28;
				this.offsets[1][9][4] = 13;
				this.offsets[0][10][4] = -52;
				this.offsets[1][10][4] = 1;
				this.offsets[0][11][4] = -17;
				this.offsets[1][11][4] = 8;
				this.offsets[0][12][4] = 6;
				this.offsets[1][12][4] = 1;
				this.offsets[0][0][5] = 0;
				this.offsets[1][0][5] = 0;
				this.offsets[0][0][6] = 0;
				this.offsets[1][0][6] = 0;
				this.offsets[0][1][6] = 0;
				this.offsets[1][1][6] = 0;
				this.offsets[0][2][6] = 0;
				this.offsets[1][2][6] = 0;
				this.offsets[0][0][7] = 0;
				this.offsets[1][0][7] = 0;
				this.offsets[0][1][7] = 0;
				this.offsets[1][1][7] = 0;
				this.offsets[0][2][7] = 0;
				this.offsets[1][2][7] = 0;
				this.offsets[0][3][7] = 0;
				this.offsets[1][3][7] = 0;
				break;
			case 1:
				this.offsets[0][0][0] = 0;
				this.offsets[0][1][0] = 1;
				this.offsets[0][2][0] = 2;
				this.offsets[0][3][0] = 0;
				this.offsets[0][4][0] = -2;
				this.offsets[0][0][1] = -2;
				this.offsets[0][1][1] = -7;
				this.offsets[0][2][1] = -5;
				this.offsets[0][3][1] = -3;
				this.offsets[0][4][1] = -17;
				this.offsets[0][5][1] = -32;
				this.offsets[0][6][1] = -46;
				this.offsets[0][7][1] = -47;
				this.offsets[0][8][1] = -48;
				this.offsets[0][9][1] = -46;
				this.offsets[0][10][1] = -3;
				this.offsets[0][11][1] = -2;
				this.offsets[0][0][2] = -2;
				this.offsets[0][1][2] = -7;
				this.offsets[0][2][2] = -5;
				this.offsets[0][3][2] = 6;
				this.offsets[0][4][2] = -34;
				this.offsets[0][5][2] = -44;
				this.offsets[0][6][2] = -47;
				this.offsets[0][7][2] = -41;
				this.offsets[0][8][2] = -35;
				this.offsets[0][9][2] = -25;
				this.offsets[0][10][2] = -10;
				this.offsets[0][11][2] = 0;
				this.offsets[0][0][3] = -70;
				this.offsets[0][1][3] = -70;
				this.offsets[0][2][3] = -70;
				this.offsets[0][3][3] = -74;
				this.offsets[0][4][3] = -74;
				this.offsets[0][5][3] = -72;
				this.offsets[0][6][3] = -72;
				this.offsets[0][7][3] = -72;
				this.offsets[0][8][3] = -69;
				this.offsets[0][9][3] = 2;
				this.offsets[0][0][4] = 7;
				this.offsets[0][1][4] = 0;
				this.offsets[0][2][4] = -86;
				this.offsets[0][3][4] = -86;
				this.offsets[0][4][4] = -86;
				this.offsets[0][5][4] = -86;
				this.offsets[0][6][4] = -86;
				this.offsets[0][7][4] = -86;
				this.offsets[0][8][4] = -86;
				this.offsets[0][9][4] = 7;
				this.offsets[0][0][5] = 3;
				this.offsets[0][0][6] = 4;
				this.offsets[0][1][6] = 4;
				this.offsets[0][2][6] = 4;
				this.offsets[0][0][7] = 5;
				this.offsets[0][1][7] = 7;
				this.offsets[0][2][7] = 6;
				this.offsets[0][3][7] = 4;
				this.offsets[0][0][8] = 5;
				this.offsets[0][1][8] = 3;
				this.offsets[0][0][9] = 4;
				this.offsets[0][1][9] = 5;
				this.offsets[0][2][9] = 6;
				this.offsets[0][0][10] = 6;
				this.offsets[1][0][1] = 0;
				this.offsets[1][1][1] = 0;
				this.offsets[1][2][1] = 0;
				this.offsets[1][3][1] = -1;
				this.offsets[1][4][1] = 0;
				this.offsets[1][5][1] = 0;
				this.offsets[1][6][1] = 0;
				this.offsets[1][7][1] = -1;
				this.offsets[1][8][1] = -1;
				this.offsets[1][9][1] = -1;
				this.offsets[1][10][1] = -1;
				this.offsets[1][11][1] = -2;
				this.offsets[1][12][1] = -2;
				this.offsets[1][13][1] = -2;
				this.offsets[1][14][1] = -2;
				this.offsets[1][15][1] = -1;
				this.offsets[1][16][1] = 0;
				this.offsets[1][0][2] = 0;
				this.offsets[1][1][2] = 0;
				this.offsets[1][2][2] = -1;
				this.offsets[1][3][2] = 0;
				this.offsets[1][4][2] = 0;
				this.offsets[1][5][2] = 1;
				this.offsets[1][6][2] = 0;
				this.offsets[1][7][2] = -3;
				this.offsets[1][8][2] = 0;
				this.offsets[1][9][2] = 0;
				this.offsets[1][10][2] = -1;
				this.offsets[1][11][2] = 0;
				this.offsets[1][0][3] = 3;
				this.offsets[1][1][3] = 4;
				this.offsets[1][2][3] = 4;
				this.offsets[1][3][3] = 4;
				this.offsets[1][4][3] = 4;
				this.offsets[1][5][3] = 4;
				this.offsets[1][6][3] = 4;
				this.offsets[1][7][3] = 4;
				this.offsets[1][8][3] = 3;
				this.offsets[1][9][3] = 3;
				this.offsets[1][0][4] = 3;
				this.offsets[1][1][4] = 3;
				this.offsets[1][2][4] = -6;
				this.offsets[1][3][4] = -16;
				this.offsets[1][4][4] = -26;
				this.offsets[1][5][4] = -33;
				this.offsets[1][6][4] = -34;
				this.offsets[1][7][4] = -4;
				this.offsets[1][8][4] = 0;
				this.offsets[1][9][4] = 3;
				this.offsets[1][0][5] = 0;
				this.offsets[1][0][6] = 0;
				this.offsets[1][1][6] = 4;
				this.offsets[1][2][6] = 5;
				this.offsets[1][0][7] = 6;
				this.offsets[1][1][7] = 29;
				this.offsets[1][2][7] = 0;
				this.offsets[1][3][7] = 0;
				this.offsets[1][0][8] = 9;
				this.offsets[1][1][8] = 0;
				this.offsets[1][0][9] = 0;
				this.offsets[1][1][9] = 0;
				this.offsets[1][2][9] = 0;
				this.offsets[1][0][10] = 0;
				break;
			case 2:
				this.offsets[0][0][0] = 0;
				this.offsets[1][0][0] = 0;
				this.offsets[0][1][0] = 0;
				this.offsets[1][1][0] = 0;
				this.offsets[0][2][0] = 1;
				this.offsets[1][2][0] = 0;
				this.offsets[0][3][0] = 3;
				this.offsets[1][3][0] = 0;
				this.offsets[0][4][0] = 1;
				this.offsets[1][4][0] = 0;
				this.offsets[0][5][0] = -2;
				this.offsets[1][5][0] = 0;
				this.offsets[0][0][1] = 12;
				this.offsets[1][0][1] = -1;
				this.offsets[0][1][1] = -34;
				this.offsets[1][1][1] = -8;
				this.offsets[0][2][1] = -38;
				this.offsets[1][2][1] = -3;
				this.offsets[0][3][1] = -34;
				this.offsets[1][3][1] = -8;
				this.offsets[0][4][1] = -1;
				this.offsets[1][4][1] = 2;
				this.offsets[0][5][1] = 3;
				this.offsets[1][5][1] = -4;
				this.offsets[0][0][2] = 16;
				this.offsets[1][0][2] = -1;
				this.offsets[0][1][2] = -17;
				this.offsets[1][1][2] = -8;
				this.offsets[0][2][2] = -69;
				this.offsets[1][2][2] = -4;
				this.offsets[0][3][2] = -57;
				this.offsets[1][3][2] = -8;
				this.offsets[0][4][2] = -46;
				this.offsets[1][4][2] = -1;
				this.offsets[0][5][2] = -50;
				this.offsets[1][5][2] = -2;
				this.offsets[0][6][2] = -39;
				this.offsets[1][6][2] = 2;
				this.offsets[0][7][2] = -27;
				this.offsets[1][7][2] = 1;
				this.offsets[0][8][2] = -19;
				this.offsets[1][8][2] = 3;
				this.offsets[0][9][2] = -12;
				this.offsets[1][9][2] = -1;
				this.offsets[0][0][3] = 14;
				this.offsets[1][0][3] = -1;
				this.offsets[0][1][3] = 3;
				this.offsets[1][1][3] = -8;
				this.offsets[0][2][3] = -76;
				this.offsets[1][2][3] = -40;
				this.offsets[0][3][3] = -61;
				this.offsets[1][3][3] = -34;
				this.offsets[0][4][3] = 1;
				this.offsets[1][4][3] = -4;
				this.offsets[0][5][3] = 13;
				this.offsets[1][5][3] = -4;
				this.offsets[0][6][3] = 5;
				this.offsets[1][6][3] = 0;
				this.offsets[0][7][3] = 9;
				this.offsets[1][7][3] = -2;
				this.offsets[0][0][4] = -54;
				this.offsets[1][0][4] = 5;
				this.offsets[0][1][4] = -59;
				this.offsets[1][1][4] = 5;
				this.offsets[0][2][4] = -77;
				this.offsets[1][2][4] = 5;
				this.offsets[0][3][4] = -71;
				this.offsets[1][3][4] = 5;
				this.offsets[0][4][4] = -77;
				this.offsets[1][4][4] = 5;
				this.offsets[0][5][4] = -71;
				this.offsets[1][5][4] = 5;
				this.offsets[0][6][4] = -77;
				this.offsets[1][6][4] = 5;
				this.offsets[0][7][4] = -71;
				this.offsets[1][7][4] = 5;
				this.offsets[0][8][4] = -77;
				this.offsets[1][8][4] = 5;
				this.offsets[0][9][4] = -59;
				this.offsets[1][9][4] = 5;
				this.offsets[0][0][5] = 0;
				this.offsets[1][0][5] = 0;
				this.offsets[0][0][6] = 0;
				this.offsets[1][0][6] = 0;
				this.offsets[0][1][6] = 0;
				this.offsets[1][1][6] = 0;
				this.offsets[0][2][6] = 0;
				this.offsets[1][2][6] = 0;
				this.offsets[0][0][7] = 0;
				this.offsets[1][0][7] = 0;
				this.offsets[0][1][7] = 0;
				this.offsets[1][1][7] = 0;
				this.offsets[0][2][7] = 0;
				this.offsets[1][2][7] = 0;
				this.offsets[0][0][7] = 0;
				this.offsets[1][0][7] = 0;
				this.offsets[0][0][8] = 3;
				this.offsets[1][0][8] = 1;
				this.offsets[0][0][9] = 4;
				this.offsets[1][0][9] = -2;
				this.offsets[0][1][9] = 5;
				this.offsets[1][1][9] = 1;
				this.offsets[0][2][9] = 6;
				this.offsets[1][2][9] = -2;
				this.offsets[0][3][9] = 7;
				this.offsets[1][3][9] = 1;
				this.offsets[0][0][10] = 5;
				this.offsets[1][0][10] = -2;
				break;
			case 3:
				this.offsets[0][0][0] = 0;
				this.offsets[1][0][0] = 0;
				this.offsets[0][1][0] = 0;
				this.offsets[1][1][0] = 1;
				this.offsets[0][2][0] = 1;
				this.offsets[1][2][0] = -1;
				this.offsets[0][3][0] = 1;
				this.offsets[1][3][0] = -3;
				this.offsets[0][4][0] = 1;
				this.offsets[1][4][0] = 4;
				this.offsets[0][5][0] = 1;
				this.offsets[1][5][0] = 5;
				this.offsets[0][6][0] = 1;
				this.offsets[1][6][0] = 2;
				this.offsets[0][7][0] = 1;
				this.offsets[1][7][0] = 0;
				this.offsets[0][0][1] = -47;
				this.offsets[1][0][1] = 0;
				this.offsets[0][1][1] = -50;
				this.offsets[1][1][1] = 1;
				this.offsets[0][2][1] = -31;
				this.offsets[1][2][1] = 0;
				this.offsets[0][3][1] = -9;
				this.offsets[1][3][1] = -2;
				this.offsets[0][0][2] = 2;
				this.offsets[1][0][2] = -1;
				this.offsets[0][1][2] = -38;
				this.offsets[1][1][2] = 10;
				this.offsets[0][2][2] = 4;
				this.offsets[1][2][2] = 14;
				this.offsets[0][3][2] = 1;
				this.offsets[1][3][2] = -3;
				this.offsets[0][0][3] = 1;
				this.offsets[1][0][3] = 7;
				this.offsets[0][1][3] = -9;
				this.offsets[1][1][3] = 28;
				this.offsets[0][2][3] = -19;
				this.offsets[1][2][3] = 24;
				this.offsets[0][3][3] = -51;
				this.offsets[1][3][3] = 22;
				this.offsets[0][4][3] = 1;
				this.offsets[1][4][3] = 3;
				this.offsets[0][0][4] = 1;
				this.offsets[1][0][4] = 4;
				this.offsets[0][1][4] = -84;
				this.offsets[1][1][4] = 5;
				this.offsets[0][2][4] = -84;
				this.offsets[1][2][4] = 4;
				this.offsets[0][3][4] = -84;
				this.offsets[1][3][4] = 2;
				this.offsets[0][4][4] = -84;
				this.offsets[1][4][4] = 4;
				this.offsets[0][5][4] = -84;
				this.offsets[1][5][4] = 5;
				this.offsets[0][6][4] = -84;
				this.offsets[1][6][4] = 4;
				this.offsets[0][7][4] = -84;
				this.offsets[1][7][4] = 2;
				this.offsets[0][8][4] = -84;
				this.offsets[1][8][4] = 4;
				this.offsets[0][9][4] = -84;
				this.offsets[1][9][4] = 5;
				this.offsets[0][10][4] = -84;
				this.offsets[1][10][4] = 4;
				this.offsets[0][11][4] = -84;
				this.offsets[1][11][4] = 2;
				this.offsets[0][12][4] = -84;
				this.offsets[1][12][4] = 4;
				this.offsets[0][13][4] = -84;
				this.offsets[1][13][4] = 5;
				this.offsets[0][14][4] = -84;
				this.offsets[1][14][4] = 4;
				this.offsets[0][15][4] = 1;
				this.offsets[1][15][4] = 0;
				this.offsets[0][0][5] = 1;
				this.offsets[1][0][5] = -1;
				this.offsets[0][0][6] = -5;
				this.offsets[1][0][6] = 0;
				this.offsets[0][1][6] = -5;
				this.offsets[1][1][6] = 0;
				this.offsets[0][2][6] = -5;
				this.offsets[1][2][6] = 1;
				this.offsets[0][0][7] = 0;
				this.offsets[1][0][7] = 0;
				this.offsets[0][1][7] = 0;
				this.offsets[1][1][7] = 0;
				this.offsets[0][2][7] = 1;
				this.offsets[1][2][7] = 0;
				this.offsets[0][3][7] = 1;
				this.offsets[1][3][7] = 0;
				this.offsets[0][0][8] = -4;
				this.offsets[1][0][8] = -5;
				this.offsets[0][0][9] = -4;
				this.offsets[1][0][9] = -13;
				this.offsets[0][1][9] = -4;
				this.offsets[1][1][9] = -1;
				this.offsets[0][2][9] = -4;
				this.offsets[1][2][9] = -13;
				this.offsets[0][3][9] = -4;
				this.offsets[1][3][9] = -1;
				this.offsets[0][0][10] = 1;
				this.offsets[1][0][10] = -3;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Number of bytes load reads from the tile table resource, chosen by type.
	 */
	int size;
	boolean loaded;
	/**
	 * Indexed [axis][frame][state], so paint needs frame below 17 and state below 13; short holds
	 * entries beyond byte range such as 270.
	 */
	short[][][] offsets = new short[2][17][13];
	/**
	 * Selects the animation through animPointers and the last index of offsets; advance changes it
	 * and startFrame reads it.
	 */
	byte state = 0;
	/**
	 * Index in anims of the current frame's part-count byte; its parts follow in groups of three.
	 */
	int frameOffset;
	/**
	 * Index in anims of the following frame's part-count byte, kept one frame ahead by advance.
	 */
	int nextFrameOffset;
	byte numFrames;
	byte frame;
	int x;
	int y;
	/**
	 * Set to one second after startExplosion runs.
	 */
	long deadline;
	/**
	 * Lowest sheet coordinates found by paint's first pass; they start at 0 each paint.
	 */
	byte minX;
	byte minY;
	/**
	 * Frame extent from paint's first pass; the mirrored branch and computeHalfWidth read it.
	 */
	byte width;
	byte height;
	Image image = null;
	/**
	 * Whole sheet with TRANS_MIRROR, created by load only when mirrored holds after the mode
	 * check.
	 */
	Sprite sprite = null;
	Sprite explosion;
	byte channelX;
	/**
	 * Vertical draw position computed by paint for every mode except 4, kept between paints for
	 * mode 2.
	 */
	byte channelY;
	/**
	 * Index in anims of each animation's frame-count byte, one entry per animation.
	 */
	int[] animPointers;
	/**
	 * Tile records read from the .dat resource, four bytes per tile after a leading byte.
	 */
	byte[] data;
	/**
	 * Copy of the animation file: count byte, then for each animation a frame count and for each
	 * frame a part count followed by three bytes per part.
	 */
	byte[] anims;
	/**
	 * Selects the screen bases in paint and, at value 0, cancels mirroring in load.
	 */
	int mode = 0;
	int halfWidth = 0;
	byte type;
	/**
	 * 0 after an animation returns to state 0, 1 to 3 for the state ranges set in startFrame, and
	 * 4 once startExplosion runs.
	 */
	byte phase = 0;
	boolean mirrored;
	/**
	 * When set, advance keeps repeating state 6 instead of moving on to 7.
	 */
	boolean looping;
}
