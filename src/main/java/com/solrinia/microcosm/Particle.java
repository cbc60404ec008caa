/*
 * Holds the data for one drawn cell: its position, two phase values drawn from 0 to 2π, a flee
 * flag, and a color index from 0 to 2 chosen by Particles.
 */
package com.solrinia.microcosm;

import com.solrinia.graphics.Vector3;

public class Particle {
    public Vector3 mPos;
    public float mPhaseX, mPhaseY;
    public boolean mFleer;
    public int mColor;

    public Particle(float xpos, float ypos, float zpos, float phaseX, float phaseY, boolean fleer, int color) {
        mPos = new Vector3(xpos, ypos, zpos);
        mPhaseX = phaseX;
        mPhaseY = phaseY;
        mFleer = fleer;
        mColor = color;
    }
}
