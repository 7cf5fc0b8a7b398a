/*
 * Runs one level of a vertically scrolling tile game. show loads the TMX map chosen by set and
 * number and reads its properties for the time limit, music, scroll speeds and colours. render
 * drives each frame by calling update first and then drawing. update clamps the frame time,
 * scrolls the playfield after the player, moves the player through updatePlayer, probes the tiles
 * under the player with getCell and reacts to each tile's "type" property. The methods share three
 * states, playing, dead (player.isDead()) and finished (finished > 0), and each state has its own
 * input handling and overlay; leaving the screen disposes it first.
 */
package com.renreno.buster.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TiledMapTileSets;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.renreno.buster.BlockBuster;
import com.renreno.buster.Settings;
import com.renreno.buster.font.Font;
import com.renreno.buster.menu.Menu;
import com.renreno.buster.renderer.BusterOrthogonalTiledMapRenderer;
import com.renreno.buster.sound.MusicPlayer;
import com.renreno.buster.sound.SoundPlayer;
import com.renreno.buster.texture.TextureHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameScreen extends ScreenAdapter
{
	/**
	 * Seeded from the current time and used only for the random camera jitter in render.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	
    /**
     * Height above playfieldY, in world units, that the player must pass before the view starts
     * following them upward.
     */
    private static final float PLAY_FIELD_START_Y = 0.4f;
    
	private BlockBuster game;

	/**
	 * Chosen in show from the tnt layer's tile width, and passed to the Player so it draws at the
	 * matching block size.
	 */
	private DrawMode drawMode;
	private TiledMap map;
	private BusterOrthogonalTiledMapRenderer mapRenderer;
	private PerspectiveCamera perspectiveCamera;
	private OrthographicCamera gameCamera;
	/**
	 * width and height are the visible area in world units, set by resize; width is 2 unless the
	 * screen is wider than Settings.MAX_ASPECT_RATIO allows.
	 */
	private float width;
	private float height;
	/**
	 * Half of the extra world width on screens wider than the maximum aspect ratio; render covers
	 * these side strips with black bars.
	 */
	private float leftOffset = 0;
	/**
	 * World y of the bottom of the view. It only ever grows, and falling more than 0.2 below it
	 * kills the player.
	 */
	private float playfieldY = 0;
	/**
	 * Distance the view can scroll before the top of the tnt layer reaches the top of the screen;
	 * progress is playfieldY divided by this.
	 */
	private float mapHeight;
	private float tileSize;
	/**
	 * Probe cells refreshed by updatePlayerCells. The offsets treat the player as a 0.2 by 0.2
	 * square anchored at its bottom-left corner.
	 */
	private CellInfo[] playerRightCells = new CellInfo[2];
	private CellInfo[] playerLeftCells = new CellInfo[2];
	private CellInfo[] playerHitCells = new CellInfo[10];
	private CellInfo[] playerTopCells = new CellInfo[5];
	/**
	 * Cell under the player's centre, used to detect speedup tiles.
	 */
	private CellInfo closestCell;
	
	private boolean canMoveUp;
	/**
	 * Maps each tile marked animated="true" to the frame currently drawn in its place. update
	 * swaps the values and the map renderer receives the whole map.
	 */
	private Map<TiledMapTile, TiledMapTile> replacements = new HashMap<TiledMapTile, TiledMapTile>();
	/**
	 * Reverse lookup from a tile to its tile set, needed to resolve the "next" frame index
	 * relative to the set's firstgid.
	 */
	private Map<TiledMapTile, TiledMapTileSet> tileMapping;
	private float backgroundScrollSpeed = Settings.BACKGROUND_SCROLL_SPEED;
	private float minimumDeltaY = Settings.MINIMUM_DELTA_Y;
	
	private TiledMapTileLayer tnt;
	private TiledMapTileLayer background;
	private MusicPlayer music;
	
	/**
	 * Speedup cells that have already given their free jump. This depends on CellInfo equality
	 * comparing only x and y.
	 */
	private Set<CellInfo> chevronsActivated = new HashSet<CellInfo>(); 
	
	/**
	 * The clear colour is interpolated from the begin to the end RGB as progress goes from 0 to 1,
	 * with default values from black to white.
	 */
	private float redbegin = 0;
	private float greenbegin = 0;
	private float bluebegin = 0;
	
	private float redend = 1;
	private float greenend = 1;
	private float blueend = 1;
	
	private boolean speeding = false;
	private CellInfo speedingTile = null;
	
	/**
	 * Millisecond timestamp taken when a "fini" tile is hit; 0 means the level is not finished
	 * yet.
	 */
	private long finished = 0;
	private boolean started = false;
	
	/**
	 * Time limit in seconds, replaced by the map's "time" property when it has one.
	 */
	private long time = 60;
	
	private float timeLeft = time;
	private float clock = 0;
	private int distanceScore = 0;
	private int playerScore = 0;
	
	private float progress = 0;
	private float lastPlayerY = 0;
	/**
	 * Seconds of camera shake left; shake() only ever raises it and update counts it down.
	 */
	private float shaking = 0;
	/**
	 * Seconds of poison left. While above zero, tapped() ignores input, and updatePlayer stops
	 * upward movement once it is at or above 0.1.
	 */
	private float poisened = 0;
	private List<FadingScore> fadingScores = new ArrayList<FadingScore>();
	
	private Player player;
	
	/**
	 * Starts true, so a touch or space key already held when the screen opens only counts after it
	 * has been released.
	 */
	private boolean touchPressed = true;
	/**
	 * Current camera jitter offsets, changed by render while shaking or poisoned and reset to zero
	 * otherwise.
	 */
	float offX = 0;  
	float offY = 0; 
	private Font font;

	private Menu menu;

	private int mapSet;

	private int mapNumber;

	private Texture black;

	private Texture star_gold;

	private Texture star_grey;

	/**
	 * Each flag makes a finishing star play its sound and shake only once, even though render
	 * redraws the star every frame.
	 */
	private boolean star1;

	private boolean star2;

	private boolean star3;

	private boolean star4;

	private int bestScore;

	private String bestScoreString;

	private int bestTime;

	private String bestTimeString;

	private int difficulty;
	
	
	/**
	 * Best score and best time are read once here for the HUD. The input processor is installed
	 * right away, so input goes to this screen from construction onward.
	 */
	public GameScreen(BlockBuster game, Menu menu, int mapSet, int mapNumber)
	{
		this.game = game;
		this.menu = menu;
		this.mapSet = mapSet;
		this.mapNumber = mapNumber;
		
		// Initialize highscore data
		this.bestScore = game.actionResolver.getScore(mapSet, mapNumber);
		this.bestScoreString = Integer.toString(bestScore); 
		
		this.bestTime = game.actionResolver.getTime(mapSet, mapNumber);
		// The best time is stored in tenths of a second; for example, 123 is shown as "12.3".
		this.bestTimeString = Integer.toString(bestTime / 10) + "."	+ Integer.toString(bestTime % 10); 			

		this.difficulty = game.actionResolver.getDifficulty();
		
		// Listen to input
		Gdx.input.setInputProcessor(new PlayingInputAdapter(game, this));
	}
	
	@Override
	public void show ( )
	{
		// Initalize font
		this.font = new Font("showcard_gothic_32");
		
		this.black = TextureHandler.getTexture("images/black.png");
		this.star_gold = TextureHandler.getTexture("images/yellow_star.png");
		this.star_grey = TextureHandler.getTexture("images/gray_star.png");
				
		
		// Builds the file name with a two-digit map number; for example, set 1, map 3 loads
		// "maps/level_1_03.tmx".
		map = new TmxMapLoader().load("maps/level_"  + mapSet + "_" + (mapNumber < 10 ? "0" : "") + mapNumber + ".tmx");
		if (map.getProperties() != null) {
			String timeStr = (String) map.getProperties().get("time");
			if (timeStr != null) {
				time = Integer.parseInt(timeStr);
				timeLeft = time;
			}
		}

		// Both layers must exist, otherwise findLayer throws IllegalStateException and the level
		// does not start.
		tnt = findLayer("tnt");
		background = findLayer("background");
		
		// An optional "scroll" factor on the background layer multiplies playfieldY for that layer
		// only, which lets the background move at a different speed from the tiles.
		String scr = (String) background.getProperties().get("scroll");
		if (scr != null) {
			backgroundScrollSpeed = Float.parseFloat(scr);
		}

		String musicName = (String) map.getProperties().get("music");
		if (musicName != null) {
			// The "music" value must match a MusicPlayer constant name exactly, otherwise valueOf
			// throws IllegalArgumentException.
			music = MusicPlayer.valueOf(musicName);
		}
		else {
			music = MusicPlayer.BONGOBIRDS;
		}
		
		// An optional "minimal_scroll" property sets the least scroll rate that update applies
		// once play has started.
		String minimal_scroll = (String) map.getProperties().get("minimal_scroll");
		if (minimal_scroll != null) {
			minimumDeltaY = Float.parseFloat(minimal_scroll);
		}
		
		// Tiles narrower than 100 pixels select the 64-pixel mode, in which each tile spans 0.1
		// world units instead of 0.2.
		if (tnt.getTileWidth() < 100) {
			drawMode = DrawMode.BLOCK_64;
			tileSize = 0.1f;
		} else {
			drawMode = DrawMode.BLOCK_128;
			tileSize = 0.2f;
		}
		// resize must run before mapHeight is computed, because it sets the height field used
		// there.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		mapHeight = (tnt.getHeight() * tileSize) - height;
		player = new Player(drawMode);
		mapRenderer = new BusterOrthogonalTiledMapRenderer(map, 0.0015625f, game.batch);
		
		for (TiledMapTileSet set : map.getTileSets()) {
			for (TiledMapTile tile : set) {
				// Nearest filtering keeps the tile pixels sharp when they are scaled.
				tile.getTextureRegion().getTexture().setFilter( Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest );
				if ("true".equals(tile.getProperties().get("animated"))) {
					// Each animated tile starts out mapped to itself; update later replaces the
					// value with later frames.
					replacements.put(tile, tile);
				}
			}
		}
		
		tileMapping = new HashMap<TiledMapTile, TiledMapTileSet>();
		TiledMapTileSets sets = map.getTileSets();
		for (TiledMapTileSet set : sets) {
			for (TiledMapTile tile : set) {
				tileMapping.put(tile, set);
			}
		}
		
		if (map.getProperties().get("start_color") != null) {
			// Colours are hex RGB strings; for example, "ff8000" gives red 1.0, green 128/255 ≈
			// 0.50 and blue 0.0.
			int startColor = Integer.parseInt((String) map.getProperties().get("start_color"), 16);
			redbegin = (startColor >> 16) / 255f;
			greenbegin = ((startColor >> 8) & 0xff) / 255f;
			bluebegin = (startColor  & 0xff) / 255f;
		}
		
		if (map.getProperties().get("end_color") != null) {
			int endColor = Integer.parseInt((String) map.getProperties().get("end_color"), 16);
			redend = (endColor >> 16) / 255f;
			greenend = ((endColor >> 8) & 0xff) / 255f;
			blueend = (endColor & 0xff) / 255f;
		}
		
		// Load sound
		SoundPlayer.BLOB.load();
		SoundPlayer.SLAP.load();
		SoundPlayer.BOOM.load();
		SoundPlayer.POWER_UP.load();
				
		// Load music
		this.music.load();
		 
	}

	/**
	 * Leaving the screen releases everything it loaded.
	 */
	@Override
	public void hide()
	{
		dispose();
	}
	
	/**
	 * Finds the tile layer whose "name" property matches the given name.
	 */
	private TiledMapTileLayer findLayer(String name) {
		for (MapLayer layer : map.getLayers()) {
			if (name.equals(layer.getProperties().get("name"))) {
				return (TiledMapTileLayer)layer;
			}
		}
		throw new IllegalStateException("Layer with name " + name + " not found in map!");
	}

	@Override
	public void dispose ()
	{
		// Releases the sounds, music, player, map and every texture held by TextureHandler.
		SoundPlayer.SLAP.dispose();
		SoundPlayer.BLOB.dispose();
		SoundPlayer.BOOM.dispose();
		SoundPlayer.POWER_UP.dispose();
		
		music.dispose();
		
		player.dispose();
		map.dispose();
		
		TextureHandler.dispose();
	}
	
	public DrawMode getDrawMode() {
		return drawMode;
	}
	
	/**
	 * Samples the tnt layer at points inside the player square. Indices 0–3 of playerHitCells are
	 * the corners inset by 0.01, 4–7 are an inner ring inset by 0.06, and 8–9 sit on the top edge;
	 * updatePlayer uses 8 and 9 to detect bounce tiles.
	 */
	private void updatePlayerCells() {
		
		this.playerLeftCells[0] = getCell(player.getX() + 0.001f, player.getY() + 0.001f);
		this.playerLeftCells[1] = getCell(player.getX() + 0.001f, player.getY() + 0.199f);
		
		this.playerRightCells[0] = getCell(player.getX() + 0.199f, player.getY() + 0.001f);
		this.playerRightCells[1] = getCell(player.getX() + 0.199f, player.getY() + 0.199f);
		
		this.playerHitCells[0] = getCell(player.getX() + 0.010f, player.getY() + 0.010f);
		this.playerHitCells[1] = getCell(player.getX() + 0.190f, player.getY() + 0.010f);
		this.playerHitCells[2] = getCell(player.getX() + 0.190f, player.getY() + 0.190f);
		this.playerHitCells[3] = getCell(player.getX() + 0.010f, player.getY() + 0.190f);
		
		this.playerHitCells[4] = getCell(player.getX() + 0.060f, player.getY() + 0.060f);
		this.playerHitCells[5] = getCell(player.getX() + 0.140f, player.getY() + 0.060f);
		this.playerHitCells[6] = getCell(player.getX() + 0.140f, player.getY() + 0.140f);
		this.playerHitCells[7] = getCell(player.getX() + 0.060f, player.getY() + 0.140f);
		
		this.playerHitCells[8] = getCell(player.getX() + 0.150f, player.getY() + 0.190f);
		this.playerHitCells[9] = getCell(player.getX() + 0.050f, player.getY() + 0.190f);

		this.closestCell = getCell(player.getX() + 0.1f, player.getY() + 0.1f);
		
	}
	
	
	/**
	 * Probes five points 0.001 above the player's top edge. A single "bounce" tile there is enough
	 * to block upward movement and tap input for this frame.
	 */
	private void updateCanMoveUp() {
		
		this.playerTopCells[0] = getCell(player.getX() + 0.010f, player.getY() + 0.201f);
		this.playerTopCells[1] = getCell(player.getX() + 0.060f, player.getY() + 0.201f);
		this.playerTopCells[2] = getCell(player.getX() + 0.100f, player.getY() + 0.201f);
		this.playerTopCells[3] = getCell(player.getX() + 0.140f, player.getY() + 0.201f);
		this.playerTopCells[4] = getCell(player.getX() + 0.190f, player.getY() + 0.201f);
		
		this.canMoveUp = true;
		for (CellInfo cell : this.playerTopCells) {
	        if (cell != null && cell.cell != null && cell.cell.getTile() != null && cell.cell.getTile().getProperties() != null) {
	            String type = (String) cell.cell.getTile().getProperties().get("type");
	            if ("bounce".equals(type)) {
	            	this.canMoveUp = false;
	            }
	        }
		}
	}
	

	
	/**
	 * Converts world coordinates to tile indices by truncation; for example, with tileSize 0.2, x
	 * = 0.35 gives column 1. Negative values round toward zero, so x = -0.05 also gives column 0.
	 * The Cell may be null where the layer is empty or out of range.
	 */
	private CellInfo getCell(float x, float y) {
		
		int xo = (int) ((x) / tileSize); 
        int yo = (int) ((y) / tileSize);
        return new CellInfo(tnt.getCell(xo, yo), xo, yo);
	}

	private CellInfo getCell(int x, int y) {
		return new CellInfo(tnt.getCell(x, y), x, y);
	}

	/**
	 * Returns true only on the frame a touch or space press begins. Presses that start while
	 * movement is blocked or while poisoned are ignored, because touchPressed is not updated then.
	 */
	public boolean tapped() {
		if (canMoveUp && poisened == 0) { 
			if (!touchPressed && (Gdx.input.isTouched() || Gdx.input.isKeyPressed(Keys.SPACE))) {
				touchPressed = true;
				return true;
			} else if (!Gdx.input.isTouched() && !Gdx.input.isKeyPressed(Keys.SPACE)) {
				touchPressed = false;
			}
		}
		return false;
	}
	
	
	/**
	 * Removes the tile from the given cell when one is there; empty or out-of-range cells are
	 * ignored.
	 */
	public void clearCell(int x, int y) {
		CellInfo cell = getCell(x, y);
		if (cell != null && cell.cell != null) {
			cell.cell.setTile(null);
		}
	}
	

	/**
	 * Reads the tile's "location" property, where TL, TR, BL or BR marks which corner of a 2 by 2
	 * block this cell is, and clears the other three cells from there. A tile with no location
	 * clears only its own cell. The cell must hold a tile, or the property lookup throws.
	 */
	public void clearTile(CellInfo cell) {
		String location = (String)cell.cell.getTile().getProperties().get("location");
		if (location == null) {
			clearCell(cell.x, cell.y);
		} else if (location.equals("TL")) {
			clearCell(cell.x, cell.y);
			clearCell(cell.x + 1, cell.y);
			clearCell(cell.x , cell.y - 1);
			clearCell(cell.x + 1, cell.y- 1);
		} else if (location.equals("TR")) {
			clearCell(cell.x, cell.y);
			clearCell(cell.x - 1, cell.y);
			clearCell(cell.x , cell.y - 1);
			clearCell(cell.x - 1, cell.y - 1);
		} else if (location.equals("BL")) {
			clearCell(cell.x, cell.y);
			clearCell(cell.x + 1, cell.y);
			clearCell(cell.x , cell.y + 1);
			clearCell(cell.x + 1, cell.y  + 1);
		} else if (location.equals("BR")) {
			clearCell(cell.x, cell.y);
			clearCell(cell.x - 1, cell.y);
			clearCell(cell.x , cell.y + 1);
			clearCell(cell.x - 1, cell.y  + 1);
		} 
	}

	
	
	public void update (float delta)
	{
		// Let's be fair...
		if (delta > 0.016) delta = 0.016f; 
		// Slow motion while left shift is held
		if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
			delta = 0.0016f;
		}
		clock += delta;
		shaking -= delta;
		shaking = Math.max(shaking, 0);
        
		// div is how far the player is above the follow line. Scrolling at twice that per second
		// moves the view toward the player; for example, with the player at 1.0 and playfieldY at
		// 0.4, the step is 0.2 × 0.016 × 2 = 0.0064.
		float div = 0;
		if (player.getY() > playfieldY + PLAY_FIELD_START_Y) {
			// After finishing, lastPlayerY stays frozen, so the view drifts to a stop while the
			// player flies off the top.
			if (finished == 0) {
				lastPlayerY = player.getY();
			}
			div = lastPlayerY - (playfieldY  + PLAY_FIELD_START_Y);  
		}
		if (started) {
			// Once started, the view keeps scrolling at least at minimumDeltaY even when the
			// player stays low.
			div = Math.max(div, minimumDeltaY);
		}
		playfieldY += div * delta * 2;
		progress = Math.min(playfieldY / mapHeight, 1f);   
		
		if (player.isDead()) {
			if (Gdx.input.isTouched() ) {
				// Converts the touch to a fraction of the screen height measured from the bottom.
				// The bands 0.05–0.15 and 0.15–0.25 match the "Back" and "Try again" labels drawn
				// at 0.1 and 0.2.
				float y = 1f - (float)Gdx.input.getY() / Gdx.graphics.getHeight();
				if (clock - player.getDeath() > 1) {
					if (y > 0.05f && y < 0.15f) {
						this.dispose();
						// Each exit disposes this screen and returns at once, so nothing below
						// touches the released resources.
						game.setScreen(new Menu(game));
						return;
					} else if (y > 0.15f && y < 0.25f) {
						this.dispose();
						game.setScreen(new GameScreen(game, menu, mapSet,  mapNumber));  // Reload map
						return;
					}
				}
			}
			if (clock - player.getDeath() > 20) {
				this.dispose();
				game.setScreen(new Menu(game));
				return;
			} 
		} else if (finished > 0)  {
			updatePlayer(delta);
			// Five seconds after finishing, the screen goes back to the menu on its own.
			if (System.currentTimeMillis() - finished > 5000) {
				this.dispose();
				game.setScreen(new Menu(game));
			}
		} else {
			// Order matters here: canMoveUp must be current before tapped() reads it, and the
			// speedup check runs before the move.
			updateCanMoveUp();
			
			if (tapped()) {
				if (canMoveUp) {
					player.tapped();
				}
				// The first accepted tap starts the level, records startTime on the game clock and
				// starts the music.
				if (!started) {
					started = true;
					startTime = clock;
					music.play();
				}
			}
			checkClosestCellCollision(closestCell);
			updatePlayer(delta);
			// The player dies when fully off either side of the 2-unit-wide field or more than 0.2
			// below the bottom of the view.
			if (player.getX() + 0.2f < 0f || player.getX() > 2f || player.getY() - playfieldY < -0.2f) {
				player.playerDied(clock);
			}
			if (started) {
				float timePlaying = (clock - startTime);
				timeLeft = time - timePlaying;
			}
			if (timeLeft < 0) {
				timeLeft = 0;
				player.playerDied(clock);
			}
			// Probes are taken again after the move, so collisions use the new position.
			updatePlayerCells();
			for (CellInfo cell : playerHitCells) {
				checkCellCollision(cell);
			}
		}
		
		// Advances animated tiles. Each frame keeps a countdown as a string "time" property. The
		// first pass copies "delay" into it, and once it drops below zero the entry switches to
		// the frame at index firstgid - 1 + next in the same tile set, whose own delay restarts
		// the countdown.
		for (Map.Entry<TiledMapTile, TiledMapTile> entry : replacements.entrySet()) {
			TiledMapTile tile = entry.getValue();
			MapProperties properties = tile.getProperties();
			String next = (String)properties.get("next");
			String delay = (String)properties.get("delay");
			String time = (String)properties.get("time");
			
			if (time == null) {
				properties.put("time", delay);
			} else if (delay != null && next != null) {
				float rt = Float.parseFloat(time);
				rt -= delta;
				properties.put("time", Float.toString(rt));
				
				if (rt < 0) {
					TiledMapTileSet set = tileMapping.get(tile);
					int firstgid = set.getProperties().get("firstgid", Integer.class);
					TiledMapTile newTile = set.getTile(firstgid - 1 + Integer.parseInt(next));
					String newDelay = (String)newTile.getProperties().get("delay");
					if (newDelay != null) {
						newTile.getProperties().put("time", newDelay);
					}
					replacements.put(entry.getKey(), newTile);
				}
			}			
		}
		// Score labels lose one second of life per second, drift up for points or down for poison
		// at a speed that grows as they age, and grow in size. They are removed once their time or
		// size falls below zero.
		for (int i = 0; i < fadingScores.size(); i++) {
			FadingScore score = fadingScores.get(i);
			score.time -= delta;
			if (score.up) {
				fadingScores.get(i).y += (1 - fadingScores.get(i).time) * (delta * 4);
			} else {
				fadingScores.get(i).y -= (1 - fadingScores.get(i).time) * (delta * 4);
			}
			fadingScores.get(i).size += 2f * delta;
			if (fadingScores.get(i).time < 0 || fadingScores.get(i).size < 0) {
				fadingScores.remove(i);
			}
		}
		
		poisened -= delta;
		poisened = Math.max(poisened, 0);
		
	}

	private float startTime;
	
	/**
	 * Moves the player for one step. After finishing, the player rises at a speed that grows with
	 * the seconds since finishing. Otherwise x follows dx or a speedup tile, and y climbs toward
	 * targetY.
	 */
	public void updatePlayer(float delta) {
		
        // Cleared every step; nothing shown here sets it back to true.
        player.bounced = false;
        
		if (finished > 0) {
			float time = (System.currentTimeMillis() - finished) / 1000f + 1;
			player.y += Settings.BOUNCE_SPEED * Settings.MOVE_UP_MULTIPLIER * delta * time;
		} else if (!player.isDead()) {
			// Check if still in speed mode.
			if (!speeding) {
				player.x += player.dx * delta;
			} else {
				// Speed one direction. Airriba airriba!
				float dx = speedingTile.x * tileSize;
				float speed = Math.abs(player.dx * delta * 2);
				float dif = dx - player.x;
				if (dif > 0) {
					dif = Math.min(dif, speed);
				} else {
					dif = Math.max(dif, -speed);
				}
				player.x += dif;
			}
			if (poisened < 0.1f) {
				if (player.y < player.targetY) {
							
					if (!canMoveUp) {
						if (bounceCell(playerHitCells[8]) || bounceCell(playerHitCells[9])) {
							// Snaps y down to the nearest multiple of 0.2 through Java's signed
							// remainder; for example, y = 0.65 gives -0.65 % 0.2 = -0.05, so y
							// becomes 0.6.
							player.y = player.y + (-player.y) % 0.2f;
						}
						player.playerMoves = false;
					} else {
						player.playerMoves = true;
						if (speeding) {
							player.y += Settings.BOUNCE_SPEED * Settings.MOVE_UP_MULTIPLIER * delta * Settings.CHEVRON_MULTIPLIER;
						} else {
							player.y += Settings.BOUNCE_SPEED * Settings.MOVE_UP_MULTIPLIER * delta;
						}
						// Probes are refreshed after the climb so the bounce check sees the cells
						// at the new height.
						updatePlayerCells(); 
						if (bounceCell(playerHitCells[8]) || bounceCell(playerHitCells[9])) {
							player.y = player.y + (-player.y) % 0.2f;
						}
					}
					// Clamps the climb so it never overshoots the target.
					if (player.y > player.targetY) {
						player.y = player.targetY;
					}
				} else {
					player.playerMoves = false;
				}
			}
		}
		
	}

	
	/**
	 * True when the cell holds a tile whose "type" is "bounce"; null cells, tiles or properties
	 * give false.
	 */
	private boolean bounceCell(CellInfo cell) {
		if (cell != null && cell.cell != null && cell.cell.getTile() != null && cell.cell.getTile().getProperties() != null) {
            String type = (String) cell.cell.getTile().getProperties().get("type");
            if ("bounce".equals(type)) {
            	return true;
            }
        }
		return false;
	}
	
	/**
	 * Acts on the tile "type" under one probe point. The checks on isDead keep tnt and fire from
	 * killing the player twice when several probes hit. Tiles that are picked up are cleared, so
	 * they count only once.
	 */
	private void checkCellCollision(CellInfo cell) {
        if (cell != null && cell.cell != null && cell.cell.getTile() != null && cell.cell.getTile().getProperties() != null) {
            String type = (String) cell.cell.getTile().getProperties().get("type");
            if ("tnt".equals(type) && !player.isDead()) {
                player.playerDied(clock, cell.x * tileSize, cell.y * tileSize);
                shake(0.5f);
                clearTile(cell);
                
            } else if ("fire".equals(type)  && !player.isDead()) {
                player.playerDied(clock, cell.x * tileSize, cell.y * tileSize);
                shake(0.5f);
            } else if ("poison".equals(type))  {
            	this.poisened = 2f;
            	shake(2f);
                String points = (String) cell.cell.getTile().getProperties().get("points");
                if (points != null) {
                	playerScore += Integer.parseInt(points);
                	fadingScores.add(new FadingScore(points, 1.0f, cell.x * tileSize, cell.y * tileSize, false));
                }
                clearTile(cell);
            } else if ("bounce".equals(type)) {
                player.bounce(cell);
            } else if ("points".equals(type)) {
                String points = (String) cell.cell.getTile().getProperties().get("points");
                if (points != null) {
                	playerScore += Integer.parseInt(points);
                	fadingScores.add(new FadingScore(points, 1.0f, cell.x * tileSize, cell.y * tileSize, true));
                }
                SoundPlayer.POWER_UP.play();
                clearTile(cell);
            } else if ("fini".equals(type))  {
                // Finishing stamps the time, marks the level complete in the menu, and stores a
                // new score or time when it is higher than the saved best.
                finished = System.currentTimeMillis();
                menu.levelCompleted(mapSet, mapNumber);

                // Score
                int score = (int) (distanceScore + playerScore + Settings.BOUNCE_SPEED * (this.timeLeft) * 100);
                
                // Time
				int time = (int) timeLeft * 10 + (int) ((timeLeft * 10) % 10);                
                
				// Save score
                if (score > this.bestScore) {
                	game.actionResolver.setScore(mapSet, mapNumber, score);
                }
                
                // Save time
                if (time > this.bestTime) {
                	game.actionResolver.setTime(mapSet, mapNumber, time);
                }
            }
        }
	}
	
	
	/**
	 * Resets the speed state each frame and turns it on only while the tile under the player's
	 * centre is "speedup" and player.canTap() holds. The first visit to each such cell while
	 * movement is allowed also triggers a jump.
	 */
	private void checkClosestCellCollision(CellInfo cell) {
		 speeding = false;
		 speedingTile = null;
		 if (cell != null && cell.cell != null && cell.cell.getTile() != null && cell.cell.getTile().getProperties() != null) {
	            String type = (String) cell.cell.getTile().getProperties().get("type");
	            if ("speedup".equals(type) && player.canTap()) {
	            	speeding = true;
	            	speedingTile = cell;
	            	if (canMoveUp && !chevronsActivated.contains(cell)) {
	            		chevronsActivated.add(cell);
	            		player.tapped();
		            }
	            }
		 }
	}
	

	@Override
	public void render (float delta)
	{

		update(delta);
		// update may have disposed this screen and set another; drawing after that would use
		// released resources.
		if (game.getScreen() != this) return;
		
		float red = redbegin + progress * (redend - redbegin);
		float green = greenbegin + progress * (greenend - greenbegin);
		float blue = bluebegin + progress * (blueend - bluebegin);
		
		Gdx.gl.glClearColor(red, green, blue, 1 );
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT );

        
		
		
		
        // While shaking, the offsets decay slightly and gain random jitter in [-delta, +delta).
        // While poisoned, the jitter falls in [-delta/5, -delta/10), so the view creeps down and
        // to the left.
        if (shaking > 0.01f) {
	        
	        offX *= (1f - 0.2f * delta);
	        offY *= (1f - 0.2f * delta);
	        offX += random.nextFloat() * (2f * delta) - delta;
	        offY += random.nextFloat() * (2f * delta) - delta;
        } else if (poisened > 0.01f) {
	        offX *= (1f - 0.1f * delta);
	        offY *= (1f - 0.1f * delta);
	        offX += random.nextFloat() * ((delta / 10f)) - (delta / 5f);
	        offY += random.nextFloat() * ((delta / 10f)) - (delta / 5f);
        } else {
        	offX = 0;
        	offY = 0;
        }
        // The background is drawn through a camera shifted by playfieldY × backgroundScrollSpeed,
        // and the tnt layer through one shifted by playfieldY. Both use the same frame, so they
        // scroll at different rates.
        gameCamera.setToOrtho(false, width, height);
        gameCamera.translate(-leftOffset + offX, (playfieldY * backgroundScrollSpeed) + offY);
        gameCamera.update();
        game.batch.begin();
        
        mapRenderer.setView(gameCamera);
        mapRenderer.renderTileLayer(replacements, background);
        
        gameCamera.setToOrtho(false, width, height);
        gameCamera.translate(-leftOffset + offX, playfieldY + offY);
        gameCamera.update();
        mapRenderer.setView(gameCamera);
        mapRenderer.renderTileLayer(replacements, tnt);
        game.batch.end();


        // The player and side bars use the camera as last set, which is the tnt layer's view.
        game.batch.setProjectionMatrix (gameCamera.combined);
        game.batch.begin();

        player.render(game.batch, (finished > 0));     
        
        if (leftOffset > 0) {
        	game.batch.draw(black, -leftOffset, playfieldY, leftOffset, height);
        	game.batch.draw(black, width - leftOffset*2, playfieldY, leftOffset, height);
        }
        
        game.batch.end();
        
        // The HUD is laid out in fractions of the screen, with text scaled from the world size.
        font.begin(game.batch, leftOffset * 350, width * 350, height * 350);
        if (finished == 0) {
        	// About ten points per 0.2 units climbed above the follow line, times BOUNCE_SPEED and
        	// rounded to the nearest point. It is frozen after finishing so the end tally starts
        	// from a fixed value.
        	distanceScore = (int) (Settings.BOUNCE_SPEED * (((player.getY() - PLAY_FIELD_START_Y) / 0.2f) * 10f + 0.5f));
        	distanceScore = Math.max(distanceScore, 0);
        }
        font.setColor(1f, 1f, 1f, 1f);
        font.drawLeftAndScaled("HIGH: " + bestScoreString, 0.02f, 0.98f);
        font.drawRightAndScaled("BEST: " + bestTimeString, 0.98f, 0.98f);
        font.drawLeftAndScaled("Score: " + (distanceScore + playerScore), 0.02f, 0.95f);
		font.drawRightAndScaled("Time: " + ((int) timeLeft + "."  + ((int) ((timeLeft * 10f) % 10f))), 0.98f, 0.95f);
        font.end();
        
        if (!started) {
            font.begin(game.batch, width * 200, height * 200);
            font.setColor(191f / 255f, 81f / 255f, 81f / 255f, 1.0f);
            font.drawCenteredAndScaled("Tap to play!", 0.5f, 0.5f);
            font.end();
        } else if  (player.isDead()) {
		    font.begin(game.batch, width * 200, height * 200);
		    font.setColor(191f / 255f, 81f / 255f, 81f / 255f, 1.0f);
		    font.drawCenteredAndScaled("GAME OVER", 0.5f, 0.5f);
		    if (this.clock - player.getDeath() > 1) {
	         	font.setColor(115f / 255f, 192f / 255f, 81f / 255f, 1.0f);
	      	    font.drawCenteredAndScaled("Try again", 0.5f, 0.2f);
	         	font.setColor(191f / 255f, 81f / 255f, 81f / 255f, 1.0f);
		    	font.drawCenteredAndScaled("Back", 0.5f, 0.1f);
		    }
		    font.end();
		} else {
			if (finished > 0) {
				font.begin(game.batch, width * 200, height * 200);
				
				
				// Count down
                font.setColor(1f, 1f, 1f, 1f);
                // Runs from 0 to 1 between one and three seconds after finishing. Over that window
                // the remaining time counts down to zero while its bonus is added to the shown
                // score.
                float countDown = Math.min(Math.max(((System.currentTimeMillis() - (finished + 1000)) / 2000f), 0), 1f);
                
                float time = timeLeft * (1.0f - countDown);
                float score = (distanceScore + playerScore + Settings.BOUNCE_SPEED * timeLeft * 100 * countDown);
                font.drawCenteredAndScaled("TIME: " + (int) time + "." + (int) ((time * 10) % 10), 0.5f, 0.6f);
                font.drawCenteredAndScaled("SCORE: " + (int) score, 0.5f, 0.5f);
	        	font.setColor(115f / 255f, 192f / 255f, 81f / 255f, 1.0f);
        	    font.drawCenteredAndScaled("YOU MADE IT!", 0.5f, 0.3f);
        	    font.end();
            	
            	float clock = (System.currentTimeMillis() - finished) / 1000f;
                  
		        game.batch.setProjectionMatrix (gameCamera.combined);
		        game.batch.begin();
		        // The stars fade in during the first second after finishing.
		        float alpha = 1f;
		        if (clock < 1f) {
		        	alpha = clock;
		        }
		        game.batch.setColor(1f, 1f, 1f, alpha);
		        
		        // The difficulty setting decides how many stars turn gold, one more for each level
		        // above 0. They appear at 1, 1.5, 2 and 2.5 seconds, each with a single boom and a
		        // short shake.
		        if (difficulty > 0 && clock > 1.0f) {
		        	if (!star1) {
		        		star1 = true;
		        		SoundPlayer.BOOM.play();
		        		shake(0.2f);
		        	}
		        	game.batch.draw(star_gold, 0.275f, playfieldY + 0.65f * height, 0.25f, 0.25f);
		        } else {
		        	game.batch.draw(star_grey, 0.275f, playfieldY + 0.65f * height, 0.25f, 0.25f);
		        }
		        
		        if (difficulty > 1 && clock > 1.5) {
		        	if (!star2) {
		        		star2 = true;
		        		SoundPlayer.BOOM.play();
		        		shake(0.2f);
		        	}
		        	game.batch.draw(star_gold, 0.675f, playfieldY + 0.75f * height, 0.25f, 0.25f);
		        } else {
		        	game.batch.draw(star_grey, 0.675f, playfieldY + 0.75f * height, 0.25f, 0.25f);	
		        }

		        if (difficulty > 2 && clock > 2.0f) {
		        	if (!star3) {
		        		star3 = true;
		        		SoundPlayer.BOOM.play();
		        		shake(0.2f);
		        	}
		        	game.batch.draw(star_gold, 1.075f, playfieldY + 0.75f * height, 0.25f, 0.25f);
		        } else {
		        	game.batch.draw(star_grey, 1.075f, playfieldY + 0.75f * height, 0.25f, 0.25f);
		        }
		        
		        if (difficulty > 3 && clock > 2.5) {
		        	if (!star4) {
		        		star4 = true;
		        		SoundPlayer.BOOM.play();		        		
		        		shake(0.2f);
		        	}
		        	game.batch.draw(star_gold, 1.475f, playfieldY + 0.65f * height, 0.25f, 0.25f);
		        } else {
		        	game.batch.draw(star_grey, 1.475f, playfieldY + 0.65f * height, 0.25f, 0.25f);
		        }
		        
		        game.batch.setColor(1f, 1f, 1f, 1f);
		        
		        game.batch.end();
			}
		}
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
        font.setShadow(false);
        for (FadingScore score : fadingScores) {
	        font.begin(game.batch, leftOffset * 400, width * 400, height * 400);
	        font.setScale(score.size);
	        if (score.up) {
		        font.setColor(234f / 255f, 179f / 255f, 30f / 255f, score.time);
	        	// Label x is halved and y is made relative to the view height, which turns world
	        	// positions into screen fractions.
	        	font.drawCenteredAndScaled("+" + score.score, 0.05f + score.x / 2f, 0.03f + ((score.y / height) - (playfieldY / height)));
	        } else {
		        font.setColor(234f / 255f, 179f / 255f, 179f / 255f, score.time);
	        	font.drawCenteredAndScaled(score.score, 0.05f + score.x / 2f, 0.03f + ((score.y / height) - (playfieldY / height)));
	        	
	        }
	        font.end();
        }
        font.setShadow(true);

	}

	/**
	 * Keeps the longer of the current and the requested shake, so a short shake never cuts a
	 * longer one short.
	 */
	private void shake(float seconds) {
		if (shaking < seconds) {
			shaking = seconds;
		}
	}

	/**
	 * Fixes the visible width at 2 world units and derives the height from the screen ratio; for
	 * example, 1080 × 1920 gives a height of about 3.56. Screens wider than MAX_ASPECT_RATIO
	 * instead get a height of 4/1.5 and extra width split evenly to each side as leftOffset.
	 */
	@Override
	public void resize (int width, int height)
	{
		this.width = 2;
		this.height = (2f / width) * height;
		leftOffset = 0;
		
		if (((float)width / height) > Settings.MAX_ASPECT_RATIO) {
			float actualAspect = ((float)width / height) / Settings.MAX_ASPECT_RATIO;
			this.height = 4.0f / 1.5f;
			this.width = 2 * actualAspect;
			leftOffset = (this.width - 2) / 2;
		}
		
		// The cameras are created on the first call only, since show calls resize before anything
		// is drawn.
		if( gameCamera == null ) gameCamera = new OrthographicCamera();
		if( perspectiveCamera == null ) perspectiveCamera = new PerspectiveCamera( 75, width, height );
		gameCamera.setToOrtho(false, this.width, this.height);
	}

	/**
	 * A tile layer cell together with its tile indices. Equality and hash use only x and y, so two
	 * probes of the same position count as the same key in chevronsActivated.
	 */
	public static final class CellInfo {
	
		public TiledMapTileLayer.Cell cell;
		public int x;
		public int y;
		
		public CellInfo(TiledMapTileLayer.Cell cell, int x, int y) {
			this.cell = cell;
			this.x = x;
			this.y = y;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			CellInfo cellInfo = (CellInfo) o;

			if (x != cellInfo.x) return false;
			return y == cellInfo.y;

		}

		@Override
		public int hashCode() {
			int result = x;
			result = 31 * result + y;
			return result;
		}
	}

	/**
	 * A floating "+points" or poison label. time starts at 1 and also serves as its alpha, and
	 * size is the font scale.
	 */
	private static class FadingScore
	{

		public float size = 1f;
		public String score;
		public float time;
		public float x;
		public float y;
		public boolean up;

		private FadingScore(String score, float time, float x, float y, boolean up) {
			this.score = score;
			this.time = time;
			// Positions arrive in world units, already scaled by the level's tile size.
			this.x = x;
			this.y = y;
			this.up = up;
		}
		
	}
}
