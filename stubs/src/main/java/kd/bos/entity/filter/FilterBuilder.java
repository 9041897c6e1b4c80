/*
 * Stand-in for the host platform's filter builder: turns a filter condition on an entity into a
 * filter script (field, operator and value text) and a description that uses the fields' display
 * names.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FilterBuilder {

    private final MainEntityType entityType;

    private final FilterCondition filterCondition;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    /**
     * {script, description}; both empty when the condition has no rows.
     */
    public String[] buildFilterScript() {
        StringBuilder script = new StringBuilder();
        StringBuilder desc = new StringBuilder();
        List<SimpleFilterRow> rows = filterCondition == null ? null : filterCondition.getFilterRow();
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                SimpleFilterRow row = rows.get(i);
                String valueText = buildValueText(row);
                script.append(nvl(row.getLeftBracket())).append(row.getFieldName()).append(' ')
                        .append(row.getCompareType()).append(' ').append(valueText).append(nvl(row.getRightBracket()));
                desc.append(nvl(row.getLeftBracket())).append(getCaption(row.getFieldName())).append(' ')
                        .append(row.getCompareType()).append(' ').append(valueText).append(nvl(row.getRightBracket()));
                if (i < rows.size() - 1) {
                    boolean or = "1".equals(row.getLogic());
                    script.append(or ? " or " : " and ");
                    desc.append(or ? " 或 " : " 且 ");
                }
            }
        }
        return new String[]{script.toString(), desc.toString()};
    }

    private String getCaption(String fieldName) {
        IDataEntityProperty property = entityType == null || fieldName == null ? null : entityType.findProperty(fieldName);
        if (property != null && property.getDisplayName() != null) {
            String caption = property.getDisplayName().getLocaleValue();
            if (caption != null && !caption.isEmpty()) {
                return caption;
            }
        }
        return fieldName;
    }

    private static String buildValueText(SimpleFilterRow row) {
        List<String> values = new ArrayList<>(row.getValue() == null ? 0 : row.getValue().size());
        if (row.getValue() != null) {
            for (FilterValue value : row.getValue()) {
                Object v = value.getValue();
                values.add(v instanceof Number ? v.toString() : "'" + v + "'");
            }
        }
        if (values.size() == 1) {
            return values.get(0);
        }
        return "(" + String.join(",", values) + ")";
    }

    private static String nvl(String text) {
        return text == null ? "" : text;
    }
}
