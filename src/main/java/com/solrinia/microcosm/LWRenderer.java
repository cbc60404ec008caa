/*
 * Drives the wallpaper's GL ES 1.x rendering around a World. loadTextures builds Assets, create
 * builds the World once and sets GL state, resize sets the projection and the landscape flag, and
 * draw renders each frame. Touches arrive on the UI thread and are stored by the synchronized
 * onTouch, then consumed by handleTouch at the start of draw on the GL thread. Preference changes
 * are applied with the timer paused, and release and dispose free World and Assets.
 */
package com.solrinia.microcosm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.solrinia.graphics.Vector3;
import com.solrinia.graphics.backend.LiveWallpaper;

public final class LWRenderer extends LiveWallpaper {
    boolean isPreview = false;
    private static final int FPS_MAX = 35;

    protected GL10 gl = null;
    private Context context;
    private World world;
    private Settings settings;
    protected Assets assets;

    public LWRenderer(Context context, SharedPreferences sharedPrefs) {
        super(sharedPrefs, FPS_MAX);
        this.context = context;
        this.settings = new Settings(sharedPrefs);
    }

    @Override
    protected boolean areTexturesLoaded() {
        return assets != null;
    }

    @Override
    protected void loadTextures() {
        assets = new Assets(context);
    }

    public void create() {
        // The World is built only once, so later create calls reuse it and only reapply GL state.
        if (this.world == null) {
            this.world = new World(context, settings);
        }

        gl = Gdx.gl10;

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glClearDepthf (1f);
        // With depth testing and depth writes off, draw order alone decides what covers what, and
        // blending below mixes the layers.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDepthMask(false);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glFrontFace(GL10.GL_CCW);

        gl.glEnable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_CULL_FACE);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * tan of 22.5 degrees, which is half of a 45 degree vertical field of view; used for the
     * frustum and to map touches into view space.
     */
    private static final double HEIGHT_RATIO = Math.tan(Math.toRadians(22.5));
    private float mScreenWidthHalf, mScreenHeightHalf;

    public void resize (int width, int height) {
        if (height == 0) height = 1;   // avoid division by zero
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // With near plane 0.1, top is about 0.0414; on a 1080x1920 screen, left and right come to
        // about ±0.0233.
        float top = 0.1f * (float) HEIGHT_RATIO;
        gl.glFrustumf(-top * width / height, top * width / height, -top, top, 0.1f, 200.0f);

        if (world != null) world.updateViewSize(width, height);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        mScreenWidthHalf = width/2;
        mScreenHeightHalf = height/2;

        boolean wasWs = Settings.ws;
        // Landscape means wider than tall, and World is told only when this flag flips.
        Settings.ws = width>height;

        if (Settings.ws != wasWs) {
            if (world != null) world.updateWs();
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            onTouch(event.getX(), event.getY());
        }
    }

    private Vector3 mSpawnLocation;
    private boolean mShouldSpawn = false;

    public synchronized void onTouch(float x, float y) {
        // Only one spawn can be pending, so touches that arrive before the next frame consumes it
        // are dropped.
        if (Settings.mTouchEnabled && mShouldSpawn==false) {
            // At depth halfHeight/HEIGHT_RATIO one pixel spans one unit, so this point lies on the
            // ray through the touched pixel (y flipped since screen y grows downward). Scaling
            // keeps it on that ray, placing it at depth SPAWN_DISTANCE/tan(22.5°).
            mSpawnLocation = new Vector3(x-mScreenWidthHalf, -(y-mScreenHeightHalf), -(float) (mScreenHeightHalf/HEIGHT_RATIO)).scale(World.SPAWN_DISTANCE/mScreenHeightHalf);
            mShouldSpawn = true;
        }
    }

    //postpone a touch event from the Main thread to the relevant OpenGL thread until the next time the touched object is drawn
    private synchronized void handleTouch() {
        // Synchronized with onTouch so the location and flag are read and cleared together.
        if (mShouldSpawn) {
            world.spawnParticle(mSpawnLocation, timer.elapsedTimeMillis);
            mShouldSpawn = false;
        }
    }

    public void draw() {
        handleTouch();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        world.draw(gl, timer, xOffset, yOffset, assets);
    }

    public void release() {
        if (world!=null) world.dispose();
        world = null;

        if (assets!=null) assets.dispose();
        assets = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The timer is held paused during the update and then restored, so a timer that was
        // already paused stays paused.
        boolean wasPaused = timer.paused;
        timer.paused = true;

        settings.update();
        if (world != null) world.updateSettings();

        timer.paused = wasPaused;
    }

    @Override
    public void onNewFPS(int fps) {
        world.onNewFPS(fps);
    }

    @Override
    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    @Override
    public void dispose() {
        if (world!=null) world.dispose();
        world = null;

        if (assets!=null) assets.dispose();
        assets = null;
    }
}
