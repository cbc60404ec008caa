/*
 * Draws one shared set of randomly placed particles, repeated at every box origin in pos, plus
 * touch-spawned particles that grow and then expire, all queued into one QuadBatch per frame. Each
 * particle is a quad that spins with time and is colored from one of three settings colors. Near
 * the camera, a particle can jitter and be pushed away. draw visits each visible box, translates
 * to it and prepares every particle inside, then draws the spawned list.
 */
package com.solrinia.microcosm;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.MathUtils;
import com.solrinia.graphics.CameraBase;
import com.solrinia.graphics.GLObject;
import com.solrinia.graphics.Quad;
import com.solrinia.graphics.QuadBatch;
import com.solrinia.graphics.Timer;
import com.solrinia.graphics.Vector3;

import java.util.ArrayList;
import java.util.Random;

public final class Particles implements GLObject {
    private QuadBatch batch;
    /**
     * The same offsets are reused relative to each box origin; updateParticleNumber replaces the
     * whole array.
     */
    Particle[] particle;
    /**
     * Box origins come from the caller, and the array is stored, not copied.
     */
    Vector3[] pos;
    private Random rand = new Random();

    private float xmax, ymax, zmax;
    private float totalRadius;

    private Quad quad = new Quad(BASE_QUAD);

    /**
     * F and F2 are jitter frequencies in radians per millisecond, and SPEED_ROT is spin in degrees
     * per millisecond.
     */
    private static final float F = 0.012f;
    private static final float F2 = .02f;
    private static final float SPEED_ROT = 1f*.02f;

    /**
     * Half-size of the quad, also used as jitter amplitude and in the spawn lifetime.
     */
    private static final float A = .5f;

    // distance from the camera within which particles jitter and flee
    private static final float CYL_R = 19f;

    /**
     * Reused each frame to collect expired spawns.
     */
    private ArrayList<SpawnParticle> particlesToRemove = new ArrayList<SpawnParticle>(3);
    private ArrayList<SpawnParticle> mSpawn = new ArrayList<SpawnParticle>(10);

    public static final Quad BASE_QUAD = new Quad(-A, A, 0f,
            -A, -A, 0f,
            A, -A, 0f,
            A, A, 0f);

    public Particles(QuadBatch batch,
                     Vector3[] pos, float xmax, float ymax, float zmax, int number) {
        this.batch = batch;

        this.pos = pos;

        this.xmax = xmax;
        this.ymax = ymax;
        this.zmax = zmax;
        // Bounding radius of a box for visibility: the y-z diagonal of the half extents plus A
        // plus 0.25; ymax=3 and zmax=4 give 5.75. The x extent is not included.
        totalRadius = (float) (Math.sqrt(ymax*ymax + zmax*zmax) + A  + .25f);

        updateParticleNumber(number);
    }

    public void updateSettings() {
        // The setting is divided by 24; for example, 480 yields 20 particles drawn in every box.
        updateParticleNumber(Settings.mNumParticles/24);
    }

    public void updateParticleNumber(int number) {
        // In landscape, particles spread 30% wider along x.
        float xMult = Settings.ws ? 1.3f : 1f;

        particle = new Particle[number];
        for (int i=0; i<number; i++) {
            float f = rand.nextFloat();
            int color;
            // Color index odds are 60% for 0, 25% for 1 and 15% for 2.
            if (f < 0.6) color = 0;
            else if (f< 0.85) color = 1;
            else color = 2;

            particle[i] = new Particle(
                    xMult * xmax * (2f*rand.nextFloat() - 1f),
                    ymax * (2f*rand.nextFloat() - 1f),
                    zmax * (2f*rand.nextFloat() - 1f),
                    (float) (2* Math.PI*rand.nextFloat()),
                    (float) (2* Math.PI*rand.nextFloat()),
                    rand.nextFloat() < .5f,
                    color);
        }
    }

    /**
     * Stored with an absolute position and birth time, and drawn by the second loop in draw until
     * the spawn expires.
     */
    public void spawnParticle(Vector3 absolutePosition, long time) {
        float f = rand.nextFloat();
        int color;
        if (f < 0.6) color = 0;
        else if (f< 0.85) color = 1;
        else color = 2;

        mSpawn.add(new SpawnParticle(
                absolutePosition,
                (float) (2* Math.PI*rand.nextFloat()),
                (float) (2* Math.PI*rand.nextFloat()),
                color, time));
    }

    public void dispose() {}

