/*
 * Cycles through a fixed list of credits, sliding each one in, holding it, sliding it out, then
 * moving to the next and wrapping to the first. update advances the phase and offset from frame
 * time, and render only reads them. render draws title lines and name lines that move in from
 * opposite sides.
 */
package com.renreno.buster.splash;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renreno.buster.font.Font;

public class Credits {

    /**
     * Each phase carries its length in seconds: IN and OUT 1, NONE 5, about 7 seconds per credit.
     */
    private enum Fade {
        IN(FADE_LENGTH),
        OUT(FADE_LENGTH),
        NONE(CREDIT_LENGTH);
        private float length;

        private Fade(float length) {
            this.length = length;
        }

        public float getLength() {
            return this.length;
        }
    }

    private static final float CREDIT_LENGTH = 5f;
    private static final float FADE_LENGTH = 1f;

    private static class Credit {
        public String[] title;
        public String[] name;

        private Credit(String[] title, String[] name) {
            this.title = title;
            this.name = name;
        }
    }

    private Credit empty = new Credit(new String[]{}, new String[]{});
    private Credit art = new Credit(new String[]{"Graphics", "&", "Art"}, new String[]{"Alex Example"});
    private Credit programming = new Credit(new String[]{"Concept", "&", "Programming"}, new String[]{"Sam Sample"});

    private Credit music1 = new Credit(new String[]{"Performance", "", "Ain't Misbehaving", "&", "Nice work, ", "if you can get it"}, new String[]{"Jamie Placeholder"});


    private Credit[] credits = {art, music1, programming};
    private int currentCreditNumber = 0;
    private float currentFaseStart = 0f;
    private float time = 0f;

    private Fade fase = Fade.IN;
    /**
     * Displacement from the 0.5 centre; starting at 2 puts the first credit far off before it
     * slides in.
     */
    private float centerOffset = 2f;

    public void update(float delta) {
        this.time += delta;

        switch (fase) {
            case NONE:
                centerOffset = 0f;
                break;
            case IN:
                // Moves 2 per second, so over the 1-second fade it goes from 2 to 0; the clamp
                // stops it passing the centre.
                centerOffset -= delta * 2f;
                if (centerOffset < 0f) {
                    centerOffset = 0f;
                }
                break;
            case OUT:
                centerOffset += delta * 2f;
                break;
        }


        // Switches on the first frame past the phase length and restarts the phase clock; OUT
        // advances the credit, wrapping after the last.
        if (this.time - this.currentFaseStart > fase.getLength()) {
            switch (fase) {
                case NONE:
                    fase = Fade.OUT;
                    break;
                case IN:
                    fase = Fade.NONE;
                    break;
                case OUT:
                    currentCreditNumber++;
                    if (currentCreditNumber >= credits.length) {
                        currentCreditNumber = 0;
                    }
                    fase = Fade.IN;
                    break;
            }
            this.currentFaseStart = this.time;

        }
    }

    public void render(Font font, SpriteBatch batch, float width, float height) {

        font.begin(batch, width * 400, height * 400);


        float offset = 0.35f;
        font.setColor(82f / 255f, 113f / 255f, 192f / 255f, 1f);

        Credit credit = credits[currentCreditNumber];

        // Titles enter from the left and names from the right, and each leaves on the side
        // opposite to where it came in.
        for (String text : credit.title) {
            if (fase == Fade.IN) {
                font.drawCenteredAndScaled(text, 0.5f - centerOffset, offset);
            } else {
                font.drawCenteredAndScaled(text, 0.5f + centerOffset, offset);
            }
            offset -= 0.03f;
        }

        // Lines step down 0.03, and this extra step leaves a gap, e.g. a three-line title at 0.35,
        // 0.32 and 0.29 puts the first name at 0.23.
        offset -= 0.03f;
        font.setColor(130f / 255f, 81f / 255f, 191f / 255f, 1f);
        font.setColor(114f / 255f, 192f / 255f, 81f / 255f, 1f);

        for (String text : credit.name) {
            if (fase == Fade.IN) {
                font.drawCenteredAndScaled(text, 0.5f + centerOffset, offset);
            } else {
                font.drawCenteredAndScaled(text, 0.5f - centerOffset, offset);
            }
            offset -= 0.03f;
        }

        font.end();
    }

}
