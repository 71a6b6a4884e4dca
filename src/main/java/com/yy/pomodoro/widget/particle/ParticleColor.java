package com.yy.pomodoro.widget.particle;

/**
 * A colour a particle is tinted with: red, green, blue and alpha, each from 0 to 1.
 */
public class ParticleColor {
    public float red;
    public float green;
    public float blue;
    public float alpha;

    public ParticleColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
