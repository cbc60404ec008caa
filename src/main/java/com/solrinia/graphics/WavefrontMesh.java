/*
 * Parses an OBJ asset once, in the constructor, into flat unindexed triangle arrays: each face
 * corner copies its position and texture coordinate out of the v and vt lists, so shared corners
 * are repeated. The floats go into direct native-order buffers. draw points GL at those buffers
 * once, then for each instance pushes the matrix, translates, rotates and draws every vertex as
 * GL_TRIANGLES. The three instance arrays are indexed together, so rotationAxes and angles need at
 * least as many entries as positions.
 */
package com.solrinia.graphics;

import android.content.Context;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A Wavefront OBJ model (v, vt and f lines) read from the app's assets and drawn once at each
 * position, turned by its angle in degrees about its axis, tinted with the colour last set.
 */
public class WavefrontMesh implements GLObject {
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private int vertexCount;

	private AndroidTexture texture;
	private Vector3[] pos;
	private Vector3[] rotAxes;
	private float[] rotAngles;
	private final Color color = new Color(Color.WHITE);

	/**
	 * @param texture bound by draw; null leaves whatever texture the caller has bound
	 */
	public WavefrontMesh(Context context, String asset, AndroidTexture texture, Vector3[] positions,
			Vector3[] rotationAxes, float[] angles) {
		this.texture = texture;
		pos = positions;
		rotAxes = rotationAxes;
		rotAngles = angles;

		// Positions and texture coordinates in file order. Face indices are 1-based into these
		// lists, so a face can only name v and vt lines read before it.
		ArrayList<float[]> v = new ArrayList<float[]>();
		ArrayList<float[]> vt = new ArrayList<float[]>();
		ArrayList<Float> vertices = new ArrayList<Float>();
		ArrayList<Float> texCoords = new ArrayList<Float>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset)));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// A blank line splits to a single empty token, and like comment lines and
					// other keywords it matches no branch.
					String[] parts = line.trim().split("\\s+");
					if (parts[0].equals("v")) {
						v.add(new float[] {Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
					} else if (parts[0].equals("vt")) {
						vt.add(new float[] {Float.parseFloat(parts[1]), Float.parseFloat(parts[2])});
					} else if (parts[0].equals("f")) {
						// A polygon is split into a fan of triangles around its first corner.
						for (int i = 2; i + 1 < parts.length; i++) {
							// Fan example: f 1 2 3 4 runs i = 2 and 3, giving corners (1, 2, 3)
							// and (1, 3, 4), six vertices in all.
							for (String corner : new String[] {parts[1], parts[i], parts[i + 1]}) {
								String[] idx = corner.split("/");
								for (float f : v.get(Integer.parseInt(idx[0]) - 1)) vertices.add(f);
								// A corner written as 5 or 5//2 has no texture index, so it gets
								// (0, 0); this keeps texCoords at two floats per vertex, in step
								// with vertices.
								float[] uv = idx.length > 1 && idx[1].length() > 0
										? vt.get(Integer.parseInt(idx[1]) - 1) : new float[2];
								texCoords.add(uv[0]);
								texCoords.add(uv[1]);
							}
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// Only a failed read lands here; malformed numbers or out-of-range indices throw from
			// the parsing above instead.
			throw new RuntimeException("Cannot read model " + asset, e);
		}
		// Three floats per vertex, and every three vertices make one triangle.
		vertexCount = vertices.size() / 3;
		vertexBuffer = toBuffer(vertices);
		textureBuffer = toBuffer(texCoords);
	}

	private static FloatBuffer toBuffer(ArrayList<Float> values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.size() * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (float f : values) buffer.put(f);
		((Buffer) buffer).position(0);
		return buffer;
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	@Override
	public void draw(GL10 gl, Timer timer, CameraBase camera) {
		if (texture != null) texture.bind();
		gl.glColor4f(color.r, color.g, color.b, color.a);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		for (int i = 0; i < pos.length; i++) {
			gl.glPushMatrix();
			gl.glTranslatef(pos[i].x, pos[i].y, pos[i].z);
			gl.glRotatef(rotAngles[i], rotAxes[i].x, rotAxes[i].y, rotAxes[i].z);
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
			gl.glPopMatrix();
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public void dispose() {
		vertexBuffer = null;
		textureBuffer = null;
		vertexCount = 0;
	}
}