    /**
     * Sets color and translation on the batch and rebuilds quad from BASE_QUAD; callers push
     * translation before, then queue quad and pop after.
     */
    private void prepareParticle(long time, CameraBase camera, final Particle p, final boolean jitter, final Vector3 basePosition, float scale) {
        //color
        if (p.mColor==0) {
            batch.setColor(Settings.mCellColor);
        }
        else if (p.mColor==1) {
            batch.setColor(Settings.mCellColor2);
        }  else {
            batch.setColor(Settings.mCellColor3);
        }

        batch.translate(p.mPos);
        quad.set(BASE_QUAD);
        if (scale!=1) quad.scale(scale);
        // Spin is 0.02 degrees per elapsed millisecond; the phase is added as degrees. Both are
        // summed in double and reduced to one turn, so long runs keep the frame steps.
        quad.rotateZ(MathUtils.degreesToRadians * (float) ((SPEED_ROT*(double) time + p.mPhaseX) % 360));
        // After the spin, the quad is tilted by the camera's pitch and yaw angles.
        quad.rotateX(MathUtils.degreesToRadians * camera.xang);
        quad.rotateY(MathUtils.degreesToRadians * camera.yang);

        if (jitter) {
            // World-space distance from the camera: box origin plus particle offset, minus camera
            // position.
            camDist = Vector3.vPool.set(basePosition).plus(p.mPos).minus(camera.pos).getLength();

            if (camDist<CYL_R) {
                if (Settings.mJitterEnabled) {
                    // Jitter strength decays exponentially and is capped at 1: about 1 at distance
                    // 7.56, 0.24 at 10, and 0.0012 at 19.
                    camFactor = (float) (83.895f * Math.exp(-.5861*camDist));
                    if (camFactor>1) camFactor = 1;

                    // oscFactor (0..1) scales only the x jitter, so the x amplitude pulses while y
                    // stays at camFactor*A.
                    oscFactor = (float) Math.abs(Math.sin(F2*(double) time + p.mPhaseY));
                    batch.translate(
                            (float) Math.sin(F*(double) time + p.mPhaseX)*camFactor * A * oscFactor,
                            (float) Math.sin(F*(double) time + p.mPhaseY)*camFactor * A,
                            0f
                    );
                }

                if (p.mFleer) {
                    // Pushes along the camera-to-particle vector by 2*((19-d)/19)^2 of its length;
                    // at d=9.5 this is 4.75 units, and at 19 it is zero.
                    camRel = Vector3.vPool.set(basePosition).plus(p.mPos).minus(camera.pos).scale(2*(float) Math.pow((CYL_R-camDist)/CYL_R, 2));
                    batch.translate(camRel);
                }
            }
        }
    }

    private float camDist;
    private float camFactor;
    private float oscFactor;
    private Vector3 camRel;

    private long age = 0;
    private float scaleFactor = 1;

    public void draw(GL10 gl, Timer timer, CameraBase camera) {
        batch.beginQueue();
        for (Vector3 v : pos) {
            if (camera.checkVisibility(v, totalRadius)) {
                batch.pushTranslation();
                batch.translate(v);

                boolean boxIsClose = false;
                // The test uses the box's nearest sphere point: a box 24 units away with radius
                // 5.75 qualifies, since 18.25 ≤ 19.
                if (Vector3.vPool.set(v).minus(camera.pos).getLength()-totalRadius <= CYL_R) boxIsClose = true; //only jitter particles among those cylinders which are within a certain render distance of the cam, as a performance hack

                for (Particle p : particle) {
                    batch.pushTranslation();
                    prepareParticle(timer.elapsedTimeMillis, camera, p, boxIsClose, v, 1f);
                    batch.queueDraw(quad);
                    batch.popTranslation();
                }
                batch.popTranslation();
            }
        }

        //mSpawn/particlesToRemove
        particlesToRemove.clear();

        for (SpawnParticle sp : mSpawn) {
            age = timer.elapsedTimeMillis - sp.mBirthdate;

            // Lifetime is 1/(A*mCamSpeed) ms, that is 2/mCamSpeed; an mCamSpeed of 0.001 gives
            // 2000 ms.
            if (age > 1/(A * Settings.mCamSpeed )) {
                particlesToRemove.add(sp);
            } else {
                // Grows linearly from zero to full size over GROWTH_TIME ms, so halfway through it
                // is 0.5.
                scaleFactor = (age<SpawnParticle.GROWTH_TIME) ? (age / (float) SpawnParticle.GROWTH_TIME) : 1f;

                //draw
                batch.pushTranslation();
                // Spawn positions are already absolute, so the base is zero and the proximity
                // checks always run.
                prepareParticle(timer.elapsedTimeMillis, camera, sp, true, Vector3.ZERO, scaleFactor);
                batch.queueDraw(quad);
                batch.popTranslation();
            }
        }

        // All boxes and spawns are flushed in one batch with standard alpha blending.
        batch.endQueue(gl, GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Removal waits until after the loop, because removing from mSpawn inside its for-each
        // would throw ConcurrentModificationException.
        for (SpawnParticle sp : particlesToRemove) mSpawn.remove(sp);
    }
}
