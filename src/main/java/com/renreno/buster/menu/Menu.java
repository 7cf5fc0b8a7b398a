/*
 * Shows a side-scrolling level select in which each world is a page two units wide, with its
 * background, a grid of level buttons with star badges, titles and unlock hints. show() loads
 * textures, reads each world's levels and star totals, and unlocks any world whose star threshold
 * is met. render() then handles taps, drags and page snapping, eases the scroll offset and draws
 * everything each frame. The selected world and target scroll offset are static, so they carry
 * over to the next Menu built, while the drawn offset starts at zero and slides there. Tapping a
 * level or the Back band disposes this screen's resources before switching screens.
 */
package com.renreno.buster.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.renreno.buster.BlockBuster;
import com.renreno.buster.game.GameScreen;
import com.renreno.buster.sound.MusicPlayer;
import com.renreno.buster.splash.BaseScreen;
import com.renreno.buster.splash.Splash;
import com.renreno.buster.splash.Wolkje;
import com.renreno.buster.texture.TextureHandler;

import java.util.ArrayList;
import java.util.List;

public class Menu extends BaseScreen {
    /**
     * True when the previous frame had no touch, so the next touch is handled as a tap; it starts
     * false, so a touch already down when the menu appears only drags until it is released.
     */
    private boolean noTouch = false;
    private Wolkje[] wolkjes = new Wolkje[15];
    private WorldInfo[] worlds = new WorldInfo[2];
    /**
     * 1-based index into worlds; static so it survives when a new Menu is built.
     */
    private static int currentWorld = 1;
    private float touchDownX;
    /**
     * Scroll position in world units, where page n begins at (n - 1) * 2; render() eases it toward
     * targetMenuOffset.
     */
    protected float menuOffset = 0f;
    protected static float targetMenuOffset = 0f;
    /**
     * Horizontal drag from the touch-down point, positive when the finger moves left, clamped to
     * [-2, 2].
     */
    private float dragX = 0f;
    private int totalStars = 0;
    /**
     * Seconds since show(), used to time the gesture hint.
     */
    private float time = 0f;
    public Texture gesture1;
    public Texture gesture2;
    /**
     * Read once at construction; levelCompleted() records progress under it.
     */
    private int difficulty;
    private Texture black;

    public Menu(BlockBuster game) {
        super(game);
        // Keys go to this adapter, while render() polls touch directly.
        Gdx.input.setInputProcessor(new MenuInputAdapter(game, this));

        // Fifteen clouds reuse five textures, three of each.
        this.wolkjes[0] = new Wolkje("splash/wolkje1.png");
        this.wolkjes[1] = new Wolkje("splash/wolkje2.png");
        this.wolkjes[2] = new Wolkje("splash/wolkje3.png");
        this.wolkjes[3] = new Wolkje("splash/wolkje4.png");
        this.wolkjes[4] = new Wolkje("splash/wolkje5.png");
        this.wolkjes[5] = new Wolkje("splash/wolkje1.png");
        this.wolkjes[6] = new Wolkje("splash/wolkje2.png");
        this.wolkjes[7] = new Wolkje("splash/wolkje3.png");
        this.wolkjes[8] = new Wolkje("splash/wolkje4.png");
        this.wolkjes[9] = new Wolkje("splash/wolkje5.png");
        this.wolkjes[10] = new Wolkje("splash/wolkje1.png");
        this.wolkjes[11] = new Wolkje("splash/wolkje2.png");
        this.wolkjes[12] = new Wolkje("splash/wolkje3.png");
        this.wolkjes[13] = new Wolkje("splash/wolkje4.png");
        this.wolkjes[14] = new Wolkje("splash/wolkje5.png");
        this.difficulty = game.actionResolver.getDifficulty();

        // Channel values are 0–255 scaled to 0–1; world 1 needs no stars, world 2 needs 25 stars
        // summed over all worlds.
        worlds[0] = new WorldInfo("The Jungle", 1, 0, "splash/background_2.png", "images/level_selectors/jungle_levels.png", new Color(186f / 255f, 1f, 137f / 255f, 1f), new Color(115f / 255f, 192f / 255f, 81f / 255f, 1f));
        worlds[1] = new WorldInfo("Cold as Ice", 2, 25, "splash/background_1.png", "images/level_selectors/ice_levels.png", new Color(183f / 255f, 242f / 255f, 236f / 255f, 1f), new Color(104f / 255f, 165f / 255f, 155f / 255f, 1f));

    }

