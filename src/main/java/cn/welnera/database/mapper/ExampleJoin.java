/*
 * Describes one JOIN clause as a type, a table and an ON condition. ExampleJoinProvider inserts
 * these three strings verbatim into the SQL. Instances are built through the static factories, and
 * the condition can then be extended with AND or OR. The mutators return this so calls can be
 * chained before the join is passed to ExampleWrapper.addJoinTable.
 */
package cn.welnera.database.mapper;

/**
 * 关联查询表以及条件
 */
public class ExampleJoin {
    private String condition;// 当前表所对应的条件
    private String table;// 关联表名
    private String type;// 关联类型

    private ExampleJoin(String type, String table, String condition) {
        this.condition = condition;
        this.table = table;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getTable() {
        return table;
    }

    public String getCondition() {
        return condition;
    }

    public static ExampleJoin left(String table, String condition) {
        return new ExampleJoin("LEFT", table, condition);
    }

    /**
     * INNER关联，条件为完整的sql
     *
     * @param table 关联表名
     */
    public static ExampleJoin inner(String table, String condition) {
        return new ExampleJoin("INNER", table, condition);
    }

    /**
     * 例：inner("matter", "dish_summary", "dish_summary_key");
     * 自动生成关联条件：matter.`dish_summary_key` = dish_summary.`dish_summary_key`
     *
     * @param t1 主键表名
     */
    public static ExampleJoin inner(String t1, String t2, String key) {
        return inner(t1, t2, key, key);
    }

    /**
     * 例：inner("matter", "dish_summary", "key.mid", "ms_code");
     * 自动生成关联条件：matter.`key.mid` = dish_summary.`ms_code`
     *
     * @param t1 主键表名
     */
    public static ExampleJoin inner(String t1, String t2, String k1, String k2) {
        // The joined table is t1. Backticks go only around the key names, so a key with a dot such
        // as "key.mid" stays one quoted identifier.
        return inner(t1, t1 + ".`" + k1 + "` = " + t2 + ".`" + k2 + "`");
    }

    /**
     * The type is inserted before JOIN unchanged, so values such as "LEFT" or "RIGHT" become the
     * join keyword.
     */
    public static ExampleJoin of(String type, String table, String condition) {
        return new ExampleJoin(type, table, condition);
    }

    /**
     * 条件为and拼接的sql
     *
     * @param condition
     */
    public ExampleJoin addConditionWithAnd(String condition) {
        // A null or empty condition is replaced. Otherwise text is appended without parentheses,
        // so "a = 1" plus OR "b = 2" plus AND "c = 3" reads as a = 1 OR b = 2 AND c = 3, which SQL
        // groups as a = 1 OR (b = 2 AND c = 3).
        if (this.condition == null || this.condition.isEmpty()) {
            this.condition = condition;
        } else {
            this.condition += " AND " + condition;
        }
        return this;
    }

    /**
     * 条件为or拼接的sql
     *
     * @param condition
     */
    public ExampleJoin addConditionWithOr(String condition) {
        if (this.condition == null || this.condition.isEmpty()) {
            this.condition = condition;
        } else {
            this.condition += " OR " + condition;
        }
        return this;
    }
}
