/*
 * Runs scripted actors. A shared block of bytecode is loaded from a resource file, and each
 * ScriptedActor interprets it from its own program counter. updateActors gives every live actor
 * that is persistent, newly spawned or near the view one run per frame, until the actor yields or
 * ends. Scripts move actors in fixed-point coordinates against the level's tile flags, steer the
 * camera, spawn and kill actors, read keys, load levels and sprite sets, and read and write a
 * small save record. Drawing goes through three DrawLists: actors fill the back list, updateActors
 * swaps it to the front, and renderAll swaps the front into the graphics slot and draws it. load
 * must run first, because it creates the actor array and the draw lists that both static entry
 * points use.
 */
package unnamed;

import MyGame.CGame;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class ScriptedActor extends Level {
	/**
	 * Bytecode of the current script block, shared by all actors; each actor's pc indexes into it,
	 * and extended opcode 16 can also write into it.
	 */
	public static byte[] scriptData;
	/**
	 * High-water mark of used slots in actors; slots below it can be null after an actor ends or
	 * dies, and only ext opcode 1 reuses them.
	 */
	public static int actorCount;
	public static ScriptedActor[] actors;

	/**
	 * Sprite sheet that supplies frame geometry for setFrame and images for drawing; ext opcode 2
	 * replaces it when the sprite set name's hash changes.
	 */
	private static SpriteSheet frameSet;
	/**
	 * Capacity of the actors array, taken from the script block header as a signed byte plus 100;
	 * spawning stops one slot short of it.
	 */
	private static int actorLimit;
	private static String levelName;
	private static String baseLevelName;
	private static String spriteSetName;
	/**
	 * Cache keys for what is loaded: 0 is the script block index, 1 the level name hash, 2 the
	 * base level name hash, 3 the sprite set name hash; -1 means nothing is loaded, so the next
	 * ext opcode 2 reloads that part.
	 */
	private static int[] loadedKeys;
	private static TextFont font;
	private static int firstFontFrame;
	/**
	 * Three lists rotated by index so updateActors can fill one while renderAll draws another.
	 */
	private static DrawList[] drawQueues;
	private static int frontQueue;
	private static int backQueue;
	private static int graphicsQueue;

	/**
	 * Global script variables 0 to 19, shared by every actor.
	 */
	public static int[] registers = new int[20];
	/**
	 * Save record image; ext opcodes 40 and 41 treat it as little-endian 16-bit slots, slot n at
	 * bytes 2n and 2n+1.
	 */
	public static byte[] recordData = new byte[200];
	public static Random random = new Random();

	/**
	 * The decoded instruction stays in these fields between calls, because while waitCount is
	 * nonzero runScript skips the fetch and executes the same opcode again.
	 */
	private int opcode;
	private int opcodeClass;
	private boolean variableOperands;

	/**
	 * Set on another actor by ext opcode 10; updateActors frees the slot on its next pass instead
	 * of running the actor.
	 */
	public boolean dead;

	private int pc;
	/**
	 * Result flag written by tests and probes and read by the conditional prefixes in runScript.
	 */
	private int condition;
	/**
	 * A single mark set by opcode 13 and returned to by opcode 14; setting it again overwrites the
	 * old mark.
	 */
	private int callReturn;
	private int loopIndex;
	/**
	 * Frames left for the timed animation of opcode 19; while nonzero, the next call does not
	 * fetch a new instruction.
	 */
	private int waitCount;
	private int repeatCount;
	private int jumpTarget;

	private int frameIndex;
	public int pixelX;
	public int pixelY;
	/**
	 * Position in fixed point with 7 fractional bits, so the pixel value is fixedX >> 7.
	 */
	public int fixedX;
	public int fixedY;
	/**
	 * Bounding box in pixels, recomputed by setFrame from sprite offsets and shifted by moveBy.
	 */
	public int left;
	public int right;
	public int top;
	public int bottom;
	private int frameWidth;
	private int frameHeight;
	private int screenX;
	private int screenY;

	/**
	 * Pixel row at which the flat-ground snap of ext opcode 7 last ran; -1 forces it to run again.
	 */
	private int lastScreenY;
	/**
	 * tileType equals cachedTileType unless the actor is on the bottom pixel row of its tile,
	 * where it holds the tile below, so ground tests see the floor.
	 */
	private int tileType;
	private int cachedTileType;
	/**
	 * Offset inside the tile and tile coordinates, kept in step with pixelX and pixelY by moveBy
	 * and by opcodes 4 and 5.
	 */
	private int subTileX;
	private int subTileY;
	private int tileX2;
	private int tileY2;
	/**
	 * Actor variables; indices 20 and up below 50 address this array from its start, and other
	 * actors reach it through indices 50 and up when this actor is their target.
	 */
	private int[] locals = new int[25];

	/**
	 * Index into actors of the actor chosen by an overlap scan, a spawn or ext opcode 33; -1 means
	 * none, and reads then give 0 while writes are dropped.
	 */
	private int target;
	/**
	 * A persistent actor runs every frame wherever it is; otherwise updateActors runs it only near
	 * the view.
	 */
	private boolean persistent;
	/**
	 * 0 means world coordinates with camera culling; other values place the actor on a
	 * screen-relative grid set up by ext opcode 19.
	 */
	private int anchorMode;
	private int tileWidth2;
	private int tileHeight2;
	private int offsetX;
	private int offsetY;
	/**
	 * Start point of the overlap scan of opcode 8; it advances each time, so repeated scans rotate
	 * through the actors.
	 */
	private int scanIndex;

	/**
	 * Operand byte count of each primary opcode, used to step over an instruction whose
	 * conditional prefix fails; opcode 4, for example, takes two shorts, so 4 bytes.
	 */
	public static final byte[] operandSizes = { 0, 1, 0, 1, 4, 4, 2, 4, 1, 1, 2, 2, 2, 0, 0, 3, 3, 3, 2, 4, 2, 4, 2, 0, 2,
			2, 2, 2, 2, 2, 1 };

	/**
	 * A new actor starts at pc with no target and a grid equal to the level's tile size.
	 * frameIndex starts at 0, so a first setFrame(0) returns early and leaves the bounding box at
	 * zero.
	 */
	public ScriptedActor(int pc) {
		this.pc = pc;
		condition = 0;
		loopIndex = 0;
		frameIndex = 0;
		dead = false;
		target = -1;
		persistent = false;
		pixelX = 0;
		pixelY = 0;
		tileWidth2 = Level.tileWidth;
		tileHeight2 = Level.tileHeight;
		offsetX = 0;
		offsetY = 0;
		scanIndex = 0;
	}

	/**
	 * Loads script block 0 and creates the root actor at pc 0, the font, the cache keys and the
	 * three draw lists. It then runs one update pass and marks the canvas loaded. It returns false
	 * only when the scripts cannot be read, and it sets no other state in that case.
	 */
	public static boolean load(String name) {
		if (!loadScripts(0)) {
			return false;
		}
		actorCount = 0;
		Level.scrollX = 0;
		Level.scrollY = 0;
		actors = new ScriptedActor[actorLimit];
		actors[actorCount++] = new ScriptedActor(0);
		font = new TextFont();
		loadedKeys = new int[4];
		for (int i = 0; i < 4; i++) {
			loadedKeys[i] = -1;
		}
		drawQueues = new DrawList[3];
		for (int i = 0; i < 3; i++) {
			drawQueues[i] = new DrawList();
		}
		frontQueue = 0;
		backQueue = 1;
		graphicsQueue = 2;
		updateActors();
		GameCanvas.loaded = true;
		return true;
	}

	/**
	 * Indices 0 to 4 select entries in allscripts1 and 5 and up select allscripts2 with 5
	 * subtracted, so index 7 reads entry 2 of file 2.
	 */
	public static boolean loadScripts(int offset) {
		System.gc();
		int fileNum = 1;
		if (offset > 4) {
			fileNum++;
			offset -= 5;
		}
		InputStream stream;
		if ((stream = Level.gameClass.getResourceAsStream("/allscripts" + fileNum + ".bin")) == null) {
			System.err.println("getRessourceAsStream() failed.");
			return false;
		}
		try {
			// the file starts with a table of little-endian offsets, one per script block
			stream.skip(offset * 2);
			byte offsetLow = (byte) stream.read();
			stream.skip(((byte) stream.read() << 8 | offsetLow & 0xFF) - 2 - offset * 2);
			byte sizeLow = (byte) stream.read();
			int dataSize = (byte) stream.read() << 8 | sizeLow & 0xFF;
			// The header byte is read as a signed value before 100 is added.
			actorLimit = (byte) stream.read() + 100;
			scriptData = new byte[dataSize];
			for (int i = 0; i < dataSize; i++) {
				scriptData[i] = (byte) stream.read();
			}
			stream.close();
			stream = null;
		} catch (IOException ex) {
			System.err.println("reading script data failed.");
			return false;
		}
		System.gc();
		return true;
	}

	/**
	 * Clears the first 30 entries of the three key arrays, so no earlier press, hold or release
	 * triggers a key test.
	 */
	public static void clearFlags() {
		for (int i = 0; i < 30; i++) {
			GameCanvas.keyReleased[i] = 0;
			GameCanvas.keyState[i] = 0;
			GameCanvas.keyHeld[i] = 0;
		}
	}

	/**
	 * Does nothing while the canvas is hidden. Dead actors are freed without running. A freshly
	 * spawned actor (pixelX of -1) always runs, as does a persistent one; the rest run only inside
	 * the scrolled view widened by the level margins. A true result from runScript frees the slot.
	 * The final swap hands the just-filled list to renderAll.
	 */
	public static void updateActors() {
		if (GameCanvas.hidden) {
			return;
		}
		drawQueues[backQueue].clear();
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null) {
				if (actors[i].dead) {
					actors[i] = null;
				} else if ((actors[i].persistent || actors[i].pixelX == -1 || actors[i].pixelX >= Level.scrollX
						- Level.marginX && actors[i].pixelX <= Level.scrollX + Level.screenWidth + Level.marginX
						&& actors[i].pixelY >= Level.scrollY - Level.marginY
						&& actors[i].pixelY <= Level.scrollY + Level.screenHeight + Level.marginY)
						&& actors[i].runScript()) {
					actors[i] = null;
				}
			}
		}
		int swap = frontQueue;
		frontQueue = backQueue;
		backQueue = swap;
	}

	public static void setGameClass(Class cls) {
		Level.gameClass = cls;
	}

	/**
	 * The operand is a signed byte; in variable mode it is taken as a variable index and replaced
	 * by that variable's value.
	 */
	private int readScriptByte() {
		byte value = scriptData[pc++];
		if (variableOperands) {
			return readVariable(value);
		}
		return value;
	}

	/**
	 * Reads a little-endian signed 16-bit operand; the high byte keeps its sign and the low byte
	 * is masked.
	 */
	private int readScriptShort() {
		int value = scriptData[pc + 1] << 8 | scriptData[pc] & 0xFF;
		pc += 2;
		if (variableOperands) {
			return readVariable(value);
		}
		return value;
	}

	/**
	 * The first byte is always taken as a character before any terminator test, so a string must
	 * hold at least one character; pc ends just past the zero byte.
	 */
	private String readScriptString() {
		StringBuffer buffer = new StringBuffer();
		do {
			buffer.append((char) scriptData[pc++]);
		} while (scriptData[pc] != 0);
		pc++;
		return buffer.toString();
	}

	// 0-19: global registers, 20-49: own locals, 50 and up: locals of the current target
	private int readVariable(int index) {
		if (index < 20) {
			return registers[index];
		}
		// With no target, reads of indices 50 and up give 0.
		if (index >= 50) {
			if (target == -1) {
				return 0;
			}
			return actors[target].locals[index - 50];
		}
		return locals[index - 20];
	}

	private void writeVariable(int index, int value) {
		if (index < 20) {
			registers[index] = value;
			return;
		}
		if (index >= 50) {
			if (target == -1) {
				return;
			}
			actors[target].locals[index - 50] = value;
			return;
		}
		locals[index - 20] = value;
	}

	/**
	 * Script positions use units of 1/64 tile: with a 16-pixel tile, 4 units become 4 * 16 << 1 =
	 * 128 fixed, which is 1 pixel.
	 */
	private int tileToFixedX(int tiles) {
		return tiles * tileWidth2 << 1;
	}

	private int tileToFixedY(int tiles) {
		return tiles * tileHeight2 << 1;
	}

	private int fixedToTileY(int fixed) {
		return (fixed >> 1) / tileHeight2;
	}

	/**
	 * Inverse of tileToFixedX, giving script units rather than whole tiles; with 16-pixel tiles,
	 * pixel 40 (fixed 5120) gives 2560 / 16 = 160 units.
	 */
	private int fixedToTileX(int fixed) {
		return (fixed >> 1) / tileWidth2;
	}

	/**
	 * Maps pixel coordinates to tile flags using the actor's grid and the map width; an index at
	 * or past the end of the map gives 64, which callers treat as blocking.
	 */
	public int tileAt(int x, int y) {
		int index = x / tileWidth2 + y / tileHeight2 * Level.mapCols;
		if (index >= Level.tileCount) {
			return 64;
		}
		return Level.tileFlags[index];
	}

	/**
	 * Only a change of frame recomputes size and bounding box from the sprite offsets; opcodes 4
	 * and 5 set frameIndex to -1 to force the next call through.
	 */
	private void setFrame(int frame) {
		if (frameIndex == frame) {
			return;
		}
		frameIndex = frame;
		int offsetX = frameSet.getOffsetX(frameIndex);
		int offsetY = frameSet.getOffsetY(frameIndex);
		frameWidth = frameSet.getWidth(frameIndex);
		frameHeight = frameSet.getHeight(frameIndex);
		left = pixelX + offsetX;
		top = pixelY + offsetY;
		right = pixelX + offsetX + frameWidth;
		bottom = pixelY + offsetY + frameHeight;
	}

	/**
	 * Returns false while the level is inactive, so nothing is drawn until a camera opcode
	 * activates it. In world mode the actor is culled when its position lies more than half a
	 * frame outside the screen. Other modes ignore the camera and use the grid offset.
	 */
	private boolean isOnScreen() {
		if (!Level.active) {
			return false;
		}
		if (anchorMode == 0) {
			screenX = pixelX - Level.scrollX;
			screenY = pixelY - Level.scrollY;
			if (screenX < -(frameWidth >> 1) || screenX > Level.screenWidth + (frameWidth >> 1) || screenY < -(frameHeight >> 1)
					|| screenY > Level.screenHeight + (frameHeight >> 1)) {
				return false;
			}
		} else {
			screenX = pixelX + offsetX;
			screenY = pixelY + offsetY;
		}
		return true;
	}

	private void queueSprite() {
		if (!isOnScreen()) {
			return;
		}
		drawQueues[backQueue].addSprite((short) frameIndex, (short) screenX, (short) screenY);
		// Tells the renderer that something was queued this frame.
		Level.showOverlay = true;
	}

	private void queueText(int alignX, int alignY, int value, int number1, int number2) {
		if (!isOnScreen()) {
			return;
		}
		drawQueues[backQueue].addText((short) screenX, (short) screenY, (short) alignX, (short) alignY, (short) value,
				(short) number1, (short) number2);
		Level.showOverlay = true;
	}

	/**
	 * padding is scaled to padding * tileWidth2 / 64 pixels; 64 with a 16-pixel grid gives 16.
	 */
	private void queueTextBox(int alignX, int alignY, int line, int padding, int roundness) {
		if (!isOnScreen()) {
			return;
		}
		short scaled = (short) (tileToFixedX(padding) >> 7);
		drawQueues[backQueue].addRoundRect((short) screenX, (short) screenY, (short) alignX, (short) alignY, (short) line,
				scaled, (short) roundness);
		Level.showOverlay = true;
	}

	/**
	 * Swaps the list just finished by updateActors into the graphics slot and draws it. Two calls
	 * with no update between would draw the earlier list again.
	 */
	public static void renderAll(Graphics graphics) {
		int swap = graphicsQueue;
		graphicsQueue = frontQueue;
		frontQueue = swap;
		drawQueues[graphicsQueue].draw(graphics, frameSet);
	}

	/**
	 * dx and dy are script units added in fixed point. The box moves by the same whole-pixel
	 * change. The loops carry the in-tile offset over tile edges, so one call may cross several
	 * tiles. With a 16-pixel tile, subTileX 14 and a 5-pixel move right give 19, which becomes 3
	 * and one more tile. Callers use moveBy(0, 0) to resync after writing fixedY directly.
	 */
	public void moveBy(int dx, int dy) {
		if (dx != 0) {
			fixedX += tileToFixedX(dx);
		}
		if (dy != 0) {
			fixedY += tileToFixedY(dy);
		}
		int oldX = pixelX;
		pixelX = fixedX >> 7;
		int shiftX = oldX - pixelX;
		left -= shiftX;
		right -= shiftX;
		int oldY = pixelY;
		pixelY = fixedY >> 7;
		int shiftY = oldY - pixelY;
		top -= shiftY;
		bottom -= shiftY;
		subTileX -= shiftX;
		while (subTileX < 0) {
			subTileX += tileWidth2;
			tileX2--;
		}
		while (subTileX >= tileWidth2) {
			subTileX -= tileWidth2;
			tileX2++;
		}
		subTileY -= shiftY;
		while (subTileY < 0) {
			subTileY += tileHeight2;
			tileY2--;
		}
		while (subTileY >= tileHeight2) {
			subTileY -= tileHeight2;
			tileY2++;
		}
		updateTileCache();
	}

	/**
	 * Index 0 and indices past the map fall back to flag 0. On the bottom pixel row of a tile,
	 * tileType takes the tile below.
	 */
	public void updateTileCache() {
		int index = tileX2 + tileY2 * Level.mapCols;
		if (index < Level.tileCount && index > 0) {
			cachedTileType = tileType = Level.tileFlags[index];
		} else {
			cachedTileType = tileType = Level.tileFlags[0];
		}
		if (subTileY == tileHeight2 - 1) {
			int below = tileX2 + (tileY2 + 1) * Level.mapCols;
			if (below < Level.tileCount) {
				tileType = Level.tileFlags[below];
			} else {
				tileType = Level.tileFlags[0];
			}
		}
	}

	/**
	 * Returns 1 when the actor counts as standing on something. Flags of 64 and up are solid, 1 to
	 * 5 are slopes and 6 to 63 are empty. For slopes the surface row is half of subTileX, shifted
	 * by type. With a 16-pixel tile and subTileX 8 on type 1, the surface is 4 + 8 - 4 = 8:
	 * subTileY 5 returns 0 and 10 returns 1. Without checkEdge, slopes always return 0.
	 */
	public int probeGround(boolean checkEdge) {
		if (tileType == 0 && (cachedTileType == 0 || cachedTileType > 5)) {
			return 0;
		}
		if (tileType >= 64) {
			return 1;
		}
		if (tileType <= 5) {
			if (!checkEdge) {
				return 0;
			}
			int half = subTileX >> 1;
			int quarter = tileHeight2 >> 2;
			switch (cachedTileType) {
			case 1:
				half += tileHeight2 >> 1;
				break;
			case 2:
				break;
			case 3:
				if (tileHeight2 - half - quarter > subTileY) {
					return 0;
				}
				return 1;
			case 4:
				if ((tileHeight2 >> 1) - half - quarter > subTileY) {
					return 0;
				}
				return 1;
			default:
				return 1;
			}
			if (half - quarter > subTileY) {
				return 0;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Opens an existing record store and copies record 1 into recordData when the store holds any
	 * records. It returns false when the store cannot be opened or closed. A failed read only
	 * prints a message, and recordData keeps its previous bytes.
	 */
	public static boolean loadRecord() {
		RecordStore store;
		int numRecords;
		try {
			store = RecordStore.openRecordStore("Elocom", false);
			numRecords = store.getNumRecords();
		} catch (Exception ex) {
			return false;
		}
		if (numRecords != 0) {
			try {
				store.getRecord(1, recordData, 0);
			} catch (Exception ex) {
				System.out.println("Can't get record");
			}
		}
		try {
			if (store != null) {
				store.closeRecordStore();
			}
			return true;
		} catch (Exception ex) {
			System.out.println("getting close exception:" + ex);
			return false;
		}
	}

	/**
	 * Creates the store if needed, overwrites record 1 when it is the only record and otherwise
	 * appends. It returns true whether or not the write succeeded, and the finally block closes
	 * the store whenever it was opened.
	 */
	public static boolean saveRecord() {
		RecordStore store = null;
		try {
			try {
				store = RecordStore.openRecordStore("Elocom", true);
				if (store.getNumRecords() == 1) {
					store.setRecord(1, recordData, 0, recordData.length);
				} else {
					store.addRecord(recordData, 0, recordData.length);
				}
			} catch (Exception ex) {
				return true;
			}
			return true;
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Vibrates only when it is both available and switched on; a failed call turns availability
	 * off for the rest of the run.
	 */
	public void vibrate(int duration, int strength) {
		if (!CGame.vibrationAvailable) {
			return;
		}
		if (!CGame.vibrationOn) {
			return;
		}
		try {
			DeviceControl.startVibra(duration, strength);
		} catch (Exception ex) {
			CGame.vibrationAvailable = false;
		}
	}

	/**
	 * Interprets bytecode until an instruction yields (false) or ends the actor (true, and the
	 * slot is freed). tileW and tileH cache the grid and are refreshed after ext opcode 19 changes
	 * it. Jumps and loops inside the while do not yield, so a script must reach a yielding opcode
	 * every frame.
	 */
	public boolean runScript() {
		int tileW = this.tileWidth2;
		int tileH = tileHeight2;
		while (true) {
			if (waitCount == 0) {
				// low five bits: command, bit 5: operands are variable indices, top two bits: condition mode
				opcodeClass = scriptData[pc++];
				opcode = opcodeClass & 0x1F;
				variableOperands = (opcodeClass & 0x20) != 0;
				opcodeClass &= 0xC0;
			}
			// Prefix 128 runs the instruction only if condition is nonzero, 192 only if it is
			// zero, and 64 reads one byte and runs it only if condition equals that byte. A
			// skipped instruction advances pc by its operand size.
			if (opcodeClass != 0) {
				if (opcodeClass == 128) {
					if (condition == 0) {
						pc += operandSizes[opcode];
						continue;
					}
				} else {
					if (opcodeClass == 192) {
						if (condition != 0) {
							pc += operandSizes[opcode];
							continue;
						}
					} else {
						if (opcodeClass == 64) {
							int operand = readScriptByte();
							if (condition != operand) {
								pc += operandSizes[opcode];
								continue;
							}
						}
					}
				}
			}
			switch (opcode) {
			case 0:
				return true;
			// Draws one frame and ends this actor's turn.
			case 1:
				setFrame(readScriptByte());
				queueSprite();
				return false;
			case 2:
				return false;
			// Draws a frame and keeps running, so one actor can queue several sprites per turn.
			case 3:
				setFrame(readScriptByte());
				queueSprite();
				continue;
			// Places the actor at script-unit coordinates; with 16-pixel tiles, 64 gives fixed
			// 2048, pixel 16, tile 1 and offset 0.
			case 4:
				frameIndex = -1;
				fixedX = tileToFixedX(readScriptShort());
				fixedY = tileToFixedY(readScriptShort());
				pixelX = fixedX >> 7;
				pixelY = fixedY >> 7;
				tileX2 = pixelX / tileW;
				tileY2 = pixelY / tileH;
				subTileX = pixelX - tileX2 * tileW;
				subTileY = pixelY - tileY2 * tileH;
				updateTileCache();
				continue;
			// Places the actor at the centre of a tile; tile (3, 2) with 16-pixel tiles gives
			// pixel (56, 40).
			case 5:
				frameIndex = -1;
				tileX2 = readScriptShort();
				tileY2 = readScriptShort();
				subTileX = tileW >> 1;
				subTileY = tileH >> 1;
				pixelX = tileX2 * tileW + subTileX;
				pixelY = tileY2 * tileH + subTileY;
				fixedX = pixelX << 7;
				fixedY = pixelY << 7;
				updateTileCache();
				continue;
			case 6:
				moveBy(readScriptByte(), readScriptByte());
				continue;
			// Sets the frame, then probes the pixel at a pixel offset from a box point. Mode 1
			// probes bottom-left, 2 bottom-right and 3 top-centre; in these, condition 1 means a
			// flag of 64 or more or a point past the map. Mode 4 probes bottom-centre and counts
			// any nonzero flag. Other modes probe the centre and return the raw flag, with 64 past
			// the map.
			case 7: {
				int dx = readScriptByte();
				int dy = readScriptByte();
				setFrame(readScriptByte());
				switch (readScriptByte()) {
				case 1: {
					int px = dx + left;
					int py = dy + bottom;
					int idx = px / tileW + py / tileH * Level.mapCols;
					if (idx >= Level.tileCount) {
						condition = 1;
						continue;
					}
					if (Level.tileFlags[idx] >= 64) {
						condition = 1;
						continue;
					}
					condition = 0;
					continue;
				}
				case 2: {
					int px = dx + right;
					int py = dy + bottom;
					int idx = px / tileW + py / tileH * Level.mapCols;
					if (idx >= Level.tileCount) {
						condition = 1;
						continue;
					}
					if (Level.tileFlags[idx] >= 64) {
						condition = 1;
						continue;
					}
					condition = 0;
					continue;
				}
				case 3: {
					int px = (left + right >> 1) + dx;
					int py = dy + top;
					int idx = px / tileW + py / tileH * Level.mapCols;
					if (idx >= Level.tileCount) {
						condition = 1;
						continue;
					}
					if (Level.tileFlags[idx] >= 64) {
						condition = 1;
						continue;
					}
					condition = 0;
					continue;
				}
				case 4: {
					int px = (left + right >> 1) + dx;
					int py = dy + bottom;
					int idx = px / tileW + py / tileH * Level.mapCols;
					if (idx >= Level.tileCount) {
						condition = 1;
						continue;
					}
					if (Level.tileFlags[idx] > 0) {
						condition = 1;
						continue;
					}
					condition = 0;
					continue;
				}
				default: {
					int px = (left + right >> 1) + dx;
					int py = (top + bottom >> 1) + dy;
					int idx = px / tileW + py / tileH * Level.mapCols;
					if (idx >= Level.tileCount) {
						condition = 64;
						continue;
					}
					condition = Level.tileFlags[idx];
					continue;
				}
				}
			}
			// Sets the frame, then looks for another live actor whose box overlaps this one,
			// starting after scanIndex. Boxes that only touch at an edge count as overlapping. The
			// first match becomes target and sets condition to 1.
			case 8:
				setFrame(readScriptByte());
				condition = 0;
				target = -1;
				for (int i = 0; i < actorCount; i++) {
					scanIndex++;
					if (scanIndex >= actorCount) {
						scanIndex = 0;
					}
					if (actors[scanIndex] == null || actors[scanIndex] == this || actors[scanIndex].dead
							|| actors[scanIndex].left > right || actors[scanIndex].right < left
							|| actors[scanIndex].top > bottom || actors[scanIndex].bottom < top) {
						continue;
					}
					condition = 1;
					target = scanIndex;
					break;
				}
				continue;
			// condition becomes 1 when the operand equals the old condition, otherwise 0.
			case 9:
				if (readScriptByte() == condition) {
					condition = 1;
					continue;
				}
				condition = 0;
				continue;
			// Jumps to an absolute offset in scriptData.
			case 10:
				jumpTarget = readScriptShort();
				pc = jumpTarget;
				continue;
			// Moves vertically with collision. dy becomes a pixel shift: with 16-pixel tiles, -8
			// gives -256 fixed, which is -2 pixels. The row beyond the top or bottom edge is
			// probed 3 pixels inside each side. If both probes are clear, the actor moves and
			// condition is 0; otherwise condition holds the blocking flag, from the right probe
			// first.
			case 11: {
				setFrame(readScriptByte());
				int dy = readScriptByte();
				int shift = tileToFixedY(dy) >> 7;
				int probeY;
				if (shift < 0) {
					probeY = top + shift;
				} else {
					probeY = bottom + shift;
				}
				// Outside the map, or with a zero shift, the actor neither moves nor changes
				// condition.
				if (shift < 0 && top > -shift || shift > 0 && bottom < Level.mapHeight - shift) {
					int leftHit = tileAt(left + 3, probeY);
					int rightHit = tileAt(right - 3, probeY);
					if (leftHit < 64 && rightHit < 64) {
						moveBy(0, dy);
						condition = 0;
						continue;
					}
					if (rightHit >= 64) {
						condition = rightHit;
						continue;
					}
					condition = leftHit;
				}
				continue;
			}
			// Moves horizontally with collision, probing a single point at the box's vertical
			// centre just past the leading edge; there is no map bounds test here.
			case 12: {
				setFrame(readScriptByte());
				int dx = readScriptByte();
				int shift = tileToFixedX(dx) >> 7;
				int probeX;
				if (shift < 0) {
					probeX = left + shift;
				} else {
					probeX = right + shift;
				}
				int hit = tileAt(probeX, (top + bottom) / 2);
				if (hit < 64) {
					moveBy(dx, 0);
					condition = 0;
					continue;
				}
				condition = hit;
				continue;
			}
			// Marks the instruction after this one as the place opcode 14 returns to.
			case 13:
				callReturn = pc;
				continue;
			case 14:
				pc = callReturn;
				continue;
			// Jumps while the key state is set and leaves the flag untouched, so the jump repeats
			// every turn the key stays down.
			case 15: {
				int key = readScriptByte();
				jumpTarget = readScriptShort();
				if (GameCanvas.keyState[key] == 1) {
					pc = jumpTarget;
				}
				continue;
			}
			// Jumps on a held key and clears the flag, so one hold triggers once.
			case 16: {
				int key = readScriptByte();
				jumpTarget = readScriptShort();
				if (GameCanvas.keyHeld[key] == 1) {
					pc = jumpTarget;
					GameCanvas.keyHeld[key] = 0;
				}
				continue;
			}
			// Jumps on a released key and clears the flag, so one release triggers once.
			case 17: {
				int key = readScriptByte();
				jumpTarget = readScriptShort();
				if (GameCanvas.keyReleased[key] == 1) {
					pc = jumpTarget;
					GameCanvas.keyReleased[key] = 0;
				}
				continue;
			}
			// Advances a looping animation one frame per execution; loopIndex wraps to 0 when it
			// reaches count.
			case 18: {
				int start = readScriptByte();
				int count = readScriptByte();
				loopIndex++;
				if (loopIndex >= count) {
					loopIndex = 0;
				}
				setFrame(loopIndex + start);
				queueSprite();
				continue;
			}
			// Timed animation. Operands are read only when waitCount has run out. Afterwards each
			// turn draws and yields without fetching. With wait 3, turns 1 to 3 show the frame and
			// turn 4 fetches the next instruction, so the script must jump back to repeat.
			// loopIndex advances only on every repeat-th execution.
			case 19:
				if (waitCount <= 0) {
					int start = readScriptByte();
					int count = readScriptByte();
					waitCount = readScriptByte();
					int repeat = readScriptByte();
					if (repeatCount <= 0) {
						repeatCount = repeat;
					}
					repeatCount--;
					if (repeatCount == 0) {
						loopIndex++;
					}
					if (loopIndex >= count) {
						loopIndex = 0;
					}
					setFrame(loopIndex + start);
				}
				queueSprite();
				waitCount--;
				return false;
			// Snaps the camera at once to a tile position in level tiles, sets scroll from camera
			// minus origin, and redraws the map.
			case 20: {
				int tx = readScriptByte();
				int ty = readScriptByte();
				Level.targetX = tx * Level.tileWidth << 7;
				Level.targetY = ty * Level.tileHeight << 7;
				Level.clampCamera();
				Level.cameraX = Level.targetX;
				Level.cameraY = Level.targetY;
				Level.deltaX = 0;
				Level.deltaY = 0;
				Level.scrollX = Level.cameraX - Level.originX >> 7;
				Level.scrollY = Level.cameraY - Level.originY >> 7;
				Level.active = true;
				MapRenderer.redraw();
				continue;
			}
			// Sets the camera target in pixels without moving the camera itself.
			case 21:
				Level.targetX = readScriptShort() << 7;
				Level.targetY = readScriptShort() << 7;
				Level.clampCamera();
				Level.active = true;
				continue;
			// Same as opcode 21 but in level tiles.
			case 22:
				Level.targetX = readScriptByte() * Level.tileWidth << 7;
				Level.targetY = readScriptByte() * Level.tileHeight << 7;
				Level.clampCamera();
				Level.active = true;
				continue;
			// Aims the camera two grid rows above the actor. In renderer mode 1 the camera jumps
			// to the target; a full redraw happens only if the jump exceeds the aligned distance
			// or a redraw is pending.
			case 23:
				Level.targetX = pixelX << 7;
				Level.targetY = pixelY + tileH * -2 << 7;
				Level.clampCamera();
				if (MapRenderer.mode == 1) {
					if (Math.abs(Level.cameraX - Level.targetX) <= Level.alignedX << 7
							&& Math.abs(Level.cameraY - Level.targetY) <= Level.alignedY << 7
							&& !MapRenderer.needsRedraw) {
						Level.cameraX = Level.targetX;
						Level.cameraY = Level.targetY;
					} else {
						Level.cameraX = Level.targetX;
						Level.cameraY = Level.targetY;
						Level.scrollX = Level.cameraX - Level.originX >> 7;
						Level.scrollY = Level.cameraY - Level.originY >> 7;
						MapRenderer.redraw();
					}
				}
				Level.active = true;
				continue;
			// The destination byte is always a raw index, while the value honours variable mode,
			// so the same opcode copies one variable to another.
			case 24:
				writeVariable(scriptData[pc++], readScriptByte());
				continue;
			// Adds to a variable; condition is 1 when the result is nonzero, which suits countdown
			// loops with opcode 26.
			case 25: {
				byte varIndex = scriptData[pc++];
				int result = readVariable(varIndex) + readScriptByte();
				writeVariable(varIndex, result);
				if (result != 0) {
					condition = 1;
					continue;
				}
				condition = 0;
				continue;
			}
			case 26: {
				byte varIndex = scriptData[pc++];
				int result = readVariable(varIndex) - readScriptByte();
				writeVariable(varIndex, result);
				if (result != 0) {
					condition = 1;
					continue;
				}
				condition = 0;
				continue;
			}
			// Opcodes 27 to 29 compare a variable with an operand for less, greater and equal,
			// setting condition to 1 or 0.
			case 27:
				if (readVariable(scriptData[pc++]) < readScriptByte()) {
					condition = 1;
					continue;
				}
				condition = 0;
				continue;
			case 28:
				if (readVariable(scriptData[pc++]) > readScriptByte()) {
					condition = 1;
					continue;
				}
				condition = 0;
				continue;
			case 29:
				if (readVariable(scriptData[pc++]) == readScriptByte()) {
					condition = 1;
					continue;
				}
				condition = 0;
				continue;
			case 30: {
				int value = readScriptByte();
				System.out.println("Break " + value);
				continue;
			}
			case 31:
				// extended command set, the next byte selects the command
				opcode = scriptData[pc++];
				switch (opcode) {
				// Queues a sound only while music is on, creating the player the first time.
				case 0: {
					int index = readScriptByte();
					if (!CGame.musicOn) {
						continue;
					}
					if (CGame.soundPlayer == null) {
						CGame.soundPlayer = new SoundPlayer(CGame.soundFiles);
					}
					SoundPlayer.queue(index);
					continue;
				}
				// Spawns an actor at a given pc. The scan keeps the highest free slot below
				// actorCount; if there is none, it appends while room remains. If there is no
				// room, target stays -1. The new actor's pixelX of -1 lets it run before it has
				// placed itself. target points at it, so its locals can be set through indices 50
				// and up.
				case 1: {
					int spawnPc = readScriptShort();
					target = -1;
					for (int i = 0; i < actorCount; i++) {
						if (actors[i] == null) {
							target = i;
						}
					}
					if (target == -1) {
						if (actorCount >= actorLimit - 1) {
							continue;
						}
						target = actorCount;
						actorCount++;
					}
					actors[target] = new ScriptedActor(spawnPc);
					actors[target].pixelX = -1;
					continue;
				}
				// Changes level and ends this turn. All actors are dropped, and the sprite set,
				// level tilesets and script block are reloaded only when their cache keys differ.
				// levelName and baseLevelName must be set beforehand by ext opcodes 4 and 3. A new
				// persistent root actor at pc 0 starts on the next pass.
				case 2: {
					GameCanvas.speed = 2;
					actorCount = 0;
					actors = null;
					System.gc();
					if (spriteSetName != null) {
						int spriteHash = spriteSetName.hashCode();
						if (spriteHash != loadedKeys[3]) {
							frameSet = null;
							System.gc();
							frameSet = new SpriteSheet(spriteSetName);
							font.load(firstFontFrame, frameSet);
							loadedKeys[3] = spriteHash;
						}
					}
					int levelChanged = 0;
					int levelHash = levelName.hashCode();
					int baseHash = baseLevelName.hashCode();
					if (levelHash != loadedKeys[1] || baseHash != loadedKeys[2]) {
						MapRenderer.buffer = null;
						MapRenderer.bufferGraphics = null;
						Level.levelImage = null;
						Level.baseImage = null;
						System.gc();
						Level.loadTileset(levelName);
						Level.backupPalette();
						Level.createImage(1);
						if (Level.loadLevel(levelName)) {
							Level.computeBounds();
						} else {
							System.err.println("Failed loading and initializing level data.");
						}
						Level.originX = Level.minX;
						Level.originY = Level.minY;
						Level.marginX = Level.originY >> 7;
						Level.marginY = Level.originY >> 7;
						Level.levelImageColumns = Level.levelImage.getWidth() / Level.tileWidth;
						loadedKeys[1] = levelHash;
						// A base name of "*" means no base tileset.
						if (baseLevelName.equals("*")) {
							Level.baseImageColumns = 0;
							Level.baseTileCount = 0;
							loadedKeys[2] = baseHash;
						} else {
							System.err.println("load base set: " + baseLevelName);
							Level.loadTileset(baseLevelName);
							Level.restorePalette();
							System.gc();
							Level.createImage(0);
							Level.baseImageColumns = Level.baseImage.getWidth() / Level.tileWidth;
							Level.baseTileCount = Level.baseImageColumns * Level.baseImage.getHeight() / Level.tileHeight;
							loadedKeys[2] = baseHash;
						}
						levelChanged = 1;
					}
					// The script index operand is read after the assets are loaded and is compared
					// with the cached block before any reload.
					int scriptIndex = readScriptByte();
					if (scriptIndex != loadedKeys[0]) {
						if (!loadScripts(scriptIndex)) {
							System.err.println("Loading scripts failed.");
							continue;
						}
						loadedKeys[0] = scriptIndex;
					}
					if (levelChanged != 0) {
						MapRenderer.allocateBuffer();
					}
					actors = new ScriptedActor[actorLimit];
					actors[0] = new ScriptedActor(0);
					actors[0].persistent = true;
					actorCount = 1;
					Level.active = false;
					Level.showOverlay = false;
					return false;
				}
				// Opcodes 3, 4 and 8 only record names; they take effect at the next ext opcode 2.
				case 3:
					baseLevelName = readScriptString();
					MapRenderer.needsRedraw = true;
					continue;
				case 4:
					levelName = readScriptString();
					MapRenderer.needsRedraw = true;
					continue;
				// Quits the game and frees this actor's slot.
				case 5:
					CGame.quitGame();
					return true;
				// Spawns like ext opcode 1 but always appends and never reuses a free slot.
				case 6: {
					int spawnPc = readScriptShort();
					if (actorCount >= actorLimit - 1) {
						continue;
					}
					target = actorCount;
					actorCount++;
					actors[target] = new ScriptedActor(spawnPc);
					actors[target].pixelX = -1;
					continue;
				}
				case 7: {
					// snap the actor onto the ground surface of the current tile
					if (cachedTileType <= 4 && cachedTileType > 0 && tileType < 64 || tileType <= 4 && tileType > 0) {
						int offset = subTileX >> 1;
						switch (cachedTileType) {
						case 1:
							if (tileType != 4 && tileType < 64 || subTileY != tileHeight2 - 1) {
								offset += tileHeight2 >> 1;
								break;
							}
							offset = tileHeight2;
							break;
						case 2:
							break;
						case 3:
							if (tileType != 2 && tileType < 64 || subTileY != tileHeight2 - 1) {
								offset = tileHeight2 - offset - 1;
								break;
							}
							offset = tileHeight2;
							break;
						case 4:
							offset = (tileHeight2 >> 1) - offset;
							break;
						default:
							offset = subTileY + 1;
							if (tileType == 5) {
								offset = subTileY;
							}
							break;
						}
						fixedY += offset - subTileY << 7;
						moveBy(0, 0);
						lastScreenY = -1;
						continue;
					}
					// On flat ground, it snaps once per pixel row, not every turn.
					if (pixelY == lastScreenY) {
						continue;
					}
					// Aligns to the bottom row of the nearest tile row: with 16-pixel tiles,
					// pixelY 37 gives (29 / 16) * 16 + 15 = 31 and moves up 6, while 45 gives 47
					// and moves down 2.
					int offset = pixelY - ((pixelY - (tileH >> 1)) / tileH * tileH + tileH - 1);
					fixedY -= offset << 7;
					moveBy(0, 0);
					lastScreenY = pixelY;
					continue;
				}
				case 8:
					spriteSetName = readScriptString();
					continue;
				// Any operand of zero or more turns on the edge test of probeGround.
				case 9:
					condition = probeGround(readScriptByte() >= 0);
					continue;
				// Marks the target dead; updateActors frees its slot on the next pass.
				case 10:
					if (target != -1) {
						actors[target].dead = true;
					}
					continue;
				// Stores the position in script units, the inverse of opcode 4, so a later opcode
				// 4 restores it.
				case 11:
					writeVariable(scriptData[pc++], fixedToTileX(fixedX));
					continue;
				case 12:
					writeVariable(scriptData[pc++], fixedToTileY(fixedY));
					continue;
				case 13:
					MapRenderer.mode = scriptData[pc++];
					continue;
				// Drops the map, images, sprites and tile data and resets every cache key, so the
				// next ext opcode 2 reloads everything.
				case 14:
					Level.active = false;
					MapRenderer.buffer = null;
					MapRenderer.bufferGraphics = null;
					Level.levelImage = null;
					Level.baseImage = null;
					frameSet = null;
					Level.tileData = null;
					Level.tileData16 = null;
					Level.tileFlags = null;
					for (int i = 0; i < 4; i++) {
						loadedKeys[i] = -1;
					}
					continue;
				// Reads a byte from a table in scriptData. The base honours the instruction's own
				// variable flag, but the offset is always a variable index because the flag is
				// forced on first. The next fetch resets the flag.
				case 15: {
					byte varIndex = scriptData[pc++];
					int arrayBase = readScriptShort();
					variableOperands = true;
					int offset = readScriptByte();
					writeVariable(varIndex, scriptData[arrayBase + offset]);
					continue;
				}
				// Writes a variable's low byte into a scriptData table, with the same addressing
				// as ext opcode 15.
				case 16: {
					byte varIndex = scriptData[pc++];
					int arrayBase = readScriptShort();
					variableOperands = true;
					int offset = readScriptByte();
					scriptData[arrayBase + offset] = (byte) readVariable(varIndex);
					continue;
				}
				case 17:
					writeVariable(scriptData[pc++], condition);
					continue;
				case 18:
					if (scriptData[pc++] == 0) {
						persistent = false;
						continue;
					}
					persistent = true;
					continue;
				// Modes 1, 2 and 3 divide the screen into 8, 16 and 15 cells, centring the
				// leftover pixels. With a 176-pixel screen, mode 3 gives 11-pixel cells and a
				// 5-pixel offset. An unknown mode keeps the previous grid.
				case 19:
					anchorMode = readScriptByte();
					switch (anchorMode) {
					case 0:
						tileWidth2 = Level.tileWidth;
						tileHeight2 = Level.tileHeight;
						offsetX = 0;
						offsetY = 0;
						break;
					case 1:
						tileWidth2 = Level.screenWidth >> 3;
						tileHeight2 = Level.screenHeight >> 3;
						offsetX = Level.screenWidth - (tileWidth2 << 3) >> 1;
						offsetY = Level.screenHeight - (tileHeight2 << 3) >> 1;
						break;
					case 2:
						tileWidth2 = Level.screenWidth >> 4;
						tileHeight2 = Level.screenHeight >> 4;
						offsetX = Level.screenWidth - (tileWidth2 << 4) >> 1;
						offsetY = Level.screenHeight - (tileHeight2 << 4) >> 1;
						break;
					case 3:
						tileWidth2 = Level.screenWidth / 15;
						tileHeight2 = Level.screenHeight / 15;
						offsetX = Level.screenWidth - tileWidth2 * 15 >> 1;
						offsetY = Level.screenHeight - tileHeight2 * 15 >> 1;
						break;
					default:
						break;
					}
					// Refreshes the cached grid so later opcodes in this turn use the new cell
					// size.
					tileW = this.tileWidth2;
					tileH = tileHeight2;
					continue;
				// Queues text at the actor. The first operand is read unsigned and lowered by 2,
				// and -9999 fills the number slots not supplied. The alignment operands come last.
				// Fixed coordinates are then reset to the pixel position.
				case 20: {
					int arg3 = (readScriptByte() & 0xFF) - 2;
					queueText(readScriptByte(), readScriptByte(), arg3, -9999, -9999);
					fixedX = pixelX << 7;
					fixedY = pixelY << 7;
					continue;
				}
				case 21: {
					int arg3 = (readScriptByte() & 0xFF) - 2;
					int arg4 = readScriptByte();
					queueText(readScriptByte(), readScriptByte(), arg3, arg4, -9999);
					fixedX = pixelX << 7;
					fixedY = pixelY << 7;
					continue;
				}
				// Unlike opcodes 20 and 21, the first operand here is not lowered by 2.
				case 22: {
					int arg3 = readScriptByte() & 0xFF;
					int arg4 = readScriptByte();
					int arg5 = readScriptByte();
					queueText(readScriptByte(), readScriptByte(), arg3, arg4, arg5);
					fixedX = pixelX << 7;
					fixedY = pixelY << 7;
					continue;
				}
				// Stores a random value from 0 up to the operand minus 1; clearing the sign bit
				// keeps the remainder non-negative.
				case 23:
					writeVariable(scriptData[pc++], (random.nextInt() & 0x7fffffff) % readScriptByte());
					continue;
				// Sets condition to 1 with a chance of about one in the operand; the remainder's
				// sign does not matter for the zero test.
				case 24:
					if (random.nextInt() % readScriptByte() == 0) {
						condition = 1;
						continue;
					}
					condition = 0;
					continue;
				case 25:
					writeVariable(scriptData[pc++], tileX2);
					continue;
				case 26:
					writeVariable(scriptData[pc++], tileY2);
					continue;
				// Queues a rounded text box; the padding operand is read unsigned and scaled by
				// the grid in queueTextBox.
				case 27: {
					int arg3 = (readScriptByte() & 0xFF) - 2;
					int arg4 = readScriptByte() & 0xFF;
					int arg5 = readScriptByte();
					queueTextBox(readScriptByte(), readScriptByte(), arg3, arg4, arg5);
					continue;
				}
				case 28:
					DrawList.setStrokeColor(readScriptByte() & 0xFF, readScriptByte() & 0xFF, readScriptByte() & 0xFF);
					continue;
				case 29:
					DrawList.setFillColor(readScriptByte() & 0xFF, readScriptByte() & 0xFF, readScriptByte() & 0xFF);
					continue;
				// Screen size and frame delay are read as 16-bit values.
				case 30:
					Level.screenWidth = readScriptShort();
					Level.screenHeight = readScriptShort();
					GameCanvas.frameDelay = readScriptShort();
					continue;
				// Reads exactly 60 mapping bytes from the script.
				case 31:
					for (int i = 0; i < 60; i++) {
						GameCanvas.setKeyMapping(i, readScriptByte());
					}
					continue;
				case 32:
					writeVariable(scriptData[pc++], target);
					continue;
				// Sets target from a variable without checking its range.
				case 33:
					target = readVariable(scriptData[pc++]);
					continue;
				case 34:
					System.out.println(readScriptString());
					continue;
				case 35:
					clearFlags();
					continue;
				case 36:
					firstFontFrame = readScriptShort();
					continue;
				case 37:
					writeVariable(scriptData[pc++], readScriptShort());
					continue;
				case 38: {
					saveRecord();
					continue;
				}
				case 39: {
					loadRecord();
					continue;
				}
				// Reads save slot n as a signed 16-bit value: bytes 0x34 and 0x12 give 0x1234.
				case 40: {
					byte varIndex = scriptData[pc++];
					int idx = readScriptByte() * 2;
					writeVariable(varIndex, (recordData[idx] & 0xFF) + (recordData[idx + 1] << 8));
					continue;
				}
				// Writes the low and high bytes of a variable into save slot n.
				case 41: {
					int value = readVariable(scriptData[pc++]);
					int idx = readScriptByte() * 2;
					recordData[idx++] = (byte) value;
					recordData[idx] = (byte) (value >> 8);
					continue;
				}
				case 42: {
					byte varIndex = scriptData[pc++];
					writeVariable(varIndex, readVariable(varIndex) * readScriptByte());
					continue;
				}
				// A zero divisor leaves the variable unchanged.
				case 43: {
					byte varIndex = scriptData[pc++];
					int divisor = readScriptByte();
					if (divisor == 0) {
						continue;
					}
					writeVariable(varIndex, readVariable(varIndex) / divisor);
					continue;
				}
				// Sets the frame and ends the turn without drawing.
				case 44:
					setFrame(readScriptByte());
					return false;
				case 45:
					if (readScriptByte() == 0) {
						CGame.musicOn = false;
						continue;
					}
					CGame.musicOn = true;
					continue;
				case 46:
					if (readScriptByte() == 0) {
						CGame.vibrationOn = false;
						continue;
					}
					CGame.vibrationOn = true;
					continue;
				// Duration comes as a byte, strength as a short.
				case 47:
					vibrate(readScriptByte(), readScriptShort());
					continue;
				case 48:
					condition = 0;
					if (CGame.vibrationAvailable) {
						condition = 1;
					}
					continue;
				case 49:
					condition = GameCanvas.platform;
					continue;
				// Stores the range of tile rows in view, widened by one each way: scrollY 40,
				// height 208 and 16-pixel tiles give 1 and 16.
				case 50: {
					byte minVar = scriptData[pc++];
					byte maxVar = scriptData[pc++];
					writeVariable(minVar, Level.scrollY / Level.tileHeight - 1);
					writeVariable(maxVar, (Level.scrollY + Level.screenHeight) / Level.tileHeight + 1);
					continue;
				}
				// Same as ext opcode 50 for tile columns.
				case 51: {
					byte minVar = scriptData[pc++];
					byte maxVar = scriptData[pc++];
					writeVariable(minVar, Level.scrollX / Level.tileWidth - 1);
					writeVariable(maxVar, (Level.scrollX + Level.screenWidth) / Level.tileWidth + 1);
					continue;
				}
				default:
					System.out.println("Debug-Info: Command \"0x1f" + opcode + "\"\n");
					continue;
				}
			default:
				System.out.println("Debug-Info: Command \"" + opcode + "\"\n");
			}
		}
	}
}
