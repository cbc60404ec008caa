package com.solrinia.graphics;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;

/**
 * Collects quads into one float array per cycle and draws them with a single indexed mesh call.
 * beginQueue resets the fill index, the translation stack and the color, so each cycle starts from
 * no offset and white.
 */
public class QuadBatch {
	
	public static final String TAG = "GE QuadBatch";

	/** the number of floats in a vertex **/
	public static final int VERTEX_SIZE = 6;
	/** the number of floats that make up a quad **/
	public static final int QUAD_SIZE = VERTEX_SIZE * 4;
	
	/**
	 * Each vertex is six floats: three for position, one packed color float, then two texture
	 * coordinates.
	 */
	private final float[] vertices;	// vertex data is stored here in sets of VERTEX_SIZE
	
	/**
	 * Rotated copies are built in this one scratch quad, so queueDraw never changes the caller's
	 * quad and allocates nothing per call.
	 */
	private Quad qPool = new Quad(0,0,0,0,0,0,0,0,0,0,0,0);
	private Quad q;
	
	/**
	 * The stack has a fixed depth of five; pushTranslation stops at the last entry instead of
	 * growing.
	 */
	private Vector3[] translationStack = {
			new Vector3(0,0,0), new Vector3(0,0,0), new Vector3(0,0,0), new Vector3(0,0,0), new Vector3(0,0,0),
	};
	private int idxTrans = 0;
	
	private Mesh mesh;
	
	private int idx = 0; // index of next free set of floats in vertices[]
	
	// blend function parameters used in previous rendering, start with defaults
	private int blendSrcFunc = GL10.GL_SRC_ALPHA;
	private int blendDstFunc = GL10.GL_ONE_MINUS_SRC_ALPHA;
	
	float color = Color.WHITE.toFloatBits();
	
	private int count = 0;
	
	Color poolColor = new Color();
	
	/** 
	 * 
	 * @param size The maximum number of quads to render per batch. Quads queued beyond 
	 * this capacity are dropped.
	 */
	public QuadBatch(int size) {
		// Each quad is two triangles, so it needs 6 indices over 4 shared vertices.
		int maxIndices = size * 6;
        int maxVertices = size * 4;
        
        // constructs a mesh with a vertex of 3 floats for position, 4 floats for color,
        // and 2 for texture coordinates (u,v)
        mesh = new Mesh(true, maxVertices, maxIndices, 
        		new VertexAttribute(Usage.Position, 3, "pos"), 
                new VertexAttribute(Usage.ColorPacked, 4, "col"), 
                new VertexAttribute(Usage.TextureCoordinates, 2, "tex"));
        vertices = new float[size * QUAD_SIZE];
        
        short[] indices = new short[maxIndices];
        short j = 0;
        // Quad k uses vertices 4k to 4k+3 as triangles (0,1,2) and (2,3,0); for k = 1 that is
        // 4,5,6,6,7,4. The table never changes, so only vertex data is uploaded per frame.
        for (int i = 0; i < maxIndices; i += 6, j += 4) {
        	indices[i + 0] = (short) (j + 0);
        	indices[i + 1] = (short) (j + 1);
        	indices[i + 2] = (short) (j + 2);
        	indices[i + 3] = (short) (j + 2);
        	indices[i + 4] = (short) (j + 3);
        	indices[i + 5] = (short) (j + 0);
        }
        
        mesh.setIndices(indices, 0, indices.length);
	}
	
	/**
	 * Starts loading the batch. This method should be called before 
	 * adding items to the queue.
	 */
	public void beginQueue() {
		// Resetting to 0 discards the previous cycle's quads; their floats stay in the array but
		// are never uploaded.
		idx = 0;
		clearTranslationStack();
		color = Color.WHITE.toFloatBits();
	}
	
