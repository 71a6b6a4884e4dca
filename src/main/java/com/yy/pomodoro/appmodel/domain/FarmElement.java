/*
 * A drawable placed on the farm scene, positioned either by loose x, y, z coordinates with a Type
 * or by a Position object. Each constructor fills only its own form: the first leaves position
 * null, and the second leaves type null and x, y, z at 0.
 */
package com.yy.pomodoro.appmodel.domain;

public class FarmElement {
    public int x;
    public int y;

    public int z;

    public int resId;
    public Type type;
    public Position position;

    public FarmElement(int x, int y, int z, int resId, Type type) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.resId = resId;
        this.type = type;
    }

    public FarmElement(Position position, int resId) {
        this.position = position;
        this.resId = resId;
    }


    public static enum Type {
        PLANT, LAND, OTHER
    }

    public static class Position {
        public int x;
        public int y;
        public int z;

        public Position(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
