package com.solrinia.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.IndexBufferObject;
import com.badlogic.gdx.graphics.glutils.VertexArray;

/**
 * <h1>Quad Cache</h1>A quad cache stores a list of quads in vertex and index buffers.<br><br>
 * 
 * As soon as you instantiate a QuadCache, you declare the positions, colors, 
 * and rotation of all quads it will contain. You will never be able to change 
 * these attributes, but you may be able to move the entire glyph by using 
 * the 3D model matrix.
 */
public final class QuadCache implements GLObject {
	
	/** the number of floats in a vertex **/
	public static final int VERTEX_SIZE = 6;
	/** the number of floats that make up a quad **/
	public static final int QUAD_SIZE = VERTEX_SIZE * 4;
	
	/**
	 * Unlike QuadBatch, the vertex and index data are built once in init and kept here; draw only
	 * binds them and issues the call.
	 */
	private VertexArray verticesData;	// vertex data is stored here in sets of VERTEX_SIZE
	private IndexBufferObject indicesData;
	
	private int maxVertices;
	private int maxIndices;
	
	/**
	 * This also counts the floats written, and draw derives the quad count from it.
	 */
	private int idx = 0; // index of next free set of floats in vertices[]
	
	private int mBlendSrcFunc = GL10.GL_SRC_ALPHA, mBlendDstFunc = GL10.GL_ONE_MINUS_SRC_ALPHA;
	
	/**
	 * <h1>Quad Cache</h1>A quad cache stores a list of quads in vertex and index buffers.<br><br>
	 * 
	 * As soon as you instantiate a QuadCache, you declare the positions, colors, 
	 * and rotation of all quads it will contain. You will never be able to change 
	 * these attributes, but you may be able to move the entire glyph by using 
	 * the 3D model matrix.
	 * 
	 * @param gl OpenGL10 interface reference
	 * @param quad The subject quad for this cache. The remaining quads are copies of this one
	 * 		  but shifted to a new position (defined in pos) and colored (defined in colors).
	 * @param pos Where each copy of the basic quad should be positioned (must match in length and 
	 * 		  order to the array of colors that is passed in). Note that position is a 
	 * 		  cumulative transformation, so a quad may have been translated, scaled, and
	 * 		  rotated in the model matrix.
	 * @param blendFuncSrc The OpenGL blend function source
	 * @param blendFuncDst The OpenGL blend function destination
	 * @param colors The colors used to make all of the quads. If left null,
	 * 		  each quad will be set to Color.WHITE. If length is one, then all quads
	 * 		  will be set to that color. Otherwise, each quad will be set to a
	 * 		  corresponding color in the list.
	 */
	public QuadCache(GL10 gl, Quad quad, Vector3[] pos, int blendFuncSrc, int blendFuncDst, Color...colors) {
		// Each entry of pos yields one copy of quad. colors must have one entry per position
		// unless it is null or has length one.
		int size = pos.length;
		Quad[] q = new Quad[size];
		for (int i=0; i<size; i++) {
			// Copying leaves the passed quad unchanged across iterations.
			q[i] = new Quad(quad).translate(pos[i]);
		}
		init(size, q, blendFuncSrc, blendFuncDst, colors);
	}
	/**
	 * <h1>Quad Cache</h1>A quad cache stores a list of quads in vertex and index buffers.<br><br>
	 * 
	 * As soon as you instantiate a QuadCache, you declare the positions, colors, 
	 * and rotation of all quads it will contain. You will never be able to change 
	 * these attributes, but you may be able to move the entire glyph by using 
	 * the 3D model matrix.
	 * 
	 * @param gl OpenGL10 interface reference
	 * @param quad The subject quad for this cache. The remaining quads are copies of this one
	 * @param pos Where each copy of the basic quad should be positioned
	 *  (must match in length and order to the array of colors that is passed in)
	 * @param rotationAxes The axes around which the quads will rotate
	 * @param ang The angle about which the quads will rotate, in degrees
	 * @param blendFuncSrc The OpenGL blend function source
	 * @param blendFuncDst The OpenGL blend function destination
	 * @param colors The colors used to make all of the quads. If left null,
	 * 		  each quad will be set to Color.WHITE. If length is one, then all quads
	 * 		  will be set to that color. Otherwise, each quad will be set to a
	 * 		  corresponding color in the list.
	 */
	public QuadCache(GL10 gl, Quad quad, Vector3[] pos, Vector3[] rotationAxes, float[] ang, int blendFuncSrc, int blendFuncDst, Color...colors) {
		int size = pos.length;
		Quad[] q = new Quad[size];
		for (int i=0; i<size; i++) {
			// Rotation is applied before the offset. rotationAxes and ang need at least pos.length
			// entries.
			q[i] = new Quad(quad).rotateDegrees(rotationAxes[i], ang[i]).translate(pos[i]);
		}
		init(size, q, blendFuncSrc, blendFuncDst, colors);
	}
	/**
	 * <h1>Quad Cache</h1>A quad cache stores a list of quads in vertex and index buffers.<br><br>
	 * 
	 * As soon as you instantiate a QuadCache, you declare the positions, colors, 
	 * and rotation of all quads it will contain. You will never be able to change 
	 * these attributes, but you may be able to move the entire glyph by using 
	 * the 3D model matrix.
	 * 
	 * @param gl OpenGL10 interface reference
	 * @param quads The array of quads in the cache.
	 * @param blendFuncSrc The OpenGL blend function source
	 * @param blendFuncDst The OpenGL blend function destination
	 * @param colors The colors used to make all of the quads. If left null,
	 * 		  each quad will be set to Color.WHITE. If length is one, then all quads
	 * 		  will be set to that color. Otherwise, each quad will be set to a
	 * 		  corresponding color in the list.
	 */
	public QuadCache(GL10 gl, Quad[] quads, int blendFuncSrc, int blendFuncDst, Color...colors) {
		int size = quads.length;
		init(size, quads, blendFuncSrc, blendFuncDst, colors);
	}
	
