package com.yy.pomodoro.widget.particle;

/**
 * One particle of a ParticleView: where it is, how it moves, how it fades and which colour it
 * is drawn in. The view's renderer reads and updates these fields every frame.
 */
public class Particle {
    public float x;
    public float y;
    public float z;

    public float speedX;
    public float speedY;
    public float speedZ;

    public float accelX;
    public float accelY;
    public float accelZ;

    public float alpha;
    public float alphaStep;

    /**
     * Steps left before the particle is moved to a new place (emit mode 4).
     */
    public int lifeCount;

    public boolean visible;

    /**
     * Null keeps the current GL colour.
     */
    public ParticleColor color;
}
