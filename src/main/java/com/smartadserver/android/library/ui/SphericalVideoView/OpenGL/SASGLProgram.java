package com.smartadserver.android.library.ui.SphericalVideoView.OpenGL;

import android.opengl.GLES20;

/**
 * An OpenGL ES 2.0 program built from a vertex and a fragment shader source. Must be created and
 * used on the GL thread.
 */
public class SASGLProgram {

    /** GL handle of the linked program */
    private final int mProgram;

    /**
     * Compiles both shaders and links them into a program.
     * @param vertexShaderSource source of the vertex shader
     * @param fragmentShaderSource source of the fragment shader
     * @throws RuntimeException if a shader does not compile or the program does not link
     */
    public SASGLProgram(String vertexShaderSource, String fragmentShaderSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);

        mProgram = GLES20.glCreateProgram();
        SASGLUtil.checkGlError("glCreateProgram");
        GLES20.glAttachShader(mProgram, vertexShader);
        SASGLUtil.checkGlError("glAttachShader");
        GLES20.glAttachShader(mProgram, fragmentShader);
        SASGLUtil.checkGlError("glAttachShader");
        GLES20.glLinkProgram(mProgram);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(mProgram);
            GLES20.glDeleteProgram(mProgram);
            throw new RuntimeException("Could not link program: " + log);
        }
    }

    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        SASGLUtil.checkGlError("glCreateShader");
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + shaderType + ": " + log);
        }
        return shader;
    }

    /**
     * @param name attribute name in the vertex shader
     * @return the attribute's location
     * @throws RuntimeException if the program has no such attribute
     */
    public int getAttribLocation(String name) {
        int location = GLES20.glGetAttribLocation(mProgram, name);
        SASGLUtil.checkGlError("glGetAttribLocation " + name);
        if (location == -1) {
            throw new RuntimeException("Could not get attrib location for " + name);
        }
        return location;
    }

    /**
     * @param name uniform name in the shaders
     * @return the uniform's location
     * @throws RuntimeException if the program has no such uniform
     */
    public int getUniformLocation(String name) {
        int location = GLES20.glGetUniformLocation(mProgram, name);
        SASGLUtil.checkGlError("glGetUniformLocation " + name);
        if (location == -1) {
            throw new RuntimeException("Could not get uniform location for " + name);
        }
        return location;
    }

    /**
     * Makes this program the current one
     */
    public void use() {
        GLES20.glUseProgram(mProgram);
        SASGLUtil.checkGlError("glUseProgram");
    }
}
