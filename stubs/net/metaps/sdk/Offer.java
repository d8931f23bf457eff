package net.metaps.sdk;

/** Stand-in for the Metaps SDK's offer: the plain value the SDK hands to a Receiver. */
public class Offer {
    private final String appName;
    private final String appId;
    private final String campaignId;
    private final int status;
    private final String errorCode;

    public Offer(String appName, String appId, String campaignId, int status, String errorCode) {
        this.appName = appName;
        this.appId = appId;
        this.campaignId = campaignId;
        this.status = status;
        this.errorCode = errorCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public int getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
