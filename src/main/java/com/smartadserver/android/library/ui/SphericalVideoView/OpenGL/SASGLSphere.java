package com.smartadserver.android.library.ui.SphericalVideoView.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Sphere mesh to be seen from its inside, with its poles on the Z axis. Each vertex is x, y, z
 * followed by the texture coordinates u, v of an equirectangular frame: u grows from 0 to 1 as the
 * longitude turns clockwise seen from above (left to right seen from inside), v goes from 0 at the
 * north pole down to -1 at the south pole (the renderer shifts the texture matrix by one unit along
 * that axis). Triangles wind counter-clockwise seen from the centre. The triangle indices are split
 * into several 16-bit index buffers, by bands of latitude.
 */
public class SASGLSphere {

    /** Floats per vertex: position (3) then texture coordinates (2) */
    private static final int FLOATS_PER_VERTEX = 5;

    private final FloatBuffer mVertices;
    private final ShortBuffer[] mIndices;
    private final int[] mNumIndices;

    /**
     * Constructor
     * @param nSlices number of slices around the Z axis; there are half as many bands of latitude
     * @param x x of the centre
     * @param y y of the centre
     * @param z z of the centre
     * @param r radius
     * @param numIndexBuffers number of index buffers to split the triangles into
     */
    public SASGLSphere(int nSlices, float x, float y, float z, float r, int numIndexBuffers) {
        int nStacks = nSlices / 2;
        int rowLength = nSlices + 1;

        // vertices, from the north pole (stack 0) to the south pole; the first and last columns
        // meet at the same place with u = 1 and u = 0
        mVertices = ByteBuffer.allocateDirect(rowLength * (nStacks + 1) * FLOATS_PER_VERTEX * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i <= nStacks; i++) {
            double latitude = Math.PI / 2 - Math.PI * i / nStacks;
            for (int j = 0; j <= nSlices; j++) {
                double longitude = 2 * Math.PI * j / nSlices;
                mVertices.put(x + (float) (r * Math.cos(latitude) * Math.cos(longitude)));
                mVertices.put(y + (float) (r * Math.cos(latitude) * Math.sin(longitude)));
                mVertices.put(z + (float) (r * Math.sin(latitude)));
                mVertices.put(1 - (float) j / nSlices);
                mVertices.put(-(float) i / nStacks);
            }
        }
        mVertices.position(0);

        // indices, two triangles per quad, split by bands of stacks
        mIndices = new ShortBuffer[numIndexBuffers];
        mNumIndices = new int[numIndexBuffers];
        for (int k = 0; k < numIndexBuffers; k++) {
            int firstStack = k * nStacks / numIndexBuffers;
            int endStack = (k + 1) * nStacks / numIndexBuffers;
            mNumIndices[k] = (endStack - firstStack) * nSlices * 6;
            mIndices[k] = ByteBuffer.allocateDirect(mNumIndices[k] * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            for (int i = firstStack; i < endStack; i++) {
                for (int j = 0; j < nSlices; j++) {
                    int a = i * rowLength + j; // this corner
                    int b = a + rowLength;     // south of it
                    int d = a + 1;             // east of it
                    int c = b + 1;             // south-east
                    mIndices[k].put((short) a).put((short) d).put((short) b);
                    mIndices[k].put((short) d).put((short) c).put((short) b);
                }
            }
            mIndices[k].position(0);
        }
    }

    /**
     * @return the interleaved vertices: x, y, z, u, v for each vertex
     */
    public FloatBuffer getVertices() {
        return mVertices;
    }

    /**
     * @return the size in bytes of one vertex in {@link #getVertices()}
     */
    public int getVerticesStride() {
        return FLOATS_PER_VERTEX * 4;
    }

    /**
     * @return the index buffers, to be read as unsigned shorts
     */
    public ShortBuffer[] getIndices() {
        return mIndices;
    }

    /**
     * @return the number of indices in each index buffer
     */
    public int[] getNumIndices() {
        return mNumIndices;
    }
}
