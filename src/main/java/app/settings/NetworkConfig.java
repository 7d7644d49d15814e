package app.settings;

import app.support.AppContext;
import app.support.ConfigManager;

/**
 * Configuration values with their defaults.
 */

public abstract class NetworkConfig {
    /**
     * @return count of http connection retry if failed
     */
    public static int getRetryCount(){
        // A stored value of 0 counts as unset and gives 2, so retries can't be set to 0 here.
        int retryCount= ConfigManager.getInstance(AppContext.getAppContext(),null).getInt("Common_HttpRetryCount");
        return retryCount==0?2:retryCount;
    }

    /**
     * @return business report frequency, 100 if not configured
     */
    public static int getReportFrequency(String key){
        // As above, 0 counts as unset and gives 100.
        int reportFrequency=ConfigManager.getInstance(AppContext.getAppContext(),key).getInt("Common_BusinessReportFrequency");
        return reportFrequency==0?100:reportFrequency;
    }
}
