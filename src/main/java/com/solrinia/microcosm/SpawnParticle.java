/*
 * A Particle created from a Vector3 position, two phases and a color, passing false for the flag
 * and keeping the caller's birthdate.
 */
package com.solrinia.microcosm;

import com.solrinia.graphics.Vector3;

public class SpawnParticle extends Particle {
  public long mBirthdate;
  public static final long GROWTH_TIME = 500;

  public SpawnParticle(Vector3 pos, float phaseX, float phaseY, int color,
      long birthdate) {
    super(pos.x, pos.y, pos.z, phaseX, phaseY, false, color);
    mBirthdate = birthdate;
  }
}