    @Override
    public void show() {
        super.show();
        black = TextureHandler.getTexture("images/black.png");
        // Restarting the clock replays the gesture hint each time the menu is shown.
        this.time = 0f;
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        MusicPlayer.MENU_RAGTIME.play();
        for (Wolkje wolkje : wolkjes) {
            wolkje.show();
        }
        gesture1 = TextureHandler.getTexture("images/gesture1.png");
        gesture2 = TextureHandler.getTexture("images/gesture2.png");

        totalStars = 0;
        // Stars are summed over every world first, because each unlock compares its threshold with
        // the grand total.
        for (WorldInfo world : worlds) {
            world.show(game);
            totalStars += world.totalStars;
        }
        for (WorldInfo world : worlds) {
            if (totalStars >= world.starsNeededToUnlock) {
                // A world that opens now had its levels read while locked, so only it reads them
                // again.
                boolean opensNow = !game.actionResolver.isWorldUnlocked(world.worldNumber);
                game.actionResolver.unlockWorld(world.worldNumber);
                if (opensNow) {
                    world.refreshLevelSet(game);
                }
            }
        }
    }

    @Override
    public void hide() {
        this.dispose();
        super.hide();
    }

    @Override
    public void dispose() {
        // Disposes through TextureHandler, plus the menu music and font; show() fetches the
        // textures again when the menu returns.
        TextureHandler.dispose();
        MusicPlayer.MENU_RAGTIME.dispose();
        font.dispose();
    }

