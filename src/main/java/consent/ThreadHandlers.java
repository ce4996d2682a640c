/*
 * Starts two background HandlerThreads and wraps them, along with the main looper, in Handlers
 * held by a single instance that is created when the nested holder class is first used.
 */
package consent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadHandlers {

    /**
     * 后台线程的Handler，处理一些不在乎延时的任务。
     */
    public final Handler backgroundHandler;
    /**
     * UI线程的Handler，处理一些需要在主线程操作的任务
     */
    public final Handler uiHandler;

    /**
     * Runs on its own thread, so work posted here does not wait behind backgroundHandler tasks; it
     * has no getter and is read through the field.
     */
    public final Handler controllerHandler;



    public static ThreadHandlers getInstance(){
        return ThreadHandlersHolder.getInstance();
    }

    public Handler getBackgroundHandler(){
        return backgroundHandler;
    }

    public Handler getUiHandler(){
        return uiHandler;
    }

    public ThreadHandlers(){

        HandlerThread backgroundHandlerThread = new HandlerThread("io.github.kevenzxd.oxsdk");
        // Each thread must be started before getLooper is called, since getLooper waits until that
        // thread's looper exists.
        backgroundHandlerThread.start();
        backgroundHandler = new Handler(backgroundHandlerThread.getLooper());
        uiHandler = new Handler(Looper.getMainLooper());

        HandlerThread controllerHandlerThread = new HandlerThread("io.github.kevenzxd.oxsdk.controller");
        controllerHandlerThread.start();
        controllerHandler = new Handler(controllerHandlerThread.getLooper());

    }

    public static abstract class ThreadHandlersHolder {
        /**
         * Java class initialization creates this instance once, on first use of the holder, with
         * no explicit locking.
         */
        public static final ThreadHandlers instance = new ThreadHandlers();

        public static ThreadHandlers getInstance(){
            return instance;
        }
    }


}