	/**
	 * Finishes the loading of the quad queue. This will render the mesh and flush the QuadBatch
	 * if it was not empty. After running this method you can execute another loading cycle by calling
	 * beginQueue again. This method should only be called once per loading cycle.
	 * @param gl OpenGL 10 reference
	 * @param blendSrcFunc A blending source function like GL10.GL_SRC_ALPHA
	 * @param blendDstFunc A blending destination function like GL10.GL_ONE_MINUS_SRC_ALPHA
	 */
	public void endQueue(GL10 gl, int blendSrcFunc, int blendDstFunc) {
		// Blend factors are stored even when nothing is drawn, and are only applied in renderMesh.
		this.blendSrcFunc = blendSrcFunc;
		this.blendDstFunc = blendDstFunc;
		if (idx > 0)
			renderMesh();
	}
	/**
	 * Renders the mesh to the screen using current vertex data, which would be set from the queue
	 * service methods.
	 */
	protected void renderMesh() {	
		// Only the first idx floats are uploaded, so a partly filled batch sends no stale data.
		mesh.setVertices(vertices, 0, idx);
		
		// This uses the global GL handle, not the one passed to endQueue.
		Gdx.gl10.glBlendFunc(blendSrcFunc, blendDstFunc);
		// Whole quads times six indices: 3 quads fill 72 floats, 72 / 24 * 6 = 18 indices.
		count = idx / QUAD_SIZE * 6;
		mesh.render(GL10.GL_TRIANGLES, 0, count);
	}
	
	/**
     * Sets the color to be used by the next queued item. This color is used as a mask for
     * that queued item. For example, queueing a red item and setting the color to red will 
     * show a true red color. However, setting it to blue will show a dark red color and
     * setting it to white will preserve a bright red color.<br><br> 
     * 
     * To erase the saved color, just set it to Color.WHITE. This will preserve the color of
     * items, but add lighting based on tendancy to red, green, or blue. For example, Color.RED 
     * will show more red, Color.BLUE will show more blue, and Color.CYAN will show more blue
     * and green.<br><br>
     * 
     * To create an effect where the lighting is the same for all items in the batch, never erase
     * the color after setting it just the one time.
     * @param color Use Color class to create a color, or choose one of the presets (Like Color.RED)
     */
    public void setColor(Color color) {
    	this.color = color.toFloatBits();
    }
    /**
     * Sets the color to be used by the next queued item. The color is multiplied by the 
     * scale parameter.<br><br>
     *  
     * This color is used as a mask for
     * that queued item. For example, queueing a red item and setting the color to red will 
     * show a true red color. However, setting it to blue will show a dark red color and
     * setting it to white will preserve a bright red color.<br><br> 
     * 
     * This method can also be considered a lighting effect, as darker colors will cause
     * the next queued item to look dimmer. For example: setting a scale of 0.5 may be
     * an overall dimming of color, while scaling the scale of, say, Color.CYAN to be
     * 0.3, 0.8, 0.8 would cause the item to look dimmer in all channels but more 
     * intense in Cyan.<br><br>
     * 
     * To erase the saved color, just set it to Color.WHITE, or whatever the current color 
     * is. This will preserve the color of items, but add lighting based on tendancy to red, 
     * green, or blue. For example, Color.RED will show more red, Color.BLUE will show more 
     * blue, and Color.CYAN will show more blue and green.<br><br>
     * 
     * To create an effect where the lighting is the same for all items in the batch, never erase
     * the color after setting it just the one time.
     * @param color Use Color class to create a color, or choose one of the presets (Like Color.RED)
     * @param scale The scale of all 4 color components
     */
    public void setScaledColor(Color color, float scale) {
    	// poolColor is reused to avoid an allocation per call. The scale also multiplies alpha, so
    	// 0.5 on opaque white gives a half-transparent gray.
    	this.color = poolColor.set(color).mul(scale).toFloatBits();
    }
    