    @Override
    public void render(float delta) {
        time+=delta;
        // Tap handling runs only on the first touched frame; later touched frames only update the
        // drag.
        if (Gdx.input.isTouched()) {
            if (noTouch) {
                noTouch = false;

                // Flips screen y so 0 is the bottom and 1 the top; the 0.05–0.15 band is where
                // "Back" is drawn at 0.1.
                float y = 1f - ((float) Gdx.input.getY() / Gdx.graphics.getHeight());

                if (y > 0.05f && y < 0.15f) {
                    this.dispose();
                    game.setScreen(new Splash(game));
                    return;
                } else {
                    // hitX drops the letterbox margin, so it matches map positions measured from
                    // the current world's page, which is where the camera rests once menuOffset
                    // reaches (currentWorld - 1) * 2.
                    float yWorldCoord = this.height - (this.height * ((float) Gdx.input.getY() / Gdx.graphics.getHeight()));
                    float xWorldCoord = this.width * ((float) Gdx.input.getX() / Gdx.graphics.getWidth());
                    float hitX = xWorldCoord - leftOffset;

                    WorldInfo world = this.worlds[currentWorld - 1];
                    MapInfo hitMap = null;
                    // Picks the nearest enabled map whose centre is within half its size of the
                    // touch; the 5-unit start is only an upper bound. Example: a map at x 0.25, y
                    // 0, size 0.3 has its centre at (0.4, height / 2 + 0.15).
                    float shortestDistance = 5f;
                    for (MapInfo map : world.maps) {
                        if (map.enabled) {
                            float distance = Vector2.dst(hitX, yWorldCoord, map.x + map.size / 2f, this.height / 2f - map.y + map.size / 2f);
                            if (distance < map.size / 2f && distance < shortestDistance) {
                                shortestDistance = distance;
                                hitMap = map;
                            }
                        }
                    }
                    if (hitMap != null) {
                        // Resources are released before switching, and the return keeps this frame
                        // from drawing with them.
                        this.dispose();
                        game.setScreen(new GameScreen(game, this, currentWorld, hitMap.number));
                        return;
                    }
                    // A tap that hits no map starts a drag from this point.
                    touchDownX = xWorldCoord;
                }
            } else {
                float xWorldCoord = width * ((float) Gdx.input.getX() / Gdx.graphics.getWidth());
                // Example: touch down at 1.5 and finger now at 0.8 gives dragX 0.7, which on
                // release exceeds 0.5 and moves to the next world.
                dragX = touchDownX - xWorldCoord;
                dragX = Math.min(dragX, 2f);
                dragX = Math.max(dragX, -2f);
            }
        } else {
            if (!noTouch) {
                // On release, a drag past 0.5 units turns one page if a neighbour exists that way;
                // adding dragX into menuOffset while zeroing dragX keeps menuOffset + dragX, and
                // so the drawn position, unchanged.
                if (dragX > 0.5f && currentWorld < worlds.length) {
                    currentWorld += 1;
                    targetMenuOffset += 2f;
                    menuOffset += dragX;
                    dragX = 0f;
                    touchDownX = 0f;
                } else if (dragX < -0.5f && currentWorld > 1) {
                    currentWorld -= 1;
                    targetMenuOffset -= 2f;
                    menuOffset += dragX;
                    dragX = 0f;
                    touchDownX = 0f;
                }
            }
            noTouch = true;
            // Both decay exponentially at rate 10 per second; at 60 frames per second each frame
            // removes about a sixth of the remaining gap.
            dragX -= dragX * 10f * delta;
            menuOffset += (targetMenuOffset - menuOffset) * 10f * delta;
        }

        for (Wolkje wolkje : wolkjes) {
            wolkje.update(delta);
        }

        // Clamps the drawn offset to the strip of pages and to at most one page either side of the
        // current world; with two worlds and currentWorld 1 the range is [0, 2].
        float actualOffset = Math.max(menuOffset + dragX, 0f);
        actualOffset = Math.max(actualOffset, (currentWorld - 2) * 2f);
        actualOffset = Math.min(actualOffset, (worlds.length -1) * 2f);
        actualOffset = Math.min(actualOffset, currentWorld * 2f);

        // A copy, so the blend below never changes the world's stored colour.
        Color clearColor = new Color(worlds[currentWorld -1].backgroundColor);

        Color fromColor = worlds[currentWorld -1].backgroundColor;
        float levelStartOffset = (currentWorld - 1) * 2f;
        // While dragging toward a neighbour, the clear colour blends toward its colour by how far
        // the view has moved; world 1 at actualOffset 1 gives mix 0.5, halfway.
        if (dragX > 0f && currentWorld < worlds.length) {
            Color toColor = worlds[currentWorld].backgroundColor;
            float mix = (actualOffset - levelStartOffset) / 2f;
            mix = Math.min(mix, 1f);

            clearColor.r = (toColor.r - fromColor.r) * mix + fromColor.r;
            clearColor.g = (toColor.g - fromColor.g) * mix + fromColor.g;
            clearColor.b = (toColor.b - fromColor.b) * mix + fromColor.b;
        } else if (dragX < 0f && currentWorld > 1) {
            Color toColor = worlds[currentWorld - 2].backgroundColor;
            // Negated because the view moves to lower offsets; world 2 at actualOffset 1 gives mix
            // 0.5.
            float mix = -(actualOffset - levelStartOffset)  / 2f;
            mix = Math.min(mix, 1f);
            clearColor.r = (toColor.r - fromColor.r) * mix + fromColor.r;
            clearColor.g = (toColor.g - fromColor.g) * mix + fromColor.g;
            clearColor.b = (toColor.b - fromColor.b) * mix + fromColor.b;
        }

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1f);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Clouds use a camera without the scroll, so they stay put while pages slide.
        this.camera.setToOrtho(false, this.width, this.height);
        this.camera.translate(-this.leftOffset, 0);
        this.camera.update();
        this.batch.setProjectionMatrix(this.camera.combined);

        this.batch.begin();
        for (Wolkje wolkje : wolkjes) {
            wolkje.render(batch);
        }
        this.batch.end();

        // Pages use the camera shifted by actualOffset, so page n sits at x = (n - 1) * 2.
        this.camera.setToOrtho(false, this.width, this.height);
        this.camera.translate(-this.leftOffset + actualOffset, 0);
        this.camera.update();
        this.batch.setProjectionMatrix(this.camera.combined);

