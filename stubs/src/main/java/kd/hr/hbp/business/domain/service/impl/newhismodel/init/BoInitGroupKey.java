/*
 * Stand-in for the HR base platform: the values of the group fields that make one business object.
 */
package kd.hr.hbp.business.domain.service.impl.newhismodel.init;

import java.util.List;

public class BoInitGroupKey {
    private final List<Object> values;

    public BoInitGroupKey(List<Object> values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BoInitGroupKey && values.equals(((BoInitGroupKey) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
