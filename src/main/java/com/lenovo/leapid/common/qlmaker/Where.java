/*
 * Turns a BoolExpr into a "where" clause, passing its text and parameters through.
 */
package com.lenovo.leapid.common.qlmaker;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Where extends QLObject {
    private final BoolExpr condition;

    /**
     * With no condition, or a null one, the clause becomes "where 1<>1" and matches no rows.
     */
    public Where() {
        condition = BoolExpr.neverTrue();
    }

    public static Where valueOf(BoolExpr bool) {
        return new Where(bool);
    }

    private Where(BoolExpr bool) {
        if (bool == null) {
            condition = BoolExpr.neverTrue();
        } else {
            condition = bool;
        }
    }

    private static class FinalWhere extends Where {
        public FinalWhere() {
        }

        public FinalWhere(BoolExpr condition) {
            super(condition);
        }
    }

    public static final Where EMPTY_WHERE = new FinalWhere();
    public static final Where NEVER_TRUE_WHERE = new FinalWhere(new BoolExpr.FreeBoolExpr("1<>1"));

    @Override
    public List<Object> exportParamters() {
        // Parameters come straight from the condition, in its placeholder order.
        return condition.exportParamters();
    }

    @Override
    public String exportQL() {
        String conditionStr = condition.exportQL();
        // A blank condition, such as BoolExpr.none(), yields "" so no keyword is left dangling.
        return StringUtils.isBlank(conditionStr) ? "" : "where " + conditionStr;
    }
}
