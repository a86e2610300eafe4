/*
 * Process-wide singleton that prepares the streaming stack. On first getInstance it obtains the
 * STUN and CAS client singletons and initialises STUN unless native libraries are disabled, sets
 * the stream client manager's log flag from LogFlags.debug, and records the OS release and device
 * model in a LocalInfoOpenRequest. getOpenApi returns openApi when it is non-null and throws
 * otherwise. initStunClient logs UnsatisfiedLinkError rather than letting it propagate.
 */
package app.core;

import android.os.Build;

import app.config.LogFlags;
import app.config.NativeLibFlags;
import app.oblatix.EZGlobalConfig;
import app.log.Logger;
import app.netstream.params.LocalInfoOpenRequest;

import com.oblatix.stream.EZStreamClientManager;
import com.hik.CASClient.CASClient;
import com.hik.stunclient.StunClient;
import com.videogo.openapi.bean.d_2;
import com.videogo.openapi.bean.e_2;

/**
 * AppManager.java
 * 应用管理类
 */

public class AppManager {
    private static AppManager instance = null;
    private static final String TAG = "AppManager" ;
    private volatile e_2 openApi = null;
    private volatile d_2 streamInfo = null;
    private ConfigHolder config = null;
    private CASClient casClient = null;

    private StunClient stunClient = null;

    private int localPort = -1 ;
    private String localAddress = "";
    private int remotePort = -1 ;
    private String remoteAddress = "";
    private String deviceSerial = null ;
    private String appKey = null ;

    private LocalInfoOpenRequest deviceInfo ;

    private AppManager() {
        // When native libraries are disabled, stunClient and casClient stay null and STUN setup is
        // skipped.
        if (!NativeLibFlags.disabled) {
            stunClient = StunClient.a();
            casClient = CASClient.a();
            initStunClient();
        }
        EZStreamClientManager.c(EZGlobalConfig.application.getApplicationContext())
                .l(LogFlags.debug);
        // The registered callback has an empty body, so whatever it is handed is ignored.
        EZStreamClientManager.c(EZGlobalConfig.application.getApplicationContext())
                .k(new EZStreamClientManager.b_2() {
                    @Override
                    public void a(int param, String url) {
                    }
                });
        deviceInfo = new LocalInfoOpenRequest();
        deviceInfo.localName = String.valueOf(android.os.Build.VERSION.RELEASE);
        deviceInfo.localPath = android.os.Build.MODEL;
    }

    /**
     * Synchronized so that concurrent first calls construct only one instance.
     */
    public synchronized static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized e_2 getOpenApi() {
        if (openApi == null) {
            // 未初始化时以空指针异常结束
            EZGlobalConfig.getInstance();
            throw null;
        }
        return openApi;
    }

    public void initStunClient() {
        try {
            // Release builds turn on crash reporting, debug builds turn on log printing instead.
            if(!LogFlags.debug) {
                StunClient.a().initCrashReport();
            } else {
                StunClient.a().setLogPrint(true);
            }
        } catch (UnsatisfiedLinkError error) {
            Logger.error(TAG, error.fillInStackTrace());
        }
        // This separate try lets stunInit still run when the crash-report or logging step failed
        // to link.
        try {
            StunClient.a().stunInit();
        } catch (UnsatisfiedLinkError error) {
            Logger.error(TAG, error.fillInStackTrace());
        }
    }
}
