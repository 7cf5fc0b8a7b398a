/*
 * Loads libGDX textures from internal files once per filename, sharing the cached instance until
 * dispose frees them all.
 */
package com.renreno.buster.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;
import java.util.Map;

public class TextureHandler {

	private static Map<String, Texture> textures = new HashMap<String, Texture>();
	
	public static Texture getTexture(String filename){
		Texture result = textures.get(filename);
		if(result == null){
			result = new Texture(Gdx.files.internal(filename));
			textures.put(filename, result);
		}
		return result;
	}
	
	public static void dispose(){
		for(Texture t:textures.values()){
			t.dispose();
		}
		// Clearing makes later getTexture calls reload instead of returning disposed textures.
		textures.clear();
	}
}
