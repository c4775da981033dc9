/* Stand-in of the platform: an open form: its model, controls, what is shown, and the tips it gave. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.FormModel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.report.ReportShowParameter;

public class FormView {

    private final FormModel model;
    private final ReportShowParameter formShowParameter = new ReportShowParameter();
    private final Map<String, BasedataEdit> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final List<String> tips = new ArrayList<>();

    public FormView(String formId, String appId) {
        this.model = new FormModel(formId);
        formShowParameter.setAppId(appId);
    }

    public FormModel getModel() {
        return model;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public BasedataEdit getControl(String key) {
        return controls.computeIfAbsent(key, k -> new BasedataEdit());
    }

    public Map<String, BasedataEdit> getControls() {
        return controls;
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public void showTipNotification(String message) {
        tips.add(message);
    }

    /**
     * The millis argument is ignored and the tip is only stored in the list; the platform shows
     * the tip to the user for that many milliseconds.
     */
    public void showTipNotification(String message, Integer millis) {
        tips.add(message);
    }

    public List<String> getTips() {
        return tips;
    }
}
