/*
 * Stores a filter's shader sources and its program id, queues uniform writes as tasks so callers
 * need not be on the GL thread, and counts how many renderers share one instance. Subclasses look
 * up locations in onInit(int) after calling super, set starting values in onInitialized(), and
 * write uniforms through the protected setters, which only enqueue; nothing reaches GL until the
 * queue is drained. Destroying resets the program id to -1 and drops pending tasks.
 */
package com.lansosdk.LanSongFilter;

import android.opengl.GLES20;

import com.lansosdk.box.GlHelper;

import java.util.LinkedList;

/**
 * 滤镜基类: 一对GLSL着色器. 程序由box的渲染器(FilterRenderer, FilterRenderer2, MaskRenderer)编译后通过
 * init(programId)交给滤镜; 渲染器在每次绘制前调用runPendingOnDrawTasks()执行排队的uniform设置,
 * 并在glDrawArrays前后调用onDrawArraysPre()/onDrawArraysAfter().
 * <p>
 * 片元着色器不写precision和inputImageTexture的声明, 渲染器编译时会在前面加上.
 */
public class LanSongFilter {

    /**
     * Passes the position through unchanged and forwards both texture coordinates, so one-input
     * and two-input fragment shaders can share this vertex shader.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + " \n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}";

    /**
     * Samples the input at the pixel's own coordinate, giving an unchanged copy.
     */
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * 为true时渲染器跳过这个滤镜, 直接输出输入的纹理.
     */
    public boolean disableFilter = false;

    /**
     * Set only by onOutputSizeChanged; zero until a size is first reported.
     */
    protected int mOutputWidth;
    protected int mOutputHeight;

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Guarded by synchronizing on the list itself, since setters may enqueue from one thread while
     * the drawing thread drains it.
     */
    private final LinkedList<Runnable> drawTasks = new LinkedList<Runnable>();
    /**
     * -1 means no program: before init and after onDestroy.
     */
    private int programId = -1;
    private boolean inited = false;
    /**
     * Number of renderers holding this filter; canDestroy never lets it drop below zero.
     */
    private int useCount = 0;

    public LanSongFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public LanSongFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    /**
     * 渲染器编译好程序后调用: 先onInit(programId)取uniform位置, 再onInitialized()设置初始值.
     */
    public final void init(int programId) {
        // Locations must be looked up before onInitialized queues the first values, and inited is
        // set in between so code in onInitialized already sees isInited() as true.
        onInit(programId);
        inited = true;
        onInitialized();
    }

    /**
     * 用滤镜自己的着色器编译程序并初始化.
     */
    public void onInit() {
        // Prepends a mediump precision line and the inputImageTexture sampler, the two
        // declarations the fragment sources leave out.
        init(GlHelper.createProgram(getVertexShader(),
                "precision mediump float;\nuniform sampler2D inputImageTexture;\n" + getFragmentShader()));
    }

    /**
     * Subclasses override this to fetch their uniform locations and must call super so the program
     * id is kept.
     */
    public void onInit(int programId) {
        this.programId = programId;
    }

    /**
     * 程序就绪后的回调, 子类在这里设置uniform的初始值.
     */
    public void onInitialized() {
    }

    public boolean isInited() {
        return inited;
    }

    public int getProgramId() {
        return programId;
    }

    protected int getProgram() {
        return programId;
    }

    /**
     * 一个渲染器开始使用这个滤镜.
     */
    public void usedRetain() {
        useCount++;
    }

    /**
     * 一个渲染器不再使用这个滤镜; 没有其他渲染器使用时返回true, 调用者随后调用onDestroy().
     */
    public boolean canDestroy() {
        // Decrements only while positive, so extra calls keep returning true: with a count of 2,
        // the first call returns false and the second returns true.
        if (useCount > 0) {
            useCount--;
        }
        return useCount == 0;
    }

    /**
     * 释放滤镜; 程序由创建它的渲染器管理, 这里只丢掉引用和未执行的任务.
     */
    public void onDestroy() {
        // Clearing inited and the id means init must run again before reuse; tasks queued but not
        // yet run are discarded, so uniform values set just before this are lost.
        inited = false;
        programId = -1;
        synchronized (drawTasks) {
            drawTasks.clear();
        }
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * 执行排队的任务(uniform设置, 纹理上传), 在绘制线程上调用.
     */
    public void runPendingOnDrawTasks() {
        // Takes one task at a time under the lock and runs it outside the lock, so a task may
        // queue further tasks, which run in this same call, and setters on other threads are not
        // held up by GL calls.
        while (true) {
            Runnable task;
            synchronized (drawTasks) {
                if (drawTasks.isEmpty()) {
                    return;
                }
                task = drawTasks.removeFirst();
            }
            task.run();
        }
    }

    public void onDrawArraysPre() {
    }

    public void onDrawArraysAfter() {
    }

    /**
     * Appends at the tail, so tasks run in call order: two setFloat calls on one location leave
     * the later value.
     */
    protected void runOnDraw(Runnable task) {
        synchronized (drawTasks) {
            drawTasks.addLast(task);
        }
    }

    /**
     * glUniform acts on the program currently in use, so this task only reaches this filter when
     * it is drained while this filter's program is bound.
     */
    protected void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    /**
     * The array is captured by reference, so its contents at drain time are what gets uploaded.
     */
    protected void setFloatVec2(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, value, 0);
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, value, 0);
            }
        });
    }

    /**
     * Uploads one 4x4 matrix without transposing; like the vector setters, it reads the array only
     * when the task runs.
     */
    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }
}
