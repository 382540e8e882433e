/*
 * Builds SQL-like boolean conditions as text with '?' placeholders plus a matching parameter list.
 * Factory methods make a leaf from a text fragment. and/or/not append operators to the receiver's
 * own list and return it, so chaining changes that object. exportQL replays those operators in
 * call order, each wrapping the text built so far, and exportParamters gathers the leaf's
 * parameters, then each operand's, in the order their placeholders appear. The shared constants
 * from none() and neverTrue() never record operators; combining them yields a fresh expression
 * instead.
 */
package com.lenovo.leapid.common.qlmaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class BoolExpr extends QLObject {

    /**
     * Operator words written into the exported text; exportQL also compares against NOT to tell a
     * NOT entry from a binary one.
     */
    public static final String AND = "and";
    public static final String OR = "or";
    public static final String NOT = "not";

    /**
     * Bracket choice for not: YES wraps the whole expression so far in parentheses, and NO just
     * prefixes it.
     */
    public static final int NO = 0;
    public static final int YES = 1;

    /**
     * Bracket choice for and/or: the first half says whether the text built so far is
     * parenthesised, the second whether the right operand is, so YES_NO (2) gives "(left) op
     * right".
     */
    public static final int NO_NO = 0;
    public static final int NO_YES = 1;
    public static final int YES_NO = 2;
    public static final int YES_YES = 3;

    /**
     * Shared expression with empty text, so it counts as empty and adds nothing when used as an
     * operand.
     */
    public static BoolExpr none() {
        return FinalBoolExpr.BOOL_NONE;
    }

    public static BoolExpr neverTrue() {
        return FinalBoolExpr.BOOL_NEVER_TRUE;
    }

    /**
     * Each '?' in ql is matched to the next parameter in order; a parameter that is itself a
     * QLObject is later spliced in by QLObject.expand.
     */
    public static BoolExpr bool(String ql, Object... params) {
        return new FreeBoolExpr(ql, params);
    }

    /**
     * With no values this returns the never-true expression rather than an invalid "in ()". For
     * in("id", 1, 2, 3) the loop writes "id in (?,?,?," and the last comma becomes ')', giving "id
     * in (?,?,?)".
     */
    public static BoolExpr in(String key, Object... params) {
        int i = 0, len = params.length;
        if (len == 0) {
            return neverTrue();
        }
        StringBuilder sb = new StringBuilder(key + " in (");
        for (; i < len; i++) {
            sb.append('?').append(',');
        }
        sb.setCharAt(sb.length() - 1, ')');
        return new FreeBoolExpr(sb.toString(), params);
    }

    /**
     * A null value takes the equality branch and is kept as the single parameter.
     */
    public static BoolExpr eqOrLike(String key, String param) {
        if (param != null && param.contains("%")) {
            return new FreeBoolExpr(key + " like ?", param);
        }
        return new FreeBoolExpr(key + " = ?", param);
    }

    /**
     * Unlike none(), each call returns a new mutable expression with empty text.
     */
    public static BoolExpr empty() {
        return new FreeBoolExpr();
    }

    protected abstract String getCurrentExprString();

    protected abstract List<Object> getCurrentParameters();

    /**
     * Parameters come from the leaf first, then from each operand in call order; NOT entries carry
     * no operand and add nothing.
     */
    @Override
    public List<Object> exportParamters() {
        if (operatorStack.size() == 0) {
            return getCurrentParameters();
        }
        List<Object> allParams = new ArrayList<Object>();
        allParams.addAll(getCurrentParameters());
        for (Operator op : operatorStack) {
            if (op.getOperand() != null) {
                allParams.addAll(op.getOperand().exportParamters());
            }
        }
        return allParams;
    }

    /**
     * Example with default brackets: a.and(b).or(c) gives "(a) and (b)" after the first step and
     * "((a) and (b)) or (c)" after the second.
     */
    @Override
    public String exportQL() {
        StringBuilder sb = new StringBuilder();
        sb.append(getCurrentExprString());
        for (Operator op : operatorStack) {
            String operator = op.getOperator();
            if (operator.equals(NOT)) {
                if (op.getBracket() == NO) {
                    sb.insert(0, "not ");
                } else {
                    sb.insert(0, "not (").append(')');
                }
                continue;
            }
            BoolExpr operand = op.getOperand();
            if (operand != null) {
                String oql = operand.exportQL();
                // When the text so far is empty, the operand stands alone and the operator and
                // brackets are dropped, so empty().and(x) exports just x.
                if (sb.length() == 0) {
                    sb.append(oql);
                    continue;
                }
                // A blank operand text leaves the expression unchanged.
                if (StringUtils.isNotBlank(oql)) {
                    switch (op.bracket) {
                        case NO_NO:
                            sb.append(' ').append(operator).append(' ').append(oql);
                            break;
                        case NO_YES:
                            sb.append(' ').append(operator).append(" (").append(oql).append(')');
                            break;
                        case YES_NO:
                            sb.insert(0, "(").append(") ").append(operator).append(' ').append(oql);
                            break;
                        case YES_YES:
                            sb.insert(0, "(").append(") ").append(operator).append(" (").append(oql).append(')');
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * An empty expression gets no NOT, so it never exports a bare "not ()"; the default wraps the
     * expression in parentheses.
     */
    public BoolExpr not() {
        if (!isEmpty()) {
            operatorStack.add(new Operator(NOT, null, YES));
        }
        return this;
    }

    public BoolExpr not(boolean bracket) {
        if (!isEmpty()) {
            operatorStack.add(new Operator(NOT, null, bracket ? YES : NO));
        }
        return this;
    }

    /**
     * Defaults to YES_YES, bracketing both sides.
     */
    public BoolExpr or(BoolExpr rightValue) {
        return or(rightValue, YES_YES);
    }

    public BoolExpr or(BoolExpr rightValue, int bracket) {
        // A null operand is recorded but skipped by both export methods.
        operatorStack.add(new Operator(OR, rightValue, bracket));
        return this;
    }

    public BoolExpr and(BoolExpr rightValue) {
        return and(rightValue, YES_YES);
    }

    public BoolExpr and(BoolExpr rightValue, int bracket) {
        operatorStack.add(new Operator(AND, rightValue, bracket));
        return this;
    }

    /**
     * Kept in insertion order and read front to back, not as a stack.
     */
    private List<Operator> operatorStack = new ArrayList<Operator>();

    /**
     * One recorded step; the operand is null for NOT.
     */
    private static class Operator {
        private String operator;
        private int bracket;
        private BoolExpr operand;

        Operator(String operator, BoolExpr operand, int bracket) {
            this.operator = operator;
            this.operand = operand;
            this.bracket = bracket;
        }

        String getOperator() {
            return operator;
        }

        int getBracket() {
            return bracket;
        }

        BoolExpr getOperand() {
            return operand;
        }
    }

    /**
     * Type of the shared constants. Every combinator starts a new FreeBoolExpr from the text only,
     * so the shared instance's operator list stays empty.
     */
    static class FinalBoolExpr extends FreeBoolExpr {

        static final BoolExpr BOOL_NONE = new FinalBoolExpr();
        /**
         * The text "1<>1" is false for every row.
         */
        static final BoolExpr BOOL_NEVER_TRUE = new FinalBoolExpr("1<>1");

        FinalBoolExpr() {
        }

        FinalBoolExpr(String boolExprString, Object... parameters) {
            super(boolExprString, parameters);
        }

        @Override
        public BoolExpr not() {
            return new FreeBoolExpr(getCurrentExprString()).not();
        }

        @Override
        public BoolExpr not(boolean bracket) {
            return new FreeBoolExpr(getCurrentExprString()).not(bracket);
        }

        @Override
        public BoolExpr or(BoolExpr rightValue) {
            return new FreeBoolExpr(getCurrentExprString()).or(rightValue);
        }

        @Override
        public BoolExpr or(BoolExpr rightValue, int bracket) {
            return new FreeBoolExpr(getCurrentExprString()).or(rightValue, bracket);
        }

        @Override
        public BoolExpr and(BoolExpr rightValue) {
            return new FreeBoolExpr(getCurrentExprString()).and(rightValue);
        }

        @Override
        public BoolExpr and(BoolExpr rightValue, int bracket) {
            return new FreeBoolExpr(getCurrentExprString()).and(rightValue, bracket);
        }
    }

    /**
     * Leaf holding a text fragment and its parameters; the no-argument form has empty text and no
     * parameters, so isEmpty is true.
     */
    static class FreeBoolExpr extends BoolExpr {
        private String boolExprString = "";
        private Object[] parameters = new Object[0];

        public FreeBoolExpr() {
        }

        public FreeBoolExpr(String boolExprString, Object... parameters) {
            this.boolExprString = boolExprString;
            this.parameters = parameters;
        }

        @Override
        protected String getCurrentExprString() {
            return boolExprString;
        }

        @Override
        protected List<Object> getCurrentParameters() {
            // Arrays.asList gives a fixed-size view of the array, and exportParamters returns it
            // as is when no operators are recorded.
            return Arrays.asList(parameters);
        }
    }
}
