/* Stand-in of the platform: a field that picks records from a selection list (F7). */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public boolean hasBeforeF7SelectListener() {
        return !listeners.isEmpty();
    }

    /** Opens the selection list: the listeners set its filter. */
    public ListShowParameter fireBeforeF7Select() {
        ListShowParameter parameter = new ListShowParameter();
        listeners.forEach(listener -> listener.beforeF7Select(new BeforeF7SelectEvent(parameter)));
        return parameter;
    }
}
