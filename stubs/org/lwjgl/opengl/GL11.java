// Stand-in for LWJGL's GL11: keeps the modelview matrix (column-major) that translations and rotations multiply.
package org.lwjgl.opengl;

import java.nio.FloatBuffer;

public class GL11 {
    public static final int GL_MODELVIEW_MATRIX = 0x0BA6;

    /**
     * Unlike OpenGL, this stub has one modelview matrix, with no matrix stack or matrix mode, and
     * every call acts on it.
     */
    private static float[] matrix = identity();

    public static void glLoadIdentity() {
        matrix = identity();
    }

    public static void glTranslatef(float x, float y, float z) {
        float[] translation = identity();
        translation[12] = x;
        translation[13] = y;
        translation[14] = z;
        multiply(translation);
    }

    /** Rotates by the angle in degrees about the axis (x, y, z). */
    public static void glRotatef(float angle, float x, float y, float z) {
        double length = Math.sqrt(x * x + y * y + z * z);
        double ux = x / length, uy = y / length, uz = z / length;
        double c = Math.cos(Math.toRadians(angle)), s = Math.sin(Math.toRadians(angle)), t = 1 - c;
        float[] rotation = identity();
        rotation[0] = (float) (t * ux * ux + c);
        rotation[1] = (float) (t * ux * uy + s * uz);
        rotation[2] = (float) (t * ux * uz - s * uy);
        rotation[4] = (float) (t * ux * uy - s * uz);
        rotation[5] = (float) (t * uy * uy + c);
        rotation[6] = (float) (t * uy * uz + s * ux);
        rotation[8] = (float) (t * ux * uz + s * uy);
        rotation[9] = (float) (t * uy * uz - s * ux);
        rotation[10] = (float) (t * uz * uz + c);
        multiply(rotation);
    }

    public static void glGetFloat(int pname, FloatBuffer params) {
        // Any other pname leaves the buffer unchanged, whereas real OpenGL returns that state.
        if (pname == GL_MODELVIEW_MATRIX) {
            for (int i = 0; i < 16; i++) {
                params.put(params.position() + i, matrix[i]);
            }
        }
    }

    private static float[] identity() {
        return new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    private static void multiply(float[] right) {
        float[] product = new float[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                for (int k = 0; k < 4; k++) {
                    product[column * 4 + row] += matrix[k * 4 + row] * right[column * 4 + k];
                }
            }
        }
        matrix = product;
    }
}
