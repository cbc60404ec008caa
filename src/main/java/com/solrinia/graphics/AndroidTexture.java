/*
 * Decodes an Android raw image resource and uploads it into an OpenGL 2D texture through libGDX's
 * GL bindings. The constructor stores the context, resource id and mipmap flag, then create()
 * obtains a texture name and load() decodes, flips and uploads the pixels as one level or as a
 * full mipmap chain. setWrap and setFilter bind the texture before setting its parameters, and
 * dispose releases the name. Creating and deleting names both go through one static single-int
 * buffer shared by every instance.
 */
package com.solrinia.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.utils.BufferUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;

public final class AndroidTexture {
	private static final IntBuffer buffer = BufferUtils.newIntBuffer(1);
	/**
	 * Scaling y by -1 puts the bitmap's top row at the bottom, matching OpenGL's lower-left
	 * texture origin.
	 */
	private static Matrix FLIP_Y = new Matrix();
	
	static {
		FLIP_Y.postScale(1f, -1f);
	}
	
	public static enum TextureFilter {
		Nearest(GL10.GL_NEAREST),
		Linear(GL10.GL_LINEAR),
		MipMap(GL10.GL_LINEAR_MIPMAP_LINEAR),
		MipMapNearestNearest(GL10.GL_NEAREST_MIPMAP_NEAREST),
		MipMapLinearNearest(GL10.GL_LINEAR_MIPMAP_NEAREST),
		MipMapNearestLinear(GL10.GL_NEAREST_MIPMAP_LINEAR),
		MipMapLinearLinear(GL10.GL_LINEAR_MIPMAP_LINEAR);
		
		final int glEnum;
		
		TextureFilter (int glEnum) {
			this.glEnum = glEnum;
		}
		
		/**
		 * Every constant except Nearest and Linear samples mipmap levels; MipMap and
		 * MipMapLinearLinear share one GL value.
		 */
		public boolean isMipMap () {
			return glEnum != GL10.GL_NEAREST && glEnum != GL10.GL_LINEAR;
		}
		
		public int getGLEnum () {
			return glEnum;
		}
	}
	
	
	public static enum TextureWrap {
		ClampToEdge(GL10.GL_CLAMP_TO_EDGE),
		Repeat(GL10.GL_REPEAT);
		
		final int glEnum;
		
		TextureWrap (int glEnum) {
			this.glEnum = glEnum;
		}
		
		public int getGLEnum () {
			return glEnum;
		}
	}
	
	int glHandle;
	/**
	 * These fields only record what setWrap and setFilter were given; nothing sends them to GL at
	 * creation.
	 */
	TextureFilter minFilter = TextureFilter.Nearest;
	TextureFilter magFilter = TextureFilter.Nearest;
	TextureWrap uWrap = TextureWrap.ClampToEdge;
	TextureWrap vWrap = TextureWrap.ClampToEdge;
	boolean useMipmap = false;
	
	private int resourceId;
	private Context context;
	
	public AndroidTexture(Context context, int resourceId, boolean useMipmap) {
		this.context = context;
		this.resourceId = resourceId;
		this.useMipmap = useMipmap;
		
		create();
	}
	
	private void create() {
		glHandle = createGLHandle();
		load ();
	}
	
	public static int createGLHandle() {
		((Buffer) buffer).position(0);
		((Buffer) buffer).limit(buffer.capacity());
		Gdx.gl.glGenTextures(1, buffer);
		return buffer.get(0);
	}
	
	public void setWrap (TextureWrap u, TextureWrap v) {
		this.uWrap = u;
		this.vWrap = v;
		bind();
		Gdx.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, u.getGLEnum());
		Gdx.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, v.getGLEnum());
	}

	public void setFilter (TextureFilter minFilter, TextureFilter magFilter) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		bind();
		Gdx.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter.getGLEnum());
		Gdx.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter.getGLEnum());
	}
	
	public void bind() {
		Gdx.gl.glBindTexture(GL10.GL_TEXTURE_2D, glHandle);
	}
	
	private void load() {
		GL10 gl = Gdx.gl10;
		Bitmap bitmap;
		
		InputStream is = context.getResources().openRawResource(resourceId);
		
		try {
			Bitmap temp = BitmapFactory.decodeStream (is);
			bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), FLIP_Y, false);
			temp.recycle();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
		// Bound first because texImage2D uploads into whatever texture is bound to GL_TEXTURE_2D.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.glHandle);
		
		if(useMipmap)
			buildMipmap(bitmap);
		else
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		
		bitmap.recycle();
	}
	
	private static void buildMipmap (Bitmap bitmap) {
		int level=0;
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		
		// For 256x64 the chain is 256x64, 128x32, 64x16, 32x8, 16x4, 8x2, 4x1, 2x1, 1x1, which is
		// levels 0 to 8: sides halve by integer division, clamp at 1, and the loop ends after the
		// 1x1 upload.
		while(height >= 1 || width >= 1) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);
			
			if(height == 1 && width == 1) 
				break;
			
			level++;
			height /= 2;
			width /= 2;
			if (height < 1) height = 1;
			if (width < 1) width = 1;
			
			Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
			bitmap.recycle();
			bitmap = bitmap2;
		}
	}
	
	public void dispose () {
		// Zeroing the handle afterwards makes a repeated dispose do nothing.
		if (glHandle != 0) {
			buffer.put(0, glHandle);
			Gdx.gl.glDeleteTextures(1, buffer);
			glHandle = 0;
		}
	}
}
