/* Stand-in of the platform: the base of a report form's plug-in; the hooks do nothing by default. */
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.FormModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormView;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.TreeReportListEvent;

public abstract class AbstractReportFormPlugin {

    private FormView view;

    public void setView(FormView view) {
        this.view = view;
    }

    public FormView getView() {
        return view;
    }

    public FormModel getModel() {
        return view.getModel();
    }

    /**
     * Returns Object here, so callers must cast to BasedataEdit; the platform's getControl is
     * generic and returns the control typed as the caller asks.
     */
    public Object getControl(String key) {
        return view.getControl(key);
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }

    public void setTreeReportList(TreeReportListEvent event) {
    }
}
