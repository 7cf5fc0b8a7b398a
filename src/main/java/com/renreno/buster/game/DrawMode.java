/*
 * Block sizes for drawing; Player checks only BLOCK_128, which doubles cell widths.
 */
package com.renreno.buster.game;

public enum DrawMode {
    BLOCK_32,
    BLOCK_64,
    BLOCK_128
}
