/*
 * Runs the push connection check each time JobScheduler starts a job. On API 26 and up, while the
 * app is in the background, it binds PushService and calls checkConnection over the
 * ICheckConnection binder. Jobs are queued until the binding connects and are then finished. In
 * the foreground or below API 26 it calls PushService.checkConnection directly. The binding is
 * kept across jobs in mHasBind and mCheckInterface and released in onDestroy.
 */
package com.qihoo.pushsdk.keepalive;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.qihoo.pushsdk.cx.ICheckConnection;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.qdas.QDasManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 由JobScheduler定期启动，用来检查push连接
 */
public class PushJobService extends JobService {
    private static final String TAG = PushJobService.class.getSimpleName();
    private ICheckConnection mCheckInterface;
    private boolean mHasBind = false;
    /**
     * Jobs waiting for the binding. Each one got true from onStartJob and needs jobFinished, or
     * JobScheduler keeps it running until it times out.
     */
    private final List<JobParameters> mPendingParams = new ArrayList<JobParameters>();

    @Override
    public void onDestroy() {
        try{
            // If no bind was made, unbindService throws IllegalArgumentException; the catch
            // reports it and destruction continues.
            unbindService(mServiceConn);
            mHasBind = false;
        }catch (Exception e){
            QDasManager.onError(PushJobService.this, e, "error_qihoo");
        }
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        boolean waitForBind = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!AndroidUtils.isAppForeground(this)){
                try{
                    // A job that arrives while a bind is still pending is queued as well, and
                    // bindPushService is called again.
                    if(!mHasBind || mCheckInterface == null) {
                        mPendingParams.add(params);
                        PushService.bindPushService(this, mServiceConn);
                        waitForBind = true;
                    }else{
                        // An existing binding is reused. Only a job queued for a bind gets true,
                        // so if this call throws, the job still returns false.
                        mCheckInterface.checkConnection();
                    }
                }catch(Exception e){
                    QDasManager.onError(this, e, "error_qihoo");
                }
            }else{
                PushService.checkConnection(this);
            }
        }else{
            PushService.checkConnection(this);
        }
        // Returning false tells JobScheduler the work is already done. A bind started above finishes
        // asynchronously, so true is returned and jobFinished is called once it connects.
        return waitForBind;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtils.d(TAG, "onStopJob");
        // Returning false tells JobScheduler not to reschedule a stopped job; later runs still
        // follow the schedule.
        return false;
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connection callbacks and onStartJob both run on the main thread, so mPendingParams
            // is not used concurrently.
            mCheckInterface = ICheckConnection.Stub.asInterface(service);
            mHasBind = true;
            try {
                if (mCheckInterface != null) {
                    mCheckInterface.checkConnection();
                }
            }catch(Exception e){
                QDasManager.onError(PushJobService.this, e, "error_qihoo");
            }
            for (JobParameters params : mPendingParams) {
                // Every queued job is finished without a reschedule, even when checkConnection
                // threw.
                PushJobService.this.jobFinished(params, false);
            }
            mPendingParams.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that the next background job binds again instead of calling a dead
            // binder.
            mCheckInterface = null;
            mHasBind = false;
        }
    };
}
