/*
 * Draws an animated field of textured, tinted squares over the window on a see-through OpenGL ES
 * surface. The constructor reads every spawn range, speed, acceleration, fade and life setting
 * from XML attributes and installs the renderer. The renderer uploads one texture and seeds all
 * particles when the surface is created, and sets a perspective projection when it changes size.
 * Each frame it draws every visible particle as a quad, advances it by speed and acceleration, and
 * then applies the wrap or blink rule chosen by emitMode. The renderer reads the view's fields
 * directly, so setTextures only affects colors if it is called before onSurfaceCreated.
 */
package com.yy.pomodoro.widget.particle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;

import com.yy.pomodoro.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ParticleView extends GLSurfaceView {

    private Random random = new Random();
    /**
     * Holds the single texture name filled by glGenTextures in onSurfaceCreated and bound for
     * every quad.
     */
    private int[] textures_id = new int[1];// 存放所有的纹理对象的数组
    protected int textureResId;//用的纹理图片的ID
    /**
     * Slots are allocated in the constructor but stay null until onSurfaceCreated fills them,
     * which GLSurfaceView runs on the GL thread before the first onDrawFrame.
     */
    protected Particle[] particles;
    /**
     * 移动比率
     */
    private float timeScale = 0.5f;
    /**
     * Speed bounds are integers and give whole-number speeds in [min, max); when max <= min the
     * speed is 0.
     */
    private int xSpeedMax;// 最大速度范围
    private int xSpeedMin;// 最小速度范围
    private int ySpeedMax;
    private int ySpeedMin;
    private int gMax;
    private int gMin;
    private int accelX;
    private int accelY;
    private int accelZ;
    private int emitMode;
    private float xMin;// 开始的位置范围大小
    private float xMax;// 开始的位置范围大小
    private float yMin;// 开始的位置范围大小
    private float yMax;// 开始的位置范围大小
    private float zMin;// 开始的位置范围大小
    private float zMax;// 开始的位置范围大小
    private float frustumScale;
    private float frustumHeight;
    private float fadeMax;
    private float fadeMin;
    /**
     * Number of alphaSteps that alpha must fall below zero before a fading particle restarts, in
     * mode 4 and the final cycle of mode 5.
     */
    private int fadeLimit;// 逐渐消逝极限值
    /**
     * A life is counted in fade cycles, not in frames; mode 4 needs lifeMax > lifeMin because the
     * difference is passed to nextInt.
     */
    private int lifeMax;
    private int lifeMin;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer vertexBuffer;
    /**
     * Only the lengths of these arrays matter: 12 floats are 4 vertices of x,y,z and 8 floats are
     * 4 texture u,v pairs. They size the direct buffers that onDrawFrame rewrites.
     */
    private float vertexData[] = new float[12];
    private float texCoordData[] = new float[8];

    /**
     * Fixes how many particles are created, updated and drawn; it is read once, so changing it
     * later would index past the array.
     */
    private int particleCount = 4;

    /**
     * Each particle takes a random entry as its tint. The default single null entry means
     * glColor4f is never called, so quads keep the current GL color (white by default). An empty
     * array would make nextInt(0) throw.
     */
    protected ParticleColor[] textures = new ParticleColor[]{null};

    public final void setTextures(ParticleColor[] textures) {
        this.textures = textures;
    }

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray type = context.obtainStyledAttributes(attrs,
                R.styleable.ParticleView);
        // When the attribute is absent, the drawable given as the second argument is used as the
        // particle image.
        textureResId = type.getResourceId(R.styleable.ParticleView_particleTexture, R.drawable.ic_cal_cloud4);//前面是属性下标，后面是默认值。
        /**
         * 设置x轴的最大最小速度，有正负之分
         */
        xSpeedMax = type.getInteger(R.styleable.ParticleView_particleXSpeedMax, 0);
        xSpeedMin = type.getInteger(R.styleable.ParticleView_particleXSpeedMin, 0);
        ySpeedMax = type.getInteger(R.styleable.ParticleView_particleYSpeedMax, 0);
        ySpeedMin = type.getInteger(R.styleable.ParticleView_particleYSpeedMin, 0);
        gMax = type.getInteger(R.styleable.ParticleView_particleGMax, 0);
        gMin = type.getInteger(R.styleable.ParticleView_particleGMin, 0);
        accelX = type.getInteger(R.styleable.ParticleView_particleAccelX, 0);
        accelY = type.getInteger(R.styleable.ParticleView_particleAccelY, 0);
        accelZ = type.getInteger(R.styleable.ParticleView_particleAccelZ, 0);
        emitMode = type.getInteger(R.styleable.ParticleView_particleEmitMode, 0);
        particleCount = type.getInteger(R.styleable.ParticleView_particleCount, 4);
        xMin = type.getFloat(R.styleable.ParticleView_particleXMin, 0);
        xMax = type.getFloat(R.styleable.ParticleView_particleXMax, 0);
        yMin = type.getFloat(R.styleable.ParticleView_particleYMin, 0);
        yMax = type.getFloat(R.styleable.ParticleView_particleYMax, 0);
        zMin = type.getFloat(R.styleable.ParticleView_particleZMin, 0);
        // With these defaults z is drawn from -1 up to -0.001.
        zMax = type.getFloat(R.styleable.ParticleView_particleZMax, -1);
        frustumScale = type.getFloat(R.styleable.ParticleView_particleFrustumScale, 1);
        frustumHeight = type.getFloat(R.styleable.ParticleView_particleFrustumHeight, 1);
        fadeMax = type.getFloat(R.styleable.ParticleView_particleFadeMax, 1);
        // With these defaults randomFade yields a per-frame alpha decrease between 0.001 and just
        // under 1.
        fadeMin = type.getFloat(R.styleable.ParticleView_particleFadeMin, 0.001f);
        fadeLimit = type.getInteger(R.styleable.ParticleView_particleFadeLimit, 100);
        lifeMax = type.getInteger(R.styleable.ParticleView_particleLifeMax, 10);
        lifeMin = type.getInteger(R.styleable.ParticleView_particleLifeMin, 6);
        type.recycle();
        // Requests 8 bits per channel including alpha, a 16-bit depth buffer and no stencil; the
        // alpha channel lets the translucent surface show what lies beneath.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        particles = new Particle[particleCount];
        setRenderer(new ParticleRenderer());
        // Together with the fully transparent clear color, this lets only the particles cover the
        // views behind the surface.
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        //将SurfaceView置于窗口的最顶层
        this.setZOrderOnTop(true);
    }

    private final class ParticleRenderer implements Renderer {

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            // Stops a zero height from dividing by zero in the aspect ratio.
            if (h == 0) {
                h = 1;
            }
            float ratio = (float) w / h;
            gl.glViewport(0, 0, w, h);
            gl.glMatrixMode(gl.GL_PROJECTION);
            gl.glLoadIdentity();
            // For a 1080x1920 surface and scale 1 the ratio is 0.5625, so the frustum spans
            // ±0.5625 across and ±frustumHeight vertically at the near plane.
            float x = frustumHeight, y = ratio * frustumScale;
            // Bottom and top are passed as +frustumHeight and -frustumHeight, so larger y is drawn
            // lower on the screen. Only z between -1 and -200 falls inside the near and far
            // planes.
            gl.glFrustumf(-y, y, x, -x, 1, 200);
            gl.glMatrixMode(gl.GL_MODELVIEW);
            gl.glLoadIdentity();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.f);
            gl.glDisable(gl.GL_DEPTH_TEST);
            gl.glShadeModel(gl.GL_SMOOTH);
            gl.glEnable(gl.GL_BLEND);
            // Source color is added at full weight while the destination is scaled by one minus
            // source alpha, the usual setup for premultiplied-alpha images.
            gl.glBlendFunc(gl.GL_ONE, gl.GL_ONE_MINUS_SRC_ALPHA);
            gl.glHint(gl.GL_PERSPECTIVE_CORRECTION_HINT, gl.GL_NICEST);
            // 开启纹理映射
            // 关联纹理
            gl.glEnable(gl.GL_TEXTURE_2D);
            // 创建纹理对象
            gl.glGenTextures(1, textures_id, 0);
            // 将纹理设置为二维纹理，并绑定二维纹理
            gl.glBindTexture(gl.GL_TEXTURE_2D, textures_id[0]);
            // 设置二维纹理的缩小过虑采用Nearest方式
            gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MIN_FILTER,
                    gl.GL_NEAREST);
            // 设置二维纹理的放大过虑采用Linear方式
            gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MAG_FILTER,
                    gl.GL_LINEAR);
            // 纹理水平方向进行填充
            gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_S,
                    gl.GL_REPEAT);
            // 纹理垂直方向进行填充
            gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_T,
                    gl.GL_REPEAT);
            // 根据png创建纹理对象
            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    textureResId);
            // The bitmap is recycled only after the particle loop, once the pixels have been
            // copied into the bound texture.
            GLUtils.texImage2D(gl.GL_TEXTURE_2D, 0, bm, 0);
            // 初始化所有粒子
            for (int i = 0; i < particleCount; i++) {
                particles[i] = new Particle();
                // Modes 0 and 1 start at the left or right x edge, mode 2 at yMin, and mode 4
                // anywhere with a random life. Modes 3 and 5 set no x or y here.
                switch (emitMode) {
                    case 0:
                        particles[i].x = xMin;
                        particles[i].y = randomBetween(yMax, yMin);
                        break;
                    case 1:
                        particles[i].x = xMax;
                        particles[i].y = randomBetween(yMax, yMin);
                        break;
                    case 2:
                        particles[i].y = yMin;
                        particles[i].x = randomBetween(xMax, xMin);
                        break;
                    case 4:
                        particles[i].y = randomBetween(yMax, yMin);
                        particles[i].x = randomBetween(xMax, xMin);
                        // With the defaults lifeMin 6 and lifeMax 10 this gives 6 to 9 fade cycles
                        // before the particle moves.
                        particles[i].lifeCount = random.nextInt(lifeMax - lifeMin) + lifeMin;
                        break;
                }
                particles[i].z = randomBetween(zMin, zMax);
                particles[i].speedX = randomX();
                particles[i].speedY = randomY();
                particles[i].speedZ = 0;
                particles[i].accelX = accelX;
                particles[i].accelY = accelY;
                particles[i].accelZ = accelZ;
                particles[i].alphaStep = randomFade();
                // The tint is fixed per particle and is not changed again when it respawns.
                particles[i].color = textures[random.nextInt(textures.length)];
                particles[i].alpha = 1;
                particles[i].visible = true;
            }
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }

        private float randomX() {
            float Speed = (xSpeedMax <= xSpeedMin) ? 0 : (random.nextInt(xSpeedMax - xSpeedMin) + xSpeedMin);
            // Mode 1 negates the speed so particles that start at xMax travel toward xMin; for
            // xSpeedMin 2 and xSpeedMax 5 the speed is -2, -3 or -4.
            return emitMode == 1 ? -Speed : Speed;
        }

        private float randomY() {
            float Speed = (ySpeedMax <= ySpeedMin) ? 0
                    : (random.nextInt(ySpeedMax - ySpeedMin) + ySpeedMin);
            // Mode 3 likewise negates the vertical speed.
            return emitMode == 3 ? -Speed : Speed;
        }

        /**
         * Scales both bounds to millionths so nextInt can pick an integer step. For the defaults 1
         * and 0.001 the bound is 999000, giving 0.001 up to 0.999999. fadeMax must exceed fadeMin
         * by at least one millionth, or nextInt gets a bound that is not positive.
         */
        private float randomFade() {
            return (fadeMax == fadeMin) ? fadeMax
                    : ((random.nextInt((int) ((fadeMax * 1000000 -
                    fadeMin * 1000000))) + fadeMin * 1000000) / 1000000);
        }

        /**
         * Orders the bounds so x is the larger, then returns nextInt((x - y) * 1000) / 1000 plus
         * y. That is a value from y up to just below x, in steps of 0.001. The bounds must
         * differ by at least 0.001, since nextInt needs a positive bound.
         */
        private float randomBetween(float x, float y) {
            if (x == y) {
                return x;
            } else {
                if (!(y < x)) {
                    float temp = y;
                    y = x;
                    x = temp;
                }
                // For zMin 0 and zMax -1 the bounds become x 0 and y -1, giving nextInt(1000)/1000
                // - 1.
                return (float) (random.nextInt((int) ((x - y) * 1000))) / 1000
                        + y;
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // 创建一个ByteBuffer
            ByteBuffer vbb = ByteBuffer.allocateDirect(vertexData.length * 5);
            // 使用本地平台的字节顺序
            vbb.order(ByteOrder.nativeOrder());
            // 从字节缓冲中创建一个浮点缓冲
            vertexBuffer = vbb.asFloatBuffer();
            // 将数据加入到缓冲中
            vertexBuffer.put(vertexData);// 放入顶点坐标值缓冲
            // 使缓冲中的指针从0开始
            vertexBuffer.position(0);
            // 创建一个ByteBuffer
            ByteBuffer tbb = ByteBuffer.allocateDirect(texCoordData.length * 5);
            // 使用本地平台的字节顺序
            tbb.order(ByteOrder.nativeOrder());
            // 从字节缓冲中创建一个浮点缓冲
            texCoordBuffer = tbb.asFloatBuffer();
            // 将数据加入到缓中
            texCoordBuffer.put(texCoordData);
            // 使缓冲中的指针从0开始
            texCoordBuffer.position(0);
            gl.glClear(gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();
            // 启用顶点坐标数据数组
            gl.glEnableClientState(gl.GL_VERTEX_ARRAY);
            // 启用纹理坐标数据数组
            gl.glEnableClientState(gl.GL_TEXTURE_COORD_ARRAY);
            // 给顶点管线设置顶点数据
            gl.glVertexPointer(3, gl.GL_FLOAT, 0, vertexBuffer);
            // 给顶点管线设置纹理数据
            gl.glTexCoordPointer(2, gl.GL_FLOAT, 0, texCoordBuffer);
            for (int i = 0; i < particleCount; i++) {
                if (particles[i].visible) {
                    float x = particles[i].x;
                    float y = particles[i].y;
                    float z = particles[i].z;
                    if (particles[i].color != null) {
                        gl.glColor4f(particles[i].color.red, particles[i].color.green,
                                particles[i].color.blue, particles[i].color.alpha);
                    }
                    texCoordBuffer.clear();
                    vertexBuffer.clear();

                    // Texture corners (1,1), (1,0), (0,1), (0,0) match the four vertices below in
                    // triangle-strip order.
                    texCoordBuffer.put(1.0f);
                    texCoordBuffer.put(1.0f);
                    texCoordBuffer.put(1.0f);
                    texCoordBuffer.put(0.0f);
                    texCoordBuffer.put(0.0f);
                    texCoordBuffer.put(1.0f);
                    texCoordBuffer.put(0.0f);
                    texCoordBuffer.put(0.0f);

                    // Builds a square 0.5 units wide with (x, y) as its low corner, at the
                    // particle's depth.
                    vertexBuffer.put(x + 0.5f);
                    vertexBuffer.put(y + 0.5f);
                    vertexBuffer.put(z);
                    vertexBuffer.put(x + 0.5f);
                    vertexBuffer.put(y);
                    vertexBuffer.put(z);
                    vertexBuffer.put(x);
                    vertexBuffer.put(y + 0.5f);
                    vertexBuffer.put(z);
                    vertexBuffer.put(x);
                    vertexBuffer.put(y);
                    vertexBuffer.put(z);

                    // Particle alpha only gates drawing and is never passed to glColor4f, so a
                    // fading particle shows at full tint and then vanishes until it restarts.
                    if (particles[i].alpha > 0) {
                        gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 0, 4);
                    }
                    // Moves by speed / 500 per frame with timeScale 0.5; a speed of 3 shifts 0.006
                    // units. Speed changes only after the move, so acceleration takes effect from
                    // the next frame.
                    particles[i].x += particles[i].speedX
                            / (timeScale * 1000);
                    particles[i].y += particles[i].speedY
                            / (timeScale * 1000);
                    particles[i].z += particles[i].speedZ
                            / (timeScale * 1000);
                    particles[i].speedX += particles[i].accelX;
                    particles[i].speedY += particles[i].accelY;
                    particles[i].speedZ += particles[i].accelZ;

                    switch (emitMode) {
                        case 0:// 想右平行移动
                            // Once past xMax the particle re-enters at xMin with a new y, depth
                            // and horizontal speed. Its vertical speed and the speed added by
                            // acceleration carry over except for speedX.
                            if (particles[i].x > xMax) {
                                particles[i].x = xMin;
                                particles[i].y = randomBetween(yMax, yMin);
                                particles[i].z = randomBetween(zMin, zMax);
                                particles[i].speedX = randomX();
                            }
                            break;
                        case 1:// 朝左方平行移动
                            if (particles[i].x < xMin) {
                                particles[i].x = xMax;
                                particles[i].y = randomBetween(yMax, yMin);
                                particles[i].z = randomBetween(zMin, zMax);
                                particles[i].speedX = randomX();
                            }
                            break;
                        case 2:
                            if (particles[i].y > yMax) {// 朝上方平行移动
                                particles[i].y = yMin;
                                particles[i].x = randomBetween(xMax, xMin);
                                particles[i].z = randomBetween(zMin, zMax);
                                particles[i].speedY = randomY();
                            }
                            break;
                        // Mode 3 particles keep drifting and are never brought back.
                        case 3:

                            break;
                        case 4:
                            particles[i].alpha -= particles[i].alphaStep;
                            // With alphaStep 0.1 and fadeLimit 100 the particle is drawn for about
                            // 10 frames, then hidden until alpha drops below -10, about 100 more
                            // frames. Then it blinks again in the same place. A lifeCount of 6
                            // allows 7 such cycles before the particle jumps to a new random spot.
                            if (particles[i].alpha < 0 - fadeLimit * particles[i].alphaStep) {
                                particles[i].alpha = 1;
                                particles[i].alphaStep = randomFade();
                                particles[i].lifeCount--;
                                if (particles[i].lifeCount < 0) {
                                    particles[i].y = randomBetween(yMax, yMin);
                                    particles[i].x = randomBetween(xMax, xMin);
                                    particles[i].z = randomBetween(zMin, zMax);
                                    particles[i].lifeCount = random.nextInt(lifeMax
                                            - lifeMin)
                                            + lifeMin;
                                }
                            }
                            break;
                        case 5:
                            particles[i].alpha -= particles[i].alphaStep;
                            // Mode 5 waits only 3 steps below zero while lifeCount is positive,
                            // and waits fadeLimit steps once it reaches 0. From lifeCount =
                            // lifeMin that gives lifeMin short blinks, then one long one, and then
                            // a move with lifeCount reset to lifeMin.
                            if (particles[i].alpha < 0) {
                                if (particles[i].lifeCount <= 0) {
                                    if (particles[i].alpha < 0 - fadeLimit * particles[i].alphaStep) {
                                        particles[i].alpha = 1;
                                        particles[i].alphaStep = randomFade();
                                        particles[i].lifeCount--;
                                        if (particles[i].lifeCount < 0) {
                                            particles[i].y = randomBetween(yMax, yMin);
                                            particles[i].x = randomBetween(xMax, xMin);
                                            particles[i].z = randomBetween(zMin, zMax);
                                            particles[i].lifeCount = lifeMin;
                                        }
                                    }
                                } else {
                                    if (particles[i].alpha < 0 - 3
                                            * particles[i].alphaStep) {
                                        particles[i].alpha = 1;
                                        particles[i].alphaStep = randomFade();
                                        particles[i].lifeCount--;
                                        if (particles[i].lifeCount < 0) {
                                            particles[i].y = randomBetween(yMax, yMin);
                                            particles[i].x = randomBetween(xMax, xMin);
                                            particles[i].z = randomBetween(zMin, zMax);

                                            particles[i].lifeCount = lifeMin;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }
            gl.glDisableClientState(gl.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(gl.GL_VERTEX_ARRAY);
            // Blocks until all queued GL commands for this frame have completed.
            gl.glFinish();
        }
    }
}
