/* Stand-in of the platform: how a report form is opened. */
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
}
