/*
 * Checks that GetValueHandleFactory turns a multi-branch extract setting into a handle that tries
 * its branches in order. The first branch reads the source field expenseitem and the second
 * returns a constant. A value that counts as empty passes the turn to the next branch, so the
 * constant comes back for null, a single space and 0L.
 */
package kd.fi.v2.fah.getvaluehandle.factory;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

public class GetValueHandleFactoryTest {

    @Test
    public void aMultiBranchSettingTakesTheFirstBranchThatGivesAValue() {
        DynamicExtractFieldValueSetData config = new DynamicExtractFieldValueSetData();
        config.setMultiBranch(true);
        config.setFieldValueSetList(Arrays.asList(valueSet(ExtractTypeEnum.SOURCE_FIELD, "expenseitem"),
                valueSet(ExtractTypeEnum.CONSTANT_VALUE, "Cash payment")));
        BaseMutableArrayMapStorage<String, FieldAliasInfo> aliases = new BaseMutableArrayMapStorage<>();
        FieldAliasInfo alias = new FieldAliasInfo("expenseitem", "f0");
        alias.setReadPos(0);
        // The alias ties field expenseitem to index 0 of the row arrays passed to getValue.
        aliases.add(alias);

        IGetValueHandle handle = GetValueHandleFactory.getGetValueHandle(config);

        // Only the source-field branch names a field; the constant branch adds none.
        assertEquals(Collections.singleton("expenseitem"), handle.dataCompiler());
        // A usable field value wins, so the constant branch is not reached.
        assertEquals("Office", handle.getValue(new Object[]{"Office"}, aliases));
        assertEquals("Cash payment", handle.getValue(new Object[]{null}, aliases));
        // stored data holds an empty text as " " and an empty base-data field as 0
        assertEquals("Cash payment", handle.getValue(new Object[]{" "}, aliases));
        assertEquals("Cash payment", handle.getValue(new Object[]{0L}, aliases));
    }

    /**
     * Builds one branch from an extract type and a text: for SOURCE_FIELD the text is the field
     * name read, for CONSTANT_VALUE it is the value returned.
     */
    private static DynamicExtractFieldValueSet valueSet(ExtractTypeEnum type, String text) {
        DynamicExtractFieldValueSet valueSet = new DynamicExtractFieldValueSet();
        valueSet.setGetValueType(type);
        valueSet.setTextValue(text);
        return valueSet;
    }
}
