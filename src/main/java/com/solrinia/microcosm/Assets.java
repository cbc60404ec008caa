/*
 * Loads three textures from the app's internal files when constructed and frees all three in
 * dispose. LWRenderer builds it in loadTextures, treats a non-null instance as textures loaded,
 * and passes it to world.draw each frame.
 */
package com.solrinia.microcosm;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class Assets {
    Texture tCylinderBG, tCell, tFPS;

    public Assets(Context context) {
        // Mipmapped with repeat wrap on both axes, so texture coordinates outside 0..1 tile the
        // image instead of clamping.
        tCylinderBG = new Texture(Gdx.files.internal("bg_cyl.jpg"), true);
        tCylinderBG.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        tCylinderBG.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        tCell = new Texture(Gdx.files.internal("cell2.png"), true);
        tCell.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        tCell.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);

        // Built without mipmaps, so plain linear filtering is used for both minification and
        // magnification.
        tFPS = new Texture(Gdx.files.internal("fps.png"));
        tFPS.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        tFPS.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
    }

    public void dispose() {
        tCylinderBG.dispose();
        tCell.dispose();
        tFPS.dispose();
    }
}
