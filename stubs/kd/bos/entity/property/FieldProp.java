/* Stand-in of the platform: a field of a form. */
package kd.bos.entity.property;

public class FieldProp {

    private final String name;

    public FieldProp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
