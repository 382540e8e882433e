/*
 * Base for query fragments that export text with '?' placeholders and a parameter list in
 * placeholder order. expand flattens nesting: a parameter that is itself a QLObject has its text
 * put in place of its '?', and its parameters put in place of it.
 */
package com.lenovo.leapid.common.qlmaker;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class QLObject {
    public static final String DIALECT_MYSQL = "MYSQL";
    public static final String DIALECT_ORACLE = "ORACLE";
    public static final String DIALECT_SQLSERVER = "SQLSERVER";
    public static final String DIALECT_SYBASE = "SYBASE";

    public abstract String exportQL();

    public abstract List<Object> exportParamters();

    public boolean isEmpty() {
        return StringUtils.isBlank(exportQL());
    }

    @Override
    public String toString() {
        return exportQL();
    }

    public Object[] expand() {
        return expand(exportQL(), exportParamters());
    }

    /**
     * Every '?' character consumes the parameter at idx, so there must be at least as many
     * parameters as '?' or get throws. Example: "a = ? and ?" with [1, bool("b in (?,?)", 2, 3)]
     * yields "a = ? and b in (?,?)" and [1, 2, 3].
     */
    private Object[] expand(String ql, List<Object> params) {
        StringBuilder sb = new StringBuilder();
        List<Object> allParams = new ArrayList<Object>(params);
        int idx = 0, len = ql.length();

        for (int i = 0; i < len; i++) {
            char ch = ql.charAt(i);
            if (ch == '?') {
                Object param = allParams.get(idx);
                if (param instanceof QLObject) {
                    QLObject qlo = (QLObject) param;
                    if (!qlo.isEmpty()) {
                        Object[] result = expand(qlo.exportQL(), qlo.exportParamters());
                        sb.append((String) result[0]);

                        // The nested parameters replace the QLObject, and idx skips past them
                        // because the nested text is already expanded.
                        allParams.remove(idx);
                        allParams.addAll(idx, (List<Object>) result[1]);
                        idx += ((List) result[1]).size();
                    } else {
                        // An empty QLObject drops both its '?' and its parameter.
                        allParams.remove(idx);
                    }
                } else {
                    sb.append(ch);
                    idx++;
                }
            } else {
                sb.append(ch);
            }
        }
        return new Object[]{sb.toString(), allParams};
    }
}
