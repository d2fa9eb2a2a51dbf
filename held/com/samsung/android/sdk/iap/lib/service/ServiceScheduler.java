/*
 * Holds a first-in-first-out queue of services plus one current service, and static handles to the
 * running task of each kind so they can be cancelled together. setServiceProcess appends to the
 * queue. getServiceProcess() returns the current service and pulls the head of the queue only when
 * none is set. runNextServiceProcess drops the current service and runs the next one, or disposes
 * ServiceBinder once nothing is left. clearServiceProcess releases the current service and then
 * every queued one in order. All this state is static and shared by every caller.
 */
package com.samsung.android.sdk.iap.lib.service;

import android.os.AsyncTask;

import com.samsung.android.sdk.iap.lib.task.AcknowledgePurchaseTask;
import com.samsung.android.sdk.iap.lib.task.ConsumePurchasedItemsTask;
import com.samsung.android.sdk.iap.lib.task.GetOwnedListTask;
import com.samsung.android.sdk.iap.lib.task.GetProductsDetailsTask;
import com.samsung.android.sdk.iap.lib.task.GetPromotionEligibilityTask;

import java.util.ArrayList;

public class ServiceScheduler {

    static ConsumePurchasedItemsTask consumePurchasedItemsTask;
    static GetOwnedListTask getOwnedListTask;
    static GetProductsDetailsTask getProductsDetailsTask;
    static GetPromotionEligibilityTask getPromotionEligibilityTask;
    static AcknowledgePurchaseTask acknowledgePurchaseTask;
    /**
     * Index 0 is the head, so services run in the order they were added.
     */
    private static final ArrayList<BaseService> serviceQueue = new ArrayList<>();
    private static BaseService currentService = null;

    /**
     * Only tasks that exist and have not reached FINISHED are cancelled, and cancel(true) lets a
     * running worker thread be interrupted.
     */
    public static void cancelRunningTasks() {
        if (consumePurchasedItemsTask != null &&
                consumePurchasedItemsTask.getStatus() != AsyncTask.Status.FINISHED) {
            consumePurchasedItemsTask.cancel(true);
        }

        if (getOwnedListTask != null &&
                getOwnedListTask.getStatus() != AsyncTask.Status.FINISHED) {
            getOwnedListTask.cancel(true);
        }

        if (getProductsDetailsTask != null &&
                getProductsDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            getProductsDetailsTask.cancel(true);
        }

        if (getPromotionEligibilityTask != null &&
                getPromotionEligibilityTask.getStatus() != AsyncTask.Status.FINISHED) {
            getPromotionEligibilityTask.cancel(true);
        }

        if (acknowledgePurchaseTask != null &&
                acknowledgePurchaseTask.getStatus() != AsyncTask.Status.FINISHED) {
            acknowledgePurchaseTask.cancel(true);
        }
    }

    public static void runNextServiceProcess() {
        // Passing true discards the current service even when one is set, which moves the queue
        // forward.
        BaseService service = getServiceProcess(true);
        if (service != null) {
            service.runServiceProcess();
        } else {
            ServiceBinder.dispose();
        }
    }

    public static BaseService getServiceProcess() {
        return getServiceProcess(false);
    }

    /**
     * Example: with queue [A, B] and no current service, getServiceProcess(false) returns A and
     * leaves [B]. A second call with false returns A again. A call with true returns B and leaves
     * []. One more call with true returns null.
     */
    public static BaseService getServiceProcess(boolean processDone) {
        if (currentService == null || processDone) {
            currentService = null;
            if (!serviceQueue.isEmpty()) {
                currentService = serviceQueue.get(0);
                serviceQueue.remove(0);
            }
        }
        return currentService;
    }

    public static void setServiceProcess(BaseService service) {
        serviceQueue.add(service);
    }

    public static void clearServiceProcess() {
        // The do-while releases the current service before advancing. Each getServiceProcess(true)
        // pops the next service, which is released on the following pass, until null ends the loop
        // with currentService cleared.
        do {
            if (currentService != null) {
                currentService.releaseProcess();
            }
        } while ((currentService = getServiceProcess(true)) != null);
        serviceQueue.clear();
    }
}
