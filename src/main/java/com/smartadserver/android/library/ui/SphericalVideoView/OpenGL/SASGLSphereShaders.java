package com.smartadserver.android.library.ui.SphericalVideoView.OpenGL;

/**
 * Shaders drawing a {@link SASGLSphere} textured with video frames from a SurfaceTexture (an
 * external OES texture).
 */
public class SASGLSphereShaders {

    /**
     * @return the vertex shader: positions by uMVPMatrix, texture coordinates by uTextureMatrix
     */
    public static String vertexShader() {
        return "uniform mat4 uMVPMatrix;\n"
                + "uniform mat4 uTextureMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "  gl_Position = uMVPMatrix * aPosition;\n"
                + "  vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n"
                + "}\n";
    }

    /**
     * @return the fragment shader sampling the external OES texture
     */
    public static String fragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n";
    }
}
