/*
 * Runs one purchase-acknowledge request as a queued service. runServiceProcess builds an
 * AcknowledgePurchaseTask over the connector from ServiceBinder, using the ids given earlier,
 * parks the task in ServiceScheduler and starts it. The task's callback stores the returned list
 * and result and hands the result to onEndProcess. releaseProcess later passes both to the
 * listener. setPurchaseIds has to come before runServiceProcess, because the ids are read when the
 * task is built.
 */
package com.samsung.android.sdk.iap.lib.service;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.R;
import com.samsung.android.sdk.iap.lib.listener.OnAcknowledgePurchasesListener;
import com.samsung.android.sdk.iap.lib.task.AcknowledgePurchaseTask;
import com.samsung.android.sdk.iap.lib.vo.AcknowledgeVo;

import java.util.ArrayList;

public class AcknowledgePurchase extends BaseService {
    private final static String TAG = "AcknowledgePurchase";
    private final OnAcknowledgePurchasesListener onAcknowledgePurchasesListener;
    /**
     * Starts as an empty string and is read only when the task is created, so later changes do not
     * reach a running task.
     */
    private String purchaseIds = "";
    private ArrayList<AcknowledgeVo> acknowledgeList = null;

    public AcknowledgePurchase(Context context, boolean showErrorDialog, int mode, String packageName,
                               OnAcknowledgePurchasesListener onAcknowledgePurchasesListener) {
        super(context, showErrorDialog, mode, packageName);
        this.onAcknowledgePurchasesListener = onAcknowledgePurchasesListener;
    }

    // region - run process
    @Override
    public void runServiceProcess() {
        Log.i(TAG, "AcknowledgePurchase has been started!");
        // If building or starting the task throws, no callback will ever arrive, so the error is
        // set here with code -1000 and the process is ended directly.
        if (!safeAcknowledgePurchase()) {
            errorVo.setError(-1000, context.getString(R.string.mids_sapps_pop_unknown_error_occurred));
            onEndProcess(errorVo);
        }
    }

    private boolean safeAcknowledgePurchase() {
        try {
            // Kept in the scheduler's static field so that cancelRunningTasks can stop it.
            ServiceScheduler.acknowledgePurchaseTask = new AcknowledgePurchaseTask(context,
                    ServiceBinder.getIapConnector(), purchaseIds, showErrorDialog, mode, packageName, (result, doneObject) -> {
                Log.i(TAG, "AcknowledgePurchase.onCompleted()");
                // Unchecked cast: the task's done object is taken to be a list of AcknowledgeVo.
                acknowledgeList = (ArrayList<AcknowledgeVo>) doneObject;
                errorVo = result;
                onEndProcess(errorVo);
            });

            ServiceScheduler.acknowledgePurchaseTask.execute();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void releaseProcess() {
        Log.i(TAG, "AcknowledgePurchase.releaseProcess");
        try {
            // The listener is optional, and any exception it throws is logged and not rethrown.
            if (onAcknowledgePurchasesListener != null)
                onAcknowledgePurchasesListener.onAcknowledgePurchases(errorVo, acknowledgeList);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    // endregion

    public void setPurchaseIds(String purchaseIds) {
        this.purchaseIds = purchaseIds;
    }
}
