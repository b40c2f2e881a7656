/*
 * Draws live camera frames on a `GLSurfaceView`, colour-graded through a lookup-table image
 * blended in by `intensity`. `onSurfaceCreated` builds the shader program, an external camera
 * texture and a `SurfaceTexture` for it. `onSurfaceChanged` stores the view size, recomputes the
 * centre-crop matrix and hands the `SurfaceTexture` to `frameSizeCallback`. Each new camera frame
 * calls `onFrameAvailable`, which asks `cameraView` to render. `onDrawFrame` then latches the
 * frame, uploads any LUT named in `pendingLutAsset`, and draws one full-screen quad.
 * `pendingLutAsset` is the only state written from two threads, so its writes share the renderer's
 * lock.
 */
package app.location

import androidx.core.math.MathUtils
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import com.obrilix.doka.view.CameraGLSurfaceView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GlRenderer(
    private val context: Context
): GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private val vertexBuffer: FloatBuffer
    private val texCoordBuffer: FloatBuffer
    private var shaderProgram = 0
    private var texMatrixLocation = 0
    private var mvpMatrixLocation = 0
    /**
     * Holds -1 until `onSurfaceCreated` generates the texture that the `SurfaceTexture` writes
     * frames into.
     */
    private var cameraTexture = -1
    private var lutTexture = -1
    // The LUT asset that lutTexture holds, loaded again into a new GL context
    private var lutAsset: String? = null
    private var surfaceTexture: SurfaceTexture? = null
    var cameraView: CameraGLSurfaceView? = null
    /**
     * Called on the GL thread from `onSurfaceChanged` with the `SurfaceTexture`, the view width
     * and height, and the camera texture id.
     */
    var frameSizeCallback: ((SurfaceTexture, Int, Int, Int) -> Unit)? = null
    // Set from the UI thread and cleared by the GL thread once loaded, both under this renderer's lock
    @Volatile
    var pendingLutAsset: String? = null
        /**
         * The synchronized setter takes the same lock as the `synchronized(this)` blocks, so a
         * UI-thread write cannot interleave with the GL thread's check-then-clear.
         */
        @Synchronized set
    /**
     * At 0 the shader's mix returns the camera colour unchanged, so the LUT has no visible effect.
     */
    private var intensity = 0f // 默认 0

    // MVP 矩阵，用于缩放画面
    private val mvpMatrix = FloatArray(16)
    /**
     * Set from outside; `fitAspect` ignores them while either is 0.
     */
    var previewWidth = 0
    var previewHeight = 0
    private var viewWidth = 0
    private var viewHeight = 0

    init {
        // 全屏四边形顶点（标准化坐标 [-1, 1]）
        val vertexCoords = floatArrayOf(
            -1f, -1f,  // 左下
            1f, -1f,  // 右下
            -1f,  1f,  // 左上
            1f,  1f   // 右上
        )

        // 纹理坐标：标准坐标
        val textureCoords = floatArrayOf(
            0f, 0f,  // 左下
            1f, 0f,  // 右下
            0f, 1f,  // 左上
            1f, 1f   // 右上
        )

        // GL reads client-side vertex arrays through native memory, so the buffers are direct, in
        // native byte order, and rewound to position 0 for `glVertexAttribPointer`.
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.size * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
            .apply { put(vertexCoords); position(0) }

        texCoordBuffer = ByteBuffer.allocateDirect(textureCoords.size * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
            .apply { put(textureCoords); position(0) }

        // 初始化矩阵为单位矩阵
        Matrix.setIdentityM(mvpMatrix, 0)
    }

    /**
     * 计算 CenterCrop 缩放矩阵
     * 保证图像填满屏幕，超出部分裁剪
     */
    fun fitAspect() {
        // Until all four sizes are known the previous matrix stays, identity at first.
        if (previewHeight == 0 || previewWidth == 0 || viewWidth == 0 || viewHeight == 0) return

        Matrix.setIdentityM(mvpMatrix, 0)

        // 计算长宽比
        val videoAspect = previewHeight.toFloat() / previewWidth.toFloat()
        val viewAspect = viewWidth / viewHeight.toFloat()

        var scaleX = 1f
        var scaleY = 1f

        // Worked example: preview 1920x1080 gives `videoAspect` 0.5625, and view 1080x2400 gives
        // `viewAspect` 0.45. Since 0.5625 > 0.45, `scaleX` = 1.25, so the quad is 25% wider than
        // the viewport and its left and right edges are cropped.
        if (videoAspect > viewAspect) {
            scaleX = videoAspect / viewAspect
        } else {
            // Here the quad is stretched vertically instead, cropping top and bottom, so one scale
            // is always 1 and the other at least 1.
            scaleY = viewAspect / videoAspect
        }

        // 应用缩放
        Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1f)
    }

    fun setIntensity(value: Float) {
        // Out-of-range input is pinned, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        intensity = MathUtils.clamp(value, 0f, 1f)
    }

    /**
     * Runs on the GL thread each time a new EGL context is made, so every GL object is rebuilt
     * here.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // uMVPMatrix 用于缩放
        val vertexShaderCode = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            uniform mat4 uTexMatrix;
            uniform mat4 uMVPMatrix;    // 新增：缩放矩阵
            varying vec2 vTexCoord;
      
            void main() {
                // 应用缩放矩阵
                gl_Position = uMVPMatrix * aPosition; 
                vTexCoord = (uTexMatrix * vec4(aTexCoord, 0.0, 1.0)).xy;
            }
        """

        // `applyLut` reads a 512x512 image of 8x8 tiles of 64x64 texels. Blue picks a tile and red
        // and green a texel in it, blending the two nearest tiles by blue's fraction. E.g. blue
        // 0.5 gives `blueIndex` 31.5, tile 31 at col 7 row 3 and tile 32 at col 0 row 4, each
        // weighted 0.5. The +0.5 samples texel centres.
        val fragmentShaderCode = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTexCoord;
            uniform samplerExternalOES uCameraTex;
            uniform sampler2D uLutTex;
            uniform float uIntensity;

            // ... applyLut 函数保持不变 ...
            vec3 applyLut(vec3 color) {
                const float size = 512.0;
                const float sliceSize = 64.0;
                const float sliceCount = 8.0;
                vec3 c = clamp(color, 0.0, 1.0);
                float blueIndex = c.b * (sliceCount * sliceCount - 1.0);
                float fi = floor(blueIndex);
                float frac = fract(blueIndex);
                float x = c.r * (sliceSize - 1.0);
                float y = c.g * (sliceSize - 1.0);
                float col = mod(fi, sliceCount);
                float row = floor(fi / sliceCount);
                float u = (col * sliceSize + x + 0.5) / size;
                float v = (row * sliceSize + y + 0.5) / size;
                vec3 colorA = texture2D(uLutTex, vec2(u, v)).rgb;
                float fi2 = min(fi + 1.0, sliceCount * sliceCount - 1.0);
                float col2 = mod(fi2, sliceCount);
                float row2 = floor(fi2 / sliceCount);
                float u2 = (col2 * sliceSize + x + 0.5) / size;
                float v2 = (row2 * sliceSize + y + 0.5) / size;
                vec3 colorB = texture2D(uLutTex, vec2(u2, v2)).rgb;
                return mix(colorA, colorB, frac);
            }

            void main() {
                vec4 src = texture2D(uCameraTex, vTexCoord);
                vec3 lutColor = applyLut(src.rgb);
                vec3 finalColor = mix(src.rgb, lutColor, uIntensity);
                gl_FragColor = vec4(finalColor, src.a);
            }
        """

        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)

        // A failed link deletes the program and throws, which ends surface creation on the GL
        // thread.
        shaderProgram = GLES20.glCreateProgram().apply {
            GLES20.glAttachShader(this, vertexShader)
            GLES20.glAttachShader(this, fragmentShader)
            GLES20.glLinkProgram(this)

            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(this, GLES20.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] == 0) {
                val error = GLES20.glGetProgramInfoLog(this)
                GLES20.glDeleteProgram(this)
                throw RuntimeException("Could not link program: $error")
            }
        }

        texMatrixLocation = GLES20.glGetUniformLocation(shaderProgram, "uTexMatrix")
        mvpMatrixLocation = GLES20.glGetUniformLocation(shaderProgram, "uMVPMatrix") // 获取缩放矩阵位置

        // A new context holds none of the old textures: the LUT in use is loaded again.
        lutTexture = -1
        // The last loaded asset is queued again only if nothing newer is pending, so a choice just
        // made on the UI thread is not overwritten.
        synchronized(this) { if (pendingLutAsset == null) pendingLutAsset = lutAsset }

        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        cameraTexture = textures[0]
        // An external OES texture is the target a `SurfaceTexture` can stream into, and
        // `GL_LINEAR` is set for both filters because such textures have no mipmaps.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        // Any earlier `SurfaceTexture` belonged to the old context's texture, so it is released
        // before being replaced.
        surfaceTexture?.release()
        surfaceTexture = SurfaceTexture(cameraTexture).apply {
            setOnFrameAvailableListener(this@GlRenderer)
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)

        // 记录屏幕尺寸并计算缩放
        viewWidth = width
        viewHeight = height
        fitAspect()

        // Skipped until `onSurfaceCreated` has made the `SurfaceTexture`.
        surfaceTexture?.let { st ->
            frameSizeCallback?.invoke(st, width, height, cameraTexture)
        }
    }

    override fun onDrawFrame(gl: GL10?) {
        // Latches the newest camera frame into `cameraTexture`; this has to happen on the thread
        // owning the GL context, which is why it lives here and not in `onFrameAvailable`.
        surfaceTexture?.updateTexImage()

        // 加载待用的 LUT 纹理
        pendingLutAsset?.let { assetName ->
            val input = context.assets.open(assetName)
            val bmp = BitmapFactory.decodeStream(input)
            input.close()
            // The previous LUT texture is deleted before a new id is generated, so repeated
            // switches don't accumulate GL textures.
            if (lutTexture != -1) GLES20.glDeleteTextures(1, intArrayOf(lutTexture), 0)
            val texIds = IntArray(1)
            GLES20.glGenTextures(1, texIds, 0)
            val texId = texIds[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0)
            lutTexture = texId
            lutAsset = assetName
            // The pixels were copied into GL by `texImage2D`, so the bitmap's memory can be freed
            // immediately.
            bmp.recycle()
            // A newer asset set meanwhile stays pending for the next frame.
            synchronized(this) { if (pendingLutAsset == assetName) pendingLutAsset = null }
        }

        // The transform from the `SurfaceTexture` maps the quad's texture coordinates onto the
        // current camera buffer's orientation and crop.
        val texMatrix = FloatArray(16)
        surfaceTexture?.getTransformMatrix(texMatrix)

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // Uniforms go to the program in use, so it is selected first.
        GLES20.glUseProgram(shaderProgram)

        // 传递矩阵给 Shader
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0)
        // 传递缩放矩阵
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0)

        val aPosition = GLES20.glGetAttribLocation(shaderProgram, "aPosition")
        val aTexCoord = GLES20.glGetAttribLocation(shaderProgram, "aTexCoord")

        GLES20.glEnableVertexAttribArray(aPosition)
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)

        GLES20.glEnableVertexAttribArray(aTexCoord)
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer)

        // Sampler uniforms take texture unit numbers, not texture ids: the camera is bound on unit
        // 0 and the LUT on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "uCameraTex"), 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "uLutTex"), 1)

        GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "uIntensity"), intensity)

        // Four strip vertices in the order bottom-left, bottom-right, top-left, top-right form two
        // triangles covering the scaled quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        GLES20.glDisableVertexAttribArray(aPosition)
        GLES20.glDisableVertexAttribArray(aTexCoord)
    }

    /**
     * Compiles one shader stage; a compile failure deletes the shader and throws its log.
     */
    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val error = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("Could not compile shader $type: $error")
        }
        return shader
    }

    /**
     * May arrive on a thread other than the GL thread, so it only requests a render; with
     * `cameraView` unset no render is requested.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        cameraView?.requestRender()
    }
}