        this.batch.begin();

//        Draw backgrounds
        float worldX = 0f;
        for (WorldInfo world : worlds) {
            batch.draw(world.background, worldX, 0, 2f, 2f);
            worldX += 2f;
        }

//        Draw maps
        float mapsOffsetX = 0f;
        float mapOffsetY = this.height / 2f;
        for (WorldInfo world : worlds) {
            for (MapInfo map : world.maps) {
                // The sheet is cut into 128-pixel cells read eight per row; level n uses cell (n -
                // 1) * 2, or the next cell when locked. Example: level 5 uses cell 8 (row 1,
                // column 0), or cell 9 when locked.
                int tileIndex = (map.number - 1) * 2;
                if (!map.enabled) {
                    ++tileIndex;
                }
                batch.draw(world.menuTiles[tileIndex / 8][tileIndex % 8], mapsOffsetX + map.x, mapOffsetY - map.y, map.size, map.size);
                // Star badge cells start at 40, so 0 to 4 stars select cells 40 to 44 in row 5,
                // drawn over the level tile.
                tileIndex = map.stars + 40;
                batch.draw(world.menuTiles[tileIndex / 8][tileIndex % 8], mapsOffsetX + map.x, mapOffsetY - map.y, map.size, map.size);
            }
            mapsOffsetX += 2f;
        }
        this.batch.end();

        font.begin(this.game.batch, leftOffset * 200f, this.width * 200f, this.height * 200f);

        for (WorldInfo world : worlds) {
            font.setColor(world.titleColor.r, world.titleColor.g, world.titleColor.b, world.titleColor.a);

            // Text x is in page widths, and actualOffset / 2 turns units into pages; world 2 at
            // actualOffset 2 centres at 1 + 0.5 - 1 = 0.5.
            font.drawCenteredAndScaled("World " + world.worldNumber, world.worldNumber - 1 + 0.5f - actualOffset / 2f, 0.85f);
            font.drawCenteredAndScaled("'" + world.title + "'", world.worldNumber - 1 + 0.5f - actualOffset / 2f, 0.75f);
        }

        font.setColor(191f / 255f, 81f / 255f, 81f / 255f, 1f);
        font.drawCenteredAndScaled("Back", 0.5f, 0.1f);
        font.end();

        font.begin(this.game.batch, leftOffset * 400f, this.width * 400f, this.height * 400);
        for (WorldInfo world : worlds) {
            font.setColor(234f / 255f, 179f / 255f, 30f / 255f, world.titleColor.a);

            // A maximum level below 100 counts as the demo, which shows this notice instead of
            // unlock hints.
            if (game.actionResolver.getMaxLevel() < 100) {
                font.drawCenteredAndScaled("Demo version, no unlocks!", world.worldNumber - 1 + 0.5f - actualOffset / 2f, 0.65f);
            } else if (world.starsNeededToUnlock > totalStars) {
                int needed = world.starsNeededToUnlock - totalStars;
                if (needed > 1) {
                    font.drawCenteredAndScaled("Need " + needed + " more stars", world.worldNumber - 1 + 0.5f - actualOffset / 2f, 0.65f);
                } else {
                    font.drawCenteredAndScaled("Need one more star!", world.worldNumber - 1 + 0.5f - actualOffset / 2f, 0.65f);
                }
            }
        }
        font.end();

        // The hint fades in from 2 s to 3 s up to 0.9 alpha, holds, and fades out from 7 s to 8 s.
        if (time > 2f && time < 8f) {
            batch.begin();
            float alpha = 0.9f;
            if (time < 3f) {
             alpha *= (time - 2f);
            } else if (time > 7f) {
                alpha *= 1f - (time - 7f);
            }
            batch.setColor(1f, 1f, 1f, alpha);
            // Swaps frames every half second: time 2.4 gives 4 (even, gesture1), time 2.6 gives 5
            // (gesture2).
            if ((int) (time * 2) % 2 == 0) {
                batch.draw(gesture1, leftOffset + 1.5f, 0.5f, 0.3f, 0.3f);
            } else {
                batch.draw(gesture2, leftOffset + 1.5f, 0.5f, 0.3f, 0.3f);
            }
            batch.setColor(1f, 1f, 1f, 1f);
            batch.end();
        }

        batch.begin();

        // Bars cover the letterbox margins; adding actualOffset cancels the camera shift, so the
        // left bar spans the view's first leftOffset units and the right bar ends at its right
        // edge.
        if (leftOffset > 0f) {
            batch.draw(black, -leftOffset + actualOffset, 0, leftOffset, height);
            batch.draw(black, width - leftOffset * 2f + actualOffset, 0, leftOffset, height);
        }

