/*
 * Draws a frame-rate readout in screen space, one textured 14x30 pixel quad per character.
 * updateFPS writes the number into a fixed text. draw swaps in an orthographic projection,
 * rewrites the quad's texture coordinates for each character from a 14-cell glyph strip in the
 * currently bound texture, and restores both matrices afterwards. updateViewSize must be called
 * before drawing, because the projection uses the stored size.
 */
package com.solrinia.graphics;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;

public final class FPSOverlay implements GLObject {
	/**
	 * Width of one glyph cell in texture space: cells 0 to 9 hold the digits, cell 10 is blank,
	 * and cells 11 to 13 hold f, p and s.
	 */
	public static final float CHAR_SIZE = 1f/14f;
	private static final float DRAW_W = 14f;
	private static final float DRAW_H = 30f;
	private static final String FPS = "fps";
	private static final char ZERO = '0';
	private static final char SPACE = ' ';
	
	private float viewWidth, viewHeight;
	
	private float[] vertices = {	0,0,1,		14,0,1,		0,30,1,		14,30,1	};
	/**
	 * Only the u values at indexes 0, 2, 4 and 6 change per character; the v values stay fixed.
	 */
	private float[] textureUV = {	0,1,		1,1,		0,0,		1,0		};
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	
	private DecimalFormat mDecimalFormat;
	private StringBuilder stringBuilder;
	private String fpsString;
	
	public FPSOverlay() {
		// Pattern "000." pads to three digits and always shows the decimal separator, so 60
		// becomes "060.", four characters that replace the four leading spaces.
		mDecimalFormat = new DecimalFormat("000.");
		
		// make the FPS string
		stringBuilder = new StringBuilder();
		stringBuilder.append("    ");
		stringBuilder.append(FPS);
		
		updateFPS(0);
		
		// alloc buffer for vertices
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
		
		// alloc buffer for texture coords
		byteBuf = ByteBuffer.allocateDirect(textureUV.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(textureUV);
		((Buffer) textureBuffer).position(0);
	}
	
	public void updateViewSize (int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}
	
	@Override
	public void dispose () {
		// nothing we need to do
	}
	
	public void updateFPS (int fps) {
		stringBuilder.replace(0, 4, mDecimalFormat.format(fps));
		fpsString = stringBuilder.toString();
	}
	
	public float getTexPos (char c) {
		switch (c) {
			case '0': return CHAR_SIZE*0;
			case '1': return CHAR_SIZE;
			case '2': return CHAR_SIZE*2;
			case '3': return CHAR_SIZE*3;
			case '4': return CHAR_SIZE*4;
			case '5': return CHAR_SIZE*5;
			case '6': return CHAR_SIZE*6;
			case '7': return CHAR_SIZE*7;
			case '8': return CHAR_SIZE*8;
			case '9': return CHAR_SIZE*9;
			case 'f': return CHAR_SIZE*11;
			case 'p': return CHAR_SIZE*12;
			case 's': return CHAR_SIZE*13;
			case ' ': return CHAR_SIZE*10;
			// Any other character, such as the decimal separator, maps to the blank cell.
			default: return CHAR_SIZE*10;
		}
	}
	
	public void updateTexCoord (char c) {
		float pos = getTexPos (c);
		
		textureUV[0] = pos;
		textureUV[2] = pos+CHAR_SIZE;
		textureUV[4] = pos;
		textureUV[6] = pos+CHAR_SIZE;
		
		BufferUtils.copy(textureUV, textureBuffer, textureUV.length, 0);
		((Buffer) textureBuffer).position(0);
	}
	
	@Override
	public void draw(GL10 gl, Timer timer, CameraBase camera) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1f,1f,0,1f);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0f, viewWidth, 0f, viewHeight, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// The first glyph lands at x = 19, since each loop step translates by 14 before drawing.
		gl.glTranslatef(5, 75, 0);
		
		for (int i = 0; i < fpsString.length(); i++) {
			// blank out leading zeros of the number
			if (fpsString.charAt(0) == ZERO) {
				if (i == 0 || (i == 1 && fpsString.charAt(1) == ZERO))
					updateTexCoord(SPACE);
				else
					updateTexCoord(fpsString.charAt(i));
			}
			else
				updateTexCoord(fpsString.charAt(i));
			
			gl.glTranslatef(DRAW_W, 0, 0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length/3);
		}
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
}
