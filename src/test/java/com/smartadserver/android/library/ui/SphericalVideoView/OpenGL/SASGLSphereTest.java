/*
 * Checks the mesh that SASGLSphere builds. Every vertex must lie at radius r around the given
 * centre and be stored as five floats: x, y, z, u, v. The texture coordinates must follow an
 * equirectangular mapping. The indices must be split into the requested number of buffers, and
 * their triangles must face the centre so the sphere is seen from inside.
 */
package com.smartadserver.android.library.ui.SphericalVideoView.OpenGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.FloatBuffer;

public class SASGLSphereTest {

    @Test
    public void sphereIsSeenFromInsideWithEquirectangularTextureAndSplitIndices() {
        int slices = 12;
        float cx = 1, cy = 2, cz = 3, r = 10;
        SASGLSphere sphere = new SASGLSphere(slices, cx, cy, cz, r, 4);
        FloatBuffer v = sphere.getVertices();
        // The stride is given in bytes, so it is divided by 4 bytes per float to count floats.
        int stride = sphere.getVerticesStride() / 4;
        // There are slices + 1 columns, because the seam column appears twice, and slices / 2 + 1
        // rows from pole to pole: with 12 slices that is 13 * 7 = 91 vertices.
        int vertexCount = (slices + 1) * (slices / 2 + 1);
        assertEquals(5, stride);
        assertEquals(vertexCount * stride, v.capacity());

        for (int i = 0; i < vertexCount; i++) {
            float x = v.get(i * stride) - cx, y = v.get(i * stride + 1) - cy, z = v.get(i * stride + 2) - cz;
            float tu = v.get(i * stride + 3), tv = v.get(i * stride + 4);
            assertEquals(r, Math.sqrt(x * x + y * y + z * z), 1e-3);
            assertTrue(tu >= 0 && tu <= 1);
            // v runs from 0 at the north pole to -1 at the south pole, linearly with latitude
            assertEquals(Math.asin(z / r) / Math.PI - 0.5, tv, 1e-4);
            // u grows clockwise seen from above
            if (Math.abs(z) < r - 1e-3) {
                // Adding u to the longitude in turns must give a whole number. The + 2 keeps the
                // value positive before % 1, and accepting values near 0 or near 1 lets the seam
                // wrap. Poles are skipped because their longitude is undefined.
                double turn = (tu + Math.atan2(y, x) / (2 * Math.PI) + 2) % 1;
                assertTrue(turn < 1e-4 || turn > 1 - 1e-4);
            }
        }

        assertEquals(4, sphere.getIndices().length);
        int total = 0;
        for (int k = 0; k < 4; k++) {
            int n = sphere.getNumIndices()[k];
            assertTrue(n > 0);
            assertEquals(n, sphere.getIndices()[k].capacity());
            total += n;
            for (int t = 0; t < n; t += 3) {
                float[][] p = new float[3][];
                for (int c = 0; c < 3; c++) {
                    // The mask reads the stored short as unsigned, so indices above 32767 would
                    // not turn negative.
                    int index = sphere.getIndices()[k].get(t + c) & 0xffff;
                    assertTrue(index < vertexCount);
                    p[c] = new float[]{v.get(index * stride) - cx, v.get(index * stride + 1) - cy, v.get(index * stride + 2) - cz};
                }
                float[] e1 = {p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2]};
                float[] e2 = {p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2]};
                float[] n3 = {e1[1] * e2[2] - e1[2] * e2[1], e1[2] * e2[0] - e1[0] * e2[2], e1[0] * e2[1] - e1[1] * e2[0]};
                // This is the dot product of the triangle normal with the position from the
                // centre. A value of zero or below means the normal points inward.
                float facing = n3[0] * p[0][0] + n3[1] * p[0][1] + n3[2] * p[0][2];
                // counter-clockwise seen from the centre, so back-face culling keeps it (pole triangles are flat)
                assertTrue(facing <= 1e-2);
            }
        }
        // two triangles for each quad
        assertEquals(slices * (slices / 2) * 6, total);
    }
}