        batch.end();
    }

    public void levelCompleted(int world, int level) {
        // Records under the difficulty read at construction, not one read at call time.
        this.game.actionResolver.levelCompleted(this.difficulty, world, level);
    }

    public void nextLevelSet() {
        // Steps one world, limited to worlds 1 and 2, and moves the view by one world as a drag
        // does.
        if (currentWorld < 2) {
            currentWorld++;
            targetMenuOffset += 2f;
        }
    }

    public void previousLevelSet() {
        // Stops at the first world; render() eases menuOffset toward the new target.
        if (currentWorld > 1) {
            currentWorld--;
            targetMenuOffset -= 2f;
        }
    }

    /**
     * One level button in world units, relative to its world's page; y grows downward from the
     * screen's middle row.
     */
    private static class MapInfo {
        public String name;
        public int number;
        public float x;
        public float y;
        public float size;
        public boolean enabled;
        public int stars;

        private MapInfo(String name, int number, float x, float y, float size, boolean enabled, int stars) {
            this.name = name;
            this.number = number;
            this.x = x;
            this.y = y;
            this.size = size;
            this.enabled = enabled;
            this.stars = stars;
        }
    }

    /**
     * Per-world page data: look and unlock threshold fixed in the constructor, textures and level
     * list filled by show().
     */
    private static class WorldInfo {
        public String title;
        public String backgroundTextureName;
        public String tileTextureName;
        public Texture background;
        public int worldNumber;
        public int starsNeededToUnlock;
        /**
         * Sum of best-difficulty stars over this world's levels, rebuilt by refreshLevelSet().
         */
        public int totalStars = 0;
        public Color backgroundColor;
        public Color titleColor;
        private TextureRegion[][] menuTiles;

        public WorldInfo(String title, int number, int starsNeeded, String textureName, String tileTextureName, Color backgroundColor, Color titleColor) {
            this.title = title;
            this.backgroundTextureName = textureName;
            this.tileTextureName = tileTextureName;
            this.worldNumber = number;
            this.starsNeededToUnlock = starsNeeded;
            this.backgroundColor = backgroundColor;
            this.titleColor = titleColor;
        }

        public void show(BlockBuster game) {
            background = TextureHandler.getTexture(backgroundTextureName);
            Texture menuTexture = TextureHandler.getTexture(this.tileTextureName);
            // Splits the selector sheet into 128x128 pixel cells indexed [row][column].
            menuTiles = TextureRegion.split(menuTexture, 128, 128);
            refreshLevelSet(game);
        }

        public void hide() {

        }

        public List<MapInfo> maps = new ArrayList<MapInfo>();

        /**
         * Rebuilds maps by probing level files in order and stops at the first missing one, so
         * level numbering must have no gaps.
         */
        private void refreshLevelSet(BlockBuster game) {
            maps.clear();
            int difficulty = game.actionResolver.getDifficulty();
            int mapNumber = 1;
            int x = 0;
            int y = 0;
            totalStars = 0;
            boolean done = false;
            while (!done) {
                // Numbers under 10 are padded to two digits: world 1 level 7 is
                // maps/level_1_07.tmx.
                String map = "level_" + worldNumber + "_";
                if (mapNumber < 10) {
                    map += "0";
                }
                map += mapNumber;

                if (!Gdx.files.internal("maps/" + map + ".tmx").exists()) {
                    done = true;
                    break;
                }

                // Four columns 0.4 units apart, starting 0.25 in; level 6 lands at column 1, row
                // 1, so (0.65, 0.4).
                float xx = x * 0.4f + 0.25f;
                float yy = y * 0.4f;

                boolean enabled = game.actionResolver.isLevelEnabled(difficulty, worldNumber, mapNumber);
                int stars = 0;
                // Stars equal the highest difficulty, from 4 down to 1, at which the level is
                // completed; completion at 2 and 3 gives 3 stars.
                for (int diff = 4; diff > 0; --diff) {
                    if (game.actionResolver.isLevelCompleted(diff, worldNumber, mapNumber)) {
                        stars = diff;
                        totalStars += stars;
                        break;
                    }
                }
                // In the demo only levels up to the maximum are enabled, whatever the saved
                // progress says.
                if (game.actionResolver.getMaxLevel() < 100) {
                    if (mapNumber <= game.actionResolver.getMaxLevel()) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                }
                MapInfo mapInfo = new MapInfo(map, mapNumber,  xx, yy, 0.3f, enabled, stars);
                maps.add(mapInfo);
                ++mapNumber;

                // Wraps to the next row after column 3.
                if (++x > 3) {
                    x = 0;
                    ++y;
                }
            }
        }
    }
}
