/*
 * Builds condition trees with FahConditionTreeBuilder. Branches are added per node, and each
 * branch either names a next node or a result id. build(1L) then validates and assembles the tree.
 * One test expects a next-node cycle to be refused with a message naming the loop. The other
 * builds a range branch whose value is a column name, then evaluates rows against the built tree.
 */
package kd.fi.v2.fah.models.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.fi.v2.fah.constant.enums.ConditionOperatorCodeEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;

public class FahConditionTreeBuilderTest {

    @Test
    public void refusesATreeWhoseNextNodesFormACycle() {
        FahConditionTreeBuilder builder = new FahConditionTreeBuilder();
        // N1 sends a BANK pay mode on to N2, and its default branch yields result 11; N2 leads to
        // N3, and N3 leads back to N2.
        builder.addNodeBranch(1L, "N1", "paymode", ConditionOperatorCodeEnum.Equal, false, "BANK", DataValueTypeEnum.String, "N2");
        builder.addDefaultNodeBranch(2L, "N1", 11L);
        builder.addNodeBranch(3L, "N2", "amount", ConditionOperatorCodeEnum.Equal, false, "1", DataValueTypeEnum.String, "N3");
        builder.addNodeBranch(4L, "N3", "expenseitem", ConditionOperatorCodeEnum.Equal, false, "X", DataValueTypeEnum.String, "N2");
        try {
            builder.build(1L);
            fail("a tree with a cycle was built");
        } catch (KDBizException e) {
            // The message lists the loop from where it was entered, N2->N3->N2; N1 is not part of
            // the loop.
            assertEquals("存在循环引用的节点：[N2->N3->N2]。", e.getMessage());
        }
    }

    @Test
    public void aRangeBranchComparesWithAnotherColumnOfTheRow() {
        FahConditionTreeBuilder builder = new FahConditionTreeBuilder();
        // The true flag makes "limit" a column to compare against rather than a literal, and 11L
        // is this branch's result id instead of a next node.
        builder.addNodeBranch(1L, "N1", "amount", ConditionOperatorCodeEnum.Greater, true, "limit", DataValueTypeEnum.Decimal, 11L);
        builder.addDefaultNodeBranch(2L, "N1", 12L);
        // The branch is looked up by node and branch id so its operand type can be set to decimal
        // before building.
        builder.findBranch("N1", 1L).setOprValueTypeDB(DataValueTypeEnum.Decimal.getCode());
        FahConditionTree tree = builder.build(1L);
        // Copying each branch's result config id into its fixed result lets the evaluation return
        // 11 or 12 directly.
        tree.forEachBranch(branch -> branch.setFixedFinalResult(branch.getFinalResultDvfCfgId()));

        // Row values are read in branch order, amount then limit: 200 > 100 picks the range branch
        // (11), and 50 > 100 fails and falls to the default (12).
        assertEquals(11L, tree.getConditionResult(new Object[]{new BigDecimal("200"), new BigDecimal("100")}).getFixFinalResult());
        assertEquals(12L, tree.getConditionResult(new Object[]{new BigDecimal("50"), new BigDecimal("100")}).getFixFinalResult());
    }
}
