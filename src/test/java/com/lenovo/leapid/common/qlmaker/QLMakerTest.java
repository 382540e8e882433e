/*
 * Checks how the query builder produces SQL text together with its ordered parameter list.
 * BoolExpr combines conditions with and, or and not, with optional brackets; Where turns a
 * condition into a where clause; FreeQL fills a template; and Limit writes limit clauses.
 */
package com.lenovo.leapid.common.qlmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class QLMakerTest {

    private static BoolExpr a() {
        return BoolExpr.bool("a = ?", 1);
    }

    private static BoolExpr b() {
        return BoolExpr.bool("b = ?", 2);
    }

    @Test
    void boolExprJoinsWithBrackets() {
        BoolExpr expr = a().and(b());
        // By default each operand is wrapped in brackets, and the parameters keep their
        // left-to-right order.
        assertEquals("(a = ?) and (b = ?)", expr.exportQL());
        assertEquals(Arrays.asList(1, 2), expr.exportParamters());
        // The flag's first word controls brackets on the left operand and its second word controls
        // the right: NO_YES brackets only b, YES_NO only a.
        assertEquals("a = ? and b = ?", a().and(b(), BoolExpr.NO_NO).exportQL());
        assertEquals("a = ? or (b = ?)", a().or(b(), BoolExpr.NO_YES).exportQL());
        assertEquals("(a = ?) or b = ?", a().or(b(), BoolExpr.YES_NO).exportQL());
        assertEquals("not (a = ? or b = ?)", a().or(b(), BoolExpr.NO_NO).not().exportQL());
        // not() brackets its operand by default, and not(false) leaves it bare.
        assertEquals("not a = ?", a().not(false).exportQL());
        assertEquals("a = ?", BoolExpr.empty().and(a()).exportQL());
    }

    @Test
    void inAndEqOrLike() {
        BoolExpr in = BoolExpr.in("id", 1, 2, 3);
        assertEquals("id in (?,?,?)", in.exportQL());
        assertEquals(Arrays.asList(1, 2, 3), in.exportParamters());
        // An empty in-list becomes "1<>1", which matches no row, instead of the invalid "id in
        // ()".
        assertEquals("1<>1", BoolExpr.in("id").exportQL());
        assertEquals("username like ?", BoolExpr.eqOrLike("username", "%o%").exportQL());
        // A value with "%" gives "like"; a plain value gives "=".
        assertEquals("username = ?", BoolExpr.eqOrLike("username", "bob").exportQL());
    }

    @Test
    void noneAndNeverTrueTakeOperators() {
        BoolExpr fromNone = BoolExpr.none().and(a()).and(b());
        // none() vanishes when combined, leaving only the other operand, while neverTrue() stays
        // as a real "1<>1" operand.
        assertEquals("(a = ?) and (b = ?)", fromNone.exportQL());
        assertEquals(Arrays.asList(1, 2), fromNone.exportParamters());
        assertEquals("not (a = ?)", BoolExpr.none().and(a()).not().exportQL());
        assertEquals("(1<>1) or (a = ?)", BoolExpr.neverTrue().or(a()).exportQL());
        assertEquals("not (1<>1)", BoolExpr.neverTrue().not().exportQL());
        assertEquals("", BoolExpr.none().exportQL());
        assertEquals("1<>1", BoolExpr.neverTrue().exportQL());
    }

    @Test
    void whereAndFreeQLExpand() {
        assertTrue(Where.valueOf(BoolExpr.none()).isEmpty());
        // The empty condition gives an empty Where, while null gives a where clause that is never
        // true.
        assertEquals("where 1<>1", Where.valueOf(null).exportQL());

        Where where = Where.valueOf(BoolExpr.eqOrLike("username", "%o%"));
        // The first "?" takes the Where's text, and its parameter comes before 0L and 10L; expand
        // returns the SQL at index 0 and the parameters at index 1.
        Object[] expands = FreeQL.valueOf("SELECT * FROM leapid ? LIMIT ?, ?", where, 0L, 10L).expand();
        assertEquals("SELECT * FROM leapid where username like ? LIMIT ?, ?", expands[0]);
        assertEquals(Arrays.asList("%o%", 0L, 10L), expands[1]);

        expands = FreeQL.valueOf("SELECT * FROM leapid ? LIMIT ?, ?", Where.valueOf(BoolExpr.none()), 0L, 10L).expand();
        // The empty Where leaves the spaces on both sides of its "?", which gives the double
        // space.
        assertEquals("SELECT * FROM leapid  LIMIT ?, ?", expands[0]);
        assertEquals(Arrays.asList(0L, 10L), expands[1]);
    }

    @Test
    void limitRules() {
        assertEquals("limit 0,10", Limit.valueOf(0L, 10L).exportQL());
        assertEquals("limit 5", Limit.valueOf(5L).exportQL());
        assertEquals("", Limit.LIMIT_NONE.exportQL());
    }
}
