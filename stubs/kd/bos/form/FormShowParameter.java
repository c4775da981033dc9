/* Stand-in of the platform: how a form is opened: its app and the custom parameters passed to it. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {

    private String appId;
    private final Map<String, Object> customParams = new HashMap<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
