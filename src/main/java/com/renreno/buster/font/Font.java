/*
 * Draws text with a distance-field bitmap font loaded from a matching .png and .fnt pair under
 * fonts/, rendered through a custom shader. A caller must wrap drawing in begin and end. begin
 * binds a SpriteBatch, resets the scale to 1, sets an orthographic camera of the given size and
 * installs the shader. The draw methods throw if begin was not called, and end restores the
 * default shader and releases the batch. The Scaled methods take x and y as fractions of the
 * drawing area and can first draw a darker, offset shadow.
 */
package com.renreno.buster.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class Font {

	/**
	 * Current text colour, applied to the font before each draw; it defaults to opaque white.
	 */
	private float r = 1.0f;
	private float g = 1.0f;
	private float b = 1.0f;
	private float a = 1.0f;
	
	/**
	 * Set by begin and used by the Scaled methods to turn fractional coordinates into camera
	 * units.
	 */
	private float left;
	private float width;
	private float height;
	
	/**
	 * Only the Scaled draw methods read this flag.
	 */
	private boolean shadow = true;
	
	private SpriteBatch batch = null;
	private ShaderProgram fontShader;
	private OrthographicCamera camera = new OrthographicCamera();
	private Texture fontTexture;
	private BitmapFont font;
	/**
	 * One layout is reused to measure each string so a draw does not allocate a new one.
	 */
	private GlyphLayout layout = new GlyphLayout ();
	
	
	public Font (String fontName) {
		fontTexture = new Texture (Gdx.files.internal ("fonts/" + fontName + ".png"));
		// Linear filtering gives the shader smoothly interpolated distance values between texels,
		// which the smoothstep edge depends on.
		fontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Distance field font shaders.

        String vertexShader = "uniform mat4 u_projTrans;\n" + //
                "\n" + //
                "attribute vec4 a_position;\n" + //
                "attribute vec2 a_texCoord0;\n" + //
                "attribute vec4 a_color;\n" + //
                "\n" + //
                "varying vec4 v_color;\n" + //
                "varying vec2 v_texCoord;\n" + //
                "\n" + //
                "void main() {\n" + //
                "    gl_Position = u_projTrans * a_position;\n" + //
                "    v_texCoord = a_texCoord0;\n" + //
                "    v_color = a_color;\n" + //
                "}";

        // The texture's alpha holds the distance; smoothstep turns values from 0.3 to 0.7 into an
        // alpha from 0 to 1, so a texel at 0.5 draws at half opacity and the glyph edge stays soft
        // at any scale.
        String fragmentShader = "#ifdef GL_ES\n" + //
                "precision mediump float;\n" + //
                "#endif\n" + //
                "\n" + //
                "uniform sampler2D u_texture;\n" + //
                "\n" + //
                "varying vec4 v_color;\n" + //
                "varying vec2 v_texCoord;\n" + //
                "\n" + //
                "const float smoothing = 1.0/5.0;\n" + //
                "\n" + //
                "void main() {\n" + //
                "    float distance = texture2D(u_texture, v_texCoord).a;\n" + //
                "    float alpha = smoothstep(0.5 - smoothing, 0.5 + smoothing, distance);\n" + //
                "    gl_FragColor = vec4(v_color.rgb, v_color.a * alpha);\n" + //
                "}";

        fontShader = new ShaderProgram (vertexShader, fragmentShader);
        // A failed compile is only logged, and construction continues with the uncompiled shader.
        if (!fontShader.isCompiled())
            Gdx.app.error("fontShader", "compilation failed:\n" + fontShader.getLog());

		font = new BitmapFont (Gdx.files.internal ("fonts/" + fontName + ".fnt"), new TextureRegion (fontTexture), false);
	}
	
	/**
	 * Releases the font, shader and texture created in the constructor.
	 */
	public void dispose() {
		font.dispose();
		fontShader.dispose();
		fontTexture.dispose();
	}
	
	public void setScale (float scale) {
		font.getData().setScale (scale);
	}
	
	public void begin (SpriteBatch batch, float w, float h) {
		this.batch = batch;
		// Scale is reset on every begin so that a setScale from earlier drawing does not carry
		// over.
		setScale (1.0f);
		this.batch.begin();
		this.batch.enableBlending();
		left = 0;
		width = w;
		height = h;
		camera.setToOrtho (false, w, h);
		camera.update();
		this.batch.setProjectionMatrix (camera.combined);
		this.batch.setShader (fontShader);
	}
	
	public void begin (SpriteBatch batch, float l, float w, float h) {
		this.batch = batch;
		setScale (1.0f);
		this.batch.begin();
		this.batch.enableBlending();
		left = l;
		// The margin l is removed from both sides: with w 480 and l 40 the width is 400, so x 0.5
		// maps to 40 + 200 = 240, while the camera still spans the full 480.
		width = w - (2.0f * l);
		height = h;
		camera.setToOrtho (false, w, h);
		camera.update();
		this.batch.setProjectionMatrix (camera.combined);
		this.batch.setShader (fontShader);
	}
	
	public void end() {
		// The default shader is restored before end so later users of the batch do not draw with
		// the distance-field shader. Clearing batch makes any draw after end throw.
		batch.setShader (null);
		batch.end();
		batch = null;
	}
	
	public void setColor (float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
	
	public void setShadow (boolean on) {
		shadow = on;
	}
	
	/* Draw at zero based position. */
	public void draw (String text, float x, float y) {
		if (batch == null) {
			throw new IllegalStateException ("No SpriteBatch set, call with begin(<SpriteBatch>) first!");
		}
		
		// Coordinates are used directly in camera units, with no centring and no shadow.
		font.setColor (r, g, b, a);
		font.draw (batch, text, x, y);
	}
	
	public void drawCentered (String text, float x, float y) {
		if (batch == null) {
			throw new IllegalStateException ("No SpriteBatch set, call with begin(<SpriteBatch>) first!");
		}
		
		font.setColor (r, g, b, a);
		layout.setText (font, text);
		// BitmapFont draws from the top-left of the text, so half the width is subtracted and half
		// the height added; text 100 wide and 20 high at (240, 400) is drawn from (190, 410).
		font.draw (batch, text, x - (layout.width / 2.0f), y + (layout.height / 2.0f));
	}
	
	public void drawCenteredAndScaled (String text, float x, float y) {
		if (batch == null) {
			throw new IllegalStateException ("No SpriteBatch set, call with begin(<SpriteBatch>) first!");
		}
		
		// After begin(batch, 480, 800), x 0.5 and y 0.25 become (240, 200).
		x = left + (x * width);
		y = y * height;

		layout.setText (font, text);
		
		if (shadow) {
			// The shadow uses 40% of the colour at alpha 0.75 and is offset 1.5 right and 1.5 down
			// in the y-up camera. It is drawn first so the main text covers it.
			font.setColor (r * 0.4f, g * 0.4f, b * 0.4f, 0.75f);
			font.draw (batch, text, x - (layout.width / 2.0f) + 1.5f, y + (layout.height / 2.0f) - 1.5f);
		}
		
		// The font keeps the last colour set, so the main colour is restored after the shadow.
		font.setColor (r, g, b, a);
		font.draw (batch, text, x - (layout.width / 2.0f), y + (layout.height / 2.0f));
	}
	
	public void drawLeftAndScaled (String text, float x, float y) {
		if (batch == null) {
			throw new IllegalStateException ("No SpriteBatch set, call with begin(<SpriteBatch>) first!");
		}
		
		// x marks where the text starts; only the vertical position is centred.
		x = left + (x * width);
		y = y * height;
		
		layout.setText (font, text);
		
		if (shadow) {
			font.setColor (r * 0.4f, g * 0.4f, b * 0.4f, 0.75f);
			font.draw (batch, text, x + 1.5f, y + (layout.height / 2.0f) - 1.5f);
		}
		
		font.setColor (r, g, b, a);
		font.draw (batch, text, x, y + (layout.height / 2.0f));
	}
	
	public void drawRightAndScaled (String text, float x, float y) {
		if (batch == null) {
			throw new IllegalStateException ("No SpriteBatch set, call with begin(<SpriteBatch>) first!");
		}
		
		// Subtracting the full layout width makes the text end at x.
		x = left + (x * width);
		y = y * height;
		
		layout.setText (font, text);

		if (shadow) {
			font.setColor (r * 0.4f, g * 0.4f, b * 0.4f, 0.75f);
			font.draw (batch, text, x - layout.width + 1.5f, y + (layout.height / 2.0f) - 1.5f);
		}
		
		font.setColor (r, g, b, a);
		font.draw (batch, text, x - layout.width, y + (layout.height / 2.0f));
	}
}
