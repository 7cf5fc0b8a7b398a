package com.renreno.buster.renderer;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a tile layer with each tile swapped for its replacement, the current frame of an animated
 * tile. The caller begins and ends the batch.
 */
public class BusterOrthogonalTiledMapRenderer extends OrthogonalTiledMapRenderer {

    public BusterOrthogonalTiledMapRenderer(TiledMap map, float unitScale, Batch batch) {
        super(map, unitScale, batch);
    }

    public void renderTileLayer(Map<TiledMapTile, TiledMapTile> replacements, TiledMapTileLayer layer) {
        // The cells show their replacements only while the layer is drawn, so the game's
        // collisions keep reading the original tiles.
        Map<TiledMapTileLayer.Cell, TiledMapTile> originals = new HashMap<TiledMapTileLayer.Cell, TiledMapTile>();
        for (int x = 0; x < layer.getWidth(); x++) {
            for (int y = 0; y < layer.getHeight(); y++) {
                TiledMapTileLayer.Cell cell = layer.getCell(x, y);
                TiledMapTile replacement = cell == null ? null : replacements.get(cell.getTile());
                if (replacement != null) {
                    originals.put(cell, cell.getTile());
                    cell.setTile(replacement);
                }
            }
        }
        renderTileLayer(layer);
        for (Map.Entry<TiledMapTileLayer.Cell, TiledMapTile> entry : originals.entrySet()) {
            entry.getKey().setTile(entry.getValue());
        }
    }
}