	/**
	 * Initializes the cache with the set of quads in an array.
	 * @param size
	 * @param quads
	 * @param blendFuncSrc
	 * @param blendFuncDst
	 * @param colors If null, each quad is set to Color.WHITE<br>
	 * 		  If length is one, then each quad is set to that color<br>
	 * 		  Otherwise, each quad is set to the color at corresponding index in the list. 
	 */
	public void init(int size, Quad[] quads, int blendFuncSrc, int blendFuncDst, Color...colors) {
		// size sets the buffer capacity, and quads.length must not exceed it.
		maxVertices = size * 4;
		maxIndices = size * 6;
		
		float[] vertices = new float[size * QUAD_SIZE];
		short[] indices = new short[maxIndices];
		
		int i;
		
		// Calling with no colors through varargs gives an empty array, not null, and that matches
		// neither branch, so at least one color must be given.
		if (colors == null) {
			colors = new Color[size];
			for (i=0; i<colors.length; i++) {
				colors[i] = Color.WHITE;
			}
		} else if (colors.length == 1) {
			// One color is copied to every quad so the loop below can read colors[i] for any quad.
			// Any other array is used as given and needs at least quads.length entries.
			Color c = colors[0];
			colors = new Color[size];
			for (i=0; i<colors.length; i++) {
				colors[i] = c;
			}
		}
		
		// initIndices reads maxIndices, so that value must be set first.
		initIndices(indices);
		
		// A repeated init frees the buffers it replaces.
		if (verticesData != null) dispose();
		verticesData = new VertexArray(maxVertices, 
									 new VertexAttribute(Usage.Position, 3, "pos"), 
									 new VertexAttribute(Usage.ColorPacked, 4, "col"), 
								     new VertexAttribute(Usage.TextureCoordinates, 2, "tex"));
		indicesData = new IndexBufferObject(maxIndices);
		indicesData.setIndices(indices, 0, indices.length);
		
		this.mBlendSrcFunc = blendFuncSrc;
		this.mBlendDstFunc = blendFuncDst;
		
		// Resetting lets a repeated init start filling from the beginning.
		idx = 0;
		
		for (i=0; i<quads.length; i++) {
			addQuad(quads[i], colors[i].toFloatBits(), vertices);
		}
		
		// Only the floats actually written are uploaded.
		verticesData.setVertices(vertices, 0, idx);
	}
	
	private void initIndices(short[] indices) {
		short j = 0;
        // Quad k uses vertices 4k to 4k+3 as triangles (0,1,2) and (2,3,0).
        for (int i = 0; i < maxIndices; i += 6, j += 4) {
        	indices[i + 0] = (short) (j + 0);
        	indices[i + 1] = (short) (j + 1);
        	indices[i + 2] = (short) (j + 2);
        	indices[i + 3] = (short) (j + 2);
        	indices[i + 4] = (short) (j + 3);
        	indices[i + 5] = (short) (j + 0);
        }
	}

	@Override
	public void draw(GL10 gl, Timer timer, CameraBase camera) {
		gl.glBlendFunc(mBlendSrcFunc, mBlendDstFunc);
		
		verticesData.bind();
		indicesData.bind();
		
		// For example, 10 quads give idx 240, so 240 / 24 = 10 quads and 60 indices.
		int count = idx / QUAD_SIZE;
		int indexCount = count * 6;
		
		// The draw reads the bound index buffer object from its start, limited to the indices of
		// quads actually written.
		Gdx.gl11.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, 0);
		
		verticesData.unbind();
		indicesData.unbind();
	}
	
	private void addQuad(Quad q, float u1, float v1, float u2, float v2, float color, float[] vertices) {
		float x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3;
		
		x0 = q.c0.x;
		y0 = q.c0.y;
		z0 = q.c0.z;
		
		x1 = q.c1.x;
		y1 = q.c1.y;
		z1 = q.c1.z;
		
		x2 = q.c2.x;
		y2 = q.c2.y;
		z2 = q.c2.z;
		
		x3 = q.c3.x;
		y3 = q.c3.y;
		z3 = q.c3.z;
		
			// bottom left vertex starting at 0, 1
		vertices[idx++] = x0;
		vertices[idx++] = y0;
		vertices[idx++] = z0;
		vertices[idx++] = color;
		vertices[idx++] = u1;
		vertices[idx++] = v1;
		
		// bottom right
		vertices[idx++] = x1;
		vertices[idx++] = y1;
		vertices[idx++] = z1;
		vertices[idx++] = color;
		vertices[idx++] = u1;
		vertices[idx++] = v2;
		
		// starting at 1, 0
		
		// top right
		vertices[idx++] = x2;
		vertices[idx++] = y2;
		vertices[idx++] = z2;
		vertices[idx++] = color;
		vertices[idx++] = u2;
		vertices[idx++] = v2;
		
		// top left
		vertices[idx++] = x3;
		vertices[idx++] = y3;
		vertices[idx++] = z3;
		vertices[idx++] = color;
		vertices[idx++] = u2;
		vertices[idx++] = v1;
	}
	/**
	 * Adds the given quad to the vertex array, using default texture coordinates.
	 * @param quad
	 * @param vertices
	 * @param color
	 */
	private void addQuad(Quad quad, float color, float[] vertices) {
		// The defaults map corners 0 to 3 to texture coordinates (0,1), (0,0), (1,0), (1,1).
		addQuad(quad, 0, 1,  1,  0, color, vertices);
	}
	
	@Override
	public void dispose() {
		verticesData.dispose();
		indicesData.dispose();
	}
}