    /**
     * Adds the given quad to the render batch. If the batch is already full, the quad 
     * is dropped.
     * @param quad
     * @param rot Axis of rotation
     * @param angle Degrees of rotation
     * @param u1
     * @param v1
     * @param u2
     * @param v2
     */
	public void queueDraw(Quad quad, Vector3 rot, float angle, float u1, float v1, float u2, float v2) {
		float x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3;
		
		// rot is read only for a nonzero angle, which is why the other overloads can pass null
		// with 0.
		if (angle != 0) {
			q = qPool.set(quad).rotateDegrees(rot, angle);
		} else
			q = quad;
		
		// The current top of the translation stack is added to every corner.
		x0 = q.c0.x + translationStack[idxTrans].x;
		y0 = q.c0.y + translationStack[idxTrans].y;
		z0 = q.c0.z + translationStack[idxTrans].z;
		
		x1 = q.c1.x + translationStack[idxTrans].x;
		y1 = q.c1.y + translationStack[idxTrans].y;
		z1 = q.c1.z + translationStack[idxTrans].z;
		
		x2 = q.c2.x + translationStack[idxTrans].x;
		y2 = q.c2.y + translationStack[idxTrans].y;
		z2 = q.c2.z + translationStack[idxTrans].z;
		
		x3 = q.c3.x + translationStack[idxTrans].x;
		y3 = q.c3.y + translationStack[idxTrans].y;
		z3 = q.c3.z + translationStack[idxTrans].z;
		
		// When the batch is full the quad is dropped silently and nothing is flushed.
		if (idx + QUAD_SIZE <= vertices.length) {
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
	}
	/**
	 * Adds the given quad to the render batch, using default texture coordinates. If the 
	 * batch is already full, the quad is dropped.
	 * @param quad
	 * @param rot Axis of rotation
	 * @param angle Degrees of rotation
	 */
	public void queueDraw(Quad quad, Vector3 rot, float angle) {
		// The defaults map corners 0 to 3 to texture coordinates (0,1), (0,0), (1,0), (1,1).
		queueDraw(quad, rot, angle, 0, 1,  1,  0);
	}
	
	public void queueDraw(Quad quad, float u1, float v1, float u2, float v2) {
		queueDraw(quad, null, 0, u1, v1, u2, v2);
	}
	public void queueDraw(Quad quad) {
		queueDraw(quad, null, 0, 0, 1,  1,  0);
	}
	
	public void translate(float x, float y, float z) {
		// Offsets accumulate on the current top entry until it is popped or cleared.
		translationStack[idxTrans].plus(x, y, z);
	}
	
	public void translate(Vector3 vec) {
		translationStack[idxTrans].plus(vec);
	}
	
	/**
	 * Translates all quads queued up until the next popTranslation call. Note that 
	 * this will increase the size of the translation stack by 1. Be sure to call 
	 * popTranslation(), or you will go out of bounds on the stack.
	 */
	public void pushTranslation() {
		// At full depth the index stays on the last entry, so later translates change that entry
		// and the next pop drops to the entry below it.
		if (++idxTrans == translationStack.length) {
			idxTrans--;
			Log.d(TAG, "Pushed translation stack beyond bounds.");
		} else {
			// A new entry starts as a copy of the one below, so nested translations add up.
			translationStack[idxTrans].set(translationStack[idxTrans - 1]);
		}
	}
	
	public void popTranslation() {
		// Popping at the bottom zeroes the base entry instead of going below index 0.
		if (idxTrans == 0) {
			loadZeroTranslation();
			Log.d(TAG, "Popped translation while at bottom of stack.");
		} else
			idxTrans--;
	}
	
	public void loadZeroTranslation() {
		translationStack[idxTrans].set(0, 0, 0);
	}
	
	public void clearTranslationStack() {
		idxTrans = 0;
		loadZeroTranslation();
	}
	
	/**
	 * Disposes all dependencies including mesh. 
	 */
	public void dispose() {
		mesh.dispose();
	}
}
