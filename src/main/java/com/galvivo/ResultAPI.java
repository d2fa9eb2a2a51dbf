/*
 * Carries a call's outcome as an integer error number, a Code and a message, and the constructors
 * fill in whatever the caller leaves out. Success is judged by the code alone, never by errorCode.
 */
package com.galvivo;

/**
 * The result handed to the game and to SDK callbacks: an error number, a code and a message.
 * Success is code Success.
 */
public class ResultAPI {

    /**
     * Success is the only code isSuccess accepts; every other value counts as a failure.
     */
    public enum Code {
        Success,
        AgeLimit, AnalyticsConsentModeCanceled, AuthUserCanceled,
        AuthV4CancelDialog, AuthV4GoogleNotSupported, AuthV4GoogleResponseFailAchievementsIncrement,
        AuthV4GoogleResponseFailAchievementsReveal, AuthV4GoogleResponseFailAchievementsUnlock,
        AuthV4GoogleResponseFailLeaderboardsSubmitScore, AuthV4GoogleResponseFailLogin,
        AuthV4GoogleResponseFailLogout, AuthV4GoogleResponseFailPGSGetPlayerId,
        AuthV4GoogleResponseFailShowAchievements, AuthV4GoogleResponseFailShowLeaderboards,
        AuthV4HIVECancel, AuthV4InProgress, AuthV4InvalidServerResponse, AuthV4LineCancel,
        AuthV4LineInvalidParam, AuthV4LineNetworkError, AuthV4LineResponseError, AuthV4NetworkError,
        AuthV4NotSupportedProviderType, AuthV4ProfileResponseFail, AuthV4ProviderLoginCancel,
        AuthV4ProviderMissingKey, AuthV4ProviderNotSupportGetFriends, AuthV4ResponseFailGetFriendList,
        CommonHTTPNetworkError, CommonLibraryMissing, CommonNotSupported, CommonUnknown,
        IAPV4CancelPayment, IAPV4EmptyMarketList, IAPV4EmptyParamMarketPID, IAPV4EmptyProductList,
        IAPV4FailMarketConnect, IAPV4FailToRestore, IAPV4InProgressPurchasing, IAPV4NetworkError,
        IAPV4NotSupportedMarket, IAPV4NothingToRestore, IAPV4ProductInfoJsonException,
        IAPV4ProductNotExist, IAPV4ResponseError, IAPV4ServerResponseError,
        PushInvalidParamLocalPush, RealNameVerification, RefundUser,
        SocialGoogleCancelConnect, SocialGoogleResponseFailConnect
    }

    private int errorCode;
    private Code code;
    private String message;

    public ResultAPI() {
        // The no-argument form is the success result: errorCode 0, code Success, message Success.
        this(0, Code.Success, "Success");
    }

    public ResultAPI(Code code) {
        // Uses the code's name as the message. For example, new ResultAPI(Code.IAPV4CancelPayment)
        // carries that name as its message and has errorCode -1.
        this(code, code.name());
    }

    public ResultAPI(Code code, String message) {
        // Derives errorCode from the code: 0 for Success and -1 for every other code.
        this(code == Code.Success ? 0 : -1, code, message);
    }

    public ResultAPI(int errorCode, Code code) {
        // Keeps the given errorCode even when it does not match the code. For example, (5,
        // Success) still reports isSuccess true.
        this(errorCode, code, code.name());
    }

    public ResultAPI(int errorCode, Code code, String message) {
        this.errorCode = errorCode;
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return errorCode; }
    public Code getCode() { return code; }
    public String getMessage() { return message; }

    public boolean isSuccess() { return code == Code.Success; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        return "ResultAPI{errorCode=" + errorCode + ", code=" + code + ", message=" + message + "}";
    }
}
