/*
 * Wraps an arbitrary query fragment and its parameters as a QLObject; a null text exports as ""
 * and null parameters as an empty list.
 */
package com.lenovo.leapid.common.qlmaker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FreeQL extends QLObject {

    /**
     * The one-argument form leaves parameters null, which exportParamters turns into an empty
     * list.
     */
    public static FreeQL valueOf(String oql) {
        return new FreeQL(oql);
    }

    public static FreeQL valueOf(String oql, Object... parameters) {
        return new FreeQL(oql, parameters);
    }

    private FreeQL(String oql) {
        this.oql = oql;
    }

    private FreeQL(String oql, Object... parameters) {
        this.oql = oql;
        this.parameters = parameters;
    }

    public String oql = "";
    public Object[] parameters;

    @Override
    public String exportQL() {
        return oql == null ? "" : oql;
    }

    @Override
    public List<Object> exportParamters() {
        return parameters == null ? Collections.emptyList() : Arrays.asList(parameters);
    }
}
